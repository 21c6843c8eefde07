/*
 * Sets a plugin option's value from the request. The optionName parameter selects the option
 * through the PluginResourceManager, optionValue supplies the new value, and updateOption writes
 * the result back.
 */
package jalnotia.workspace.system.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.plugin.domain.PluginOption;
import jalnotia.workspace.plugin.domain.PluginResourceManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * 
 * Modifies the value of a PluginOption.
 * 
 */

public class ModifyPluginOptionValue extends Action {

    /**
     * These fields hold the names of the request parameters read in perform, not their values.
     */
    private String optionName = "optionName";
    private String optionValue = "optionValue";
    private static final long serialVersionUID = 1L;

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {

        String pOptionName = request.getParameter(optionName);
        String value = request.getParameter(optionValue);
        PluginResourceManager prManager = ManagerFactoryLocator
                .getManagerFactory().getPluginResourceManager();

        PluginOption po = prManager.getOption(pOptionName);
        // A missing option or a missing value gives FAILURE, while an empty string is accepted as
        // a value.
        if (po != null && value != null) {
            po.setValue(value);
            prManager.updateOption(po);
        } else {
            return ActionResult.FAILURE;
        }
        return ActionResult.SUCCESS;
    }

}
