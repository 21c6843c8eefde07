/*
 * Stock event reporting the fixed id "stock_alarm_limit_reached" for the product it carries.
 */
package jalnotia.event;

public class StockAlarmLimitReachedEvent extends StockEvent {

	public static final String ID = "stock_alarm_limit_reached";
	
	public StockAlarmLimitReachedEvent(String database, Long productId) {
		super(database, productId);
	}

	@Override
	public String getEventId() {
		return ID;
	}

}
