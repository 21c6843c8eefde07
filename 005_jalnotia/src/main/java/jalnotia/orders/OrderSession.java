package jalnotia.orders;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import jalnotia.event.BasketAddedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.event.OrderCancelledEvent;
import jalnotia.event.OrderRestoredEvent;
import jalnotia.openinterface.OrderCriteria;
import jalnotia.openinterface.OrderCriteriaSortRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.DBModel;
import jalnotia.sse.Options;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.OrderStatistics;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Data access for baskets, orders, order statuses and status history over a session supplied by
 * the caller. Baskets without a parent order are either a session's shopping cart (sessionId set)
 * or a customer's saved baskets (customerId set). Every order handed out gets this session as its
 * creator.
 */
public class OrderSession {

    private static Logger logger = Logger.getLogger(OrderSession.class);

    /** Table whose generated ids are the order numbers. */
    private static final String ORDER_NUMBER_TABLE = "OrderNumberSequence";

    private DBModel model;
    private Session session;

    public OrderSession(DBModel model, Session session) {
        this.model = model;
        this.session = session;
    }

    public DBModel getDBModel() {
        return model;
    }

    public String getOption(String name) {
        return Options.get(model, name);
    }

    private Long save(Object o) {
        Long id = (Long) session.save(o);
        session.flush();
        return id;
    }

    private void update(Object o) {
        session.update(o);
        session.flush();
    }

    private void delete(Object o) {
        session.delete(o);
        session.flush();
    }

    private Object load(Class clas, Serializable id) {
        return session.get(clas, id);
    }

    private Order created(Order order) {
        if (order != null) {
            order.setCreator(this);
        }
        return order;
    }

    private List created(List orders) {
        for (Iterator it = orders.iterator(); it.hasNext();) {
            created((Order) it.next());
        }
        return orders;
    }

    // Baskets

    /**
     * Adds the product to the session's cart. A cart row with the same product and options gets
     * the quantity added; otherwise a new row is stored, remembering the group it was added from.
     * A quantity that ends up non-positive adds nothing.
     */
    public void addToBasket(Product product, String sessionId, String[] options, int quantity,
            Integer theme, ProductGroup parent, ProductVariator variator) {
        try {
            Basket basket = new Basket(product, variator, options, quantity, sessionId, theme);
            for (Basket old : findBasketsBySession(sessionId)) {
                if (product.getId().equals(old.getProductId())
                        && old.getOptions().equals(basket.getOptions())) {
                    old.addQuantityWithCheck(quantity, product, variator);
                    update(old);
                    return;
                }
            }
            if (parent != null) {
                basket.setGroupId(parent.getId());
            }
            save(basket);
        } catch (NonPositiveBasketQuantityException e) {
            logger.debug("Non-positive quantity " + quantity + " not added to basket of session " + sessionId);
        }
    }

    /**
     * Adds a product row to an existing order, priced for the order's customer, recalculates the
     * order total and fires BasketAddedEvent.
     */
    public void addToOrderedBasket(Product product, Order order, String[] options, int quantity)
            throws NonPositiveBasketQuantityException {
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory();
        Customer customer = null;
        if (order.getCustomerId() != null) {
            customer = factory.getCustomerManager().getCustomerByNumber(order.getCustomerId());
        }
        ProductVariator variator = new ProductVariator(customer, null,
                factory.getSystemManager().getCurrencyFormat(), factory.getPersister());
        Basket basket = new Basket(product, variator, options, quantity, null, null);
        if (order.getBaskets() == null) {
            order.setBaskets(new HashSet<Basket>());
        }
        order.addBasket(basket);
        save(basket);
        order.calculateTotalCost();
        update(order);
        EventInvoker.getInstance().invokeEvent(new BasketAddedEvent(model.getDatabaseName(), basket));
    }

    /**
     * Replaces the customer's saved baskets with copies of the session's cart.
     */
    public void saveBaskets(Customer customer, String sessionId) {
        for (Basket saved : findBasketsByCustomer(customer.getNumber())) {
            session.delete(saved);
        }
        for (Basket basket : findBasketsBySession(sessionId)) {
            Basket copy = basket.unorderedClone();
            copy.setSessionId(null);
            copy.setCustomerId(customer.getNumber());
            session.save(copy);
        }
        session.flush();
    }

