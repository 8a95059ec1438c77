/*
 * Arranges side panels, toolbars and a status bar around a main Swing frame, and carries out the
 * add, remove, select, minimize, maximize and restore events sent to it. Each of the four
 * locations (0 left, 1 bottom, 2 right, 3 top) has a BDynamicPane, a BPaneManager created on first
 * use, a saved restore size and a map from panel component to PanelListener; small switch helpers
 * turn a location code into the matching field. Toolbars for each border side are rebuilt from a
 * priority-ordered vector of their add events, and status items are kept in sorted order inside a
 * GridBag panel. Maximizing swaps the frame's content pane for one side pane and restoring swaps
 * it back, with `maximized` recording which location, if any, is swapped out. Each event handler
 * finishes by calling doComplete(1) on its event.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.BStringList;
import com.id.shared.debug.Debug;
import com.id.shared.gui.BDynamicPane;
import com.id.shared.gui.commandline.BOnCommand;
import com.id.shared.gui.misc.PanelListener;
import com.id.shared.gui.windowmanager.event.BAddPanelCE;
import com.id.shared.gui.windowmanager.event.BAddStatusCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.gui.windowmanager.event.BMaximizePanelCE;
import com.id.shared.gui.windowmanager.event.BMinimizePanelCE;
import com.id.shared.gui.windowmanager.event.BRemovePanelCE;
import com.id.shared.gui.windowmanager.event.BRestorePanelCE;
import com.id.shared.gui.windowmanager.event.BSelectPanelCE;
import com.id.shared.kernel.BKernel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Owns the docking layout of one JFrame; every event handler and the command line work on the
 * fields below.
 */
public class BPanelAgent {

	/**
	 * Component name given to bottomPane.
	 */
	public static final String PANENAME_BOTTOM = "BPanelAgent.bottomPane";

	private BPaneManager leftPM = null;
	/**
	 * Holds the bottom dynamic pane at CENTER and the status bar at SOUTH, and is itself placed at
	 * the frame's SOUTH by the constructor.
	 */
	private JPanel bottomPane = new JPanel();
	private BPaneManager bottomPM = null;
	private BPaneManager rightPM = null;
	private BPaneManager topPM = null;

	private JToolBar northToolBar = null;
	private JToolBar southToolBar = null;
	private JToolBar eastToolBar = null;
	private JToolBar westToolBar = null;
	/**
	 * Scratch pointer to the toolbar of the side last chosen by setCurrentToolBar or made by
	 * generateToolBar; add and remove read it right after setting it.
	 */
	private JToolBar theToolBar = null;

	BDynamicPane topDynamicPane = null;
	BDynamicPane bottomDynamicPane = null;
	BDynamicPane leftDynamicPane = null;
	BDynamicPane rightDynamicPane = null;

	BPanelCL commandLine = new BPanelCL();

	JFrame mainFrame = null;

	/**
	 * The same two Point objects are handed to all four dynamic panes, so doInitialisation can
	 * update the bounds of every pane by changing their coordinates in place.
	 */
	Point maxBottomRight = new Point(5000, 5000);
	Point maxTopLeft = new Point(0, 0);

	JPanel statusBar;

	Vector northToolBars = new Vector();
	Vector southToolBars = new Vector();
	Vector eastToolBars = new Vector();
	Vector westToolBars = new Vector();
	/**
	 * The group vector of the side last chosen by setCurrentToolBar, one of the four vectors
	 * above.
	 */
	Vector toolBars = null;
	Vector statusItems = new Vector();

	/**
	 * Location code of the pane currently installed as the frame's content pane, or -1 when none
	 * is maximized.
	 */
	private int maximized = -1;
	/**
	 * Content pane that maximizePane swapped out; restorePane puts it back.
	 */
	private Container oldContent = null;

	/**
	 * Sizes saved by saveRestore before a minimize or maximize and applied again by loadRestore on
	 * restore.
	 */
	private Dimension restoreLeft;
	private Dimension restoreRight;
	private Dimension restoreTop;
	private Dimension restoreBottom;

	/** This is a map of Listeners for a left panel */
	private Map leftListener = new HashMap();
	/** This is a map of Listeners for a right panel */
	private Map rightListener = new HashMap();
	/** This is a map of Listeners for a top panel */
	private Map topListener = new HashMap();
	/** This is a map of Listeners for a bottom panel */
	private Map bottomListener = new HashMap();

