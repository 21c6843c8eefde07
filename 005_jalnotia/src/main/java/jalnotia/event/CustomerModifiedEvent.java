/*
 * Customer event carrying only database and customer id, reported under its fixed ID.
 */
package jalnotia.event;

public class CustomerModifiedEvent extends CustomerEvent {

    public static final String ID = "customer_modified";
    
    public CustomerModifiedEvent(String database, String customerId) {
        super(database, customerId);
    }

    public String getEventId() {
        return ID;
    }

}
