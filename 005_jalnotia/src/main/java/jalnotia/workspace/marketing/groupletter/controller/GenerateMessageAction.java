/*
 * Builds the mailing list's send queue from every recipient in its source container, using the
 * container's own customer-check and blacklist settings. The list is marked locked and saved
 * before the queue is filled, and a finally block unlocks and saves it again even if filling
 * fails. A missing mailing list leads to the redirect result.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Creates the email queue.
 */
public class GenerateMessageAction extends Action {

    public ActionResult perform(Form form, HttpServletRequest request) {
        MailingList mailingList = null;
        try {
            mailingList = GenericWizardView.getMailingList(request);
            GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();
            SourceContainer container = manager.loadSourceContainer(mailingList.getContainerId());

            // lock the mailinglist
            mailingList.setLocked(true);
            // Saved straight away so the stored list shows as locked while the queue is built.
            manager.save(mailingList);

            try {
                // create the mailqueue from the sourcecontainer entries
                for (AbstractRecipient recipient : container.getAllRecipients(true, container.isCustomerCheckOn(), container.isBlacklistOn())) {
                    if (! mailingList.contains(recipient.getEmail())) {
                        mailingList.addToMailQueue(new EmailMessage(recipient));
                    }
                    else {
                        mailingList.getEmailMessage(recipient).addRecipient(recipient);
                    }
                }
                manager.save(mailingList);
            } finally {
                // unlock the mailinglist
                mailingList.setLocked(false);
                manager.save(mailingList);
            }
        } catch (IllegalStateException ise) {
            return new ActionResult("redirect");
        }

        return ActionResult.SUCCESS;
    }
}
