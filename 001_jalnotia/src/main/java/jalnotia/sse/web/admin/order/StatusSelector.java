/*
 * Renders and handles a popup form for changing an order's status within one status type. doGet
 * loads the order named by the request, lists the history entries whose status has the requested
 * type with their timestamps, and offers a select of every status of that type plus a comment box.
 * The form posts back to this servlet with the order id, the type and a form token, so a GET must
 * come before the POST that doPost accepts. doPost checks the token, records the chosen status on
 * the order under the logged-in user, saves it, then reloads the opener window and closes the
 * popup. Both methods read the admin language or user id from session attributes, and one static
 * date formatter is shared by all requests.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TabGenerator;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class StatusSelector extends Adminhouse implements ParameterInitializer {
    /**
     * The form field names match these constants: the select is named "status" and the text area
     * "comment", so ParameterManager in doPost finds the values the GET page submits.
     */
    public static final String ORDER_ID = "order";
    public static final String TYPE = "type";
    public static final String NEW_STATUS = "status";
    public static final String COMMENT = "comment";

    /**
     * Registers each request parameter with ParameterManager under a numeric code; a
     * ParameterManager built with this servlet later reads the parameters by these names.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(ORDER_ID, 4);
        pm.addParameter(TYPE, 1);
        pm.addParameter(NEW_STATUS, 4);
        pm.addParameter(COMMENT, 0);
    }

    /**
     * One instance is shared by all requests, so each use formats through a clone, because
     * SimpleDateFormat keeps mutable state and is not thread-safe.
     */
    private static DateFormat dFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res, null, "order");
        String lang = (String) session.getAttribute("sse.admin.lang");
        ParameterManager parameters = new ParameterManager(this, req);
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        // This one type filters both the history table and the select list, so only statuses of
        // that type ever appear on the page.
        int statusType = parameters.getInt(TYPE);
        Order order = oSession.loadOrder(new Long(parameters.getLong(ORDER_ID)));
        // When the id matches no order, the else branch sends only a script that alerts and closes
        // the popup.
        if (order != null) {
            //show order details from status history
            Table statusHistoryTable = new Table();
            Iterator statusHistoryIt = order.getStatusHistory().iterator();
            while (statusHistoryIt.hasNext()) {
                OrderHistoryItem historyItem = (OrderHistoryItem) statusHistoryIt.next();
                OrderStatus status = historyItem.getStatus();
                // History entries with no status are skipped rather than shown as blank rows.
                if (status != null) {
                    // For example, with type 2 requested, an entry whose status has type 3 is left
                    // out, and the rows keep the order in which the history iterator returns them.
                    if (status.getType() == statusType) {
                        statusHistoryTable.addElement(
                                new TR().addElement(
                                        new TD().addElement(
                                                Utils.htmlentities(status.getName())
                                        )
                                ).addElement(
                                        new TD().addElement(
                                                ((DateFormat) dFormat.clone()).format(historyItem.getTime())
                                        )
                                )
                        );
                    }
                }
            }

            //select list of statuses
            List statuses = oSession.findOrderStatusesByType(statusType);

            // Each option's value is the status id and its text is the escaped status name, so the
            // POST receives an id that doPost loads with loadOrderStatus.
            Select statusSelect = new Select("status");
            Iterator statusIt = statuses.iterator();
            while (statusIt.hasNext()) {
                OrderStatus status = (OrderStatus) statusIt.next();
                statusSelect.addElement(
                        new Option(status.getId().toString()).addElement(Utils.htmlentities(status.getName()))
                );
            }

            //form
            Input okButton = new Input("BUTTON", "okbtn", getLabel("ok_button", lang));
            // Submits the first form in the page, which is this form because the document holds no
            // other.
            okButton.setOnClick("document.forms[0].submit()");
            Input cnclButton = new Input("BUTTON", "cnclbtn", getLabel("cancel_button", lang));
            // Cancel closes the popup without posting, so nothing changes.
            cnclButton.setOnClick("window.close()");
            // The action is this servlet's own name, so the POST lands in doPost; the hidden
            // inputs repeat the incoming order id and type.
            Form form = new Form("StatusSelector", "POST", "application/x-www-form-urlencoded")
                    .addElement(
                            new Table()
                                    .addElement(
                                            new TR().addElement(
                                                    new TD().addElement(statusHistoryTable)
                                                            .addElement(new HR())
                                            )
                                    )
                                    .addElement(
                                            new TR().addElement(
                                                    new TD().addElement(getLabel("new_status", lang))
                                                            .addElement(new BR())
                                                            .addElement(statusSelect)
                                            )
                                    )
                                    .addElement(
                                            new TR().addElement(
                                                    new TD().addElement(getLabel("comment", lang))
                                                            .addElement(new BR())
                                                            .addElement(new TextArea("comment", 3, 40))
                                            )
                                    )
                                    .addElement(
                                            new TR().addElement(
                                                    new TD().setAlign("right")
                                                            .addElement(okButton)
                                                            .addElement("&#160;")
                                                            .addElement(cnclButton)
                                            )
                                    )
                    )
                    .addElement(parameters.getInput("HIDDEN", ORDER_ID))
                    .addElement(parameters.getInput("HIDDEN", TYPE));
            // Adds the token that FormToken.controlForm checks in doPost; a POST without a token
            // from a prior GET is handled there.
            form.addElement(FormToken.getTokenParameterHtml(req));
            //tabs
            TabGenerator tg = new TabGenerator(HtmlRoot + "pics/", this);

            //document
            Document document = new Document()
                    .setDoctype(new org.apache.ecs.Doctype.Html40Transitional())
                    .setHtml(
                            new Html()
                                    .addElement(getHead())
                                    .addElement(
                                            getBody().addElement(
                                                    tg.getBox(
                                                            form,
                                                            getLabel("change_status", lang)
                                                    )
                                            )
                                    )
                    );

            // The content type is set before getWriter so the writer uses the matching character
            // encoding.
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            document.output(out);
            out.flush();
            out.close();
        } else {
            // This branch writes a bare script with no content type or HTML document around it.
            PrintWriter out = res.getWriter();
            out.write("<script type=\"text/javascript\"> alert('Order parameter is not found or invalid!'); self.close(); </script>");
            out.flush();
            out.close();
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res, null, "order");
        // The token is checked before any order is loaded or changed.
        FormToken.controlForm(req, res);
        String userId = (String) session.getAttribute("sse.admin.user");
        ParameterManager parameters = new ParameterManager(this, req);
        try {
            OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
            Order order = oSession.loadOrder(new Long(parameters.getLong(ORDER_ID)));
            // The chosen status is loaded by id alone, so any existing status id is accepted
            // regardless of the type the form was opened with.
            OrderStatus status = oSession.loadOrderStatus(new Long(parameters.getLong(NEW_STATUS)));
            UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
            User user = userManager.loadByUserId(userId);
            // If the order or the status fails to load, no change is made, but the page below is
            // still sent and the popup still closes.
            if (order != null && status != null) {
                // The actor string joins the user's name and id, e.g. name "X" and id "x7" give "X
                // (x7)", and the comment may be empty.
                order.changeStatus(status, user.getName() + " (" + user.getUserId() + ")", parameters.getString(COMMENT));
                oSession.update(order);
                // The session value under this key is cleared only after a successful update.
                session.removeAttribute("sse.admin.orderIndex");
            }
            // The reply is a script that reloads the opener at a fixed relative address and closes
            // this popup, so the list behind it shows the new status.
            Document document = new Document()
                    .setDoctype(new org.apache.ecs.Doctype.Html40Transitional())
                    .setHtml(
                            new Html()
                                    .addElement(new Head())
                                    .addElement(
                                            new Body().addElement(
                                                    new Script().setLanguage("JavaScript")
                                                            .addElement("window.opener.location.replace('P111');window.close()")
                                            )
                                    )
                    );

            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            document.output(out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure from loading, updating or writing is wrapped in
            // WorkspaceExceptionWrapper and rethrown, so no closing script is sent then.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

}
