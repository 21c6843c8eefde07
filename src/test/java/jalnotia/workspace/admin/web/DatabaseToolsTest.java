/*
 * One AdminSession, created before and dropped after the class, serves both tests, so data one
 * test leaves may be seen by the other. Each test posts forms to the DatabaseNumbering or
 * DatabaseCleaner servlet, initialised afresh for each request, and checks the page texts. It then
 * reads state through the CustomerManager that customers() gets in a transaction the test ends
 * itself.
 */
package jalnotia.workspace.admin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The database tools of the system module: DatabaseNumbering sets the next customer and order
 * numbers, DatabaseCleaner deletes customers and statistics (all, or a time span).
 */
public class DatabaseToolsTest {

    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("dbtoolstest");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    /**
     * Opens a transaction on the shared database and returns the customer manager from
     * ManagerFactoryLocator; the caller has to end that transaction with commit or rollback.
     */
    private static CustomerManager customers() throws Exception {
        DatabaseTransactionManager.setupTransaction(admin.database);
        return ManagerFactoryLocator.getManagerFactory().getCustomerManager();
    }

    @Test
    public void numberingSetsTheNextNumbers() throws Exception {
        // actn selects the action: 1 with ncsn sets the next customer number, as the page text
        // checked below confirms.
        String page = admin.request(AdminSession.init(new DatabaseNumbering()), "POST", "DatabaseNumbering",
            "actn", "1", "ncsn", "7000").toString();
        assertTrue(page, page.contains("The next customer number was set.") && page.contains("value='7000'"));
        // With actn 2, a next order number of 0 is refused with a message.
        page = admin.request(AdminSession.init(new DatabaseNumbering()), "POST", "DatabaseNumbering",
            "actn", "2", "nosn", "0").toString();
        assertTrue(page, page.contains("The order number must be a number above zero."));
        page = admin.request(AdminSession.init(new DatabaseNumbering()), "POST", "DatabaseNumbering",
            "actn", "2", "nosn", "1500").toString();
        assertTrue(page, page.contains("The next order number was set."));
        // Read after each request has committed its own transaction, so the 7000 from the first
        // post is visible; the rollback only ends this read.
        assertEquals(Long.valueOf(7000), customers().peekNextCustomerNumber());
        DatabaseTransactionManager.rollback();
    }

    @Test
    public void cleanerDeletesCustomersAndStatistics() throws Exception {
        // The customer and the visit are saved in one transaction and committed, so the servlets'
        // own transactions see them.
        customers().save(new Customer("C1", new Account("cust1", "pw")));
        ManagerFactoryLocator.getManagerFactory().getStatisticsManager().reportVisit("http://a.example/");
        DatabaseTransactionManager.commit();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String today = format.format(new Date());
        // Adds 86,400,000 ms (24 h) to now, giving both dates in the dd.MM.yyyy form the cleaner's
        // fields take.
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));

        // Only a start date is given, so the form is refused.
        String page = admin.request(AdminSession.init(new DatabaseCleaner()), "POST", "DatabaseCleaner",
            "actn", "3", "stats_start", today, "stats_end", "").toString();
        assertTrue(page, page.contains("Choose both the start and the end of the time span, or neither."));
        // A span in the year 2000 holds none of the statistics just written, so 0 entries.
        page = admin.request(AdminSession.init(new DatabaseCleaner()), "POST", "DatabaseCleaner",
            "actn", "3", "stats_start", "01.01.2000", "stats_end", "31.12.2000").toString();
        assertTrue(page, page.contains("(0 entries)"));
        // Today to tomorrow covers the visit reported above, so 1 entry.
        page = admin.request(AdminSession.init(new DatabaseCleaner()), "POST", "DatabaseCleaner",
            "actn", "3", "stats_start", today, "stats_end", tomorrow).toString();
        assertTrue(page, page.contains("(1 entries)"));

        // actn 1 with no other fields deletes all customers, and a new read then finds none.
        page = admin.request(AdminSession.init(new DatabaseCleaner()), "POST", "DatabaseCleaner", "actn", "1").toString();
        assertTrue(page, page.contains("All customers were deleted."));
        assertEquals(0, customers().getCustomers().size());
        DatabaseTransactionManager.rollback();
    }
}
