/*
 * Runs a three-step web wizard that mails one plain-text message to the customers of selected
 * groups. The pages ask in turn for groups, then for sender, subject and text, then show an
 * escaped preview. Each page and doTheThing read the values through the ParameterManager keys
 * registered in subClassParameters. doTheThing resolves the groups to unique customer numbers, or
 * falls back to all customers when none are chosen. It keeps those customers with a syntactically
 * valid address, sends them a single BCC message and writes a page with the sent and unsent counts
 * or the mail error.
 */
package jalnotia.workspace.marketing.groupletter;

import http.utils.multipartrequest.MultipartRequest;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.PRE;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;
import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.util.Wizard;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.EMail;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Sending mails to a customer-group etc.
 */
public class CustomerGroupMail extends Wizard
{

    private static Logger logger = Logger.getLogger(CustomerGroupMail.class);
    /**
     * Name given to the select in getSelect, but GroupSelectPage renames that select to GROUPS, so
     * the choice is submitted under GROUPS.
     */
    private static final String CUSTOMER_GROUP_NAME_PARAMETER =
        "customerGroupNameParameter";

    /**
     * Parameter keys shared by the pages and doTheThing. GROUPS is read as an array of group
     * names, and the other three are read as single strings.
     */
    public static final String GROUPS = "groups";
    public static final String FROM = "from";
    public static final String SUBJECT = "subject";
    public static final String TEXT = "mailtext";

    /**
     * The pages the wizard consists of.
     */
    public Page[] pages =
        new Page[] { new GroupSelectPage(),
                     new MessagePage(),
                     new PreviewPage() };

    /**
     * Registers the four wizard fields. The second argument is interpreted by ParameterManager and
     * differs only for the multi-valued group list.
     */
    public void subClassParameters(ParameterManager pm) {
        pm.addParameter(GROUPS, 5);
        pm.addParameter(FROM, 0);
        pm.addParameter(SUBJECT, 0);
        pm.addParameter(TEXT, 0);
    }

    public int getCardTableId() {
        return 3;
    }

    public int getCardId() {
        return 1;
    }

    public String getModuleId() {
        return "marketing";
    }

    /**
     * Also used as the form action in getForm, so every page posts back to this name.
     */
    public String getServletName() {
        return "CustomerGroupMail";
    }

    public Page[] getPages() {
        return pages;
    }

