/*
 * Base servlet for the message template editors. It names the request parameters the editor pages
 * post, registers them with a ParameterManager, and applies a post to a MessageTemplate.
 * Subclasses return the page component through getMessageEditor. constructMessageTemplate copies
 * only the fields present in the request, so a post from one editor page does not clear the fields
 * that another page renders.
 */
package jalnotia.message.editor;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Head;
import org.apache.ecs.html.Script;

import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.EMailAddress;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.admintools.BuildConstants;

public abstract class MessageEditor extends SimpleAdminServlet implements ParameterInitializer {
    //
    // Required implementations of ParameterInitializer and Adminhouse
    //

    public final static String PARAMETER_ACTION = "action";
    public final static String PARAMETER_PAGE = "page";
    public final static String PARAMETER_DEFAULTPAGE = "defaultpage";
    public final static String PARAMETER_ID = "id";
    public final static String PARAMETER_NAME = "name";
    public final static String PARAMETER_FROM = "from";
    public final static String PARAMETER_REPLYTO = "replyto";
    public final static String PARAMETER_SUBJECT = "subject";
    public final static String PARAMETER_ERRORSTO = "errorsTo";
    public final static String PARAMETER_RETURNPATH = "returnPath";
    public final static String PARAMETER_ATTACHHTML = "attachhtml";
    public final static String PARAMETER_ATTACHMENTNAME = "attachmentname";
    public final static String PARAMETER_MESSAGEPLAIN = "messageplain";
    public final static String PARAMETER_MESSAGEHTML = "messagehtml";
    public final static String PARAMETER_TOCUSTOMER = "tocustomer";
    public final static String PARAMETER_TOUSER = "touser";
    public final static String PARAMETER_TOOTHER = "toother";

    /**
     * Supplies the component that renders the field table and names the page type.
     */
    public abstract MessageEditorInterface getMessageEditor();

    /**
     * Every name the editor forms post is registered here, and a subclass override calls this
     * first before adding its own. touser is read back with getStringArray and id with getLong.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(PARAMETER_ACTION, 1);
        pm.addParameter(PARAMETER_DEFAULTPAGE, 1);
        pm.addParameter(PARAMETER_ID, 4);
        pm.addParameter(PARAMETER_PAGE, 0);
        pm.addParameter(PARAMETER_NAME, 0);
        pm.addParameter(PARAMETER_FROM, 0);
        pm.addParameter(PARAMETER_REPLYTO, 0);
        pm.addParameter(PARAMETER_SUBJECT, 0);
        pm.addParameter(PARAMETER_ERRORSTO, 0);
        pm.addParameter(PARAMETER_RETURNPATH, 0);
        pm.addParameter(PARAMETER_ATTACHHTML, 3);
        pm.addParameter(PARAMETER_ATTACHMENTNAME, 0);
        pm.addParameter(PARAMETER_MESSAGEHTML, 0);
        pm.addParameter(PARAMETER_MESSAGEPLAIN, 0);
        pm.addParameter(PARAMETER_TOCUSTOMER, 3);
        pm.addParameter(PARAMETER_TOUSER, 5);
        pm.addParameter(PARAMETER_TOOTHER, 0);
    }

    @Override
    public void addJavaScript(Head head,
                              ParameterManager parameters,
                              HttpServletRequest req,
                              DBModel model,
                              final String lang) throws Exception {
        // Subclasses that override this and still need open.js add it themselves, as
        // CustomerEmailEditor does.
        head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot() + "open.js"));
    }

    /**
     * Changes the given template in place. A null template is left as it is. Each text field is
     * set only when its parameter was given, so fields not on the posting page keep their old
     * values.
     */
    public void constructMessageTemplate(MessageTemplate messageTemplate, ParameterManager parameters) {
        // The receiver set is built from every touser value before the null check, and duplicates
        // collapse. For example, u1, u2, u1 give {u1, u2}.
        Set<String> receiverIDs = new HashSet<>();
        String receiverIDString[] = parameters.getStringArray(PARAMETER_TOUSER);
        for (int i = 0; i < receiverIDString.length; i++) {
            receiverIDs.add(receiverIDString[i]);
        }
        if (messageTemplate != null) {
            if (parameters.wasGiven(PARAMETER_NAME)) {
                messageTemplate.setName(parameters.getString(PARAMETER_NAME));
            }
            // An invalid sender is skipped and the previous address is kept. DefaultMessageEditor
            // shows the warning for it.
            if (parameters.wasGiven(PARAMETER_FROM) && EMailAddress.validate(parameters.getString(PARAMETER_FROM))) {
                messageTemplate.setFrom(parameters.getString(PARAMETER_FROM));
            }
            if (parameters.wasGiven(PARAMETER_REPLYTO)) {
                messageTemplate.setReplyTo(parameters.getString(PARAMETER_REPLYTO));
            }
            if (parameters.wasGiven(PARAMETER_ERRORSTO)) {
                messageTemplate.setErrorsTo(parameters.getString(PARAMETER_ERRORSTO));
            }
            if (parameters.wasGiven(PARAMETER_RETURNPATH)) {
                messageTemplate.setReturnPath(parameters.getString(PARAMETER_RETURNPATH));
            }
            if (parameters.wasGiven(PARAMETER_SUBJECT)) {
                messageTemplate.setSubject(parameters.getString(PARAMETER_SUBJECT));
            }
            // The attach-HTML and to-customer flags follow the defaultpage marker rather than
            // their own names, because an unchecked box is not posted. With the marker present,
            // each flag is set from getBoolean even when its box was absent. Posts from the HTML
            // page leave both flags untouched.
            if (parameters.wasGiven(PARAMETER_DEFAULTPAGE)) {
                messageTemplate.setAttachHtml(new Boolean(parameters.getBoolean(PARAMETER_ATTACHHTML)));
            }
            if (parameters.wasGiven(PARAMETER_ATTACHMENTNAME)) {
                messageTemplate.setAttachmentName(parameters.getString(PARAMETER_ATTACHMENTNAME));
            }
            if (parameters.wasGiven(PARAMETER_DEFAULTPAGE)) {
                messageTemplate.setToCustomer(new Boolean(parameters.getBoolean(PARAMETER_TOCUSTOMER)));
            }
            // The receiver list is replaced whenever users were selected or the default page was
            // posted, so deselecting every user on that page clears it.
            if (parameters.wasGiven(PARAMETER_TOUSER) || parameters.wasGiven(PARAMETER_DEFAULTPAGE)) {
                messageTemplate.setReceiverIDs(receiverIDs);
            }
            if (parameters.wasGiven(PARAMETER_TOOTHER)) {
                messageTemplate.setToOther(parameters.getString(PARAMETER_TOOTHER));
            }
            if (parameters.wasGiven(PARAMETER_MESSAGEPLAIN)) {
                messageTemplate.setMessagePlain(parameters.getString(PARAMETER_MESSAGEPLAIN));
            }
            if (parameters.wasGiven(PARAMETER_MESSAGEHTML)) {
                messageTemplate.setMessageHtml(parameters.getString(PARAMETER_MESSAGEHTML));
            }
        }
    }
}
