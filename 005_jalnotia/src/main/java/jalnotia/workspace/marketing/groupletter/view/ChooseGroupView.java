/*
 * Sets up the first wizard step. It first writes sending statistics for every stored mailing list.
 * It then reuses the session's mailing list or creates one and marks it as on this step. Customer
 * groups are split into an available list and a chosen list, where an empty selection in the
 * source container counts as choosing all groups. Saved form values, errors from two forms, the
 * caption, uploaded search-result integrations and the upload form follow.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.MailingListStatistics;
import jalnotia.workspace.marketing.groupletter.domain.SearchResultIntegration;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Shows the form for selecting which customer groups receive the group letter
 * 
 */
public class ChooseGroupView extends GenericWizardView {
	
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		LabelValueSource labels = LabelValueSource.create(request);
		labels.fillTemplate(template);

		writeSendingStats(request, template, labels);

		// use the existing mailing list or create a new one
		MailingList mailingList = null;

		// Unlike the later steps, this one creates the mailing list when none exists, so it never
		// sets the redirect flag.
		if (GenericWizardView.isMailingListSet(request)) {
			mailingList = GenericWizardView.getMailingList(request);
		} else {
			mailingList = GenericWizardView.initMailingList(request);
		}

		mailingList.setCurrentView(WizardViews.CHOOSE_GROUP_VIEW);
		setGroups(request, template, labels);

		// set potential values to form
		GroupLetterForm form = (GroupLetterForm) getController().getForm(
				request, "groupLetterForm");
		BeanValueSource groupLetterFormVS = new BeanValueSource(form);
		groupLetterFormVS.fillTemplate(template);

		// Upload errors and email-address errors go to separate blocks, and each error shows the
		// label for its message key.
		FormErrors fileUploadErrors = getController().getErrors(request,
				"fileUploadForm");
		Template uploadErrors = template.getBlock("uploadErrors");
		for (Message errorMessage : fileUploadErrors.getErrors()) {
			uploadErrors.setVariable("uploadErrorMessage", labels
					.getValue(errorMessage.getKey()));
			uploadErrors.write();
		}
		
		FormErrors emailFormErrors = getController().getErrors(request, "groupLetterForm");
		Template emailErrors = template.getBlock("emailErrors");
		for (Message errorMessage : emailFormErrors.getErrors()) {
			emailErrors.setVariable("emailErrorMessage", labels
					.getValue(errorMessage.getKey()));
			emailErrors.write();
		}

