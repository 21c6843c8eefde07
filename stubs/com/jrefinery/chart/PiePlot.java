/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Insets;
import java.awt.Paint;

import org.jfree.ui.RectangleInsets;

/** A pie plot: one section per series. */
public class PiePlot extends Plot {
  private final org.jfree.chart.plot.PiePlot plot;

  PiePlot(org.jfree.chart.plot.PiePlot plot) {
    this.plot = plot;
  }

  public void setInsets(Insets insets) {
    plot.setInsets(new RectangleInsets(insets.top, insets.left, insets.bottom, insets.right));
  }

  public void setDrawCircle(boolean circle) {
    plot.setCircular(circle);
  }

  void setSeriesPaint(Paint[] paints) {
    for (int i = 0; i < plot.getDataset().getItemCount(); i++) {
      plot.setSectionPaint(plot.getDataset().getKey(i), paints[i % paints.length]);
    }
  }
}
