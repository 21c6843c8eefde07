package jalnotia.workspace.payment.gcheckout.checkout;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.payment.gcheckout.message.CheckoutRedirect;
import jalnotia.workspace.payment.gcheckout.message.CheckoutShoppingCart;
import jalnotia.workspace.payment.gcheckout.message.GoogleCheckoutMessage;
import jalnotia.workspace.payment.gcheckout.message.MessageSender;

/**
 * Builds, sends and parses the CheckoutShoppingCart message.
 */
public class CheckoutSender
{
    private MessageSender sender;
    private CheckoutShoppingCartBuilder cartBuilder;
    
    public CheckoutSender(MessageSender sender)
    {
        this.sender = sender;
        this.cartBuilder = new CheckoutShoppingCartBuilder();
    }
    
    /**
     * @param info The logged in ClientInfo.
     * @return The redirect URL. Throws a RuntimeException if the response
     *         is missing or not a redirect.
     */
    public String sendCheckoutShoppingCart(ClientInfo info)
        throws Exception
    {
        // The cart is built from the session's current baskets, so emptying them has to come after
        // this step.
        CheckoutShoppingCart cosCart = cartBuilder.buildShoppingCart(info);
        
        GoogleCheckoutMessage response = sender.sendMessage(cosCart);
        if (response == null)
            throw new RuntimeException("Could not interpret response to checkout request.");

        // The basket is emptied only after a redirect response. On a null or any other response it
        // is left as it is and an exception is thrown.
        if (response instanceof CheckoutRedirect)
        {
            // success, empty basket
            info.getPersister().getOrderSession().emptyBasket(info.getSessionID());
            CheckoutRedirect redirect = (CheckoutRedirect) response;
            return redirect.getRedirectUrl();
        }
        throw new RuntimeException("Unknown response to checkout request: " + response);
    }
}
