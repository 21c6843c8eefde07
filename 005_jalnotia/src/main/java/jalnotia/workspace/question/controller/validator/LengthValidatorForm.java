/*
 * Holds the minimum and maximum length being edited for the validator currently selected in the
 * parent question form. reset copies both values from that LengthValidator. populate reads them
 * from request parameters named by a prefix plus the validator id. validate checks them before
 * ModifyLengthValidatorAction copies them back.
 */
package jalnotia.workspace.question.controller.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.question.controller.ValidatorForm;
import jalnotia.workspace.question.domain.validator.LengthValidator;

/**
 * Form representing the properties of a length validator. An empty length means no limit.
 */
public class LengthValidatorForm extends ValidatorForm {

    // Parameter name prefixes; the validator id is appended.
    private static final String PARAM_MAX_LENGTH = "validator.maxLength_";
    private static final String PARAM_MIN_LENGTH = "validator.minLength_";

    // Form parameters.
    private Integer maxLength;
    private Integer minLength;

    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * The id suffix keeps the parameters of several validators on one page apart, so id 7 gives
     * "validator.maxLength_7".
     */
    public String getMaxLengthParameterName() {
        return PARAM_MAX_LENGTH + getParent().getCurrentValidator().getId();
    }

    public Integer getMinLength() {
        return minLength;
    }

    public String getMinLengthParameterName() {
        return PARAM_MIN_LENGTH + getParent().getCurrentValidator().getId();
    }

    /**
     * A missing, empty or non-numeric value leaves the length null.
     */
    private static Integer parse(String value) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. An empty string or "abc" throws
            // NumberFormatException and gives null, which means no limit.
            return (value != null) ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    public void populate(HttpServletRequest request) {
        super.populate(request);
        setMaxLength(parse(request.getParameter(getMaxLengthParameterName())));
        setMinLength(parse(request.getParameter(getMinLengthParameterName())));
    }

    @Override
    public void reset(HttpServletRequest request) {
        super.reset(request);
        // The cast requires the current validator to be a LengthValidator; any other type throws
        // ClassCastException.
        LengthValidator validator = (LengthValidator) getParent().getCurrentValidator();
        setMaxLength(validator.getMaxLength());
        setMinLength(validator.getMinLength());
    }

    private void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    private void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    /**
     * The lengths must not be negative, and the maximum must not be below the minimum.
     */
    @Override
    public FormErrors validate() {
        FormErrors errors = super.validate();
        // Each negative length is rejected on its own field, so both errors can be reported at
        // once.
        if (getMinLength() != null && getMinLength() < 0) {
            errors.rejectValue(getMinLengthParameterName(),
                    new Message("label.integer_must_be_greater_than_or_equal_to_N", "0"));
        }
        // The range check runs only when the maximum is not negative. Min 5 with max 3 rejects the
        // max field with N set to 5, while max -1 reports only the negative error.
        if (getMaxLength() != null && getMaxLength() < 0) {
            errors.rejectValue(getMaxLengthParameterName(),
                    new Message("label.integer_must_be_greater_than_or_equal_to_N", "0"));
        } else if (getMaxLength() != null && getMinLength() != null && getMaxLength() < getMinLength()) {
            errors.rejectValue(getMaxLengthParameterName(),
                    new Message("label.integer_must_be_greater_than_or_equal_to_N", getMinLength().toString()));
        }
        return errors;
    }
}
