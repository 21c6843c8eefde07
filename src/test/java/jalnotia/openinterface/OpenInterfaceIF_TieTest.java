package jalnotia.openinterface;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.w3c.dom.Element;

import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * Sends SOAP requests through OpenInterfaceIF_Tie, with its serializer registry, to
 * OpenInterfaceImpl (on a new organization database, local PostgreSQL as .ci/run starts it), and
 * to a target that refuses every login as OpenInterfaceImpl does for a wrong one.
 */
public class OpenInterfaceIF_TieTest {

    private static final String ENVELOPE = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:enc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns0=\"http://www.jalnotia.com/wsdl\""
            + " xmlns:ns1=\"http://www.jalnotia.com/types\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<env:Body>%s</env:Body></env:Envelope>";

    private static final String LOGIN = "<LoginInfo_1 xsi:type=\"ns1:LoginInfo\"><database xsi:type=\"xsd:string\">shop</database>"
            + "<password xsi:type=\"xsd:string\">wrong</password><userName xsi:type=\"xsd:string\">admin</userName></LoginInfo_1>";

    /**
     * Returns the reply's first body element, read back with a plain DOM parser.
     */
    private Element call(OpenInterfaceIF target, String body) throws Exception {
        OpenInterfaceIF_Tie tie = new OpenInterfaceIF_Tie();
        tie.setTarget(target);
        Element envelope = AdminSession.tie(tie, String.format(ENVELOPE, body));
        Element soapBody = (Element) envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        return (Element) soapBody.getElementsByTagNameNS("*", "*").item(0);
    }

    private OpenInterfaceIF refusingTarget() {
        return (OpenInterfaceIF) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OpenInterfaceIF.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("closeIterator")) {
                            throw new IteratorClosedException("Cannot find iterator '" + args[1] + "'.");
                        }
                        throw new AccessDeniedException("login " + ((LoginInfo) args[0]).getUserName() + "@" + ((LoginInfo) args[0]).getDatabase());
                    }
                });
    }

    private static String child(Element element, String name) {
        return element.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

    @Test
    public void getVersionIsAnswered() throws Exception {
        Element reply = call(new OpenInterfaceImpl(), "<ns0:getVersion/>");
        assertEquals("getVersionResponse", reply.getLocalName());
        assertEquals("http://www.jalnotia.com/wsdl", reply.getNamespaceURI());
        assertEquals("0.93", child(reply, "result"));
    }

    @Test
    public void thisEditionRefusesTheRightLoginAndTheWrongOne() throws Exception {
        AdminSession admin = new AdminSession("oitest");
        String org = admin.database;
        try {
            // BuildConstants.isRestrictedProduct: only getVersion answers in this edition
            for (String password : new String[] {"admin", "wrong"}) {
                Element reply = call(new OpenInterfaceImpl(), "<ns0:exportCustomers>" + LOGIN.replace(">shop<", ">" + org + "<")
                        .replace(">wrong<", ">" + password + "<") + "<CustomerCriteria_2 xsi:type=\"ns1:CustomerCriteria\"/></ns0:exportCustomers>");
                assertEquals("jalnotia.openinterface.AccessDeniedException", child(reply, "faultstring"));
                assertEquals("OpenInterface is not available in the this Workspace Edition", child(reply, "message"));
            }
        } finally {
            admin.drop();
        }
    }

    @Test
    public void refusedLoginIsAnsweredWithItsFault() throws Exception {
        Element reply = call(refusingTarget(), "<ns0:exportCustomers>" + LOGIN + "<CustomerCriteria_2 xsi:type=\"ns1:CustomerCriteria\">"
                + "<customerId xsi:type=\"xsd:string\">c1</customerId></CustomerCriteria_2></ns0:exportCustomers>");
        assertEquals("Fault", reply.getLocalName());
        assertEquals("jalnotia.openinterface.AccessDeniedException", child(reply, "faultstring"));
        assertEquals("login admin@shop", child((Element) reply.getElementsByTagNameNS("*", "AccessDeniedException").item(0), "message"));

        // closeIterator declares no IteratorClosedException: it goes out as an OpenInterfaceException
        // fault whose detail keeps its own type
        reply = call(refusingTarget(), "<ns0:closeIterator>" + LOGIN + "<String_2 xsi:type=\"xsd:string\">it7</String_2></ns0:closeIterator>");
        assertEquals("jalnotia.openinterface.OpenInterfaceException", child(reply, "faultstring"));
        Element detail = (Element) reply.getElementsByTagNameNS("*", "OpenInterfaceException").item(0);
        String type = detail.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        assertEquals("http://www.jalnotia.com/types", detail.lookupNamespaceURI(type.substring(0, type.indexOf(':'))));
        assertEquals("IteratorClosedException", type.substring(type.indexOf(':') + 1));
        assertEquals("Cannot find iterator 'it7'.", child(detail, "message"));
    }
}
