/*
 * Builds and maintains a JMenuBar from add and remove requests. It keeps the name and mnemonic
 * objects given for each menu and item so that doDialect can read their text again later.
 * addMenuItem finds or creates the target menu, using the lookups and addMenu, which orders menus
 * by location policy and picks a free mnemonic through assignMnemonic. removeMenuItem takes items
 * and their separator out again. The inner BMenuCL drives the same bar from a command line by
 * clicking menus and items matched by text prefix, and added menus and items join one font list
 * refreshed on FontManager changes.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.BStringList;
import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;
import com.id.shared.app.font.FontManager;
import com.id.shared.gui.commandline.BOnCommand;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BRemoveMenuItemCE;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

class BMenuAgent
{
	JMenuBar		menuBar			= null;
	
	/**
	 * Maps each JMenu placed by addMenu to its Integer location policy; addMenu reads the entry of
	 * every menu already on the bar, so menus must be added through addMenu.
	 */
	Hashtable		menuPolicyTable	= new Hashtable();
	/**
	 * Character codes already taken as menu mnemonics, each stored as both key and value.
	 */
	Hashtable		existingMnemonics	= new Hashtable();
	/**
	 * Holds the preferred BString when it was free, otherwise a one-character String taken from
	 * the menu text.
	 */
	Hashtable		menuMnemonics	= new Hashtable();
	Hashtable		menuNames		= new Hashtable();
	Hashtable		menuItemNames	= new Hashtable();
	Hashtable		menuItemMnemonics	= new Hashtable();
	
	BMenuCL			commandLine		= new BMenuCL();
	private			FontControlList fcl = new FontControlList();
	
public BMenuAgent()
{
	menuBar					= new JMenuBar();
	menuBar.putClientProperty("Plastic.is3D", Boolean.TRUE);

	FontManager.current().addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
                updateFonts();
			}
	});

	return;
}

/**
 * Reapplies the stored names and mnemonics to every top-level menu and its direct items; each bar
 * element is cast to JMenu and is expected to have an entry in menuNames.
 */
protected void doDialect()
{
	MenuElement	mes[]		= menuBar.getSubElements();
	Object 		oMnemonic	= null;
	Object 		oName		= null;
	
	for(int i=0;i<mes.length;i++)
	{
		JMenu m = (JMenu)mes[i];

		oMnemonic = menuMnemonics.get(m);

		if (oMnemonic != null)
			m.setMnemonic(oMnemonic.toString().charAt(0));

		m.setText(menuNames.get(m).toString());

		for (int j=0; j<m.getItemCount(); j++)
		{
			JMenuItem mi = m.getItem(j);

			// getItem gives null for separators, which fail instanceof and are skipped.
			if (mi instanceof JMenuItem)
			{
				oMnemonic = menuItemMnemonics.get(mi);
				oName = menuItemNames.get(mi);
	
				if (oMnemonic != null)
                    mi.setMnemonic(oMnemonic.toString().charAt(0));

				if (oName != null)
                    mi.setText(oName.toString());
			}
		}
	}
	return;
}

/**
 * Tries the first character of the preferred mnemonic, then the menu's text characters in order,
 * and takes the first code not in existingMnemonics; codes compare exactly, so 'f' and 'F' differ.
 * For text "File" with 'F' taken: j=0 tries 'F' again, j=1 tries 'i', which is free, so the String
 * "i" is stored. The mnemonic is only recorded here; doDialect applies it.
 */
private void assignMnemonic(JMenu m, BString mn)
{
	Integer		im				= new Integer(mn.toString().charAt(0));
	String		sMenuText		= m.getText();
	boolean		bAlreadySpoken	= false;

	// The condition stores each lookup in bAlreadySpoken, so the loop stops as soon as the current
	// candidate is free.
	for (int j = 0; j < sMenuText.length() && (bAlreadySpoken = existingMnemonics.containsKey(im)); j++)
		im = new Integer(sMenuText.charAt(j));
	
	if (!bAlreadySpoken)
	{
		existingMnemonics.put(im, im);
		// The preferred mnemonic stays a BString, so doDialect takes it in the new language.
		menuMnemonics.put(m, im.intValue() == mn.toString().charAt(0) ? (Object)mn : String.valueOf((char)im.intValue()));
	}
}

public	BOnCommand getCommandLine()
{
	return	commandLine;
}

protected JMenu addMenu(JMenu m, int menuLocationPolicy)
{
	return addMenu(m, menuLocationPolicy, m.getText(), null);
}

