/*
 * Servlet that checks an identification request and answers with a page that submits an
 * identification form on its own, or redirects when there is no form. doPost and doGet share one
 * path. validateRequest returns an IdentificationManager only when the Organization,
 * IdentificationId and Hash parameters are present and the organization exists. doGet then loads
 * the transaction and checks the MD5 hash. It refuses transactions already IDENTIFIED, builds an
 * IGComplete return URL and asks the manager for a form. makeRedirect writes that form into a page
 * whose onload submits it. Each failure sends an HTTP error and returns, and the finally block
 * flushes the response on every path.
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
import jalnotia.util.MD5;
import jalnotia.workspace.Organization;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationStatus;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * <p>
 * Servlet which responsibility is
 * receive commit-request from client,
 * do some processing, i.e. lookup IdentificationMethod and generate Form for redirect,
 * like for card information page/screen.
 * </p>
 */
public class IGRedirect extends HttpServlet {

	private static final Logger logger = Logger.getLogger(IGRedirect.class);
	
	/**
	 * One charset serves three uses: decoding request parameters, turning both hash strings into
	 * bytes, and declaring the output page encoding.
	 */
	private static final String CHARSET = "ISO-8859-1";
	
    /**
     * Request parameter names, read by validateRequest, reportMissingParameters and doGet alike.
     */
    private static final String IDENTIFICATION_ID = "IdentificationId";
    private static final String ORGANIZATION_ID = "Organization";
    private static final String HASH = "Hash";

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		res.setContentType("text/html");
		// The servlet API applies a request encoding only if it is set before the first parameter
		// is read, so this must stay ahead of validateRequest.
		req.setCharacterEncoding(CHARSET);
		
		Persister persister = null;

        try {
        	
            // Null covers two cases: a missing parameter, or an unknown organization. For an
            // unknown organization with all parameters present, the 400 message built by
            // reportMissingParameters is empty.
            IdentificationManager manager = validateRequest(req);
            
            if (manager == null) {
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

            // A non-numeric IdentificationId makes the Long constructor throw
            // NumberFormatException, which the outer catch turns into a 500.
            IdentificationTransaction transaction = manager.loadTransaction(new Long(req.getParameter(IDENTIFICATION_ID)));
            
            if( transaction == null ) {
                logger.warn("Identification Transaction with given Id" + req.getParameter(IDENTIFICATION_ID) + " NOT FOUND!");
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "Identification Transaction with given Id:" +  req.getParameter(IDENTIFICATION_ID) + " NOT FOUND!\n");
                return;
            }
            
        	// The expected hash covers the transaction id, the organization parameter and that
        	// organization's check key, joined with no separator. For example, id 42 and
        	// organization "acme" hash the string "42acme" followed by the key.
        	MD5 md5 = new MD5(transaction.getId().toString() + organization + manager.getCheckKey(organization));

            // Both sides are upper-cased, so hex digits match whatever their case. The comparison
            // is on the byte arrays in CHARSET.
            if (!MessageDigest.isEqual(md5.toString().toUpperCase().getBytes(CHARSET),
                                       req.getParameter(HASH).toUpperCase().getBytes(CHARSET))) {
                logger.warn("MD5 hash doesn't match!");
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "MD5 hash doesn't match!\n");
                return;
            }

            // Only the IDENTIFIED status blocks a repeat. Every other status goes on to form
            // creation.
            if( transaction.getStatus() == IdentificationStatus.IDENTIFIED ) {
            	logger.warn("Identification id #" + transaction.getId().toString() + " is already processed.");
            	res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Identification has already been processed!");
                return;
            }

            // The return URL is the client URL plus "IGComplete/", the identification method, "/",
            // the id and a trailing "?". With method M and id 42 it ends in "IGComplete/M/42?".
            String returnUrl = ShopEngine.getClientURL(persister.getModel())
                    + "IGComplete/" + transaction.getIdentificationMethod() + "/" + transaction.getId().toString() + "?";

            String idType = manager.getIdentificationType( organization );

            Form form = null;
            
            // Form-creation failures get their own 403 here instead of falling through to the
            // generic 500 handler.
            try {
            	form = manager.loadIdentificationForm( transaction, returnUrl, idType );
			} catch (Exception e) {
				logger.error("Identification service Form creation failed!", e);
				res.sendError(HttpServletResponse.SC_FORBIDDEN, "Loading e-identification Form failed.!\n");
				return;
			}

