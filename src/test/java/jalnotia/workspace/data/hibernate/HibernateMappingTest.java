/*
 * Each test opens a Hibernate Session on its own JDBC connection with autocommit off, builds a
 * small graph of entities, flushes and clears it with reload so later reads come from the
 * database, and checks both the fields and the DAO or session queries. The connection is rolled
 * back after each test, so one test's writes never reach another, while the rows the organization
 * was created with are there in every test. The database handle, its name and HibernateUtil are
 * static and set up once for the class.
 */
package jalnotia.workspace.data.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.tool.hbm2ddl.SchemaValidator;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.message.MessageEvent;
import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderCurrencyFormat;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.products.contractpricing.HibernateContractPricingSession;
import jalnotia.products.domain.Product;
import jalnotia.sse.DBModel;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSettings;
import jalnotia.sse.payment.InvoicePayment;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.customer.data.hibernate.CustomerHibernateDAO;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.order.data.hibernate.PrinettiTemplateHibernateDAO;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.payment.data.hibernate.PaymentHibernateDAO;
import jalnotia.workspace.payment.identification.data.hibernate.HibernateIdentificationDAO;
import jalnotia.workspace.product.data.hibernate.ProductHibernateDAO;
import jalnotia.workspace.product.data.hibernate.VatCategoryHibernateDAO;
import jalnotia.workspace.product.domain.Vat;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.question.data.hibernate.QuestionCollectionHibernateDAO;
import jalnotia.workspace.question.data.hibernate.QuestionHibernateDAO;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.question.CityQuestion;
import jalnotia.workspace.visual.data.hibernate.ThemeHibernateDAO;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.element.FreeHTMLElement;
import jalnotia.workspace.visual.domain.page.FrontPage;

/**
 * Builds HibernateUtil's SessionFactory with every mapping on an organization database that
 * CreateOrganization makes on the local PostgreSQL (settings: jalnotia/conf/*.properties), checks
 * the schema against the mappings, then stores and reloads one object graph of each family and
 * runs the DAOs' queries on it. Each test rolls back; the database is dropped at the end.
 */
public class HibernateMappingTest {

    /**
     * Name of the organization database, used to create it, to connect to it and to drop it.
     */
    private static String name;
    private static DatabaseHandle db;
    private static HibernateUtil util;

    private Connection con;
    private Session session;