/**
 * A menu with policy 0, or the first menu on an empty bar, is appended at the end. Otherwise it
 * goes right after the last menu placed with policy 1, or first when there is none.
 */
protected JMenu addMenu(JMenu m, int menuLocationPolicy, Object oName, BString mnemonic)
{
	MenuElement	menus[]			= null;

	if ((menuLocationPolicy != 0) && (menuBar.getMenuCount() != 0))
	{
		menus = menuBar.getSubElements();

		JMenu dMenu = null;

		//	Insert right after the last menu placed with policy 1
		for (int i = menus.length-1; i >= 0; i--)
		{
			dMenu = (JMenu)menus[i];

			// Only policy 1 is looked for, so a menu with policy 2 on a bar of A(1), B(1), C(0)
			// lands at index 2, ahead of C.
			if (((Integer)(menuPolicyTable.get(dMenu))).intValue() == 1)
			{
				menuBar.add(m, i+1);
				
				break;
			}
		}

		// No policy-1 menu was found, so the menu was not placed yet and goes first.
		if (menuBar.getComponentIndex(m) < 0)
			menuBar.add(m, 0);
	}
	else
		menuBar.add(m);

	if (mnemonic != null)
		assignMnemonic(m, mnemonic);

	menuPolicyTable.put((Object)m, (Object)(new Integer(menuLocationPolicy)));

	menuNames.put(m, oName);

	m.setText(oName.toString());
	
	return	m;
}

private JMenu getMenu(String sName)
{
	return getMenu(sName, false);
}

/**
 * Compares the lowercased menu text with the lowercased name, by equality or, with partialMatch,
 * by prefix; the first match in bar order wins, else null.
 */
private JMenu getMenu(String sName, boolean partialMatch)
{
	MenuElement mes[] = menuBar.getSubElements();

	sName = sName.toLowerCase();
	JMenu m = null;
	
	JMenu mr = null;
	
	for (int i = 0; i < mes.length; i++)
	{
		m = (JMenu)mes[i];
		
		if (partialMatch)
		{
			if (m.getText().toLowerCase().startsWith(sName.toLowerCase()))
			{
				mr = m;
				
				break;
			}
		}
		else
		{
			if (m.getText().toLowerCase().equals(sName))
			{
				mr = m;
				
				break;
			}
		}
	}
	return	mr;
}

private JMenuItem getMenuItem(JMenu menu, String name)
{
	for (int j=0; j<menu.getItemCount(); j++)
		if ((menu.getItem(j) != null) && (menu.getItem(j)).getText().equals(name))
			return menu.getItem(j);
			
	return null;
}

/**
 * Finds the menu by the name's string form or creates and places one; a NullPointerException is
 * printed and m is returned as far as it was set.
 */
private JMenu getMenu(Object oName, int menuLocationPolicy, BString mnemonic)
{
	JMenu		m			= null;

	try
	{
		m = getMenu(oName.toString());
	
		if (m == null)
		{
			m = new JMenu(oName.toString());

			m = addMenu(m, menuLocationPolicy, oName, mnemonic);
		}
	}
	catch (NullPointerException e)
	{
		e.printStackTrace();
	}

	return m;
}
/**
 * Items are walked from last to first and each is inserted at index 0, after a separator at index
 * 0 parts them from earlier contents: for items X, Y on a menu holding Z the result is X, Y,
 * separator, Z.
 */
