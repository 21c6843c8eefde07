/*
 * Customer event with no data beyond database and customer id, reported under the fixed ID
 * constant.
 */
package jalnotia.event;

public class ForgottenPasswordEvent extends CustomerEvent {
	/**
	 * Event's name.
	 */
    public static final String ID = "forgotten_password";
    
    public ForgottenPasswordEvent(String database, String customerId) {
        super(database, customerId);
    }

    public String getEventId() {
        return ID;
    }
}
