/*
 * Feeds mock requests to ParameterManager with the order list's parameter set and checks typed
 * reads, defaults, illegal values, and output as a query string and as form inputs. The second
 * test keeps the manager in the session under the page key P106. A later request then only
 * overrides the values it sends, and fromSession without a request returns the stored instance.
 */
package jalnotia.util;

import static org.junit.Assert.*;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import jalnotia.sse.web.admin.order.OrderListParameterInitializer;

/** The order list's parameters, as the order pages read them from requests and the session. */
public class ParameterManagerTest {

  private static HttpServletRequest request(HttpServletRequestMock mock) {
    return (HttpServletRequest) mock.getMockRequest();
  }

  @Test
  public void valuesAreConvertedAndIllegalOnesKeepTheDefault() {
    HttpServletRequestMock mock = new HttpServletRequestMock();
    // Surrounding spaces are trimmed before the int is read.
    mock.setParameter("pageindex", " 3 ");
    // A non-number for an int parameter counts as given but illegal, and reads as the default 0.
    mock.setParameter("sortingkey", "x");
    mock.setParameter("toBeRemoved", "42");
    mock.setParameter("listchanged", "1");
    mock.setParameter("customer", "Mäki & co");
    ParameterManager pm = new ParameterManager(new OrderListParameterInitializer(), request(mock));

    assertEquals(3, pm.getInt("pageindex"));
    assertFalse(pm.wasIllegal("pageindex"));
    assertTrue(pm.wasGiven("sortingkey"));
    assertTrue(pm.wasIllegal("sortingkey"));
    assertEquals(0, pm.getInt("sortingkey"));
    assertEquals(42L, pm.getLong("toBeRemoved"));
    // A parameter that was never sent reads its default, -1 here, and counts as not given.
    assertEquals(-1L, pm.getLong("toBeRestoerd"));
    assertFalse(pm.wasGiven("toBeRestoerd"));
    assertTrue(pm.getBoolean("listchanged"));
    // Unsent string parameters read their defaults: all for payed_with and empty for order.
    assertEquals("all", pm.getString("payed_with"));
    assertEquals("", pm.getString("order"));

    // A value of the right type clears the illegal flag; one that cannot convert sets the flag
    // again and reads as 0.
    pm.setParameter("sortingkey", 2);
    assertFalse(pm.wasIllegal("sortingkey"));
    assertEquals("2", pm.getString("sortingkey"));
    pm.setParameter("pageindex", "y");
    assertTrue(pm.wasIllegal("pageindex"));
    assertEquals(0, pm.getInt("pageindex"));

    String query = pm.toString(1);
    // Values are URL-encoded in UTF-8: ä becomes %C3%A4, a space +, and & %26.
    assertTrue(query, query.startsWith("?customer=M%C3%A4ki+%26+co&payed_with=all&"));
    assertTrue(query, query.contains("&toBeRemoved=42&"));
    // order, whose value is empty, is left out of the query.
    assertFalse(query, query.contains("order="));
    // A true boolean gives a checked checkbox, and a hidden input's value is HTML-escaped, with &
    // written as &amp;.
    assertTrue(pm.getInput("CHECKBOX", "listchanged").toString().contains("checked"));
    assertTrue(ECSElementPrinter.elementToString(pm.getInput("HIDDEN", "customer")).contains("value='Mäki &amp; co'"));
  }

  @Test
  public void sessionManagerKeepsValuesTheRequestDoesNotGive() {
    HttpServletRequestMock first = new HttpServletRequestMock();
    first.setParameter("pageindex", "2");
    first.setParameter("customer", "Virtanen");
    HttpSession session = (HttpSession) first.getSession(true);
    // The first call stores a manager built from this request in the session under P106.
    ParameterManager pm = ParameterManager.fromSession(session, "P106", new OrderListParameterInitializer(), request(first));
    assertEquals(2, pm.getInt("pageindex"));

    HttpServletRequestMock second = new HttpServletRequestMock();
    second.setParameter("pageindex", "5");
    pm = ParameterManager.fromSession(session, "P106", new OrderListParameterInitializer(), request(second));
    assertEquals(5, pm.getInt("pageindex"));
    // customer comes from the stored manager, not from this request, so wasGiven reports false.
    assertEquals("Virtanen", pm.getString("customer"));
    assertFalse(pm.wasGiven("customer"));
    // Without a request, fromSession returns the very instance stored for P106.
    assertSame(pm, ParameterManager.fromSession(session, "P106", new OrderListParameterInitializer()));
  }
}
