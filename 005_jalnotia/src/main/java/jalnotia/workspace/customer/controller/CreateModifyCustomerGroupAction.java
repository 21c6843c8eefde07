/*
 * Handles the customer group form according to its action value. addGroup creates and saves a
 * group and may attach it to a theme, accept applies the renames, themes and price groups edited
 * for every existing group, and deleteGroup removes one group. A null or other action changes
 * nothing and still returns SUCCESS.
 */
package jalnotia.workspace.customer.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.RegistrationFormModel;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A CreateModifyCustomerGroupAction either creates a new CustomerGroup or modifies an existing CustomerGroup.
 *
 */
public class CreateModifyCustomerGroupAction extends Action<CustomerGroupForm> {
    private static final Logger logger = Logger.getLogger(CreateModifyCustomerGroupAction.class);

    public ActionResult perform(CustomerGroupForm form, HttpServletRequest request) {
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory(request).getCustomerManager();
        // check whether to add a new group or to modify existing groups
        if(form.getAction() != null && form.getAction().equals("addGroup")) {
            // add a new group
            CustomerGroup group = new CustomerGroup(form.getName());
            group.setPriceGroup(form.getPriceGroup());
            // The group is saved before it is handed to a theme, and an unknown or absent theme id
            // simply leaves it without a theme.
            customerManager.save(group);
            Theme theme = null;
            if(form.getThemeId() != null) {
                ThemeManager themeManager = ManagerFactoryLocator.getManagerFactory(request)
                    .getThemeManager();
                theme = themeManager.getTheme(form.getThemeId());
            }
            if(theme != null)
                theme.addGroup(group);
            // Removes the form stored under the name groupForm from the controller once the group
            // exists.
            getController().removeForm(request, "groupForm");
        } else if(form.getAction() != null && form.getAction().equals("accept")) {
            // update the registration forms, themes and settings of the existing groups
            HttpSession session = request.getSession();
            String database = (String)session.getAttribute("sse.admin.database");
            for(CustomerGroup group: customerManager.getGroups()) {
                // rename the group in the registration forms that refer to it
                try {
                    // Every registration form is reloaded for each group, and a form is rewritten
                    // only when a new name was entered and it still names the group by its current
                    // name. This is why the group itself is renamed later in the loop.
                    for(RegistrationFormModel registrationForm: RegistrationFormModel.load(DBModel.getInstance(database))) {
                        if(form.getGroupName(group.getId()) != null
                                && registrationForm.getCustomersGroup().equals(group.getName())) {
                            registrationForm.setCustomersGroup(form.getGroupName(group.getId()));
                            RegistrationFormModel.saveModel(registrationForm.getId().toString(), DBModel.getInstance(database), registrationForm);
                        }
                    }
                } catch(Exception ex) {
                    String msg = "Could not get the RegistrationFormModel";
                    logger.error(msg);
                    // Any failure loading or saving registration forms stops the loop over the
                    // remaining groups by rethrowing as an unchecked exception.
                    throw new RuntimeException(msg, ex);
                }
                // The group is always detached from its old theme, so a group with no theme id in
                // the form ends with no theme at all.
                Theme oldTheme = group.getTheme();
                if(oldTheme != null)
                    oldTheme.removeGroup(group);
                Theme newTheme = null;
                if(form.getThemeId(group.getId()) != null) {
                    ThemeManager themeManager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
                    newTheme = themeManager.getTheme(form.getThemeId(group.getId()));
                }
                if(newTheme != null)
                    newTheme.addGroup(group);
                // check the name
                if(form.getGroupName(group.getId()) != null)
                    group.setName(form.getGroupName(group.getId()));
                // check the price group
                group.setPriceGroup(form.getPriceGroup(group.getId()));
            }
        } 
        else if(form.getAction() != null && form.getAction().equals("deleteGroup")) {
        	// delete a group
        	Long groupId = form.getDeleteGroupId();
        	// A missing delete id, or an id that matches no group, returns FAILURE without
        	// touching any container.
        	if(groupId == null)
        		return ActionResult.FAILURE;
        	CustomerGroup group = customerManager.getGroup(groupId);
        	if(group == null)
        		return ActionResult.FAILURE;
        	// if this CustomerGroup is one of the SourceContainer's selected Groups, then the Group should be removed
        	// from the SourceContainer too
        	deleteGroupFromGroupLetterSourceContainers(group);
        	customerManager.delete(group);
        }
        return ActionResult.SUCCESS;
    }
    
    /**
     * Loads all group-letter source containers and removes the group from each one whose selected
     * groups contain it, as judged by the group's equality.
     */
    private void deleteGroupFromGroupLetterSourceContainers(CustomerGroup group) {
    	GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();
    	List<SourceContainer> containers = manager.loadSourceContainers();
    	for(SourceContainer container: containers) {
    		if(container.getSelectedGroups().contains(group))
    			container.deleteCustomerGroup(group);
    	}
    }
}
