/*
 * Collects option supporters, each contributing one or more panels as tabs of one shared tabbed
 * pane, and shows them in a modal OK/Cancel dialog. Three parallel lists record, per supporter,
 * the object itself, a value holder for panes that cannot apply directly, and how many tabs it
 * added; add and remove use the counts to find tab positions. showDialog backs up every
 * supporter's values and blocks on the dialog. After a cancel it restores the backups, and after
 * OK it passes the collected holders to their supporters. Supporters must be added before
 * showDialog; the dialog is built once and reused until init.
 */
package com.id.shared.gui.options;

import com.id.shared.DefaultParameter;
import com.id.shared.Parameter;
import com.id.shared.Utils;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.utils.GUIBuilder;
import com.id.shared.gui.utils.IconFactory;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
 *
 * OptionManager
 *
 */
 
public class OptionManager<O extends OptionSupport> {

  public static final String ICONPATH_PREFERENCES_SMALL = "/com/id/shared/images/toolbarButtonGraphics/general/Preferences16.gif";

  public static final String ICONPATH_PREFERENCES_MEDIUM = "/com/id/shared/images/toolbarButtonGraphics/general/Preferences24.gif";

  public static final String ICONPATH_PREFERENCES_LARGE = "/com/id/shared/images/toolbarButtonGraphics/general/Preferences32.gif";

  public static final String ICONPATH_GLOBAL_OPTIONS_SMALL = "/com/id/shared/images/toolbarButtonGraphics/general/Options16.gif";

  public static final String ICONPATH_GLOBAL_OPTIONS_MEDIUM = "/com/id/shared/images/toolbarButtonGraphics/general/Options24.gif";

  public static final String ICONPATH_OK_SMALL = "/com/id/shared/images/toolbarButtonGraphics/general/OkGreen16.gif";

  public static final String ICONPATH_OK_MEDIUM = "/com/id/shared/images/toolbarButtonGraphics/general/OkGreen24.gif";

  public static final String ICONPATH_CANCEL_SMALL = "/com/id/shared/images/toolbarButtonGraphics/general/CancelRed16.gif";

  public static final String ICONPATH_CANCEL_MEDIUM = "/com/id/shared/images/toolbarButtonGraphics/general/CancelRed24.gif";

	private final static Logger logger = LoggerFactory.getLogger(OptionManager.class);


  
  /**
   * Single tabbed pane shared by all supporters and placed in the dialog; tab order follows the
   * supporter list order.
   */
  private final JTabbedPane tabbedPane;

  /**
   * Registered supporters; index i here matches index i in optionValueHolders and optionTabCounts,
   * and add and remove keep the three lists in step.
   */
  private final List<O> optionSupporter;

  /**
   * Per-supporter holders for values edited in panes that cannot apply by themselves; cleared at
   * the start of each showDialog.
   */
  private final List<Parameter> optionValueHolders;

  /**
   * Number of tabs each supporter registered, parallel to optionSupporter.
   */
  private final List<Integer> optionTabCounts;

  /**
   * Built on the first showDialog and reused until init drops it.
   */
  private JDialog optionDialog = null;

  /**
   * Set true only by the OK button; read after the modal dialog returns, to choose between
   * restoring and applying.
   */
  private volatile boolean optionsApplied = false;

  public OptionManager(){

    tabbedPane = new JTabbedPane ();

    optionSupporter = new Vector <O> ();

    optionValueHolders = new Vector <Parameter> ();

    optionTabCounts = new Vector <Integer> ();
    
  }

  /**
   * init ()
   */
  public void init(){
  	
  	// Empties all shared state so supporters can be registered anew; the next showDialog then
  	// builds a fresh dialog.
  	tabbedPane.removeAll ();

    optionSupporter.clear ();
    
    optionValueHolders.clear ();

    optionTabCounts.clear ();

    optionDialog = null;
    
  }

  /**
   * add ()
   */
  public void add ( O optionSupporter ){

    // A negative index appends at the end.
    add ( optionSupporter, -1 );

  }

