/*
 * Request message bundling a shopping cart, a list of flat-rate shipping options and a
 * continue-shopping URL; it implements GoogleCheckoutMessage directly rather than through Command,
 * so it has no Google order number.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.List;

/**
 * Represents a checkout request.
 */
public class CheckoutShoppingCart implements GoogleCheckoutMessage {

    private ShoppingCart shoppingCart;

    /**
     * Stored by reference as given, so a null list and an empty list are kept apart.
     */
    private List<FlatRateShipping> flatRateShippingMethods;

    private String continueShoppingUrl;

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public void setContinueShoppingUrl(String continueShoppingUrl) {
        this.continueShoppingUrl = continueShoppingUrl;
    }

    public String getContinueShoppingUrl() {
        return continueShoppingUrl;
    }

    public List<FlatRateShipping> getFlatRateShippingMethods() {
        return flatRateShippingMethods;
    }

    public void setFlatRateShippingMethods(List<FlatRateShipping> flatRateShippingMethods) {
        this.flatRateShippingMethods = flatRateShippingMethods;
    }

}
