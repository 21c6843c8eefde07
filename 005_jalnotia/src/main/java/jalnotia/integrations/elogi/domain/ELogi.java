/*
 * Pairs a workspace order with a processed flag. Records whose flag is false are the ones the
 * DAO's not-processed query returns, so setProcessed(true) followed by a save takes a record out
 * of that list.
 */
package jalnotia.integrations.elogi.domain;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.orders.Order;

public class ELogi extends AbstractIdentifiable {

    private Order order;
    private boolean processed;

    protected ELogi() { }

    public ELogi(
    		Order order,
    		boolean processed) {
    		
    		setOrder(order);
    		setProcessed(processed);
    }

    public void setOrder(Order order) {
    	this.order = order;
    }

    public void setProcessed(boolean processed) {
    	this.processed = processed;
    }

    public Order getOrder() {
    	return order;
    }

    public boolean getProcessed() {
    	return processed;
    }
}
