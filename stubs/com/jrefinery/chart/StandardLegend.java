/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Font;

import org.jfree.chart.title.LegendTitle;

/** The legend of a chart. */
public class StandardLegend {
  final LegendTitle legend;

  StandardLegend(LegendTitle legend) {
    this.legend = legend;
  }

  public void setSeriesFont(Font font) {
    legend.setItemFont(font);
  }
}
