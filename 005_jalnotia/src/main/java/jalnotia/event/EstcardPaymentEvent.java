/*
 * Order event holding only database and order id, with a fixed ID.
 */
package jalnotia.event;

public class EstcardPaymentEvent extends OrderEvent {

	public final static String ID = "estcard_payment_event";

	public EstcardPaymentEvent(String database, Long id) 
	{
		super(database, id);
	}

    public String getEventId()
    {
        return ID;
    }

}
