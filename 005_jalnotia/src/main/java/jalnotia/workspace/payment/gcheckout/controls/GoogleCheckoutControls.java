/*
 * Runs one order command on a payment transaction for an admin request and returns the updated
 * control panel markup. doGet reads the transaction id and an action code, loads the transaction
 * and rejects it unless it uses the googlecheckout payment method. It then maps the action to a
 * Commands call and turns the outcome into a success or failure label key. The label keys and a
 * refresh flag go to the GoogleCheckoutControlsPrinter created in init, which renders the control
 * block. The action constants are shared with that printer, which writes the charge or ship code
 * into its command button.
 */
package jalnotia.workspace.payment.gcheckout.controls;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.payment.gcheckout.Commands;
import jalnotia.workspace.payment.gcheckout.message.TrackingData;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class GoogleCheckoutControls extends Adminhouse
							     implements ParameterInitializer {
	/**
	 * Label key for a command that returned false; it is shown after the command's own label.
	 */
	private static final String DEFAULT_FAILURE_LABEL = "gcheckout_command_failed";

	private static final String DEFAULT_SUCCESS_LABEL = "gcheckout_command_sent";

	private static final Logger logger = 
							Logger.getLogger(GoogleCheckoutControls.class);
	
	/**
	 * A request with this action code only re-renders the panel and sends nothing.
	 */
	protected static final int NO_ACTION = 0;
	
	protected static final int ACTION_REFUND_AND_CANCEL = 1;
	protected static final int ACTION_ADD_TACKING_DATA = 2;
	protected static final int ACTION_SEND_MESSAGE = 3;
	protected static final int ACTION_CHARGE = 4;
	protected static final int ACTION_SHIP = 5;
	protected static final int ACTION_CANCEL = 6;

	private static final String PARAM_TRANSACTION_ID = 
													  "transaction_id";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_CANCEL_REASON = "cancel_reason";
	private static final String PARAM_CANCEL_COMMENT = "cancel_comment";
	private static final String PARAM_TRACKING_CARRIER = "tracking_carrier";
	private static final String PARAM_TRACKING_NUMBER = "tracking_number";
	private static final String PARAM_MESSAGE_EMAIL = "message_email";
	private static final String PARAM_MESSAGE_TEXT = "message_text";
	
	/**
	 * Created once in init and reused by every request; each print call copies the printer's
	 * shared template, so one request's output never leaks into another's.
	 */
	GoogleCheckoutControlsPrinter controlPrinter;
	
	@Override
	public void init() throws ServletException {
		this.controlPrinter = new GoogleCheckoutControlsPrinter();
	}
	
	public void initParameters(ParameterManager pm) {
		// No default is given, so doGet checks wasGiven before reading the id and answers 400 when
		// it is absent.
		pm.addParameter(PARAM_TRANSACTION_ID, 4);
		
		// Defaults to NO_ACTION, so a request without an action just renders the current state.
		pm.addParameter(PARAM_ACTION, 1,
						new Integer(NO_ACTION));
		
		pm.addParameter(PARAM_CANCEL_REASON, 0);
		pm.addParameter(PARAM_CANCEL_COMMENT, 0);
		
		pm.addParameter(PARAM_TRACKING_CARRIER, 0);
		pm.addParameter(PARAM_TRACKING_NUMBER, 0);
		
		pm.addParameter(PARAM_MESSAGE_EMAIL, 3);
		pm.addParameter(PARAM_MESSAGE_TEXT, 0);
	}
	
	protected void doGet(HttpServletRequest req,
									   HttpServletResponse res) 
								    					throws ServletException,
									  						   IOException {
		HttpSession session = getSession(req, res, null, "order");
		logger.debug("GoogleCheckoutControls.doGet");
		
		// The database name is only used in log messages.
		String db = (String)session.getAttribute("sse.admin.database");
		String lang = (String)session.getAttribute("sse.admin.lang");
		
		// Labels are looked up in the admin's session language and are used both for the messages
		// here and for the rendered panel.
		LabelResource labels = new LabelResource(this, lang);
		try {
			ParameterManager params = new ParameterManager(this, req);

			if (params.wasGiven(PARAM_TRANSACTION_ID)) {
				PaymentSession paySession = ManagerFactoryLocator
						.getManagerFactory().getPersister().getPaymentSession();
				
				long trId = params.getLong(PARAM_TRANSACTION_ID);
				logger.debug("Transaction id: " + trId);
				PaymentTransaction tr = paySession.loadTransaction(trId);
				// An unknown transaction id is treated as a bad request, not a server error.
				if (tr == null) {
					logger.warn("Invalid request: PaymentTransaction #" + trId
							+ " does not exist in database " + db);
					res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				} else if (!tr.getPaymentMethod().equals("googlecheckout")) {
					logger.warn("Invalid request: PaymentTransaction #" + trId
							+ " does not use GoogleCheckout but " 
							+ tr.getPaymentMethod());
					res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				} else {
					// These stay null when no command runs, so the printer gets null messages and
					// renders the panel without a notice.
					String successLabel = null;
					String failureLabel = null;
					String commandLabel = null;
					// Set only after a successful cancel, charge or ship, which change the order
					// state, and passed to the printer as waitRefresh.
					boolean refresh = false;
					
					// The provider and Commands are only built when an action was requested.
					if (params.getInt(PARAM_ACTION) != NO_ACTION) {
						PaymentProvider pp = PaymentProvider.getInstance(
								ManagerFactoryLocator.getManagerFactory()
									.getPersister().getModel());
						
						// The cast expects the provider to return a GoogleCheckoutPayment for this
						// key; any other type throws ClassCastException, which the outer catch
						// turns into a 500.
						GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pp
								.getPaymentMethod("googlecheckout");
						Commands commands = new Commands(
								gcp.getMessageSender(),
								ManagerFactoryLocator.getManagerFactory()
										.getPersister());
						
						// Codes without a case fall to default and leave every label null, so the
						// panel is shown with no message.
						switch (params.getInt(PARAM_ACTION)) {
						case ACTION_REFUND_AND_CANCEL:
							commandLabel = "gcheckout_cancel";
							if (commands.refundAndCancel(tr,
									params.getString(PARAM_CANCEL_REASON),
									params.getString(PARAM_CANCEL_COMMENT))) {
								refresh = true;
								successLabel = DEFAULT_SUCCESS_LABEL;
							} else {
								failureLabel = DEFAULT_FAILURE_LABEL;
							}
							break;
						case ACTION_ADD_TACKING_DATA:
							commandLabel = "gcheckout_add_tracking";
							String carrierName = params.getString(
													PARAM_TRACKING_CARRIER);
							TrackingData.Carrier carrier = null;
							try {
								// An unknown carrier name raises IllegalArgumentException and is
								// reported as a failure without sending anything. A missing name
								// makes valueOf throw NullPointerException instead, which reaches
								// the outer catch and gives a 500.
								carrier = TrackingData.Carrier.valueOf(
																carrierName);
							} catch (IllegalArgumentException iae) {
								logger.warn("Invalid carrier name: "
																+ carrierName);
								failureLabel = "gcheckout_invalid_carrier";
								// This break leaves the switch, so no tracking data is sent after
								// the invalid-carrier label is set.
								break;
							}
							if (commands.addTrackingData(tr, carrier,
									params.getString(PARAM_TRACKING_NUMBER))) {
								successLabel = DEFAULT_SUCCESS_LABEL;
							} else {
								failureLabel = DEFAULT_FAILURE_LABEL;
							}
							break;
						case ACTION_SEND_MESSAGE:
							commandLabel = "gcheckout_send_message";
							if (commands.sendBuyerMessage(tr,
									params.getBoolean(PARAM_MESSAGE_EMAIL),
									params.getString(PARAM_MESSAGE_TEXT))) {
								successLabel = DEFAULT_SUCCESS_LABEL;
							} else {
								failureLabel = DEFAULT_FAILURE_LABEL;
							}
							break;
						case ACTION_CHARGE:
							commandLabel = "gcheckout_charge";
							if (commands.charge(tr)) {
								successLabel = DEFAULT_SUCCESS_LABEL;
								refresh = true;
							} else {
								failureLabel = DEFAULT_FAILURE_LABEL;
							}
							break;
						case ACTION_SHIP:
							commandLabel = "gcheckout_ship";
							if (commands.deliverOrder(tr, null, null, true)) {
								successLabel = DEFAULT_SUCCESS_LABEL;
								refresh = true;
							} else {
								failureLabel = DEFAULT_FAILURE_LABEL;
							}
							break;
						default:
							break;
						}
					}
					// The response is written only for a valid transaction; the error branches use
					// sendError instead.
					res.setContentType(getContentType());
					Writer out = res.getWriter();
					try {

						String successMessage = null;
						if (successLabel != null) {
							// The message is the command's label, then ": ", then the outcome
							// label, each resolved through LabelResource.
							successMessage = labels.getLabel(commandLabel) + ": "
									+ labels.getLabel(successLabel);
						}
						String failureMessage = null;
						if (failureLabel != null) {
							failureMessage = labels.getLabel(commandLabel) + ": "
									+ labels.getLabel(failureLabel);
						}
						String controls = controlPrinter
								.printControlDivContents(tr, successMessage,
										failureMessage, refresh, labels);
						out.write(controls);
						out.flush();
					} finally {
						// The writer is closed in finally, so it is closed even when rendering
						// throws.
						out.close();
					}
				}
			} else {
				logger.warn("Transaction id not given");
				res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e) {
			// Any exception from loading, the command or rendering is logged and answered with
			// 500.
			logger.error("Exception in GoogleCheckoutControls", e);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