	/**
	 * Each dynamic pane is given the border side facing the frame's centre, the opposite of where
	 * addPanel places it (top pane built with SOUTH, placed NORTH), and the shared bound points.
	 */
	public BPanelAgent(JFrame mainFrame) {
		this.mainFrame = mainFrame;

		topDynamicPane = new BDynamicPane(this.mainFrame, BorderLayout.SOUTH);
		topDynamicPane.setMaxBottomRight(maxBottomRight);
		topDynamicPane.setMaxTopLeft(maxTopLeft);

		bottomDynamicPane = new BDynamicPane(this.mainFrame, BorderLayout.NORTH);
		bottomDynamicPane.setMaxBottomRight(maxBottomRight);
		bottomDynamicPane.setMaxTopLeft(maxTopLeft);

		leftDynamicPane = new BDynamicPane(this.mainFrame, BorderLayout.EAST);
		leftDynamicPane.setMaxBottomRight(maxBottomRight);
		leftDynamicPane.setMaxTopLeft(maxTopLeft);

		rightDynamicPane = new BDynamicPane(this.mainFrame, BorderLayout.WEST);
		rightDynamicPane.setMaxBottomRight(maxBottomRight);
		rightDynamicPane.setMaxTopLeft(maxTopLeft);

		bottomPane.setLayout(new BorderLayout());
		bottomPane.setName(PANENAME_BOTTOM);

		// bottomPane is added at once, so status items and the bottom pane share one container
		// even before either exists.
		this.mainFrame.getContentPane().add(bottomPane, BorderLayout.SOUTH);
	}

	/**
	 * Sets the shared bounds to the frame's area on screen; for a frame at (100, 50) sized 800x600
	 * the bottom-right becomes (900, 650). It is skipped in no-GUI or dialog mode, as
	 * getLocationOnScreen needs a showing frame.
	 */
	protected void doInitialisation() {
		if (!BKernel.getNoGUI() && !BKernel.getDialog()) {
			Point mainPoint = mainFrame.getLocationOnScreen();
			maxBottomRight.x = mainPoint.x + mainFrame.getWidth();
			maxBottomRight.y = mainPoint.y + mainFrame.getHeight();

			maxTopLeft.x = mainPoint.x;
			maxTopLeft.y = mainPoint.y;
		}
	}

	/**
	 * Passes the call on to each pane manager created so far; locations never used are skipped.
	 */
	public void doDialect() {
		if (bottomPM != null)
			bottomPM.doDialect();
		if (leftPM != null)
			leftPM.doDialect();
		if (rightPM != null)
			rightPM.doDialect();
		if (topPM != null)
			topPM.doDialect();
	}

	public BOnCommand getCommandLine() {
		return (commandLine);
	}

	/**
	 * Takes each button of the event out of the side's toolbar, along with a separator directly
	 * before it. For [A, sep, B] removing B gives index 2, the separator at 1 is removed, the
	 * index drops to 1 and B is removed, leaving [A].
	 */
	protected void removeToolBar(BAddToolBarCE toolBarCE) {
		Vector v = toolBarCE.getButtons();

		setCurrentToolBar(toolBarCE.getLocation());

		if (theToolBar != null) {
			for (int i = 0; i < v.size(); i++) {
				JComponent jc = (JComponent) v.elementAt(i);

				int ind = theToolBar.getComponentIndex(jc);

				if (ind > 0) {
					if (theToolBar.getComponentAtIndex(ind - 1) instanceof JSeparator) {
						theToolBar.remove(--ind);
					}
				} // End if (ind > 0)

				theToolBar.remove(ind);
			} // End loop i over toolbar items

			// The remove event is a new object that carries the same buttons, so the group is
			// found by its buttons.
			for (int i = toolBars.size() - 1; i >= 0; i--)
				if (!Collections.disjoint(((BAddToolBarCE) toolBars.elementAt(i)).getButtons(), v))
					toolBars.removeElementAt(i);

			// An emptied toolbar leaves the frame and its side field is cleared, so the next
			// addToolBar for that side builds a new one.
			if (theToolBar.getComponentCount() <= 0) {
				mainFrame.getContentPane().remove(theToolBar);
				if (theToolBar == northToolBar)
					northToolBar = null;
				else if (theToolBar == southToolBar)
					southToolBar = null;
				else if (theToolBar == eastToolBar)
					eastToolBar = null;
				else if (theToolBar == westToolBar)
					westToolBar = null;
				theToolBar = null;
			} // End if toolbar is empty
		} // End if toolbar exists

		// Completed even when the side had no toolbar.
		toolBarCE.doComplete(1);
	} // End removeToolBar