		renderCaption(request, template.getBlock("caption"));
		renderSearchIntegrations(request, template
				.getBlock("integrationsUploaded"));
		renderFileUpload(request, template.getBlock("fileUpload"));
	}

	/**
	 * Writes the sendingStats block only when at least one mailing list is stored. Each list adds
	 * one stats row, and the enclosing block is written once after the loop.
	 */
	private void writeSendingStats(HttpServletRequest request,
			Template template, LabelValueSource labels) {
		// Show time and info for mailings in queue or on some stage in
		// sending to the right of the form
		GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(
				request).getGroupLetterManager();
		List<MailingList> mailingLists = manager.loadMailingLists();
		if (mailingLists.size() > 0) {
			Template statsTemplate = template.getBlock("sendingStats");
			labels.fillTemplate(statsTemplate);
			for (MailingList mailingList : mailingLists) {
				writeListStatisticsBlock(statsTemplate, mailingList,
						labels);
			}
			statsTemplate.write();
		}
	}

	/**
	 * Chooses the time texts for one row. With no start time, the row shows the waiting label and
	 * "-" as end. When started but with no estimated end, it shows the all-sent label. Otherwise
	 * both times are formatted as dd.MM.yyyy HH:mm:ss.
	 */
	private void writeListStatisticsBlock(
			Template statsTemplate,
			MailingList mailingList,
			LabelValueSource labels) {
		MailingListStatistics stats = mailingList.getStatistics();
		Template block = statsTemplate.getBlock("stats");
		block.setVariable("id", "" + mailingList.getId());
		labels.fillTemplate(block);
		if (stats.getStartTime() == null) {
			block.setVariable("startTime", "" + labels
					.getValue("label.customer_groupmail_sendingstatistics_waitingtobestarted"));
			block.setVariable("estEndTime", "-");
		} else {
			// SimpleDateFormat uses the server's default time zone here.
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			block.setVariable(
					"startTime",
					dateFormat.format(stats.getStartTime()));
			if (stats.getEstimatedEndTime() == null) {
				block
						.setVariable(
								"estEndTime",
								labels.getValue("label.customer_groupmail_sendingstatistics_allsent"));
			} else {
				block.setVariable("estEndTime", dateFormat.format(stats
						.getEstimatedEndTime()));
			}
		}

		// Caps the shown subject at 50 characters: a 72-character subject shows its first 50, a
		// 10-character one shows all 10, and a null subject shows an empty string.
		int subjectLength = mailingList.getSubject() != null ? mailingList.getSubject().length() : 0;
		final int subjectMaxLength = 50;

		if (subjectLength > subjectMaxLength) {
			subjectLength = subjectMaxLength;
		}

		// Truncation happens before HTML escaping, so the escaped text may be longer than 50
		// characters.
		block.setVariable("subject", Utils
				.htmlentities(mailingList.getSubject() != null ? mailingList.getSubject()
						.substring(0, subjectLength) : ""));
		block.setVariable("total", "" + stats.getTotal());
		block.setVariable("sent", "" + stats.getSent());
		block.setVariable("sentSuccess", "" + stats.getSuccessCounter());
		block.setVariable("sentFailures", "" + stats.getErrorCounter());
		block.write();
	}

	/**
	 * Shows the uploaded search result integrations
	 * 
	 * @param request
	 * @param template
	 */
	private void renderSearchIntegrations(HttpServletRequest request,
			Template template) {
		LabelValueSource labels = LabelValueSource.create(request);
		labels.fillTemplate(template);

		// Only SearchResultIntegration sources are listed; other email sources in the container
		// are skipped.
		SourceContainer container = GenericWizardView.getSourceContainer(request);
		List<SearchResultIntegration> results = new LinkedList<SearchResultIntegration>();
		for (AbstractInternetAddressCollection coll : container.getEmailSources()) {
			if (coll instanceof SearchResultIntegration) {
				results.add((SearchResultIntegration) coll);
			}
		}
		// Returning before template.write means the integrationsUploaded container stays out of
		// the page.
		if (results.size() == 0) {
			return;
		}

		Template output = template.getBlock("integrationValues");
		for (SearchResultIntegration result : results) {
			labels.fillTemplate(output);
			output.setVariable("name", result.getName());
			// The description column shows the integration's size, not a text.
			output.setVariable("description", result.size() + "");
			output.setVariable("id", result.getId() + "");
			output.write();
		}
		//If there's at least one integration, write out the container
		template.write();

	}

	/**
	 * Shows customer groups on chose_group view
	 * 
	 * @param request
	 * @param template
	 * @param labels
	 */
	private void setGroups(HttpServletRequest request, Template template,
			LabelValueSource labels) {
		CustomerManager customerManager = ManagerFactoryLocator
				.getManagerFactory(request).getCustomerManager();

		List<CustomerGroup> availableGroups = customerManager.getGroups();
		Set<CustomerGroup> selectedGroups = GenericWizardView.getSourceContainer(request)
				.getSelectedGroups();

		// Example: available groups A, B and C with B selected show A and C as available and B as
		// chosen.
		if (selectedGroups.size() > 0) {
			// The not-selected groups come back in a HashSet, so the available list does not keep
			// the order of getGroups.
			fillGroups(labels, getNotSelectedGroups(availableGroups, selectedGroups),
					template.getBlock("availableGroups"), false);
			fillGroups(labels, selectedGroups, template.getBlock("chosenGroups"), true);			
		} else {
			// no groups selected -> this means that all groups are selected
			fillGroups(labels, null, template.getBlock("chosenGroups"), true);
			fillGroups(labels, availableGroups, template
					.getBlock("availableGroups"), false);
		}

	}

	/**
	 * Shows the given groups, or a message if there are none
	 * 
	 * @param labels
	 * @param groups
	 * @param template
	 * @param selected
	 */
	private void fillGroups(LabelValueSource labels, Collection<CustomerGroup> groups, Template template,
			boolean selected) {
		// A null or empty collection writes one row with only groupName set. In the chosen block
		// this is the no-groups-selected label; in the available block it is the
		// all-groups-selected label, as when every group has been chosen.
		if (groups == null || groups.size() == 0) {
			template.setVariable("groupName", selected ? 
					labels.getValue("label.customer_goupmail_no_groups_selected")
					: labels.getValue("label.customer_goupmail_all_groups_selected"));
			template.write();
		} else {
			for (CustomerGroup group : groups) {
				// The group id is the submitted value and the escaped name is the visible text.
				template.setVariable("groupValue", group.getId() + "");
				template
						.setVariable("groupName", Utils.htmlentities(group
								.getName()));
				template.write();
			}
		}
	}
	
	/**
	 * Gets unselected groups
	 * 
	 * @param available
	 * @param selected
	 * @return
	 */
	private Set<CustomerGroup> getNotSelectedGroups(List<CustomerGroup> available,
			Set<CustomerGroup> selected) {
		
		// Membership is decided by the selected set's contains, so it depends on how CustomerGroup
		// defines equality.
		Set<CustomerGroup> notSelectedGroups = new HashSet<CustomerGroup>();
		
		for (CustomerGroup group : available) {
			if (!selected.contains(group)) {
				notSelectedGroups.add(group);
			}
		}
		
		return notSelectedGroups;
	}

}
