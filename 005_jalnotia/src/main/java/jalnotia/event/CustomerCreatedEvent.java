/*
 * Customer event with no extra fields, reported under the fixed ID constant.
 */
package jalnotia.event;

public class CustomerCreatedEvent extends CustomerEvent {

    public static final String ID = "customer_created";
    
    public CustomerCreatedEvent(String database, String customerId) {
        super(database, customerId);
    }

    public String getEventId() {
        return ID;
    }

}
