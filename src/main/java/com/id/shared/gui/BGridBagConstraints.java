package com.id.shared.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints built in one call with all eleven values: cell, span, weights, anchor, fill,
 * insets and internal padding.
 */
public class BGridBagConstraints extends GridBagConstraints {

  public BGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
                             double weightx, double weighty, int anchor, int fill,
                             Insets insets, int ipadx, int ipady) {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
  }
}