    /** The cart of the session: its baskets that belong to no order. */
    public List<Basket> findBasketsBySession(String sessionId) {
        Query q = session.createQuery(
                "from Basket b where b.sessionId=:sid and b.parent is null order by b.id");
        q.setString("sid", sessionId);
        return q.list();
    }

    /** The saved baskets of the customer. */
    public List<Basket> findBasketsByCustomer(String customerNumber) {
        Query q = session.createQuery(
                "from Basket b where b.customerId=:cid and b.parent is null order by b.id");
        q.setString("cid", customerNumber);
        return q.list();
    }

    /** Deletes the cart of the session; ordered baskets are kept. */
    public void emptyBasket(String sessionId) {
        for (Basket basket : findBasketsBySession(sessionId)) {
            session.delete(basket);
        }
        session.flush();
    }

    /** Deletes every basket of the order. */
    public void emptyBasket(Order order) {
        for (Basket basket : order.getBaskets()) {
            session.delete(basket);
        }
        order.getBaskets().clear();
        session.flush();
    }

    public Basket loadBasket(Long id) {
        return (Basket) load(Basket.class, id);
    }

    public void save(Basket basket) {
        save((Object) basket);
    }

    public void update(Basket basket) {
        update((Object) basket);
    }

    public void delete(Basket basket) {
        delete((Object) basket);
    }

    // Orders

    /**
     * Creates and stores an order from the session's cart and the order form: the cart rows move
     * into the order, a valid coupon adds its discount row and is marked used, and the order gets
     * its order number and reference number.
     */
    public Order createOrder(String sessionId, OrderForm form, CurrencyFormat currencyFormat)
            throws Exception {
        Set<Basket> baskets = new HashSet<Basket>();
        if (sessionId != null) {
            baskets.addAll(findBasketsBySession(sessionId));
        }
        Order order = buildOrder(baskets, form, currencyFormat, true);
        order.setOrderNumber(nextOrderNumber());
        ReferenceNumberGenerator generator = PluginServiceLocator.getInstance()
                .getReferenceNumberGenerator(model.getDatabaseName());
        if (generator != null) {
            order.setReferenceNumber(generator.getReferenceNumber(order).toStringWithNoSpaces());
        }
        save(order);
        for (Basket basket : order.getBaskets()) {
            session.saveOrUpdate(basket);
        }
        session.flush();
        return order;
    }

    /**
     * Builds the order that createOrder would create, from copies of the cart rows. Nothing is
     * stored: the coupon is not marked used and no order or reference number is drawn.
     */
    public Order createTransientOrder(String sessionId, OrderForm form, CurrencyFormat currencyFormat)
            throws Exception {
        Set<Basket> baskets = new HashSet<Basket>();
        if (sessionId != null) {
            for (Basket basket : findBasketsBySession(sessionId)) {
                baskets.add(basket.unorderedClone());
            }
        }
        return buildOrder(baskets, form, currencyFormat, false);
    }

