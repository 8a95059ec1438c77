package com.id.shared.gui.misc;

import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Steht für Toollbar, obere linke Ecke wäre vertikale Gripleiste zum ausklappen. Hier wird nun eine
 * toolbar dann eingebettet. Alles was gemacht wird ist die toolbar zu positionieren
 *
 */
public class ToolBarPanel extends JPanel implements MouseListener {
  public static final int VERTICAL_ALIGN = 0;
  public static final int HORIZONTAL_ALIGN = 1;
  public static final int MINIMAL_HEIGHT = 25;

  private int align = HORIZONTAL_ALIGN;
  private int height = MINIMAL_HEIGHT;
  private boolean fixedHeight = false;
  private int gripHeight = 15;
  private String gripCaption = "Toolbar";

  private GripLabel grip;
  private GradientPanel contentPane;
  private boolean isShowing = true;
  /**
   * Field initializers run before the constructor body, so both icons exist when the grip is
   * built.
   */
  private Icon closeArrow = new ImageIcon(getURL("/com/id/shared/images/left.gif"));
  private Icon openArrow = new ImageIcon(getURL("/com/id/shared/images/up.gif"));

  public ToolBarPanel() {
    this("Toolbar", HORIZONTAL_ALIGN);
  }

  public ToolBarPanel(String caption) {
    this(caption, HORIZONTAL_ALIGN);
  }

  public ToolBarPanel(String caption, int align) {
    super();
    gripCaption = caption;
    setLayout(new BorderLayout());
    setFont(new Font("Arial", Font.PLAIN, 12));

    // contentPane and grip must exist before setAlign and setIsShowing, which use them.
    contentPane = new Plastic3DPanel(true);
    contentPane.setBorder(new ButtonBevelBorder(2, new Insets(5, 5, 5, 5)));
    grip = new GripLabel(openArrow);
    grip.setBorder(new ButtonBevelBorder(2));
    setAlign(align);
    grip.addMouseListener(this);
    grip.setFont(getFont());
    // Starts expanded: the grip has no text and shows openArrow.
    setIsShowing(true);
    add(BorderLayout.CENTER, contentPane);
  }

  /**
   * Liefert zugehörige Fontverwaltungsliste
   *
   */
  public FontControlList getFontControlList() {
    FontControlList fontList = new FontControlList();
    fontList.addComponent(grip, new FontCategory(FontCategory.LabelFont));
    fontList.addComponent(this, new FontCategory(FontCategory.LabelFont));
    return fontList;
  }
  
  private URL getURL(String filename){
    return getClass().getResource(filename); 
  }

  /**
   * Liefert content pane
   *
   */
  public GradientPanel getContentPane() {
    return contentPane;
  }

  /**
   * Ändert align der toolbar
   *
   */
  private void updateAlign() {
    // Any align other than VERTICAL_ALIGN puts the grip on the left. Adding it again moves it,
    // because Container removes a component from its old slot first.
    switch (align) {
      case VERTICAL_ALIGN:
        add(BorderLayout.NORTH, grip);
        break;

      case HORIZONTAL_ALIGN:
      default:
        add(BorderLayout.WEST, grip);
        break;
    }
  }

  /**
   * Liefert höhe der toolbar
   *
   */
  public int getToolBarHeight() {
    return height;
  }

  /**
   * Setzt die Höhe der toolbar
   *
   * @param height
   */
  public void setToolBarHeight(int height) {
    this.height = height;
    fixedHeight = true;
    // invalidate only marks the layout stale; it takes effect on the next validate.
    this.invalidate();
  }

  /**
   * Blendet grip ein/aus
   *
   * @param showGrip
   */
  public void setShowGrip(boolean showGrip) {
    grip.setVisible(showGrip);
  }

  public Dimension getMinimumSize() {
    // Height is recomputed from the layout on every call unless a value was set with
    // setToolBarHeight.
    if (!fixedHeight)
      height = super.getPreferredSize().height;
    grip.getPreferredSize();
    gripHeight = grip.getLabelHeight();
    // Only the thickness is fixed and the other dimension is 0. Expanded uses the layout height;
    // collapsed uses the grip label height, e.g. a 16 pixel label gives 18.
    switch (align) {
      case VERTICAL_ALIGN:
        if (isShowing)
          return new Dimension(height, 0);
        else
          return new Dimension(gripHeight, 0);
      case HORIZONTAL_ALIGN:
      default:
        if (isShowing)
          return new Dimension(0, height);
        else
          return new Dimension(0, gripHeight);
    }
  }

  /**
   * Preferred size equals minimum size, so collapsing shrinks the panel to the grip.
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Liefert ausrichtung
   *
   */
  public int getAlign() {
    return align;
  }

  /**
   * Setzt ausrichtung
   *
   * @param align
   */
  public void setAlign(int align) {
    this.align = align;
    updateAlign();
  }

  /**
   * Blendet toolbar ein / aus
   *
   * @param value
   */
  public void setIsShowing(boolean value) {
    isShowing = value;
    // Collapsed shows the caption with closeArrow; expanded shows no text and openArrow, and hides
    // the content pane.
    if (!value) {
      grip.setText(gripCaption);
      grip.setIcon(closeArrow);
    }
    else {
      grip.setText("");
      grip.setIcon(openArrow);
    }
    contentPane.setVisible(value);
    this.invalidate();
  }

  /**
   * zusätzliche mouse Listener die auch dem contentpane zugewiesen werden, damit diese gejagt
   * werden
   */
  public void addMouseListener(MouseListener mouseListener) {
    // Added listeners also go to the content pane, so clicks on the tool area reach them.
    super.addMouseListener(mouseListener);
    contentPane.addMouseListener(mouseListener);
  }

  public void removeMouseListener(MouseListener mouseListener) {
    super.removeMouseListener(mouseListener);
    contentPane.removeMouseListener(mouseListener);
  }

  //mouse listener methods***************************************************
  public void mouseClicked(MouseEvent e) {
    // Only left clicks on the grip toggle the toolbar; this panel is registered as a listener on
    // the grip alone.
    if (e.getSource() == grip) {
      if (e.getButton() == MouseEvent.BUTTON1)
        setIsShowing(!isShowing);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  //end mouse listener methods**********************************************

  /**
   * Ist Gripleiste für die Toolbar sie zeigt im eingeklappten zustand den gripCaption an und mit
   * hilfe von Icons kann mann bein klick darauf die toolbar ein / ausklappen. Die Zeilenhöhe ist
   * die Labelhöhe + 2
   *
   * 
   */
  public class GripLabel extends Plastic3DPanel {
    private JLabel label;

    public GripLabel(Icon icon) {
      super(true);
      label = new JLabel(icon);
      this.setLayout(new BorderLayout());
      label.setOpaque(false);
      add(BorderLayout.NORTH, label);
    }

    public int getLabelHeight() {
      // Adds 2 pixels to the label's preferred height, e.g. 16 gives 18.
      return label.getPreferredSize().height + 2;
    }

    public String getText() {
      return label.getText();
    }

    public void setText(String text) {
      label.setText(text);
    }

    public Icon getIcon() {
      return label.getIcon();
    }

    public void setIcon(Icon icon) {
      label.setIcon(icon);
    }

    public int getIconTextGap() {
      return label.getIconTextGap();
    }

    public void setIconTextGap(int gap) {
      label.setIconTextGap(gap);
    }

    public void paint(Graphics g) {
      super.paint(g);
    }
  }
}
