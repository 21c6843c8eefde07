/*
 * Renders an admin statistics report for a whole year or for one month as a single HTML page.
 * doGet fills in missing year and month values and then builds three parts: a form with the year
 * and month selectors, a set of chart images loaded from the Chart servlet, and a table listing
 * visits, orders, products and sums per period. The MODE parameter decides between year and month.
 * It selects which selectors appear, which TimePeriod and ReportMode are passed to
 * StatisticsManager, and whether chart URLs carry a month. A status indicator is set to a loading
 * message when the page is written and hidden again once the sums chart image has loaded.
 */
package jalnotia.sse.web.admin.statistics;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.tools.statistics.MonthTimePeriod;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.tools.statistics.YearTimePeriod;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Registers its own request parameters through initParameters, which ParameterManager calls back
 * when doGet creates it with this servlet.
 */
public class P211 extends Adminhouse implements ParameterInitializer {
  private static final long serialVersionUID = 1L;

  /* parameters */
  public static final String MODE = "mode";
  public static final String YEAR = "year";
  public static final String MONTH = "month";

  public static final int YEAR_MODE = 1;
  public static final int MONTH_MODE = 2;
  /**
   * Pixel sizes that getChartUrl sends to the Chart servlet as w and h; the product chart also
   * uses the visit/order size.
   */
  private static final int VISIT_ORDER_CHART_W = 500;
  private static final int VISIT_ORDER_CHART_H = 250;
  private static final int SUM_CHART_W = 500;
  private static final int SUM_CHART_H = 250;

  /**
   * MONTH defaults to -1, which getChartUrl reads as "no month" and so leaves out of the chart
   * URL, giving a year-wide chart.
   */
  public void initParameters(ParameterManager pm) {
    pm.addParameter(MODE, 1);
    pm.addParameter(YEAR, 1);
    pm.addParameter(MONTH, 1, new Integer(-1));
  }

  /**
   * POST, as sent by the controls form, and GET render the same page.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    doGet(req, res);
  }

  /**
   * Creates the page.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    /* read the given parameters */
    ParameterManager parameters = new ParameterManager(this, req);
    HttpSession session = getSession(req, res, "marketing", null);
    String lang = (String) session.getAttribute("sse.admin.lang");