	/**
	 * Points theToolBar and toolBars at one side's state; a string matching none of the four
	 * leaves both as they were.
	 */
	protected void setCurrentToolBar(String s) {
		if (s.equals(BorderLayout.NORTH)) {
			theToolBar = northToolBar;
			toolBars = northToolBars;
		} else if (s.equals(BorderLayout.SOUTH)) {
			theToolBar = southToolBar;
			toolBars = southToolBars;
		} else if (s.equals(BorderLayout.EAST)) {
			theToolBar = eastToolBar;
			toolBars = eastToolBars;
		} else if (s.equals(BorderLayout.WEST)) {
			theToolBar = westToolBar;
			toolBars = westToolBars;
		} // End west toolbar
	}

	/**
	 * East and west toolbars run vertically, north and south horizontally; the new bar is placed
	 * on the frame and stored in its side field so setCurrentToolBar finds it later.
	 */
	protected void generateToolBar(String direction) {
		if (direction.equals(BorderLayout.EAST)
				|| direction.equals(BorderLayout.WEST))
			theToolBar = new JToolBar(SwingConstants.VERTICAL);
		else
			theToolBar = new JToolBar(SwingConstants.HORIZONTAL);

		theToolBar.setRollover(true);
		theToolBar.putClientProperty("Plastic.is3D", Boolean.TRUE);
		theToolBar.setFloatable(false);
		mainFrame.getContentPane().add(theToolBar, direction);
		mainFrame.getContentPane().doLayout();

		if (direction.equals(BorderLayout.NORTH)) {
			northToolBar = theToolBar;
		} else if (direction.equals(BorderLayout.SOUTH)) {
			southToolBar = theToolBar;
		} else if (direction.equals(BorderLayout.EAST)) {
			eastToolBar = theToolBar;
		} else if (direction.equals(BorderLayout.WEST)) {
			westToolBar = theToolBar;
		} // End generating west toolbar
	}

	/**
	 * Inserts the event into its side's group vector by priority and rebuilds that whole toolbar
	 * from the vector.
	 */
	protected void addToolBar(BAddToolBarCE ce) {
		Vector buttons = ce.getButtons();
		int index = -1;

		setCurrentToolBar(ce.getLocation());

		if (theToolBar == null) {
			generateToolBar(ce.getLocation());
		} // End if (theToolBar == null)

		// index ends at the last group whose priority is at least the new one's; with priorities
		// [5, 3, 1] and a new 3 it is 1, giving [5, new, 3, 1]. If no group qualifies the event is
		// appended.
		for (int i = 0; i < toolBars.size(); i++) {
			BAddToolBarCE group = (BAddToolBarCE) toolBars.elementAt(i);

			if (ce.getPriority() <= group.getPriority()) {
				index = i;
			} // End if group has higher priority than what
			// we are adding.
		} // End loop

		if (index < 0) {
			toolBars.addElement(ce);
		} else {
			toolBars.insertElementAt(ce, index);
		}

		// The bar is refilled from the end of the vector backwards, so [5, new, 3, 1] shows groups
		// 1, 3, new, 5 in that order, a separator between each pair of groups.
		theToolBar.removeAll();

		for (int i = toolBars.size() - 1; i >= 0; i--) {
			BAddToolBarCE group = (BAddToolBarCE) toolBars.elementAt(i);
			buttons = group.getButtons();

			if (theToolBar.getComponentCount() > 0) {
				theToolBar.addSeparator();
			} // End if component count > 0

			for (int j = 0; j < buttons.size(); j++) {
				JComponent jc = (JComponent) buttons.elementAt(j);

				// A JSeparator given as a button becomes the toolbar's own separator instead of
				// being added as a component.
				if (jc instanceof JSeparator) {
					theToolBar.addSeparator();
				} else {
					theToolBar.add(jc);
				} // End if component is separator
			} // End loop j
		} // End loop i

		ce.doComplete(1);
	} // End addToolBar()

