/*
 * Builds an admin statistics page that shows popularity figures as a chart image next to a ranked
 * table, with a form for choosing the time period and the number of results. Request values come
 * through a ParameterManager. "page" selects both the title label and the PopularityMode, "max"
 * caps the number of rows, and "start"/"end" bound the period. getResultsTable puts a title, the
 * chart from getChart and the listing from getListingTable into one layout. The browser fetches
 * the chart image separately, from the Chart URL that getChartUrl builds. Table swatches take
 * their colours from Chart.seriesPaints by row position.
 */
package jalnotia.sse.web.admin.statistics;

import java.awt.Color;
import java.text.DecimalFormat;

import org.apache.ecs.html.A;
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
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.statistics.domain.PopularityMode;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A servlet to display popularity statistics.
 */
public class P231 extends StatisticsServlet
{
    /**
     * Parameter name that holds the module. getControls echoes it back as a hidden field, so a
     * resubmitted form keeps the same module.
     */
    private static final String MODULE = "mdl";

    /** Title labels, indexed by the statistics page. */
    private static final String[] POP_STAT_LABELS = {
        "visits_to_productgroups",
        "orders_from_productgroups",
        "most_popular_products",
        "reference_addresses"
        };

    /**
     * Page index whose result names are referrer addresses. getListingTable renders these names as
     * links that open in a new window instead of as plain text.
     */
    public static final int REFERER_PAGE = 3;
    /**
     * Value put in place of "max" when the submitted value is zero or negative.
     */
    public static final int MAX_DEFAULT = 10;


    /** Statistics table */
    public int cardTable() { return 23; }

    /** Registers the maximum results and module parameters */
    public void initAdditionalParameters(ParameterManager pm)
    {
        pm.addParameter("max", 1);
        pm.addParameter(MODULE, 0, "marketing");
        // Normalizing right after registration means "max" is already positive before any page
        // code reads it.
        initAdditionalParameterValues(pm);
    }

    /**
     * Corrects "max" in place. A value of 0 or -5 becomes MAX_DEFAULT (10), while a positive value
     * such as 25 is left unchanged.
     */
    public void initAdditionalParameterValues(ParameterManager pm)
    {
        //
        // max
        //
        if(pm.getInt("max") <= 0) pm.setParameter("max", MAX_DEFAULT);
    }

    public String getModule(ParameterManager parameters)
    {
        return parameters.getString(MODULE);
    }

    /**
     * Builds a two-row layout: a full-width header cell with the title, then a row with the chart
     * on the left and the listing on the right. "page" must index POP_STAT_LABELS (0 to 3),
     * otherwise the label lookup throws ArrayIndexOutOfBoundsException.
     */
    public Table getResultsTable(ParameterManager parameters, String lang) throws Exception
    {
        CustomTimePeriod period = getTimePeriod(parameters);
        String title = getLabel(POP_STAT_LABELS[parameters.getInt("page")], lang);
        // The period text is appended only when at least one bound is set, so a period with
        // neither start nor end keeps the bare label as the title.
        if(period.getStart() != null || period.getEnd() != null) {
            title += " " + period.toString(this, lang);
        }

        return new Table()
            .setWidth("100%")
            .setCellPadding(2)
            .setCellSpacing(0)
            .setAlign("center")
            .addElement(new TR()
                        .addElement(new TD()
                                    .setBgColor("#AFC7DF")
                                    .setColSpan(2)
                                    .addElement(new B(title))))
            .addElement(new TR().setVAlign("top")
                        .addElement(new TD()
                                    .setAlign("center")
                                    .addElement(getChart(parameters, lang)))
                        .addElement(new TD()
                                    .setAlign("center")
                                    .addElement(getListingTable(period, parameters, lang))));
    }


    /**
     * The form submits back to this servlet. Its row holds the period fields, the "max" text input
     * (size 5) and the submit button. The hidden module input carries the current module across
     * submits.
     */
    public Form getControls(ParameterManager parameters, String lang)  throws Exception
    {
        TableTool tt = new TableTool();

        return getControlsForm(parameters)
            .setAction(AdminRoot + "P231")
            .addElement(tt.getOuterTable(tt.getInnerTable()
                                         .addElement(tt.getHeaderRow()
                                                     .addElement(new TD().addElement(new B(getLabel("from_period", lang))))
                                                     .addElement(new TD().addElement(new B(getLabel("maximum_results", lang))))
                                                     .addElement(new TD().addElement("&#160;")))
                                         .addElement(tt.getRow()
                                                     .addElement(new TD()
                                                                 .addElement(getStartControls(parameters, lang))
                                                                 .addElement(" - ")
                                                                 .addElement(getEndControls(parameters, lang)))
                                                     .addElement(new TD()
                                                                 .setAlign("center")
                                                                 .addElement(parameters.getInput("TEXT", "max")
                                                                             .setSize(5)))
                                                     .addElement(new TD().addElement(new Input("SUBMIT",
                                                                                               "",
                                                                                               getLabel("search", lang)))))
                                         .setWidth("100%"))
                        .setAlign("center"))
            .addElement(parameters.getInput("HIDDEN", MODULE));
    }


