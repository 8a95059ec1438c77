/*
 * A titled panel: its header, painted by a GradientPanel, holds the title label on the left and,
 * on the right, the view's own toolbar followed by the minimise, maximise and restore buttons; the
 * content sits in the centre below. The frame buttons start hidden and do nothing until the owner
 * attaches listeners with addMinimizeMaximizeRestoreButtons and shows the ones that fit the view's
 * state through the show methods. setContent swaps the centre component at any time.
 */
package com.id.shared.gui.misc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Titled panel: a header with icon and title, a toolbar for the view's own tools and the
 * minimise, maximise and restore buttons, and the content below it.
 */
public class View extends JPanel {
  private final JLabel titleLabel;
  private final JToolBar toolBar = new JToolBar();
  private final JButton minimizeButton = createFrameButton("InternalFrame.iconifyIcon");
  private final JButton maximizeButton = createFrameButton("InternalFrame.maximizeIcon");
  /**
   * The restore button takes the look and feel's InternalFrame.minimizeIcon, the icon Swing
   * internal frames show for restoring a maximised frame.
   */
  private final JButton restoreButton = createFrameButton("InternalFrame.minimizeIcon");
  /**
   * The component now in the centre slot; null until setContent is first called.
   */
  private Component content;
  private ViewTabPanel tabPanel;

  public View(Icon icon, String title) {
    super(new BorderLayout());
    titleLabel = new JLabel(title, icon, JLabel.LEFT);
    titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

    toolBar.setFloatable(false);
    toolBar.setRollover(true);
    toolBar.setBorder(null);
    toolBar.setOpaque(false);

    JToolBar frameButtons = new JToolBar();
    frameButtons.setFloatable(false);
    frameButtons.setBorder(null);
    frameButtons.setOpaque(false);
    frameButtons.add(minimizeButton);
    frameButtons.add(maximizeButton);
    frameButtons.add(restoreButton);
    // All three frame buttons start hidden, so a view without an owner shows only its title and
    // tools.
    showMinimizeButton(false);
    showMaximizeButton(false);
    showRestoreButton(false);

    JPanel tools = new JPanel(new BorderLayout());
    tools.setOpaque(false);
    tools.add(toolBar, BorderLayout.CENTER);
    // The frame buttons are pinned to the east edge, so they stay at the far right however many
    // tools the toolbar holds.
    tools.add(frameButtons, BorderLayout.EAST);

    GradientPanel header = new GradientPanel(true);
    header.setLayout(new BorderLayout());
    // A one-pixel bottom line in the control shadow colour separates the header from the content.
    header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")));
    header.add(titleLabel, BorderLayout.CENTER);
    header.add(tools, BorderLayout.EAST);
    add(header, BorderLayout.NORTH);
  }

  private static JButton createFrameButton(String iconKey) {
    JButton button = new JButton(UIManager.getIcon(iconKey));
    // Not focusable, so a click on a frame button leaves the keyboard focus in the content.
    button.setFocusable(false);
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setPreferredSize(new Dimension(20, 20));
    return button;
  }

  public String getTitle() {
    return titleLabel.getText();
  }

  /**
   * Replaces the content shown below the header.
   */
  public void setContent(Component content) {
    // The old component must be removed first: BorderLayout only swaps which child fills the
    // centre, and the old one would otherwise stay a child of the panel.
    if (this.content != null)
      remove(this.content);
    this.content = content;
    add(content, BorderLayout.CENTER);
    // revalidate makes the layout run again, so the new content gets its size and place.
    revalidate();
  }

  public JToolBar getToolBar() {
    return toolBar;
  }

  public void setTabPanel(ViewTabPanel tabPanel) {
    this.tabPanel = tabPanel;
  }

  public void addMinimizeMaximizeRestoreButtons(ActionListener minimize, ActionListener maximize, ActionListener restore) {
    // Listeners are added, not replaced: calling this twice makes each click run both listeners.
    minimizeButton.addActionListener(minimize);
    maximizeButton.addActionListener(maximize);
    restoreButton.addActionListener(restore);
  }

  public void showMinimizeButton(boolean show) {
    minimizeButton.setVisible(show);
  }

  public void showMaximizeButton(boolean show) {
    maximizeButton.setVisible(show);
  }

  public void showRestoreButton(boolean show) {
    restoreButton.setVisible(show);
  }
}
