/*
 * Creates a fresh OrderCurrencyFormat for each matching XML element, preset to the primary format
 * for both admin and client display. Any failure during construction is wrapped in an
 * UnmarshallingException.
 */
package jalnotia.openinterface.orders;

import java.util.Map;

import jalnotia.orders.OrderCurrencyFormat;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class CurrencyFormatFactory implements ObjectFactory {
    
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {
		try {
			OrderCurrencyFormat cFormat = new OrderCurrencyFormat();
			
			cFormat.setAdminFormat(CurrencyFormat.FORMAT_PRIMARY);
			cFormat.setClientFormat(CurrencyFormat.FORMAT_PRIMARY);

			return new ObjectContainer(cFormat);
		} catch (Exception e) {
			throw new UnmarshallingException("Could not create CurrencyFormat", e);
		}
	}
	
    /**
     * Empty, so this factory persists nothing for the format object itself.
     */
    public void saveObject(Object object) throws Exception {
    }
    
}
