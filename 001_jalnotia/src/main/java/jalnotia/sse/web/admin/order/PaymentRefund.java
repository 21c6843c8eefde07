/*
 * Handles the response to a refund form for one payment transaction, inside a popup window. doGet,
 * which POST also uses, passes the request to handleRequest. That method reads the payment method
 * id and transaction id from the path info and lets the FormRefundingPayment read the response. It
 * then records the response in the refund history and, on success for a WORKSPACE transaction,
 * fires an OrderRefundedEvent. A null result sends the opener to the P111 admin page and closes
 * the popup; any other result shows an error page that lists the received parameters.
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

import jalnotia.event.EventInvoker;
import jalnotia.event.OrderRefundedEvent;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.refund.FormRefundingPayment;
import jalnotia.sse.payment.refund.PaymentRefundResult;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class PaymentRefund extends Adminhouse {
	
	/**
	 * Used to warn when a refunded transaction was not created with the WORKSPACE caller id.
	 */
	Logger logger = Logger.getLogger(PaymentRefund.class);
	
    /**
     * POST requests take exactly the same path as GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	
        HttpSession session = this.getSession(req, res);
        
        // Session attributes choose the DBModel and the language of every label on the page.
        String database = (String)session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");

        String errorMessage = null;

        try {

        	// The escaped name/value table of all parameters appears only on the error page.
        	Enumeration pNames = req.getParameterNames();
        	Table pTable = new Table();
        	while (pNames.hasMoreElements()) {
        		String name = (String)pNames.nextElement();
        		pTable.addElement(new TR()
        				.addElement(new TD().addElement(escapeHtml(name)))
        				.addElement(new TD().addElement(escapeHtml(req.getParameter(name)))));
        	}

        	DBModel model = DBModel.getInstance(database);
        	// Null means the refund was accepted; any other value is shown as the page heading.
        	errorMessage = handleRequest(req, model, lang);
            
        	Html html = new Html();
            if (errorMessage == null) {
                
                // On success the script moves the opener to the P111 admin page and closes the
                // popup.
                html.addElement(new Body()
                		.addElement(new Script().setType("text/javascript").setLanguage("JavaScript")
                        		.addElement("window.opener.location.replace('" + AdminRoot + "P111');" +
                							"window.close()")));
                
            } else {

                Input closeButton = new Input("BUTTON", "closebutton", getLabel("close", lang));
                closeButton.setOnClick("window.close()");
                
                // The error page shows the parameters, the message and a close button, titled with
                // the refund error label.
                html.addElement(new Head().addElement(new Title(getLabel("payment_refund_error", lang))))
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
            
            out.println(doctype.toString());
            out.println(html.toString());
            // The timestamp() value follows the markup in the output.
            out.println(timestamp());
            out.flush();
            out.close();
            
        } catch (Exception e) {
            // Failures such as a non-numeric transaction id are rethrown wrapped in
            // WorkspaceExceptionWrapper instead of producing the error page.
            throw new WorkspaceExceptionWrapper(e);
        }
    }
    
    /**
     * Replaces each of < > & " ' with its entity so parameter text cannot form markup; for example
     * x>1 becomes x&gt;1, and null becomes empty text.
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
     * Parses path info /<method id>/<transaction id> in the same way as the check servlet, then
     * reads the refund response. Short texts ".", ".." and "..." mark a missing or badly formed
     * path, or a method that cannot read refund responses.
     */
    String handleRequest(HttpServletRequest req, DBModel model, String lang) throws Exception {
    	
        String pathInfo = req.getPathInfo();
        String[] smuggledData;
        
        // Without path info starting with '/', nothing is looked up.
        if (pathInfo == null || pathInfo.length() == 0 || pathInfo.charAt(0) != '/') {	
            return ".";
        }
        
        smuggledData = Utils.split(pathInfo.substring(1), "/");
        
        // A path with a single segment, such as /m1, stops here.
        if (smuggledData.length < 2) {	
            return "..";
        }
        
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());

        Payment method = pContainer.getPaymentById(smuggledData[0], null);
        
        // A null or non-refunding payment method fails this test.
        if (!(method instanceof FormRefundingPayment))
        	return "...";
        
        PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
        // A non-numeric transaction id throws NumberFormatException, which doGet wraps.
        PaymentTransaction transaction = paySession.loadTransaction(new Long(smuggledData[1]));

        PaymentRefundResult refundResult = ((FormRefundingPayment)method).readRefundResponse(req, transaction);
    	// The order id is parsed before the history is saved, so a transaction with a non-numeric
    	// order id returns without any refund history entry.
    	Long orderIds;
    	try {
    		orderIds = new Long(transaction.getOrderId());
    	} catch (NumberFormatException nfe) { 		
    		return "Invalid order id in payment transaction!";
    	}
        
        // Stores the refund result history
        paySession.saveRefundResultHistory(transaction, req, refundResult);
        
        if (refundResult == PaymentRefundResult.OK) {
        	String callerId = transaction.getCallerId();
        	// A successful refund on a transaction whose caller is not WORKSPACE is logged and
        	// rejected, after its history entry was already saved.
        	if (!callerId.equals("WORKSPACE")) {
        		logger.warn("Transaction " + transaction.getId().toString() +
        				" in db " + model.getDatabaseName() + 
        		        " is not created by Workspace but '" + callerId + "'");
                
                return "Not a Workspace payment transaction!";            	
            }
            // Refund complete
            EventInvoker.getInstance().invokeEvent(new OrderRefundedEvent(model.getDatabaseName(), orderIds));
            return null;
        } else
        	return getLabel(refundResult.getLabelKey(), lang);
           
    }
   
    /**
     * Builds /PaymentRefund/<method id>/<transaction id> on the part of the request URL before the
     * servlet path. For example, method m1 and transaction 42 end in /PaymentRefund/m1/42.
     * RefundConfirm passes this URL into the refund form, and the servlet path must occur in the
     * request URL for delete to succeed.
     */
    public static String getUrl(HttpServletRequest req, String paymentMethodId, Long transactionId) {
        
    	StringBuffer path = req.getRequestURL();
        path.delete(path.indexOf(req.getServletPath()), path.length());
        path.append("/PaymentRefund/");
        path.append(paymentMethodId);
        path.append('/');
        path.append(transactionId.toString());
        
        return path.toString();
    }
    
}
