/*
 * Contract for product collectors: getAction gives the key a container stores the collector under,
 * setProperties takes configuration, and getProductResult builds the products for a page, possibly
 * adding elements to the list header.
 */
package jalnotia.sse.client.productlist;

import java.util.Properties;

import org.apache.ecs.ElementContainer;

import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.NotificationException;

/**
 * ProductCollector
 */
public interface ProductCollector extends ElementData {

    ProductResult getProductResult(ClientInfo info, ProductSession pSession,
            ElementContainer listHeader) throws NotificationException,
            Exception;

    void setProperties(Properties props);

    Object getAction();

}
