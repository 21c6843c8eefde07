/*
 * Admin page that erases customers, products, visit statistics or orders, the last two optionally
 * limited to a date span. A request first passes through getParameters, which checks the form
 * token, runs the chosen erase through DatabaseCleanerModel and posts a notice with the result.
 * makeThePage then draws the form again. Each erase button calls the page script's act function
 * with its action code and a confirmation text, and the date buttons fill hidden fields that come
 * back as dd.MM.yyyy strings. Those strings become a CustomTimePeriod for statistics and a pair of
 * Dates for orders.
 */
package jalnotia.workspace.admin.web;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.DatabaseCleanerModel;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.FormToken;

/**
 * DatabaseCleaner
 */
public class DatabaseCleaner extends SimpleAdminServlet implements ParameterInitializer {

	/**
	 * Name of the posted action field. The codes below are what the buttons pass to act and what
	 * the switch in getParameters matches, so both sides must change together.
	 */
	private static final String ACTION               = "actn";
	/**
	 * Cancel is the value the hidden action field is rendered with. No case handles it, so posting
	 * it erases nothing.
	 */
	private static final int    ACTION_CANCEL        = 0;
	private static final int    ACTION_CLEAR_CUSTOMERS     = 1;
	private static final int    ACTION_CLEAR_PRODUCTS = 2;
	private static final int	ACTION_CLEAR_STATS = 3;
	private static final int	ACTION_CLEAR_ORDER = 4;
	
	/**
	 * Hidden field names for the order span; makeThePage renders them and getParameters reads the
	 * start and end ones.
	 */
	public static final String ORDER_PAGE = "order_page";
	public static final String ORDER_START = "order_start";
	public static final String ORDER_END = "order_end";
	
	/**
	 * Names of the buttons that open the date picker for the order span.
	 */
	public static final String ORDER_START_BUTTON = "ordrstartbtn";
	public static final String ORDER_END_BUTTON = "ordrendbtn";
	
	/**
	 * Hidden field names for the statistics span, rendered and read the same way as the order
	 * ones.
	 */
	public static final String STATS_PAGE = "stats_page";
	public static final String STATS_START = "stats_start";
	public static final String STATS_END = "stats_end";

	
	public static final String STATS_START_BUTTON = "statsstartbtn";
	public static final String STATS_END_BUTTON = "statsendbtn";
		
	/**
	 * Initial caption of every date button, shown until a date is picked.
	 */
	public static final String DATE_NOT_SELECTED = "      ...      ";
	
	
	/**
	 * Registers the action and both date triples with the manager before getParameters reads their
	 * values.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(ACTION, 1);
		
		pm.addParameter(ORDER_PAGE, 1);
		pm.addParameter(ORDER_START, 0);
		pm.addParameter(ORDER_END, 0);
		
		pm.addParameter(STATS_PAGE, 1);
		pm.addParameter(STATS_START, 0);
		pm.addParameter(STATS_END, 0);
	}

	/**
	 * The control javascript for date picker
	 */
	public void addJavaScript(Head head, ParameterManager parameters,
			HttpServletRequest req, DBModel model, String lang)
			throws Exception {			
		// Pulls in the page script that the button handlers call for act and
		// handleDateControlClick.
		head.addElement(
		new Script().setType("text/javascript").setLanguage("JavaScript1.2")
					.setSrc(BuildConstants.getHTMLRoot() + "DatabaseCleaner.js"));
		
	}

	/**
	 * The module of the page
	 */
	public String getModule(HttpServletRequest req) {
		return "system";
	}

	/**
	 * Tab 2 of tab set 3; DatabaseNumbering takes tab 3 of the same set.
	 */
	public int getTabSetId() {
		return 3;
	}
	public int getTabId() {
		return 2;
	}

