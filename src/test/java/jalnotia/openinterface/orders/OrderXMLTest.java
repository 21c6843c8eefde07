/*
 * Round-trips one order through the order XML mappings: export marshals it into an "orders"
 * document, and importOrders parses that text back with an OrderFactory, an OrderStatusFactory and
 * an EmptyBasketsListener that all work against one Session. The Session's fields are the state
 * they share: the factories look up the existing order and the known statuses there, and the
 * session's saved and updated lists record what each import wrote. The test first checks the
 * exported text, then the fields copied onto the stored order. It then runs the three import modes
 * against a known and an unknown order number and compares the warnings each run collects.
 */
package jalnotia.openinterface.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.XMLMappings;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.xml.binding.Marshaller;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.Unmarshaller;

/**
 * The order document of the open interface: written with the order mappings as OrderInterface
 * exports it, and read back with the factories OrderInterface imports with. The order session
 * stands in for the database; answers are left out, as their factory needs the question manager.
 */
public class OrderXMLTest {

    /**
     * Answers every lookup from its own fields. save and update only append to a list, so the test
     * can see which path the import took and how often.
     */
    private static class Session extends OrderSession {
        /**
         * The only order loadOrderByOrderNumber can return; setting it to null makes every order
         * number unknown.
         */
        Order stored;
        /**
         * The known statuses. They are searched first by id and then, as a fallback, by name; the
         * first match wins.
         */
        List<OrderStatus> statuses = new ArrayList<OrderStatus>();
        /**
         * Orders the import created, because their number was not found.
         */
        List<Order> saved = new ArrayList<Order>();
        /**
         * Orders the import changed, because their number was found.
         */
        List<Order> updated = new ArrayList<Order>();

        Session() {
            super(null, null);
        }

        public Order loadOrderByOrderNumber(Long orderNumber) {
            // The number is compared with Long.equals, so the boxed 1001L read from the document
            // matches the stored 1001L by value.
            return stored != null && stored.getOrderNumber().equals(orderNumber) ? stored : null;
        }

        public OrderStatus loadOrderStatus(Long id) {
            for (OrderStatus s : statuses) {
                // Only an exact id match counts; id 99 in the document falls through to null here.
                if (s.getId().equals(id)) return s;
            }
            return null;
        }

        /**
         * Name lookup, reached for the payment status whose id is unknown.
         */
        public OrderStatus findOrderStatusByName(String name) {
            for (OrderStatus s : statuses) {
                if (s.getName().equals(name)) return s;
            }
            return null;
        }

        public void emptyBasket(Order order) {
            // Clears the order's basket set in place. The stored order starts with one blank
            // basket and must end with only the imported one.
            order.getBaskets().clear();
        }

        public boolean reserveOrderNumber(Long orderNumber) {
            // Every order number is accepted.
            return true;
        }

        public void save(Order order) {
            saved.add(order);
        }

        public void update(Order order) {
            updated.add(order);
        }
    }

    /**
     * Builds a new instance on each call, so the assertSame checks can tell the session's status
     * objects apart from equal-looking copies.
     */
    private static OrderStatus status(long id, String name) {
        OrderStatus status = new OrderStatus();
        status.setId(id);
        status.setName(name);
        return status;
    }

    private static String export(Order order) throws Exception {
        Marshaller marshaller = new Marshaller(XMLMappings.getInstance().getOrderMappings());
        // The test's only order is a plain Order.
        marshaller.setMarshalSubclasses(true);
        StringWriter out = new StringWriter();
        // One order goes under an "orders" root carrying the attribute version="0.97", which the
        // first assertion looks for.
        marshaller.marshal(Arrays.asList(order).iterator(), "orders", Collections.singletonMap("version", "0.97"), out, null, true);
        return out.toString();
    }

    /**
     * The mode decides what happens to an order number: in the test, 0 updates a known number and
     * saves an unknown one, 1 refuses a known number and 2 refuses an unknown one.
     */
    private static ImportResult importOrders(Session session, String xml, int mode) throws Exception {
        // A new ImportResult on each call, so warnings from one run never show up in the next
        // run's checks.
        ImportResult result = new ImportResult();
        OperationContext context = new OperationContext();
        // The mode has to be set before unmarshalling, because the factory reads it while each
        // order element is built.
        OrderFactory factory = new OrderFactory(session, result);
        factory.setImportMode(mode);
        context.addObjectFactoryInstance(factory);
        context.addObjectFactoryInstance(new OrderStatusFactory(session, result));
        context.addElementListenerInstance(new EmptyBasketsListener(session, false));
        // Only an empty answers element is removed before parsing; the text is encoded as UTF-8 to
        // match the bytes the reader decodes.
        new Unmarshaller(XMLMappings.getInstance().getOrderMappings()).unmarshal(
                new ByteArrayInputStream(xml.replace("<answers/>", "").getBytes("UTF-8")), context, null);
        return result;
    }