	/**
	 * Takes the event's component off the status bar; the priority of the event also selects
	 * entries to drop from statusItems.
	 */
	protected void removeStatus(BAddStatusCE ce) {
		JComponent co = ce.getComponent();
		int indx = ce.getPriority();

		if (statusBar != null) {
			statusBar.remove(co);

			// With nothing left, the bar is dropped and the list cleared, so the next addStatus
			// creates a fresh bar.
			if (statusBar.getComponentCount() <= 0) {
				bottomPane.remove(statusBar);
				statusBar = null;
				statusItems.clear();
				bottomPane.getParent().doLayout();
			} else {
				// Drops every entry with the same component or, when the event's priority is
				// non-negative, the same priority; i-- keeps the entry that slides into the freed
				// slot from being skipped.
				for (int i = 0; i < statusItems.size(); i++) {
					BAddStatusCE sbce = (BAddStatusCE) statusItems
							.elementAt(i);

					if (sbce.getComponent().equals(co)
							|| ((indx >= 0) && (indx == sbce.getPriority()))) {
						statusItems.remove(i--);
					} // End if remove component
				} // End loop i over components

				statusBar.repaint();
				statusBar.doLayout();
			} // End if status bar is empty
		} // End if statusBar exists

		ce.doComplete(1);
	} // End removeStatus

	/**
	 * Creates the status bar on first use, inserts the event in sorted order and re-adds every
	 * item to the bar in list order.
	 */
	protected synchronized void addStatus(BAddStatusCE ce) {
		if (statusBar == null) {
			statusBar = new JPanel();
			statusBar.setSize(100, 40);
			statusBar.setLayout(new GridBagLayout());
			statusBar.setVisible(true);
			bottomPane.add(statusBar, BorderLayout.SOUTH);
		} // End statusbar already exists

		// binarySearch only works because each insertion keeps statusItems sorted by the ordering
		// of BAddStatusCE.
		int index = Collections.binarySearch(statusItems, ce);
		if (index < 0) { // No existing object
			// Turns the encoded insertion point into an index: a result of -3 means index 2.
			index = -(index + 1);
		} else { // Index = existing object
			int i = statusItems.size();

			// On a hit, walks forward past entries whose priority equals the new one's, so the new
			// item goes after its equals.
			for (i = index; i < statusItems.size(); i++) {
				BAddStatusCE bce = (BAddStatusCE) statusItems.elementAt(i);

				if (bce.getPriority() != ce.getPriority()) {
					break;
				}
			} // End loop i

			index = i;
		} // End if binary search didn't find existing object

		statusItems.insertElementAt(ce, index);
		statusBar.removeAll();
		for (int i = 0; i < statusItems.size(); i++) {
			BAddStatusCE sce = (BAddStatusCE) statusItems.elementAt(i);
			JComponent comp = sce.getComponent();

			if (sce.isDrawLowered()) {
				comp.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
			} // End if component should be lowered

			java.awt.GridBagConstraints gb = new java.awt.GridBagConstraints();
			// Stretching items fill both ways; others fill only vertically, keeping their own
			// width, and weightx shares spare width.
			gb.fill = sce.isStretch() ? GridBagConstraints.BOTH
					: GridBagConstraints.VERTICAL;
			gb.anchor = GridBagConstraints.WEST;
			gb.weightx = sce.getWeight();
			statusBar.add(comp, gb);
			comp.setVisible(true);
		} // End loop over status bars

		statusBar.repaint();
		statusBar.doLayout();

		ce.doComplete(1);
	} // End addStatus

