/*
 * Routes Tab keys for Swing focus handling: a plain Tab aimed at a component gets the default
 * focus traversal, while Ctrl+Tab or a Tab with no component cycles the BTabListener, backward
 * when Shift is held. Control presses and releases go to the listener as a flag.
 */
package com.id.shared.gui.windowmanager.bwt;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultFocusManager;

@SuppressWarnings("removal")
public class BFocusManager extends DefaultFocusManager implements KeyListener {

	BTabListener tabListener;
	boolean isControlDown = false;

	public BFocusManager(BTabListener tabListener) {
		this.tabListener = tabListener;
	}

	@Override
	public void processKeyEvent(Component comp, KeyEvent e) {
		// KEY_TYPED events carry Tab only as a character, so both the key code and the char are
		// checked.
		if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == KeyEvent.VK_TAB) {
			if (comp != null && (e.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
				super.processKeyEvent(comp, e);
			} else {
				// Ctrl+Tab, or Tab without a component, cycles through the tab listener
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
						tabListener.cycleBackward();
					} else {
						tabListener.cycleForward();
					}
					e.consume();
				}
			}
		} else {
			if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					tabListener.setControl(true);
				} else if (e.getID() == KeyEvent.KEY_RELEASED) {
					tabListener.setControl(false);
				}
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Passing a null component sends every Tab from this listener into the cycling branch.
		processKeyEvent(null, e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		processKeyEvent(null, e);
	}

}
