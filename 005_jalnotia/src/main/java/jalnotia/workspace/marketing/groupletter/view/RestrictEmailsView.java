/*
 * Renders the wizard step where recipient emails are restricted. It fills the labels and lists the
 * file upload and email form errors. If the mailing list can be loaded, it records this step as
 * the list's current view and marks the form's checkboxes and restriction text, then renders the
 * caption and file upload blocks. Errors are written before the list lookup, so they still appear
 * when the page is flagged for redirect.
 */
package jalnotia.workspace.marketing.groupletter.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.LabelValueSource;

public class RestrictEmailsView extends GenericWizardView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        LabelValueSource labels = LabelValueSource.create(request);
        labels.fillTemplate(template);

        GroupLetterForm form = (GroupLetterForm) getController()
                        .getForm(request, "groupLetterForm");

        FormErrors fileUploadErrors = getController().getErrors(request, "fileUploadForm");

        // set the file upload error messages
        Template uploadErrors = template.getBlock("uploadErrors");

        for (Message errorMessage : fileUploadErrors.getErrors()) {
            // Each error key is looked up as a label, so messages show in the request's label
            // text, and one block row is written per error.
            uploadErrors.setVariable("uploadErrorMessage", labels.getValue(errorMessage.getKey()));
            uploadErrors.write();
        }

        FormErrors emailFormErrors = getController().getErrors(request, "groupLetterForm");

        // set the email form error messages
        Template emailErrors = template.getBlock("emailErrors");

        for (Message errorMessage : emailFormErrors.getErrors()) {
            emailErrors.setVariable("emailErrorMessage", labels.getValue(errorMessage.getKey()));
            emailErrors.write();
        }

        // Load the mailing list; redirect if it is not available.
        MailingList mailingList = null;
        try {
            mailingList = getMailingList(request);
        } catch (IllegalStateException e) {
            template.setVariable("isPageNeedsToBeRedirected", "true");
            return;
        }
        mailingList.setCurrentView(WizardViews.RESTRICT_EMAILS_VIEW);

        // mark checkboxes according to the current data
        if (form.getCheckUsers()) {
            Template checkusersChecked = template.getBlock("checkusersChecked");
            checkusersChecked.write();
        }

        if (form.getBlacklistActive()) {
            Template blacklistChecked = template.getBlock("blacklistChecked");
            blacklistChecked.write();
        }
        String additionalRestrictions = form.getAdditionalRestrictions();
        if (additionalRestrictions != null) {
            // The text is passed through htmlentities because it is written back into the page.
            template.setVariable("additionalRestrictions", Utils.htmlentities(additionalRestrictions));
        }

        renderCaption(request, template.getBlock("caption"));
        renderFileUpload(request, template.getBlock("fileUpload"));
    }
}