	/**
	 * Puts a panel into the manager for its location, creating the manager and sizing and
	 * attaching that location's dynamic pane as needed, and records the panel's listener keyed by
	 * the panel itself.
	 */
	protected void addPanel(BAddPanelCE ce) {
		Dimension dim = null;

		dim = ce.getPanel().getSize();

		Dimension paneSize;

		if (ce.getLocation() == 0 /* left */) {
			if (leftPM == null) {
				leftPM = new BPaneManager(3, 0 /* left */, this);
				leftPM.setName("Left PM");
				leftDynamicPane.add(leftPM);
			} // End if we are adding the panemanager for the split pane

			// A pane that is not yet set up, or was taken out of the frame by removeDynamicPane
			// and so is not showing, is sized and added again here.
			if (!leftDynamicPane.isInitialised()
					|| !leftDynamicPane.isShowing()) {
				paneSize = ce.getPanel().getSize();

				// A panel with no size yet (0x0) gives the pane 20% of the frame's size in each
				// direction through setDynamicPaneSize.
				if ((paneSize == null)
						|| ((paneSize.width == 0) && (paneSize.height == 0))) {
					paneSize = mainFrame.getSize();
					setDynamicPaneSize(paneSize, leftDynamicPane);
				} else {
					leftDynamicPane.setSize(paneSize);
					leftDynamicPane.setPreferredSize(paneSize);
				} // End if size isn't dorked

				leftDynamicPane.setStepSize(ce.getStepSize());
				leftDynamicPane.setInitialised(true);
				mainFrame.getContentPane().add(leftDynamicPane,
						BorderLayout.WEST);
			} // End if left pane isn't
			// initialised

			leftPM.add(ce.getPanel(), ce.getName(), ce.getScrollBarPolicy());
			if (ce.getPanelListener() != null) {
				leftListener.put(ce.getPanel(), ce.getPanelListener());
			}
		} else if (ce.getLocation() == 1 /* bottom */) {
			if (bottomPM == null) {
				bottomPM = new BPaneManager(3, 1 /* bottom */, this);
				bottomPM.setName("Bottom PM");
				bottomDynamicPane.add(bottomPM);
			} // End if we are adding the panemanager for the split pane

			if (!bottomDynamicPane.isInitialised()
					|| !bottomDynamicPane.isShowing()) {
				paneSize = dim;

				if ((paneSize == null) || (paneSize.width == 0 && paneSize.height == 0)) {
					paneSize = mainFrame.getSize();
					setDynamicPaneSize(paneSize, bottomDynamicPane);
				} else {
					bottomDynamicPane.setSize(paneSize);
					bottomDynamicPane.setPreferredSize(paneSize);
				} // End if size isn't dorked

				bottomDynamicPane.setStepSize(ce.getStepSize());
				bottomDynamicPane.setInitialised(true);
				bottomPane.add(bottomDynamicPane, BorderLayout.CENTER);

				// Bottom is the only location nested in bottomPane rather than the content pane,
				// and the only one given the frame as its target parent.
				bottomDynamicPane.setTargetParent(mainFrame);
			} // End if bottom pane isn't
			// initialised

			bottomPM.add(ce.getPanel(), ce.getName(), ce.getScrollBarPolicy());
			if (ce.getPanelListener() != null) {
				bottomListener.put(ce.getPanel(), ce.getPanelListener());
			}
		} // End adding panel to the bottom
		else if (ce.getLocation() == 3 /* top */) {
			if (topPM == null) {
				topPM = new BPaneManager(3, 3 /* top */, this);
				topPM.setName("Top PM");
				topDynamicPane.add(topPM);
			} // End if we are adding the panemanager for the split pane

			if (!topDynamicPane.isInitialised() || !topDynamicPane.isShowing()) {
				paneSize = dim;

				if ((paneSize == null)
						|| ((paneSize.width == 0) && (paneSize.height == 0))) {
					paneSize = mainFrame.getSize();
					setDynamicPaneSize(paneSize, topDynamicPane);
				} else {
					topDynamicPane.setSize(paneSize);
					topDynamicPane.setPreferredSize(paneSize);
				} // End if size isn't dorked

				topDynamicPane.setStepSize(ce.getStepSize());
				topDynamicPane.setInitialised(true);
				mainFrame.getContentPane().add(topDynamicPane,
						BorderLayout.NORTH);
			} // End if top pane isn't initialised

			topPM.add(ce.getPanel(), ce.getName(), ce.getScrollBarPolicy());
			if (ce.getPanelListener() != null) {
				topListener.put(ce.getPanel(), ce.getPanelListener());
			}
		} // End adding panel to the top
		else if (ce.getLocation() == 2 /* Right */) {
			if (rightPM == null) {
				rightPM = new BPaneManager(3, 2 /* right */, this);
				rightDynamicPane.add(rightPM);
			} // End if we are adding the panemanager for the split pane

			if (!rightDynamicPane.isInitialised()
					|| !rightDynamicPane.isShowing()) {
				paneSize = dim;

				if ((paneSize == null)
						|| ((paneSize.width == 0) && (paneSize.height == 0))) {
					paneSize = mainFrame.getSize();
					setDynamicPaneSize(paneSize, rightDynamicPane);
				} else {
					rightDynamicPane.setSize(paneSize);
					rightDynamicPane.setPreferredSize(paneSize);
				} // End if size isn't dorked

				rightDynamicPane.setStepSize(ce.getStepSize());
				rightDynamicPane.setInitialised(true);
				mainFrame.getContentPane().add(rightDynamicPane,
						BorderLayout.EAST);
			} // End if right pane isn't initialised

			rightPM.add(ce.getPanel(), ce.getName(), ce.getScrollBarPolicy());
			if (ce.getPanelListener() != null) {
				rightListener.put(ce.getPanel(), ce.getPanelListener());
			}
		} // End adding panel to the right

		// Any other location code adds nothing, but the event is still completed and the frame
		// laid out again.
		ce.doComplete(1);

		mainFrame.doLayout();
		mainFrame.validate();
		mainFrame.repaint();
	} // End addPanel

