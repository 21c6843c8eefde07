/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

/** Series names with a row of values each; the categories default to 1, 2, 3... */
public class DefaultCategoryDataSource implements CategoryDataSource {
  private final String[] seriesNames;
  private final Number[][] data;
  private Object[] categories;

  /** A null row of data throws NullPointerException. */
  public DefaultCategoryDataSource(String[] seriesNames, Number[][] data) {
    int count = 0;
    for (int i = 0; i < data.length; i++) {
      count = Math.max(count, data[i].length);
    }
    this.seriesNames = seriesNames;
    this.data = data;
    categories = new Object[count];
    for (int i = 0; i < count; i++) {
      categories[i] = Integer.valueOf(i + 1);
    }
  }

  public void setCategories(Object[] categories) {
    this.categories = categories;
  }

  public int getSeriesCount() {
    return data.length;
  }

  public int getCategoryCount() {
    return categories.length;
  }

  public String getSeriesName(int series) {
    return seriesNames[series];
  }

  public Object getCategory(int category) {
    return categories[category];
  }

  public Number getValue(int series, int category) {
    return category < data[series].length ? data[series][category] : null;
  }
}
