package com.id.shared.debug;

import com.id.shared.gui.windowmanager.BWindowManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stellt z.B. eine Fehlermeldung im GUI dar. Um den Fehler zu melden wird der StackTrace und alle weitere wissenswerte Information im ein
 * Dialog dargestellt, die die Meldung vereinfacht.
 * 
 */
public class ErrorReporter {
	/**
	 * One panel and text area, built once, are shared by every dialog; each report only replaces
	 * the text.
	 */
	private static JPanel pError = new JPanel(new BorderLayout());
	private static JTextArea taMessage = new JTextArea();
	private static JDialog dialog;

	static {
		taMessage.setEditable(false);
		JScrollPane sp = new JScrollPane(taMessage);
		JPanel pButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton bOk = new JButton("OK");
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposes whichever dialog was created last, since dialog is reassigned on each
				// report.
				dialog.dispose();
			}
		});
		pButton.add(bOk);

		pError.add(sp, BorderLayout.CENTER);
		pError.add(pButton, BorderLayout.SOUTH);
	}

	/**
	 * Stellt den Fehlertext verandwortlichen und die Fehlerdaten dar.
	 * 
	 * @param exception
	 *            Excpetion, dessen Daten gezeigt werden sollen
	 */
	public static void reportError(Exception exception) {
		reportError(exception, null);
	}

	/**
	 * Stellt den Fehlertext verandwortlichen und die Fehlerdaten dar.
	 * 
	 * @param exception
	 *            Excpetion, dessen Daten gezeigt werden sollen
	 * @param responsible
	 *            Verantwortlicher
	 */
	public static void reportError(Exception exception, String responsible) {
		StringBuffer text = new StringBuffer("Fehler im Pflegetool aufgetreten!\n");
		// A null or empty responsible gives the generic reporting line.
		if ((responsible == null) || responsible.equals("")) {
			text.append("Da für dieses Modul kein Verantwortlicher angegeben ist, melden Sie den Fehler bitte an STA\n");
		} else {
			text.append("Melden Sie diesen Fehler bitte an den Verantwortlichen für dieses Modul: ").append(responsible).append("\n");
		}
		text.append("\nBenutzer: ").append(System.getProperty("user.name")).append("\n");
		// A null exception message is appended as the text "null".
		text.append("Meldung: '").append(exception.getMessage()).append("'\n");
		text.append("\nStackTrace:\n").append(exception).append(" at\n");
		StackTraceElement[] elements = exception.getStackTrace();
		for (int index = 0; index < elements.length; index++) {
			text.append(elements[index]).append("\n");
		}

		taMessage.setText(text.toString());
		dialog = new JDialog(BWindowManager.getMainFrame(), "Fehler", true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModal(true);
		dialog.setContentPane(pError);
		dialog.pack();
		// The fixed size replaces the size computed by pack().
		dialog.setSize(WIDTH, HEIGHT);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the fixed 600x700 box; on a 1920x1080 screen it is placed at (660, 190).
		dialog.setLocation((screenSize.width - WIDTH) / 2, (screenSize.height - HEIGHT) / 2);
		// The dialog is modal, so this call blocks until it is closed.
		dialog.show();
	}

	private static final int WIDTH = 600;
	private static final int HEIGHT = 700;
}