    try {
      Calendar now = new GregorianCalendar();

      // A missing year becomes the current year. MONTH is filled only in month mode, so year mode
      // keeps -1. Calendar.MONTH is zero-based, which matches the option values 0 to 11 and the
      // index into the month name list.
      if (!parameters.wasGiven(YEAR)) parameters.setParameter(YEAR, now.get(Calendar.YEAR));
      if (parameters.getInt(MODE) == MONTH_MODE && !parameters.wasGiven(MONTH))
        parameters.setParameter(MONTH, now.get(Calendar.MONTH));

      StatisticsManager sm = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
      ElementContainer content = new ElementContainer();
      content.addElement(getControls(parameters, sm, lang));

      // The title is built from a label, then the month name in month mode, then the year. For
      // example, MONTH 2 picks the third comma-separated entry of "month_names".
      String title = getLabel(parameters.getInt(MODE) == MONTH_MODE ? "month_report" : "year_report",
          lang)
          + " ";
      if (parameters.getInt(MODE) == MONTH_MODE)
        title += Utils.split(getLabel("month_names", lang), ",")[parameters.getInt(MONTH)] + " ";
      title += parameters.getInt(YEAR);

      content.addElement(new Table()
          .setWidth("100%")
          .setCellPadding(2)
          .setCellSpacing(0)
          .setAlign("center")
          .addElement(
              new TR().addElement(new TD().setBgColor("#AFC7DF").addElement(new B(title))))
          .addElement(
              new TR().addElement(
                  new TD().addElement(getChartTable(parameters, lang))))
          .addElement(
              new TR().addElement(
                  new TD().addElement(getListingTable(parameters, sm, lang)))));

      // The inline script shows the loading text when the page is written. getChartTable adds an
      // onload handler that hides the indicator once the sums chart has loaded.
      Document document = new Document().setDoctype(new Doctype.Html40Transitional()).setHtml(
          new Html().addElement(getHead()).addElement(
              getBody().addElement(
                  new Script().setType("text/javascript").setLanguage("JavaScript").addElement(
                      "statusIndicator_setStatus('" + getLabel("status_loading_stats", lang)
                          + "');")).addElement(
                  getCardTable(session, 21, parameters.getInt(MODE), content,
                      "marketing"))));

      /* set the content type of the HTTP response */
      res.setContentType(getContentType());

      /* write the document to the HTTP response */
      PrintWriter out = res.getWriter();
      out.println(document.toString());
      out.println(timestamp());
      out.flush();
      out.close();
    } catch (Exception e) {
      // Any failure, including one from StatisticsManager or chart URL encoding, reaches the
      // container as a WorkspaceExceptionWrapper.
      throw new WorkspaceExceptionWrapper(e);
    }
  }

  private Form getControls(ParameterManager parameters, StatisticsManager sm, String lang) {
    // The year list runs from the earliest recorded year up to the current year and marks the
    // requested year as selected. If the earliest year is after the current one, the list is
    // empty.
    int earliestYear = sm.getEarliestYear();
    int currentYear = new GregorianCalendar().get(Calendar.YEAR);
    Select yearSelect = new Select(YEAR);
    for (int i = earliestYear; i <= currentYear; i++)
      yearSelect.addElement(new Option(String.valueOf(i)).addElement(String.valueOf(i))
          .setSelected(i == parameters.getInt(YEAR)));

    TD monthCell = new TD();
    String[] monthNames = Utils.split(getLabel("month_names", lang), ",");

    // Month mode adds a month selector whose values are 0 to 11 and whose texts come from the
    // localized names. Year mode puts a non-breaking space in the cell so the row keeps its
    // layout.
    if (parameters.getInt(MODE) == MONTH_MODE) {
      Select monthSelect = new Select(MONTH);
      for (int i = 0; i < 12; i++)
        monthSelect.addElement(new Option(String.valueOf(i)).addElement(monthNames[i]).setSelected(
            parameters.getInt(MONTH) == i));

      monthCell.addElement(getLabel("month", lang) + ": ").addElement(monthSelect);
    } else {
      monthCell.addElement("&#160;");
    }

    // The form posts back to P211. MODE travels as a hidden input so the chosen mode survives a
    // submit, while year and month come from the selectors.
    return new Form("P211", "POST", "application/x-www-form-urlencoded")
        .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        .addElement(
            new Table().setAlign("center").addElement(
                new TR().addElement(
                    new TD().addElement(getLabel(YEAR, lang) + ": ").addElement(yearSelect)).addElement(
                    monthCell).addElement(
                    new TD().addElement(new Input("SUBMIT", "", getLabel("search", lang))))))
        .addElement(parameters.getInput("HIDDEN", MODE));
  }

  /**
   * Builds a Chart servlet URL with type 0. For series {"sums","av_sums"}, 500x250, title "sums"
   * and month 3, it gives
   * "...Chart?type=0&data=sums,av_sums&w=500&h=250&title=sums&year=<year>&month=3". The title is
   * the raw label key, URL-encoded with the WWW charset.
   */
  private static String getChartUrl(int year, int month, String[] series, int width, int height,
      String title) throws UnsupportedEncodingException {
    StringBuffer url = new StringBuffer(AdminRoot).append("Chart?");
    url.append("type").append('=').append(0).append('&');
    url.append("data").append('=').append(Utils.join(series, ",")).append('&');
    url.append("w").append('=').append(width).append('&');
    url.append("h").append('=').append(height).append('&');
    url.append("title").append('=').append(
        URLEncoder.encode(title, WorkspaceDefaults.getCharsetWWW()));
    url.append('&').append(YEAR).append('=').append(year);
    if (month != -1) url.append('&').append(MONTH).append('=').append(month);
    return url.toString();
  }

  /**
   * Makes three chart images: visits with orders, products with average products, and sums with
   * average sums. Each sits in its own centered row with a localized legend under it.
   */
  private Table getChartTable(ParameterManager parameters, String lang) throws Exception {
    String[] visitOrderLabels = new String[] { "visits", "orders" };
    String[] productLabels = new String[] { "products", "av_products" };
    String[] sumLabels = new String[] { "sums", "av_sums" };

    IMG visitOrderChart = new IMG(getChartUrl(parameters.getInt(YEAR), parameters.getInt(MONTH),
        visitOrderLabels, VISIT_ORDER_CHART_W, VISIT_ORDER_CHART_H, "visits_and_orders"), 0);
    IMG productChart = new IMG(getChartUrl(parameters.getInt(YEAR), parameters.getInt(MONTH),
        productLabels, VISIT_ORDER_CHART_W, VISIT_ORDER_CHART_H, "products"), 0);
    IMG sumChart = new IMG(getChartUrl(parameters.getInt(YEAR), parameters.getInt(MONTH),
        sumLabels, SUM_CHART_W, SUM_CHART_H, "sums"), 0);

    // The sums chart is the last image in the table, and only its onload ends the loading status.
    sumChart.addAttribute("onload", "statusIndicator_hideAll();");

    return new Table().setAlign("center").addElement(
        new TR().addElement(
            new TD().setAlign("center").addElement(visitOrderChart).addElement(new BR()).addElement(
                Chart.getLegend(getNamesForLegend(visitOrderLabels, lang), 1))
                .addElement(new BR()))).addElement(
        new TR().addElement(
            new TD().setAlign("center").addElement(productChart).addElement(new BR()).addElement(
                Chart.getLegend(getNamesForLegend(productLabels, lang), 1))
                .addElement(new BR()))).addElement(
        new TR().addElement(
            new TD().setAlign("center").addElement(sumChart).addElement(new BR()).addElement(
                Chart.getLegend(getNamesForLegend(sumLabels, lang), 1))));
  }

  /**
   * Maps each series key to the label "<key>_legend"; the listing header uses the same keys, so
   * chart legends and columns stay in step.
   */
  private String[] getNamesForLegend(String[] labels, String lang) {
    String[] names = new String[labels.length];
    for (int i = 0; i < labels.length; i++)
      names[i] = getLabel(labels[i] + "_legend", lang);
    return names;
  }

  /**
   * Produces one table row per period returned by StatisticsManager, then a totals row. Week
   * numbers are used in year mode and day numbers in month mode.
   */
  Table getListingTable(ParameterManager parameters, StatisticsManager sm, String lang)
      throws Exception {
    Locale locale = sm.getLocale();
    // Year mode is the default. Month mode replaces both the period and the report mode so that
    // the queries below cover one month.
    ReportMode mode = ReportMode.YEAR_REPORT;
    TimePeriod period = new YearTimePeriod(parameters.getInt(YEAR), locale);
    if (parameters.getInt(MODE) == MONTH_MODE) {
      period = new MonthTimePeriod(parameters.getInt(YEAR), parameters.getInt(MONTH), locale);
      mode = ReportMode.MONTH_REPORT;
    }

    // The four arrays are read by the same row index. The loop length comes from visits, so the
    // other arrays need at least as many entries.
    Number[] visits = sm.getVisits(period, mode);
    Number[] orders = sm.getOrders(period, mode);
    Number[] products = sm.getOrderedProducts(period, mode);
    Number[] sums = sm.getSums(period, mode);

    TableTool tt = new TableTool();
    tt.setZebra(true);
    Table table = tt.getInnerTable();
    table.addElement(tt.getHeaderRow(new String[] {
        getLabel(parameters.getInt(MODE) == YEAR_MODE ? "week" : "day", lang),
        getLabel("visits_legend", lang), getLabel("orders_legend", lang),
        getLabel("products_legend", lang), getLabel("sums_legend", lang),
        getLabel("av_products_legend", lang), getLabel("av_sums_legend", lang) }));

    CurrencyFormat cFormat = ManagerFactoryLocator.getManagerFactory()
        .getSystemManager().getCurrencyFormat();
    // "0.#" gives at most one decimal place: 3.5 stays "3.5", 10/3 becomes "3.3" and 4.0 becomes
    // "4".
    DecimalFormat dFormat = new DecimalFormat("0.#");

    long totalVisits = 0;
    long totalOrders = 0;
    long totalProducts = 0;
    double totalSum = 0;
    for (int i = 0; i < visits.length; i++) {
      // A period without orders shows averages of 0 rather than dividing by zero. For example, 7
      // products over 2 orders gives 3.5.
      double avProducts = (orders[i].longValue() == 0 ? 0.0 : products[i].doubleValue()
          / orders[i].longValue());
      double avSums = (orders[i].longValue() == 0 ? 0.0 : sums[i].doubleValue()
          / orders[i].longValue());

      table.addElement(tt.getRow()
          .addElement(new TD().setAlign("right").addElement(String.valueOf(i + 1))).addElement(
              new TD().setAlign("right").addElement(visits[i].toString())).addElement(
              new TD().setAlign("right").addElement(orders[i].toString())).addElement(
              new TD().setAlign("right").addElement(products[i].toString())).addElement(
              new TD().setAlign("right").addElement(cFormat.format(CurrencyFormat.SIDE_ADMIN, sums[i].doubleValue())))
          .addElement(
              new TD().setAlign("right").addElement(dFormat.format(avProducts))).addElement(
              new TD().setAlign("right").addElement(cFormat.format(CurrencyFormat.SIDE_ADMIN, avSums))));

      totalVisits += visits[i].longValue();
      totalOrders += orders[i].longValue();
      totalProducts += products[i].longValue();
      totalSum += sums[i].doubleValue();
    }
    // The totals row computes its averages from the summed counts rather than from the row
    // averages. For example, rows of 1 product/1 order and 9 products/3 orders give 10/4 = 2.5.
    table.addElement(tt.getSecondHeaderRow().addElement(
        new TD().setAlign("right").addElement(new B(getLabel("altogether", lang)))).addElement(
        new TD().setAlign("right").addElement(new B(String.valueOf(totalVisits)))).addElement(
        new TD().setAlign("right").addElement(new B(String.valueOf(totalOrders)))).addElement(
        new TD().setAlign("right").addElement(new B(String.valueOf(totalProducts)))).addElement(
        new TD().setAlign("right").addElement(new B(cFormat.format(CurrencyFormat.SIDE_ADMIN, totalSum)))).addElement(
        new TD().setAlign("right").addElement(
            new B(dFormat.format(totalOrders != 0 ? totalProducts / (double) totalOrders : 0.0)))).addElement(
        new TD().setAlign("right").addElement(
            new B(cFormat.format(CurrencyFormat.SIDE_ADMIN, totalOrders != 0 ? totalSum / totalOrders : 0.0)))));

    return tt.getOuterTable(table).setAlign("center");
  }
}
