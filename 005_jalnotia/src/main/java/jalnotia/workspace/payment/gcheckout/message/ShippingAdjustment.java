/*
 * Pairs a shipping name with its cost; the name becomes the order's delivery method and the cost's
 * amount its delivery cost.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class ShippingAdjustment {

	private Money shippingCost;

	private String shippingName;

	public Money getShippingCost() {
		return shippingCost;
	}

	public String getShippingName() {
		return shippingName;
	}

	public void setShippingCost(Money shippingCost) {
		this.shippingCost = shippingCost;
	}

	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}
}
