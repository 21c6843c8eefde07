/*
 * Holds one payment method's display and pricing values as a mutable bean: each property has a
 * getter and a setter that store and return it unchanged, with no checks, so every property starts
 * as null until it is set.
 */
package jalnotia.sse.paymentgateway;

/**
 * A payment method as GetPaymentProviders lists it to outside callers. The price is an integer
 * scaled by 10^amountExp.
 */
public class PaymentMethodInfo {

    private String providerID;
    private String name;
    private String description;
    private String paymentCode;
    private String currency;
    private String iconURL;
    /**
     * This is boxed, so a price that was never set stays null and is told apart from a price of
     * zero; read it together with amountExp.
     */
    private Integer price;
    /**
     * This is null until set, so a caller that unboxes it to int without a check gets a
     * NullPointerException.
     */
    private Integer amountExp;
    /**
     * Unlike price, this is a floating-point value with no exponent of its own.
     */
    private Double vat;

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public Integer getPrice() {
        return price;
    }

    /**
     * There is no range check: any Integer, including null, is kept and returned by getPrice.
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getAmountExp() {
        return amountExp;
    }

    public void setAmountExp(Integer amountExp) {
        this.amountExp = amountExp;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }
}