    private Order buildOrder(Set<Basket> baskets, OrderForm form, CurrencyFormat currencyFormat,
            boolean useCoupon) throws Exception {
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory();
        String database = model.getDatabaseName();
        Order order = new Order();
        order.setCreator(this);
        order.setCreationTime(new Date());
        order.setCustomerId(form.getCustomerNumber());
        order.setIpAddress(form.getIpAddress());
        order.setCurrencyFormat(new OrderCurrencyFormat(currencyFormat));
        for (Question question : factory.getQuestionManager().getOrderQuestions()) {
            order.addAnswer(new OrderAnswer(question, form.get(question.getInputName())));
        }

        Customer customer = null;
        if (form.getCustomerNumber() != null) {
            customer = factory.getCustomerManager().getCustomerByNumber(form.getCustomerNumber());
        }

        // costs are calculated from the cart rows, without the coupon's discount row
        List<Basket> basketList = new LinkedList<Basket>(baskets);

        // the coupon discount is a row of its own, with a negative price
        String couponCode = form.getCouponCode();
        if (couponCode != null && couponCode.length() > 0) {
            Coupon coupon = factory.getCouponManager().getCoupon(couponCode);
            if (coupon != null && coupon.isValid()) {
                Basket discount = coupon.getDiscount(new BasketSummary(baskets));
                if (discount != null) {
                    baskets.add(discount);
                    if (useCoupon) {
                        coupon.markUsage();
                    }
                }
            }
        }

        ProductManager productManager = factory.getProductManager();
        VatRegion vatRegion = null;
        if (form.getCountryCode() != null) {
            vatRegion = productManager.getVatRegionByCountryCode(form.getCountryCode());
        }
        if (vatRegion == null) {
            vatRegion = productManager.getDefaultVatRegion();
        }

        String paymentId = form.getPaymentMethodId();
        String deliveryId = form.getDeliveryMethodId();
        order.setPaymentMethod(paymentId);
        Payment payment = null;
        if (paymentId != null && paymentId.length() > 0) {
            PaymentContainer pContainer = PluginServiceLocator.getInstance().getPaymentContainer(database);
            payment = pContainer.resolveSelectedPaymentMethod(basketList, paymentId, form, customer,
                    database, deliveryId);
            if (payment != null) {
                order.setPaymentCode(payment.getPaymentCode());
                order.setPaymentCost(currencyFormat.round(CurrencyFormat.SIDE_CLIENT, payment.getCost(vatRegion)));
                order.setPaymentVat(payment.getVatCategory().getVat(vatRegion).getRate());
            }
        }

        order.setDeliveryMethod(deliveryId);
        if (deliveryId != null && deliveryId.length() > 0) {
            DeliveryContainer dContainer = PluginServiceLocator.getInstance().getDeliveryContainer(database);
            DeliveryMethod delivery = dContainer.resolveSelectedDeliveryMethod(deliveryId, database,
                    payment, form, basketList, customer, DeliveryContainer.STATUS_CREATEORDER);
            if (delivery != null) {
                order.setDeliveryMethod(delivery.getName());
                order.setDeliveryCode(delivery.getCode());
                order.setDeliveryCost(currencyFormat.round(CurrencyFormat.SIDE_CLIENT,
                        delivery.calculateCost(database, payment, form, basketList, customer)));
                order.setDeliveryVat(delivery.calculateVat(database, payment, form, basketList, customer));
            }
        }

        // the rows join the order only after the lookups above, whose queries may flush the session
        order.setBaskets(baskets);
        order.calculateTotalCost();
        return order;
    }

    /**
     * Cancels the order and fires OrderCancelledEvent (which returns the stock). An order already
     * cancelled is left as it is.
     */
    public void cancelOrder(Order order) {
        if (order.isCancelled()) {
            return;
        }
        order.setCancelled(true);
        update(order);
        EventInvoker.getInstance().invokeEvent(
                new OrderCancelledEvent(model.getDatabaseName(), order.getOrderNumber()));
    }

    /** An order whose payment failed is cancelled. */
    public void failOrder(Order order) {
        cancelOrder(order);
    }

    /** Removing an order from the admin cancels it, so it can be restored. */
    public void softDelete(Order order) {
        cancelOrder(order);
    }

    /**
     * Restores a cancelled order and fires OrderRestoredEvent. A handling or payment status that
     * was set by the cancellation (bound to the order_cancelled event) goes back to the one before
     * it.
     */
    public void uncancelOrder(Order order) throws Exception {
        if (!order.isCancelled()) {
            return;
        }
        order.setCancelled(false);
        if (order.getHandlingStatus() != null
                && OrderCancelledEvent.ID.equals(order.getHandlingStatus().getEventId())) {
            order.revertToPreviousHandlingStatus();
        }
        if (order.getPaymentStatus() != null
                && OrderCancelledEvent.ID.equals(order.getPaymentStatus().getEventId())) {
            order.revertToPreviousPaymentStatus();
        }
        update(order);
        EventInvoker.getInstance().invokeEvent(
                new OrderRestoredEvent(model.getDatabaseName(), order.getOrderNumber()));
    }

