/*
 * Exports the orders matching a criteria object as one pretty-printed XML document, with an orders
 * root element and a version attribute. It also imports such documents through an unmarshaller
 * wired with this package's factories and listeners. An export can optionally move every exported
 * order to a named status once the XML has been built. Each import builds a fresh OperationContext
 * holding the order, answer, status and basket handlers, which all share one ImportResult that
 * collects ids and warnings.
 */
package jalnotia.openinterface.orders;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jalnotia.openinterface.ExportResult;
import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.OpenInterfaceException;
import jalnotia.openinterface.OrderCriteria;
import jalnotia.openinterface.XMLMappings;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.workspace.Persister;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.Marshaller;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

public class OrderInterface {
	
	/**
	 * This value is written as the root element's version attribute, giving version="0.97".
	 */
	private static double ORDER_XML_VERSION = 0.97;
	private static boolean PRETTY_PRINT = true;
	private static String ROOT_ELEMENT = "orders";
	private static Map<String, String> rootAttributes;
	
	static {
		rootAttributes = new HashMap<String, String>();
		rootAttributes.put("version", String.valueOf(ORDER_XML_VERSION));
	}
	
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	
	/**
	 * The marshaller and the unmarshaller use the same order mappings, but subclass marshalling is
	 * switched on only for export.
	 */
	public OrderInterface() throws IOException, UnmarshallingException {
		XMLMappings mappings = XMLMappings.getInstance();
		marshaller = new Marshaller(mappings.getOrderMappings());
		marshaller.setMarshalSubclasses(true);
		unmarshaller = new Unmarshaller(mappings.getOrderMappings());
	}
	
	/**
	 * Export Orders using specified criteria.
	 * 
	 * @param criteria the criteria used to select the orders
	 * @param newStatusName name of the status set on the exported orders, or null to keep their status
	 * @return an ExportResult containing the XML document and the number of orders exported
	 * @throws Exception 
	 */
	public ExportResult exportOrderXML(OrderCriteria criteria, String newStatusName) throws Exception {
		ExportResult result = new ExportResult();
		
		ManagerFactory mFactory = ManagerFactoryLocator.getManagerFactory();
		OrderSession oSession = mFactory.getPersister().getOrderSession();

		OrderStatus newStatus = null;
		if (newStatusName != null) {
			// The status is resolved before any order is read, so an unknown name fails the export
			// before any XML is produced.
			newStatus = oSession.findOrderStatusByName(newStatusName);
			if (newStatus == null) {
				throw new OpenInterfaceException("No status found with name '" + newStatusName + "'");
			}
		}
		
		List orders = oSession.findOrders(criteria);
		
		result.setResultSize(orders.size());
		// If marshalling throws, the status change below never runs and the orders stay untouched.
		result.setXml(convertToXML(orders));

		//Only if all is well and result.xml has a value
		if (newStatus != null) {
			Iterator it = orders.iterator();
			while (it.hasNext()) {
				Order order = (Order) it.next();
				order.changeStatus(newStatus, "openinterface", "Exporting");
			}
			// All changed orders are written in a single massUpdate call, after every status
			// change has been applied in memory.
			oSession.massUpdate(orders);
		}
		
		return result;
	}
	
	private String convertToXML(List objects) throws Exception {
		StringWriter strWriter = new StringWriter();
        marshaller.marshal(objects.iterator(), ROOT_ELEMENT, rootAttributes, strWriter, null, PRETTY_PRINT);
        return strWriter.toString();
	}

	public ImportResult importOrderXML(InputStream xmlIn, int importMode, boolean additiveAnswerUpdate, boolean additiveBasketUpdate, boolean invokeEvents) throws Exception {
		// Mode 4 is rejected up front. Any other value is handed to OrderFactory, where values
		// outside 0 to 3 produce no orders.
		if (importMode == 4) {
	        throw new UnsupportedOperationException("Import mode 'total replace' is not supported for orders!");
	    }
	    ImportResult result = new ImportResult();
		Persister pers = ManagerFactoryLocator.getManagerFactory().getPersister();
		OrderSession oSession = pers.getOrderSession();
		OperationContext context = new OperationContext();
		OrderFactory oFactory = new OrderFactory(oSession, result);
		oFactory.setImportMode(importMode);
		oFactory.setInvokeReceivedEvent(invokeEvents);
		context.addObjectFactoryInstance(oFactory);
		// One instance is registered as object factory, collection factory and element listener,
		// so it keeps the per-order map of old answers across element start, answer creation and
		// element end.
		VersionedAnswerFactory answerFactory = new VersionedAnswerFactory(result);
		answerFactory.setAdditiveAnswerUpdate(additiveAnswerUpdate);
		context.addObjectFactoryInstance(answerFactory);
		context.addCollectionFactoryInstance(answerFactory);
		context.addElementListenerInstance(answerFactory);
		context.addObjectFactoryInstance(new OrderStatusFactory(oSession, result));
		// The listener receives the additive flag, so baskets are emptied only in replace mode.
		context.addElementListenerInstance(new EmptyBasketsListener(oSession, additiveBasketUpdate));
		
		// When unmarshalling returns, result holds every id and warning that the factories
		// recorded during the run.
		unmarshaller.unmarshal(xmlIn, context, null);
		return result;
	}

}
