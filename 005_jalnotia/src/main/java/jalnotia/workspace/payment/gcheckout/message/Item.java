/*
 * Mutable holder of one cart row: a code, name, description, unit price as Money, quantity, VAT
 * percent and option strings.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.List;

/**
 * One row of a Google Checkout shopping cart; the unit price includes VAT.
 */
public class Item {

    private String itemCode;
    private String itemName;
    private String itemDescription;
    /**
     * Null until set, and nothing here compares its currency with that of other items.
     */
    private Money unitPrice;
    /**
     * Defaults to 0 and is not checked, so a zero or negative quantity passes through.
     */
    private int quantity;
    private double vatPercent;
    /**
     * The setter keeps the caller's list by reference without copying it, so later changes to that
     * list show here.
     */
    private List<String> options;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Money unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getVatPercent() {
        return vatPercent;
    }

    public void setVatPercent(double vatPercent) {
        this.vatPercent = vatPercent;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
