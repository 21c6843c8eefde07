/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.text.NumberFormat;

/** The value axis of a bar plot, whose tick labels are written with a NumberFormat. */
public class NumberAxis extends Axis {
  private final NumberFormat formatter = NumberFormat.getNumberInstance();

  NumberAxis(org.jfree.chart.axis.NumberAxis axis) {
    super(axis);
    axis.setNumberFormatOverride(formatter);
  }

  /** The format of the tick labels; changes to it show in the drawn chart. */
  public NumberFormat getTickLabelFormatter() {
    return formatter;
  }
}
