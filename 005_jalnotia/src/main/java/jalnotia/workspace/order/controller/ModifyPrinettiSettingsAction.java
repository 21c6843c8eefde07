/*
 * Saves the shipping service connection settings as system options, one option per entry of the
 * form's settings map. The source system code is also saved, taken straight from the request.
 */
package jalnotia.workspace.order.controller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.util.MD5;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyPrinettiSettingsAction extends Action<PrinettiConnSettingsForm> {

    @Override
    public ActionResult perform(PrinettiConnSettingsForm form, HttpServletRequest request) {
        SystemManager manager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
        String prinettiKey = form.getPrinettiConnSettings().getKey();

        String id = "0";
        String account = Integer.toString(form.getPrinettiConnSettings().getEChannelCode());

        // The checksum is the MD5 of the channel code, the fixed id "0" and the key, joined in
        // that order; a channel code of 123 gives the input "1230" followed by the key.
        MD5 md5 = new MD5(account.concat(id).concat(prinettiKey));

        Map<String, PropertyInput> prinettiConnSettings = form.getPrinettiConnSettings()
                        .getPrinettiData();

        for (String key : prinettiConnSettings.keySet()) {
            Option option = manager.getOption(key);
            if (key.equals("prinetti_activated")) {
                option.setBooleanValue(form.isActivated());
            }
            if (key.equals("prinetti_test_indicator")) {
                option.setBooleanValue(form.isTestingMode());
            }
            // Boolean options are set from the form flags above. Only TEXT entries get a string
            // value, and the checksum entry gets the computed hash instead of its submitted value.
            if (prinettiConnSettings.get(key).getType() == PropertyInput.Type.TEXT) {
                if (key.equals("prinetti_checksum")) {
                    option.setValue(md5.toString());
                } else {
                    option.setValue(prinettiConnSettings.get(key).getValue());
                }

            }
            // Every option in the map is saved, whether or not it changed.
            manager.save(option);
        }

        Option prinettiSettings = manager.getOption("prinetti_source_system_code");
        prinettiSettings.setValue(request.getParameter("prinetti_source_system_code"));
        manager.save(prinettiSettings);
        return ActionResult.SUCCESS;
    }

}
