/*
 * A stand-in for the payment and identification providers (banks, card and invoice services), for
 * runs and tests on this machine. The web program sends the customer and its own server calls to
 * <payment.provider.url><provider host and path> when the system property payment.provider.url is
 * set (see Payment.providerUrl), e.g. -Dpayment.provider.url=http://localhost:8198/
 *
 * It answers that nothing is paid:
 * - a payment form posted by the browser is sent back along its cancel return address (the form
 *   value holding "result=2", else "result=1"), unsigned; a form without one gets a plain page;
 * - a PayPal notification check (cmd=_notify-validate) gets INVALID;
 * - a Nordea Solo payment check (SOLOPMT_RESPTYPE=xml) gets SOLOPMT_RESPCODE Notfound, signed with
 *   checkKey (the Solo test key of the default settings);
 * - an XML-RPC call (the Kreditor invoice service) gets a fault;
 * - a Google Checkout cart gets a redirect to a page of its own, an order command is refused (400).
 * Only test code may set paid: then the PayPal check gets VERIFIED and the Solo check OK with
 * paidAmount (in cents).
 * Run: java -cp <classes> paymentprovider.PaymentProviderStandIn [port]
 */
package paymentprovider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentProviderStandIn {
    public static volatile boolean paid;
    public static volatile long paidAmount;
    public static volatile String checkKey = "LEHTI";

    /** Answers on the port in a thread of its own until the socket is closed. */
    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    answer(s.getInputStream(), s.getOutputStream(), server.getLocalPort());
                } catch (Exception e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8198;
        start(port);
        System.out.println("Payment provider stand-in on port " + port);
        Thread.currentThread().join();
    }

    private static void answer(InputStream in, OutputStream out, int port) throws Exception {
        String head = readHead(in);
        String[] requestLine = head.split("\r\n")[0].split(" ");
        int length = 0;
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        byte[] body = in.readNBytes(length);
        String path = requestLine[1];
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("<?xml") && text.contains("<methodCall>")) {
            send(out, 200, "text/xml", "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>-99</int></value></member>"
                + "<member><name>faultString</name><value><string>stand-in: refused</string></value></member>"
                + "</struct></value></fault></methodResponse>", null);
            return;
        }
        if (text.contains("<checkout-shopping-cart")) {
            send(out, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><checkout-redirect xmlns=\"http://checkout.google.com/schema/2\""
                + " serial-number=\"stand-in\"><redirect-url>http://localhost:" + port + "/checkout</redirect-url></checkout-redirect>", null);
            return;
        }
        if (text.startsWith("<?xml")) {
            send(out, 400, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"http://checkout.google.com/schema/2\""
                + " serial-number=\"stand-in\"><error-message>stand-in: refused</error-message></error>", null);
            return;
        }
        Map<String, String> p = parse(query + "&" + text);
        if ("_notify-validate".equals(p.get("cmd"))) {
            send(out, 200, "text/plain", paid ? "VERIFIED" : "INVALID", null);
        } else if ("xml".equalsIgnoreCase(p.get("SOLOPMT_RESPTYPE"))) {
            send(out, 200, "text/xml", soloCheck(p), null);
        } else {
            String back = null;
            for (String v : p.values()) if (v.startsWith("http") && v.contains("result=2")) back = v;
            for (String v : p.values()) if (back == null && v.startsWith("http") && v.contains("result=1")) back = v;
            if (back != null) {
                send(out, 303, "text/plain", "", back);
            } else {
                send(out, 200, "text/html", "<html><body><p>Payment provider stand-in (" + path.replace("<", "&lt;")
                    + "): no payment was made.</p></body></html>", null);
            }
        }
    }

    /** The Solo check answer, its MAC over the answer's fields and the check key. */
    private static String soloCheck(Map<String, String> p) throws Exception {
        String[][] f = {{"SOLOPMT_VERSION", "0001"}, {"SOLOPMT_TIMESTMP", p.get("SOLOPMT_TIMESTMP")},
            {"SOLOPMT_RCV_ID", p.get("SOLOPMT_RCV_ID")}, {"SOLOPMT_RESPCODE", paid ? "OK" : "Notfound"},
            {"SOLOPMT_STAMP", p.get("SOLOPMT_STAMP")}, {"SOLOPMT_AMOUNT", paid ? String.valueOf(paidAmount) : null},
            {"SOLOPMT_KEYVERS", p.get("SOLOPMT_KEYVERS")}, {"SOLOPMT_ALG", "01"}};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOLOPM10>\n");
        StringBuilder mac = new StringBuilder();
        for (String[] kv : f) {
            if (kv[1] == null) continue;
            xml.append("<").append(kv[0]).append(">").append(kv[1]).append("</").append(kv[0]).append(">\n");
            mac.append(kv[1]).append('&');
        }
        mac.append(checkKey).append('&');
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(mac.toString().getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02X", b));
        }
        return xml.append("<SOLOPMT_MAC>").append(hex).append("</SOLOPMT_MAC>\n</SOLOPM10>\n").toString();
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] nv = pair.split("=", 2);
            p.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        return p;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            byte[] b = head.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') break;
        }
        return head.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, int status, String type, String body, String location) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 303 ? " See Other" : status == 400 ? " Bad Request" : " OK") + "\r\nContent-Type: " + type
            + "; charset=UTF-8\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n"
            + (location != null ? "Location: " + location + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }
}
