/*
 * Stand-in for the Windows look and feel that only Windows JDKs ship (not the JDK's code): on
 * other systems GUIUtils.setWindowsLookAndFeel gets the Metal look and feel under this name.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
