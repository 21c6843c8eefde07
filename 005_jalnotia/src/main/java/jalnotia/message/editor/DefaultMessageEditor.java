/*
 * Builds the header part of the message editor: template name, sender, reply, error and return
 * addresses, subject, recipients and attachment settings. Each field is filled from the given
 * template, or left empty or unchecked when the template or the value is null. Text values pass
 * through Utils.htmlentities before being set as input values. Users loaded from the database
 * become a multi-select of recipients, with the template's receivers preselected. A hidden
 * defaultpage field marks posts from this table, so that constructMessageTemplate can apply
 * unchecked boxes and an empty recipient list.
 */
package jalnotia.message.editor;

import java.util.Arrays;
import java.util.Set;

import org.apache.ecs.html.B;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;

import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.EMailAddress;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.User;

public class DefaultMessageEditor extends MessageEditorInterface {
    /**
     * getType returns this value, and CustomerEmailEditor turns it into the hidden page value
     * DefaultCustomerEmailEditor.
     */
    public static final String TYPE = "Default";

    //
    // Required implementations of MessageEditorInterface
    //


    @Override
    public Table getTable(MessageTemplate messageTemplate,
                          ParameterManager parameters,
                          DBModel model,
                          TableTool tt,
                          final String lang) {
        // The hidden defaultpage input is what makes constructMessageTemplate apply the two
        // checkboxes and the recipient list. Browsers post nothing for an unchecked box or a
        // multi-select with no selection, so without the marker those changes would be lost.
        Table table = tt.getInnerTable()
                .setWidth("100%")
                .addElement(tt.getHeaderRow(new String[] {
                        "&#160;",
                        "&#160;"
                }))
                .addElement(new Input().setType("HIDDEN").setName("defaultpage").setValue(1));

        User users[] = new User[0];
        // A failed user lookup leaves the empty array, so the recipient select renders with no
        // options instead of the page failing.
        try {
            users = User.getFromDatabase(model);
        } catch (Exception e) {
            // ignore
        }
        String receiverIDs[] = null;
        if (messageTemplate != null) {
            Set receiverIDSet = messageTemplate.getReceiverIDs();
            if (receiverIDSet != null) {
                receiverIDs = (String [])receiverIDSet.toArray(new String [receiverIDSet.size()]);
                // The sort is required by the binarySearch below. For example, receivers {u2, u1}
                // sort to [u1, u2], and user u2 is then found at index 1 and preselected.
                Arrays.sort(receiverIDs);
            }
        }
        Option receiverOptions[] = new Option[users.length];
        for (int i = 0; i < receiverOptions.length; i++) {
            String userId = users[i].getUserId();
            boolean selected = false;
            // Without a template, or with a null receiver set, no user is preselected.
            if (receiverIDs != null) {
                selected = Arrays.binarySearch(receiverIDs, userId) >= 0;
            }
            receiverOptions[i] = new Option().setValue(users[i].getUserId())
                    .addElement(Utils.htmlentities(users[i].getName()))
                    .setSelected(selected);
        }

        String name = null;
        String from = null;
        String replyTo = null;
        String subject = null;
        String errorsTo = null;
        String returnPath = null;
        boolean toCustomer = false;
        String toOther = null;
        boolean attachHtml = false;
        String attachmentName = null;

        if (messageTemplate != null) {
            name = messageTemplate.getName();
            from = messageTemplate.getFrom();
            replyTo = messageTemplate.getReplyTo();
            subject = messageTemplate.getSubject();
            errorsTo = messageTemplate.getErrorsTo();
            returnPath = messageTemplate.getReturnPath();
            // A null flag in the template shows as an unchecked box, and the same holds for
            // attachHtml below.
            toCustomer = messageTemplate.getToCustomer() != null ? messageTemplate.getToCustomer().booleanValue() : false;
            toOther = messageTemplate.getToOther();
            attachHtml = messageTemplate.getAttachHtml() != null ? messageTemplate.getAttachHtml().booleanValue() : false;
            attachmentName = messageTemplate.getAttachmentName();
        }

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_name", lang)))
                .addElement(new TD().addElement(new Input().setSize(60).setType("TEXT").setMaxlength(255).setName("name").setValue(name != null ? Utils.htmlentities(name) : ""))));

        // The from field shows the template value, while the bold warning checks the posted value.
        // constructMessageTemplate keeps an invalid from out of the template, so after such a post
        // the old address is shown next to the warning.
        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_from", lang)))
                .addElement(new TD().addElement(new Input().setSize(30).setType("TEXT").setMaxlength(255).setName("from").setValue(from != null ? Utils.htmlentities(from) : "")).addElement(new B().addElement(validateEmailAddress(parameters, "from", lang)))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_replyto", lang)))
                .addElement(new TD().addElement(new Input().setSize(30).setType("TEXT").setMaxlength(255).setName("replyto").setValue(replyTo != null ? Utils.htmlentities(replyTo) : ""))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_errorsto", lang)))
                .addElement(new TD().addElement(new Input().setSize(30).setType("TEXT").setMaxlength(255).setName("errorsTo").setValue(errorsTo != null ? Utils.htmlentities(errorsTo) : ""))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_returnpath", lang)))
                .addElement(new TD().addElement(new Input().setSize(30).setType("TEXT").setMaxlength(255).setName("returnPath").setValue(returnPath != null ? Utils.htmlentities(returnPath) : ""))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_subject", lang)))
                .addElement(new TD().addElement(new Input().setSize(80).setType("TEXT").setMaxlength(255).setName("subject").setValue(subject != null ? Utils.htmlentities(subject) : ""))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_tocustomer", lang)))
                .addElement(new TD().addElement(new Input().setType("CHECKBOX").setName("tocustomer").setChecked(toCustomer))));

        // The list height equals the user count, so every user is listed without scrolling.
        // Selected options post as repeated touser values, which constructMessageTemplate reads
        // with getStringArray.
        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_touser", lang)))
                .addElement(new TD().addElement(new Select().setName("touser").setMultiple(true).setSize(users.length)
                    .addElement(receiverOptions))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_toother", lang)))
                .addElement(new TD().addElement(new Input().setSize(80).setType("TEXT").setMaxlength(255).setName("toother").setValue(toOther != null ? Utils.htmlentities(toOther) : ""))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_attachhtml", lang)))
                .addElement(new TD().addElement(new Input().setType("CHECKBOX").setName("attachhtml").setChecked(attachHtml))));

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_attachmentname", lang)))
                .addElement(new TD().addElement(new Input().setSize(80).setType("TEXT").setMaxlength(255).setName("attachmentname").setValue(attachmentName != null ? Utils.htmlentities(attachmentName) : ""))));

        return table;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Returns a space followed by the invalid-address label only when the field was posted, is not
     * blank and fails EMailAddress.validate. Otherwise it returns the empty string. For example,
     * from=abc posted with send gives the warning, while a blank from gives none.
     */
    private String validateEmailAddress(ParameterManager parameters, String labelName, final String lang) {
        String warning = "";
        if (parameters.wasGiven(labelName) &&
                parameters.getString(labelName) != null &&
                parameters.getString(labelName).trim().length() > 0 &&
                !EMailAddress.validate(parameters.getString(labelName))) {
            if (parameters.getInt("action") != CustomerEmailEditor.ACTION_CHOOSE) {
                // no warning right after a template has been chosen
                warning = " " + getLabel("invalid_email_address", lang);
            }
        }
        return warning;
    }
}