	public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws SQLException, Exception {
		ParameterManager parameters = new ParameterManager(this, req);
		DatabaseCleanerModel eraser = new DatabaseCleanerModel();
		
		// Nothing runs unless an action was posted. The token check comes first, so it applies to
		// every erase below.
		if (parameters.wasGiven(ACTION)) {
			FormToken.controlForm(req, res);
			String language = (String)req.getSession().getAttribute("sse.admin.lang");
			
			int action = (parameters.getInt(ACTION));
			
			// Codes with no case, including cancel, fall through and leave the data alone.
			switch (action) {
			case ACTION_CLEAR_CUSTOMERS: {
				eraser.clearCustomers();
				addNotice(getLabel("customers_cleared", language), req);
				break;
			}
			case ACTION_CLEAR_PRODUCTS: {
				eraser.clearProducts();
				addNotice(getLabel("products_cleared", language), req);
				break;
			}
			case ACTION_CLEAR_STATS: {
				String statsStartTime = parameters.getString(STATS_START);
				String statsEndTime = parameters.getString(STATS_END);
				
				// If both bounds are empty, all statistics are cleared. If exactly one is empty,
				// the request is rejected with a notice and nothing is deleted. If both are set,
				// only that span is deleted and the number of removed entries is reported.
				if (statsStartTime.equals("") && statsEndTime.equals("")) {
					eraser.clearStats();
					addNotice(getLabel("stats_cleared", language), req);					
				} else if (statsStartTime.equals("") && !statsEndTime.equals("")
						|| !statsStartTime.equals("") && statsEndTime.equals("")){
					addNotice(getLabel("incorrect_stats_timespan", language), req);						
				} else {
					// The notice quotes the raw strings the admin picked, not the parsed period.
					int deleteCount = eraser.clearStats(getTimePeriod(statsStartTime, statsEndTime));
					addNotice(getLabel("database_timespan", language) + " " + statsStartTime + " & " + statsEndTime + " " + getLabel("stats_timespan_cleared", language) + " (" + deleteCount +" entries)", req);
				}
				break;
			}
			case ACTION_CLEAR_ORDER: {
				String orderStartTime = parameters.getString(ORDER_START);
				String orderEndTime = parameters.getString(ORDER_END);

				
				// Same three-way rule as for statistics: no dates clears every order, a single
				// date is rejected, and two dates limit the deletion.
				if (orderStartTime.equals("") && orderEndTime.equals("")) {
					int orderCount = eraser.clearOrders();
					addNotice(getLabel("orders_cleared", language) + " (" + orderCount + " orders)", req);
				} else if (!orderStartTime.equals("") && orderEndTime.equals("")
						|| orderStartTime.equals("") && !orderEndTime.equals("")){
					addNotice(getLabel("incorrect_order_timespan", language), req);						
				} else {
					// The end date is moved to the start of the following day so the chosen end
					// day is covered; the count returned is shown in the notice.
					int orderCount = eraser.clearOrders(getStartDateTime(orderStartTime), getEndDateTime(orderEndTime));
					addNotice(getLabel("database_timespan", language) + " " + orderStartTime + " & " + orderEndTime + " " + getLabel("orders_timespan_cleared", language) + " (" + orderCount + " orders)", req);
				}
				break;
			}
			}
		}
		
		return parameters;
	}

