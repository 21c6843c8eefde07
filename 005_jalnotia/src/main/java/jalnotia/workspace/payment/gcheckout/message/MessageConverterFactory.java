/*
 * Lazily builds one shared MessageConverter from a fixed set of XML mapping files, all loaded into
 * a single map. getMessageConverter is synchronized so concurrent first calls build it only once;
 * later calls return the same instance.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jalnotia.xml.binding.mapping.MappingLoader;

public class MessageConverterFactory {

    /** Pretty print of XML use extra white space which makes it easier to read */
    private static final boolean PRETTY_PRINT = false;

    /**
     * Loaded in this order and resolved relative to this class's package; a missing resource
     * yields a null stream, and the load then fails.
     */
    private static String[] MAPPING_FILES = new String[] { "Money.xml", "CheckoutShoppingCart.xml", "ShoppingCart.xml",
            "ErrorMessage.xml", "NewOrderNotification.xml", "OrderStateChangeNotification.xml",
            "AmountNotifications.xml", "RiskInformationNotification.xml", "RequestReceived.xml", "Commands.xml" };

    private static MessageConverter instance;

    public synchronized static MessageConverter getMessageConverter() {
        if (instance == null)
            instance = createConverter();
        return instance;
    }

    private static MessageConverter createConverter() {
        Map mappings = new HashMap();

        for (String file : MAPPING_FILES)
            try {

                InputStream in = MessageConverterFactory.class.getResourceAsStream(file);
                MappingLoader.loadMappings(in, mappings);
                in.close();

            } catch (Exception e) {
                // Any failure aborts creation, so instance stays null and the next call tries
                // again.
                throw new RuntimeException("Exception while loading mappings for GoogleCheckout", e);
            }
        return new MessageConverter(mappings, PRETTY_PRINT);
    }
}
