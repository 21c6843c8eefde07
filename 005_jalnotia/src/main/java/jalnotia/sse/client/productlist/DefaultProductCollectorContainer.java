/*
 * Maps action names to product collectors: the constructor registers the group, search and
 * advanced search collectors under the actions "view", "search" and "advancedsearch", and
 * getProductCollector looks one up by that name, returning null for an action that was never
 * registered.
 */
package jalnotia.sse.client.productlist;

import java.util.HashMap;
import java.util.Map;

import jalnotia.sse.client.ElementData;

/**
 * DefaultProductCollectorContainer
 */
public class DefaultProductCollectorContainer implements
        ProductCollectorContainer, ElementData {

    private Map productCollectors;

    public DefaultProductCollectorContainer() {
        productCollectors = new HashMap();
        addProductCollector(new GroupProductCollector());
        addProductCollector(new SearchProductCollector());
        addProductCollector(new AdvancedSearch());
    }

    protected void addProductCollector(ProductCollector productCollector) {
        // A collector whose action is already present replaces the earlier one, since the map
        // keeps one collector per action.
        productCollectors.put(productCollector.getAction(), productCollector);
    }

    /*
     * @see jalnotia.sse.client.productlist.ProductCollectorContainer#getProductCollector(java.lang.String)
     */
    public ProductCollector getProductCollector(String action) {
        return (ProductCollector) productCollectors.get(action);
    }
}
