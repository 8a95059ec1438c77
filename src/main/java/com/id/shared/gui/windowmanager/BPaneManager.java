/*
 * Shows one component directly in the center of a BorderLayout panel and switches to a JTabbedPane
 * once a second arrives, switching back when tabs drop to one. Every Container.add call goes
 * through addImpl into add, which may wrap the component in a JScrollPane and records the held
 * component against its title object in tabsToTitles; doDialect rereads those titles.
 * findComponent locates a component by itself or by the view of its scroll pane. Tab selection
 * changes and the minimize, maximize and restore buttons of View components are reported to the
 * BPanelAgent with this manager's location.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.debug.Debug;
import com.id.shared.gui.misc.View;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BPaneManager extends JPanel
{
	public static final int		STATE_RESTORED	= 0;
	public static final int		STATE_MINIMIZED	= 1;
	public static final int		STATE_MAXIMIZED	= 2;

	/**
	 * These values equal JTabbedPane's TOP, LEFT, BOTTOM and RIGHT, so they can be passed as
	 * tabPlacement.
	 */
	public static final int kTabTop 	= 1;
	public static final int kTabBottom 	= 3;
	public static final int kTabLeft 	= 2;
	public static final int kTabRight 	= 4;

	private BorderLayout	borderLayout = new BorderLayout();
	private int				tabPlacement = JTabbedPane.TOP;
	private JTabbedPane 	tabbedPane = null;
	/**
	 * Keys are the components actually held, the JScrollPane when wrapped; values are title
	 * objects whose toString becomes the tab title.
	 */
	private Hashtable		tabsToTitles = new Hashtable();
	
	private int				panelState;

	private int				location;
	private BPanelAgent		panelAgent;
	private Component		selected;
	
public BPaneManager()
{
	setLayout(borderLayout);
	
	setName("BPaneManager");
}

public BPaneManager(int tabPlacement)
{
	this();
	
	this.tabPlacement = tabPlacement;
}

public BPaneManager(int tabPlacement, int location, BPanelAgent panelAgent)
{
	this();
	
	this.tabPlacement	= tabPlacement;
	this.location		= location;
	this.panelAgent		= panelAgent;
}

protected void doDialect()
{
	Component			component			= null;
	Object				title				= null;

	// A single panel is shown without tabs, so it has no title to renew.
	if (tabbedPane == null)
		return;

	for (int i=0; i<tabbedPane.getComponentCount(); i++)
	{
		component = tabbedPane.getComponentAt(i);
		
		title = tabsToTitles.get(component);
		
		tabbedPane.setTitleAt(i, title.toString());
	}

	return;
}

/**
 * Without tabs the single shown component is removed whatever is passed. With tabs, when one tab
 * remains its component moves back onto this panel.
 */
public void removeComponent(Component component)
{
	if (tabbedPane == null)
	{
		if (getDynamicCount() == 1)
			remove(0);
		
		tabsToTitles.clear();
			
		return;
	}
	
	int		iPos		= findComponent(component);
	
	if (iPos >= 0)
	{
		tabsToTitles.remove(tabbedPane.getComponentAt(iPos));
		
		tabbedPane.removeTabAt(iPos);
	}

	if (getDynamicCount() == 1)
	{
		remove(tabbedPane);
		
		tabbedPane = null;
		
		// super.addImpl skips this class's addImpl override, which would wrap the component in a
		// second scroll pane; the one remaining map key is the last tab's component.
		super.addImpl((JComponent)tabsToTitles.keys().nextElement(), BorderLayout.CENTER, -1);
	}
	
	Debug.doPrintln("Panel removed (if found)");
}

/**
 * Selects the first tab whose title starts with panelTitle, ignoring case. Without tabs, that is
 * while one component is shown, nothing is selected.
 */
public boolean selectComponentCalled(String panelTitle)
{
	if (tabbedPane == null)
		return false;

	panelTitle				= panelTitle.toLowerCase();
				
	Debug.doPrintln("Searching for tab: " + panelTitle, Debug.kWarningLevel);

	String title = null;

	for (int i=0; i<tabbedPane.getTabCount(); i++)
	{
		title = tabbedPane.getTitleAt(i).toLowerCase();

		Debug.doPrintln(title, Debug.kWarningLevel);
		
		if (title.startsWith(panelTitle))
		{
			tabbedPane.setSelectedIndex(i);

			return true;
		}
	}
	
	return false;
}

public JComponent getComponentCalled(String panelTitle)
{
	if (tabbedPane == null)
		return null;

	panelTitle				= panelTitle.toLowerCase();
				
	Debug.doPrintln("Searching for tab: " + panelTitle, Debug.kWarningLevel);

	String title = null;

	for (int i=0; i<tabbedPane.getTabCount(); i++)
	{
		title = tabbedPane.getTitleAt(i).toLowerCase();

		Debug.doPrintln(title, Debug.kWarningLevel);
		
		if (title.startsWith(panelTitle))
			return (JComponent)tabbedPane.getComponentAt(i);
	}
	
	return null;
}


/**
 * Without tabs findComponent returns -1, so only the selected field changes.
 */
public void selectComponent(Component component)
{
	int iPos = findComponent(component);
	
	if (iPos >= 0)
	{
		tabbedPane.setSelectedIndex(iPos);
	}
	
	selected = component;
}

/**
 * Without tabs this is the panel's single child, the JScrollPane when the component was wrapped.
 */
public JComponent getSelectedComponent()
{
	if (tabbedPane == null)
		return ((JComponent)getComponent(0));
		
	return (JComponent)tabbedPane.getSelectedComponent();
}

