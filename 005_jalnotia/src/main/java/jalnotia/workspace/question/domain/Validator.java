package jalnotia.workspace.question.domain;

import java.util.List;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;

/**
 * Checks an answer to a Question. A validator starts disabled; the Question runs only the enabled
 * ones.
 */
public abstract class Validator extends AbstractIdentifiable {

    private boolean enabled;

    /**
     * The name of the validator type, also used to pick its form, action and editor view.
     */
    public abstract String getTypeId();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the errors found in the value; an empty list means the value is valid.
     */
    public abstract List<Message> validate(String value, ClientInfo request);
}
