package jalnotia.workspace.manual.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import jalnotia.util.HttpServletRequestMock;
import jalnotia.util.HttpSessionMock;
import jalnotia.workspace.AdminSession;

/**
 * The manual as its readers use it, through the StandAloneManual servlet: the chapters of the
 * manual XML through manual.xsl, the template variables and the search in the index the build
 * makes (BuildIndex over the chapters, see pom.xml).
 */
public class StandAloneManualTest {

    private final HttpSession session = (HttpSession) new HttpSessionMock().getMockSession();

    /** The page the servlet writes for a GET with the given name, value pairs. */
    private String get(String... parameters) throws Exception {
        HttpServletRequestMock request = new HttpServletRequestMock();
        request.setSession(session);
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        AdminSession.Answer page = new AdminSession.Answer();
        new StandAloneManual().doGet((HttpServletRequest) request.getMockRequest(), AdminSession.response(page));
        return page.toString();
    }

    @Test
    public void readerOpensChaptersVariablesAndSearchHits() throws Exception {
        // no id: the contents and the first chapter
        String page = get();
        assertTrue(page, page.contains("href=\"?id=orders.xmlorders\""));
        assertTrue(page, page.contains("Logging in"));

        // a chapter id shows that chapter at its header
        page = get("id", "marketing.xmlgroupletters");
        assertTrue(page, page.contains("location.hash='groupletters'"));
        assertTrue(page, page.contains("blacklist"));

        // a context id shows its variables
        page = get("index", "var", "id", "product");
        assertTrue(page, page.contains("$product_itemcode$"));

        // the search finds the chapter that holds the word, and says when nothing is found
        page = get("index", "search", "sw", "blacklist", "isSet", "yes");
        assertTrue(page, page.contains("href=\"?id=marketing.xmlgroupletters\""));
        assertFalse(page, page.contains("No pages found."));
        page = get("index", "search", "sw", "zebra");
        assertTrue(page, page.contains("No pages found."));
    }

    @Test
    public void searchesLeaveNoIndexFilesOpen() throws Exception {
        HttpServletRequestMock request = new HttpServletRequestMock();
        request.setSession(session);
        request.setParameter("sw", "blacklist");
        ManualParameters mp = new ManualParameters();
        mp.setLang("en");
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            new StandAloneManual().makeSearch(mp, (HttpServletRequest) request.getMockRequest(), session, null);
        }
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);
    }
}
