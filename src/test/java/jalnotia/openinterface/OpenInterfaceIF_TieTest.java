/*
 * Feeds SOAP envelopes to OpenInterfaceIF_Tie with a chosen target and parses the reply it writes.
 * The target is the real OpenInterfaceImpl, a proxy that throws a login or iterator exception, or
 * a recording proxy. call wraps a body in the RPC-encoded envelope, runs the tie through
 * AdminSession.tie and returns the first element of the reply body. The last test runs wscompile
 * into a temporary folder and builds one request per WSDL operation, from the parts of that
 * operation's input message, to check how the tie dispatches it.
 */
package jalnotia.openinterface;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.xml.rpc.tools.wscompile.CompileTool;

import jalnotia.workspace.AdminSession;

/**
 * Sends SOAP requests through OpenInterfaceIF_Tie, with its serializer registry, to
 * OpenInterfaceImpl (on a new organization database, local PostgreSQL as .ci/run starts it), and
 * to a target that refuses every login as OpenInterfaceImpl does for a wrong one.
 */
public class OpenInterfaceIF_TieTest {

    /**
     * RPC-encoded SOAP 1.1 envelope; ns0 is the operation namespace and ns1 the types namespace
     * used by the xsi:type attributes, and %s receives the operation element.
     */
    private static final String ENVELOPE = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:enc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns0=\"http://www.jalnotia.com/wsdl\""
            + " xmlns:ns1=\"http://www.jalnotia.com/types\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<env:Body>%s</env:Body></env:Envelope>";

    /**
     * Tests change the database and password by replacing the ">shop<" and ">wrong<" text, so
     * those values must stay unique within this string.
     */
    private static final String LOGIN = "<LoginInfo_1 xsi:type=\"ns1:LoginInfo\"><database xsi:type=\"xsd:string\">shop</database>"
            + "<password xsi:type=\"xsd:string\">wrong</password><userName xsi:type=\"xsd:string\">admin</userName></LoginInfo_1>";

    /**
     * Returns the reply's first body element, read back with a plain DOM parser.
     */
    private Element call(OpenInterfaceIF target, String body) throws Exception {
        OpenInterfaceIF_Tie tie = new OpenInterfaceIF_Tie();
        tie.setTarget(target);
        Element envelope = AdminSession.tie(tie, String.format(ENVELOPE, body));
        // Namespace-aware lookup of the SOAP Body element.
        Element soapBody = (Element) envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        // A wildcard search lists descendants in document order, so the first item is the
        // operation's response element or the Fault.
        return (Element) soapBody.getElementsByTagNameNS("*", "*").item(0);
    }

    /**
     * Every call fails with AccessDeniedException built from the LoginInfo argument, except
     * closeIterator, which fails with IteratorClosedException built from its second argument.
     */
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

