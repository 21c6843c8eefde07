/*
 * Deletes each source container whose id is posted in deleteContainer, but skips the one used by
 * the session's mailing list. Ids that are not numbers are ignored, and the result is SUCCESS
 * whether or not anything was deleted.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Deletes the chosen source containers, except the one of the
 * current session's mailing list.
 * 
 */
public class CleanupWizardAction extends Action {
    
    public static final String FIELDNAME = "deleteContainer";

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        
        String[] values = request.getParameterValues(FIELDNAME);
        
        // nothing chosen
        if (values == null || values.length <= 0) {
            // Choosing nothing is not an error, so the wizard moves on.
            return ActionResult.SUCCESS;
        }
        
        // Stays -1 when no mailing list is in the session, so then every posted id is deleted.
        // With ids 3, 7 and x and current container 7, only 3 is deleted.
        long currentContainerId = -1;
        if (GenericWizardView.isMailingListSet(request))
        {
            currentContainerId = GenericWizardView.getMailingList(request).getContainerId();
        }

        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();

        // make sure, we dont delete the current session SourceContainer
        for (String id : values) {
            try {
                long containerId = Long.parseLong(id);

                if (containerId != currentContainerId) {
                    manager.deleteContainer(containerId);                    
                }
                
            }
            catch (NumberFormatException nfe) {}
        }
        
        return ActionResult.SUCCESS;
    }

}
