/*
 * Shows an admin a preview of a customer e-mail built from a MessageTemplate kept in the HTTP
 * session, then sends it once the admin confirms. With no send action, makeThePage loads the order
 * (when the order parameter is non-zero) or else the customer by number. It fills the template's
 * addresses, subject and bodies with that record's values and renders them in a form that posts
 * back to this page. When the action equals ACTION_SEND, getParameters checks the form token,
 * takes the template out of the session, sends it and stores the outcome in the error parameters.
 * makeThePage then reads those parameters to show a success or failure box.
 */
package jalnotia.sse.web.admin.order;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.PRE;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.message.AddressValidationResult;
import jalnotia.message.MessageSender;
import jalnotia.message.MessageTemplate;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.ui.web.TabGenerator;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerEmailPreview extends SimpleAdminServlet implements ParameterInitializer {

    private static Logger logger = Logger.getLogger(CustomerEmailPreview.class);
    public static final String PARAMETER_ACTION = "action";
    public static final String PARAMETER_ORDER = "order";
    public static final String PARAMETER_CUSTOMER = "customer";
    public static final String PARAMETER_ERROR = "error";
    public static final String PARAMETER_ERROR_CODE = "errorCode";
    /**
     * Session attribute that should hold the template to preview and send. getParameters removes
     * it as soon as a send is tried, so a second post of the same form finds no template.
     */
    public static final String SESSION_KEY = "messagetemplate_insession";
    /**
     * Action value meaning send. The preview's Send button calls Submit(0) with this same number;
     * a missing action or any other value shows the preview.
     */
    public static final int ACTION_SEND = 0;
    /**
     * Stored in the errorCode parameter when sending throws AddressException, so the result box
     * can name the from-address problem.
     */
    private static final int ERROR_CODE_INCORRECT_FROM = 1;

    /**
     * Registers each request parameter the page reads, with the numeric argument ParameterManager
     * takes for it; the error flag also gets a Boolean true argument. After a send attempt,
     * getParameters overwrites both the error flag and errorCode.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(this.PARAMETER_ACTION, 1);
        pm.addParameter(this.PARAMETER_ERROR_CODE, 1);
        pm.addParameter(this.PARAMETER_ERROR, 3, new Boolean(true));
        pm.addParameter(this.PARAMETER_ORDER, 4);
        pm.addParameter(this.PARAMETER_CUSTOMER, 0);
    }

    public int getTabSetId() {
        return 10;
    }

    public int getTabId() {
        return 1;
    }

    public String getModule(HttpServletRequest req) {
        return "order";
    }

    public boolean isInMainPage() {
        return false;
    }

    private String formatEmailAddress(String email, String name) {
        if (email == null) {
            return "";
        }
        if (name == null || name.length() == 0 || email.indexOf('<') != -1) {
            return email;
        }
        return name + " <" + Utils.htmlentities(email) + ">";
    }

    /**
     * Escapes text for the preview cells; null becomes an empty string, so unset headers show as
     * blank cells.
     */
    private String formatForHtml(String str) {
        if (str == null) {
            return "";
        }
        return Utils.htmlentities(str);
    }

    /**
     * URL-encodes a parameter in the web charset; String.valueOf turns a null value into the text
     * "null" before encoding.
     */
    private String encodeUrlParameter(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), WorkspaceDefaults.getCharsetWWW());
    }

    public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
        // Result view after a send. The error flag and error code it reads were set on this same
        // ParameterManager by getParameters during the send.
        if (parameters.wasGiven(PARAMETER_ACTION) && parameters.getInt(PARAMETER_ACTION) == ACTION_SEND) {
            TableTool tt = new TableTool();
            tt.setZebra(true);
            Input okButton = new Input("button", "okBtn", "    " + getLabel("close", lang) + "    ");
            okButton.setOnClick("window.close()");
            P message = new P();
            if (parameters.getBoolean(PARAMETER_ERROR)) {
                message.addElement(getLabel("order_confirmation_send_failed", lang));
                message.setID("error");
                // Only ERROR_CODE_INCORRECT_FROM has its own label; any other or absent code
                // leaves just the general failure text.
                Integer errorCode = parameters.getInt(PARAMETER_ERROR_CODE);
                String errorMessage = null;
                if (errorCode != null && errorCode.intValue() == ERROR_CODE_INCORRECT_FROM) {
                    errorMessage = getLabel("error_from_address_incorrect", lang);
                }
                if (errorMessage != null) {
                    message.addElement(": " + errorMessage);
                }
            } else {
                message.addElement(getLabel("email_sent_successfully_to_client", lang));
            }

            // Wraps the message in a one-cell zebra table with a close button and hidden action,
            // customer and order fields.
            Form form = new Form("CustomerEmailPreview", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(tt.getOuterTable(tt.getInnerTable().addElement(tt.getRow().addElement(new TD().addElement(message))))).addElement(new BR()).addElement(okButton).addElement(parameters.getInput("HIDDEN", PARAMETER_ACTION)).addElement(parameters.getInput("HIDDEN", PARAMETER_CUSTOMER)).addElement(parameters.getInput("HIDDEN", PARAMETER_ORDER).addElement(FormToken.getTokenParameterHtml(req)));

            // Draws the boxed page using images under HtmlRoot + "pics/", titled with the manual
            // confirmation label.
            TabGenerator tg = new TabGenerator(HtmlRoot + "pics/", this);
            return tg.getBox(form, getLabel("manual_order_confirmation_send", lang));

        } else { // Display email preview.
            /* Get the message template from the session; the order or customer
             * is loaded for generating the e-mail preview. */
            MessageTemplate messageTemplate = null;
            HttpSession session = req.getSession();
            // With no template in the session, every header and body below stays null and the
            // preview shows empty cells.
            if (session.getAttribute(SESSION_KEY) != null) {
                messageTemplate = (MessageTemplate) session.getAttribute(SESSION_KEY);
            }

            String from = null;
            String replyTo = null;
            String to = null;
            String bcc = null;
            String subject = null;
            String messagePlain = null;
            String messageHtml = null;

            if (messageTemplate != null) {
                OrderSession orderSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
                Order order = null;

                CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
                Customer customer = null;

                // A non-zero order number takes precedence; only when it is zero is the customer
                // looked up by number, so at most one of order and customer is loaded.
                if (parameters.getLong(PARAMETER_ORDER) != 0) {
                    order = orderSession.loadOrder(new Long(parameters.getLong(PARAMETER_ORDER)));
                } else {
                    customer = customerManager.getCustomerByNumber(parameters.getString(PARAMETER_CUSTOMER));
                }

                from = messageTemplate.getFrom();
                replyTo = messageTemplate.getReplyTo();

                // getToCustomer returns a Boolean, so null counts as false. The To line is filled
                // only when the loaded order or customer has an e-mail address.
                if (messageTemplate.getToCustomer() != null && messageTemplate.getToCustomer()) {
                    String name = null;
                    String email = null;
                    if (order != null) {
                        name = order.getFullName();
                        email = order.getEMail();
                    } else if (customer != null) {
                        name = customer.getFullName();
                        email = customer.getEMail();
                    }
                    if (email != null) {
                        to = formatEmailAddress(email, name);
                    }
                }
                Set receiverIDSet = messageTemplate.getReceiverIDs();
                String[] receiverIDs = (String[]) receiverIDSet.toArray(new String[receiverIDSet.size()]);
                if (receiverIDs != null) {
                    UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
                    for (int i = 0; i < receiverIDs.length; i++) {
                        User receiver = userManager.loadByUserId(receiverIDs[i]);
                        if (receiver != null) {
                            if (bcc != null) {
                                bcc = bcc + ", ";
                            } else {
                                bcc = "";
                            }
                            bcc = bcc + formatEmailAddress(receiver.getEmail(), receiver.getName());
                        }
                    }
                }
                // Extra recipients are appended after the users. With an order, their tags are
                // filled from the order; otherwise the text is used as written, so a customer-only
                // template shows it unchanged.
                if (messageTemplate.getToOther() != null) {
                    if (bcc != null) {
                        bcc = bcc + ", ";
                    } else {
                        bcc = "";
                    }
                    bcc = bcc + (order != null ? order.replaceOrderTags(messageTemplate.getToOther(), false) : messageTemplate.getToOther());
                }
                // Order tags are filled from the order, with the boolean true only for the HTML
                // body. Without an order, customer tags are filled through CustomerValueSource
                // using the system currency format. If neither record was loaded, subject and
                // bodies stay null.
                if (order != null) {
                    subject = order.replaceOrderTags(messageTemplate.getSubject(), false);
                    messagePlain = order.replaceOrderTags(messageTemplate.getMessagePlain(), false);
                    messageHtml = order.replaceOrderTags(messageTemplate.getMessageHtml(), true);
                } else if (customer != null) {
                    CurrencyFormat cFormat = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
                    CustomerValueSource cVSource = new CustomerValueSource(cFormat);
                    cVSource.setCustomer(customer);

                    subject = cVSource.replaceCustomerTags(messageTemplate.getSubject(), false);
                    messagePlain = cVSource.replaceCustomerTags(messageTemplate.getMessagePlain(), false);
                    messageHtml = cVSource.replaceCustomerTags(messageTemplate.getMessageHtml(), true);
                }
            }

            // Header rows are not zebra-striped; striping is turned on only for the body rows
            // added further down.
            TableTool tt = new TableTool();
            tt.setZebra(false);

            Table table = tt.getInnerTable().setWidth("100%").setAlign("right").addElement(tt.getHeaderRow(getLabel("preview", lang), 2));
            table.addElement(tt.getSecondHeaderRow().addElement(new TD().addElement("From:")).addElement(new TD().addElement(formatForHtml(from))));
            table.addElement(tt.getSecondHeaderRow().addElement(new TD().addElement("Reply-To:")).addElement(new TD().addElement(formatForHtml(replyTo))));
            table.addElement(tt.getSecondHeaderRow().addElement(new TD().addElement("To:")).addElement(new TD().addElement(formatForHtml(to))));
            table.addElement(tt.getSecondHeaderRow().addElement(new TD().addElement("Bcc:")).addElement(new TD().addElement(formatForHtml(bcc))));
            table.addElement(tt.getSecondHeaderRow().addElement(new TD().addElement("Subject:")).addElement(new TD().addElement(formatForHtml(subject))));
            table.addElement(tt.getRow().addElement(new TD().addElement("&#160;")));
            tt.setZebra(true);
            // The plain text is escaped and placed in a PRE cell so its line breaks and spacing
            // show as written; an empty body adds no row.
            if (messagePlain != null && messagePlain.length() > 0) {
                table.addElement(tt.getRow().addElement(
                        new TD().addElement(new PRE().addElement(formatForHtml(messagePlain))).setColSpan(2)));
            }
            // The HTML body is added as markup so it renders in the preview, after literal
            // <script> and </script> tags are replaced by their escaped text.
            if (messageHtml != null && messageHtml.length() > 0) {
                String newMessageHtml = messageHtml.replace("<script>", "&lt;script&gt;");
                newMessageHtml = newMessageHtml.replace("</script>", "&lt;/script&gt;");
                table.addElement(tt.getRow().addElement(
                        new TD().addElement((messageHtml != null) ? newMessageHtml : "").setColSpan(2)));

            }
            table.addElement(new TR().addElement(new TD().addElement("&#160;")));
            Input sendButton = new Input("button", "sendBtn", "    " + getLabel("send", lang) + "    ");
            // The argument 0 passed to Submit equals ACTION_SEND.
            sendButton.setOnClick("Submit(0)");

            Input previousButton = new Input("button", "previousBtn", "  <<  " + getLabel("previous", lang) + "    ");
            // Returns to the DefaultCustomerEmailEditor page with the same order number and the
            // URL-encoded customer number. location.replace keeps this preview out of the browser
            // history.
            previousButton.setOnClick("window.location.replace('"
                    + DefaultCustomerEmailEditor.class.getSimpleName()
                    + "?" + PARAMETER_ORDER + "=" + parameters.getLong(PARAMETER_ORDER) + "&" + PARAMETER_CUSTOMER + "=" + encodeUrlParameter(parameters.getString(PARAMETER_CUSTOMER)) + "')");

            table.addElement(
                    new TR().addElement(
                    new TD().setAlign("right").setColSpan(2).addElement(sendButton)));

            Table buttonTable = new Table().setBorder(0).setWidth("80%").setAlign("center").setCellSpacing(0).setCellPadding(0).addElement(new TR().addElement(new TD().setAlign("left").addElement(previousButton)));

            // The hidden action, customer and order fields are posted back together with the form
            // token. This lets getParameters reload the same order or customer, and gives
            // FormToken.controlForm a token to check.
            Form form = new Form("CustomerEmailPreview", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(new BR()).addElement(tt.getOuterTable(table).setWidth("100%")).addElement(new BR()).addElement(buttonTable).addElement(parameters.getInput("HIDDEN", PARAMETER_ACTION)).addElement(parameters.getInput("HIDDEN", PARAMETER_CUSTOMER)).addElement(parameters.getInput("HIDDEN", PARAMETER_ORDER)).addElement(FormToken.getTokenParameterHtml(req));

            return form;

        }
    }

    /**
     * Performs the send when the action equals ACTION_SEND and records the outcome in the error
     * parameters; for any other request it only returns the parsed parameters.
     */
    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws Exception {
        ParameterManager parameters = new ParameterManager(this, req);

        if (parameters.wasGiven(PARAMETER_ACTION) && parameters.getInt(PARAMETER_ACTION) == ACTION_SEND) {
            /* Only need to handle control form when send button is pressed. */
            FormToken.controlForm(req, res);

            // The template is read and then removed from the session before sending, so it is used
            // once whether or not sending succeeds.
            HttpSession session = req.getSession();
            String lang = (String) session.getAttribute("sse.admin.lang");
            MessageTemplate messageTemplate = (MessageTemplate) session.getAttribute(SESSION_KEY);
            session.removeAttribute(SESSION_KEY);

            OrderSession orderSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
            Order order = null;
            
            CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            Customer customer = null;

            // Loads the record with the same order-before-customer choice the preview used.
            if (parameters.getLong(PARAMETER_ORDER) != 0) {
                order = orderSession.loadOrder(new Long(parameters.getLong(PARAMETER_ORDER)));
            } else {
                customer = customerManager.getCustomerByNumber(parameters.getString(PARAMETER_CUSTOMER));
            }

            // try to send the message
            boolean error = false;
            // A missing template, for example on a repeated post after the first one removed it,
            // counts as a failure and nothing is sent.
            if (messageTemplate == null) {
                error = true;
                logger.warn("Sending email impossible: messageTemplate is not defined.");
            } else {
                try {
                    // The sending admin is looked up by the user ID stored in the session. For
                    // orders only, a history entry records the template, "name (id)" and the
                    // address validation result.
                    AddressValidationResult avr = MessageSender.sendEmail(messageTemplate, model, order, customer, null);
                    String userId = (String) session.getAttribute("sse.admin.user");
                    UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
                    String userName = userManager.loadByUserId(userId).getName();
                    String userID = userManager.loadByUserId(userId).getUserId();
                    if (order != null) {
                        MessageSender.addSentMessageInfoToOrderHistory(order, messageTemplate, userName + " (" + userID + ")", avr);
                    }
                } catch (AddressException ex) {
                    error = true;
                    parameters.setParameter(PARAMETER_ERROR_CODE, ERROR_CODE_INCORRECT_FROM);
                    logger.warn("Could not send mail: " + ex.getMessage());
                } catch (Exception e) {
                    error = true;
                    logger.error("An error has occurred when sending email", e);
                }
            }
            // Set after every send attempt, replacing whatever error value came with the request.
            parameters.setParameter(PARAMETER_ERROR, error);
        }

        return parameters;
    }

    /**
     * Builds the query string for the tab links: the order number is passed as given and the
     * customer number is URL-encoded. An encoding failure can only come from the web charset, and
     * it is rethrown unchecked because this method declares no checked exception.
     */
    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        try {
            return "?" + PARAMETER_ORDER + "=" + parameters.getString(PARAMETER_ORDER) + "&" + PARAMETER_CUSTOMER + "=" + encodeUrlParameter(parameters.getString(PARAMETER_CUSTOMER));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
