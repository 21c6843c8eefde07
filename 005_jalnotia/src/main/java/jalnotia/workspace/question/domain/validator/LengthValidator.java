package jalnotia.workspace.question.domain.validator;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Validator;

public class LengthValidator extends Validator {

    public static final String TYPE_ID = "LengthValidator";

    private static final Logger logger = Logger.getLogger(LengthValidator.class);

    private Integer maxLength;

    private Integer minLength;

    public Integer getMaxLength() {
        return maxLength;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public String getTypeId() {
        return TYPE_ID;
    }

    /**
     * Sets the maximum allowed length. Set to null to remove the limit.
     * 
     * @param maxLength The maximum allowed length.
     * @throws IllegalArgumentException If maxLength is negative.
     */
    public void setMaxLength(Integer maxLength) {
        if (maxLength != null && (maxLength.intValue() < 0)) {
            String msg = "The length is negative: " + maxLength;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.maxLength = maxLength;
    }

    /**
     * Sets the minimum allowed length. Set to null to remove the limit.
     * 
     * @param minLength
     * @throws IllegalArgumentException if minLength is negative.
     */
    public void setMinLength(Integer minLength) {
        if (minLength != null && (minLength.intValue() < 0)) {
            String msg = "The length is negative: " + minLength;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.minLength = minLength;
    }

    @Override
    public List<Message> validate(String value, ClientInfo request) {
        List<Message> errors = new LinkedList<Message>();

        if (getMinLength() != null && (value.length() < getMinLength()
            .intValue())) {
            errors.add(new Message("notification_shorter_than_required_length", Integer.toString(getMinLength()
                .intValue())));
        }

        if (getMaxLength() != null && (value.length() > getMaxLength()
            .intValue())) {
            errors.add(new Message("notification_longer_than_allowed_length", Integer.toString(getMaxLength()
                .intValue())));
        }

        return errors;
    }

}