    /**
     * Last step after the preview: builds the recipient list, sends at most one message and
     * renders the result page. An address that passes the syntax check but that InternetAddress
     * rejects throws before the try block. That exception leaves this method instead of becoming
     * the error text.
     */
    public void doTheThing(HttpSession session,
                           HttpServletResponse res,
                           HttpServletRequest req,
                           ParameterManager parameters,
                           DBModel model,
                           String lang)
        throws Exception
    {
        // Set either to the count text after a send attempt or to the error text from the catch
        // block.
        String message = null;
        // Find the customers with the given group
        List customerIds =
            findByCustomerGroups(parameters.getStringArray(GROUPS));
        // For no groups, findByCustomerGroups returns a new LinkedList, so the fallback below can
        // append every customer number to it.
        CustomerManager cm =
            ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        // When no group was selected, every customer is a recipient.
        if (parameters.getStringArray(GROUPS) == null || parameters.getStringArray(GROUPS).length == 0){
            Customer[] customers = cm.getCustomers().toArray(new Customer[0]);
            for (Iterator i = Arrays.asList(customers).iterator(); i.hasNext();){
                Customer c = (Customer) i.next();
                customerIds.add(c.getNumber());
            }
        }
        // Holds one address per customer who exists and whose email passes
        // EMail.isCorrectEmailAddressSyntax. Its size, compared with customerIds, gives the unsent
        // count.
        List addressen = new LinkedList();
        for (Iterator i = customerIds.iterator(); i.hasNext(); ) {
            // Numbers that resolve to no customer are skipped here but still count as unsent
            // below.
            Customer customer = cm.getCustomerByNumber((String)i.next());
            if (customer == null) {
                continue;
            }
            String email = customer.getEMail();
            if ((email == null) || ((email != null) && (! EMail.isCorrectEmailAddressSyntax(email)))) {
                continue;
            }

            addressen.add(new InternetAddress(email));
        }
        try {
            // With no valid address nothing is sent, yet the page still reports zero sent and
            // every customer number as unsent.
            if (addressen.size() > 0) {
                Properties prop = new Properties();
                prop.setProperty("mail.smtp.host",
                                 WorkspaceDefaults.getSMTPHostURL());
                // getDefaultInstance returns a JVM-wide shared session, and the properties passed
                // here take effect only when that session is first created.
                javax.mail.Session mailSession =
                    javax.mail.Session.getDefaultInstance(prop,null);
                javax.mail.internet.MimeMessage msg =
                    new javax.mail.internet.MimeMessage(mailSession);
                InternetAddress fromAddress =
                    new InternetAddress(parameters.getString(FROM));
                msg.setFrom(fromAddress);
                // The sender is the only visible recipient and all customer addresses go in BCC,
                // so one message reaches everyone without showing them the list.
                msg.setRecipients(Message.RecipientType.TO,
                                  new InternetAddress[] { fromAddress });
                msg.setRecipients(Message.RecipientType.BCC,
                                  (InternetAddress[])
                                  addressen.toArray(new
                                                    InternetAddress[addressen
                                                                    .size()]));
                // Subject and body both use the workspace mail charset, and setText makes the body
                // plain text.
                msg.setSubject(parameters.getString(SUBJECT),
                               WorkspaceDefaults.getCharsetMail());
                msg.setSentDate(new java.util.Date());
                msg.setText(parameters.getString(TEXT),
                            WorkspaceDefaults.getCharsetMail());
                Transport.send(msg);
            }

            // Example: 12 customer numbers, of which 2 have no customer and 1 has an invalid
            // address, give 9 sent and 3 unsent, so both lines appear on the page.
            int numberOfSent = addressen.size();
            int numberOfUnsent =
                customerIds.size() - addressen.size();

            // The labels serve as MessageFormat patterns with the count as the only argument. This
            // text goes into the page unescaped, while the exception text in the catch block is
            // escaped.
            message =
                MessageFormat.format(getLabel("sent_n_emails", lang),
                                     new Integer(numberOfSent));
            if (numberOfUnsent != 0) {
                message += "<BR>" +
                    MessageFormat.
                            format(getLabel("could_not_send_n_emails", lang),
                                   new Integer(numberOfUnsent));
            }
        }
        catch (MessagingException me) {
            // Any MessagingException inside the try block replaces the count text with the escaped
            // exception text, so no counts are shown in that case.
            logger.error("Sending mail", me);
            message =
                getLabel("error_in_sending_mail", lang) + ": " +Utils.htmlentities(me.toString());
        }

        // The message is framed by line breaks and wrapped in the card table built from this
        // wizard's table, card and module ids.
        ElementContainer content = new ElementContainer();
        content.addElement(new BR()).
            addElement(message).
            addElement(new BR());

        org.apache.ecs.html.
        Html html =
            new Html()
            .addElement(getHead())
            .addElement(getBody()
                        .addElement(getCardTable(session,
                                                 getCardTableId(),
                                                 getCardId(),
                                                 content,
                                                 getModuleId()))
                        );
        Document document =
            new Document()
            .setDoctype(new Doctype.Html40Transitional())
            .setHtml(html);

        // The document is followed by timestamp(), and the writer is closed, so nothing more can
        // be written to this response.
        res.setContentType(getContentType());
        java.io.PrintWriter out = res.getWriter();
        out.println(document.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }


    /**
     * Every page builds its form here, so each step posts URL-encoded to the same servlet, using
     * the workspace web charset.
     */
    private Form getForm() {
        return new Form(getServletName(),
                        "POST",
                        "application/x-www-form-urlencoded").
            setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
    }

    /**
     * Page for selecting the customer groups.
     */
    public class GroupSelectPage implements Page
    {
        /**
         * Shows a label and a multi-select of all groups, preselecting those already held in
         * GROUPS. The setName(GROUPS) call replaces the name set in getSelect.
         */
        public Form getContent(HttpSession session,
                               ParameterManager parameters,
                               MultipartRequest multi,
                               HttpServletRequest req,
                               HttpServletResponse res,
                               DBModel model,
                               String lang)
            throws Exception
        {
            Form form =
                getForm().addElement(new Table().
                                     addElement(new TR().addElement(new TD().addElement(new B(getLabel("select_customer_groups",
                                                                                                       lang))))).
                                     addElement(new TR().addElement(new TD().addElement(getSelect(parameters.getStringArray(GROUPS)).
                                                                                        setName(GROUPS)
                                                                                        ))));
            return form;
        }
    }

    /**
     * Second page: collects sender, subject and body and shows how many customers the selection
     * covers.
     */
    public class MessagePage implements Page
    {
        public Form getContent(HttpSession session,
                               ParameterManager parameters,
                               MultipartRequest multi,
                               HttpServletRequest req,
                               HttpServletResponse res,
                               DBModel model,
                               String lang)
            throws Exception
        {

            // The count shown here is taken before email filtering, so it can
            // exceed the number of mails sent. As when sending, selected groups with no members
            // give zero here rather than all customers.
            String[] selectedGroups = parameters.getStringArray(GROUPS);
            CustomerManager cm =
                ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            List customerIds = new LinkedList();
            if (selectedGroups != null && selectedGroups.length > 0) {
                customerIds =
                    findByCustomerGroups(selectedGroups);
            } else {
                Customer[] customers = cm.getCustomers().toArray(new Customer[0]);
                for (Iterator i =
                         Arrays.asList(customers).iterator(); i.hasNext(); ) {
                    Customer c = (Customer) i.next();
                    customerIds.add(c.getNumber());
                }
            }
            // The count row spans both columns. The text area is 10 rows by 60 columns and is
            // prefilled with the escaped earlier text, so markup in it appears literally rather
            // than being parsed.
            Form form =
                getForm().addElement(new Table().
                                     addElement(new TR().
                                                addElement(new TD().
                                                           setColSpan(2).
                                                           addElement(new B(
                                                                MessageFormat.format(
                                                                    getLabel(
                                                                        "n_customers_selected",
                                                                        lang),
                                                                    new Integer(
                                                                        customerIds
                                                                        .size())))))).
                                     addElement(new TR().
                                                addElement(new TD().
                                                           addElement(new B(getLabel("email_from_field",
                                                                                     lang)))).
                                                addElement(new TD().
                                                           addElement(parameters.getInput("TEXT",
                                                                                          FROM)))).
                                     addElement(new TR().
                                                addElement(new TD().
                                                           addElement(new B(getLabel(
                                                                                "email_subject_field",
                                                                                lang)))).
                                                addElement(new TD().
                                                           addElement(parameters.getInput("TEXT",
                                                                                          SUBJECT)))).
                                     addElement(new TR().
                                                addElement(new TD().
                                                           addElement(new B(getLabel("email_text_field",
                                                                                     lang)))).
                                                addElement(new TD().
                                                           addElement(new TextArea(TEXT,
                                                                                   10,
                                                                                   60).
                                                                      addElement(Utils.htmlentities(parameters.getString(TEXT)))))));
            return form;

        }
    }

    /**
     * Third page: shows the sender, subject and body as they will be sent, plus the button that
     * triggers doTheThing.
     */
    public class PreviewPage implements Page
    {
        public Form getContent(HttpSession session,
                               ParameterManager parameters,
                               MultipartRequest multi,
                               HttpServletRequest req,
                               HttpServletResponse res,
                               DBModel model,
                               String lang)
            throws Exception
        {

            TableTool tt = new TableTool();
            Table previewTable =
                tt.getInnerTable().
                addElement(
                    tt.getHeaderRow().
                    addElement(new TD().
                               setColSpan(2).
                               addElement(new B(getLabel("preview",
                                                         lang)))));

            TD fromCell = new TD().
                addElement(Utils.htmlentities(parameters.getString(FROM)));
            // The sender gets the same syntax test that doTheThing applies to recipients. An
            // invalid sender only adds a red note and does not remove the send button.
            if (!EMail.isCorrectEmailAddressSyntax(parameters.getString(FROM)))
                fromCell.
                    addElement(new Font().
                               setColor("#FF0000").
                               addElement(" " +
                                          getLabel("invalid_address",
                                                   lang)));

            // Every user value is escaped, and the body sits in PRE so its line breaks and spacing
            // show as in the plain-text mail.
            Form form =
                getForm().addElement(
                    tt.getOuterTable(
                        previewTable.
                        addElement(
                            tt.getRow().
                            addElement(new TD().addElement(new B(getLabel("sender",
                                                                          lang)))).
                            addElement(fromCell)).
                        addElement(
                            tt.getRow().
                            addElement(new TD().
                                       addElement(new B(getLabel("email_subject_field",
                                                                 lang)))).
                            addElement(new TD().addElement(Utils.htmlentities(parameters.getString(SUBJECT))))).
                        addElement(tt.getRow().
                                   addElement(new TD().
                                              setColSpan(2).
                                              addElement(new PRE().
                                                         addElement(Utils.htmlentities(parameters.getString(TEXT)))))).
                        addElement(
                            tt.getSecondHeaderRow().
                            addElement(new TD().
                                       setColSpan(2).
                                       setAlign("right").
                                       addElement(
                                           new Input("SUBMIT",
                                                               "send",
                                                               getLabel("send",
                                                                        lang)))))).
                    setAlign("center"));
            return form;
        }
    }

    /**
     * Returns the customer numbers of the named groups in first-seen order, with duplicates
     * dropped; for example, A={1,2} and B={2,3} give [1,2,3]. The contains check scans the list,
     * so cost grows with the square of the member count. Null or empty input yields a new, empty,
     * mutable list.
     */
    private List findByCustomerGroups(String[] groups){

        if (groups == null || groups.length == 0){
            return new LinkedList();
        }
        else{
            CustomerManager cm =
                ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            List result = new LinkedList();
            for (int i = 0; i<groups.length; i++){
                Customer[] customers =
                    cm.getCustomers(cm.getGroup(groups[i])).toArray(new Customer[0]);
                for (int j = 0; j<customers.length; j++){
                    if (!result.contains(customers[j].getNumber())) {
                        result.add(customers[j].getNumber());
                    }
                }
            }
            return result;
        }
    }
    /**
     * Get a select of customergroups.
     *
     * The elements of the select are the names of all customer groups; the
     * previously selected ones are marked selected. Values are HTMLentitised.
     *
     * @param selectedCustomerGroups Previously selected customergroup names.
     * @return A Select.
     */
    private Select getSelect(String[] selectedCustomerGroups) throws Exception {

        // Only the group names are kept, and the select height equals the group count, so every
        // group is visible at once.
        List customerGroups = new LinkedList();
        CustomerManager cm =
            ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        Object[] groups = cm.getGroups().toArray();
        for (int i = 0; i < groups.length; i++){
            CustomerGroup group = (CustomerGroup) groups[i];
            customerGroups.add(group.getName());
        }
        Select dropDown =
            new Select().setMultiple(true).setSize(customerGroups.size()).
            setName(CUSTOMER_GROUP_NAME_PARAMETER);
        List selectedGroups = new LinkedList();
        // A null selection leaves this list empty, so no option is preselected.
        if (selectedCustomerGroups!=null) {
            for (int i = 0; i < selectedCustomerGroups.length; i++){
                selectedGroups.add(selectedCustomerGroups[i]);
            }
        }
        // Selection compares the raw name with the submitted values, while the option value and
        // label are HTML-escaped.
        for (Iterator i = customerGroups.iterator(); i.hasNext();){
            Object groupName = i.next();
            dropDown.addElement(
                new Option().
                    setSelected(selectedGroups.contains(groupName)).
                    setValue(Utils.htmlentities(String.valueOf(groupName))).
                    addElement(Utils.htmlentities(String.valueOf(groupName))
                    )
            );
        }
        return dropDown;
    }
}
