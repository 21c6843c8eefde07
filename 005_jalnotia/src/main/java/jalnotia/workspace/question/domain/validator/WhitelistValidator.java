/*
 * Rejects answers that contain any character outside a configurable set. The set keeps characters
 * in insertion order and is written and read back as a string.
 */
package jalnotia.workspace.question.domain.validator;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Validator;

public class WhitelistValidator extends Validator {

    public static final String TYPE_ID = "WhitelistValidator";

    private Set<Character> whitelist;

    public WhitelistValidator() {
        // The whitelist starts empty, so until setWhitelistString is called every non-empty value
        // fails and only "" passes.
        setWhitelist(new LinkedHashSet<Character>());
    }

    public String getTypeId() {
        return TYPE_ID;
    }

    private Set<Character> getWhitelist() {
        return whitelist;
    }

    public String getWhitelistString() {

        if (getWhitelist()
            .isEmpty()) {
            // An empty whitelist reads back as null, so setting "" or null and reading it again
            // gives null.
            return null;
        }

        StringBuilder value = new StringBuilder();

        for (char ch : getWhitelist()) {
            value.append(ch);
        }

        return value.toString();
    }

    private void setWhitelist(Set<Character> whitelist) {

        // A null set is ignored and the current whitelist is kept.
        if (whitelist == null) {
            return;
        }

        this.whitelist = whitelist;
    }

    public void setWhitelistString(String whitelistString) {
        // Clears the existing set in place before adding. Duplicates collapse and first-seen order
        // is kept, so "abca" reads back as "abc".
        whitelist.clear();

        for (int i = 0; whitelistString != null && i < whitelistString.length(); ++i) {
            whitelist.add(whitelistString.charAt(i));
        }
    }

    @Override
    public List<Message> validate(String value, ClientInfo request) {
        List<Message> errors = new LinkedList<Message>();

        if (isEnabled() == false) {
            return errors;
        }

        // When the validator is enabled, a null value throws NullPointerException at length().
        for (int i = 0; i < value.length(); ++i) {

            if (getWhitelist().contains(value.charAt(i)) == false) {
                errors.add(new Message("notification_contains_disallowed_characters", Character.toString(value.charAt(i))));
                // Stops at the first disallowed character, so with whitelist "abc" the value "azy"
                // yields one message naming 'z'.
                break;
            }
        }

        return errors;
    }
}