  /**
   * add ()
   */
  public void add ( O optionSupporter, int index ){

    if ( optionSupporter == null ) return;

    DefaultParameter optionValueHolder = new DefaultParameter ();
    
    // Auto-applying supporters get null; the others get the new holder, in which their panes
    // collect edited values.
    JPanel[] optionPanes = optionSupporter.getOptionPanes ( optionSupporter.isAutoApplySupported () ? null : optionValueHolder );

    // A supporter whose panes Utils.isEmpty reports as empty is not registered, so no list entry
    // has zero tabs.
    if ( Utils.isEmpty ( optionPanes ) ) return;

    // Indexes outside the current list, including -1 and the list size, append instead of
    // inserting.
    if ( index >= 0 && index < this.optionSupporter.size() ){
      
       this.optionSupporter.add ( index, optionSupporter );
       
       this.optionValueHolders.add ( index, optionValueHolder );

       this.optionTabCounts.add ( index, optionPanes.length );
       
    } else {
      
       this.optionSupporter.add ( optionSupporter );
       
       this.optionValueHolders.add ( optionValueHolder );

       this.optionTabCounts.add ( optionPanes.length );
       
    }

    String[] labels = optionSupporter.getOptionInvokerLabels ();

    String[] toolTipTexts = optionSupporter.getOptionInvokerToolTipTexts ();

    Icon[] icons = optionSupporter.getOptionInvokerIcons ();

    int tabIndex = 0;

    // The first tab position of the new supporter is the sum of the tab counts before it. For
    // example, counts [2, 3] and a one-pane supporter inserted at index 1 give counts [2, 1, 3]
    // and tab position 2.
    for ( int s = 0; s < index && s < this.optionTabCounts.size (); s++ ) tabIndex += this.optionTabCounts.get ( s );

    for ( int i = 0 ; i < optionPanes.length; i++ ){

      JPanel pane = optionPanes[i];

      // Label, tooltip and icon arrays may be null or shorter than the pane array; missing entries
      // become null.
      String label = ( labels != null && labels.length > i ? labels[i] : null );
      
      String toolTip = ( toolTipTexts != null && toolTipTexts.length > i ? toolTipTexts[i] : null );

      Icon icon = ( icons != null && icons.length > i ? icons[i] : null );

      // Checked after the insertion, when size has already grown by one. Tab positions are
      // computed as the tab count of the earlier supporters plus the pane offset.
      if ( index >=0 && index < this.optionSupporter.size() ){

        tabbedPane.insertTab ( label, icon, pane, toolTip, tabIndex + i );

      } else {
        
        tabbedPane.addTab ( label, icon, pane, toolTip );
        
      }
    }
  }

  /**
   * remove ()
   */
  public O remove ( int index ){

    // Out-of-range indexes return null and change nothing.
    if ( index < 0 || index >= this.optionSupporter.size() ) return null;
    
    OptionSupport oSupp = this.optionSupporter.remove ( index );

    this.optionValueHolders.remove ( index );

    int tabCount = this.optionTabCounts.remove ( index );

    int tabIndex = 0;

    // Summed after the removal, which leaves earlier entries untouched: counts [2, 1, 3] with
    // index 1 removed start at tab 2 and remove one tab.
    for ( int s = 0; s < index; s++ ) tabIndex += this.optionTabCounts.get ( s );

    // Removes one tab per registered pane, always at the supporter's first tab position, because
    // the following tabs shift left after each removal.
    for ( int i = 0; i < tabCount; i++ ){

      if ( tabIndex < tabbedPane.getTabCount () ) tabbedPane.removeTabAt ( tabIndex );

    }

    // Unchecked cast back to the type parameter; only add puts entries in this list, and it takes
    // O.
    return (O) oSupp;
  }

  /**
   * showDialog
   */
  public void showDialog ( Component invoker ){

    // Shows the dialog without a title panel.
    showDialog ( invoker, false, null, null );

  }