    @BeforeClass
    public static void createOrganization() throws Exception {
        // The millisecond suffix gives each run a new database name.
        name = "hmtest" + System.currentTimeMillis();
        db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] { name });
        // HibernateUtil is built only after the database exists.
        util = new HibernateUtil(null);
    }

    @AfterClass
    public static void dropOrganization() throws Exception {
        // util stays null if setup failed before building it; the factory is closed first, and the
        // database is dropped only if it exists, so a setup that stopped part way still cleans up.
        if (util != null) {
            util.getSessionFactory().close();
        }
        if (db.exists(name)) {
            db.dropDatabase(name);
        }
    }

    @Before
    public void openSession() throws Exception {
        // With autocommit off every write of the test stays in one transaction, which closeSession
        // rolls back; the session works on this connection.
        con = db.getConnection(name);
        con.setAutoCommit(false);
        session = util.getSessionFactory().openSession(con);
    }

    @After
    public void closeSession() throws Exception {
        session.close();
        // The rollback discards everything the test wrote, including the deletes of seeded payment
        // methods.
        con.rollback();
        con.close();
    }

    /** Writes the session to the database and forgets it, so what follows is read back. */
    private void reload() {
        session.flush();
        // Without clear, loads would hand back the same objects still held in memory and the
        // mapping would go unchecked.
        session.clear();
    }

    private VatCategory vatCategory() {
        // The region is saved before the category that refers to it; the rate 24.0 is read back
        // later as the product's VAT.
        VatRegion region = new VatRegion("default");
        session.save(region);
        VatCategory category = new VatCategory("general", region, new Vat(24.0));
        session.save(category);
        return category;
    }

    private CityQuestion cityQuestion() {
        QuestionCollection questions = new QuestionCollection("customer");
        CityQuestion city = new CityQuestion("City");
        questions.addQuestion(city);
        // Only the collection is saved, so the city question reaches the database through it.
        session.save(questions);
        return city;
    }

    @Test
    public void schemaHasEveryMappedTableAndColumn() throws Exception {
        Properties p = new Properties();
        // The configuration's properties are copied, and the connection settings then point the
        // validator at this test database; validate throws when a mapped table or column is
        // missing.
        p.putAll(util.getConfiguration().getProperties());
        p.setProperty("hibernate.connection.url", db.getConnectionURL(name));
        p.setProperty("hibernate.connection.username", db.getParameters().getUser());
        p.setProperty("hibernate.connection.password", db.getParameters().getPassword());
        new SchemaValidator(util.getConfiguration(), p).validate();
    }

    @Test
    public void productsWithGroupsOptionsAndVat() throws Exception {
        VatCategory vat = vatCategory();
        session.save(new ProductSettings());
        Product product = new Product(vat);
        product.setItemCode("P1");
        product.setName("Shirt");
        product.setPrice(12.5);
        product.getInventory().setAmount(Integer.valueOf(3));
        ProductOption size = new ProductOption("Size");
        // The choice carries its own item code, P1-L, which the test reads back through the option
        // after reload.
        size.addChoice(new ProductOptionChoice("L", "+2", "P1-L", Integer.valueOf(1)));
        product.addOption(size);
        session.save(product);
        ProductGroup group = new ProductGroup();
        group.setName("Clothes");
        group.addProduct(product);
        // The group is saved after the product it contains; the link is later read back from the
        // product's side.
        session.save(group);
        reload();

        // Loads by item code, so the product comes back from its row.
        product = new ProductHibernateDAO(session).load("P1");
        assertEquals("Shirt", product.getName());
        assertEquals(Integer.valueOf(3), product.getInventory().getAmount());
        // The VAT is reached through the category, giving the 24.0 set in vatCategory.
        assertEquals(24.0, product.getVat(), 0.0);
        assertEquals("P1-L", ((ProductOptionChoice) product.getOptions().get(0).getChoices().get(0)).getItemCodeChange());
        assertEquals("Clothes", product.getParents().iterator().next().getName());
        // Going back from the group to its products checks the link in both directions: the group
        // holds just the one product.
        assertEquals(1, product.getParents().iterator().next().getProducts().size());
        // Looking the category up by its name must give the same row that was saved.
        assertEquals(vat.getId(), new VatCategoryHibernateDAO(session).load("general").getId());
    }

    @Test
    public void questionsAndCustomersWithAnswers() throws Exception {
        CityQuestion city = cityQuestion();
        // Customer number C1 with login anna; both are used for the lookups below.
        Customer customer = new Customer("C1", new Account("anna", "secret"));
        customer.addAnswer(new CustomerAnswer(city, "Helsinki"));
        new CustomerHibernateDAO(session).save(customer);
        reload();

        QuestionCollection questions = new QuestionCollectionHibernateDAO(session).load("customer");
        // Looking up by type id and checking the class confirms the mapped subclass is restored.
        Question question = questions.getQuestionByTypeId(CityQuestion.TYPE_ID);
        assertTrue(question instanceof CityQuestion);
        assertEquals("City", question.getLabel());
        // The test never sets a client mode, so HIDDEN is the value read back from storage.
        assertEquals(Question.ClientMode.HIDDEN, question.getClientMode());
        assertTrue(question.iterator().hasNext());
        // The city comes from the customer's answer to the city question.
        assertEquals("Helsinki", new CustomerHibernateDAO(session).loadByNumber("C1").getCity());
        assertEquals("C1", new CustomerHibernateDAO(session).loadByLogin("anna").getNumber());
    }

    @Test
    public void ordersWithBasketsHistoryAnswersAndPaymentTransaction() throws Exception {
        CityQuestion city = cityQuestion();
        OrderSession orders = new OrderSession(null, session);
        OrderStatus received = new OrderStatus();
        received.setName("received");
        received.setType(OrderStatus.TYPE_HANDLING);
        orders.save(received);
        Basket cart = new Basket();
        // This basket has a session id and belongs to no order, so only it is found by
        // findBasketsBySession.
        cart.setSessionId("s1");
        cart.setItemCode("P1");
        cart.setQuantity(2);
        orders.save(cart);

        Order order = new Order();
        order.setOrderNumber(Long.valueOf(1001));
        order.setCreationTime(new Date());
        order.setCurrencyFormat(new OrderCurrencyFormat());
        order.setHandlingStatus(received);
        order.addHistoryItem(received, "test", "created");
        order.addAnswer(new OrderAnswer(city, "Espoo"));
        Basket ordered = new Basket();
        ordered.setItemCode("P2");
        ordered.setQuantity(1);
        ordered.setPrice(10.0);
        // The order gets an empty basket set before addBasket is called.
        order.setBaskets(new HashSet<Basket>());
        order.addBasket(ordered);
        orders.save(order);
        // The order is saved, then its transaction, then the order is updated, so the stored order
        // is linked to the saved transaction.
        PaymentTransaction transaction = order.createPaymentTransaction(null);
        transaction.setProperty("bank", "42");
        new PaymentSession(DBModel.getInstance(name), session).saveTransaction(transaction);
        orders.update(order);
        reload();

        // The ordered basket has no session id, so the search finds only the cart basket.
        assertEquals(1, orders.findBasketsBySession("s1").size());
        order = orders.loadOrderByOrderNumber(Long.valueOf(1001));
        assertEquals(1, order.getBaskets().size());
        assertEquals("P2", order.getBaskets().iterator().next().getItemCode());
        assertEquals("received", order.getHandlingStatus().getName());
        // One history item was added, with the comment created.
        assertEquals("created", ((OrderHistoryItem) order.getStatusHistory().iterator().next()).getComment());
        // The city comes from the order answer to the city question.
        assertEquals("Espoo", order.getCity());
        boolean listed = false;
        // The check passes when any returned status is named received, whatever else the list
        // holds.
        for (OrderStatus status : orders.findOrderStatusesByType(OrderStatus.TYPE_HANDLING)) {
            listed |= "received".equals(status.getName());
        }
        assertTrue(listed);
        // True because the order's answer refers to the city question.
        assertTrue(new QuestionHibernateDAO(session).hasOrderAnswers(city));

        transaction = order.getPaymentTransaction();
        // The transaction's order id is the order number as text, 1001.
        assertEquals("1001", transaction.getOrderId());
        // The transaction's first item has the ordered basket's code.
        assertEquals("P2", transaction.getItems().get(0).getCode());
        assertEquals(1, transaction.getHistory().size());
        List<PaymentTransaction> found = new PaymentSession(DBModel.getInstance(name), session).findTransactionsByProperty("bank", "42");
        // Searching by the property bank=42 must find the saved transaction.
        assertEquals(transaction.getId(), found.get(0).getId());
    }

    @Test
    public void paymentMethodsWithParameters() throws Exception {
        // With the seeded methods gone, loadActive and loadInActive see only the invoice method.
        for (Object seeded : session.createQuery("from jalnotia.sse.payment.Payment").list()) {
            session.delete(seeded); // the create data's payment methods
        }
        InvoicePayment invoice = new InvoicePayment(vatCategory());
        // After enable, the active list holds this one method and the inactive list is empty.
        invoice.enable(1);
        invoice.getParameters().put("due_days", "14");
        session.save(invoice);
        reload();

        PaymentHibernateDAO payments = new PaymentHibernateDAO(session);
        Payment loaded = payments.loadByPaymentId(invoice.getPaymentId());
        assertTrue(loaded instanceof InvoicePayment);
        // The parameter map is stored and reloaded with the method.
        assertEquals("14", loaded.getParameters().get("due_days"));
        assertEquals(1, payments.loadActive().size());
        assertTrue(payments.loadInActive().isEmpty());
    }

    @Test
    public void themesWithPagesAndElements() throws Exception {
        Theme theme = new Theme("default");
        // The front page is made through the theme and the element on the page; only the theme is
        // saved, and the page and element must come back with it.
        Page front = theme.createPage(PageFactory.getFactory(FrontPage.class));
        front.createElement(FreeHTMLElement.TYPE_ID);
        ThemeHibernateDAO themes = new ThemeHibernateDAO(session);
        themes.save(theme);
        reload();

        theme = themes.load("default");
        Page page = theme.getPages(PageFactory.getFactory(FrontPage.class)).get(0);
        assertTrue(page.getElements().get(0) instanceof FreeHTMLElement);
        // loadByPageId must find the theme that owns the page.
        assertEquals(theme.getId(), themes.loadByPageId(page.getId()).getId());
    }

    @Test
    public void messagesAndOtherQueries() throws Exception {
        MessageTemplate template = new MessageTemplate();
        template.setName("Order received");
        session.save(template);
        MessageEvent event = new MessageEvent();
        event.setKey("OrderReceived");
        // The event refers to the template by object, and the key lookup below reaches the
        // template's name through it.
        event.setMessageTemplate(template);
        session.save(event);
        reload();

        MessageSession messages = new MessageSession(null, session);
        assertEquals("Order received", messages.loadMessageEventsByKey("OrderReceived").get(0).getMessageTemplate().getName());
        assertNotNull(messages.loadMessageTemplateByName("Order received"));
        // These queries are run to show that they work against the schema; each must give an empty
        // result on this organization.
        assertTrue(new HibernateIdentificationDAO(session).loadActive().isEmpty());
        assertTrue(new PrinettiTemplateHibernateDAO(session).load().isEmpty());
        assertFalse(new HibernateContractPricingSession(null, session).getAllContracts().hasNext());
    }
}
