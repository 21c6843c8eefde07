/*
 * Checks that Chart.doGet renders a month's orders as a JPEG bar chart of the requested size, and
 * writes nothing when the data name is unknown. No database is used: the @Before method binds a
 * proxy DAO factory through DatabaseTransactionManager.resumeTransaction, and @After suspends it
 * again. That factory hands out proxy option and order-statistics DAOs with fixed answers. get
 * builds a request and an admin session, runs doGet and returns the bytes the response received.
 */
package jalnotia.sse.web.admin.statistics;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.statistics.data.OrderStatsDAO;
import jalnotia.workspace.statistics.domain.SubPeriodResult;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.webapp.DatabaseTransactionManager;

/**
 * Chart's doGet drawing a month's orders as a bar chart JPEG. The statistics come from the real
 * StatisticsManager over DAOs that answer without a database.
 */
public class ChartTest {

  /** An interface whose methods answer from the handler; the rest return null. */
  @SuppressWarnings("unchecked")
  private static <T> T fake(Class<T> type, InvocationHandler handler) {
    // Every call on the proxy goes to the handler. A null answer for a method with a primitive
    // return type makes the proxy throw a NullPointerException.
    return (T) Proxy.newProxyInstance(ChartTest.class.getClassLoader(), new Class[] {type}, handler);
  }

  @Before
  public void statisticsOfOneMonth() {
    final OptionDAO options = fake(OptionDAO.class, new InvocationHandler() {
      public Object invoke(Object p, Method m, Object[] a) {
        // Every OptionDAO method is treated as a lookup whose first argument is the option name. A
        // call without arguments would fail on a[0].
        Option o = new Option((String) a[0]);
        // The country_code option answers "FI" and every other option answers "fi".
        o.setValue(a[0].equals("country_code") ? "FI" : "fi");
        return o;
      }
    });
    // orders on the 1st, 2nd and 3rd day of the month; none on the others
    final OrderStatsDAO orders = fake(OrderStatsDAO.class, new InvocationHandler() {
      public Object invoke(Object p, Method m, Object[] a) {
        // Every OrderStatsDAO method returns these same three results, whatever its arguments.
        return Arrays.asList(new SubPeriodResult(1, 4), new SubPeriodResult(2, 9), new SubPeriodResult(3, 2));
      }
    });
    // Binds the fake factory as the current transaction, so StatisticsManager reaches the fake
    // DAOs through it. Any other factory method returns null.
    DatabaseTransactionManager.resumeTransaction(fake(WorkspaceDAOFactory.class, new InvocationHandler() {
      public Object invoke(Object p, Method m, Object[] a) {
        return m.getName().equals("getOptionDAO") ? options : m.getName().equals("getOrderStatsDAO") ? orders : null;
      }
    }));
  }

  @After
  public void endTransaction() {
    // Unbinds the fake factory so that it doesn't stay attached to the thread for later tests.
    DatabaseTransactionManager.suspendTransaction();
  }

  /**
   * Requests a REPORT chart for a fixed year and month at 400×200 pixels. Only the DATA parameter
   * varies between calls.
   */
  private static byte[] get(String data) throws Exception {
    HttpServletRequestMock mock = new HttpServletRequestMock();
    mock.setParameter(Chart.TYPE, String.valueOf(Chart.REPORT));
    mock.setParameter(Chart.DATA, data);
    mock.setParameter(Chart.YEAR, "2009");
    mock.setParameter(Chart.MONTH, "2");
    mock.setParameter(Chart.WIDTH, "400");
    mock.setParameter(Chart.HEIGHT, "200");
    HttpServletRequest req = (HttpServletRequest) mock.getMockRequest();
    HttpSession session = req.getSession(true);
    session.setAttribute("sse.admin.user", "admin");
    session.setAttribute("sse.admin.lang", "en");
    session.setAttribute("sse.admin.database", "shop");
    AdminSession.Answer answer = new AdminSession.Answer();
    new Chart().doGet(req, AdminSession.response(answer));
    // Answer captured everything written to the response's output stream.
    return answer.bytes.toByteArray();
  }

  @Test
  public void writesTheBarChartAsJpegAndNothingForUnknownData() throws Exception {
    // ImageIO.read returns null for bytes that are not a decodable image, so a broken response
    // fails here on getWidth.
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(get(Chart.ORDERS)));
    assertEquals(400, img.getWidth());
    assertEquals(200, img.getHeight());
    // the bars are drawn in the first series paint, (200, 200, 255)
    int bar = 0;
    for (int x = 0; x < img.getWidth(); x++) {
      for (int y = 0; y < img.getHeight(); y++) {
        int rgb = img.getRGB(x, y);
        // Allows ±11 on red and green and requires blue above 240, because JPEG compression shifts
        // colours. For example, (205, 195, 250) counts as a bar pixel, while (200, 200, 230) does
        // not.
        if (Math.abs((rgb >> 16 & 0xff) - 200) < 12 && Math.abs((rgb >> 8 & 0xff) - 200) < 12
            && (rgb & 0xff) > 240) bar++;
      }
    }
    // A threshold of 300 out of 80 000 pixels only shows that some bars were drawn, not their
    // heights.
    assertTrue("bar pixels: " + bar, bar > 300);

    // An unknown data name must leave the response body empty.
    assertEquals(0, get("unknown").length);
  }
}
