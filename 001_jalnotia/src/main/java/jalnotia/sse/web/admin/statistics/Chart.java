/*
 * Renders site statistics as a JPEG image for the admin web pages. doGet turns the request
 * parameters into a time period and a report mode, picks one of three chart builders by TYPE, and
 * each builder pulls its numbers from the StatisticsManager into a JFreeChart category data
 * source. doGet then applies the title, background and series paints, draws the chart into an RGB
 * BufferedImage of the requested size and streams it as a JPEG. Fonts, colours and seriesPaints
 * come from the supertypes. getLegend builds an HTML table whose colour swatches cycle through the
 * same seriesPaints, so entry n gets the same paint as series n.
 */
package jalnotia.sse.web.admin.statistics;

import com.jrefinery.chart.Axis;
import com.jrefinery.chart.BarPlot;
import com.jrefinery.chart.CategoryDataSource;
import com.jrefinery.chart.DefaultCategoryDataSource;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.NumberAxis;
import com.jrefinery.chart.PiePlot;
import com.jrefinery.chart.StandardTitle;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.statistics.MonthTimePeriod;
import jalnotia.tools.statistics.StatisticsCategory;
import jalnotia.tools.statistics.StatisticsConstants;
import jalnotia.tools.statistics.TimePeriod;
import jalnotia.tools.statistics.YearTimePeriod;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.statistics.domain.PopularityMode;
import jalnotia.workspace.statistics.domain.PopularityResult;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/** Draws statistics bar charts (reports and summaries) and popularity
  * pie charts as JPEG images. The time period is given either as
  * year/month values or as a custom start and end date. */
