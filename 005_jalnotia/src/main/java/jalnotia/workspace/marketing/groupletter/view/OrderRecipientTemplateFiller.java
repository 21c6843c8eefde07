/*
 * Adapts an Order to the TemplateFiller interface so order data can fill group-letter templates.
 * Single-variable lookups go to an OrderValueSource built once from the same order in the
 * constructor. fillTemplate instead lets the order replace its own tags across a whole template,
 * with null as the second argument. The setters are private, so the order and its value source
 * stay paired after construction.
 */
package jalnotia.workspace.marketing.groupletter.view;

import jalnotia.orders.Order;
import jalnotia.orders.OrderValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.util.TemplateFiller;

public class OrderRecipientTemplateFiller  extends TemplateFiller{
	private Order order;
	private OrderValueSource orderValueSource;
	
	public OrderRecipientTemplateFiller(Order order) {
		setOrder(order);
		setOrderValueSource(new OrderValueSource(order));
	}

	public String getValue(String variable) throws Exception {
		return getOrderValueSource().getValue(variable);
	}
	public Order getOrder() {
		return order;
	}
	private void setOrder(Order order) {
		this.order = order;
	}
	public OrderValueSource getOrderValueSource() {
		return orderValueSource;
	}
	private void setOrderValueSource(OrderValueSource orderValueSource) {
		this.orderValueSource = orderValueSource;
	}
	public void fillTemplate(Template template) {
		getOrder().replaceOrderTags(template, null);
	}
}
