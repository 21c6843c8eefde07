/*
 * Holds the connection settings form for the Prinetti integration: reset fills a fresh
 * ConnSettings with stored option values from SystemManager, populate fills one from request
 * parameters, and validate checks that four of its fields hold positive integers. Both fill paths
 * walk the keys of the template map that a new ConnSettings starts with, write a value into each
 * PropertyInput and keep that key order. Either populate or reset must run before validate or
 * getPrinettiConnSettings, since until then the settings field is null.
 */
package jalnotia.workspace.order.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.util.Utils;
import jalnotia.workspace.order.domain.prinetti.ConnSettings;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.order.domain.prinetti.TemplateData;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PrinettiConnSettingsForm extends Form {

    private static final String PARAM_ACTIVATED = "activated";
    private static final String PARAM_TEST_INDICATOR = "test_indicator";

    private ConnSettings prinettiConnSettings;
    private boolean activated;
    private boolean testingMode;

    @Override
    public void populate(HttpServletRequest request) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent
        // checkbox parameter (null) reads as false.
        setActivated(Boolean.parseBoolean(request.getParameter(PARAM_ACTIVATED)));
        setTestingMode(Boolean.parseBoolean(request.getParameter(PARAM_TEST_INDICATOR)));

        ConnSettings connSettings = new ConnSettings();
        connSettings.setPrinettiData(fillData(request, connSettings));

        setPrinettiConnSettings(connSettings);
    }

    @Override
    public void reset(HttpServletRequest request) {
        SystemManager manager = ManagerFactoryLocator.getManagerFactory().getSystemManager();

        ConnSettings connSettings = new ConnSettings();

        // Each template key doubles as the option name passed to getOption, so reset shows the
        // values held in the system options for those keys.
        connSettings.setPrinettiData(fillData(manager, connSettings));

        setPrinettiConnSettings(connSettings);
    }

    @Override
    public FormErrors validate() {
        FormErrors errors = new FormErrors();

        // Each of the four checks below has two outcomes: an empty value (null or "") is reported
        // as label.required, and a non-empty value that fails isInteger is reported as
        // label.editor_value_is_invalid_message.
        if (getPrinettiConnSettings().getContractId() == null || getPrinettiConnSettings().getContractId().equals("")) {
            errors.rejectValue("prinetti_contract_id", new Message("label.required"));
        } else if (!isInteger(getPrinettiConnSettings().getContractId())) {
            errors.rejectValue("prinetti_contract_id",
                    new Message("label.editor_value_is_invalid_message"));
        }

        if (getPrinettiConnSettings().getSourceSystemCodeAsString() != null &&
                !getPrinettiConnSettings().getSourceSystemCodeAsString().equals("")) {
            if (!isInteger(getPrinettiConnSettings().getSourceSystemCodeAsString())) {
                errors.rejectValue("prinetti_source_system_code",
                        new Message("label.editor_value_is_invalid_message"));
            }
        } else {
            errors.rejectValue("prinetti_source_system_code", new Message("label.required"));
        }

        if (getPrinettiConnSettings().getKey() != null && !getPrinettiConnSettings().getKey().equals("")) {
            if (!isInteger(getPrinettiConnSettings().getKey())) {
                errors.rejectValue("prinetti_key",
                        new Message("label.editor_value_is_invalid_message"));
            }
        } else {
            errors.rejectValue("prinetti_key", new Message("label.required"));
        }

        if (getPrinettiConnSettings().getEChannelCodeAsString() != null &&
                !getPrinettiConnSettings().getEChannelCodeAsString().equals("")) {
            if (!isInteger(getPrinettiConnSettings().getEChannelCodeAsString())) {
                errors.rejectValue("prinetti_echannel_code",
                        new Message("label.editor_value_is_invalid_message"));
            }
        } else {
            errors.rejectValue("prinetti_echannel_code", new Message("label.required"));
        }

        return errors;
    }

    public ConnSettings getPrinettiConnSettings() {
        return prinettiConnSettings;
    }

    private void setPrinettiConnSettings(ConnSettings prinettiConnSettings) {
        this.prinettiConnSettings = prinettiConnSettings;
    }

    /**
     * Reuses the PropertyInput objects from the part's map, setting each value in place, and
     * returns them in a new LinkedHashMap so the template's key order is kept.
     */
    private Map<String, PropertyInput> fillData(SystemManager manager, TemplateData part) {
        Map<String, PropertyInput> data = new LinkedHashMap<>();

        PropertyInput input;

        for (String key : part.getPrinettiData().keySet()) {
            input = part.getPrinettiData().get(key);
            input.setValue(manager.getOption(key).getValue());
            data.put(key, input);
        }

        return data;
    }

    private Map<String, PropertyInput>  fillData(HttpServletRequest request, TemplateData part) {
        Map<String, PropertyInput> data = new LinkedHashMap<>();

        PropertyInput input;

        for (String key : part.getPrinettiData().keySet()) {
            input = part.getPrinettiData().get(key);

            // A key missing from the request stores the string "0" rather than leaving a null; "0"
            // is not accepted by isInteger, which requires a value above zero.
            if (request.getParameter(key) != null) {
                input.setValue(Utils.htmlentities(request.getParameter(key)));
            } else {
                input.setValue("0");
            }

            data.put(key, input);
        }

        return data;
    }

    public boolean isActivated() {
        return activated;
    }

    private void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isTestingMode() {
        return testingMode;
    }

    private void setTestingMode(boolean testingMode) {
        this.testingMode = testingMode;
    }

    /**
     * Accepts only strings that Integer.parseInt reads as a value above zero: "12" passes, while
     * "0", "-3", "1.5", "abc" and "2147483648" (beyond int range, so parseInt throws) all fail.
     */
    private Boolean isInteger (String value) {

        try {
            int val = Integer.parseInt(value);

            if (val > 0) {
                return true;
            }

            return false;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
