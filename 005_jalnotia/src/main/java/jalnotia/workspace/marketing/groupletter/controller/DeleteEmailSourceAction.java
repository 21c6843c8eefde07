/*
 * Deletes one uploaded source, chosen by the id from FileUploadForm, from the wizard's mailing
 * list. The wizard's current view decides the kind: on the restrict-emails view the id is loaded
 * as a restriction source, otherwise as an email source. After deleting, the infobox values are
 * cleared and the user is sent back to the matching add view. Without a mailing list in the
 * session the result is gotoChooseGroup.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The DeleteEmailSourceAction deletes an uploaded email or restriction source.
 */
public class DeleteEmailSourceAction extends Action<FileUploadForm> {

    private final static Logger logger = Logger.getLogger(DeleteEmailSourceAction.class);

    @Override
    public ActionResult perform(FileUploadForm form, HttpServletRequest request) {
        MailingList mailingList = null;
        try {
            mailingList = GenericWizardView.getMailingList(request);
        } catch (IllegalStateException ise) {
            return new ActionResult("gotoChooseGroup");
        }

        boolean isRestricting = mailingList.getCurrentView().equals(WizardViews.RESTRICT_EMAILS_VIEW);

        Long sourceId = form.getId();
        // A null id means the form could not supply a number, so nothing is deleted and FAILURE is
        // returned.
        if (sourceId == null) {
            logger.warn("error in parsing the sourceFileId");
            return ActionResult.FAILURE;
        }

        // Loading Models
        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();

        if (isRestricting) {
            RestrictionSource file = manager.loadRestrictionSource(sourceId);
            // An id that matches no stored source is ignored, and the user still returns to the
            // view.
            if (file != null) {
                manager.delete(file);
            }

            // reset the infobox values
            mailingList.setInfoboxValueContainer(null);
            return new ActionResult("gotoAddRestrictEmails");
        }
        else {
            AbstractInternetAddressCollection file = manager.loadEmailSource(sourceId);
            if (file != null) {
                manager.delete(file);
            }

            // reset the infobox values
            mailingList.setInfoboxValueContainer(null);
            return new ActionResult("gotoAddEmails");
        }
    }
}
