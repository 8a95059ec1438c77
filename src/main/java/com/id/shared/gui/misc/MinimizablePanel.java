/*
 * Shows either a collapsed row (an expand button plus the title) or an expanded row (a collapse
 * button to the left of the content panel), never both. Both buttons register this panel as their
 * mouse listener, so a click on either one calls mouseClicked, which switches to the other state.
 * The fields west and center record which children are currently added, so removeCurrentPanels can
 * take out exactly those before the next state's children go in. The panel starts collapsed, and
 * height sets only the height of the collapse button's icon.
 */
package com.id.shared.gui.misc;

import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MinimizablePanel extends JPanel implements MouseListener {
	private boolean isMinimized;
	private JPanel contentPanel;
	private JPanel minimizedPanel;
	/**
	 * Children currently added for the active state; both are null when nothing is added.
	 */
	private JComponent west;
	private JComponent center;
	private MinimizeButton btnMinimize;
	private MaximizeButton btnMaximize;
	private JLabel lblTitle;
	/**
	 * Used only as the icon height of the collapse button, read on each paint.
	 */
	private int height;

	public MinimizablePanel(String title, int height) {
		this.height = height;

		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		this.contentPanel = new JPanel();
		this.minimizedPanel = new JPanel();

		this.minimizedPanel.setLayout(new BoxLayout(this.minimizedPanel,
				BoxLayout.X_AXIS));

		this.btnMinimize = new MinimizeButton(this);
		this.btnMaximize = new MaximizeButton(this);
		this.lblTitle = new JLabel(title);

		this.minimizedPanel.add(this.btnMaximize);
		this.minimizedPanel.add(this.lblTitle);

		this.center = null;
		this.west = null;

		// Starts collapsed, so anything added through addComponent stays hidden until maximize is
		// called.
		minimize();
	}

	/**
	 * Goes into the content panel whatever the current state, so it becomes visible on the next
	 * maximize.
	 */
	public void addComponent(JComponent component) {
		this.contentPanel.add(component);
	}

	public void setContentLayout(LayoutManager layout) {
		this.contentPanel.setLayout(layout);
	}

	public void minimize() {
		// Clears the previous state's children first; without this, the FlowLayout would lay out
		// the children of both states side by side.
		removeCurrentPanels();

		this.add(this.minimizedPanel);

		this.west = null;
    this.center = this.minimizedPanel;
		this.isMinimized = true;

		// Children changed, so the layout has to be recomputed before the new row shows.
		this.revalidate();
	}

	public void maximize() {
		removeCurrentPanels();

		this.add(this.btnMinimize);
		this.add(this.contentPanel);

		this.west = this.btnMinimize;
    this.center = this.contentPanel;
		this.isMinimized = false;

		this.revalidate();
	}

	public boolean isMinimized() {
		return this.isMinimized;
	}

	/**
	 * The null checks cover the constructor's first minimize call, when no children have been
	 * added yet.
	 */
	private void removeCurrentPanels() {
		if (this.west != null)
			this.remove(this.west);

		if (this.center != null)
			this.remove(this.center);

		this.center = null;
		this.west = null;
	}

	public void actionPerformed(ActionEvent evt) {
		if (isMinimized)
			maximize();
		else
			minimize();
	}

	/**
	 * Reached from clicks on either button, because each button registered this panel as its
	 * listener.
	 */
	public void mouseClicked(MouseEvent e) {
		if (isMinimized)
			maximize();
		else
			minimize();
	}
	
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
  
  /**
   * Builds a new list on each call that holds only the title label, in the label font category.
   */
  public FontControlList getFontControlList() {
  	FontControlList controls = new FontControlList();
  	controls.addComponent(lblTitle,new FontCategory(FontCategory.LabelFont));
  	return controls;
  }

  /**
   * Button that draws only its vertical-arrow icon: the border, margin and content fill are all
   * switched off so no button chrome shows.
   */
  private class MinimizeButton extends JButton {

		public MinimizeButton(MouseListener listener) {
			super();
			this.setIcon(new ArrowVertical());
      addMouseListener(listener);
			setBorderPainted(false);
			setBorder(null);
			setMargin(new Insets(0, 0, 0, 0));
			setContentAreaFilled(false);
		}
	}
  
	/**
	 * Icon 16 pixels wide whose height comes from the panel. It draws grey and white rectangle
	 * outlines centred on wide/2 for the shaft, and grey and white line triangles near the bottom
	 * for the head.
	 */
	private class ArrowVertical implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			int wide = getIconWidth();
			int high = getIconHeight();
			
			g.setColor(new Color(128,128,128));
			g.drawRect(x+wide/2-1,y+4,5,high-13);
			
			g.setColor(Color.WHITE);
			g.drawRect(x+wide/2-3,y+2,6,high-12);
			g.drawRect(x+wide/2-2,y+3,4,high-14);
			
			// Grau
			g.setColor(new Color(128,128,128));
			g.drawLine(x+wide/2-1, y+high-7, x+wide/2+3, high-7);
			g.drawLine(x+wide/2-1, y+high-7, x+wide/2+1, high-2);
			g.drawLine(x+wide/2+3, y+high-7, x+wide/2+1, high-2);

			//Weiss
			g.setColor(Color.WHITE);
			g.drawLine(x+wide/2-3, y+high-8, x+wide/2+3, high-8);
			g.drawLine(x+wide/2-3, y+high-8, x+wide/2, high-3);
			g.drawLine(x+wide/2+3, y+high-8, x+wide/2, high-3);

			// Weiss		
			g.drawLine(x+wide/2-2, y+high-7, x+wide/2+2, high-7);
			g.drawLine(x+wide/2-2, y+high-7, x+wide/2, high-4);
			g.drawLine(x+wide/2+2, y+high-7, x+wide/2, high-4);
			
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return height;
		}
	}

	/**
	 * Same bare-icon button setup as the collapse button, but with the horizontal arrow icon.
	 */
	private class MaximizeButton extends JButton {

		public MaximizeButton(MouseListener listener) {
			this.setIcon(new ArrowHorizontal());
			addMouseListener(listener);
			setBorderPainted(false);
			setBorder(null);
			setMargin(new Insets(0, 0, 0, 0));
			setContentAreaFilled(false);
		}
	}

	/**
	 * Fixed 64 by 16 icon. The shaft runs along x, for example a grey outline from x+4 that is
	 * 64-13=51 wide, and the head is drawn near the right edge around high/2.
	 */
	private class ArrowHorizontal implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			int wide = getIconWidth();
			int high = getIconHeight();
			
			g.setColor(new Color(128,128,128));
			g.drawRect(x+4,y+high/2-1,wide-13,5);

			g.setColor(Color.WHITE);
			g.drawRect(x+2,y+high/2-3,wide-12,6);
			g.drawRect(x+3,y+high/2-2,wide-14,4);
						
			g.setColor(new Color(128,128,128));
			g.drawLine(x+wide-7,y+high/2-1,wide-7,y+high/2+3);
			g.drawLine(x+wide-7,y+high/2-1,wide-2,y+high/2+1);
			g.drawLine(x+wide-7,y+high/2+3,wide-2,y+high/2+1);

			g.setColor(Color.WHITE);
			g.drawLine(x+wide-8,y+high/2-3,wide-8,y+high/2+3);
			g.drawLine(x+wide-8,y+high/2-3,wide-3,y+high/2);
			g.drawLine(x+wide-8,y+high/2+3,wide-3,y+high/2);

			g.drawLine(x+wide-7,y+high/2-2,wide-7,y+high/2+2);
			g.drawLine(x+wide-7,y+high/2-2,wide-4,y+high/2);
			g.drawLine(x+wide-7,y+high/2+2,wide-4,y+high/2);
		}

		public int getIconWidth() {
			return 64;
		}

		public int getIconHeight() {
			return 16;
		}
	}
}