    /**
     * Dates are expected as dot-separated day, month and year, and their parts are sent in reverse
     * as sy/sm/sd and ey/em/ed. For example, "d.m.y" splits into ["d","m","y"], giving sy=y, sm=m
     * and sd=d. A null or empty string, or one with fewer than three parts, leaves that bound out
     * of the URL. Parts after the third are ignored.
     */
    static String getChartUrl(String start, String end, int page, int max, int width, int height)
    {
        String[] startComponents = null, endComponents = null;
        if(start != null && start.length() != 0) startComponents = Utils.split(start, ".");
        if(startComponents != null && startComponents.length < 3) startComponents = null;
        if(end != null && end.length() != 0) endComponents = Utils.split(end, ".");
        if(endComponents != null && endComponents.length < 3) endComponents = null;

        // Type, data page, width, height and max are always sent. The start and end bounds are
        // added only when they parsed into three parts.
        StringBuffer url = new StringBuffer(AdminRoot).append("Chart?");
        url.append("type").append('=').append(2).append('&');
        url.append("data").append('=').append(page).append('&');
        url.append("w").append('=').append(width).append('&');
        url.append("h").append('=').append(height).append('&');
        url.append("max").append('=').append(max).append('&');
        if(startComponents != null) {
            url.append('&');
            url.append("sy").append('=').append(startComponents[2]).append('&');
            url.append("sm").append('=').append(startComponents[1]).append('&');
            url.append("sd").append('=').append(startComponents[0]);
        }
        if(endComponents != null) {
            url.append('&');
            url.append("ey").append('=').append(endComponents[2]).append('&');
            url.append("em").append('=').append(endComponents[1]).append('&');
            url.append("ed").append('=').append(endComponents[0]);
        }
        return url.toString();
    }

    /**
     * Empty "start" or "end" strings are passed on as null, so getChartUrl omits that bound. The
     * image is requested at 350 by 360 pixels and drawn with border 0.
     */
    IMG getChart(ParameterManager parameters, String lang) throws Exception
    {
        IMG img = new IMG(getChartUrl((parameters.getString("start").length() > 0) ? parameters.getString("start") : null,
                                      (parameters.getString("end").length() > 0) ? parameters.getString("end") : null,
                                      parameters.getInt("page"),
                                      parameters.getInt("max"),
                                      350,
                                      360),
                          0);

        // Turn off all status indicators when chart is loaded
        img.addAttribute("onload", "statusIndicator_hideAll();");
        return img;
    }

    /**
     * Asks the StatisticsManager for up to "max" entries of the PopularityMode chosen by "page"
     * within the period. It renders them as a zebra-striped table with colour swatch, name, amount
     * and percentage columns.
     */
    Table getListingTable(CustomTimePeriod period, ParameterManager parameters, String lang) throws Exception
    {
        ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
        StatisticsManager sm = mf.getStatisticsManager();
        PopularityMode pm = PopularityMode.get(parameters.getInt("page"));
        int maxResults = parameters.getInt("max");
        PopularityResult result = sm.getPopularityStats(period, pm, maxResults);

        TableTool tt = new TableTool();
        tt.setZebra(true);
        Table table = tt.getInnerTable();

        table.addElement(tt.getHeaderRow(new String[] { "&#160;&#160;&#160;",
                                                        getLabel("name", lang),
                                                        getLabel("amount_short", lang),
                                                        "%" }));

        DecimalFormat df = new DecimalFormat("0.0");

        // Row i takes the swatch colour seriesPaints[i modulo its length]. If the array held 8
        // paints, for example, the ninth row (i = 8) would reuse colour 0.
        for(int i = 0; i < result.size(); i++) {
            TD nameCell = new TD();
            // A null or empty name is shown as "-" rather than as an empty cell or a link.
            if((result.getName(i) == null) || (result.getName(i).length() == 0)) {
                nameCell.addElement("-");
            } else {
                // Escaping happens once, before the branch, so both the link text and the link
                // href carry the escaped name.
                String escapedName = Utils.htmlentities(result.getName(i));
                if(parameters.getInt("page") == REFERER_PAGE) {
                    nameCell.addElement(new A(escapedName, "", "_blank", escapedName));
                } else {
                    nameCell.addElement(escapedName);
                }
            }
            table.addElement(tt.getRow()
                             .addElement(new TD()
                                         .setBgColor(Utils.toHtmlColor((Color)Chart.seriesPaints[i % Chart.seriesPaints.length]))
                                         .addElement("&#160;"))
                             .addElement(nameCell)
                             .addElement(new TD().addElement(result.getAmount(i).toString()))
                             .addElement(new TD().addElement(df.format(result.getPercentage(i).doubleValue()) + '%')));
        }

        // The "others" row appears only when its amount is nonzero. Its swatch uses index
        // result.size(), the colour after the last listed row. After 10 rows, for example, it uses
        // colour 10 modulo the array length.
        if(result.getOthersAmount() != 0) {
            table.addElement(tt.getRow()
                             .addElement(new TD()
                                         .setBgColor(Utils.toHtmlColor((Color)Chart.seriesPaints[result.size() % Chart.seriesPaints.length]))
                                         .addElement("&#160;"))
                             .addElement(new TD().addElement(getLabel("others", lang)))
                             .addElement(new TD().addElement(String.valueOf(result.getOthersAmount())))
                             .addElement(new TD().addElement(df.format(result.getOthersPercentage()) + '%')));
        }

        return tt.getOuterTable(table)
            .setAlign("center");
    }
}
