/*
 * Builds a Swing panel that shows one task's progress: an icon and bold title on the top row, a
 * bar with a cancel button beside it, and a status line below. As a ProgressListener it takes
 * progress values, bounds and messages. Keyword messages replace the status text with a BString
 * lookup and switch whether cancel is enabled. Pressing cancel calls abort on the Progressor given
 * to the constructor.
 */
package com.id.shared.gui.progress;

import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.Progressor;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.utils.GUIBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class ProgressPanelItem extends JPanel implements ProgressListener {
	private JProgressBar progressBar;

	private JLabel taskLabel;

	private JLabel taskIcon;

	private JLabel infoLabel;

	private JToolBar toolBar;

	private JButton cancelButton;

	/**
	 * Starts true. setActive keeps this flag and the cancel button's enabled state in step.
	 */
	private boolean active = true;
	
	/**
	 * Receives abort when cancel is pressed. If it is null, setActive keeps cancel disabled
	 * whatever the flag says.
	 */
	private Progressor progressor;

	public ProgressPanelItem(final Progressor progressor) {
		super();
		setLayout(new GridBagLayout());
		this.progressor = progressor;
		setBackground(Color.WHITE);

		progressBar = new JProgressBar();
		progressBar.setBorder(new BevelBorder(BevelBorder.RAISED, UIManager.getColor("controlLtHighlight"), UIManager.getColor("controlShadow")));

		taskLabel = new JLabel();
		taskLabel.setFont(taskLabel.getFont().deriveFont(Font.BOLD));

		taskIcon = new JLabel();
		taskIcon.setIcon(GUIBuilder.getIcon("/com/id/shared/images/progressbar_obj.gif"));

		infoLabel = new JLabel();
		infoLabel.setText("Initialisiere...");
		infoLabel.setForeground(Color.BLUE);

		// One constraints object is reused for every cell, and GridBagLayout copies it on each
		// add. Fields that are not reassigned carry over, so the top row keeps weightx 0 and the
		// last row keeps fill and weight unless they are reset.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5, 5, 0, 5);
		add(taskIcon, c);

		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(taskLabel, c);

		c.insets = new Insets(0, 5, 0, 5);
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(progressBar, c);

		c.gridx = 2;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 5, 0, 10);
		toolBar = new JToolBar();
		toolBar.setOpaque(false);
		cancelButton = new JButton();
		cancelButton.setIcon(GUIBuilder.getIcon("/com/id/shared/images/stop_enabled.gif"));
		cancelButton.setDisabledIcon(GUIBuilder.getIcon("/com/id/shared/images/stop_disabled.gif"));
		// Must run after cancelButton exists, because setActive enables or disables it.
		setActive(true);
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressor.abort();
			}
		});

		toolBar.add(cancelButton);
		toolBar.setRollover(true);
		toolBar.setBorder(null);
		toolBar.setFocusable(false);
		toolBar.setFloatable(false);
		add(toolBar, c);

		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(0, 5, 0, 5);
		add(infoLabel, c);
	}

	/**
	 * The bar's model clamps the value into the current minimum and maximum, so set the bounds
	 * first.
	 */
	public void setProgress(int n) {
		progressBar.setValue(n);
	}

	public void setProgressMax(int maxProgress) {
		progressBar.setMaximum(maxProgress);
	}

	public void setProgressMin(int minProgress) {
		progressBar.setMinimum(minProgress);
	}

	public void setMessage(String message) {
		// The message must be non-null. "aborting" is ignored, leaving the previous text and
		// button state.
		if (!message.equals("aborting")) {
			// Finished states ("aborted", "error", "ready") disable cancel, and "initialising" and
			// "working" enable it. Any other text is shown verbatim and leaves the active state
			// alone.
			if (message.equals("aborted")) {
				setActive(false);
				infoLabel.setText(new BString(this,"aborted").toString());
			} else if (message.equals("error")) {
				setActive(false);
				infoLabel.setText(new BString(this,"error").toString());
			} else if (message.equals("initialising")) {
				setActive(true);
				infoLabel.setText(new BString(this,"initialising").toString());
			} else if (message.equals("ready")) {
				setActive(false);
				infoLabel.setText(new BString(this,"ready").toString());
			} else if (message.equals("working")) {
				setActive(true);
				infoLabel.setText(new BString(this,"working").toString());
			} else {
				infoLabel.setText(message);
			}
		}
	}

	public void setInfoText(String text) {
		infoLabel.setText(text);
	}

	public void setTaskText(String text) {
		taskLabel.setText(text);
	}

	public void setTaskIcon(Icon icon) {
		taskIcon.setIcon(icon);
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Cancel is enabled only when both conditions hold. For example, setActive(true) with a null
	 * progressor still leaves it disabled.
	 */
	public void setActive(boolean active_) {
		this.active = active_;
		if (active && progressor!=null) {
			cancelButton.setEnabled(true);
		} else {
			cancelButton.setEnabled(false);
		}
	}
}
