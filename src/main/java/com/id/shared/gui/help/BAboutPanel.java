/*
 * Builds a tabbed about panel above a right-aligned OK button. The first tab holds a splash image
 * with a server version line read through VersionManager, the second holds another image, and the
 * last holds a SystemInfoPanel. Tab titles and the button text come from BDialect lookups.
 * Pressing OK sends a BCloseWindowCE for this panel through the BHelp instance given to the
 * constructor.
 */
package com.id.shared.gui.help;

import com.id.shared.app.system.VersionManager;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.SystemInfoPanel;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * About panel with tabs for the product splash and server version,
 * the synergy image and the system info, plus an OK button
 * which closes the window.
 */
public class BAboutPanel extends JPanel {

    JLabel aboutLabel;
    JTabbedPane aboutPane = new JTabbedPane();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JScrollPane scrollPane = new JScrollPane();
    JPanel bottomPanel = new JPanel();

    boolean isLoaded = false; //check for loading
    JButton okButton = new JButton();
    //closes the window when the OK button is pressed
    protected class AllPurposeListener implements ActionListener{
        /**
         * The event's source is this listener and its second argument is the enclosing panel.
         * Dispatch runs while holding the panel's monitor, so it cannot overlap other code that
         * synchronizes on the same panel object.
         */
        public void actionPerformed(ActionEvent event) {
            //the client indicates that the dialog should be destroyed
            BCloseWindowCE ce = new BCloseWindowCE(this,
                BAboutPanel.this);

            synchronized (BAboutPanel.this) {
                helpPlugin.dispatchEvent(ce);
            }
        }
    }
    /**
     * Set once in the constructor and used by every OK click, so it must be non-null before the
     * button is pressed.
     */
    BHelp helpPlugin;
    JPanel aboutPanel = new JPanel();
    SystemInfoPanel sysinfo = new SystemInfoPanel();
    public BAboutPanel(BHelp helpPlugin) {
        this.helpPlugin=helpPlugin;
        this.setLayout(borderLayout1);
        this.add(aboutPane, BorderLayout.CENTER);
        aboutPanel.setLayout(new BorderLayout());
        ImageIcon aboutImage =
            BSwingUtilities.getImage(this,
            "/com/id/shared/images/splash2004.jpg");
        JLabel diacosButton = new JLabel(aboutImage);
        aboutPanel.add(diacosButton, BorderLayout.CENTER);
        JPanel serverpanel = new JPanel();
        serverpanel.setLayout(new BoxLayout(serverpanel, BoxLayout.Y_AXIS));
        // The version record is read between open and close. If open throws, only its stack trace
        // is printed and construction goes on to the find call.
        VersionManager vm = new VersionManager();
        //display version information
        try {
            vm.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks up the server record by name, passing true as the second argument, and shows its
        // version string in a label below the splash image.
        JLabel serverInfoLabel=new JLabel(
            "Diacos Server: "+
            vm.find( "DiacosServer",true).getVersionAsString() );
        serverpanel.add(serverInfoLabel);
        aboutPanel.add(serverpanel, BorderLayout.SOUTH);
        // Close runs only after the label text has been built; any failure here is likewise just
        // printed.
        try {
            vm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tabs appear in the order they are added: the splash tab here, then the second image tab,
        // then system info, which is added last at the end of the constructor.
        aboutPane.add(aboutPanel, BDialect.getString(this, "diacos"));
        ImageIcon cohesionIcon =
            BSwingUtilities.getImage(this,
                                     "/com/id/diacos/images/cohesion.gif");
        JLabel cohesionLabel = new JLabel(cohesionIcon);
        aboutPane.add(cohesionLabel, BDialect.getString(this, "synergy"));
        this.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(okButton);
        // A fresh listener instance is attached to the OK button.
        okButton.addActionListener(new AllPurposeListener());
        BSwingUtilities.setJButtonText(okButton, BDialect.getString("ok"));

        aboutPane.add(sysinfo, BDialect.getString(this, "systeminfo"));
    }

}
