/*
 * Shows a confirmation box before a payment transaction is refunded. doPost, which doGet delegates
 * to, loads the transaction named by the transaction parameter, resolves its payment method, and
 * parses and checks the sum parameter. It then asks the PaymentSession for a refund form that
 * carries PaymentRefund's URL. When all checks pass, the box shows the amount with an accept
 * button that submits the form into a popup named refundwindow; otherwise it shows only a message
 * and a cancel button.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.tools.ui.web.TabGenerator;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class RefundConfirm extends Adminhouse {
    
    Logger logger = Logger.getLogger(RefundConfirm.class);
    /**
     * Request parameter names read by doPost: the id of the transaction to refund and the sum to
     * refund.
     */
    public static final String TRANSACTION_ID = "transaction";
    public static final String REFUNDABLE_SUM = "sum";
    /**
     * Long.parseLong throws NumberFormatException when the parameter is missing or not numeric.
     * Ids below 1 return null, and doPost then renders the box with no form and an empty order
     * number.
     */
    PaymentTransaction getPaymentTransaction(HttpServletRequest req, PaymentSession paySession) {
        long id = Long.parseLong(req.getParameter(TRANSACTION_ID));
        if (id < 1)
            return null;
        else
            return paySession.loadTransaction(new Long(id));
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        
        // The session is obtained with the "order" argument before the form token is checked.
        HttpSession session = getSession(req, res, null, "order");

        FormToken.controlForm(req, res);
        
        String lang = (String)session.getAttribute("sse.admin.lang");

        PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
        
        PaymentTransaction transaction = getPaymentTransaction(req, paySession);
        // The display format has two decimals and a comma separator, so 12.5 shows as 12,50.
        DecimalFormat df = getDecimalFormat("0.00", ',');
        // Parsing uses the default locale's number format, so the decimal separator accepted in
        // the sum depends on the server locale, not on the display format above.
        NumberFormat lenientDecimalFormat = NumberFormat.getNumberInstance(); 
        String refundableSum = req.getParameter(REFUNDABLE_SUM);
        
        Payment pMethod = null;
        Form refundForm = null;
        String message = null;
        double sum = 0;

        if (transaction != null) {
            try {
                PluginServiceLocator locator = PluginServiceLocator.getInstance();
                PaymentContainer pContainer = locator.getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getPersister().getDatabase());
                pMethod = pContainer.getPaymentById(transaction.getPaymentMethod(), null);
                // The sum is parsed only after the method lookup; if the lookup throws, sum stays
                // 0.
                sum = lenientDecimalFormat.parse(refundableSum).doubleValue();
            } catch (PaymentMethodNotAvailableException pe) {
                pMethod = null;
                message = getLabel("refund_paymentmethod_not_found", lang);
            } catch (ParseException pe) {
                message = getLabel("refund_sum_invalid", lang);
            } catch (Exception e) {
                // Any other failure is logged with the order id and reported with a generic label.
                message = getLabel("refund_error_found", lang);
                logger.error("Failed to refund the order ["+transaction.getOrderId()+"]",e);
            }
            
            // These checks run after the try and overwrite any message set there. For example,
            // when parsing fails sum stays 0, so the final message is refund_sum_invalid. A sum
            // equal to the total cost passes.
            if (sum > transaction.getTotalCost()) {
                message = getLabel("refunded_amount_too_high", lang);
            }

            if (sum <= 0) {
                message = getLabel("refund_sum_invalid", lang);
            }

            try {
                if (pMethod != null) {
                    // A form is requested only for a resolved method, with PaymentRefund's URL for
                    // this method and transaction. If the first call returns null, refundForm
                    // stays null and the box is empty.
                    if (paySession.getRefundForm(transaction, PaymentRefund.getUrl(req, pMethod.getPaymentId(), transaction.getId()), sum, req) != null) {
                        refundForm = paySession.getRefundForm(transaction, PaymentRefund.getUrl(req, pMethod.getPaymentId(), transaction.getId()), sum, req)
                        .setName("refundform")
                        .setTarget("refundwindow");
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                logger.error("Failed to refund the order ["+transaction.getOrderId(),e);
            } catch (UnsupportedEncodingException e) {
                logger.error("Failed to refund the order ["+transaction.getOrderId(),e);
            } catch (PaymentMethodNotAvailableException pmna) {
                logger.error("Payment method not available for order ["+transaction.getOrderId(),pmna);
            } catch (Exception e) {
                logger.error("Unknown exception while retrieving refund form.",e);
            }
            
            Input button = new Input("BUTTON", "accept", getLabel("make_refund", lang));
            // The click opens a 700 by 600 popup named refundwindow, then submits the form named
            // refundform, whose target is that popup.
            button.setOnClick("javascript:openSimpleWindow('refundwindow', '', 700, 600);document.forms['refundform'].submit();");
            
            Input cancel = new Input("BUTTON", "cancel", getLabel("cancel_button", lang));
            cancel.setOnClick("javascript:window.close()");
            
            // Any message discards the gateway form and the accept button. The message and the
            // cancel button then go into a plain GET form that points back to RefundConfirm.
            if (message != null) {
                button = null;
                refundForm = new Form("RefundConfirm",  "GET", "application/x-www-form-urlencoded")
                .setName("refundform").setTarget("refundwindow")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
            } else
                message = getLabel("refunding_amount", lang) + " " + df.format(sum) + " " + transaction.getCurrencyCode();
            
            if (refundForm != null) {
                refundForm.addElement(new BR());
                refundForm.addElement(new BR());
                refundForm.addElement(message);
                refundForm.addElement(new BR());
                refundForm.addElement(new BR());
                refundForm.addElement(new BR());
                if (button != null)
                    refundForm.addElement(button);
                // Non-breaking spaces separate the accept and cancel buttons.
                refundForm.addElement("&#160;");
                refundForm.addElement("&#160;");
                refundForm.addElement("&#160;");
                refundForm.addElement(cancel);
            }
            
        }
        
        TabGenerator tg = new TabGenerator(HtmlRoot + "pics/", this);
        
        Document document = new Document().setDoctype(new Doctype.Html40Transitional())
        .setHtml(new Html()
        .addElement(getHead()
        .addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot() + "open.js")))
        .addElement(getBody()
        .addElement(tg.getBox(refundForm, Utils.replace(getLabel("payment_refund_confirm", lang), "#ORDER_NUMBER#", transaction != null ? transaction.getOrderId() : "") ))));
        
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        document.output(out);
        out.flush();
        out.close();
        
    }
    /**
     * getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once the
     * symbols are set back; for example ("0.00", ',') formats 3 as 3,00.
     */
    protected DecimalFormat getDecimalFormat(String format, char decimalSeparator) {
        DecimalFormat df = new DecimalFormat(format);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        df.setDecimalFormatSymbols(symbols);
        return df;
    }
    
    /**
     * GET requests go through the same confirmation logic as POST.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doPost(req, res);
    }
    
}
