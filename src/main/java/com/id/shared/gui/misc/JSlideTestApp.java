package com.id.shared.gui.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Demo/test of JSlide and some view objects.
 */

public class JSlideTestApp extends JPanel {

  /**
   * Stacks two slider views above a row of two sliders. The layout gaps of 4 match the 4-pixel
   * empty border.
   */
  public JSlideTestApp() {
    setLayout(new BorderLayout(4, 4));
    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    // Create a couple of slider views.
    GradientSlide hView = new GradientSlide(Color.blue, Color.red);
    hView.setBorder(BorderFactory.createEtchedBorder());
    ColorSlide cView = new ColorSlide(Color.blue, -100, 100, 20);
    cView.setBorder(BorderFactory.createEtchedBorder());

    // Add them to the demo panel.
    add("North", hView);
    add("Center", cView);

    // Create a row with 2 sliders
    JPanel p = new JPanel(new GridLayout(1, 2, 4, 4));
    p.add(new JSlide()); // defaults

    // A slider with a non-default view
    JSlide jSlide = new JSlide(new StaticRangeView(),
        new ColorSlide(Color.cyan, 0, 255, 255));
    p.add(jSlide);

    add("South", p);
  }

  // An application to show the demo
  public static void main(String[] args) {
    JFrame f = new JFrame("JSlide Test");
    // Closing the frame ends the whole JVM, because this class is run as a standalone demo.
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // A GridLayout with no arguments gives the single demo panel the whole content pane.
    f.getContentPane().setLayout(new GridLayout());
    f.getContentPane().add(new JSlideTestApp());
    f.pack();
    f.show();
  }
}
