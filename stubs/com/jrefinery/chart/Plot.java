/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Paint;

/** The plot of a chart: BarPlot or PiePlot. */
public abstract class Plot {
  abstract void setSeriesPaint(Paint[] paints);
}
