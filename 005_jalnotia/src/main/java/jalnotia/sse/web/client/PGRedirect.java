/*
 * Servlet that checks a payment request and answers with a page that submits the bank's payment
 * form on its own. validateRequest needs TransactionId, Organization and Hash, and the
 * organization must equal the manager factory's database name. Only then does it return a
 * PaymentSession. doGet loads the transaction, checks the MD5 hash, accepts only PENDING
 * transactions, builds a PGComplete return URL and gets the payment form. With no form it
 * redirects to the return URL. Otherwise makeRedirect writes the auto-submitting page, using the
 * Payment's encoding for the charset. Every path ends by flushing the response.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Comment;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Meta;
import org.apache.log4j.Logger;

import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.workspace.Persister;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * <p>
 * Servlet which responsibility is
 * receive commit-request from client,
 * do some processing, i.e. lookup PaymentMethod and generate Form for redirect,
 * like for card information page/screen.
 * </p>
 */
public class PGRedirect extends HttpServlet {

	private static Logger logger = Logger.getLogger(PGRedirect.class);
	
	/**
	 * Used for request decoding and for the hash bytes. The output page charset comes from the
	 * Payment instead.
	 */
	private static final String CHARSET = "UTF-8";
	
    private static final String TRANSACTION_ID = "TransactionId";
    private static final String ORGANIZATION_ID = "Organization";
    private static final String HASH = "Hash";
    

    public static final int PARAMETERS_VALIDATE_FAILED = 1;
    public static final int REDIRECT_PROCESS_FAILED = 2;
    
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		res.setContentType("text/html");
		req.setCharacterEncoding(CHARSET);
		
		PaymentSession paySession = null;

		Persister persister = null;
        
