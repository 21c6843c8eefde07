/*
 * Creates a file manager root under catalina.home holding files of two organizations, then calls
 * FileDownloader.doGet with proxy request and response objects and compares status, content type
 * and body as one string. The test runs in a transaction for downloadshop, so /filemanager paths
 * resolve inside that organization's directory, while /files paths name the organization first. A
 * missing file, a directory and a path climbing out with .. must all answer 404.
 */
package jalnotia.file;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.DatabaseTransactionManager;

/** The shop's /filemanager/ and /files/ addresses: FileDownloader serves the organization's files. */
public class FileDownloaderTest {

    /**
     * Set once in fileManagerRoot before any test runs and shared by the tests of the class.
     */
    private static File root;

    @BeforeClass
    public static void fileManagerRoot() throws Exception {
        // filemanager.root.dir is {0}/workspace/files, {0} being catalina.home
        if (System.getProperty("catalina.home") == null) // one root for every test of the JVM: the file manager keeps the first
            System.setProperty("catalina.home", Files.createTempDirectory("downloadtest").toString());
        // The root is derived from catalina.home, so it is read only after the property has been
        // set above.
        root = new File(WorkspaceDefaults.getFileManagerRootDirectory());
        new File(root, "downloadshop/docs").mkdirs();
        new File(root, "othershop").mkdirs();
        // A file name with a space, reached through a path info carrying the same space.
        Files.write(new File(root, "downloadshop/docs/price list.txt").toPath(), "prices".getBytes("UTF-8"));
        Files.write(new File(root, "othershop/secret.txt").toPath(), "secret".getBytes("UTF-8"));
    }

    /** The status and the body FileDownloader answers a GET of servletPath + pathInfo with. */
    private static String get(final String servletPath, final String pathInfo) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A one-element array so the anonymous handlers can change it; it starts as 200 because a
        // successful answer sets no status through the proxy, sendError replaces it and
        // setContentType appends to it.
        final String[] answer = {"200 "};
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(FileDownloaderTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getServletPath")) return servletPath;
                        if (m.getName().equals("getPathInfo")) return pathInfo;
                        if (m.getName().equals("getRequestURL")) return new StringBuffer(servletPath + pathInfo);
                        // Any other request method returns null; FileDownloader is given only the
                        // servlet path, the path info and the request URL.
                        return null;
                    }
                });
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(FileDownloaderTest.class.getClassLoader(),
                new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("sendError")) answer[0] = args[0] + " ";
                        if (m.getName().equals("setContentType")) answer[0] += args[0] + " ";
                        if (m.getName().equals("getOutputStream")) {
                            return new ServletOutputStream() {
                                public void write(int b) {
                                    body.write(b);
                                }
                            };
                        }
                        // Response calls other than these three are ignored and return null.
                        return null;
                    }
                });
        new FileDownloader().doGet(request, response);
        // For example a served text gives "200 text/plain; charset=... prices", and a 404 with no
        // body gives "404 " with its trailing space.
        return answer[0] + body.toString("UTF-8");
    }

    @Test
    public void organizationsFilesAreServedAndNothingOutsideThem() throws Exception {
        // Makes downloadshop the organization of the request; the transaction is ended in finally
        // even when an assertion fails.
        DatabaseTransactionManager.setupTransaction("downloadshop");
        try {
            assertEquals("200 text/plain; charset=" + WorkspaceDefaults.getCharsetWWW() + " prices", get("/filemanager", "/docs/price list.txt"));
            // the old addresses name a file root before the directory
            assertEquals("200 text/plain; charset=" + WorkspaceDefaults.getCharsetWWW() + " prices", get("/files", "/downloadshop/docs/price list.txt"));
            assertEquals("404 ", get("/filemanager", "/docs/missing.txt"));
            assertEquals("404 ", get("/filemanager", "/docs"));
            // The path climbs out of downloadshop into othershop, where secret.txt does exist, so
            // this 404 shows the climb is refused rather than a missing file.
            assertEquals("404 ", get("/filemanager", "/docs/../../othershop/secret.txt"));
        } finally {
            DatabaseTransactionManager.suspendTransaction();
        }
    }
}
