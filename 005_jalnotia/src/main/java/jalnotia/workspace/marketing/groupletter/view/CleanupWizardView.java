/*
 * Lists stored source containers that no stored mailing list refers to, each with its creation
 * time and gathered counts. Rows get a delete checkbox carrying the container id, except the
 * container of the session's current mailing list, which is marked as the current session instead.
 * When no such container exists, only the noMailingLists block is written.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.InfoboxValueContainer;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * View that enables messaging queue cleanup
 *
 */
public class CleanupWizardView extends TemplateView {
	
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();

		LabelValueSource labels = LabelValueSource.create(request);
		
		List<SourceContainer> sourceContainerList = manager.loadSourceContainers();
		List<MailingList> mailingLists = manager.loadMailingLists();
		
		// -1 marks "no current mailing list"; setValues then matches only a container whose id is
		// -1.
		long currentContainerId = -1;
		try {
			currentContainerId = GenericWizardView.getMailingList(request).getContainerId();
		} catch (IllegalStateException e) {
			// no current mailing list
		}
		
		List<SourceContainer> printable = new LinkedList<SourceContainer>();
		
		// A container is kept only if no mailing list has its id. Example: containers 1, 2 and 3
		// with one list pointing at 2 give rows for 1 and 3.
		for (SourceContainer container : sourceContainerList) {
			boolean found=false;
			for (MailingList mailingList : mailingLists) {
				// Comparing the unboxed long values avoids == on Long objects, which would compare
				// references.
				if (container.getId().longValue() == mailingList.getContainerId().longValue()) {
					found = true;
					break;
				}
			}			
			if (!found) {
				printable.add(container);
			}
		}
		
		if (printable.size() > 0) {
			Template mailingList = template.getBlock("mailingLists");
			labels.fillTemplate(mailingList);
			
			Template values = mailingList.getBlock("values");
			for (SourceContainer sc : printable) {
				setValues(values, sc, currentContainerId, labels);
				values.write();
			}		
			mailingList.write();
		} else {
			Template noMailingLists = template.getBlock("noMailingLists");
			labels.fillTemplate(noMailingLists);
			noMailingLists.write();
		}
	}
	
	private void setValues(Template values, SourceContainer sc, long currentContainerId, LabelValueSource labels) {
		// HH gives a 24-hour clock; day and month names follow the default locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"); // 24h
														
		// The creation timestamp is read as milliseconds since the epoch.
		values.setVariable("startTime", format.format(new Date(sc.getCreationTimestamp())));
		
		InfoboxValueContainer infobox = sc.getInfoboxValues();
		
		values.setVariable("totalGatheredEmails", infobox.getTotalEmails() + "");
		values.setVariable("totalGatheredRestrictions", infobox.getTotalRestrictions() + "");
		values.setVariable("parsingErrors", infobox.getTotalErrors() + "");
		
		// The current session's container gets the deleteNA block instead of a checkbox, so it
		// cannot be ticked for deletion.
		if  (currentContainerId == sc.getId().longValue()) {
			Template currentSession = values.getBlock("currentSession");
			labels.fillTemplate(currentSession);
			currentSession.write();
			
			Template na = values.getBlock("deleteNA");
			labels.fillTemplate(na);
			na.write();
		} else {
			Template notStarted = values.getBlock("sendingStartedNo");
			labels.fillTemplate(notStarted);
			notStarted.write();
			
			Template checkbox = values.getBlock("deleteCheck");
			checkbox.setVariable("containerId", sc.getId() + "");
			checkbox.write();
		}
	}
}