public class Chart extends Adminhouse 
                   implements ParameterInitializer, StatisticsConstants {
                              
   
  /**
   * Used only to log JPEG encoding failures in doGet.
   */
  private static Logger logger = Logger.getLogger(Chart.class);
               
  /** type of chart: REPORT, SUMMARY or POP_STAT */
  public static final String TYPE   = "type";
  
  /** data in comma separated list form 
    * containing values 'visits', 'orders', 'products', 'sums',
    * 'av_sums' or 'av_products'; for popularity charts the
    * popularity mode id */
  public static final String DATA   = "data";
  
  /** year of a year or month period */
  public static final String YEAR  = "year";
  
  /** month of a month period, used together with YEAR */
  public static final String MONTH = "month";
  
  /** custom start year */
  public static final String S_YEAR = "sy";
  
  /** custom start month */
  public static final String S_MONTH = "sm";
  
  /** custom start day */
  public static final String S_DAY = "sd";
  
  /** custom end year */
  public static final String E_YEAR = "ey";

  /** custom end month */
  public static final String E_MONTH = "em";
  
  /** custom end day */
  public static final String E_DAY = "ed";
  
  /**
   * Label key of the chart title. doGet resolves it through getLabel in the session language, and
   * an empty value is drawn in NO_TITLE_FONT.
   */
  public static final String TITLE = "title";
  
  /** summary type to use: week or day summary */
  public static final String SUMMARY_MODE = "mode";
  
  /** maximum number of pie slices */
  public static final String MAX = "max";
  
  /** width of the image */
  public static final String WIDTH = "w";
  
  /** height of the image */
  public static final String HEIGHT = "h";
     
  /**
   * TYPE values dispatched in doGet. Any other number falls through to the summary chart.
   */
  public static final int REPORT = 0;
  
  public static final int SUMMARY = 1;
  
  public static final int POP_STAT = 2;
  
  /**
   * Series keys accepted in DATA. Each one also forms the legend label key, such as
   * "visits_legend".
   */
  public static final String VISITS = "visits";
  public static final String ORDERS = "orders";
  public static final String PRODUCTS = "products";
  public static final String SUMS = "sums";
  public static final String AVERAGE_SUMS = "av_sums";
  public static final String AVERAGE_PRODUCTS = "av_products";
  
//***************************************************************
//*********************** METHODS *******************************
//***************************************************************

  public void initParameters(ParameterManager pm)  {
    // Day parameters are registered with 1, and width and height with 800 and 400. DATA and TITLE
    // are later read with getString, the rest with getInt.
    pm.addParameter(TYPE,   1); 
    pm.addParameter(DATA,   0);
    pm.addParameter(YEAR,   1);
    pm.addParameter(MONTH,  1);
    pm.addParameter(S_YEAR, 1);
    pm.addParameter(S_MONTH,1);
    pm.addParameter(S_DAY,  1, new Integer(1));
    pm.addParameter(E_YEAR, 1);
    pm.addParameter(E_MONTH,1);
    pm.addParameter(E_DAY,  1, new Integer(1));
    pm.addParameter(TITLE,  0); 
    pm.addParameter(SUMMARY_MODE, 1);
    pm.addParameter(MAX, 1);
    pm.addParameter(WIDTH, 1, new Integer(800));
    pm.addParameter(HEIGHT, 1, new Integer(400));
  }

  /** Writes the requested chart as a JPEG image.
    * @see #TYPE
    * @see #DATA
    * @see #YEAR
    * @see #TITLE */
  public void doGet(HttpServletRequest req, HttpServletResponse res) 
                     throws ServletException, IOException {
                         
    // The session language selects every label and title passed to getLabel further down.
    HttpSession session = getSession(req, res);
            
    String lang = (String) session.getAttribute("sse.admin.lang");
    String database = (String) session.getAttribute("sse.admin.database");
    
    ParameterManager parameters = new ParameterManager(this, req);
    
    try {
      TimePeriod period = null;
      ReportMode rMode;
      // This locale goes into the year and month periods only. Custom periods are built without
      // it.
      Locale locale = ManagerFactoryLocator.getManagerFactory().
                         getStatisticsManager().getLocale();
      // YEAR selects a report period: a month if MONTH is also given, otherwise the whole year.
      // MONTH without YEAR is ignored.
      if ( parameters.wasGiven(YEAR) ) {
        // using period type that is based on year values
        if ( parameters.wasGiven(MONTH) ) {
          period = new MonthTimePeriod(parameters.getInt(YEAR), 
                                       parameters.getInt(MONTH),
                                       locale);
          rMode = ReportMode.MONTH_REPORT;
        }
        else {
          period = new YearTimePeriod(parameters.getInt(YEAR), locale);
          rMode= ReportMode.YEAR_REPORT;
        }
      }
      else {
        // using custom period type in non-report pages
        CustomTimePeriod customPeriod = new CustomTimePeriod();
        // Start and end are each set only when their year was given, so either bound may keep
        // whatever the CustomTimePeriod constructor sets.
        if ( parameters.wasGiven(S_YEAR) )
          customPeriod.setStart(parameters.getInt(S_YEAR), 
                                parameters.getInt(S_MONTH), 
                                parameters.getInt(S_DAY));
        if ( parameters.wasGiven(E_YEAR) )
          customPeriod.setEnd(parameters.getInt(E_YEAR), 
                              parameters.getInt(E_MONTH), 
                              parameters.getInt(E_DAY));
        period = customPeriod;
        // Any SUMMARY_MODE other than the week-summary id, including an unknown one, selects the
        // day summary.
        if ( parameters.getInt(SUMMARY_MODE) == 
             ReportMode.WEEK_SUMMARY.getId() )
          rMode = ReportMode.WEEK_SUMMARY;
        else
          rMode = ReportMode.DAY_SUMMARY;
      }
      // One series per comma-separated entry. For example, "visits,orders" yields two bar series
      // in the order given.
      String[] sourceNames = Utils.split(parameters.getString(DATA), ",");     
      
      JFreeChart chart = null; 
      
      switch ( parameters.getInt(TYPE) ) {
        case REPORT: 
          chart = createReportChart(sourceNames, period, rMode, lang);
          break;
        case SUMMARY: 
          chart = createSummaryChart(sourceNames, period, rMode, lang);
          break;
        case POP_STAT:
          // For popularity charts only the first DATA entry is used, parsed as a PopularityMode
          // id. A non-numeric value throws, and the catch below wraps it.
          chart = createPopularityChart(Integer.parseInt(sourceNames[0]), 
                                        period, 
                                        parameters.getInt(MAX),
                                        lang);
          break;
        default: 
          chart = createSummaryChart(sourceNames, period, rMode, lang); 
          break;
      }
      
      // Only createReportChart returns null, when its data source cannot be built. The client then
      // gets a response with no image bytes.
      if ( chart == null ) {
        // no chart: send an empty response
        OutputStream out = res.getOutputStream();
        out.flush();
        out.close();
      }
      else {
        String title = parameters.getString(TITLE);
        if ( title.length() > 0 )
          title = getLabel(title, lang);
          
        chart.setTitle(new StandardTitle(title, 
          (title.length() == 0 ? NO_TITLE_FONT : TITLE_FONT)));
        chart.setChartBackgroundPaint(BG_COLOR);   
        chart.setSeriesPaint(seriesPaints);     
        
        // The image and the drawing rectangle use the same WIDTH and HEIGHT, so the chart fills
        // the whole image.
        BufferedImage img = new BufferedImage(parameters.getInt(WIDTH), 
                                              parameters.getInt(HEIGHT), 
                                              BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2 = null;
        try {
          g2 = img.createGraphics();
          chart.draw(g2, new Rectangle2D.Double(0, 0, 
                                                parameters.getInt(WIDTH), 
                                                parameters.getInt(HEIGHT)));
        }
        finally {
          // Releases the graphics context even if drawing throws.
          if (g2 != null) g2.dispose();
        }

        res.setContentType("image/jpeg");
        OutputStream out = res.getOutputStream();      
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
        // Highest quality; the second argument forces baseline JPEG encoding.
        param.setQuality(1.0f, true);
        
        // A failed encode is only logged, so the stream is still flushed and closed below and the
        // client receives whatever bytes were written.
        try {
          encoder.encode(img, param);
        } catch (IOException ioex) {
          // an encoding failure is only logged, not thrown
          String msg = "Error encoding jpg image: ";
          logger.warn(msg + ioex.getMessage());
        }
        	
        out.flush();
        out.close();
      }
    }
    catch (Exception e) {
      // Every checked or runtime failure, including SQL errors from the managers, leaves doGet as
      // a WorkspaceExceptionWrapper.
      throw new WorkspaceExceptionWrapper(e);
	  }
  }
  
  /**
   * Builds one bar series per source name for the given period and mode. The amounts and sums
   * flags record which kinds of series appear, which later decides the vertical axis label and its
   * decimal places.
   */
  private JFreeChart createReportChart(String[] sourceNames, 
    TimePeriod period, ReportMode mode, String lang) throws Exception {
      
    StatisticsManager sm = ManagerFactoryLocator.
                              getManagerFactory().getStatisticsManager();  
                                
    Number[][] data = 
      new Number[sourceNames.length][];
    
    String[] seriesNames = new String[sourceNames.length];
    boolean amounts = false;
    boolean sums = false;
    
    // A name matching none of the keys leaves data[i] null while still getting a legend label.
    for ( int i = 0; i < sourceNames.length; i++ ) {
      if ( sourceNames[i].equals(VISITS) ) {
        data[i] = sm.getVisits(period, mode); 
        amounts = true;
      }
      else if ( sourceNames[i].equals(ORDERS) ) {
        data[i] = sm.getOrders(period, mode);   
        amounts = true;      
      }
      else if ( sourceNames[i].equals(PRODUCTS) ) {
        data[i] = sm.getOrderedProducts(period, mode);
        amounts = true;        
      }
      else if ( sourceNames[i].equals(SUMS) ) {
        data[i] = sm.getSums(period, mode);
        sums = true;       
      }                        
      else if ( sourceNames[i].equals(AVERAGE_SUMS) ) {
        // Per-category averages: the sums series divided element-wise by the orders series.
        // calculateAverage turns categories with zero orders into 0.
        data[i] = calculateAverage(sm.getSums(period, mode), 
                                   sm.getOrders(period, mode));
        sums = true;       
      }      
      else if ( sourceNames[i].equals(AVERAGE_PRODUCTS) ) {
        // Average products per order counts as an amount series, so it draws with no fraction
        // digits unless a sums series is also present.
        data[i] = calculateAverage(sm.getOrderedProducts(period, mode), 
                                   sm.getOrders(period, mode));
        amounts = true;       
      }                       
      // An empty name gets an empty series label instead of looking up the key "_legend".
      if ( sourceNames[i].equals("") )
        seriesNames[i] = "";
      else
        seriesNames[i] = getLabel(sourceNames[i] + "_legend", lang);
    }
    
    DefaultCategoryDataSource source = null;
    try {
      source = new DefaultCategoryDataSource(seriesNames, data);
    }
    catch ( NullPointerException ex ) {
      return null;
    }    
    StatisticsCategory[] categories = 
      new StatisticsCategory[source.getCategoryCount()];
      
    
    // Categories are numbered from 1. For year periods every even index gets a blank label, so
    // only 2, 4, 6… are printed; for example, indexes 0–3 show "", "2", "", "4".
    for ( int i = 0; i < source.getCategoryCount(); i++ ) {
      if ( period instanceof YearTimePeriod ) {
        if ( i % 2 == 0 )
          categories[i] = new StatisticsCategory("");
        else
          categories[i] = new StatisticsCategory(i + 1);
      }
      else
        categories[i] = new StatisticsCategory(i + 1);
    }

    source.setCategories(categories);
    JFreeChart chart = JFreeChart.createVerticalBarChart(source);       
    
    BarPlot plot = (BarPlot)chart.getPlot(); 
    Axis horAxis = plot.getAxis(0);
    // Year periods are labelled "week" and all others "day", matching the category numbering
    // above.
    horAxis.setLabel(getLabel((period instanceof YearTimePeriod ? 
                                  "week" : "day"), lang));
    horAxis.setTickLabelFont(TICK_LABEL_FONT);
    horAxis.setShowTickMarks(true);
    horAxis.setTickMarkStroke(new BasicStroke(5));
    
    NumberAxis verAxis = (NumberAxis)plot.getAxis(1);  
    // The axis gets a label only when all series are of one kind. Mixing amounts and sums leaves
    // it unlabelled.
    if ( amounts && !sums )
      verAxis.setLabel(getLabel("amount_short", lang));
    else if ( sums && !amounts ) {
      CurrencyFormat cf = ManagerFactoryLocator.
                             getManagerFactory().
                             getSystemManager().getCurrencyFormat();
      verAxis.setLabel(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY));
    }
    verAxis.setTickLabelFont(TICK_LABEL_FONT);
    // Two decimal places appear as soon as any sums series is present, otherwise none.
    verAxis.getTickLabelFormatter().setMaximumFractionDigits((sums ? 2 : 0));
    chart.setLegend(null);
    plot.setCategoryGap(2);     
    
    return chart;   
  }
  
  /**
   * Like createReportChart but uses the summary queries. It has no average series, and a name
   * outside the four keys leaves data[i] null.
   */
  private JFreeChart createSummaryChart(String[] sourceNames, 
    TimePeriod period, ReportMode summaryMode, String lang) throws Exception {

    StatisticsManager sm = ManagerFactoryLocator.
                              getManagerFactory().getStatisticsManager();                          
    Number[][] data = 
      new Number[sourceNames.length][];
    
    String[] seriesNames = new String[sourceNames.length];
    boolean amounts = false;
    boolean sums = false;
    
    for ( int i = 0; i < sourceNames.length; i++ ) {
      if ( sourceNames[i].equals(VISITS) ) {
        data[i] = sm.getVisitsSummary(period, summaryMode); 
        amounts = true;
      }
      else if ( sourceNames[i].equals(ORDERS) ) {
        data[i] = sm.getOrderSummary(period, summaryMode);   
        amounts = true;      
      }
      else if ( sourceNames[i].equals(PRODUCTS) ) {
        data[i] = sm.getOrderedProductSummary(period, summaryMode);
        amounts = true;        
      }
      else if ( sourceNames[i].equals(SUMS) ) {
        data[i] = sm.getSumSummary(period, summaryMode); 
        sums = true;       
      }                        
      seriesNames[i] = getLabel(sourceNames[i] + "_legend", lang);
    }
    
    DefaultCategoryDataSource source = 
      new DefaultCategoryDataSource(seriesNames, data);
      
    // Week summaries use the localized comma-separated day names, and day summaries use the hours
    // 0 to 23. The remaining branch covers the month or year report mode that doGet passes when
    // YEAR is given with a summary TYPE.
    if ( summaryMode == ReportMode.WEEK_SUMMARY )
      source.setCategories(
        Utils.split(getLabel("day_names_short", lang), ","));
    else if ( summaryMode == ReportMode.DAY_SUMMARY ) {
      String[] hours = new String[24];
      for ( int i = 0; i < 24; i++ )
        hours[i] = String.valueOf(i);
      source.setCategories(hours);
    }
    else
      source.setCategories(
        Utils.split(getLabel("day_names_short", lang), ","));
    
    JFreeChart chart = JFreeChart.createVerticalBarChart(source);  
    
    // A single series needs no legend. With several series the legend is kept and only its font is
    // set.
    if ( sourceNames.length == 1 )
      chart.setLegend(null);
    else
      chart.getLegend().setSeriesFont(LEGEND_FONT);
    
    BarPlot plot = (BarPlot)chart.getPlot(); 
    Axis horAxis = plot.getAxis(0);
    horAxis.setLabel(getLabel((summaryMode == ReportMode.WEEK_SUMMARY ? 
                                  "day_of_week" : "hour"), lang));
    horAxis.setTickLabelFont(TICK_LABEL_FONT);
    horAxis.setShowTickMarks(true);
    
    NumberAxis verAxis = (NumberAxis)plot.getAxis(1);  
    if ( amounts && !sums )
      verAxis.setLabel(getLabel("amount_short", lang));
    else if ( sums && !amounts ) {
      CurrencyFormat cf = ManagerFactoryLocator.
                             getManagerFactory().
                             getSystemManager().getCurrencyFormat();
      verAxis.setLabel(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY));
    }
    verAxis.setTickLabelFont(TICK_LABEL_FONT);
    // Unlike the report chart, summaries always show whole numbers, even for sums.
    verAxis.getTickLabelFormatter().setMaximumFractionDigits(0);
    if (summaryMode == ReportMode.WEEK_SUMMARY)
      plot.setCategoryGap(20);  
        
    return chart;   
  }  

  /**
   * Builds a pie with one single-value series per popular item, plus an "others" slice. max is
   * passed straight to the popularity query.
   */
  private JFreeChart createPopularityChart(int dataType, 
    TimePeriod period, int max, String lang) throws SQLException {
    
    PopularityMode pm = PopularityMode.get(dataType);  
    StatisticsManager sm = ManagerFactoryLocator.
                              getManagerFactory().getStatisticsManager();
    PopularityResult result = sm.getPopularityStats(period, pm, max);
    
    // check if returned list has other-class
    int items = ( result.getOthersAmount() == 0 ? 
                    result.size() : result.size() + 1 );
    // items counts the named results plus one slot when the others amount is nonzero. For example,
    // 5 results and others 12 give 6 slices.
    Number[][] data = null;
    String[] serieNames = null;
    
    if ( items > 0 ) {
      data = new Number[items][];
      serieNames = new String[items];
        
      for ( int i = 0; i < result.size(); i++ ) {            
        data[i] = new Number[] { result.getAmount(i) };
        serieNames[i] = result.getName(i);        
      }
      
      // The "others" slice is always last, at index result.size(), labelled in the session
      // language.
      if ( result.getOthersAmount() != 0 ) {
        data[result.size()] = new Number[] { 
                                new Long(result.getOthersAmount()) };          
        serieNames[result.size()] = getLabel("others", lang);
      }
    }
    else {
      // With no results a single unnamed slice of value 1 is drawn, giving a full circle instead
      // of an empty data source.
      data = new Number[][] { {new Integer(1)} };
      serieNames = new String[] {""};
    }
        
    CategoryDataSource source = 
      new DefaultCategoryDataSource(serieNames, data);    
    
    JFreeChart chart = JFreeChart.createPieChart(source);
    chart.getLegend().setSeriesFont(LEGEND_FONT);    
    // The pie carries no legend of its own; getLegend can render one in HTML with the matching
    // paint order.
    chart.setLegend(null);

    PiePlot plot = (PiePlot)chart.getPlot();
    // Insets of 0 on top and left and 1 on bottom and right, so the pie fills almost the whole
    // image.
    plot.setInsets(new Insets(0, 0, 1, 1));
    plot.setDrawCircle(false);
    
    return chart;
  }
  
  /**
   * Divides numbers[i] by amounts[i] for each index and returns a Double per category, or 0 when
   * the amount is zero. amounts must be at least as long as numbers. The divisor is taken with
   * intValue, so a fractional amount is truncated first. For example, a sum of 150.0 over 4 orders
   * gives 37.5.
   */
  public static Double[] calculateAverage(Number[] numbers, Number[] amounts) {
    Double[] averages = new Double[numbers.length];
    for ( int i = 0; i < numbers.length; i++ ) {
      if ( amounts[i].intValue() != 0 )
        averages[i] = new Double((numbers[i].doubleValue() / 
                                  amounts[i].intValue()));
      else
        averages[i] = new Double(0);
    }
    return averages;
  }
  
  /**
   * Lays the names out in rows of maxColumns entries, each a 10-pixel colour swatch cell followed
   * by a name cell. If the first row runs out of names it simply ends early. Later rows are padded
   * with blank two-column cells to full width. For example, 5 names with 3 columns give one row of
   * 3 and a row of 2 plus one blank.
   */
  public static Table getLegend(String[] names, int maxColumns) {
    TableTool tt = new TableTool(1, 0);
    Table legend = tt.getInnerTable();
    boolean firstRow = true;
    int nameIndex = 0;
    while ( nameIndex < names.length ) {
      TR row = tt.getRow();
      int column = 0;
      while ( column < maxColumns ) {
        if ( nameIndex >= names.length ) {
          if ( firstRow )
            break;
          else
            // empty remaining cells
            row.addElement(new TD().setColSpan(2).addElement("&#160;"));
        }
        else { 
          row.addElement(
            new TD().addElement("&#160;").setWidth(10).setBgColor(
              Utils.toHtmlColor((Color)seriesPaints[nameIndex % seriesPaints.length])))
            .addElement(
              new TD().addElement(names[nameIndex]));
        }
        column++;
        // nameIndex advances on padding cells too, which only happens after the names are
        // exhausted, so it cannot skip a name.
        nameIndex++;
      }
      legend.addElement(row);
      firstRow = false;
    }
    // The rows built into the inner table are returned wrapped in TableTool's outer table.
    return tt.getOuterTable(legend);
  }
}
