/*
 * Builds the checkout request sent to Google Checkout from a logged-in client's session. The
 * ShoppingCart gets the client's currency format, the logged customer's number when there is one,
 * and one Item per basket line. Flat-rate shipping options come from the plugin's delivery
 * container and are priced against the same baskets and customer. All Money values use the
 * client's primary currency code, and the continue-shopping link is the client's base URL.
 */
package jalnotia.workspace.payment.gcheckout.checkout;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.OrderCurrencyFormat;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.payment.gcheckout.message.CheckoutShoppingCart;
import jalnotia.workspace.payment.gcheckout.message.FlatRateShipping;
import jalnotia.workspace.payment.gcheckout.message.Item;
import jalnotia.workspace.payment.gcheckout.message.Money;
import jalnotia.workspace.payment.gcheckout.message.ShoppingCart;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class CheckoutShoppingCartBuilder
{
    private static Logger logger = Logger.getLogger(CheckoutShoppingCartBuilder.class);

    /**
     * @param info Logged in ClientInfo.
     * @return The checkout shopping cart built from the client's baskets.
     */
    public CheckoutShoppingCart buildShoppingCart(ClientInfo info)
        throws Exception
    {
        CurrencyFormat cFormat = info.getCurrencyFormat();
        // This single code is passed into every Money built here, both item prices and shipping
        // prices.
        String currencyCode = cFormat.getCode(CurrencyFormat.CURRENCY_PRIMARY);
        
        ShoppingCart cart = new ShoppingCart();
        cart.setCurrencyFormat(new OrderCurrencyFormat(cFormat));
        
        // The customer may be null; the logged customer number is then left unset and null is
        // passed on to the delivery lookup and cost calculation.
        Customer cust = PasswordTemplate.getLoggedCustomer(info);
        if (cust != null)
            cart.setLoggedCustomer(cust.getNumber());

        // items in the shopping cart
        List<Basket> baskets = info.getBaskets();
        cart.setItems(buildItems(baskets, currencyCode));
        
        CheckoutShoppingCart cosCart = new CheckoutShoppingCart();
        cosCart.setContinueShoppingUrl(info.getBaseURL());
        cosCart.setShoppingCart(cart);
        
        // flat rate shipping methods
        DeliveryContainer dContainer = 
            PluginServiceLocator.getInstance().getDeliveryContainer(info.getDatabase());
        logger.debug("Using delivery container: " + 
            (dContainer != null ? dContainer.getClass().getName() : "null"));
        // The delivery methods are chosen with the same baskets and customer that later price each
        // one.
        List<DeliveryMethod> deliveries = dContainer.getExternalDeliveries(info.getDatabase(),
            null, null, baskets, cust);
        cosCart.setFlatRateShippingMethods(buildFlatRateShippingMethods(info.getDatabase(), 
            currencyCode, cust, baskets, deliveries));
        
        return cosCart;
    }

    private List<FlatRateShipping> buildFlatRateShippingMethods(String database,
        String currency, Customer cust, List<Basket> baskets,
        List<DeliveryMethod> deliveries)
    {
        // Starts empty, so a null delivery list still yields an empty list and not a null list.
        List<FlatRateShipping> frShipppingMethods = new LinkedList<FlatRateShipping>();
        
        // note: this only creates shipping methods with flat rates.
        if (deliveries != null)
        {
            logger.debug("Found " + deliveries.size() + " delivery methods");
            for (DeliveryMethod d : deliveries)
            {
                String name = d.getName();
                // Each method is priced separately, for example a method named "Standard" costing
                // 4.95 becomes a FlatRateShipping with that name and Money(currency, 4.95).
                double priceAmount = d.calculateCost(database, null, null, baskets, cust);
                FlatRateShipping shipping = 
                    new FlatRateShipping(name, new Money(currency, priceAmount));
                frShipppingMethods.add(shipping);
            }
        }
        else
            logger.warn("DeliveryContainer returned null!");
        return frShipppingMethods;
    }

    public List<Item> buildItems(List<Basket> baskets, String currency)
    {
        List<Item> items = new LinkedList<Item>();
        // Produces one Item per Basket in list order, so an empty basket list gives an empty item
        // list.
        for (Basket b : baskets)
        {
            Item item = new Item();
            item.setItemCode(b.getItemCode());
            item.setItemName(b.getProductName());
            // The product name is used for both the item name and the description.
            item.setItemDescription(b.getProductName());
            // The basket price is taken as the unit price and the quantity is set separately.
            Money unitPrice = new Money(currency, b.getPrice());
            item.setUnitPrice(unitPrice);
            item.setQuantity(b.getQuantity());
            item.setOptions(b.getOptions());
            items.add(item);
        }
        return items;
    }
}
