/*
 * Abstract base for events about one customer, keyed by a String customer id alongside the
 * database name.
 */
package jalnotia.event;

public abstract class CustomerEvent extends Event {

    private String customerId;
    
    public CustomerEvent(String database, String customerId) {
        super(database);
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

}