    /**
     * Holds the wscompile output for the WSDL test and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Text of the first descendant with this local name, in any namespace.
     */
    private static String child(Element element, String name) {
        return element.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

    @Test
    public void getVersionIsAnswered() throws Exception {
        Element reply = call(new OpenInterfaceImpl(), "<ns0:getVersion/>");
        assertEquals("getVersionResponse", reply.getLocalName());
        assertEquals("http://www.jalnotia.com/wsdl", reply.getNamespaceURI());
        // Answered without a login, straight from OpenInterfaceImpl.
        assertEquals("0.93", child(reply, "result"));
    }

    @Test
    public void thisEditionRefusesTheRightLoginAndTheWrongOne() throws Exception {
        // A new organization database whose name becomes the login's database, so the only varying
        // input is the password.
        AdminSession admin = new AdminSession("oitest");
        String org = admin.database;
        try {
            // BuildConstants.isRestrictedProduct: only getVersion answers in this edition
            for (String password : new String[] {"admin", "wrong"}) {
                // Both the right password and a wrong one must get the same fault.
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
        // The user and database in the LOGIN constant end up in the exception message as
        // "admin@shop".
        Element reply = call(refusingTarget(), "<ns0:exportCustomers>" + LOGIN + "<CustomerCriteria_2 xsi:type=\"ns1:CustomerCriteria\">"
                + "<customerId xsi:type=\"xsd:string\">c1</customerId></CustomerCriteria_2></ns0:exportCustomers>");
        assertEquals("Fault", reply.getLocalName());
        assertEquals("jalnotia.openinterface.AccessDeniedException", child(reply, "faultstring"));
        // The fault detail carries an AccessDeniedException element whose message is the one the
        // proxy threw.
        assertEquals("login admin@shop", child((Element) reply.getElementsByTagNameNS("*", "AccessDeniedException").item(0), "message"));

        // closeIterator declares no IteratorClosedException: it goes out as an OpenInterfaceException
        // fault whose detail keeps its own type
        reply = call(refusingTarget(), "<ns0:closeIterator>" + LOGIN + "<String_2 xsi:type=\"xsd:string\">it7</String_2></ns0:closeIterator>");
        assertEquals("jalnotia.openinterface.OpenInterfaceException", child(reply, "faultstring"));
        Element detail = (Element) reply.getElementsByTagNameNS("*", "OpenInterfaceException").item(0);
        // The detail's xsi:type is a prefixed name; the prefix is resolved against the reply's own
        // namespace declarations.
        String type = detail.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        assertEquals("http://www.jalnotia.com/types", detail.lookupNamespaceURI(type.substring(0, type.indexOf(':'))));
        assertEquals("IteratorClosedException", type.substring(type.indexOf(':') + 1));
        assertEquals("Cannot find iterator 'it7'.", child(detail, "message"));
    }

    /**
     * The WSDL the build makes with wscompile (pom.xml, jaxrpc-wsdl): a request of each of its operations, with
     * the parts of its input message, reaches the interface method that the operation stands for (overloads:
     * exportOrders2, importProducts2) with as many arguments as parts.
     */
    @Test
    public void everyOperationOfTheGeneratedWsdlIsAccepted() throws Exception {
        File dir = folder.getRoot();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // -define makes wscompile produce the WSDL from the configured interface, which is read
        // from the build's class location, and -nd puts that non-class output into the temporary
        // folder.
        boolean made = new CompileTool(log, "wscompile").run(new String[] {"-define", "-nd", dir.getPath(), "-classpath",
                OpenInterfaceIF.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                "001_jalnotia/src/main/jaxrpc/OpenInterface-config.xml"});
        // The tool's log is the failure message, so a failed run shows why.
        assertEquals(log.toString(), true, made);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for the namespace-wildcard searches and for resolving type prefixes with
        // lookupNamespaceURI.
        factory.setNamespaceAware(true);
        Element wsdl = factory.newDocumentBuilder().parse(new File(dir, "OpenInterface.wsdl")).getDocumentElement();
        NodeList operations = ((Element) wsdl.getElementsByTagNameNS("*", "portType").item(0)).getElementsByTagNameNS("*", "operation");
        NodeList messages = wsdl.getElementsByTagNameNS("*", "message");
        // The generated port type must expose exactly 15 operations.
        assertEquals(15, operations.getLength());
        for (int i = 0; i < operations.getLength(); i++) {
            String operation = ((Element) operations.item(i)).getAttribute("name");
            StringBuilder body = new StringBuilder("<ns0:" + operation + ">");
            NodeList parts = null;
            // Only the message named exactly OpenInterfaceIF_ plus the operation matches, which
            // leaves out that operation's response message.
            for (int m = 0; m < messages.getLength(); m++) {
                if (((Element) messages.item(m)).getAttribute("name").equals("OpenInterfaceIF_" + operation)) {
                    parts = ((Element) messages.item(m)).getElementsByTagNameNS("*", "part");
                }
            }
            for (int p = 0; p < parts.getLength(); p++) {
                String name = ((Element) parts.item(p)).getAttribute("name");
                String type = ((Element) parts.item(p)).getAttribute("type");
                String local = type.substring(type.indexOf(':') + 1);
                // Numbers get 1, booleans true and strings s; any other type gets an empty
                // element.
                String value = local.matches("int|long|double") ? "1" : local.equals("boolean") ? "true" : local.equals("string") ? "s" : "";
                // Arrays and anyType are sent as nil, so no element content has to be built for
                // them.
                body.append("<" + name + " xmlns:t=\"" + wsdl.lookupNamespaceURI(type.substring(0, type.indexOf(':'))) + "\" xsi:type=\"t:" + local + "\""
                        + (local.matches("ArrayOf.*|anyType") ? " xsi:nil=\"true\"/>" : ">" + value + "</" + name + ">"));
            }
            // A new recording target per operation, so each request's calls are checked on their
            // own.
            final List<String> called = new ArrayList<String>();
            OpenInterfaceIF target = (OpenInterfaceIF) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {OpenInterfaceIF.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            called.add(method.getName() + "/" + (args == null ? 0 : args.length));
                            // A method returning double cannot take null from the handler, so 0 is
                            // returned for it; every other method gets null.
                            return method.getReturnType() == double.class ? Double.valueOf(0) : null;
                        }
                    });
            Element reply = call(target, body + "</ns0:" + operation + ">");
            assertEquals(operation + "Response", reply.getLocalName());
            // The operation name without a trailing digit (exportOrders2 becomes exportOrders)
            // must be called exactly once, with one argument per message part.
            assertEquals("[" + operation.replaceAll("\\d$", "") + "/" + parts.getLength() + "]", called.toString());
        }
    }
}
