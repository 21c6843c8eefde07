/*
 * Adds or removes customer groups in the source container of the current group letter mailing
 * list, as chosen by the form's action value. With "add" each id from the available groups list is
 * applied, with "remove" each id from the selected groups list; any other action, or an empty list
 * for the chosen action, changes no group. Unless the mailing list is missing, the infobox values
 * are cleared and the container saved, even when no group changed.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProcessSelectedGroupsAction extends Action<CustomerGroupForm> {

	/** The form parameter "add" value */
	private static final String ACTION_ADD = "add";
	
	/** The form parameter "remove" value */
	private static final String ACTION_REMOVE = "remove";
	
	public ActionResult perform(CustomerGroupForm form, HttpServletRequest request) {
		GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();
		CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
		
		String[] availableGroups = form.getAvGroups();
		String[] selectedGroups  = form.getSelGroups();
		
		//get the current mailingList
		MailingList mailingList = null;
		try {
			// Without a mailing list getMailingList throws IllegalStateException, and the action
			// fails before anything is changed or saved.
			mailingList = GenericWizardView.getMailingList(request);
		} catch (IllegalStateException ex) {
			return ActionResult.FAILURE;
		}
		
		//retrieve the sourceContainer contained by the mailingList
		SourceContainer container = GenericWizardView.getSourceContainer(request);
				
		String paramAction = form.getAction();
				
		// The add branch is checked first, so an "add" request never removes groups, whatever the
		// selected list holds.
		if (availableGroups != null && availableGroups.length > 0 && paramAction != null && paramAction.equals(ACTION_ADD)) {
			
			// Ids that are not numbers are skipped silently, as are ids for which getGroup returns
			// null, so one bad id does not stop the others.
			for (String id : availableGroups) {
				try {
					Long groupId = Long.valueOf(id);
					CustomerGroup group = customerManager.getGroup(groupId);
					if (group != null) 
						container.addCustomerGroup(group);					
				} catch (NumberFormatException exc) {}
			}
		} else if (selectedGroups != null && selectedGroups.length > 0 && paramAction != null && paramAction.equals(ACTION_REMOVE)) {
			for (String id : selectedGroups) {
				try {
					Long groupId = Long.valueOf(id);
					CustomerGroup group = customerManager.getGroup(groupId);
					if (group != null)
						container.deleteCustomerGroup(group);		
					
				} catch (NumberFormatException exc) {}
			}
		}
		
		
		// The infobox values are cleared on every successful run, as the wizard's source pages do
		// after changing sources.
		mailingList.setInfoboxValueContainer(null); //reset
		
		manager.save(container);
		return ActionResult.SUCCESS;
	}

}
