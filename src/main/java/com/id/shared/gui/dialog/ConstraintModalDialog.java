/*
 * Shows a component modally over a parent. It uses the parent's root-pane glass pane when the
 * parent has a root pane, and otherwise a modal JDialog. The container is built lazily on the
 * first setVisible(true) and rebuilt once it is no longer displayable. While the content is shown,
 * the container's own mouse and key listeners are detached and stored. In their place go a
 * listener that pulls focus back to the container on each mouse press, and this object as key
 * listener. Hiding puts the stored listeners back. The visible flag is read and written only under
 * this object's lock.
 */
package com.id.shared.gui.dialog;

import com.id.shared.gui.utils.ShadowBorder;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ConstraintModalDialog implements KeyListener {

	/**
	 * Stays null until the first show; after that it holds either the glass pane or the dialog
	 * built by initContentContainer.
	 */
	private Container contentContainer = null;

	private final JComponent content;

	/**
	 * Listeners taken off the container while it is shown, kept so that hiding can re-attach them.
	 */
	private final Collection<MouseListener> contentContainersOldMouseListeners;

	private final Collection<KeyListener> contentContainersOldKeyListeners;

	private final MouseListener grabAllMouseEventsListener;

	private final JComponent parentComponent;

	private boolean visible = false;

	/**
	 * parentComponent may be null, which leads to an ownerless dialog centred on the screen;
	 * content must not be null.
	 */
	public ConstraintModalDialog(final JComponent parentComponent,
			final JComponent content) throws NullPointerException {
		if (content == null) {
			throw new NullPointerException("no content given to display!");
		}

		this.parentComponent = parentComponent;
		this.content = content;

		// Presses that arrive before any container exists are ignored.
		this.grabAllMouseEventsListener = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent evt) {
				if (contentContainer == null) {
					return;
				}
				contentContainer.requestFocusInWindow();
			}
		};

		this.contentContainersOldKeyListeners = new ArrayList<KeyListener>();
		this.contentContainersOldMouseListeners = new ArrayList<MouseListener>();
	}

	/**
	 * A null parent, or a parent not yet placed in a root pane, yields the dialog form; otherwise
	 * the glass-pane form is used.
	 */
	private void initContentContainer() {
		final JRootPane rootPane = (this.parentComponent == null) ? null
				: this.parentComponent.getRootPane();

		this.contentContainer = (rootPane == null) ? createContentContainerAsDialog(
				this.parentComponent, this.content): createContentContainerAsGlassPane(
						rootPane, this.content);
	}

	private Container createContentContainerAsGlassPane(
			final JRootPane rootPane, final JComponent content) {
		// A content that already has a border keeps it; only a borderless one gets the shadow
		// border with insets 5, 5, 15, 15.
		if (content.getBorder() == null) {
			content.setBorder(new ShadowBorder(new Insets(5, 5, 15, 15)));
		}

		final ConstraintModalDialog thisObject = this;
		// init glass pane for modal screen
		final Component oldGlassPane = rootPane.getGlassPane();
		oldGlassPane.setVisible(true);
		// A request to hide this glass pane is refused while it is showing and this object still
		// reports visible, so other code cannot clear the overlay. This object's own hide still
		// works because setVisible sets the flag to false before hiding the container.
		final JPanel glassPane = new JPanel(new BorderLayout()) {
			@Override
			public void setVisible(final boolean visible) {
				if (isVisible() && !visible && thisObject.isVisible())
					return;
				super.setVisible(visible);
			}
		};
		// Non-opaque, so the window beneath stays visible around the content.
		glassPane.setOpaque(false);
		rootPane.setGlassPane(glassPane);

		// A single cell with CENTER and NONE keeps the content at its preferred size, centred in
		// the glass pane.
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		panel.add(content, gridBagConstraints);
		panel.setOpaque(false);
		glassPane.add(panel, BorderLayout.CENTER);

		// The new glass pane inherits the replaced one's listeners; setVisible then detaches them
		// for as long as the content is shown.
		final MouseListener oldMouseListeners[] = oldGlassPane
				.getMouseListeners();
		for (final MouseListener oldMouseListener : oldMouseListeners) {
			glassPane.addMouseListener(oldMouseListener);
		}

		final KeyListener oldKeyListeners[] = oldGlassPane.getKeyListeners();
		for (final KeyListener oldKeyListener : oldKeyListeners) {
			glassPane.addKeyListener(oldKeyListener);
		}

		return glassPane;
	}

	private Container createContentContainerAsDialog(
			final Component parentComponent, final JComponent content) {
		final Container rootParent = BSwingUtilities
				.getRootParent(parentComponent);
		final JDialog dialog;

		// The dialog is owned by the parent's frame or dialog when one is found, so it stays tied
		// to that window.
		if (rootParent instanceof Frame) {
			dialog = new JDialog((Frame) rootParent);
		}
		else if (rootParent instanceof Dialog) {
			dialog = new JDialog((Dialog) rootParent);
		}
		else {
			dialog = new JDialog();
		}

		dialog.getContentPane().add(content);
		dialog.setResizable(true);
		dialog.setModal(true);
		final Dimension size = content.getPreferredSize();
		dialog.setPreferredSize(size);
		dialog.setSize(size);
		// The close button does nothing, so only setVisible(false) hides the dialog and the
		// visible flag cannot drift from it.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The centered location is computed in parent coordinates and converted to the dialog
		// owner's coordinates; without a parent the dialog is centered on the screen.
		if (parentComponent == null) {
			dialog.setLocationRelativeTo(null);
			return dialog;
		}
		final Point position = SwingUtilities.convertPoint(parentComponent,
				BSwingUtilities.getCenteredLocation(parentComponent, content),
				dialog.getParent());
		dialog.setLocation(position);
		return dialog;
	}

	/**
	 * Reports the flag kept by setVisible, not the container's own visibility.
	 */
	public synchronized boolean isVisible() {
		return this.visible;
	}

	/**
	 * Repeated calls with the current value return at once, and a hide before any show leaves
	 * everything unchanged.
	 */
	public synchronized void setVisible(final boolean visible) {
		if (isVisible() == visible) {
			return;
		}
		if (this.contentContainer == null && !visible) {
			return;
		}

		this.visible = visible;

		if (visible) {
			// A disposed dialog is no longer displayable, so the next show builds a fresh
			// container.
			if ((this.contentContainer == null)
					|| !(this.contentContainer.isDisplayable())) {
				initContentContainer();
			}

			final MouseListener mouseListeners[] = this.contentContainer
					.getMouseListeners();
			// Cleared first so the stored list holds only the listeners detached for this showing.
			this.contentContainersOldMouseListeners.clear();
			for (int i = 0; i < mouseListeners.length; ++i) {
				final MouseListener mouseListener = mouseListeners[i];
				this.contentContainer.removeMouseListener(mouseListener);
				this.contentContainersOldMouseListeners.add(mouseListener);
			}
			this.contentContainer
					.addMouseListener(this.grabAllMouseEventsListener);

			final KeyListener keyListeners[] = this.contentContainer
					.getKeyListeners();
			this.contentContainersOldKeyListeners.clear();
			for (int i = 0; i < keyListeners.length; ++i) {
				final KeyListener keyListener = keyListeners[i];
				this.contentContainer.removeKeyListener(keyListener);
				this.contentContainersOldKeyListeners.add(keyListener);
			}
			// This object's key handlers do nothing, so while the content is shown a key event at
			// the container reaches none of the detached listeners.
			this.contentContainer.addKeyListener(this);

			this.content.setVisible(true);
			// In the dialog form this call blocks until the dialog is hidden, because the dialog
			// is modal.
			this.contentContainer.setVisible(true);
			this.contentContainer.requestFocusInWindow();
		}
		else {
			// The container is hidden first; the original listeners come back only after that.
			this.contentContainer.setVisible(false);
			this.content.setVisible(false);

			this.contentContainer.removeKeyListener(this);
			for (final KeyListener keyListener : this.contentContainersOldKeyListeners) {
				this.contentContainer.addKeyListener(keyListener);
			}
			this.contentContainersOldKeyListeners.clear();

			this.contentContainer
					.removeMouseListener(this.grabAllMouseEventsListener);
			for (final MouseListener mouseListener : this.contentContainersOldMouseListeners) {
				this.contentContainer.addMouseListener(mouseListener);
			}
		}
	}

	@Override	public void keyTyped(final KeyEvent e) {}

	@Override	public void keyPressed(final KeyEvent e) {}

	@Override
	public void keyReleased(final KeyEvent e) {
	}

}
