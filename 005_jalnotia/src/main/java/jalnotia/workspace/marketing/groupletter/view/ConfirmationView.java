/*
 * Runs the last wizard step. It marks the mailing list as confirmed and, if needed, takes the
 * infobox counts from its source container. It stores the number of emails to send as the
 * statistics total and saves the list through the group letter manager. The page then shows either
 * a no-emails message or the count and error-report address, and clearMailingList ends the
 * session's wizard run. Without a mailing list, only the redirect flag is set.
 */
package jalnotia.workspace.marketing.groupletter.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.domain.InfoboxValueContainer;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ConfirmationView extends GenericWizardView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		LabelValueSource labels = LabelValueSource.create(request);
		
		MailingList mailingList = null;
		
		try {
			mailingList = GenericWizardView.getMailingList(request);
		} catch (IllegalStateException e) {
			template.setVariable("isPageNeedsToBeRedirected","true");
			return;
		}
		mailingList.setCurrentView(WizardViews.CONFIRMATION_VIEW);
		InfoboxValueContainer infobox = mailingList.getInfoboxValueContainer();

		// A missing infobox is loaded by the list's container id and set on the list before the
		// save below.
		if (infobox == null) {		
			SourceContainer container = ManagerFactoryLocator.
				getManagerFactory().getGroupLetterManager().loadSourceContainer(mailingList.getContainerId());
			infobox = container.getInfoboxValues();
			mailingList.setInfoboxValueContainer(infobox);
		}
		
		// setTotal must come before save so the stored list carries this total.
		mailingList.getStatistics().setTotal(infobox.getTotalEmailsToSend());
		ManagerFactoryLocator.getManagerFactory().getGroupLetterManager().save(mailingList);
		
		renderCaption(request, template.getBlock("caption"));
		
		// The branch tests getTotalEmails, while the number shown is getTotalEmailsToSend; these
		// are separate counts.
		if (infobox.getTotalEmails() == 0) {
			Template noEmails = template.getBlock("noEmails");
			noEmails.setVariable("noEmails", labels.getValue("label.customer_groupmail_noEmails"));
			noEmails.write();
		} else {
			Template emails = template.getBlock("Emails");
			emails.setVariable("totalEmails", infobox.getTotalEmailsToSend() + "");
			emails.setVariable("emailsToSend", labels.getValue("label.customer_groupmail_willBeSent"));
			emails.write();
			
			// The statistics block appears only when an address for error reports is set.
			if (mailingList.getEmailErrorsTo() != null) {
				Template statistics = template.getBlock("Statistics");
				statistics.setVariable("errorsTo", mailingList.getEmailErrorsTo().toString());
				statistics.setVariable("statistics", labels.getValue("label.customer_groupmail_statistics"));
				statistics.write();
			}
		}
		// Runs after rendering on both branches, including the no-emails one.
		clearMailingList(request);
	}
}
