/*
 * Validates an answer as an email address by passing it to EmailAddress.isValidText. It returns
 * one message when the text is rejected and an empty list otherwise.
 */
package jalnotia.workspace.question.domain.validator;

import java.util.LinkedList;
import java.util.List;

import org.ixtaro.party.EmailAddress;

import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Validator;

public class EMailAddressValidator extends Validator {

    public static final String TYPE_ID = "EMailAddressValidator";

    @Override
    public String getTypeId() {
        return TYPE_ID;
    }

    @Override
    public List<Message> validate(String value, ClientInfo request) {
        List<Message> errors = new LinkedList<Message>();

        if (EmailAddress.isValidText(value) == false) {
            errors.add(new Message("notification_invalid_email_address"));
        }

        return errors;
    }
}
