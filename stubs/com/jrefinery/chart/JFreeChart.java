/*
 * Stand-in for the very old chart library that com.jrefinery.chart named (not served by any
 * registry): the few members statistics.Chart calls, handing the drawing on to JFreeChart 1.0.x.
 */
package com.jrefinery.chart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/** A bar or pie chart drawn from a CategoryDataSource. */
public class JFreeChart {
  private final org.jfree.chart.JFreeChart chart;
  private final Plot plot;
  private StandardLegend legend;

  private JFreeChart(org.jfree.chart.JFreeChart chart, Plot plot) {
    this.chart = chart;
    this.plot = plot;
    legend = new StandardLegend(chart.getLegend());
  }

  /** One bar per series in each category. */
  public static JFreeChart createVerticalBarChart(CategoryDataSource source) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for (int s = 0; s < source.getSeriesCount(); s++) {
      for (int c = 0; c < source.getCategoryCount(); c++) {
        dataset.addValue(source.getValue(s, c), new Key(s, source.getSeriesName(s)),
            new Key(c, String.valueOf(source.getCategory(c))));
      }
    }
    org.jfree.chart.JFreeChart chart = ChartFactory.createBarChart(null, null, null, dataset,
        PlotOrientation.VERTICAL, true, false, false);
    return new JFreeChart(chart, new BarPlot((CategoryPlot) chart.getPlot()));
  }

  /** One section per series, sized by its first value. */
  public static JFreeChart createPieChart(CategoryDataSource source) {
    DefaultPieDataset dataset = new DefaultPieDataset();
    for (int s = 0; s < source.getSeriesCount(); s++) {
      dataset.setValue(new Key(s, source.getSeriesName(s)), source.getValue(s, 0));
    }
    org.jfree.chart.JFreeChart chart = ChartFactory.createPieChart(null, dataset, true, false, false);
    return new JFreeChart(chart, new PiePlot((org.jfree.chart.plot.PiePlot) chart.getPlot()));
  }

  public Plot getPlot() {
    return plot;
  }

  public StandardLegend getLegend() {
    return legend;
  }

  /** null removes the legend. */
  public void setLegend(StandardLegend legend) {
    this.legend = legend;
    chart.removeLegend();
    if (legend != null) {
      chart.addLegend(legend.legend);
    }
  }

  public void setTitle(StandardTitle title) {
    chart.setTitle(new TextTitle(title.text, title.font));
  }

  public void setChartBackgroundPaint(Paint paint) {
    chart.setBackgroundPaint(paint);
  }

  /** The paints of the series, used in turn. */
  public void setSeriesPaint(Paint[] paints) {
    plot.setSeriesPaint(paints);
  }

  public void draw(Graphics2D g2, Rectangle2D area) {
    chart.draw(g2, area);
  }

  /** A series or category: told apart by its position, shown by its label. */
  private static class Key implements Comparable<Key> {
    private final int index;
    private final String label;

    Key(int index, String label) {
      this.index = index;
      this.label = label;
    }

    public int compareTo(Key other) {
      return index - other.index;
    }

    public boolean equals(Object o) {
      return o instanceof Key && ((Key) o).index == index;
    }

    public int hashCode() {
      return index;
    }

    public String toString() {
      return label;
    }
  }
}
