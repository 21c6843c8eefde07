package jalnotia.workspace.question.controller.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.workspace.question.controller.ValidatorForm;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

/**
 * Form representing the properties of a whitelist validator: the allowed characters as one string.
 */
public class WhitelistValidatorForm extends ValidatorForm {

    // Parameter name prefix; the validator id is appended.
    private static final String PARAM_WHITELIST = "validator.whitelist_";

    // Form parameters.
    private String whitelist;

    public String getWhitelist() {
        return whitelist;
    }

    public String getWhitelistParameterName() {
        return PARAM_WHITELIST + getParent().getCurrentValidator().getId();
    }

    @Override
    public void populate(HttpServletRequest request) {
        super.populate(request);
        setWhitelist(request.getParameter(getWhitelistParameterName()));
    }

    @Override
    public void reset(HttpServletRequest request) {
        super.reset(request);
        setWhitelist(((WhitelistValidator) getParent().getCurrentValidator()).getWhitelistString());
    }

    private void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }
}
