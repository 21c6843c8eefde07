package jalnotia.workspace.operator.web;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MimeHeaders;

import org.junit.Test;
import org.w3c.dom.Element;

import com.sun.xml.rpc.soap.message.SOAPMessageContext;

import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;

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
        SOAPMessageContext context = new SOAPMessageContext();
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        String request = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:ns0=\"http://www.jalnotia.com/wsdl\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<env:Body><ns0:getOpenInterfaceAddress><String_1 xsi:type=\"xsd:string\">" + login
                + "</String_1></ns0:getOpenInterfaceAddress></env:Body></env:Envelope>";
        context.setMessage(context.createMessage(headers, new ByteArrayInputStream(request.getBytes("UTF-8"))));
        tie.handle(context);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        context.getMessage().writeTo(out);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        return (Element) envelope.getElementsByTagNameNS("*", "result").item(0);
    }

    /** The page a servlet's doGet writes. */
    private static String page(javax.servlet.http.HttpServlet servlet) throws Exception {
        final StringWriter page = new StringWriter();
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(OperatorServicesTest.class.getClassLoader(),
                new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getWriter") ? new PrintWriter(page) : null;
                    }
                });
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
        String org = "addresstest" + System.currentTimeMillis();
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        try {
            assertEquals(BuildConstants.getAdminRoot() + "openinterface", address(org).getTextContent());
            // an unknown organization is answered with no address
            Element unknown = address(org + "x");
            assertEquals("1", unknown.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
        } finally {
            db.dropDatabase(org);
        }
    }

    @Test
    public void healthChecksOfOperatorAndAdministration() throws Exception {
        assertEquals("Workspace is running", page(new jalnotia.workspace.operator.web.Test()));
        assertEquals("Workspace is running", page(new jalnotia.web.Test()));
    }
}
