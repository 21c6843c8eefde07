/*
 * Carries the cart part of a new-order notification: items, an expiry date, a logged-in customer
 * number and a currency format. NewOrderNotificationHandler turns each item into a Basket, copies
 * the currency format to the order and looks the customer up by the stored number.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.Date;
import java.util.List;

import jalnotia.orders.OrderCurrencyFormat;

public class ShoppingCart {

	private Date goodUntilDate;

	private List<Item> items;

	private String loggedCustomer;
	
	private OrderCurrencyFormat currencyFormat;

	public Date getGoodUntilDate() {
		return goodUntilDate;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setGoodUntilDate(Date goodUntilDate) {
		this.goodUntilDate = goodUntilDate;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public String getLoggedCustomer() {
		return loggedCustomer;
	}

	public void setLoggedCustomer(String loggedCustomer) {
		this.loggedCustomer = loggedCustomer;
	}

	public OrderCurrencyFormat getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(OrderCurrencyFormat currencyFormat) {
		this.currencyFormat = currencyFormat;
	}
	
}
