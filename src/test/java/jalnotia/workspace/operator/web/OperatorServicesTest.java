package jalnotia.workspace.operator.web;

import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.w3c.dom.Element;

import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.admintools.BuildConstants;

/**
 * The operator's services on the local PostgreSQL (.ci/run): the address of an organization's open
 * interface (SOAP, OpenInterfaceAddressIF_Tie) and the health checks of the operator and
 * administration applications (Test).
 */
public class OperatorServicesTest {

    /** The result element of the SOAP reply to getOpenInterfaceAddress(login). */
    private static Element address(String login) throws Exception {
        OpenInterfaceAddressIF_Tie tie = new OpenInterfaceAddressIF_Tie();
        tie.setTarget(new OpenInterfaceAddressImpl());
        Element envelope = AdminSession.tie(tie, "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:ns0=\"http://www.jalnotia.com/wsdl\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<env:Body><ns0:getOpenInterfaceAddress><String_1 xsi:type=\"xsd:string\">" + login
                + "</String_1></ns0:getOpenInterfaceAddress></env:Body></env:Envelope>");
        return (Element) envelope.getElementsByTagNameNS("*", "result").item(0);
    }

    /** The page a servlet's doGet writes. */
    private static String page(javax.servlet.http.HttpServlet servlet) throws Exception {
        AdminSession.Answer page = new AdminSession.Answer();
        HttpServletResponse response = AdminSession.response(page);
        HttpServletRequest request = (HttpServletRequest) new HttpServletRequestMock().getMockRequest();
        if (servlet instanceof jalnotia.workspace.operator.web.Test) {
            ((jalnotia.workspace.operator.web.Test) servlet).doGet(request, response);
        } else {
            ((jalnotia.web.Test) servlet).doGet(request, response);
        }
        return page.toString().trim();
    }

    @Test
    public void addressOfAnOrganizationsOpenInterface() throws Exception {
        AdminSession admin = new AdminSession("addresstest");
        String org = admin.database;
        try {
            assertEquals(BuildConstants.getAdminRoot() + "openinterface", address(org).getTextContent());
            // an unknown organization is answered with no address
            Element unknown = address(org + "x");
            assertEquals("1", unknown.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
        } finally {
            admin.drop();
        }
    }

    @Test
    public void healthChecksOfOperatorAndAdministration() throws Exception {
        // both answer "running" when the operator database holds an organization
        AdminSession admin = new AdminSession("healthtest");
        try {
            assertEquals("Workspace is running", page(new jalnotia.workspace.operator.web.Test()));
            assertEquals("Workspace is running", page(new jalnotia.web.Test()));
        } finally {
            admin.drop();
        }
    }
}
