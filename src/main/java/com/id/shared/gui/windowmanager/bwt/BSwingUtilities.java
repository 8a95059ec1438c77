/*
 * Static helpers for Swing/AWT code, in three groups: recursive walks over a component tree that
 * enable, disable, check or collect components; font overrides written into UIDefaults; and
 * setters that wrap one Swing call in a small Runnable and queue it with
 * SwingUtilities.invokeLater so it runs on the event dispatch thread. The enable/disable walk
 * keeps its memory in a Hashtable that the caller owns and passes back in. Each component maps to
 * a Boolean, or a Stack of Booleans, holding the state it had before, and the private
 * setEnabled(Object, Component, boolean) reads and rewrites that entry. The queued setters return
 * at once, and their work happens later in submission order, so a caller that reads the component
 * right after the call may still see the old value.
 */
package com.id.shared.gui.windowmanager.bwt;

import com.id.shared.debug.Debug;
import com.id.shared.gui.BListModel;
import com.id.shared.gui.windowmanager.BWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.awt.geom.RectangularShape;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class BSwingUtilities {

	/**
	 * Adds the listener to every button in the group that does not already hold an equal listener,
	 * so a second call registers nothing. Returns -1 for a null group or listener, otherwise the
	 * number of buttons that gained it; for example, a group of three where one button already has
	 * it yields 2.
	 */
	public static int addItemListener(ButtonGroup buttonGroup,
			ItemListener listener) {
		if (buttonGroup == null || listener == null) {
			return -1;
		}
		int added = 0;
		Enumeration e = buttonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton ab = (AbstractButton) e.nextElement();
			if (ab == null) {
				continue;
			}
			ItemListener[] il = ab.getItemListeners();
			boolean add = true;
			// Stops scanning as soon as a match is found; the match uses listener.equals, so a
			// listener with its own equals can match a different instance.
			for (int i = 0; i < il.length && add; i++) {
				if (listener.equals(il[i])) {
					add = false;
				}
			}
			if (add) {
				ab.addItemListener(listener);
				++added;
			}
		}
		return added;
	}

	/**
	 * Removes the listener from each button in the group; null arguments do nothing, and buttons
	 * that never had the listener are left as they are.
	 */
	public static void removeItemListener(ButtonGroup buttonGroup,
			ItemListener listener) {
		if (buttonGroup == null || listener == null) {
			return;
		}
		Enumeration e = buttonGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton ab = (AbstractButton) e.nextElement();
			if (ab == null) {
				continue;
			}
			ab.removeItemListener(listener);
		}
	}

	/**
	 * Returns the top-left point at which toBeCentered sits centred over main, or over the screen
	 * when main is null, by subtracting half its size from the centre. Example: main bounds x=100,
	 * y=50, 400x300 give centre (300, 200), and a 200x100 component then goes to (200, 150). A
	 * null toBeCentered yields the bare centre point.
	 */
	public static Point getCenteredLocation(Component main,
			Component toBeCentered) {
		Point centerPoint = getCenter(main);
		if (toBeCentered == null) {
			return centerPoint;
		}
		Dimension toBeCenteredDimension = toBeCentered.getSize();
		int x = (int) (centerPoint.getX() - toBeCenteredDimension.getWidth() / 2);
		int y = (int) (centerPoint.getY() - toBeCenteredDimension.getHeight() / 2);
		centerPoint = new Point(x, y);
		return centerPoint;
	}

	/**
	 * Uses the centre of the component's bounds, which are in its parent's coordinates (screen
	 * coordinates for a top-level window). A null component falls back to the full screen size at
	 * origin 0,0, and Point.setLocation converts the double centre values to int.
	 */
	public static Point getCenter(Component component) {
		Point p = new Point();
		RectangularShape c = (component != null) ? component.getBounds()
				: (RectangularShape) new Rectangle(Toolkit.getDefaultToolkit()
						.getScreenSize());
		p.setLocation(c.getCenterX(), c.getCenterY());
		return p;
	}

	/**
	 * Disables or enables the whole tree under the container using a fresh Hashtable and returns
	 * that table. Keep the table and hand it to setEnabled(Hashtable), or to a later setEnabled
	 * call, to restore each component's previous state.
	 */
	public static Hashtable setEnabled(Container container, boolean enabled) {
		return setEnabled(null, container, enabled);
	}

	/**
	 * Entry point for any component: containers are routed to the Container overload so their
	 * children are walked, while a plain component gets its single table entry updated. A null
	 * table is created here, and a null component returns the table unchanged.
	 */
	public static Hashtable setEnabled(Hashtable hashtable, Component component,
			boolean enabled) {
		if (hashtable == null) {
			hashtable = new Hashtable();
		}
		if (component == null) {
			return hashtable;
		}
		if (component instanceof Container) {
			return setEnabled(hashtable, (Container) component, enabled);
		}
		// hashtable.get returns Object, so this call binds to the private state-keeping overload,
		// not to this method.
		hashtable.put(component, setEnabled(hashtable.get(component), component,
				enabled));
		return hashtable;
	}

	/**
	 * Records the container itself, then every descendant, in one shared table. Because JComponent
	 * extends Container, nearly every Swing widget passes through this overload and is recorded
	 * here before its often empty child list is checked.
	 */
	public static Hashtable setEnabled(Hashtable hashtable,
			Container container, boolean enabled) {
		if (hashtable == null) {
			hashtable = new Hashtable();
		}
		if (container == null) {
			return hashtable;
		}
		// The container's own state is saved and changed before its children are visited, and the
		// early return below still leaves that entry in place.
		hashtable.put(container, setEnabled(hashtable.get(container), container,
				enabled));
		if (container.getComponentCount() < 1) {
			return hashtable;
		}
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component tmpComp = components[i];
			// Nested containers recurse with the same table, so every level lands in one map;
			// non-containers are handled inline.
			if (tmpComp instanceof Container) {
				setEnabled(hashtable, (Container) tmpComp, enabled);
				continue;
			}
			hashtable.put(tmpComp, setEnabled(hashtable.get(tmpComp), tmpComp,
					enabled));
		}
		return hashtable;
	}

	/**
	 * Keeps the saved state for one component. object is its current table entry (null, a Boolean
	 * or a Stack of Booleans), and the returned value replaces that entry. When the request
	 * matches the current state, the component is left alone and the state is only remembered.
	 * When it differs, the saved value rather than the request decides the new state, so a
	 * component that was disabled before a bulk disable stays disabled after the bulk enable.
	 */
	private static Object setEnabled(Object object, Component component,
			boolean enabled) {
		Boolean e = new Boolean(enabled);
		Boolean eState = new Boolean(component.isEnabled());
		// Example of this branch: a button already disabled and asked to disable, with no entry
		// yet, stores FALSE and is not touched.
		if (e.equals(eState)) {
			if (object == null) {
				object = eState;
			} else {
				// A second matching request turns the single Boolean into a Stack holding the old
				// entry and then pushes the current state, for example Stack [FALSE, FALSE].
				if (object instanceof Boolean) {
					Stack stack = new Stack();
					stack.push(object);
					object = stack;
				}
				if (object instanceof Stack) {
					Stack stack = (Stack) object;
					stack.push(eState);
				}
			}
			return object;
		}
		// A different state was requested. Trace for a button that starts enabled: disable with no
		// entry stores TRUE and sets false; enable then finds TRUE, sets true and stores FALSE.
		// Each call swaps the saved value with the live one.
		boolean setState = enabled;
		if (object == null) {
			// First change for this component: the state it had is remembered and the request is
			// applied as given.
			object = eState;
		} else if (object instanceof Boolean) {
			// The saved state is restored instead of the request, and the entry now holds the
			// state being left, so the next opposite call can return to it. Example: an originally
			// disabled button stored FALSE on disable, so enable reads FALSE and keeps it
			// disabled.
			setState = ((Boolean) object).booleanValue();
			object = eState;
		} else if (object instanceof Stack) {
			Stack stack = (Stack) object;
			// Pops the latest saved state as the target; when fewer than two entries are left, the
			// remaining one is popped and stored alone as a Boolean. Example: [FALSE, FALSE] pops
			// FALSE, then the other FALSE becomes the entry.
			if (stack.peek() instanceof Boolean) {
				setState = ((Boolean) stack.pop()).booleanValue();
				if (stack.size() < 2) {
					object = stack.pop();
				}
			}
		}
		component.setEnabled(setState);
		return object;
	}

	/**
	 * Reverses an earlier bulk call. Each Component key is asked for the opposite of its current
	 * state, which always takes the differing branch of the private setEnabled, so each component
	 * returns to its saved value. The entry is rewritten in place through Map.Entry.setValue;
	 * non-Component keys are skipped, and a null table gives an empty new one.
	 */
	public static Hashtable setEnabled(Hashtable hashtable) {
		if (hashtable == null) {
			hashtable = new Hashtable();
		}
		Set set = hashtable.entrySet();
		Iterator it = set.iterator();
		Object object;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			object = entry.getKey();
			if (!(object instanceof Component)) {
				continue;
			}
			Component component = (Component) object;
			object = setEnabled(entry.getValue(), component, !component
					.isEnabled());
			entry.setValue(object);
		}
		return hashtable;
	}

	/**
	 * True only when the container and every descendant match expected. The XOR is true on a
	 * mismatch, and the walk stops at the first one. A null container counts as false, and a
	 * container with no children is decided by its own state alone.
	 */
	public static boolean checkEnabled(Container container, boolean expected) {
		if (container == null) {
			return false;
		}
		if (expected ^ container.isEnabled()) {
			return false;
		}
		if (container.getComponentCount() < 1) {
			return true;
		}
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component tmpComp = components[i];
			if (tmpComp instanceof Container) {
				if (!checkEnabled((Container) tmpComp, expected)) {
					return false;
				}
			} else if (expected ^ tmpComp.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	public static Set getAllSubComponents(Container container) {
		return getAllSubComponents(null, container);
	}

	/**
	 * Adds only components that are not Containers, after descending into each container;
	 * containers themselves, including the starting one, are never added. Since JComponent extends
	 * Container, Swing widgets are descended into rather than added. Passing an existing set
	 * accumulates into it.
	 */
	public static Set getAllSubComponents(Set set, Container container) {
		if (set == null) {
			set = new HashSet();
		}
		if (container == null) {
			return set;
		}
		if (container.getComponentCount() < 1) {
			return set;
		}
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component tmpComp = components[i];
			if (tmpComp instanceof Container) {
				getAllSubComponents(set, (Container) tmpComp);
			} else {
				set.add(tmpComp);
			}
		}
		return set;
	}

	/**
	 * Climbs to the top of the component's parent chain, then follows window owners until it
	 * reaches a Frame, a Dialog or a window with no owner. Returns null for a null component or
	 * for a non-container with no parent.
	 */
	public static Container getRootParent(Component component) {
		if (component == null) {
			return null;
		}
		// A component that is itself a Container starts the climb at itself; anything else starts
		// at its parent.
		Container container = (component instanceof Container) ? (Container) component
				: component.getParent();
		Container tmpParent = null;
		while (container != null) {
			tmpParent = container.getParent();
			if (tmpParent == null) {
				break;
			}
			container = tmpParent;
		}
		Container owner = null;
		// Only windows that are neither Frame nor Dialog are followed to their owner; a top that
		// is not a Window stops here unchanged.
		while (!(container instanceof Frame) && !(container instanceof Dialog)
				&& container instanceof Window) {
			owner = ((Window) container).getOwner();
			if (owner == null) {
				break;
			}
			container = owner;
		}
		return container;
	}

	/**
	 * Applies all seven font groups to uidefaults (or to UIManager's table when null) without
	 * refreshing after each one, then refreshes the main frame's component tree once. Both the
	 * control and the fixed group write Spinner.font, so with this order the fixed font wins.
	 */
	public static void setFontDefaults(UIDefaults uidefaults,
			Font controlFont, Font controlBoldFont, Font fixedControlFont,
			Font menuFont, Font messageFont, Font toolTipFont, Font windowFont) {
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		setDefaultControlFont(uidefaults, controlFont, false);
		setDefaultControlBoldFont(uidefaults, controlBoldFont, false);
		setDefaultFixedControlFont(uidefaults, fixedControlFont, false);
		setDefaultMenuFont(uidefaults, menuFont, false);
		setDefaultMessageFont(uidefaults, messageFont, false);
		setDefaultToolTipFont(uidefaults, toolTipFont, false);
		setDefaultWindowFont(uidefaults, windowFont, false);
		SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
	}

	/**
	 * Puts one font under the font key of many standard Swing controls. UIDefaults.putDefaults
	 * removes a key whose value is null, so a null font clears these entries. The refresh reaches
	 * only the main frame's tree.
	 */
	public static void setDefaultControlFont(UIDefaults uidefaults,
			Font controlFont, boolean updateComponentTreeUI) {
		Font defaultFont = controlFont;
		Object newFontDefaults[] = { "Button.font", defaultFont,
				"CheckBox.font", defaultFont, "ColorChooser.font",
				defaultFont, "ComboBox.font", defaultFont, "EditorPane.font",
				defaultFont, "FormattedTextField.font", defaultFont,
				"Label.font", defaultFont, "List.font", defaultFont,
				"Panel.font", defaultFont, "PasswordField.font", defaultFont,
				"ProgressBar.font", defaultFont, "RadioButton.font",
				defaultFont, "ScrollPane.font", defaultFont, "Spinner.font",
				defaultFont, "TabbedPane.font", defaultFont, "Table.font",
				defaultFont, "TableHeader.font", defaultFont, "TextField.font",
				defaultFont, "TextPane.font", defaultFont, "ToolBar.font",
				defaultFont, "ToggleButton.font", defaultFont, "Tree.font",
				defaultFont, "Viewport.font", defaultFont

		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}

	/**
	 * Only TitledBorder.font takes this font.
	 */
	public static void setDefaultControlBoldFont(UIDefaults uidefaults,
			Font controlFont, boolean updateComponentTreeUI) {
		Font boldFont = controlFont;
		Object newFontDefaults[] = { "TitledBorder.font", boldFont
		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}

	/**
	 * Spinner.font is also set by setDefaultControlFont, and whichever of the two runs last
	 * decides it.
	 */
	public static void setDefaultFixedControlFont(UIDefaults uidefaults,
			Font fixedControlFont, boolean updateComponentTreeUI) {
		Font fixedFont = fixedControlFont;
		Object newFontDefaults[] = { "Spinner.font", fixedFont,
				"TextArea.font", fixedFont

		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}

	/**
	 * Unlike the other font setters, a null menu font returns before touching uidefaults, so the
	 * menu keys keep their current values; the accelerator fonts are set to the menu font as well.
	 */
	public static void setDefaultMenuFont(UIDefaults uidefaults, Font menuFont,
			boolean updateComponentTreeUI) {
		Font defaultFont = menuFont;
		if (defaultFont == null) {
			return;
		}
		Object newFontDefaults[] = { "CheckBoxMenuItem.font", defaultFont,
				"CheckBoxMenuItem.acceleratorFont", defaultFont, "Menu.font",
				defaultFont, "Menu.acceleratorFont", defaultFont, "MenuBar.font",
				defaultFont, "MenuItem.font", defaultFont,
				"MenuItem.acceleratorFont", defaultFont, "PopupMenu.font",
				defaultFont, "RadioButtonMenuItem.font", defaultFont,
				"RadioButtonMenuItem.acceleratorFont", defaultFont
		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}
	/**
	 * Covers the OptionPane text, message and button fonts; a null font removes these keys, as in
	 * the other setters.
	 */
	public static void setDefaultMessageFont(UIDefaults uidefaults, Font messageFont, boolean updateComponentTreeUI) {
		Font defaultFont = messageFont;
		Object newFontDefaults[] = { "OptionPane.font", defaultFont,
				"OptionPane.messageFont", defaultFont, "OptionPane.buttonFont", defaultFont

		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}
	public static void setDefaultToolTipFont(UIDefaults uidefaults, Font toolTipFont, boolean updateComponentTreeUI) {
		Font defaultFont = toolTipFont;
		Object newFontDefaults[] = { "ToolTip.font", defaultFont
					
		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}
	/**
	 * Writes only InternalFrame.titleFont.
	 */
	public static void setDefaultWindowFont(UIDefaults uidefaults, Font titleFont, boolean updateComponentTreeUI) {
		Font defaultFont = titleFont;
		Object newFontDefaults[] = { "InternalFrame.titleFont", defaultFont
		};
		if (uidefaults == null) {
			uidefaults = UIManager.getDefaults();
		}
		uidefaults.putDefaults(newFontDefaults);
		if (updateComponentTreeUI) {
			SwingUtilities.updateComponentTreeUI(BWindowManager.getMainFrame());
		}
	}

	/**
	 * Throws IllegalArgumentException at once, on the calling thread, when label is null, because
	 * the Runnable's constructor checks it; the text itself is set later on the event dispatch
	 * thread.
	 */
	public static void setJLabelText(JLabel label, String text) {
		SwingUtilities.invokeLater(new BSetJLabelText(label, text));
	}

	/**
	 * A null text component is not checked here and fails only when the queued task runs.
	 */
	public static void setJText(JTextComponent textComponent, String text) {
		SwingUtilities.invokeLater(new BSetJText(textComponent, text));
	}

	/**
	 * Changes the node's user object later on the event dispatch thread; no tree model is notified
	 * by this call.
	 */
	public static void setUserObject(DefaultMutableTreeNode node, Object x) {
		SwingUtilities.invokeLater(new BSetUserObject(node, x));
	}

	/**
	 * Row and column are checked by DefaultTableModel only when the task runs, so a bad index
	 * fails on the event dispatch thread, not here.
	 */
	public static void setTableModelValueAt(DefaultTableModel tableModel,
			Object aValue, int row, int column) {
		SwingUtilities.invokeLater(new BSetValueAt(tableModel, aValue, row,
				column));
	}

	/**
	 * A null button is rejected with IllegalArgumentException before anything is queued.
	 */
	public static void setJButtonText(AbstractButton abstractButton, String text) {
		SwingUtilities.invokeLater(new BSetJButtonText(abstractButton, text));
	}

	public static void setBorder(JComponent jComponent, Border border) {
		SwingUtilities.invokeLater(new BSetJBorder(jComponent, border));
	}

	public static void setToolTip(JComponent jComponent, String toolTipText) {
		SwingUtilities.invokeLater(new BSetToolTip(jComponent, toolTipText));
	}

	public static void setJComponentEnabled(JComponent jComponent, boolean b) {
		SwingUtilities.invokeLater(new BSetJComponentEnabled(jComponent, b));
	}

	/**
	 * With usePreferedSize the component must be a JComponent, since the task casts it; otherwise
	 * the actual size is set.
	 */
	public static void setSize(Component component, Dimension dimension,
			boolean usePreferedSize) {
		SwingUtilities.invokeLater(new BSetPreferedSize(component, dimension,
				usePreferedSize));
	}

	/**
	 * The component must be one of the pane's tabs when the task runs, since its index is looked
	 * up then; a tab queued earlier through addTab is found, because queued tasks run in order.
	 */
	public static void setTitleFor(JTabbedPane tabbedPane,
			JComponent jtabComponent, String title) {
		SwingUtilities.invokeLater(new BSetTitleFor(tabbedPane, jtabComponent,
				title));
	}

	public static void setFrameTitle(Frame frame, String title) {
		SwingUtilities.invokeLater(new BSetFrameTitle(frame, title));
	}

	public static void setFrameIcon(Frame frame, Image image) {
		SwingUtilities.invokeLater(new BSetFrameIcon(frame, image));
	}

	public static void doBListModelRefresh(BListModel listModel) {
		SwingUtilities.invokeLater(new BListModelRefresh(listModel));
	}

	/**
	 * The task keeps a reference to the Vector, so the model receives it in whatever state it has
	 * when the task runs.
	 */
	public static void setBListModelContents(BListModel listModel,
			Vector contents) {
		SwingUtilities.invokeLater(new BListModelSetContents(listModel,
				contents));
	}

	/**
	 * Anything starting with "UV:" gets a fixed icon. Both that path and the other branch are
	 * resolved as class path resources relative to parent's class.
	 */
	public static ImageIcon getImage(Object parent, String imagePath) {
		// Any failure falls through to the dummy icon, including a null path, a path shorter than
		// three characters (substring throws) or a missing resource (a null URL makes the
		// ImageIcon constructor throw). parent must not be null, since the fallback also calls
		// parent.getClass().
		try {
			// Only the first three characters are compared, so the rest of such a path is ignored.
			if (imagePath.substring(0, 3).equals("UV:")) {
				imagePath = "/com/id/shared/images/other/IDIco32.gif";
				return new ImageIcon(parent.getClass().getResource(imagePath));
			} else {
				URL url = parent.getClass().getResource(imagePath);
				return new ImageIcon(url);
			}
		} catch (Exception e) {
			Debug.doPrintln("Image load error: ", e);
			return new ImageIcon(parent.getClass().getResource(
					"/com/id/shared/images/dummy.gif"));
		}
	}

	/**
	 * Selects the item later on the event dispatch thread, so the combo's selection listeners fire
	 * there.
	 */
	public static void doJComboSetItem(JComboBox combo, Object item) {
		SwingUtilities.invokeLater(new BSetJComboItem(combo, item));
	}

	/**
	 * Adds are queued in call order, so several calls build the list in that same order.
	 */
	public static void doJComboAddItem(JComboBox combo, Object item) {
		SwingUtilities.invokeLater(new BAddJComboItem(combo, item));
	}

	public static void doJComboRemoveAllItems(JComboBox combo) {
		SwingUtilities.invokeLater(new BRemoveAllJComboItems(combo));
	}

	public static void setJMenuItemText(JMenuItem menuItem, String text) {
		SwingUtilities.invokeLater(new BSetJMenuItemText(menuItem, text));
	}

	/**
	 * Sets the accelerator later on the event dispatch thread; a null keystroke is passed through
	 * to JMenuItem.setAccelerator.
	 */
	public static void setMenuAccererator(JMenuItem menuItem,
			KeyStroke keyStroke) {
		SwingUtilities.invokeLater(new BSetAccelerator(menuItem, keyStroke));
	}

	public static void addTab(JTabbedPane tabbedPane, String tabText,
			JComponent panel) {
		SwingUtilities.invokeLater(new BAddTab(tabbedPane, tabText, panel));
	}

	/**
	 * The int form passes the value unchanged to AbstractButton.setMnemonic(int) as a key code.
	 */
	public static void setMnemonic(AbstractButton button, int mnemonic) {
		SwingUtilities.invokeLater(new BSetMnemonic(button, mnemonic));
	}

	/**
	 * The char form goes to AbstractButton.setMnemonic(char), which converts a lowercase a to z
	 * into its uppercase key code.
	 */
	public static void setMnemonic(AbstractButton button, char mnemonic) {
		SwingUtilities.invokeLater(new BSetMnemonic(button, mnemonic));
	}

	/**
	 * Only the border's title changes; the component showing the border is not repainted by this
	 * call.
	 */
	public static void setBorderTitle(TitledBorder border, String title) {
		SwingUtilities.invokeLater(new BSetBorderTitle(border, title));
	}

	// =========================================================================
	// Runnables:
	private static class BSetJText implements Runnable {
		/**
		 * Each Runnable below holds one call's arguments in final fields and makes exactly that
		 * Swing call in run, so the call executes when the event dispatch thread reaches the
		 * queued task.
		 */
		private final JTextComponent textComponent;

		private final String text;

		public BSetJText(JTextComponent textComponent, String text) {
			this.textComponent = textComponent;
			this.text = text;
		}

		public void run() {
			textComponent.setText(text);
		}
	}

	private static class BSetJLabelText implements Runnable {
		private final JLabel label;

		private final String text;

		/**
		 * Checking here, rather than in run, reports a null label on the caller's thread and puts
		 * the text in the message.
		 */
		public BSetJLabelText(JLabel label, String text)
				throws IllegalArgumentException {
			if (label == null) {
				throw new IllegalArgumentException("Null pointer for: " + text);
			} else {
				this.label = label;
				this.text = text;
			}
		}

		public void run() {
			label.setText(text);
		}
	}

	private static class BSetJMenuItemText implements Runnable {
		private final JMenuItem menuItem;

		private final String text;

		public BSetJMenuItemText(JMenuItem menuItem, String text) {
			this.menuItem = menuItem;
			this.text = text;
		}

		public void run() {
			menuItem.setText(text);
		}
	}

	private static class BSetJBorder implements Runnable {
		private final JComponent jComponent;

		private final Border border;

		public BSetJBorder(JComponent jComponent, Border border) {
			this.jComponent = jComponent;
			this.border = border;
		}

		public void run() {
			jComponent.setBorder(border);
		}
	}

	private static class BSetJComponentEnabled implements Runnable {
		private final JComponent jComponent;

		private final boolean b;

		public BSetJComponentEnabled(JComponent jComponent, boolean b) {
			this.jComponent = jComponent;
			this.b = b;
		}

		public void run() {
			jComponent.setEnabled(b);
		}
	}

	private static class BSetJButtonText implements Runnable {
		private final AbstractButton abstractButton;

		private final String text;

		public BSetJButtonText(AbstractButton abstractButton, String text)
				throws IllegalArgumentException {
			// Same early null check as the label setter, so the failure reaches the caller rather
			// than the event dispatch thread.
			if (abstractButton == null) {
				throw new IllegalArgumentException(
						"Null button passed to BSwingUtilities: " + text);
			}
			this.abstractButton = abstractButton;
			this.text = text;
		}

		public void run() {
			abstractButton.setText(text);
		}
	}

	private static class BRemoveAllJComboItems implements Runnable {
		private final JComboBox comboBox;

		public BRemoveAllJComboItems(JComboBox comboBox) {
			this.comboBox = comboBox;
		}

		public void run() {
			// Holds the combo box's own monitor while clearing, so other code synchronizing on the
			// same combo waits until the items are gone.
			synchronized (comboBox) {
				comboBox.removeAllItems();
			}
		}
	}

	private static class BSetJComboItem implements Runnable {
		private final JComboBox comboBox;

		private final Object item;

		public BSetJComboItem(JComboBox comboBox, Object item) {
			this.comboBox = comboBox;
			this.item = item;
		}

		public void run() {
			comboBox.setSelectedItem(item);
		}
	}

	private static class BAddJComboItem implements Runnable {
		private final JComboBox comboBox;

		private final Object item;

		public BAddJComboItem(JComboBox comboBox, Object item) {
			this.comboBox = comboBox;
			this.item = item;
		}

		public void run() {
			comboBox.addItem(item);
		}
	}

	private static class BSetValueAt implements Runnable {
		private final DefaultTableModel tableModel;

		private final Object value;

		private final int row;

		private final int column;

		public BSetValueAt(DefaultTableModel tableModel, Object value, int row,
				int column) {
			this.tableModel = tableModel;
			this.value = value;
			this.row = row;
			this.column = column;
		}

		public void run() {
			tableModel.setValueAt(value, row, column);
		}
	}

	private static class BListModelRefresh implements Runnable {
		private final BListModel listModel;

		public BListModelRefresh(BListModel listModel) {
			this.listModel = listModel;
		}

		public void run() {
			listModel.doRefresh();
		}
	}

	private static class BListModelSetContents implements Runnable {
		private final BListModel listModel;

		private final Vector contents;

		public BListModelSetContents(BListModel listModel, Vector contents) {
			this.listModel = listModel;
			this.contents = contents;
		}

		public void run() {
			listModel.setContents(contents);
		}
	}

	private static class BSetUserObject implements Runnable {
		private final DefaultMutableTreeNode node;

		private final Object value;

		public BSetUserObject(DefaultMutableTreeNode node, Object value) {
			this.node = node;
			this.value = value;
		}

		public void run() {
			node.setUserObject(value);
		}
	}

	private static class BSetBorderTitle implements Runnable {
		private final TitledBorder border;

		private final String title;

		public BSetBorderTitle(TitledBorder border, String title) {
			this.border = border;
			this.title = title;
		}

		public void run() {
			border.setTitle(title);
		}
	}

	private static class BSetToolTip implements Runnable {
		private final JComponent jComponent;

		private final String toolTip;

		public BSetToolTip(JComponent jComponent, String toolTip) {
			this.jComponent = jComponent;
			this.toolTip = toolTip;
		}

		public void run() {
			jComponent.setToolTipText(toolTip);
		}
	}

	private static class BSetAccelerator implements Runnable {
		private final JMenuItem menuItem;

		private final KeyStroke keyStroke;

		public BSetAccelerator(JMenuItem menuItem, KeyStroke keyStroke) {
			this.menuItem = menuItem;
			this.keyStroke = keyStroke;
		}

		public void run() {
			menuItem.setAccelerator(keyStroke);
		}
	}

	private static class BSetMnemonic implements Runnable {
		private final AbstractButton button;

		private final int characterInt;

		private final char characterChar;

		/**
		 * Records which constructor ran, and so which setMnemonic overload run calls; the value
		 * field that goes unused holds a filler.
		 */
		private final boolean character;

		public BSetMnemonic(AbstractButton button, int character) {
			this.button = button;
			this.characterInt = character;
			this.character = false;
			this.characterChar = ' ';
		}

		public BSetMnemonic(AbstractButton button, char character) {
			this.button = button;
			this.characterChar = character;
			this.character = true;
			this.characterInt = -1;
		}


		public void run() {
			// The flag keeps the char and int overloads apart, since a char passed to the int
			// overload would skip the lowercase conversion.
			if (character) {
				button.setMnemonic(characterChar);
			} else {
				button.setMnemonic(characterInt);
			}
		}
	}

	private static class BAddTab implements Runnable {
		private final JTabbedPane tabbedPane;

		private final JComponent component;

		private final String title;

		public BAddTab(JTabbedPane tabbedPane, String title,
				JComponent component) throws IllegalArgumentException {
			// A null pane fails on the caller's thread; a null component is passed on to addTab as
			// it is.
			if (tabbedPane == null) {
				throw new IllegalArgumentException(
						"Null tabbedPane passed to BSwingUtilities: " + title);
			}
			this.tabbedPane = tabbedPane;
			this.title = title;
			this.component = component;
		}


		public void run() {
			tabbedPane.addTab(title, component);
		}
	}

	private static class BSetPreferedSize implements Runnable {
		private final Component component;

		private final Dimension size;

		private final boolean prefered;

		public BSetPreferedSize(Component component, Dimension size,
				boolean prefered) {
			this.component = component;
			this.size = size;
			this.prefered = prefered;
		}

		public void run() {
			// This branch casts to JComponent; the other branch accepts any Component.
			if (prefered) {
				((JComponent) component).setPreferredSize(size);
			} else {
				component.setSize(size);
			}
		}
	}

	private static class BSetTitleFor implements Runnable {
		private final JTabbedPane tabbedPane;

		private final JComponent component;

		private final String title;

		public BSetTitleFor(JTabbedPane tabbedPane, JComponent component,
				String title) {
			this.tabbedPane = tabbedPane;
			this.title = title;
			this.component = component;
		}

		public void run() {
			// indexOfComponent returns -1 when the component is not a tab, and setTitleAt then
			// throws on the event dispatch thread.
			int idx = tabbedPane.indexOfComponent(component);
			tabbedPane.setTitleAt(idx, title);
		}
	}

	private static class BSetFrameTitle implements Runnable {
		private final Frame frame;

		private final String title;

		public BSetFrameTitle(Frame frame, String title) {
			this.frame = frame;
			this.title = title;
		}

		public void run() {
			frame.setTitle(title);
		}
	}

	private static class BSetFrameIcon implements Runnable {
		private final Frame frame;

		private final Image image;

		public BSetFrameIcon(Frame frame, Image image) {
			this.frame = frame;
			this.image = image;
		}

		/**
		 * The image, null or not, is handed to Frame.setIconImage when the task runs.
		 */
		public void run() {
			frame.setIconImage(image);
		}
	}
}
