/*
 * Tests that OptionManager hands the values a pane wrote into its holder to the module on OK, and
 * that Cancel sends the pending edit and then the earlier values. ColourOptions keeps the holder
 * it receives from getOptionPanes and logs every setOptionValues call as "value/end-flag" in sets,
 * so the tests can check the order of the calls. edit shows the modal dialog from a helper thread,
 * waits for it to appear, writes into the holder as a pane would and clicks a button that find
 * locates. A second test checks the order of the tabs after modules with several panes are added,
 * inserted and removed.
 */
package com.id.shared.gui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.id.shared.DefaultParameter;
import com.id.shared.Parameter;

/**
 * OptionManager shows the panes of its OptionSupport modules; OK applies the values edited in
 * the dialog, Cancel restores the values from before.
 */
class OptionManagerTest {

	/** A module with one pane and one option, "farbe", whose pane writes edits into the holder. */
	static class ColourOptions implements OptionSupport {
		/**
		 * The module's current value. getOptionValues returns it, and only a set that carries a
		 * non-null "farbe" replaces it.
		 */
		String colour = "rot";
		/**
		 * Filled in by getOptionPanes. edit writes the edit here, so the manager must have asked
		 * for the panes before edit runs.
		 */
		Parameter holder;
		/**
		 * Records each setOptionValues call in order, for example "blau/true" for an applied edit
		 * that closes a set.
		 */
		final List<String> sets = new ArrayList<>();

		public JPanel[] getOptionPanes(Parameter optionValueHolder) {
			holder = optionValueHolder;
			return new JPanel[] { new JPanel() };
		}

		public boolean isAutoApplySupported() {
			return false;
		}

		public String[] getOptionInvokerLabels() {
			return new String[] { "Farben" };
		}

		public String[] getOptionInvokerToolTipTexts() {
			return null;
		}

		public Icon[] getOptionInvokerIcons() {
			return null;
		}

		public Parameter getOptionValues() {
			Parameter p = new DefaultParameter();
			p.setProperty("farbe", colour);
			return p;
		}

		public void setOptionValues(Parameter newValues) {
			// The end-of-set flag is read with the default false, so a call that carries no flag
			// is logged with "/false".
			sets.add(newValues.getProperty("farbe") + "/" + newValues.getBoolProperty(IS_END_OF_MULTI_SET_OPTION_VALUES, false));
			// A set without "farbe" leaves colour as it was and is still logged, here as
			// "null/...".
			if (newValues.getProperty("farbe") != null) {
				colour = newValues.getProperty("farbe");
			}
		}

		public Parameter getOptionDefaults() {
			// Defaults are the current values, so a reset to defaults would change nothing.
			return getOptionValues();
		}

		public Parameter getUnchangeableOptions() {
			return new DefaultParameter();
		}
	}

	@Test
	void okAppliesAndCancelRestores() throws Exception {
		OptionManager<ColourOptions> manager = new OptionManager<>();
		ColourOptions options = new ColourOptions();
		manager.add(options);
		// One module with one pane is enough for the manager to report tabs.
		assertTrue(manager.hasTabs());

		edit(manager, options, "blau", "OK");
		assertTrue(manager.isOptionsApplied());
		assertEquals("blau", options.colour);
		// OK produces exactly one set call, and that call is flagged as the end of the set.
		assertEquals(List.of("blau/true"), options.sets);

		// Cleared so that the Cancel sequence is compared on its own.
		options.sets.clear();
		edit(manager, options, "grün", "Cancel");
		assertFalse(manager.isOptionsApplied());
		assertEquals("blau", options.colour);
		// The pending edit first, not as the end of a set; then the backup, as the end.
		assertEquals(List.of("grün/false", "blau/true"), options.sets);
	}

	/** A module that registers the given panes under the one label "Farben". */
	static class PaneOptions extends ColourOptions {
		final JPanel[] panes;

		PaneOptions(JPanel... panes) {
			this.panes = panes;
		}

		/**
		 * Ignores the holder, so holder stays null in PaneOptions. These modules are never edited.
		 */
		public JPanel[] getOptionPanes(Parameter optionValueHolder) {
			return panes;
		}
	}

	private static JPanel pane(String name) {
		JPanel pane = new JPanel();
		pane.setName(name);
		return pane;
	}

	@Test
	void tabsFollowTheModulesWhenOneHasSeveralPanes() {
		OptionManager<ColourOptions> manager = new OptionManager<>();
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals but still has to hand the tabbed pane out.
		JTabbedPane[] tabs = new JTabbedPane[1];
		manager.addTabListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				// The event's container is taken to be the tabbed pane the manager adds tabs to.
				tabs[0] = (JTabbedPane) e.getContainer();
			}
		});
		manager.add(new PaneOptions(pane("a1"), pane("a2")));
		manager.add(new PaneOptions(pane("b")));
		// The index counts modules, not tabs. The modules go from [A, B] to [A, C, B], then
		// remove(2) drops B, giving tabs a1, a2, c. If the index counted tabs, c would land
		// between a1 and a2.
		manager.add(new PaneOptions(pane("c")), 1);
		manager.remove(2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < tabs[0].getTabCount(); i++) {
			shown.add(tabs[0].getComponentAt(i).getName());
		}
		assertEquals(List.of("a1", "a2", "c"), shown);
	}

	/** Opens the modal dialog, edits the option as its pane would and presses the button. */
	private static void edit(OptionManager<?> manager, ColourOptions options, String colour, String button) throws Exception {
		// showDialog is modal and blocks inside invokeAndWait until a button closes the dialog, so
		// it runs on its own thread and the test thread stays free to find and click.
		Thread shown = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> manager.showDialog(null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		shown.start();
		JDialog dialog = null;
		// Polls every 100 ms, up to 100 times, so it gives up after about 10 s. The last showing
		// JDialog found is used.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		// Copied to an effectively final local so the lambda can use it.
		JDialog d = dialog;
		// Runs on the EDT while the modal loop is active. The holder is written before the click,
		// so the button sees the edit.
		SwingUtilities.invokeAndWait(() -> {
			options.holder.setProperty("farbe", colour);
			find(d.getContentPane(), button).doClick();
		});
		// Waits until showDialog has returned after the click, for at most 10 s.
		shown.join(10_000);
	}

	/**
	 * Depth-first search through nested containers. Returns the first JButton with exactly that
	 * text, or null if none matches.
	 */
	private static JButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton b = find((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