	protected void restorePanel(BRestorePanelCE rpce) {
		restorePane(rpce.getLocation());
	}

	protected void minimizePanel(BMinimizePanelCE mpce) {
		minimizePane(mpce.getLocation());
	}

	protected void maximizePanel(BMaximizePanelCE mpce) {
		maximizePane(mpce.getLocation());

	}

	/**
	 * Removes the target panel; the dynamic pane goes too once it is empty.
	 */
	protected void removePanel(BRemovePanelCE rpce) {
		// The manager is kept after its last panel goes, so a later addPanel reuses it and, seeing
		// the pane not showing, re-sizes and re-adds the pane.
		int loc = rpce.getLocation();
		BPaneManager pm = locatePM(loc);
		if (pm != null) {
			Debug.doPrintln("Removing the component...");
			pm.removeComponent(rpce.getTargetPanel());
			if (pm.getDynamicCount() <= 0)
				removeDynamicPane(loc);
		}
		rpce.doComplete(1);
	}

	/**
	 * Takes the pane out of the container addPanel put it in: bottomPane for bottom, the content
	 * pane otherwise.
	 */
	private void removeDynamicPane(int loc) {
		if (loc == 1 /* bottom */)
			bottomPane.remove(bottomDynamicPane);
		else if (loc == 0 /* left */)
			mainFrame.getContentPane().remove(leftDynamicPane);
		else if (loc == 2 /* right */)
			mainFrame.getContentPane().remove(rightDynamicPane);
		else if (loc == 3 /* top */)
			mainFrame.getContentPane().remove(topDynamicPane);
	}

	/**
	 * Returns null for a code outside 0 to 3 or a location whose manager has not been created.
	 */
	private BPaneManager locatePM(int loc) {
		BPaneManager pm = null;
		if (loc == 1 /* bottom */)
			pm = this.bottomPM;
		else if (loc == 0 /* left */)
			pm = this.leftPM;
		else if (loc == 2 /* right */)
			pm = this.rightPM;
		else if (loc == 3 /* top */)
			pm = this.topPM;
		return pm;
	}

	/**
	 * Scales both sides by 0.2: a 1000x800 frame gives a 200x160 pane, which also becomes the
	 * preferred size for the layout.
	 */
	private void setDynamicPaneSize(Dimension ds, BDynamicPane dpane) {
		double scale = 0.2;
		int newHeight = ds.height;
		int newWidth = (int) (ds.width * scale);
		newHeight = (int) (ds.height * scale);

		dpane.setSize(newWidth, newHeight);
		dpane.setPreferredSize(dpane.getSize());
	}

	protected void selectPanel(BSelectPanelCE ce) {
		int location = ce.getLocation();
		BPaneManager pm = this.locatePM(location);
		if (pm != null) {
			JComponent jc = ce.getTargetPanel();
			JComponent tSelectedComponent = pm.getSelectedComponent();
			// Nothing fires when the panel is already selected; otherwise the old panel hears
			// deselected before the switch and the new one hears selected after it.
			if (tSelectedComponent != jc) {

				this.fireDeselected(tSelectedComponent, location);

				pm.selectComponent(jc);

				this.fireSelected(jc, location);

			}
		}
		ce.doComplete(1);
	}

	/**
	 * Selects a panel by name from the command line; the first argument is the command word
	 * itself, as getHelp shows.
	 */
	public class BPanelCL implements BOnCommand {
		@Override
		public int onCommand(BStringList args, InputStream in, PrintStream out) {
			int rv = 0;
			int n, start = 0;
			String panel = null;
			String where = null;
			BPaneManager pm = leftPM;

			n = args.getCount();

			// Two arguments are a bare panel name on the left side; three put a side word before
			// the name.
			if ((n == 2) || (n == 3)) {
				if (n == 2) {
					start = 1;
				} else if (n == 3) {
					where = args.get(1);
					start = 2;
				}

				panel = args.get(start);

				if (where != null) {
					where = where.toLowerCase();
					// Side words match by prefix, so "r" or "RI" picks right; a word matching no
					// side keeps the left manager.
					if ("left".startsWith(where))
						pm = leftPM;
					else if ("right".startsWith(where))
						pm = rightPM;
					else if ("bottom".startsWith(where))
						pm = bottomPM;
					else if ("top".startsWith(where))
						pm = topPM;
				}

				// The message is printed when the side has no manager yet or no panel of that
				// name; the command always returns 0.
				if (pm == null || !pm.selectComponentCalled(panel))
					out.println("The panel \"" + panel + "\" "
							+ "not found on the " + where + " panel");
			} else
				out.println(getHelp(args));
			return rv;
		} // End onCommand

