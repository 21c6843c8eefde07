/*
 * Renders the week summary and the day summary statistics pages on top of StatisticsServlet. The
 * servlet supplies the request parameters, the controls form base and the CustomTimePeriod. This
 * class adds the period selector, two chart images served by the Chart servlet and a listing
 * table. The "page" parameter holds a ReportMode id and decides the title, the row labels
 * (weekdays or hours) and the mode passed to StatisticsManager and to the chart URLs. The optional
 * start and end values are dates written day.month.year.
 */
package jalnotia.sse.web.admin.statistics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.ecs.html.B;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.StatisticsServlet;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 *  Statistics card sheet servlet for <code>week statistics</code> and <code>day statistics</code>
 */
public class P221 extends StatisticsServlet {
  /**
   * Pixel sizes sent to the Chart servlet as w and h.
   */
  private static final int VISIT_ORDER_CHART_W = 500;
  private static final int VISIT_ORDER_CHART_H = 250;
  private static final int SUM_CHART_W = 500;
  private static final int SUM_CHART_H = 250;

  /**
   * Hooks for StatisticsServlet: card tab 22, no parameters beyond the inherited ones, and the
   * "marketing" module.
   */
  public int cardTable() { return 22; }
  public void initAdditionalParameters(ParameterManager pm) { }
  public String getModule(ParameterManager parameters) { return "marketing"; }

  /**
   * Builds a Chart servlet URL with type 1 and the ReportMode id taken from page. A start or end
   * bound is added only when its text splits on "." into at least three parts; null, empty or
   * shorter values leave that bound out of the URL.
   */
  static String getChartUrl(String start, String end, int page, String[] series, int width,
      int height, String title) throws UnsupportedEncodingException {
    ReportMode mode = ReportMode.get(page);
    String[] startComponents = null;
    if (start != null && start.length() != 0) startComponents = Utils.split(start, ".");
    if (startComponents != null && startComponents.length < 3) startComponents = null;

    String[] endComponents = null;
    if (end != null && end.length() != 0) endComponents = Utils.split(end, ".");
    if (endComponents != null && endComponents.length < 3) endComponents = null;

    StringBuffer url = new StringBuffer(AdminRoot).append("Chart?");
    url.append("type").append('=').append(1).append('&');
    url.append("data").append('=').append(Utils.join(series, ",")).append('&');
    url.append("w").append('=').append(width).append('&');
    url.append("h").append('=').append(height).append('&');
    // The mode id tells the Chart servlet whether to aggregate by weekday or by hour.
    url.append("mode").append('=').append(mode.getId()).append('&');
    url.append("title").append('=').append(
        URLEncoder.encode(title, WorkspaceDefaults.getCharsetWWW()));

    // The parts are read in day.month.year order, so start "1.2.3" gives sy=3&sm=2&sd=1; end does
    // the same with ey, em and ed.
    if (startComponents != null)
      url.append('&').append("sy").append('=').append(startComponents[2])
          .append('&').append("sm").append('=').append(startComponents[1])
          .append('&').append("sd").append('=').append(startComponents[0]);
    if (endComponents != null)
      url.append('&').append("ey").append('=').append(endComponents[2])
          .append('&').append("em").append('=').append(endComponents[1])
          .append('&').append("ed").append('=').append(endComponents[0]);
    return url.toString();
  }

  public Table getResultsTable(ParameterManager parameters, String lang) throws Exception {
    CustomTimePeriod period = getTimePeriod(parameters);

    // The week summary page gets the week title; the day summary page gets the day title.
    String title = (parameters.getInt("page") == ReportMode.WEEK_SUMMARY.getId() ? "week_summary" : "day_summary");
    String titleLabel = getLabel(title, lang);
    // The period text is added only when at least one bound is set, so an open-ended request shows
    // the bare summary title.
    if (period.getStart() != null || period.getEnd() != null)
      titleLabel += " " + period.toString(this, lang);

    return new Table().setWidth("100%").setCellPadding(2).setCellSpacing(0).setAlign("center")
        .addElement(
            new TR().addElement(new TD().setBgColor("#AFC7DF").addElement(new B(titleLabel))))
        .addElement(
            new TR().addElement(
                new TD().setAlign("center").addElement(getVisitsAndOrdersChart(parameters, lang))))
        .addElement(
            new TR().addElement(new TD().setAlign("center").addElement(getSumsChart(parameters, lang))))
        .addElement(
            new TR().addElement(new TD().setAlign("center").addElement(getListingTable(parameters, lang))));
  }

  /**
   * An empty start or end is passed as null, so no date bound is added to the chart URL.
   */
  IMG getVisitsAndOrdersChart(ParameterManager parameters, String lang) throws Exception {
    return new IMG(getChartUrl(parameters.getString("start").length() > 0 ? parameters.getString("start") : null, parameters.getString("end").length() > 0 ? parameters.getString(
        "end") : null, parameters.getInt("page"),
        new String[] { "visits", "orders" }, VISIT_ORDER_CHART_W, VISIT_ORDER_CHART_H,
        "visits_and_orders"), 0);
  }

