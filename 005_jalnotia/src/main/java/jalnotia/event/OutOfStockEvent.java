/*
 * Stock event reporting the fixed id "product_out_of_stock" for the product it carries.
 */
package jalnotia.event;

public class OutOfStockEvent extends StockEvent {

	public static final String ID = "product_out_of_stock";
	
	public OutOfStockEvent(String database, Long productId) {
		super(database, productId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