        try {
        	
            // Null means a missing parameter or an organization that is not the database name. The
            // 400 message lists only missing parameters, so it is empty in the second case.
            paySession = validateRequest(req);
            
            if (paySession == null) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, reportMissingParameters(req));
                return;
            }
        	
            String organization = req.getParameter(ORGANIZATION_ID);
            
            persister = ManagerFactoryLocator.getManagerFactory().getPersister();
            
            if (persister == null) {
                logger.warn("Organization:" + organization + " not found!");
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "Organization:" + organization + " NOT FOUND!\n");
                return;
            }

            // A non-numeric TransactionId throws NumberFormatException, which the outer catch
            // reports as a 500.
            PaymentTransaction transaction = paySession.loadTransaction(new Long(req.getParameter(TRANSACTION_ID)));
            
            if( transaction == null ) {
                logger.warn("Transaction with given Id" + req.getParameter(TRANSACTION_ID) + " NOT FOUND!");
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "Transaction with given Id:" +  req.getParameter(TRANSACTION_ID) + " NOT FOUND!\n");
                return;
            }
            
        	// The hash uses the persister's database value rather than the Organization parameter,
        	// followed by the session's payment API hash key. For example, id 42 and database
        	// "shop1" hash "42shop1" plus the key.
        	MD5 md5 = new MD5(transaction.getId() + persister.getDatabase() + paySession.getPaymentAPIHashKey());

            // Upper-casing both strings makes the hex comparison ignore case.
            if (!MessageDigest.isEqual(md5.toString().toUpperCase().getBytes(CHARSET),
                                       req.getParameter(HASH).toUpperCase().getBytes(CHARSET))) {
                logger.warn("MD5 hash doesn't match!");
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "MD5 hash doesn't match!\n");
                return;
            }
            
            // Any status other than PENDING is refused, so a transaction can only be sent to the
            // bank while pending.
            if( transaction.getStatus() != PaymentTransaction.Status.PENDING ) {
            	logger.warn("Payment transaction #" + transaction.getId().toString() + " is already processed.");
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Payment transaction has already been processed!");
                return;
            }

            // The return URL ends in "/?". With payment method "card" and id 42 it ends in
            // "PGComplete/card/42/?".
            String returnUrl = ShopEngine.getClientURL(persister.getModel())
                    + "PGComplete/" + transaction.getPaymentMethod() + "/" + transaction.getId().toString() +"/?";

            Form form = paySession.getPaymentForm(transaction, returnUrl);

            if (form != null) {
                // Target "_top" makes the submission replace the whole browser window even when
                // this page sits inside a frame.
                form.setName("paymentform").setTarget("_top").addElement(new Input("SUBMIT", "submitBtn", "To bank"));
            } else {
                res.sendRedirect(returnUrl);
                return;
            }
            
            // The persister and transaction are passed so makeRedirect can look up the Payment
            // that decides the page encoding.
            makeRedirect(form, res, persister, transaction);

        } catch (Exception e) {
            // Any unexpected exception becomes a 500 whose message carries the exception text.
            logger.error("Processing payment redirection to bank failed.", e);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unspecified error: " + e.toString());
        } finally {
            res.flushBuffer();
        }
    }
	
	/**
	 * Lists each absent parameter on its own line. It returns an empty string when all three are
	 * present.
	 */
	private String reportMissingParameters(final HttpServletRequest req) {

        StringBuffer errorBuf = new StringBuffer();

        if (req.getParameter(TRANSACTION_ID) == null) {
        	errorBuf.append(TRANSACTION_ID).append(" parameter missing!\n");
        }

        if (req.getParameter(ORGANIZATION_ID) == null) {
        	errorBuf.append(ORGANIZATION_ID).append(" parameter missing!\n");
        }

        if (req.getParameter(HASH) == null) {
        	errorBuf.append(HASH).append(" parameter missing!\n");
        }

        return errorBuf.toString();
    }
	
    /**
     * Returns a session only when all three parameters are present and the Organization value
     * exactly equals the factory's database name. Factory exceptions propagate to doGet's catch.
     */
    private PaymentSession validateRequest(final HttpServletRequest req) throws Exception {

        String transactionID = req.getParameter(TRANSACTION_ID);
        String organisation = req.getParameter(ORGANIZATION_ID);
        String hash = req.getParameter(HASH);

        PaymentSession session = null;

        if ((transactionID != null) && (organisation != null) && (hash != null)) {

        	String database = ManagerFactoryLocator.getManagerFactory().getDatabaseName();

            if( organisation.equals(database) ) {
                session = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
            } else {
                logger.error("Asked for illegal organization '"+organisation+"', should be '"+database);
            }
        }

        return session;
    }

	/**
     * Added time-stamp on generated page.
     * Appears when viewing the page source.
     *
     * @return String timestamp - current time as an HTML comment
     */
    private static final String timestamp() {

        // Formats the current time in US long style using the JVM default time zone.
        DateFormat gmt = DateFormat.getDateTimeInstance( 
                                                             DateFormat.LONG, 
                                                             DateFormat.LONG, 
                                                             Locale.US
                                                             );

        String timestamp = gmt.format( new Date() );

        // An HTML comment keeps the time in the page source without showing it.
        Comment comment = new Comment( "Page generation time: "+timestamp );

        return comment.toString();
    }	

    /**
     * Builds and writes the auto-submitting page. A null form gets a 500 instead.
     */
    private void makeRedirect(Form form, HttpServletResponse res, Persister persister, PaymentTransaction transaction) throws PaymentMethodNotAvailableException, Exception {
		
        if (form != null) {

            Html html = new Html();

            Doctype doctype = new Doctype.Html40Transitional();

            Body body = new Body();
            // The onload handler submits forms[0], the payment form placed in the body.
            body.setOnLoad("JavaScript:this.document.forms[0].submit();");
            body.setBgColor("#FFFFFF")
                .addElement(new BR())
                .addElement(new BR())
                .addElement(form);

            // Fetches the Payment for this transaction through a fresh getPaymentSession call. Its
            // content type encoding sets both the meta tag and the response header.
            Payment payment = persister.getPaymentSession().getPaymentById(transaction);
            
            Head head = new Head().addElement(
                new Meta()
                    .setHttpEquiv("Content-Type")
                    .setContent("text/html; charset="+payment.getContentTypeEncoding())
            );

            html.addElement(head).addElement(body);

            // The past Expires value and no-cache directives stop the redirect page from being
            // cached.
            res.setHeader("Expires", "Sun, 1 Jan 1995 12:00:00 GMT");
            res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
            // addHeader keeps the earlier Cache-Control value instead of overwriting it.
            res.addHeader("Cache-Control", "post-check=0, pre-check=0");
            res.setHeader("Pragma", "no-cache");

            // Must come before getWriter for the charset to take effect. It replaces the text/html
            // set in doGet.
            res.setContentType("text/html; charset="+payment.getContentTypeEncoding());
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            html.output(out);
            out.println( timestamp() );
            out.flush();

        } else {
            logger.warn("Can't make redirect to Bank. Payment Form is not defined!");
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't make redirect to Bank. Payment Form is not defined!\n");
        }
    }
}
