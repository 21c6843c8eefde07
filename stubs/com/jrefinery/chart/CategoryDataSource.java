/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

/** Values by series and category. */
public interface CategoryDataSource {
  int getSeriesCount();
  int getCategoryCount();
  String getSeriesName(int series);
  Object getCategory(int category);
  Number getValue(int series, int category);
}