    /** Null when no order has the id. */
    public Order loadOrder(Long id) {
        return created((Order) load(Order.class, id));
    }

    /** Null when no order has the number. */
    public Order loadOrderByOrderNumber(Long orderNumber) {
        Query q = session.createQuery("from jalnotia.orders.Order o where o.orderNumber=:nr");
        q.setParameter("nr", orderNumber);
        return created((Order) q.uniqueResult());
    }

    /**
     * Orders matching every given condition. The id conditions compare order numbers, as the
     * order XML does.
     */
    public List findOrders(OrderCriteria oc) {
        Criteria c = session.createCriteria(Order.class);
        c.createAlias("handlingStatus", "hs", Criteria.LEFT_JOIN);
        c.createAlias("paymentStatus", "ps", Criteria.LEFT_JOIN);
        if (oc.getIdGreaterThan() != null) {
            c.add(Restrictions.gt("orderNumber", oc.getIdGreaterThan()));
        }
        if (oc.getIdLessThan() != null) {
            c.add(Restrictions.lt("orderNumber", oc.getIdLessThan()));
        }
        if (oc.getIdIn() != null) {
            c.add(Restrictions.in("orderNumber", oc.getIdIn()));
        }
        if (oc.getDateAfter() != null) {
            c.add(Restrictions.gt("creationTime", oc.getDateAfter().getTime()));
        }
        if (oc.getDateBefore() != null) {
            c.add(Restrictions.lt("creationTime", oc.getDateBefore().getTime()));
        }
        if (oc.getHandlingStatusNameIn() != null) {
            c.add(Restrictions.in("hs.name", oc.getHandlingStatusNameIn()));
        }
        if (oc.getHandlingStatusNameNotIn() != null) {
            c.add(Restrictions.or(Restrictions.isNull("handlingStatus"),
                    Restrictions.not(Restrictions.in("hs.name", oc.getHandlingStatusNameNotIn()))));
        }
        if (oc.getPaymentStatusNameIn() != null) {
            c.add(Restrictions.in("ps.name", oc.getPaymentStatusNameIn()));
        }
        if (oc.getPaymentStatusNameNotIn() != null) {
            c.add(Restrictions.or(Restrictions.isNull("paymentStatus"),
                    Restrictions.not(Restrictions.in("ps.name", oc.getPaymentStatusNameNotIn()))));
        }
        if (oc.getSumGreaterThan() != null) {
            c.add(Restrictions.gt("total", oc.getSumGreaterThan()));
        }
        if (oc.getSumLessThan() != null) {
            c.add(Restrictions.lt("total", oc.getSumLessThan()));
        }
        if (oc.getCustomerIdIn() != null) {
            c.add(Restrictions.in("customerId", oc.getCustomerIdIn()));
        }
        if (oc.getSortRules() != null) {
            for (OrderCriteriaSortRule rule : oc.getSortRules()) {
                c.addOrder(rule.isAsc() ? org.hibernate.criterion.Order.asc(rule.getProperty())
                        : org.hibernate.criterion.Order.desc(rule.getProperty()));
            }
        }
        return created(c.list());
    }