  IMG getSumsChart(ParameterManager parameters, String lang) throws Exception {
    IMG img = new IMG(getChartUrl(parameters.getString("start").length() > 0 ? parameters.getString("start") : null, parameters.getString("end").length() > 0 ? parameters.getString(
        "end") : null, parameters.getInt("page"),
        new String[] { "sums" }, SUM_CHART_W, SUM_CHART_H, "sums"), 0);

    // The sums chart is the last image on the page, and its onload hides the status indicator that
    // is shown while the charts load.
    img.addAttribute("onload", "statusIndicator_hideAll();");
    return img;
  }

  /**
   * Takes the inherited controls form, points it at P221 and adds one row with the start and end
   * inputs and a submit button.
   */
  public Form getControls(ParameterManager parameters, String lang) throws Exception {
    TableTool tt = new TableTool();
    return getControlsForm(parameters).setAction(AdminRoot + "P221")
        .addElement(
            tt.getOuterTable(
                tt.getInnerTable().addElement(
                    tt.getHeaderRow(getLabel("from_period", lang), 2)).addElement(
                    tt.getRow().addElement(
                        new TD().addElement(getStartControls(parameters, lang)).addElement(
                            " - ").addElement(getEndControls(parameters, lang))).addElement(
                        new TD().addElement(
                            new Input("SUBMIT", "", getLabel("search", lang)))))).setAlign(
                "center"));
  }

  Table getListingTable(ParameterManager parameters, String lang) throws Exception {
    CustomTimePeriod period = getTimePeriod(parameters);

    String[] labels = null;
    String labelHeader = null;

    // The page id decides the row labels. The week summary uses the comma-separated short day
    // names, and the day summary uses hours 0 to 23. In any other mode labels stays null, so the
    // rows below expect one of these two modes.
    ReportMode mode = ReportMode.get(parameters.getInt("page"));

    if (mode == ReportMode.WEEK_SUMMARY) {
      labelHeader = getLabel("day_of_week", lang);
      labels = Utils.split(getLabel("day_names_short", lang), ",");
    }
    if (mode == ReportMode.DAY_SUMMARY) {
      labelHeader = getLabel("hour", lang);
      labels = new String[24];
      for (int i = 0; i < 24; i++)
        labels[i] = String.valueOf(i);
    }

    StatisticsManager sm = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
    // The four arrays share a row index. The loop runs over visits.length, so the others and
    // labels need at least that many entries; for example, the day summary needs 24.
    Number[] visits = sm.getVisits(period, mode);
    Number[] orders = sm.getOrders(period, mode);
    Number[] products = sm.getOrderedProducts(period, mode);
    Number[] sums = sm.getSums(period, mode);

    TableTool tt = new TableTool();
    tt.setZebra(true);
    Table table = tt.getInnerTable();
    table.addElement(tt.getHeaderRow(new String[] {
        labelHeader, getLabel("visits_legend", lang),
        getLabel("orders_legend", lang), getLabel("products_legend", lang),
        getLabel("sums_legend", lang) }));

    CurrencyFormat cFormat = ManagerFactoryLocator.getManagerFactory()
        .getSystemManager().getCurrencyFormat();

    long totalVisits = 0;
    long totalOrders = 0;
    long totalProducts = 0;
    double totalSum = 0;
    for (int i = 0; i < visits.length; i++) {
      table.addElement(tt.getRow().addElement(new TD().addElement(labels[i])).addElement(
          new TD().addElement(visits[i].toString())).addElement(
          new TD().addElement(orders[i].toString())).addElement(
          new TD().addElement(products[i].toString())).addElement(
          new TD().addElement(cFormat.format(CurrencyFormat.SIDE_ADMIN, sums[i].doubleValue()))));

      totalVisits += visits[i].longValue();
      totalOrders += orders[i].longValue();
      totalProducts += products[i].longValue();
      totalSum += sums[i].doubleValue();
    }
    // The totals row sums each column across all rows; unlike the year and month report, this
    // table has no average columns.
    table.addElement(tt.getSecondHeaderRow().addElement(
        new TD().addElement(new B(getLabel("altogether", lang)))).addElement(
        new TD().addElement(new B(String.valueOf(totalVisits)))).addElement(
        new TD().addElement(new B(String.valueOf(totalOrders)))).addElement(
        new TD().addElement(new B(String.valueOf(totalProducts)))).addElement(
        new TD().addElement(new B(cFormat.format(CurrencyFormat.SIDE_ADMIN, totalSum)))));

    return tt.getOuterTable(table).setAlign("center");
  }
}
