/*
 * Describes an Action's outcome: its name, returned by toString, is the key ActionMapping uses to
 * pick a forward, and it may carry a Message. The base isError always returns true, and the
 * SUCCESS constant overrides it to return false.
 */
package jalnotia.mvc.domain;

import java.io.Serializable;

/**
 * The <code>ActionResult</code> is the outcome of an <code>Action</code>.  Its name
 * selects the forward to follow and it may carry a <code>Message</code>.
 * 
 * 
 */
public class ActionResult implements Serializable {

    /**
     * An empty anonymous subclass, so isError stays true.
     */
    public static final ActionResult FAILURE = new ActionResult("failure") {
        // Nothing
    };

    public static final ActionResult SUCCESS = new ActionResult("success") {
        @Override
        public boolean isError() {
            return false;
        }
    };

    private String name;

    private Message message;

    public ActionResult(String name) {
        this(name, null);
    }

    public ActionResult(String name, Message message) {
        setName(name);
        setMessage(message);
    }

    /**
     * Results built from a Message alone are named "failure", so they follow the same forward as
     * FAILURE.
     */
    public ActionResult(Message message) {
        this("failure", message);
    }

    public String getName() {
        return name;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isError() {
        return true;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setMessage(Message message) {
        this.message = message;
    }

    /**
     * ActionMapping looks up forwards by this string and uses its default forward when no entry
     * matches.
     */
    @Override
    public String toString() {
        return getName();
    }

}