	/**
	 * Builds the form afresh on every request. The hidden date fields always start empty, so a
	 * span chosen before a post is not carried over.
	 */
	public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {		
		TableTool tt = new TableTool();
		Input orderEnd=null, orderStart=null, orderPage=null, statsEnd=null, statsStart=null, statsPage=null;
		Input clearCustomersButton = new Input("BUTTON", "clrcstmrs", getLabel("clear_customers", lang));
		// The status line is set only when act returns a true value.
		clearCustomersButton.setOnClick(
										"if (act("+ACTION_CLEAR_CUSTOMERS+", '"+getLabel("confirm_clear_customers", lang)+"'))"+
										"{" +
												"statusIndicator_setStatus"+
												"('"+getLabel("status_removing_customers", lang)+"');"+
										"}"	
		);
		
		Input clearProductsButton = new Input("BUTTON", "clrprod", getLabel("clear_products", lang));
		clearProductsButton.setOnClick(
				"if (act("+ACTION_CLEAR_PRODUCTS+", '"+getLabel("confirm_clear_products", lang)+"'))"+
				"{" +
				"statusIndicator_setStatus"+
				"('"+ getLabel("status_removing_products", lang) +"');"+
				"}"	
		);

		Input clearStatsButton = new Input("BUTTON", "clrvststats", getLabel("clear_stats", lang));
		clearStatsButton.setOnClick(
				"if (act("+ACTION_CLEAR_STATS+", '"+getLabel("confirm_clear_stats", lang)+"'))"+
				"{" +
				"statusIndicator_setStatus"+
				"('"+getLabel("status_removing_stats", lang)+"');"+
				"}"
		);

		Input clearOrderButton = new Input("BUTTON", "clrorder", getLabel("clear_order", lang));
		clearOrderButton.setOnClick(
				"if (act("+ACTION_CLEAR_ORDER+", '"+getLabel("confirm_clear_order", lang)+"'))"+
				"{" +
				"statusIndicator_setStatus"+
				"('"+getLabel("status_removing_orders", lang)+"');"+
				"}"
		);
		
		// Each date button hands its matching hidden field, reached as document.form plus the
		// field name, to the picker along with the admin root. That path is why the form below is
		// named form.
		Input orderEndButton = new Input("BUTTON", ORDER_END_BUTTON, DATE_NOT_SELECTED);
		orderEndButton.setOnClick("handleDateControlClick(document.form."+ORDER_END+", "+Adminhouse.AdminRoot+")");
		
		Input orderStartButton = new Input("BUTTON", ORDER_START_BUTTON, DATE_NOT_SELECTED);
		orderStartButton.setOnClick("handleDateControlClick(document.form."+ORDER_START+", "+Adminhouse.AdminRoot+")");
			  // Empty hidden values are what getParameters reads as no date chosen, which selects
			  // the clear-everything branch.
			  orderEnd = new Input("HIDDEN", ORDER_END, "");
			  orderStart = new Input("HIDDEN", ORDER_START, "");
			  orderPage = new Input("HIDDEN", ORDER_PAGE, "");
		
		Input statsEndButton = new Input("BUTTON", STATS_END_BUTTON, DATE_NOT_SELECTED);
		statsEndButton.setOnClick("handleDateControlClick(document.form."+STATS_END+", "+Adminhouse.AdminRoot+")");
		
		Input statsStartButton = new Input("BUTTON", STATS_START_BUTTON, DATE_NOT_SELECTED);
		statsStartButton.setOnClick("handleDateControlClick(document.form."+STATS_START+", "+Adminhouse.AdminRoot+")");	
			  statsEnd = new Input("HIDDEN", STATS_END, "");
			  statsStart = new Input("HIDDEN", STATS_START, "");
			  statsPage = new Input("HIDDEN", STATS_PAGE, "");
			  
		// Sections appear in this order: products, orders with a span, customers, then statistics
		// with a span. Every section except the last ends with a rule.
		Table customerTable = tt.getInnerTable();
		customerTable.setWidth(250)
					 .addElement(	 tt.getRow().addElement(
								 new TD().addElement(
									new B().addElement(
										getLabel("clear_desc_products", lang)
									)
								)
							)
							.addElement(tt.getRow()
										.addElement(new TD().setAlign("right")
														.addElement(clearProductsButton)
										)
							).addElement(tt.getRow().addElement(new TD().addElement(new HR())))
					 )
					 .addElement(	 tt.getRow().addElement(
							 			new TD().addElement(
							 					new B().addElement(
							 							getLabel("clear_desc_order", lang)
							 					)
							 			)
							 )
						.addElement(tt.getRow().addElement(
										new TD().addElement(getLabel("database_timespan", lang)+ "   ")
														.addElement(orderStartButton)
														.addElement("   -   ")
														.addElement(orderEndButton)
										)
						)
						.addElement(tt.getRow()
								.addElement(new TD().setAlign("right")
												.addElement(clearOrderButton))).addElement(tt.getRow()
								.addElement(new TD().addElement(new HR())))
					 )
					.addElement(	 tt.getRow().addElement(
							 			new TD().addElement(
							 					new B().addElement(
							 						getLabel("clear_desc_customer", lang)
							 					)
							 			)
					)
					.addElement(tt.getRow().addElement(
								new TD().setAlign("right")
												.addElement(clearCustomersButton))
					).addElement(tt.getRow()
							.addElement(new TD().addElement(new HR())))
					 )
					 .addElement(tt.getRow()
							.addElement(
								new TD().addElement(
									new B().addElement(
										getLabel("clear_desc_stats", lang)
									)
								)
							)
			 		 .addElement(tt.getRow().addElement(
										new TD().addElement(
												getLabel("database_timespan", lang)+ "   ")
												.addElement(statsStartButton)
												.addElement("   -   ")
												.addElement(statsEndButton)))
			 		.addElement(tt.getRow().addElement(
									new TD().setAlign("right")
													.addElement(clearStatsButton))
			 		)
					);
		
		// The hidden action field is rendered as cancel, so a submit that does not change it
		// erases nothing.
		return new Form("DatabaseCleaner", "POST", "application/x-www-form-urlencoded")
			.setName("form")
			.addElement(FormToken.getTokenParameterHtml(req))
			.addElement(orderStart)
			.addElement(orderEnd)
			.addElement(orderPage)
			.addElement(statsStart)
			.addElement(statsEnd)
			.addElement(statsPage)
			.addElement(new BR())
			.addElement(tt.getOuterTable(customerTable).setAlign("center"))
			.addElement(new BR())
			.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));
	}
	
 	/**
 	 * A bound is used only when it has exactly three dot-separated parts; otherwise that side of
 	 * the period stays unset. Parts are read as day, month and year and passed in reverse, so
 	 * D.M.Y gives setStart(Y, M, D). A non-numeric part makes parseInt throw
 	 * NumberFormatException.
 	 */
 	private CustomTimePeriod getTimePeriod(String start, String end) {
 		CustomTimePeriod period =new CustomTimePeriod();
 		if (start.length() != 0) {
 			String[] startStrings = Utils.split(start, ".");
 			if (startStrings.length == 3) {
 				int[]startComponents = new int[3];
 				for (int i = 0; i < 3; i++) {
 					startComponents[i] = Integer.parseInt(startStrings[i]);
 				}
 				period.setStart(startComponents[2], startComponents[1], startComponents[0]);
 			}
 		}
 		
 		if (end.length() != 0) {
 			String[] endStrings = Utils.split(end, ".");
 			if (endStrings.length == 3) {
 				int[]endComponents = new int[3];
 				for (int i = 0; i < 3; i++) {
 					endComponents[i] = Integer.parseInt(endStrings[i]);
 				}
 				period.setEnd(endComponents[2], endComponents[1], endComponents[0]);
 			}
 		}
 		return period;
 	}

 	/**
 	 * Parses a dd.MM.yyyy string to midnight of that day in the default time zone. If parsing
 	 * fails, the current time is returned instead.
 	 */
 	private Date getStartDateTime(String date) {
 		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
 		Date dateTime = new Date();
 		try {
 			dateTime = formatter.parse(date);
 		} catch (Exception er) {}
 		
 		return dateTime;
 	}
 	

 	/**
 	 * If parsing fails, the exception also skips the one-day shift, and the current time is
 	 * returned unchanged.
 	 */
 	private Date getEndDateTime(String date) {
 		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
 		Date dateTime = new Date();
 		try {
 			dateTime = formatter.parse(date);
 			GregorianCalendar gc = new GregorianCalendar();
 			gc.setTime(dateTime);
 			// the end day itself is included
 			gc.add(Calendar.DATE, 1);
 			dateTime = gc.getTime();
 		} catch (Exception er) {}
 		
 		return dateTime;
 	}
}
