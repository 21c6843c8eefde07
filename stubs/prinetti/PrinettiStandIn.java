/*
 * A stand-in for the Prinetti eChannel label service (echannel.prinetti.net), for runs and tests
 * on this machine: the web program's PrinettiClient posts to <prinetti.url>import.php and
 * <prinetti.url>returnPdf.php (system property prinetti.url, e.g. http://localhost:8199/).
 * import.php answers a shipment with status 0, a reference and a tracking code; returnPdf.php
 * answers status 0 and a one-page PDF label as Base64. A request that is not an eChannel XML
 * message gets status 1000. Run: java -cp <classes> prinetti.PrinettiStandIn [port]
 */
package prinetti;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinettiStandIn {
    private static final AtomicInteger shipments = new AtomicInteger();

    /** Answers on the port in a thread of its own until the socket is closed. */
    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException e) {
                    // closed or a broken request: go on with the next one
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8199);
        System.out.println("Prinetti stand-in listening");
        Thread.currentThread().join();
    }

    private static void answer(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) return;
            head.write(c);
        }
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String path = lines[0].split(" ")[1];
        int length = 0;
        for (String line : lines) {
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        String request = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        String response;
        if (!request.contains("<eChannel")) {
            response = "<response.status>1000</response.status>";
        } else if (path.endsWith("/import.php")) {
            int n = shipments.incrementAndGet();
            response = "<response.status>0</response.status><response.reference>REF" + n
                + "</response.reference><response.trackingcode>JJFI6000000000000" + n + "</response.trackingcode>";
        } else if (path.endsWith("/returnPdf.php")) {
            Matcher m = Pattern.compile("JJFI\\d+").matcher(request);
            response = "<response.status>0</response.status><response.file>"
                + Base64.getEncoder().encodeToString(label(m.find() ? m.group() : "").getBytes(StandardCharsets.ISO_8859_1))
                + "</response.file>";
        } else {
            response = "<response.status>1001</response.status>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + response + "</response>")
            .getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + bytes.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** A one-page PDF that shows the tracking code. */
    private static String label(String trackingCode) {
        String text = "BT /F1 18 Tf 40 100 Td (Parcel " + trackingCode + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }
}
