/*
 * Keeps the Procountor integration settings as named database options, one option per setting.
 * Each getter and setter passes an index constant to get or set, which look up the option key in
 * KEYS and, when an option is first written, its text in DESCRIPTIONS. The main method switches
 * the send-sale-invoices flag of one named database from the command line.
 */
package jalnotia.integrations.procountor;

import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.Options;

/**
 * The client-specific parameters are saved as database parameters.
 */
public class ProcountorConfiguration {
	
	private static Logger logger = Logger.getLogger(ProcountorConfiguration.class);
	
	// Template tags used in template-files
	public static final String NAME_TAG = "$NAME$";
	public static final String PASSWORD_TAG = "$PASSWORD$";
	public static final String SUBMIT_TAG = "$SUBMIT$";
	public static final String IN_USE_MESSAGE_TAG = "$IN_USE_MESSAGE$";
	public static final String FORM_START_TAG = "$FORM_START$";
	public static final String FORM_END_TAG = "$FORM_END$";
	
	// Configurable parameters
	private final int SECRET_KEY = 0;
	private final int PROCOUNTOR_ID = 1;
	private final int TEMPLATE = 2;
	private final int SUBMIT_LABEL = 3;
	private final int E_INVOICE_ADDRESS = 4;
	private final int USER_ID_IN_USE_MESSAGE = 5;
	private final int SEND_SALE_INVOICES = 6;
	
	/**
	 * KEYS and DESCRIPTIONS are indexed by the constants above, so both arrays must keep the same
	 * order and length. For example, SEND_SALE_INVOICES = 6 selects procountor_send_sale_invoices
	 * and its description.
	 */
	private final String[] KEYS = { 
		"procountor_secretkey",
		"procountor_id",
		"procountor_login_template",
		"procountor_submit_label",
		"procountor_e_invoice_address",
		"procountor_user_id_in_use_message",
		"procountor_send_sale_invoices"};
	
	private final String[] DESCRIPTIONS = {
		"Secret key used to build a secure link (with md5 hash) from procountor to this workspace organization.",
		"Organization's id in procountor. (should be unique id in procountor.)",
		"Template for the login page, needed whan a new customer comes from procountor",
		"Text used in the login page template's submit button",
		"Organization's einvoiceaddress. Required when the organization wants workspace orders sent to procountor for accounting",
		"Error message label used in login page if the user tries to register with a user id which is already in use",
		"Send sale invoices to procountor. Used if the administrator is also a procountor-user."
		};	
	
	private DBModel model;
	
	public ProcountorConfiguration(DBModel model) {
		this.model = model;
	}
	
	/**
	 * An unset option comes back as an empty string, so no getter returns null.
	 */
	private String get(int keyIndex) {
		String val = Options.get(model, KEYS[keyIndex]);
		// null -> ""
		if(val==null) val = "";
		return val;
	}
	
	/**
	 * Tries an update first. When Options.set reports that nothing was updated, the option is
	 * added with its description, so the first write of a setting creates it.
	 */
	private void set(int keyIndex, String val) {
		boolean updated = Options.set(model, KEYS[keyIndex], val);
		if(!updated) Options.add(model, KEYS[keyIndex], val, DESCRIPTIONS[keyIndex]);
	}
	
	public void setSecretKey(String secretKey) {
		set(SECRET_KEY, secretKey);
	}
	
	public String getSecretKey() {
		return get(SECRET_KEY);
	}
	
	public void setProcountorId(String id) {
		set(PROCOUNTOR_ID, id);
	}
	
	public String getProcountorId() {
		return get(PROCOUNTOR_ID);
	}
	
	public void setLoginTemplate(String loginTemplate) {
		set(TEMPLATE, loginTemplate);
	}
	
	public String getLoginTemplate() {
		return get(TEMPLATE);
	}
	
	public void setSubmitLabel(String submitLabel) {
		set(SUBMIT_LABEL, submitLabel);
	}
	
	public String getSubmitLabel() {
		return get(SUBMIT_LABEL);
	}
	
	public void setEInvoiceAddress(String eInvoiceAddress) {
		set(E_INVOICE_ADDRESS, eInvoiceAddress);
	}
	
	public String getEInvoiceAddress() {
		return get(E_INVOICE_ADDRESS);
	}

	public void setUserIdInUseMessage(String userIdInUseMessage) {
		set(USER_ID_IN_USE_MESSAGE, userIdInUseMessage);
	}
	
	public String getUserIdInUseMessage() {
		return get(USER_ID_IN_USE_MESSAGE);
	}
	
	/**
	 * Stored as the text "true" or "false".
	 */
	public void setSendSaleInvoices(boolean val) {
		set(SEND_SALE_INVOICES, Boolean.valueOf(val).toString());
	}
	
	public boolean isSendSaleInvoices() {
		// Boolean.valueOf is true only for the text "true", ignoring case. A missing option, which
		// reads as an empty string, therefore means false.
		return Boolean.valueOf(get(SEND_SALE_INVOICES)).booleanValue();
	}
	
	/**
	 * Parameters: <dbname> <true|false>
	 * Two possible options: activate or deactivate the procountor integration
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		logger.debug("Used to activate/deactivate the ProCountor-integration where the administrator's sale invoices are sent to ProCountor for invoicing.\n\n" 
					+ "Usage: java jalnotia.integrations.procountor.ProcountorConfiguration [dbname] [true|false]"
					+ "\n\n");
		
		try {
			// Requires exactly two arguments, the database name and "true" or "false". Any other
			// input logs an error and returns before the database is opened.
			if(args.length!=2) {
				logger.error("Illegal parameters.");
				return;
			}
			else if(!args[1].equals("true") && !args[1].equals("false"))  {
				logger.error("Second parameter must be 'true' or 'false'.");
				return;
			}
			else {
				logger.debug("Trying to modify the configuration...");
				
				// Opens the named database, then builds the configuration on top of it.
				DBModel model = DBModel.getInstance(args[0]);
				ProcountorConfiguration conf = new ProcountorConfiguration(model);
				
				if(args[1].equals("true")) {
					conf.setSendSaleInvoices(true);
					logger.debug("Integration activated!");
				}
				else {
					conf.setSendSaleInvoices(false);
					logger.debug("Integration deactivated.");
				}
			}
		}
		catch(Exception ex) {
			// Any failure, including one while opening the database, is only logged, and main
			// returns normally.
			logger.error("Error occured", ex);
		}
	}
	
}
