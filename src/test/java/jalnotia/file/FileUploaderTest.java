/*
 * Builds multipart/form-data bodies by hand and feeds them through a proxy request that answers
 * the multipart headers and stream itself and forwards every other call to an
 * HttpServletRequestMock. The first test drives FileUploader.update with an action field and a
 * file field and checks the returned name and the file on disk; the second drives updateFileMgr
 * through MultiPartRequestFactory for one post carrying several file fields. Files land under the
 * file manager root in the organization's directory, then the given subdirectory.
 */
package jalnotia.file;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.sse.DBModel;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.WorkspaceDefaults;

/** A file posted as multipart/form-data, read by FileUploader and stored by FileKeeper. */
public class FileUploaderTest {

  /**
   * Must equal the boundary parameter of the content type and every delimiter written into the
   * bodies below.
   */
  private static final String BOUNDARY = "----b0undary";

  @BeforeClass
  public static void fileManagerRoot() throws Exception {
    // filemanager.root.dir is {0}/workspace/files, {0} being catalina.home
    if (System.getProperty("catalina.home") == null) // one root for every test of the JVM: the file manager keeps the first
        System.setProperty("catalina.home", Files.createTempDirectory("uploadtest").toString());
    // The root is created up front because the uploads write below it.
    new File(WorkspaceDefaults.getFileManagerRootDirectory()).mkdirs();
  }

  /** The tree's request mock, with a posted body added. */
  private static HttpServletRequest post(final byte[] body) {
    // Calls not answered in the handler below go to this mock with the same arguments.
    final Object mock = new HttpServletRequestMock().getMockRequest();
    final ByteArrayInputStream in = new ByteArrayInputStream(body);
    return (HttpServletRequest) Proxy.newProxyInstance(FileUploaderTest.class.getClassLoader(),
        new Class[] {HttpServletRequest.class}, new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (name.equals("getContentType")) return "multipart/form-data; boundary=" + BOUNDARY;
            // Equals the number of bytes the input stream will give, so a parser reading up to the
            // content length sees the whole body.
            if (name.equals("getContentLength")) return body.length;
            if (name.equals("getMethod")) return "POST";
            if (name.equals("getCharacterEncoding")) return "UTF-8";
            if (name.equals("getInputStream")) {
              return new ServletInputStream() {
                public int read() {
                  // Returns -1 after the last byte, which marks the end of the body for the
                  // reader.
                  return in.read();
                }
              };
            }
            return m.invoke(mock, args);
          }
        });
  }

  private static byte[] body(String action, String fileName, byte[] content) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Two parts, the action in fileupload_ctn and the file in fileupload_fl; each part's headers
    // end with an empty CRLF line before its data.
    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"fileupload_ctn\"\r\n\r\n"
        + action + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"fileupload_fl\"; filename=\""
        + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
    out.write(content);
    // The CRLF before the closing delimiter belongs to the delimiter, so the stored file must hold
    // exactly the content bytes.
    out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    return out.toByteArray();
  }

  @Test
  public void uploadIsStoredAndForcedNameReplacesThePreviousFile() throws Exception {
    DBModel model = DBModel.getInstance("uploadshop");
    FileUploader uploader = new FileUploader(null, "pics");
    File dir = new File(WorkspaceDefaults.getFileManagerRootDirectory(), "uploadshop/pics");
    byte[] content = new byte[3000];
    // Byte values 0 to 255 repeated, CR and LF included, so any change to binary data fails the
    // byte comparison.
    for (int i = 0; i < content.length; i++) content[i] = (byte) i;

    // the browser may send the client's full path: only its base name is kept
    String stored = uploader.update(post(body(FileUploader.ACTION_UPLOAD, "C:\\kuvat\\tuote 1.jpg", content)), model, null);
    assertEquals("tuote 1.jpg", stored);
    assertArrayEquals(content, Files.readAllBytes(new File(dir, "tuote 1.jpg").toPath()));

    // a forced name takes the uploaded file's extension, and the previous file is removed
    byte[] other = "ÄÖ text".getBytes("UTF-8");
    // The forced name logo takes .gz, the part after the last dot of a.tar.gz, and stored is
    // passed as the previous file, which must be gone afterwards.
    assertEquals("logo.gz", uploader.update(post(body(FileUploader.ACTION_UPLOAD, "a.tar.gz", other)), model, stored, "logo"));
    assertArrayEquals(other, Files.readAllBytes(new File(dir, "logo.gz").toPath()));
    assertFalse(new File(dir, "tuote 1.jpg").exists());

    // a cancelled form stores nothing
    assertNull(uploader.update(post(body(FileUploader.ACTION_CANCEL, "b.txt", other)), model, "logo.gz"));
    // The cancel returns null and the posted file is not written.
    assertFalse(new File(dir, "b.txt").exists());
  }

  @Test
  public void theFileManagerStoresEveryFileOfOnePost() throws Exception {
    // the upload field (sse.html/jquery.MultiFile.js) posts each chosen file in a field of its own, and its empty field
    String part = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"";
    // The pldr_fl part with an empty filename stands for the field left blank; the test then
    // checks that a.txt and b.css are stored in the html directory of managershop.
    String body = part + "pldr_ctn\"\r\n\r\npld\r\n" + part + "dir\"\r\n\r\n\r\n"
        + part + "pldr_fl\"; filename=\"\"\r\n\r\n\r\n"
        + part + "pldr_fl_1\"; filename=\"a.txt\"\r\n\r\nfirst\r\n"
        + part + "pldr_fl_2\"; filename=\"b.css\"\r\n\r\nsecond\r\n--" + BOUNDARY + "--\r\n";
    HttpServletRequest req = post(body.getBytes("UTF-8"));
    try {
      // Here the organization is given by name, while update above took a DBModel.
      new FileUploader(null, "html", "pldr").updateFileMgr(MultiPartRequestFactory.create(req), "managershop");
    } finally {
      // Runs in finally, so it follows create even when updateFileMgr throws.
      MultiPartRequestFactory.delTmpDir(req);
    }
    File dir = new File(WorkspaceDefaults.getFileManagerRootDirectory(), "managershop/html");
    assertEquals("first", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
    assertEquals("second", new String(Files.readAllBytes(new File(dir, "b.css").toPath()), "UTF-8"));
  }
}