    /** The orders with the given database ids, sorted by the given property. */
    public List findOrdersByIds(List ids, String orderProperty, boolean ascending) {
        if (ids.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List<Long> longIds = new LinkedList<Long>();
        for (Object id : ids) {
            longIds.add(Long.valueOf(id.toString()));
        }
        Criteria c = session.createCriteria(Order.class);
        c.add(Restrictions.in("id", longIds));
        c.addOrder(ascending ? org.hibernate.criterion.Order.asc(orderProperty)
                : org.hibernate.criterion.Order.desc(orderProperty));
        return created(c.list());
    }

    /**
     * Orders created from start (inclusive) to end (exclusive) with one of the given status ids,
     * by order number. A null bound or a null or empty status list does not restrict.
     */
    public List findOrdersForExport(List handlingStatusIds, List paymentStatusIds, Calendar start,
            Calendar end) {
        Criteria c = session.createCriteria(Order.class);
        if (handlingStatusIds != null && !handlingStatusIds.isEmpty()) {
            c.add(Restrictions.in("handlingStatus.id", handlingStatusIds));
        }
        if (paymentStatusIds != null && !paymentStatusIds.isEmpty()) {
            c.add(Restrictions.in("paymentStatus.id", paymentStatusIds));
        }
        if (start != null) {
            c.add(Restrictions.ge("creationTime", start.getTime()));
        }
        if (end != null) {
            c.add(Restrictions.lt("creationTime", end.getTime()));
        }
        c.addOrder(org.hibernate.criterion.Order.asc("orderNumber"));
        return created(c.list());
    }

    /** The customer's orders, newest first. */
    public List<Order> findOrdersByCustomerId(String customerId) {
        Query q = session.createQuery(
                "from jalnotia.orders.Order o where o.customerId=:cid order by o.creationTime desc");
        q.setString("cid", customerId);
        return created(q.list());
    }

    public int getNumberOfOrders(String customerId) {
        Query q = session.createQuery("select count(o) from jalnotia.orders.Order o where o.customerId=:cid");
        q.setString("cid", customerId);
        return ((Number) q.uniqueResult()).intValue();
    }

    /** Null when the customer has no orders. */
    public Order getLatestOrder(String customerId) {
        Query q = session.createQuery(
                "from jalnotia.orders.Order o where o.customerId=:cid order by o.creationTime desc");
        q.setString("cid", customerId);
        q.setMaxResults(1);
        return created((Order) q.uniqueResult());
    }

    /**
     * Total and average sum and the average number of product rows of the customer's orders that
     * are not cancelled.
     */
    public OrderStatistics getStatistics(String customerId) {
        OrderStatistics statistics = new OrderStatistics();
        int count = 0;
        int products = 0;
        double sum = 0;
        for (Order order : findOrdersByCustomerId(customerId)) {
            if (order.isCancelled()) {
                continue;
            }
            count++;
            sum += order.getTotal();
            if (order.getBaskets() != null) {
                for (Basket basket : order.getBaskets()) {
                    if (basket.getProductId() != null) {
                        products++;
                    }
                }
            }
        }
        statistics.setTotalSum(sum);
        if (count > 0) {
            statistics.setAverageSum(sum / count);
            statistics.setAverageProducts((double) products / count);
        }
        return statistics;
    }

    /**
     * Stores the order and its baskets. An order without an order number draws the next one.
     */
    public void save(Order order) {
        if (order.getOrderNumber() == null) {
            order.setOrderNumber(nextOrderNumber());
        }
        order.setCreator(this);
        save((Object) order);
    }

    public void update(Order order) {
        update((Object) order);
    }

    /** Updates all the orders with a single flush. */
    public void massUpdate(List orders) {
        for (Iterator it = orders.iterator(); it.hasNext();) {
            session.update(it.next());
        }
        session.flush();
    }

    /** Deletes every order; returns how many. */
    public int removeAllOrders() {
        return remove(session.createQuery("from jalnotia.orders.Order").list());
    }

    /** Deletes the orders created from start to end (both inclusive); returns how many. */
    public int removeOrders(Date start, Date end) {
        Query q = session.createQuery("from jalnotia.orders.Order o where o.creationTime between :start and :end");
        q.setTimestamp("start", start);
        q.setTimestamp("end", end);
        return remove(q.list());
    }

    private int remove(List orders) {
        for (Iterator it = orders.iterator(); it.hasNext();) {
            session.delete(it.next());
        }
        session.flush();
        return orders.size();
    }

    // Order numbers

    /** The largest order number in use, 0 when there are no orders. */
    public Long getLargestOrderNumber() {
        Long largest = (Long) session.createQuery("select max(o.orderNumber) from jalnotia.orders.Order o").uniqueResult();
        return largest != null ? largest : new Long(0);
    }

    /** The next order number drawn will be the given one. */
    public void setNextOrderNumber(long nextOrderNumber) throws Exception {
        DatabaseHandle dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
        dbh.setOrderNumberSequenceTo(model.getDatabaseName(), new Long(nextOrderNumber));
    }

    /**
     * Reserves the given order number, for an order that brings its own number. False when the
     * number is already taken.
     */
    public boolean reserveOrderNumber(Long orderNumber) {
        Connection con = session.connection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement("SELECT COUNT(*) FROM " + ORDER_NUMBER_TABLE + " WHERE id=?");
            stmt.setLong(1, orderNumber.longValue());
            rs = stmt.executeQuery();
            rs.next();
            if (rs.getLong(1) > 0) {
                return false;
            }
            rs.close();
            rs = null;
            stmt.close();
            stmt = con.prepareStatement("INSERT INTO " + ORDER_NUMBER_TABLE + " (id) VALUES (?)");
            stmt.setLong(1, orderNumber.longValue());
            stmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            throw new RuntimeException("Reserving order number " + orderNumber + " failed", e);
        } finally {
            close(rs, stmt);
        }
    }

