/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Paint;

import org.jfree.chart.plot.CategoryPlot;

/** A vertical bar plot: axis 0 is the category axis, axis 1 the value axis. */
public class BarPlot extends Plot {
  private final CategoryPlot plot;
  private final Axis categoryAxis;
  private final NumberAxis valueAxis;

  BarPlot(CategoryPlot plot) {
    this.plot = plot;
    categoryAxis = new Axis(plot.getDomainAxis());
    valueAxis = new NumberAxis((org.jfree.chart.axis.NumberAxis) plot.getRangeAxis());
  }

  public Axis getAxis(int index) {
    return index == 0 ? categoryAxis : valueAxis;
  }

  /** The gap between categories, in percent of the axis length. */
  public void setCategoryGap(double gap) {
    plot.getDomainAxis().setCategoryMargin(gap / 100.0);
  }

  void setSeriesPaint(Paint[] paints) {
    for (int i = 0; i < plot.getDataset().getRowCount(); i++) {
      plot.getRenderer().setSeriesPaint(i, paints[i % paints.length]);
    }
  }
}