  /**
   * showDialog
   */
  public void showDialog ( Component invoker, boolean showTitle, String title, String subtitle ){

    /// backup
    Parameter[] backups = new Parameter[optionSupporter.size()];
    
    // Backs up every supporter's current values, each marked as the end of a multi-set, and
    // empties the holders so they collect only this session's edits.
    for ( int i = 0 ; i < backups.length; i++ ){
      
       backups[i] = this.optionSupporter.get ( i ).getOptionValues ();
       
       backups[i].setBoolProperty ( OptionSupport.IS_END_OF_MULTI_SET_OPTION_VALUES, true );
       
       this.optionValueHolders.get ( i ).clear ();
       
    }

    // Reset before showing, so any close other than OK counts as cancel.
    setOptionsApplied ( false );

    if ( optionDialog == null ){

      optionDialog = createDialog ( true, invoker, showTitle, title, subtitle );

    }

    optionDialog.setLocationRelativeTo ( invoker );

    // The dialog is modal, so this call blocks until OK, Cancel or the window close disposes it.
    optionDialog.setVisible ( true );

    optionDialog.dispose ();

    Parameter newValues = null;

    // Cancel path: every supporter gets its backup back.
    if ( !isOptionsApplied () ){

            logger.debug( "Abort Options" );

            logger.debug( "  restoring old values ..." );

      /// restore old values
      for ( int i = 0 ; i < backups.length; i++ ){

        OptionSupport optionSupp = optionSupporter.get ( i );

                if ( backups[i] != null ) logger.debug( backups[i].toString() );

        /// restored auto apply PropertyCharacters so that ALL old Values are restored!!
        if ( !optionSupp.isAutoApplySupported () ){

          // Before the backup, values held for a non-auto-apply supporter are passed with the end
          // flag false, so they arrive as an intermediate set; the backup then follows with the
          // flag true.
          newValues = optionValueHolders.get ( i );

          newValues.setBoolProperty ( OptionSupport.IS_END_OF_MULTI_SET_OPTION_VALUES, false );

          optionSupp.setOptionValues ( newValues );

        }

        // Backups go to every supporter, auto-applying ones included, undoing changes they applied
        // while the dialog was open.
        optionSupp.setOptionValues ( backups[i] );

      }

      logger.debug( "  restoring complete" );

    } else {

      logger.debug( "OK Options!" );

      logger.debug( "  applying not autoApplyValues ..." );

      /// applying not autoApplied OptionValues
      for ( int i = 0; i < optionValueHolders.size(); i++ ){

        // OK path: a holder is handed to its supporter only if it is non-null and not empty after
        // the end flag is set; holders of auto-applying supporters were never given to any pane.
        newValues = optionValueHolders.get ( i );
        
        newValues.setBoolProperty ( OptionSupport.IS_END_OF_MULTI_SET_OPTION_VALUES, true );

        if ( newValues != null && !newValues.isEmpty () ){

                    logger.debug( newValues.toString() );

          optionSupporter.get ( i ).setOptionValues ( newValues );

        }
      }

      logger.debug( "  applying complete" );

    }
  }

  /**
   * Synchronized together with the setter; true only after the last dialog was closed with OK.
   */
  public synchronized boolean isOptionsApplied (){

    return optionsApplied;

  }

  private synchronized void setOptionsApplied ( boolean b ){

    optionsApplied = b;

  }

  public boolean isScrollOptionTabs(){

    return ( tabbedPane.getTabLayoutPolicy () == JTabbedPane.SCROLL_TAB_LAYOUT );

  }

  public void setScrollOptionTabs ( boolean scroll ){

    // Skips when the policy already matches; true selects scrolling tabs, false wrapping rows.
    if ( scroll == isScrollOptionTabs () ) return;

    if ( scroll ) tabbedPane.setTabLayoutPolicy ( JTabbedPane.SCROLL_TAB_LAYOUT );

      else tabbedPane.setTabLayoutPolicy ( JTabbedPane.WRAP_TAB_LAYOUT );

  }

  public int getOptionTabPlacement (){

    return tabbedPane.getTabPlacement ();

  }

  public void setOptionTabPlacement ( int tabPlacement ){

    // The early return comes before validation; any value other than TOP, LEFT, BOTTOM or RIGHT
    // throws IllegalArgumentException and keeps the old placement.
    if ( tabPlacement == getOptionTabPlacement () ) return;

    switch ( tabPlacement ){

      case JTabbedPane.TOP:
      case JTabbedPane.LEFT:
      case JTabbedPane.BOTTOM:
      case JTabbedPane.RIGHT:

        tabbedPane.setTabPlacement ( tabPlacement );
        break;

      default:

        throw new IllegalArgumentException ( "It was tried to set a wrong constant for Option-Tab-Placement: " + tabPlacement );

    }
  }

  /**
   * This and the listener methods below delegate straight to the shared tabbed pane, so listeners
   * stay registered across init, which only removes tabs.
   */
  public void addTabPropertyChangeListener ( String propertyName, PropertyChangeListener l ){

    tabbedPane.addPropertyChangeListener ( propertyName, l );

  }

  public PropertyChangeListener[] getTabPropertyChangeListeners ( String propertyName ){

    return tabbedPane.getPropertyChangeListeners ( propertyName );

  }

  public void removeTabPropertyChangeListener ( String propertyName, PropertyChangeListener p ){

    tabbedPane.removePropertyChangeListener ( propertyName, p );

  }

  public void addTabListener ( ContainerListener l ){

    tabbedPane.addContainerListener ( l );

  }

  public void removeTabListener ( ContainerListener l ){

    tabbedPane.removeContainerListener ( l );

  }

