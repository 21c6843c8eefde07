/*
 * Abstract base for events about one product, keeping its id beside the database name.
 */
package jalnotia.event;

public abstract class StockEvent extends Event {

	private Long productId;
	
	public StockEvent(String database, Long productId) {
		super(database);
		this.productId = productId;
	}

	public Long getProductId() {
		return this.productId;
	}
}
