/*
 * Handles the response to a payment check form for one payment transaction, inside a popup window.
 * doGet, which POST also uses, passes the request to handleRequest. handleRequest reads the
 * payment method id and transaction id from the path info, lets the FormCheckablePayment read the
 * response, and turns the result into null or an error message. Null makes the popup send its
 * opener to the P111 admin page and close itself; a message renders an error page that lists the
 * received parameters. getUrl builds a path in the same shape that handleRequest parses.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.Title;
import org.apache.log4j.Logger;

import jalnotia.orders.OrderPaymentEventInvoker;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.FormCheckablePayment;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentCheckResult;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class PaymentCheck extends Adminhouse {
	
	/**
	 * Used to warn about transactions that handleRequest rejects after they were loaded.
	 */
	Logger logger = Logger.getLogger(PaymentCheck.class);
	
    /**
     * POST requests take exactly the same path as GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	
        HttpSession session = this.getSession(req, res);
        
        // The database attribute selects the DBModel, and the language attribute selects every
        // label shown on the page.
        String database = (String)session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");

        String errorMessage = null;

        try {

        	// Every request parameter is escaped into a two-column name/value table first, but the
        	// table is only added to the page when handleRequest returns an error.
        	Enumeration pNames = req.getParameterNames();
        	Table pTable = new Table();
        	while (pNames.hasMoreElements()) {
        		String name = (String)pNames.nextElement();
        		pTable.addElement(new TR()
        				.addElement(new TD().addElement(escapeHtml(name)))
        				.addElement(new TD().addElement(escapeHtml(req.getParameter(name)))));
        	}

        	DBModel model = DBModel.getInstance(database);
        	// Null means success; any other value becomes the heading text of the error page.
        	errorMessage = handleRequest(req, model, lang);
            
        	Html html = new Html();
            // On success the page has no visible content: its script replaces the opener's
            // location with the P111 admin page and closes the popup.
            if (errorMessage == null) { 
                html.addElement(new Body()
                		.addElement(new Script().setType("text/javascript").setLanguage("JavaScript")
                        		.addElement("window.opener.location.replace('" + AdminRoot + "P111');" +
                							"window.close()")));
                
            } else {

                // The error page holds the parameter table, the message as a heading and a button
                // that closes the popup.
                Input closeButton = new Input("BUTTON", "closebutton", getLabel("close", lang));
                closeButton.setOnClick("window.close()");
                
                html.addElement(new Head().addElement(new Title(getLabel("payment_check_error", lang))))
                	.addElement(new Body()
                			.addElement(pTable)
                			.addElement(new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                					.addElement(new Table().setAlign("center")
                							.addElement(new TR().addElement(new TD().setAlign("center")
                									.addElement(new H2(errorMessage))))
                									.addElement(new TR().addElement(new TD().setAlign("center")
                											.addElement(closeButton))))));
            }
            
            Doctype doctype = new Doctype.Html40Transitional();
            res.setContentType(this.getContentType());
            PrintWriter out = res.getWriter();
            
            // Output order is doctype, then the markup, then the value of timestamp().
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();
            
        } catch (Exception e) {
            // Any failure, including a non-numeric transaction id in the path, is rethrown wrapped
            // in WorkspaceExceptionWrapper instead of rendering the error page.
            throw new WorkspaceExceptionWrapper(e);
        }
    }
    
    /**
     * Escapes the five HTML-special characters, and null becomes "". For example, a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Expects path info of the form /<method id>/<transaction id>, for example /m1/42 giving the
     * pieces m1 and 42. Malformed input stops early with the short texts ".", ".." or "...".
     * Payment events fire only for an OK result whose amount matches, from a transaction whose
     * caller is WORKSPACE and whose order id is numeric.
     */
    String handleRequest(HttpServletRequest req, DBModel model, String lang) throws Exception {
    	
        String pathInfo = req.getPathInfo();
        String[] smuggledData;
        
        // Missing path info, or path info not starting with '/', stops before anything is looked
        // up.
        if (pathInfo == null || pathInfo.length() == 0 || pathInfo.charAt(0) != '/') {	
            return ".";
        }
        
        smuggledData = Utils.split(pathInfo.substring(1), "/");
        
        // Both the method id and the transaction id are required; any further segments are
        // ignored.
        if (smuggledData.length < 2) {	
            return "..";
        }
        
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());

        Payment method = pContainer.getPaymentById(smuggledData[0], null);
        
        // Only methods that can read a check form response get past this point; a null method also
        // fails the instanceof test.
        if (!(method instanceof FormCheckablePayment))
        	return "...";
        
        PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
        // new Long throws NumberFormatException for a non-numeric second segment, and doGet wraps
        // and rethrows it.
        PaymentTransaction transaction = paySession.loadTransaction(new Long(smuggledData[1]));
        
        PaymentCheckResult checkResult = ((FormCheckablePayment)method).readCheckFormResponse(req, transaction);
        
        PaymentCheckResult.Code code = checkResult.getResultCode();
        
        // PAYMENT_NOT_FOUND is treated like success, so the popup reloads its opener and closes,
        // but no payment events are invoked.
        if (code == PaymentCheckResult.Code.PAYMENT_NOT_FOUND)
        	return null;
        else if (code == PaymentCheckResult.Code.FAILED)
        	return getLabel("payment_check_failed", lang);
        else if (code == PaymentCheckResult.Code.BANK_ERROR)
        	return getLabel("payment_check_error", lang);
        else if (code == PaymentCheckResult.Code.FAILED_RETURN_MAC) 
        	return getLabel("invalid_payment_check_mac", lang);
        else if (code == PaymentCheckResult.Code.OK) {
        	// The charged amount must equal the transaction total exactly; a larger or smaller
        	// amount is reported as a wrong amount.
        	if (checkResult.getChargedAmount() != transaction.getTotalCost()) 
        		return getLabel("wrong_payment_check_amount", lang);
        	
        	String callerId = transaction.getCallerId();
            String orderIdStr = transaction.getOrderId();
        	// Only transactions whose caller id is WORKSPACE are matched to an order; others are
        	// logged and rejected with a fixed message.
        	if (!callerId.equals("WORKSPACE")) {
        		logger.warn("Transaction " + transaction.getId().toString() +
        				" in db " + model.getDatabaseName() +  
        				" is not created by Workspace but '" + callerId + "'");
                
        		return "Not a Workspace payment transaction!";
            } else {
            	Long orderId;
            	try {
            		// The order id is stored on the transaction as text. A non-numeric value is
            		// logged and returned as a message rather than thrown.
            		orderId = new Long(orderIdStr);
            	} catch (NumberFormatException nfe) {
            		logger.warn("Transaction " + transaction.getId().toString() +
            				" in db " + model.getDatabaseName() +  
            				" has invalid order id: " + orderIdStr);
            		
            		return "Invalid order id in payment transaction!";
            	}
            	
            	// invoke the payment events
            	OrderPaymentEventInvoker.getInstance().invokePaymentEvents(model.getDatabaseName(), 
            			orderId, transaction.getPaymentMethod());
                return null;
            }
        } else
        	return "Unknown payment check result code!";
    }

    /**
     * Cuts the request URL at the first occurrence of the servlet path, then appends
     * /PaymentCheck/<method id>/<transaction id>. For example, with method m1 and transaction 42
     * the result is the part before the servlet path plus /PaymentCheck/m1/42. The servlet path
     * must occur in the request URL, because indexOf returning -1 makes delete throw.
     */
    public static String getUrl(HttpServletRequest req, String paymentMethodId, Long transactionId) {
        
    	StringBuffer path = req.getRequestURL();
        path.delete(path.indexOf(req.getServletPath()), path.length());
        path.append("/PaymentCheck/");
        path.append(paymentMethodId);
        path.append('/');
        path.append(transactionId.toString());
        
        return path.toString();
    }
    
}