		@Override
		public String getHelp(BStringList arg) {
			String av = arg.get(0);
			StringBuffer sb = new StringBuffer(744);

			sb.append(av + " usage:\n");
			sb.append(av
					+ " panel <left|right|top|bottom> <panelname>   "
					+ "Will select the panel on the given side with the given panel name\n");
			sb.append(av
					+ " panel <panelname>                           "
					+ "Will select the panel with the given panel name on the left side\n");

			return (sb.toString());
		} // End getHelp
	} // End BPanelCL

	/**
	 * A maximized pane is restored first so it is back in the frame; its size is then saved for
	 * the next restore before it shrinks.
	 */
	public void minimizePane(int location) {
		if (maximized == location) {
			restorePane(location);
		} // End if we are wiping out the maximized pane

		saveRestore(location);

		BDynamicPane ddp = getPaneForLocation(location);

		if (ddp != null) {
			ddp.minimize();
		} // End if pane exists

		BPaneManager pm = getManagerForLocation(location);

		// Listeners fire only once the location has a manager, which also rules out codes outside
		// 0 to 3, where getListeners returns null.
		if (pm != null) {
			pm.updateIconsOnMinimize();
			this.fireMinimized(getListeners(location));
		} // End if pm exists

	} // End minimizePane

	/**
	 * Returns null for a code outside 0 to 3.
	 */
	private BDynamicPane getPaneForLocation(int location) {
		BDynamicPane ddp = null;

		switch (location) {
			case 1: // bottom
				ddp = bottomDynamicPane;
				break;

			case 0: // left
				ddp = leftDynamicPane;
				break;

			case 2: // right
				ddp = rightDynamicPane;
				break;

			case 3: // top
				ddp = topDynamicPane;
				break;

		} // End switch(location)

		return (ddp);
	} // End getPaneForLocation

	private BPaneManager getManagerForLocation(int location) {
		BPaneManager pm = null;

		switch (location) {
			case 1: // bottom
				pm = bottomPM;
				break;

			case 0: // left
				pm = leftPM;
				break;

			case 2: // right
				pm = rightPM;
				break;

			case 3: // top
				pm = topPM;
				break;

		} // End switch(location)

		return (pm);
	} // End getManagerForLocation

	/**
	 * getSize returns a fresh Dimension, so later resizing of the pane leaves the saved value
	 * unchanged.
	 */
	private void saveRestore(int location) {
		switch (location) {
			case 1: // bottom
				restoreBottom = bottomDynamicPane.getSize();
				break;

			case 0: // left
				restoreLeft = leftDynamicPane.getSize();
				break;

			case 2: // right
				restoreRight = rightDynamicPane.getSize();
				break;

			case 3: // top
				restoreTop = topDynamicPane.getSize();
				break;

		} // End switch(location)

	} // End saveRestore

	/**
	 * Does nothing for a location never saved, so the pane keeps whatever size restore() gave it.
	 */
	private void loadRestore(int location) {
		Dimension d = null;

		switch (location) {
			case 1: // bottom
				d = restoreBottom;
				break;

			case 0: // left
				d = restoreLeft;
				break;

			case 2: // right
				d = restoreRight;
				break;

			case 3: // top
				d = restoreTop;
				break;

		} // End switch(location)

		if (d != null) {
			BDynamicPane ddp = getPaneForLocation(location);
			if (ddp != null) {
				ddp.setSize(d);
				ddp.setPreferredSize(d);
				mainFrame.getContentPane().doLayout();
				ddp.doLayout();
				ddp.validate();
				ddp.repaint();
			} // End if pane exists
		} // End if there was a dimension
	} // End loadRestore

	/**
	 * Border side at which restorePane re-adds a pane to the content pane; unknown codes give
	 * CENTER.
	 */
	private String getLayoutConstraints(int location) {
		String lc = BorderLayout.CENTER;

		switch (location) {
			case 1: // bottom
				lc = BorderLayout.SOUTH;
				break;

			case 0: // left
				lc = BorderLayout.WEST;
				break;

			case 2: // right
				lc = BorderLayout.EAST;
				break;

			case 3: // top
				lc = BorderLayout.NORTH;
				break;

		}
		return lc;
	}

