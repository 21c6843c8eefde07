/*
 * Shows the details text of one event from a payment transaction's history as an HTML page. The
 * transaction id and event index come from request parameters; getEvent turns any parse, lookup or
 * range failure into null, and the page then shows a localized not-found label instead. Details
 * text is escaped and broken into lines before it goes into the body.
 */
package jalnotia.sse.web.admin.payment;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.Html;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class EventDetailsView extends Adminhouse {
    private static Logger logger = Logger.getLogger(EventDetailsView.class);

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The encoding must be set before any parameter is read, or getParameter would decode with
        // the container default.
        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());
        HttpSession session = getSession(req, res, "payment", "payment");
        String lang = (String)session.getAttribute("sse.admin.lang");
        PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
        TransactionHistoryItem event = getEvent(req, paySession);        //load event
        // This label stays the page text whenever getEvent returns null.
        String dets = getLabel("paytr_event_not_found", lang);
        if (event != null) {
            dets = event.getDetails();
            // An event with null details yields an empty body rather than a failure in the
            // escaping calls.
            if (dets == null) {
                dets = "";
            }
            // Escaping comes first so the <br> tags added next stay markup. Afterwards every &gt;
            // is followed by a break, so "&lt;a&gt;&lt;b&gt;" shows one tag per line.
            dets = Utils.htmlentities(dets);
            dets = Utils.replace(dets, "&gt;", "&gt;<br>");
            // Turns the remaining newlines into breaks as well, after the tag breaks are in place.
            dets = Utils.nl2br(dets);
        }
        Document document = new Document()
                .setDoctype(new Doctype.Html40Transitional())
                .setHtml(
                        new Html()
                                .addElement(getHead())
                                .addElement(getBody().addElement(dets))
                );
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        // The timestamp is printed after the closing HTML, as a separate line of output.
        out.println(document.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /**
     * Both parameters are parsed here, so a missing or non-numeric value, e.g. index "abc", ends
     * in the catch, is logged as a warning and returns null.
     */
    private TransactionHistoryItem getEvent(HttpServletRequest req, PaymentSession paySession) {
        try {
            Long transId = new Long(req.getParameter("transactionId"));
            Integer eventIndex = new Integer(req.getParameter("index"));
            PaymentTransaction transaction = paySession.loadTransaction(transId);
            return transaction.getHistory().get(eventIndex);
        } catch (Exception e) { //NullPointer, IndexOutOfBounds, NumberFormat
            logger.warn("Payment transaction event requested but not found, could be because of invalid parameters.", e);
            return null;
        }
    }

}