/**
 * Every standard add call ends here, so such components are always wrapped in a scroll pane and
 * their constraints become the title.
 */
protected void addImpl(Component comp, Object constraints, int index)
{
	add(comp, constraints, true);
}

/**
 * For add(A, "One") then add(B, "Two"): the first call puts A's scroll pane in the center; the
 * second takes it out, makes it tab "One" of a new tabbed pane and adds B's as tab "Two". A null
 * title becomes the empty string.
 */
public void add(Component component, Object constraints, boolean doScroll)
{
	Component		current				= null;
	JScrollPane		jsp					= null;
	
	Component		c					= component;

	if (constraints == null)
		constraints = "";

	if (component instanceof View)
		addMinimizeMaximizeRestoreButtons((View)component);
	
	if (getDynamicCount() == 0)
	{
		if (doScroll)
		{
			jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			jsp.getViewport().add(component);

			c = jsp;
		}
			
		super.addImpl(c, BorderLayout.CENTER, -1);
		
		tabsToTitles.put(c, constraints);
	}
	else
	{
		if (getDynamicCount() == 1)
		{
			// With one component held, tabsToTitles has just that one key.
			current = (Component)tabsToTitles.keys().nextElement();
			
			super.remove(current);

			if (tabbedPane == null)
			{
				tabbedPane = new JTabbedPane(tabPlacement);
				
				tabbedPane.setBorder(null);

				tabbedPane.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						JTabbedPane pane = (JTabbedPane)(e.getSource());

						// The previous selection is reported as deselected before the new one is
						// reported as selected.
						if (selected != null && panelAgent != null)
							panelAgent.fireDeselected((JComponent)selected, location);
						
						selected = (JComponent)pane.getSelectedComponent();
						
						if (panelAgent != null)
							panelAgent.fireSelected((JComponent)selected, location);
					}
				});

				super.addImpl(tabbedPane, BorderLayout.CENTER, -1);
			}
			
			synchronized(tabbedPane)
			{
				tabbedPane.addTab(tabsToTitles.get(current).toString(), current);
			}
		}
		
		if (doScroll)
		{
			jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			jsp.getViewport().add(component);

			c = jsp;
		}
		
		synchronized(tabbedPane)
		{
			tabbedPane.addTab(constraints.toString(), c);

			tabsToTitles.put(c, constraints);
		}
	}
	
	return;
}
/**
 * Matches the tab component itself or the view inside a JScrollPane tab, so callers pass the
 * unwrapped component.
 */
private int findComponent(Component component)
{
	if (tabbedPane == null)
		return -1;
		
	JScrollPane jsp				= null;
	Component	componentAt		= null;	
	
	for (int i=0; i<tabbedPane.getComponentCount(); i++)
	{
		componentAt = tabbedPane.getComponentAt(i);
		
		if (componentAt instanceof JScrollPane)
		{
			jsp = (JScrollPane)componentAt;
			
			if (jsp.getViewport().getView() == component)
				return i;
		}
		else
			if (componentAt == component)
				return i;
	}

	return -1;
}
/**
 * Counts tabs while tabbed, otherwise the panel's direct children.
 */
public int getDynamicCount()
{
	int	retVal = 0;
	
	if (tabbedPane != null)
		retVal = tabbedPane.getComponentCount();
	else
		retVal = getComponentCount();
		
	return	retVal;
}

/**
 * Each button asks the panel agent to act on this manager's location; the starting visibility
 * matches updateIconsOnRestore.
 */
public	void	addMinimizeMaximizeRestoreButtons(View view)
{
	view.addMinimizeMaximizeRestoreButtons(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (panelAgent != null)
				panelAgent.minimizePane(location);
		}
	}
	, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (panelAgent != null)
				panelAgent.maximizePane(location);
		}
	}
	, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (panelAgent != null)
				panelAgent.restorePane(location);
		}
	});

	view.showMinimizeButton(true);
	view.showMaximizeButton(true);
	view.showRestoreButton(false);
}

public	int	getSate()
{
	return	panelState;
}

/**
 * Only keys that are themselves View instances are returned, so a View wrapped in a scroll pane,
 * which add does by default, is left out.
 */
private	Iterator	getViews()
{
	ArrayList	arlViews = new ArrayList();
	
	Enumeration	enumeration = tabsToTitles.keys();
	Object		component	= null;
	
	while (enumeration.hasMoreElements())
	{
		component = enumeration.nextElement();
		
		if (component instanceof View)
			arlViews.add(component);
	}
	
	return	arlViews.iterator();
}

/**
 * Minimized panes offer maximize and restore; maximized panes offer minimize and restore.
 */
public void updateIconsOnMinimize()
{
	Iterator			iter = getViews();
	View				currentView = null;
	
	while (iter.hasNext())
	{
		currentView = (View)iter.next();
		currentView.showMinimizeButton(false);
		currentView.showMaximizeButton(true);
		currentView.showRestoreButton(true);
	}
}

public void updateIconsOnMaximize()
{
	Iterator			iter = getViews();
	View				currentView = null;
	
	while (iter.hasNext())
	{
		currentView = (View)iter.next();
		currentView.showMinimizeButton(true);
		currentView.showMaximizeButton(false);
		currentView.showRestoreButton(true);
	}
}
public void updateIconsOnRestore()
{
	Iterator			iter = getViews();
	View				currentView = null;
	
	while (iter.hasNext())
	{
		currentView = (View)iter.next();
		currentView.showMinimizeButton(true);
		currentView.showMaximizeButton(true);
		currentView.showRestoreButton(false);
	}
}
}
