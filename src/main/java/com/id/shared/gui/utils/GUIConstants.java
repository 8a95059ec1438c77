/*
 * Each value is a classpath resource path in the form IconFactory.getInstance loads through
 * Class.getResource. Because these are constants of an interface, any class implementing
 * GUIConstants can use the names unqualified.
 */
package com.id.shared.gui.utils;

public interface GUIConstants {

  /**
   * The leading '/' makes Class.getResource resolve the path from the classpath root instead of
   * relative to the loading class's package, so these paths work from IconFactory.
   */
  public static final String ICON_OPEN_FILE = "/com/id/shared/images/eclipse/openfile.gif";
  public static final String ICON_FILE = "/com/id/shared/images/eclipse/file_obj.gif";
  public static final String ICON_LOADWRAPPER = "/com/id/shared/images/eclipse/loadwrapper.gif";
  public static final String ICON_RUN = "/com/id/shared/images/eclipse/run.gif";
  public static final String ICON_PROGRESSBAR = "/com/id/shared/images/progressbar_obj.gif";
  public static final String ICON_OUTLINE = "/com/id/shared/images/outline_co.gif";
  public static final String ICON_TEST = "/com/id/shared/images/eclipse/test.gif";
  public static final String ICON_DOWN = "/com/id/shared/images/down.png";
  public static final String ICON_DOWN2 = "/com/id/shared/images/down2.png";
  public static final String ICON_CONNECT = "/com/id/shared/images/eclipse/features_obj.gif";
  public static final String ICON_RUN_WIZ = "/com/id/shared/images/eclipse/run_wiz.gif";

  public static final String ICON_INTERVAL = "/com/id/shared/images/other/interval.PNG";
  public static final String ICON_MULTITREE = "/com/id/shared/images/other/multitree.png";

  public static final String ICON_ADDHIDDENEGATIONS = "/com/id/shared/images/other/addhiddennegations.png";

  public static final String ICON_INDEXATION = "/com/id/shared/images/toolbarButtonGraphics/text/Italic16.gif";

  public static final String ICON_CLIPBOARD = "/com/id/shared/images/toolbarButtonGraphics/general/Copy16.gif";

}