    @Test
    public void exportedOrderIsImportedBack() throws Exception {
        Session session = new Session();
        // This is the instance the session returns for id 1. The order's own status(1, "Received")
        // is a different object, so assertSame later proves the import resolved the status through
        // the session.
        OrderStatus received = status(1, "Received");
        session.statuses.add(received);
        session.statuses.add(status(5, "Paid"));

        Order order = new Order();
        order.setOrderNumber(1001L);
        order.setCustomerId("C17");
        order.setCreationTime(new Date(1210771200000L));
        order.setHandlingStatus(status(1, "Received"));
        // Id 99 matches nothing in session.statuses, which produces the single warning checked
        // after the first import.
        order.setPaymentStatus(status(99, "Paid"));
        order.setDeliveryCost(5.0);
        Basket basket = new Basket();
        basket.setItemCode("A-1");
        basket.setQuantity(2);
        basket.setPrice(10.0);
        // The option values keep this order through export and import; the later check compares
        // them as a list.
        basket.getOptions().addAll(Arrays.asList("3", "7"));
        order.setBaskets(new HashSet<Basket>(Arrays.asList(basket)));
        order.addHistoryItem(status(1, "Received"), "admin", "created");
        String xml = export(order);
        // The exported text itself is checked: the root attribute, the order number as the order's
        // id, the status written as id and name, and each option as its own element.
        assertTrue(xml, xml.contains("<orders version=\"0.97\">") && xml.contains("<order id=\"1001\">")
                && xml.contains("<handlingStatus id=\"1\" name=\"Received\"/>") && xml.contains("<option>7</option>"));

        // Has the same number, 1001, so mode 0 takes the update path and copies the document's
        // fields onto this instance.
        Order stored = new Order();
        stored.setOrderNumber(1001L);
        stored.setBaskets(new HashSet<Basket>(Arrays.asList(new Basket())));
        session.stored = stored;
        ImportResult result = importOrders(session, xml, 0);

        // Exactly the stored instance was updated, once; nothing is saved yet.
        assertEquals(Arrays.asList(stored), session.updated);
        assertEquals("C17", stored.getCustomerId());
        assertEquals(1210771200000L, stored.getCreationTime().getTime());
        assertSame(received, stored.getHandlingStatus());
        // status 99 is unknown, so the payment status is found by its name
        assertEquals("Paid", stored.getPaymentStatus().getName());
        // The expected 25.0 is 2 × 10.0 for the basket plus 5.0 delivery.
        assertEquals(25.0, stored.getTotal(), 0.001);
        assertEquals(1, stored.getBaskets().size());
        Basket imported = stored.getBaskets().iterator().next();
        assertEquals("A-1", imported.getItemCode());
        assertEquals(Arrays.asList("3", "7"), imported.getOptions());
        OrderHistoryItem item = (OrderHistoryItem) stored.getStatusHistory().iterator().next();
        // The history creator comes back as "OpenInterface", not the exported "admin", while the
        // comment and status are taken from the document.
        assertEquals("OpenInterface", item.getCreator());
        assertEquals("created", item.getComment());
        assertSame(received, item.getStatus());
        // Exactly one warning is collected in mode 0: the unknown payment status id.
        assertEquals("[Could not find order status with id 99]", result.getWarnings().toString());

        // insert only skips an existing number, update only an unknown one
        assertEquals("[Order #1001 already exists!]", importOrders(session, xml, 1).getWarnings().toString());
        // With stored cleared, 1001 becomes unknown for the remaining runs.
        session.stored = null;
        assertEquals("[Order #1001 not found for update.]", importOrders(session, xml, 2).getWarnings().toString());
        // Neither refused import saved anything.
        assertEquals(0, session.saved.size());
        importOrders(session, xml, 0);
        // Mode 0 with an unknown number creates the order: one save.
        assertEquals(1, session.saved.size());
    }
}
