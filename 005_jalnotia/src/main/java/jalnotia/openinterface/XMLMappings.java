/*
 * Lazily builds one shared instance that loads four XML mapping resources through MappingLoader.
 * It keeps each map separately and also merges all four into one combined map. Resource names are
 * relative, so they resolve against this class's package on the classpath.
 */
package jalnotia.openinterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

public class XMLMappings {

    private Map orderMappings;
    private Map pricelistMappings;
    private Map productMappings;
    private Map customerMappings;

    /**
     * Maps are merged in the order orders, customers, pricelists, products. putAll overwrites, so
     * a key found in two files keeps the later file's entry; a key in both the order and product
     * mappings ends up with the product one.
     */
    private Map allMappings = new HashMap();
    private static XMLMappings instance = null;

    private XMLMappings() throws UnmarshallingException, IOException {

        orderMappings = loadMappings("orders/orderMapping.xml");
        allMappings.putAll(orderMappings);

        customerMappings = loadMappings("customers/customerMapping.xml");
        allMappings.putAll(customerMappings);

        pricelistMappings = loadMappings("pricelists/pricelistMapping.xml");
        allMappings.putAll(pricelistMappings);

        productMappings = loadMappings("products/productMapping.xml");
        allMappings.putAll(productMappings);
    }

    /**
     * The stream is closed in the finally block whether or not loading succeeds.
     */
    private Map loadMappings(String resource) throws UnmarshallingException, IOException {
        InputStream mappingIn = null;
        try {
            mappingIn = getClass().getResourceAsStream(resource);
            return MappingLoader.loadMappings(mappingIn);
        } finally {
            if (mappingIn != null) mappingIn.close();
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. If the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized XMLMappings getInstance() throws UnmarshallingException, IOException {
        if (instance == null) {
            instance = new XMLMappings();
        }
        return instance;
    }

    /**
     * This getter and the ones below return the internal maps themselves, so a caller's changes
     * affect every user of the shared instance.
     */
    public Map getAllMappings() {
        return allMappings;
    }

    public Map getCustomerMappings() {
        return customerMappings;
    }

    public Map getOrderMappings() {
        return orderMappings;
    }

    public Map getPricelistMappings() {
        return pricelistMappings;
    }

    public Map getProductMappings() {
        return productMappings;
    }

}