    /** Draws the next generated id of the order number table. */
    private Long nextOrderNumber() {
        Connection con = session.connection();
        Statement stmt = null;
        ResultSet rs = null;
        String insert = "INSERT INTO " + ORDER_NUMBER_TABLE + " (id) VALUES (DEFAULT)";
        try {
            DatabaseHandle dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
            stmt = con.createStatement();
            if (dbh.supportsGetGeneratedKeys()) {
                stmt.executeUpdate(insert, Statement.RETURN_GENERATED_KEYS);
                rs = stmt.getGeneratedKeys();
            } else {
                stmt.executeUpdate(insert);
                rs = stmt.executeQuery(dbh.getSequenceQuery(ORDER_NUMBER_TABLE));
            }
            rs.next();
            return new Long(rs.getLong(1));
        } catch (Exception e) {
            throw new RuntimeException("Drawing the next order number failed", e);
        } finally {
            close(rs, stmt);
        }
    }

    private void close(ResultSet rs, Statement stmt) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.warn("Closing statement failed", e);
        }
    }

    // Statuses and history

    /** Null when no status has the id. */
    public OrderStatus loadOrderStatus(Long id) {
        return (OrderStatus) load(OrderStatus.class, id);
    }

    /** The first status with the name, or null. */
    public OrderStatus findOrderStatusByName(String name) {
        Query q = session.createQuery("from OrderStatus s where s.name=:name order by s.id");
        q.setString("name", name);
        List result = q.list();
        return result.isEmpty() ? null : (OrderStatus) result.get(0);
    }

    /** The statuses bound to the event id. */
    public List<OrderStatus> findOrderStatusesByEvent(String eventId) {
        Query q = session.createQuery("from OrderStatus s where s.eventId=:event order by s.id");
        q.setString("event", eventId);
        return q.list();
    }

    /** The handling (0) or payment (1) statuses. */
    public List<OrderStatus> findOrderStatusesByType(int type) {
        Query q = session.createQuery("from OrderStatus s where s.type=:type order by s.id");
        q.setInteger("type", type);
        return q.list();
    }

    public void save(OrderStatus status) {
        save((Object) status);
    }

    public void update(OrderStatus status) {
        update((Object) status);
    }

    /**
     * Orders and history entries that refer to the status lose it before it is deleted.
     */
    public void delete(OrderStatus status) {
        session.createQuery("update jalnotia.orders.Order set handlingStatus=null where handlingStatus=:s")
                .setEntity("s", status).executeUpdate();
        session.createQuery("update jalnotia.orders.Order set paymentStatus=null where paymentStatus=:s")
                .setEntity("s", status).executeUpdate();
        session.createQuery("update OrderHistoryItem set status=null where status=:s")
                .setEntity("s", status).executeUpdate();
        delete((Object) status);
    }

    public OrderHistoryItem loadOrderHistoryItem(Long id) {
        return (OrderHistoryItem) load(OrderHistoryItem.class, id);
    }

    public void update(OrderHistoryItem item) {
        update((Object) item);
    }
}
