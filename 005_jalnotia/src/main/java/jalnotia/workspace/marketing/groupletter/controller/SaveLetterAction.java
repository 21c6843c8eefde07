/*
 * Finishes the group-letter wizard. On each submit it re-validates every page before the requested
 * one and sends the user back to the first page that fails. While the target is still a wizard
 * page, it just moves to that page. Only a target beyond the last page stores anything: the
 * mailing list taken from the request is locked and saved, and it gets one queued message per
 * recipient email. It then gets the form's message content and is saved again, and finally it is
 * unlocked and saved a third time.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SaveLetterAction extends Action<GroupLetterForm> {

    /**
     * Maps a wizard page number to the result that shows that page; only pages 1 to 5 are filled
     * in the constructor, so get returns null for any other number.
     */
    private Map<Integer, ActionResult> redirects = new HashMap<Integer, ActionResult>();

    public SaveLetterAction() {
	redirects.put(1, new ActionResult("gotoChooseGroup"));
	redirects.put(2, new ActionResult("gotoRestrictEmails"));
	redirects.put(3, new ActionResult("gotoAddProductItemcodes"));
	redirects.put(4, new ActionResult("gotoGenerateMessage"));
	redirects.put(5, new ActionResult("gotoPreviewMessage"));
    }

    @Override
    public ActionResult perform(GroupLetterForm form,
	    HttpServletRequest request) {

	FormErrors errors = new FormErrors();
	getController().setErrors(request, "groupLetterForm", errors);

	/* Validate every page before the requested one, stop at the first failing page */
	for (int i = 1; i < form.getNextPage(); ++i) {
	    // Errors would accumulate across pages, but the loop returns on the first non-empty
	    // result, so only one page's errors are ever present. Example: next page 4 with page 2
	    // invalid validates pages 1 and 2, then redirects to page 2.
	    errors.addAll(form.validate(i));
	    if (!errors.isEmpty())
		return redirects.get(i);
	}
	// A target from 1 to PAGES with all earlier pages valid only navigates; only a next page
	// greater than PAGES falls through to the storing steps.
	if (form.getNextPage() <= GroupLetterForm.PAGES)
	    /* Not at the end of the wizard, don't store anything */
	    return redirects.get(form.getNextPage());
	/* The 'save' must have been selected as target */

	MailingList mailingList = null;

	try {
	    mailingList = GenericWizardView.getMailingList(request);
	    SourceContainer container = GenericWizardView
		    .getSourceContainer(request);
	    GroupLetterManager manager = ManagerFactoryLocator
		    .getManagerFactory().getGroupLetterManager();

	    /* The sending queue is filled while the list is locked */
	    mailingList.setLocked(true);
	    // This first save stores the locked state before any recipients are queued.
	    manager.save(mailingList);

	    // A repeated email address adds the recipient to the message already queued for that
	    // address rather than queuing a second message.
	    for (AbstractRecipient recipient : container.getAllRecipients(true,
		    container.isCustomerCheckOn(), container.isBlacklistOn()))
		if (!mailingList.contains(recipient.getEmail()))
		    mailingList.addToMailQueue(new EmailMessage(recipient));
		else
		    mailingList.getEmailMessage(recipient).addRecipient(
			    recipient);

	    mailingList.setCurrentTemplate(form.getTemplate());
	    mailingList.setEmailErrorsTo(form.getErrorsTo());
	    mailingList.setEmailFrom(form.getFrom());
	    mailingList.setHtmlMessage(form.getHtmltext());
	    mailingList.setMessage(form.getPlaintext());
	    mailingList.setEmailReplyTo(form.getReplyTo());
	    mailingList.setEmailReturnPath(form.getReturnPath());
	    mailingList.setSubject(form.getSubject());

	    mailingList.setAttachmentName(form.getAttachmentName());

	    mailingList.setProductBlocks(form.getProductBlocks());

	    // The content is saved while the list is still locked; only the save after
	    // setLocked(false) stores the unlocked state.
	    manager.save(mailingList);

	    mailingList.setLocked(false);
	    manager.save(mailingList);
	} catch (IllegalStateException ise) {
	    return new ActionResult("gotoChooseGroup");
	}
	getController().removeForm(request, "groupLetterForm");
	return ActionResult.SUCCESS;
    }
}
