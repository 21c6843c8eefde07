/*
 * Turns a DataSet of order numbers into a named recipient collection by loading each order through
 * the order session and wrapping it in an OrderRecipient.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Iterator;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.util.DataSet;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderSearchResult extends SearchResultIntegration {
    public static final String NAME = "order search result";
    
    protected OrderSearchResult() {};
    
    public OrderSearchResult(DataSet orders) {
        OrderSession orderSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        for (Iterator i = orders.iterator(); i.hasNext();) {
           // Each element must be a Number, or the cast throws ClassCastException.
           Number orderNumber = (Number) i.next();
           Order order = 
              orderSession.loadOrder(new Long(orderNumber.longValue()));
           // Skips orders that fail to load or have no address. This test uses getInternetAddress,
           // while OrderRecipient parses getEMail.
           if (order != null && order.getInternetAddress() != null) {
              addEntry(new OrderRecipient(order));
           }
         }
         setName(NAME);
    }
}