  public void addTabListener ( ChangeListener l ){

    tabbedPane.addChangeListener ( l );

  }

  public void removeTabListener ( ChangeListener l ){

    tabbedPane.removeChangeListener ( l );

  }

  public void addTabListener ( AncestorListener l ){

    tabbedPane.addAncestorListener ( l );

  }

  public void removeTabListener ( AncestorListener l ){

    tabbedPane.removeAncestorListener ( l );

  }

  public void addTabListener ( ComponentListener l ){

    tabbedPane.addComponentListener ( l );

  }

  public void removeTabListener ( ComponentListener l ){

    tabbedPane.removeComponentListener ( l );

  }

  /**
   * Uses JComponent.getListeners, so any listener type registered on the pane can be queried.
   */
  public <T extends EventListener> T[] getTabListeners ( Class<T> listenerType ){

    return tabbedPane.getListeners ( listenerType );

  }

  public boolean hasTabs (){

    // Counts the tabs of the tabbed pane, so it is true once any supporter added a pane.
    return (tabbedPane.getTabCount () > 0);

  }

  /**
   * Creates the modal option dialog with the tabs and OK / Cancel buttons.
   */
  private JDialog createDialog ( boolean equalizeButtonSizes, Component invoker, boolean showTitle, String title, String subtitle ){

    // The dialog title and button texts come from BDialect lookups keyed with this manager.
    String dialogTitle = BDialect.getString ( this, "optionButtonLabel" );

    final JDialog result;

    // The dialog is owned by the invoker's root parent: a root that is not a Frame is treated as a
    // Dialog, and a null root gives a modal dialog without an owner.
    Container frame = BSwingUtilities.getRootParent ( invoker );

    if ( frame != null && !(frame instanceof Frame) ){

      result = new JDialog ( (Dialog) frame, dialogTitle, true );

    } else {

      result = new JDialog ( (Frame) frame, dialogTitle, true );

    }

    result.getContentPane().setLayout ( new BorderLayout ( 5, 5 ) );

    // Closing the window disposes the dialog without setting optionsApplied, so it acts like
    // Cancel.
    result.setDefaultCloseOperation ( JDialog.DISPOSE_ON_CLOSE );

    result.getContentPane().add ( tabbedPane, BorderLayout.CENTER );

    JPanel buttonPanel = new JPanel ();

    final JPanel topPanel;

    if ( showTitle ){

      topPanel = buildTitle ( title, subtitle );

    } else topPanel = null;

    JButton okButton = new JButton ( BDialect.getString ( this, "OK" ) );

    okButton.addActionListener ( new ActionListener (){

      public void actionPerformed ( ActionEvent ae ){

        // The flag is set before dispose, so showDialog sees it once setVisible returns.
        setOptionsApplied ( true );

        result.dispose ();

      }
    } );

    JButton cancelButton = new JButton ( BDialect.getString ( this, "Cancel" ) );

    cancelButton.addActionListener ( new ActionListener (){

      public void actionPerformed ( ActionEvent ae ){

        // Cancel only disposes; the flag stays false and showDialog restores the backups.
        result.dispose ();

      }
    } );

    if ( equalizeButtonSizes ){

      java.awt.Dimension dimOk = okButton.getPreferredSize ();

      java.awt.Dimension dimCancel = cancelButton.getPreferredSize ();

      // Both buttons take the larger width and height, e.g. OK at 60x25 and Cancel at 80x25 both
      // become 80x25.
      Dimension dim = new java.awt.Dimension( Math.max ( dimOk.width, dimCancel.width ), Math.max ( dimOk.height, dimCancel.height ) );

      okButton.setPreferredSize ( dim );

      cancelButton.setPreferredSize ( dim );

    }

    buttonPanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT, 5, 5 ) );

    buttonPanel.add ( okButton );

    buttonPanel.add ( cancelButton );

    result.getContentPane().add ( buttonPanel, BorderLayout.SOUTH );

    if ( showTitle ){

      // topPanel is non-null exactly when showTitle is true.
      result.getContentPane().add ( topPanel, BorderLayout.NORTH );

    }

    // Positioned before pack here; showDialog positions the dialog again each time it shows it.
    result.setLocationRelativeTo ( invoker );

    result.pack ();

    return result;

  }

  private JPanel buildTitle ( String title, String subTitle ){

    // The title panel is built by GUIBuilder with the large preferences icon.
    return GUIBuilder.createWizardTop ( title, subTitle, IconFactory.getInstance ( OptionManager.ICONPATH_PREFERENCES_LARGE ) );

  }
}
