package jalnotia.sse.web.admin.statistics;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The statistics pages after two visits to the shop today: P211's year report, P221's week summary
 * (page 2) and P231's referring addresses (page 3), each with its chart URL.
 */
public class StatisticsPagesTest {

    private static AdminSession admin;

    @BeforeClass
    public static void twoVisits() throws Exception {
        admin = new AdminSession("statisticstest");
        DatabaseTransactionManager.setupTransaction(admin.database);
        StatisticsManager statistics = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
        statistics.reportVisit("http://search.example.com/");
        statistics.reportVisit("http://search.example.com/");
        DatabaseTransactionManager.commit();
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    /** The table row of the label (its cells' text joined by single spaces). */
    private static boolean hasRow(String page, String row) {
        return page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").contains(row);
    }

    @Test
    public void visitsShowInTheReportsAndCharts() throws Exception {
        String page = admin.request(AdminSession.init(new P211()), "GET", "P211", "mode", "1").toString();
        assertTrue(page, page.contains("Year report") && page.contains("Chart?type=0&data=visits,orders"));

        page = admin.request(AdminSession.init(new P221()), "GET", "P221", "page", "2").toString();
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()).substring(0, 2);
        assertTrue(page, page.contains("Week summary") && page.contains("Chart?type=1&data=visits,orders")
            && hasRow(page, " " + today + " 2 0 0 ") && hasRow(page, "Altogether 2 0 0"));

        page = admin.request(AdminSession.init(new P231()), "GET", "P231", "page", "3").toString();
        assertTrue(page, page.contains("Referring addresses") && page.contains("http://search.example.com/"));
    }

    @Test
    public void yearReportCountsTheVisitsOfItsLastWeek() throws Exception {
        // 30 December 2020 is in week 53 of 2020 by the weeks of the organization's country (FI)
        admin.update("insert into visit (time, weekofyear, dayofmonth, dayofweek, hourofday)"
            + " values ('2020-12-30 12:00', 53, 30, 4, 12)");
        // on a server with US weeks, which would end the year 2020 on Monday 28 December
        Locale serverLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            String page = admin.request(AdminSession.init(new P211()), "GET", "P211", "mode", "1", "year", "2020").toString();
            assertTrue(page, hasRow(page, " 53 1 0 0 ") && hasRow(page, "Altogether 1 0 0 "));
        } finally {
            Locale.setDefault(serverLocale);
            admin.update("delete from visit where time = '2020-12-30 12:00'");
        }
    }
}
