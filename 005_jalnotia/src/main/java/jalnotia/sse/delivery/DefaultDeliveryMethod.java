/*
 * Holds one default delivery method and works out its delivery cost and VAT rate for an order.
 * calculateCost lets the configured cost calculators override the base cost, then rescales the
 * result for the VAT region of the order's country. calculateVat picks the rate of that region or
 * the category default. The public constructors set a price-based and a weight-based calculator in
 * that order, which the typed calculator getters rely on.
 */
package jalnotia.sse.delivery;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.sse.payment.Payment;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.delivery.domain.CostCalculator;
import jalnotia.workspace.delivery.domain.OrderPriceBasedCostCalculator;
import jalnotia.workspace.delivery.domain.WeightBasedCostCalculator;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;

public class DefaultDeliveryMethod extends AbstractIdentifiable implements
        DeliveryMethod {
	/**
	 * Positions in calculators that match the order the constructor adds them; a list set through
	 * setCalculators in another order or of a shorter length breaks the typed getters with
	 * ClassCastException or IndexOutOfBoundsException.
	 */
	private int WEIGHT_BASED_INDEX = 1;
	private int PRICE_BASED_INDEX = 0;

	private static final Logger logger = Logger.getLogger(DefaultDeliveryMethod.class);

    private boolean active;

    private List<CostCalculator> calculators;

    private String code;

    private double cost;

    private String description;

    private boolean external;

    private boolean internal;

    private String name;

    private int position;

    private VatCategory vatCategory;
    
	/**
	 * Leaves every field at its default, so name, vatCategory and calculators stay null until set.
	 */
	protected DefaultDeliveryMethod() {
	}    

 	public DefaultDeliveryMethod(String name, VatCategory vatCategory) {
        this();

        this.setActive(true);

        List<CostCalculator> calculators = new LinkedList<CostCalculator>();
        calculators.add(new OrderPriceBasedCostCalculator());
        calculators.add(new WeightBasedCostCalculator());
        this.setCalculators(calculators);

        this.setCode("");
        this.setCost(0);
        this.setDescription("");
        // New methods are active, external only, cost 0 and position 0.
        this.setExternal(true);
        this.setInternal(false);
        this.setName(name);
        this.setPosition(0);
        this.setVatCategory(vatCategory);
    }

 	public DefaultDeliveryMethod(String name, VatCategory vatCategory,
            int position) {
        this(name, vatCategory);

        this.setPosition(position);
    }

	public double calculateCost(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) {
		Double cost = null;

		// Calculators are consulted only for this exact class; a subclass always starts from the
		// base cost.
		if (this.getClass() == DefaultDeliveryMethod.class) {
			// The reversed list runs weight-based first, then price-based; a later result
			// overwrites an earlier one, so the price-based cost wins when both differ from the
			// base cost.
			for (CostCalculator calculator : getReversedList(calculators)) {
				if (calculator.isConfigured()) {
					Double calculatedCost = calculator.getCost(this.getCost(),
							baskets);

					// The Double is unboxed and compared numerically; a calculator returning
					// exactly the base cost leaves the earlier result in place.
					if (calculatedCost != this.getCost()) {
						cost = calculatedCost;
					}
				}
			}
		}

		if (cost == null) {
			cost = this.getCost();
		}
		
		// Scale the cost from the default VAT rate to the VAT rate of the order's region
		if (orderForm != null && orderForm.getCountryCode() != null) {
			// With cost 10, default rate 24 and region rate 10, the cost becomes 10 * 110 / 124,
			// about 8.87.
			for (VatRegion vatRegion : this.getVatCategory().getRegions()) {
				if (vatRegion.containsCountry(orderForm.getCountryCode())) {
					if (!vatRegion.equals(this.getVatCategory().getDefaultRegion())) {
						double d = 100 + this.getVatCategory().getVat(vatRegion).getRate();
						double d2 = 100 + this.getVatCategory().getDefaultVat().getRate();
						cost = cost
								* (d
								/ d2);
					}
					// Only the first region containing the country is used, even when it is the
					// default region and no scaling happens.
					break;
				}
			}
		}
		
		// Negative results are clamped to 0.
		return Math.max(0, cost);
	}

	private List<CostCalculator> getReversedList(
			List<CostCalculator> originalOrder) {
		List<CostCalculator> reversedList = new LinkedList<CostCalculator>(originalOrder);

		Collections.reverse(reversedList);

		return reversedList;
	}

	/**
	 * Returns the rate of the first region containing the order's country, or the category's
	 * default rate when the form, its country or a matching region is absent.
	 */
	public double calculateVat(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) {
		if (orderForm != null && orderForm.getCountryCode() != null) {
			for (VatRegion vatRegion : this.getVatCategory().getRegions()) {
				if (vatRegion.containsCountry(orderForm.getCountryCode())) {
					return this.getVatCategory().getVat(vatRegion).getRate();
				}
			}
		}
		
		return this.getVatCategory().getDefaultVat().getRate();
	}

	public List<CostCalculator> getCalculators() {
		return calculators;
	}

	public String getCode() {
		return code;
	}

	public double getCost() {
		return cost;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	/**
	 * Relies on the calculator at PRICE_BASED_INDEX being an OrderPriceBasedCostCalculator.
	 */
	public OrderPriceBasedCostCalculator getOrderPriceBasedCostCalculator() {
		return (OrderPriceBasedCostCalculator) calculators.get(PRICE_BASED_INDEX);
	}

	public int getPosition() {
		return position;
	}

	public double getVat() {
		return this.getVatCategory().getDefaultVat().getRate();
	}

	public VatCategory getVatCategory() {
		return vatCategory;
	}

	public WeightBasedCostCalculator getWeightBasedCalculator() {
		return (WeightBasedCostCalculator) calculators.get(WEIGHT_BASED_INDEX);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isExternal() {
		return external;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCalculators(List<CostCalculator> calculators) {
		this.calculators = calculators;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}
	
	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	/**
	 * A null name is logged and rejected with NullPointerException, leaving the old name in place.
	 */
	public void setName(String name) {
		if (name==null) {
			String msg = "The name of the DefaultDeliveryMethod cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setStatus(boolean external, boolean internal) {
		this.external = external;
		this.internal = internal;
	}

	/**
	 * A null category is logged and rejected, since cost and VAT calculation dereference it.
	 */
	public void setVatCategory(VatCategory vatCategory) {
		if (vatCategory==null) {
			String msg = "VatCategory cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.vatCategory = vatCategory;
	}
}