	/**
	 * Returns the live values view of the location's listener map, or null for an unknown code.
	 */
	private Collection getListeners(int location) {
		Collection listeners = null;

		switch (location) {
			case 1: // bottom
				listeners = bottomListener.values();
				break;

			case 0: // left
				listeners = leftListener.values();
				break;

			case 2: // right
				listeners = rightListener.values();
				break;

			case 3: // top
				listeners = topListener.values();
				break;

		} // End switch(location)

		return (listeners);

	} // End getListeners

	/**
	 * Empty for an unknown code, which lets fireSelected and fireDeselected skip the lookup
	 * without a null check.
	 */
	private Optional<Map> getListenerMaps(int location) {
		Map maps = null;

		switch (location) {
			case 1: // bottom
				maps = bottomListener;
				break;

			case 0: // left
				maps = leftListener;
				break;

			case 2: // right
				maps = rightListener;
				break;

			case 3: // top
				maps = topListener;
				break;

		} // End switch(location)

		return Optional.ofNullable(maps);

	} // End getListenerMaps

	/**
	 * Keeps a single pane maximized: a different maximized pane is restored first, then this pane
	 * is lifted out of the frame and installed as the whole content pane.
	 */
	public void maximizePane(int location) {
		if (maximized == location) {
			return;
		} // End if we're just re-maximizing an already maximized location

		if (maximized != -1) {
			restorePane(maximized);
		} // End if we are overriding an already maximized pane

		saveRestore(location);

		// The old content pane must be kept before the swap, as it is the only way restorePane can
		// rebuild the normal layout.
		oldContent = mainFrame.getContentPane();
		mainFrame.getContentPane().remove(getPaneForLocation(location));

		mainFrame.setContentPane(getPaneForLocation(location));

		maximized = location;

		BPaneManager pm = getManagerForLocation(maximized);

		if (pm != null) {
			pm.updateIconsOnMaximize();
			this.fireMaximized(getListeners(location));
		} // End if pm exists

	} // End maximizePane

	/**
	 * Returns a pane to normal size; if it is the maximized one, the old content pane is
	 * reinstalled first and the pane re-added at its side, inside bottomPane for bottom.
	 */
	public void restorePane(int location) {
		BDynamicPane ddp = getPaneForLocation(location);

		if (ddp == null) {
			return;
		}

		// If we are restoring a maximized pane, we've got to first restore
		// that pane to the content pane..

		if (maximized == location) {
			mainFrame.setContentPane(oldContent);

			String lc = getLayoutConstraints(location);
			if (location == 1 /* bottom */)
				bottomPane.add(ddp, BorderLayout.CENTER);
			else
				mainFrame.getContentPane().add(ddp, lc);
			maximized = -1;
		}

		ddp.isMinimizedOrMaximized();
		ddp.restore();

		BPaneManager pm = getManagerForLocation(location);

		// The saved size is applied after restore(), so it is the size the pane ends with.
		if (pm != null) {
			pm.updateIconsOnRestore();
			loadRestore(location);
			this.fireRestored(getListeners(location));
		} // End if pm exists

	} // End restorePane

	/**
	 * The minimized, maximized and restored notices go to every listener registered for the
	 * location, in map order.
	 */
	protected void fireMinimized(Collection listeners) {
		Iterator it = listeners.iterator();
		while (it.hasNext())
			((PanelListener) it.next()).minimized();
	}

	protected void fireMaximized(Collection listeners) {
		Iterator it = listeners.iterator();
		while (it.hasNext())
			((PanelListener) it.next()).maximized();
	}

	protected void fireRestored(Collection listeners) {
		Iterator it = listeners.iterator();
		while (it.hasNext())
			((PanelListener) it.next()).restored();
	}

	/**
	 * Calls only the listener registered for this exact component; an unknown location or a panel
	 * added without a listener gives an empty Optional and nothing is called.
	 */
	protected void fireSelected(JComponent component, int location) {
		this.getListenerMaps(location).map(map -> map.get(component))
				.ifPresent(l -> ((PanelListener) l).selected());
	}

	protected void fireDeselected(JComponent component, int location) {
		this.getListenerMaps(location).map(map -> map.get(component))
				.ifPresent(l -> ((PanelListener) l).deselected());
	}

} // End class
