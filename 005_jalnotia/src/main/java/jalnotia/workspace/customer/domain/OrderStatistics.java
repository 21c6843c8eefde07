package jalnotia.workspace.customer.domain;

/**
 * Class to represent Statistics of a Customer.
 */
public class OrderStatistics {
	
	/**
	 * The average number of different products in an order.
	 */
	private double averageProducts;
	
	/**
	 * The average sum of the orders.
	 */
	private double averageSum;
	
	/**
	 * The total sum in all orders.
	 */
	private double totalSum;
	
	public OrderStatistics() {
		this.setAverageProducts(0);
		this.setAverageSum(0);
		this.setTotalSum(0);
	}
	
	/**
	 * Getter for the average number of different products in an order.
	 * 
	 * @return the average number of products
	 */
	public double getAverageProducts() {
		return this.averageProducts;
	}
	
	/**
	 * Getter for the average sum of the orders.
	 * 
	 * @return the average sum of the orders
	 */
	public double getAverageSum() {
		return this.averageSum;
	}
	
	/**
	 * Getter for the total sum of all orders.
	 * 
	 * @return the total sum of all orders
	 */
	public double getTotalSum() {
		return this.totalSum;
	}
	
	/**
	 * Setter for the average number of different products in the orders.
	 * 
	 * @param averageProducts the average number of different products in the orders
	 */
	public void setAverageProducts(final double averageProducts) {
		this.averageProducts = averageProducts;
	}
	
	/**
	 * Setter for the average sum of the orders.
	 * 
	 * @param averageSum the average sum of the orders
	 */
	public void setAverageSum(final double averageSum) {
		this.averageSum = averageSum;
	}
	
	/**
	 * Setter for the total sum of all orders.
	 * 
	 * @param totalSum the total sum of all orders
	 */
	public void setTotalSum(final double totalSum) {
		this.totalSum = totalSum;
	}
}