protected void addMenuItem(BAddMenuItemCE ce)
{
	Vector		vMenuItems		= ce.getMenuItems();
	MenuElement	menuItems[]		= null;
	
	JMenu		m				= getMenu(ce.getMenuName(), ce.getLocationPolicy(), ce.getPreferredMenuMnemonic());

	if ((vMenuItems != null) && (vMenuItems.size() > 0) && (m != null))
	{
		if (m.getMenuComponentCount() > 0 && (!(m.getMenuComponent(0) instanceof JSeparator)))
			m.insertSeparator(0);

		MenuElement mi;

		Object anElement = null;
		JMenuItem dMenuItem = null;

		for (int i = vMenuItems.size()-1; i >= 0; i--)
		{
			if ((anElement = vMenuItems.elementAt(i)) instanceof JSeparator)
				m.insertSeparator(0);
			else
			{
				// An element with sub-elements is merged into an existing item of the same name by
				// moving the children of its first sub-element there; without such an item it is
				// inserted like a plain one.
				if (((JMenuItem)anElement).getSubElements().length > 0)
				{
					if ((dMenuItem = getMenuItem(m, ce.getNameFor((JMenuItem)anElement).toString())) != null)
					{
						mi = ((JMenuItem)anElement).getSubElements()[0];

						menuItems = mi.getSubElements();

						for (int j=0; j<menuItems.length; j++)
							dMenuItem.add((JMenuItem)menuItems[j]);
					}
					else
					{
						m.insert(((JMenuItem)anElement), 0);

						BString bs = ce.getNameFor((JMenuItem)anElement);

						if (bs != null)
						{
							menuItemNames.put(anElement, bs);

							((JMenuItem)anElement).setText(bs.toString());
						}
					}
				}
				else
				{
					m.insert(((JMenuItem)anElement), 0);

					BString bs = ce.getNameFor((JMenuItem)anElement);

					if (bs != null)
					{
						menuItemNames.put(anElement, bs);

						((JMenuItem)anElement).setText(bs.toString());
					}
				}
			}
			
			if (anElement != null)
				fcl.addComponent((JComponent)anElement, new FontCategory(0));
		}
	}
	
	fcl.addComponent((JComponent)m, new FontCategory(0));
	
	updateFonts();

	// Completion is signalled even when nothing was inserted or no menu was found.
	ce.doComplete(1);
}

protected	void	removeMenuItem(BRemoveMenuItemCE ce)
{
	Vector		vMenuItems		= ce.getMenuItems();
	
	JMenu		m				= getMenu(ce.getMenuName().toString());
	
	if (m != null)
	{
		for (int i=0; i<vMenuItems.size(); i++)
			m.remove((JMenuItem)vMenuItems.elementAt(i));
			
		// The separator that addMenuItem placed is removed from the top or the bottom. A menu left
		// with no components is removed from the bar.
		if (m.getMenuComponentCount() > 0)
		{
			if (m.getMenuComponent(0) instanceof JSeparator)
				m.remove(0);	//	Remove separator
			else if (m.getMenuComponent(m.getMenuComponentCount()-1) instanceof JSeparator)
				m.remove(m.getMenuComponentCount()-1);	//	Remove separator
		}
		else
			menuBar.remove(m);
	}
}

public JMenuBar getMenuBar()
{
	return menuBar;
}

/**
 * args.get(1) picks a menu by case-insensitive prefix and each later argument picks an item in it
 * the same way; args.get(0) is not read. With "fi" and "op" as arguments 1 and 2, the first menu
 * starting with "fi" is opened and its first item starting with "op" is clicked. Misses are
 * reported on stdout and the result is always 0.
 */
public class BMenuCL implements BOnCommand
{
	public BMenuCL()
	{
		return;
	}
	
	public int onCommand(BStringList args, InputStream stdin, PrintStream stdout)
	{
		int		iCount	= args.getCount();
		JMenu	m		= null;
		
		if (iCount >= 2)
		{
			String 		sMenuName	= args.get(1);
			JMenuItem	menuItem	= null;
			
			if ((m = getMenu(sMenuName, true)) != null)
			{
				m.doClick();
	
				for (int i=2; i<iCount; i++)
				{
					if ((menuItem = getMenuItem(m, args.get(i))) != null)
						menuItem.doClick();
					else
						stdout.println("Menu item \"" + args.get(i) + "\" not found");
				}
				
				// The popup is closed only after items were clicked; a menu name alone leaves it
				// open.
				if (iCount > 2)
				{
					m.setPopupMenuVisible(false);
					m.setSelected(false);
				}
			}
			else
				stdout.println("The menu \"" + sMenuName + "\" was not found");
		}
		else
			stdout.println(getHelp(null));
		
		return	0;
	}
	public String getHelp(BStringList args)
	{
		return	"Insert help here";
	}
	
	/**
	 * Unlike the outer getMenuItem, matches by case-insensitive prefix and skips components that
	 * are not JMenuItems.
	 */
	private JMenuItem getMenuItem(JMenu menu, String item)
	{
		JMenuItem	mRetVal = null, mCurrent = null;
		Component[]	cs		= menu.getMenuComponents();
		item = item.toLowerCase();
		
		for (int i = 0; i < cs.length; i++)
		{
			if (cs[i] instanceof JMenuItem)
			{
				mCurrent = (JMenuItem)cs[i];
				
				if (mCurrent.getText().toLowerCase().startsWith(item))
				{
					mRetVal = mCurrent;
					
					break;
				}
			}
		}
		return	mRetVal;
	}
}

    private void updateFonts() {
        if( fcl != null ) {
            fcl.updateFonts();
        }
    }

}
