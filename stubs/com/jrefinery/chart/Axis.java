/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Font;
import java.awt.Stroke;

/** An axis of a bar plot. */
public class Axis {
  private final org.jfree.chart.axis.Axis axis;

  Axis(org.jfree.chart.axis.Axis axis) {
    this.axis = axis;
  }

  public void setLabel(String label) {
    axis.setLabel(label);
  }

  public void setTickLabelFont(Font font) {
    axis.setTickLabelFont(font);
  }

  public void setShowTickMarks(boolean show) {
    axis.setTickMarksVisible(show);
  }

  public void setTickMarkStroke(Stroke stroke) {
    axis.setTickMarkStroke(stroke);
  }
}