            // With no form there is no vendor step, and the browser goes straight to the return
            // URL.
            if (form == null) {
                res.sendRedirect(returnUrl);
                return;
            }

            // Adds a visible submit button beside the automatic onload submission set up in
            // makeRedirect.
            form.addElement(new Input("SUBMIT", "submitBtn", "To Identify"));
            makeRedirect(form, res);

        } catch (Exception e) {
            // Any other exception, including a bad id number, becomes a 500 whose message carries
            // the exception text.
            logger.error("Processing e-identification redirection to vendor failed.", e);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unspecified error: " + e.toString() );
            return;
        } finally {
            // Commits whatever was written or sent, on the success path and on every early return.
            res.flushBuffer();
        }
    }
	
    /**
     * Returns the manager only when all three parameters are non-null and Organization.exists
     * accepts the organization. It does not say which check failed, so callers use
     * reportMissingParameters to explain a null result.
     */
    private IdentificationManager validateRequest(final HttpServletRequest req) {

        String identificationID = req.getParameter(IDENTIFICATION_ID);
        String organisation = req.getParameter(ORGANIZATION_ID);
        String hash = req.getParameter(HASH);

        IdentificationManager manager = null;

        if ((identificationID != null) && (organisation != null) && (hash != null)) {

        	if( Organization.exists( organisation )) {
                // This lookup passes the request to the factory, unlike the persister lookup in
                // doGet.
                manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
            } else {
                logger.warn("Parameters validation failed. Organization " + organisation + " doesn't exist!");
            }
        }

        return manager;
    }
    
    /**
     * Builds one "... parameter missing!" line for each absent parameter. It returns an empty
     * string when all three are present.
     */
    private String reportMissingParameters(final HttpServletRequest req) {

        StringBuffer errorBuf = new StringBuffer();

        if (req.getParameter(IDENTIFICATION_ID) == null) {
        	errorBuf.append(IDENTIFICATION_ID).append(" parameter missing!\n");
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
     * Added time-stamp on generated page.
     * Appears when viewing the page source.
     *
     * @return String timestamp - current time as an HTML comment
     */
    private static final String timestamp() {
        // The formatter uses US long date and time style in the JVM default time zone, whatever
        // the variable name says.
        DateFormat gmt =
                DateFormat.getDateTimeInstance( DateFormat.LONG,
                                                DateFormat.LONG,
                                                Locale.US
                                              );

        String timestamp = gmt.format( new Date() );
        // Wrapping the time in an HTML comment keeps it out of the rendered page but visible in
        // the source.
        Comment comment = new Comment( "Page generation time: "+timestamp );

        return comment.toString();
    }	

    /**
     * Wraps the form in a full HTML page that submits itself. A null form gets a 500 instead.
     */
    private void makeRedirect(Form form, HttpServletResponse res) throws IOException {
		
        if (form != null) {

            Html html = new Html();

            Doctype doctype = new Doctype.Html40Transitional();

            Body body = new Body();
            // The onload handler submits forms[0]. That is the passed form, since the body
            // contains no other form.
            body.setOnLoad("JavaScript:this.document.forms[0].submit();");
            body.setBgColor("#FFFFFF")
                .addElement(new BR())
                .addElement(new BR())
                .addElement(form);

            // The meta charset repeats the one in the Content-Type header, so the page declares
            // the same encoding both ways.
            Head head = new Head().addElement(
                new Meta()
                    .setHttpEquiv("Content-Type")
                    .setContent("text/html; charset="+CHARSET)
            );

            html.addElement(head).addElement(body);

            // A past Expires value and the no-cache directives stop browsers and proxies from
            // storing the page.
            res.setHeader("Expires", "Sun, 1 Jan 1995 12:00:00 GMT");
            res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
            // addHeader appends this second Cache-Control value; setHeader would replace the first
            // one.
            res.addHeader("Cache-Control", "post-check=0, pre-check=0");
            res.setHeader("Pragma", "no-cache");

            // Replaces the plain text/html set in doGet. The charset only takes effect if set
            // before getWriter is called.
            res.setContentType("text/html; charset="+CHARSET);
            PrintWriter out = res.getWriter();
            // The doctype goes out before the html element and the timestamp comment after it.
            out.println(doctype.toString());
            html.output(out);
            out.println( timestamp() );
            out.flush();

        } else {
            logger.warn("Can't make redirect to Vendor. Identification Form is undefined!");
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't make redirect to Vendor. Identification Form is undefined!\n");
        }
    }
}
