package jalnotia.orders;

import java.util.Collection;
import java.util.Iterator;

/**
 * A order summary.
 */
public class BasketSummary {

    /** Contains all the baskets */
    private Collection<Basket> baskets;
    /** Total cost */
    private double totalCost;
    /** Total cost without VAT */
    private double totalCostWithoutVAT;
    /** Total quantity */
    private int totalQuantity;
    private double totalVatSum;
    /**
     * Sum of unit prices, not multiplied by quantity: rows of 10 × 2 and 5 × 1 give 15 here but a
     * total of 25.
     */
    private double totalPrice;
    private double totalWeight;

    /**
     * Creates a new instance of BasketSummary
     * @param baskets Baskets
     */
    public BasketSummary(Collection<Basket> baskets) {
        // Totals are computed only here. Neither setBaskets nor later changes to the rows refresh
        // them.
        this.baskets = baskets;
        initialize();
    }

    /**
     * Initializes the basket summary.
     */
    private void initialize() {
        totalCost = 0;
        totalCostWithoutVAT = 0;
        totalQuantity = 0;
        totalVatSum = 0;
        totalPrice = 0;
        totalWeight = 0;

        // A null collection leaves every total at zero.
        if (baskets != null) {
            Iterator iter = baskets.iterator();
            while (iter.hasNext()) {
                Basket basket = (Basket)iter.next();
                totalCost += basket.getTotal();
                totalCostWithoutVAT += basket.getTotalWithoutVat();
                totalQuantity += basket.getQuantity();
                totalVatSum += basket.getTotalVatSum();
                // Unit price, not the row total.
                totalPrice += basket.getPrice();
                totalWeight += basket.getTotalweight();
            }
        }
    }

    //	****************************************************************
    //	*************** Get and set methods ********************
    //	****************************************************************

    /**
     * Get baskets. 
     * @return Baskets
     */
    public Collection<Basket> getBaskets() {
        return baskets;
    }

    /**
     * Set baskets.
     * @param baskets Collection of Baskets
     */
    public void setBaskets(Collection<Basket> baskets) {
        // Replaces the rows only; the totals still describe the earlier collection.
        this.baskets = baskets;
    }

    /**
     * Get total cost sum of order.
     * @return Total cost sum of order
     */
    public double getTotal() {
        return totalCost;
    }

    /**
     * Get total cost without VAT.
     * @return Total cost without VAT
     */
    public double getTotalWithoutVAT() {
        return totalCostWithoutVAT;
    }

    /**
     * Get total quantity count.
     * @return Total quantity count
     */
    public int getTotalQuantity() {
        return totalQuantity;
    }

    /**
     * Get total vat sum.
     * @return total vat sum
     */
    public double getTotalVatSum() {
        return totalVatSum;
    }

    /**
     * Set total vat sum.
     * @param totalVatSum Total vat sum
     */
    public void setTotalVatSum(double totalVatSum) {
        this.totalVatSum = totalVatSum;
    }

    /**
     * Get total price.
     * @return total price
     */
    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Set total price.
     * @param totalPrice Total price
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Get total weight.
     * @return Total weight.
     */
    public double getTotalWeight() {
        return totalWeight;
    }

    /**
     * Set total weight.
     * @param totalWeight Total weight
     */
    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }
}
