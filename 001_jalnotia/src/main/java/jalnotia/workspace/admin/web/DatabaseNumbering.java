/*
 * Admin page that sets the number the next new customer and the next order will receive.
 * makeThePage fills two text fields with suggestions: the customer manager's peeked next number
 * and the largest order number plus one. Each button posts its action code through the page
 * script's act function. getParameters checks the form token and reads the posted number. It hands
 * the number to the customer manager or the order session only when it is positive, and posts an
 * error otherwise.
 */
package jalnotia.workspace.admin.web;

import java.net.MalformedURLException;
import java.net.URL;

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

import jalnotia.orders.OrderSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * DatabaseNumbering
 */
public class DatabaseNumbering extends SimpleAdminServlet implements ParameterInitializer {
	/**
	 * The action codes must match the values passed to act in makeThePage and the cases in
	 * getParameters.
	 */
	private static final String ACTION             = "actn";
	private static final int    ACTION_CANCEL      = 0;
	private static final int    ACTION_SET_CUSTOMER_NUMBER   = 1;
	private static final int    ACTION_SET_ORDER_NUMBER   = 2;

	/**
	 * Text field names for the two proposed start numbers.
	 */
	private static final String NEW_CUSTOMER_START_NUMBER		= "ncsn";
	private static final String NEW_ORDER_START_NUMBER			= "nosn";

	/**
	 * Registers the action and both number fields before getParameters reads them.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(ACTION, 1);
		pm.addParameter(NEW_CUSTOMER_START_NUMBER, 4);
		pm.addParameter(NEW_ORDER_START_NUMBER, 4);
	}

	/**
	 * The control javascript for the page
	 */
	public void addJavaScript(Head head, ParameterManager parameters,
			HttpServletRequest req, DBModel model, String lang)
			throws Exception {			
		// Loads the page script that supplies act for the two buttons.
		head.addElement(
		new Script().setType("text/javascript").setLanguage("JavaScript1.2")
					.setSrc(BuildConstants.getHTMLRoot() + "DatabaseNumbering.js"));
	}

	/**
	 * The module of the page
	 */
	public String getModule(HttpServletRequest req) {
		return "system";
	}

	/**
	 * Tab 3 of tab set 3, next to the cleaner page on tab 2.
	 */
	public int getTabSetId() {
		return 3;
	}
	public int getTabId() {
		return 3;
	}

	public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws Exception {
		ParameterManager parameters = new ParameterManager(this, req);
		// Nothing changes unless an action was posted. The form token is checked before either
		// counter is touched.
		if (parameters.wasGiven(ACTION)) {
			FormToken.controlForm(req, res);
			String language = (String)req.getSession().getAttribute("sse.admin.lang");
			
			int action = (parameters.getInt(ACTION));
			switch (action) {
				case ACTION_SET_CUSTOMER_NUMBER: {
					// Starts at zero, so a value that fails to parse (the exception is caught
					// below) lands in the error branch just like zero or a negative number.
					long nextCustomerNumber = 0;
					try {
						nextCustomerNumber = parameters.getLong(NEW_CUSTOMER_START_NUMBER);
					} catch (NumberFormatException nfe){}
					
					// Only a positive value is stored. For example, 0, -5 or text all post
					// invalid_customer_number and leave the counter untouched.
					if(nextCustomerNumber > 0){
							CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
							manager.setNextCustomerNumber(nextCustomerNumber);
							addNotice(getLabel("customer_number_set", language), req);
					}else{
						addError(getLabel("invalid_customer_number", language), req);
					}
					break;
				}
				case ACTION_SET_ORDER_NUMBER: {
					long nextOrderNumber = 0;
					try {
						nextOrderNumber = parameters.getLong(NEW_ORDER_START_NUMBER);
					} catch (NumberFormatException nfe){}
					
					if(nextOrderNumber > 0){
						// Order numbers are set through the persister's order session rather than
						// through a manager.
						OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
						oSession.setNextOrderNumber(nextOrderNumber);
						addNotice(getLabel("order_number_set", language), req);
					}else{
						addError(getLabel("invalid_order_number", language), req);
					}
					break;
				}
				// Cancel and unknown codes do nothing.
				default: {
						break;
				}
			}
		}
		return parameters;
	}
	
	/**
   	* Check validity of a URL.<br>
   	* 
   	* @param uri Absolute URL string.
   	* @return Boolean to indicate the validity.
   	*/
   	public static boolean isValidURL(final String uri){
   		try{    
   			// Only the URL constructor's syntax check is done and no connection is opened. A
   			// string with an unknown protocol also counts as invalid.
   			new URL(uri);
   			return true;
   			}
   		catch (MalformedURLException e){
   			return false;
   		}
   	}	
	
	/**
	 * Both fields are filled with values read at render time, so the page proposes the current
	 * stored state rather than the last posted number.
	 */
	public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {		
		TableTool tt = new TableTool();
		
		// Both buttons call act with null instead of a confirmation text.
		Input setCustomerNumberButton = new Input("BUTTON", "stcstmrnmbr", getLabel("set_customer_number", lang));
		setCustomerNumberButton.setOnClick("return act("+ACTION_SET_CUSTOMER_NUMBER+", null)");		
		
		CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
		Input newCustomerNumber = new Input("TEXT", NEW_CUSTOMER_START_NUMBER, manager.peekNextCustomerNumber().toString());
		newCustomerNumber.setSize(10);
		
		Input setOrderNumberButton = new Input("BUTTON", "stordrnmbr", getLabel("set_order_number", lang));
		setOrderNumberButton.setOnClick("return act("+ACTION_SET_ORDER_NUMBER+", null)");
		
		OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
		// Suggests one past the largest stored order number; for example, a largest number of 1500
		// shows 1501.
		Long orderNr = oSession.getLargestOrderNumber() + 1l;		
		Input newOrderNumber = new Input("TEXT", NEW_ORDER_START_NUMBER, orderNr.toString());
		newOrderNumber.setSize(10);		
		
		// The order section comes first, then a rule, then the customer section.
		Table customerTable = tt.getInnerTable();
		customerTable.addElement(tt.getRow().addElement(
							new TD().addElement(new B().addElement(
								 "  " + 
								 getLabel("set_order_number", lang) + 
								 "     ")).addElement(newOrderNumber)															
					)
			.addElement(tt.getRow().addElement(new TD().setAlign("right").addElement(setOrderNumberButton))
				).addElement(tt.getRow().addElement(new TD().addElement(new HR()))))
		.addElement(tt.getRow().addElement(
				new TD().addElement(new B().addElement(
							 "  " +
							 getLabel("set_customer_number", lang) +
							 "     ")).addElement(newCustomerNumber)
						)
			.addElement(tt.getRow().addElement(new TD().setAlign("right").addElement(setCustomerNumberButton)))
		)
		;
		
		// The hidden action field starts as cancel, so a plain submit changes neither counter.
		return new Form("DatabaseNumbering", "POST", "application/x-www-form-urlencoded")
			.addElement(FormToken.getTokenParameterHtml(req))
			.addElement(new BR())
			.addElement(tt.getOuterTable(customerTable).setAlign("center"))
			.addElement(new BR())
			.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));
	}
}
