/*
 * Reads an uploaded text file of email addresses, one per line, into the source container of the
 * session's mailing list. The wizard's current view decides whether the file becomes a restriction
 * source or an email source. A file whose name is already in the container for that kind is
 * skipped. Before the source is added and the container saved, controlSourceForInvalidEmails drops
 * addresses over 150 characters and registers one error on fileUploadForm. Each path that finds a
 * mailing list ends in gotoAddRestrictEmails or gotoAddEmails to match the view.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;
import jalnotia.workspace.marketing.groupletter.domain.EmailSource;
import jalnotia.workspace.marketing.groupletter.domain.FileInformation;
import jalnotia.workspace.marketing.groupletter.domain.FileSourceParser;
import jalnotia.workspace.marketing.groupletter.domain.FileUploadFactory;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.InternetAddressContainer;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class FileUploadAction extends Action {

    /**
     * Name of the multipart field that holds the uploaded file.
     */
    public static final String FILENAME = "uploadfile";

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {

        MailingList mailingList = null;
        try {
            mailingList = GenericWizardView.getMailingList(request);
        } catch (IllegalStateException ise) {
            // Without a mailing list in the session there is no container to add to.
            return ActionResult.FAILURE;
        }

        WizardViews currentView = mailingList.getCurrentView();
        boolean isRestricting = currentView.equals(WizardViews.RESTRICT_EMAILS_VIEW);

        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();

        // load the source container of the mailing list
        SourceContainer container = manager.loadSourceContainer(mailingList.getContainerId());

        // retrieves file object from request
        FileInformation uploadedFile = FileUploadFactory.getFile(request, FILENAME);
        if (uploadedFile != null && !uploadedFile.isEmpty()) {

            // Verify whether the file already exists in the list
            boolean exists = false;
            if (isRestricting) {
                // Duplicates are found by file name only, so a changed file uploaded again under
                // the same name is ignored without a message.
                exists = container.containsFileRestrictionSource(uploadedFile.getFileName());
            }
            else {
                exists = container.containsFileEmailSource(uploadedFile.getFileName());
            }

            // add fileEmailSource if not existing yet
            if ( ! exists ) {
                if (isRestricting) {
                    RestrictionSource src = FileSourceParser.parseEmailRestrictionList(
                            uploadedFile.getFileContent(),
                            uploadedFile.getFileName(), "\n");

                    // A null result from the parser adds and saves nothing, but the infobox is
                    // still cleared and the view returned.
                    if (src != null) {
                        // The cast holds because controlSourceForInvalidEmails returns the same
                        // object it was given, after removing entries in place.
                        src = (RestrictionSource) controlSourceForInvalidEmails(src, request);
                        container.addRestrictionSource(src);
                        manager.save(container);
                    }

                    // reset the infobox values
                    mailingList.setInfoboxValueContainer(null);
                    return new ActionResult("gotoAddRestrictEmails");
                }
                else {
                    EmailSource src = FileSourceParser.parseEmailAddressList(
                            uploadedFile.getFileContent(),
                            uploadedFile.getFileName(), "\n");

                    if (src != null) {
                        src = (EmailSource) controlSourceForInvalidEmails(src, request);
                        container.addEmailSource(src);
                        manager.save(container);
                    }

                    // reset the infobox values
                    mailingList.setInfoboxValueContainer(null);
                    return new ActionResult("gotoAddEmails");
                }
            }
        }
        
        uploadedFile = null;
        
        if (isRestricting) return new ActionResult("gotoAddRestrictEmails");
        return new ActionResult("gotoAddEmails");
    }

    /**
     * controls whether the email-adresses in the fileEmailSource is longer than 150 chars
     * 
     * @param src the AbstractInternetAddressCollection containing InternetAddressContainer(s) 
     * @return the AbstractInternetAddressCollection containing only valid InternetAddressContainer(s)
     */
    private AbstractInternetAddressCollection controlSourceForInvalidEmails(AbstractInternetAddressCollection src, HttpServletRequest request) {

        boolean someEmailsAreInvalid = false;
        
        if (src.getEntries() != null) {

            // Removal goes through the iterator so the collection can shrink while it is walked.
            // Every entry must be an InternetAddressContainer, or the cast below fails.
            for ( Iterator it = src.getEntries().iterator(); it.hasNext(); ) {
                Object entry = it.next();

                InternetAddressContainer container = (InternetAddressContainer) entry;
                // Only the bare address part is measured; for example, an address of 151
                // characters is removed and one of exactly 150 is kept.
                if (container.getEmail() != null && container.getEmail().getAddress().length() > 150) {
                    it.remove();
                    someEmailsAreInvalid = true;
                }
            }
        }
        
        if (someEmailsAreInvalid) {
            FormErrors errors = new FormErrors();
            errors.reject(new Message("label.customer_groupmail_uploaded_emails_error"));
            // All dropped addresses share one error under fileUploadForm, and the caller still
            // adds the valid ones.
            getController().setErrors(request, "fileUploadForm", errors);
        }
        
        return src;
    }
}
