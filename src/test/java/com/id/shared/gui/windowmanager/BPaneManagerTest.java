package com.id.shared.gui.windowmanager;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * A side of the main window shows one panel directly and several as tabs; a dialect change renews
 * the tab titles from their title objects.
 */
class BPaneManagerTest
{
	/** A title whose text follows the language, as a BString's does. */
	static class Title
	{
		String text;

		Title(String text)
		{
			this.text = text;
		}

		public String toString()
		{
			return text;
		}
	}

	@Test
	void panelsBecomeTabsAndDialectChangeRenewsTheirTitles()
	{
		BPaneManager pm = new BPaneManager();
		JPanel console = new JPanel();
		JPanel progress = new JPanel();
		Title consoleTitle = new Title("Command prompt");

		pm.add(console, consoleTitle, false);
		assertSame(console, pm.getSelectedComponent());
		pm.doDialect();

		pm.add(progress, new Title("Progress"), false);
		JTabbedPane tabs = (JTabbedPane) pm.getComponent(0);
		assertEquals(2, pm.getDynamicCount());
		consoleTitle.text = "Eingabeaufforderung";
		pm.doDialect();
		assertEquals("Eingabeaufforderung", tabs.getTitleAt(0));
		assertEquals("Progress", tabs.getTitleAt(1));

		pm.removeComponent(console);
		assertEquals(1, pm.getDynamicCount());
		assertSame(progress, pm.getSelectedComponent());
		pm.doDialect();
	}
}
