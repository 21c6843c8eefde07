/*
 * Holds up to three shipping adjustments, one per shipping kind, as plain get/set properties with
 * no checks. NewOrderNotificationHandler reads them in the order pickup, flat rate, merchant
 * calculated, and uses the first one that is not null to set the order's delivery method and cost.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class Shipping {

	private ShippingAdjustment merchantCalculatedShippingAdjustment;

	private ShippingAdjustment flatRateShippingAdjustment;

	private ShippingAdjustment pickupShippingAdjustment;

	public ShippingAdjustment getFlatRateShippingAdjustment() {
		return flatRateShippingAdjustment;
	}

	public ShippingAdjustment getMerchantCalculatedShippingAdjustment() {
		return merchantCalculatedShippingAdjustment;
	}

	public ShippingAdjustment getPickupShippingAdjustment() {
		return pickupShippingAdjustment;
	}

	public void setFlatRateShippingAdjustment(ShippingAdjustment flatRateShippingAdjustment) {
		this.flatRateShippingAdjustment = flatRateShippingAdjustment;
	}

	public void setMerchantCalculatedShippingAdjustment(ShippingAdjustment merchantCalculatedShippingAdjustment) {
		this.merchantCalculatedShippingAdjustment = merchantCalculatedShippingAdjustment;
	}

	public void setPickupShippingAdjustment(ShippingAdjustment pickupShippingAdjustment) {
		this.pickupShippingAdjustment = pickupShippingAdjustment;
	}
}
