/*
 * Looks up the product collector registered for an action name.
 */
package jalnotia.sse.client.productlist;

/**
 * ProductCollectorContainer
 */
public interface ProductCollectorContainer {
    ProductCollector getProductCollector(String action);
}
