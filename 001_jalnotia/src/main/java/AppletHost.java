import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Does the part of the browser's Java plug-in, which no longer exists, that an applet needs: it
 * opens a Frame, gives the applet its parameters (AppletStub/AppletContext), calls init and start.
 * <pre>
 * java --limit-modules java.se -cp CLASSES AppletHost AppletClass name=value ...
 * </pre>
 * As with the attributes of an applet tag, width and height give the applet's size and codebase
 * (default the current directory) the base that getCodeBase returns, e.g. for the alert image.
 */
public class AppletHost implements AppletStub, AppletContext {

  private final Properties parameters = new Properties();
  private final URL documentBase;
  private final URL codeBase;

  private AppletHost(String[] args) throws MalformedURLException {
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      parameters.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    documentBase = new File("").getAbsoluteFile().toURI().toURL();
    String base = parameters.getProperty("codebase", ".");
    codeBase = new URL(documentBase, base.endsWith("/") ? base : base + "/");
  }

  public static void main(String[] args) throws Exception {
    show((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(),
        Arrays.copyOfRange(args, 1, args.length));
  }

  public static Applet show(Applet applet, String[] args) throws Exception {
    AppletHost host = new AppletHost(args);
    applet.setStub(host);
    if (host.getParameter("width") != null && host.getParameter("height") != null)
      applet.setPreferredSize(new Dimension(Integer.parseInt(host.getParameter("width")),
          Integer.parseInt(host.getParameter("height"))));
    Frame frame = new Frame(applet.getClass().getName());
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // As in the plug-in, the applet is displayable and sized but hidden during init.
    applet.setVisible(false);
    frame.add(applet);
    frame.addNotify();
    applet.setSize(applet.getPreferredSize());
    applet.init();
    applet.setVisible(true);
    frame.pack();
    frame.setVisible(true);
    applet.start();
    return applet;
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return documentBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return parameters.getProperty(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.emptyEnumeration();
  }

  public void showDocument(URL url) {
    System.out.println("showDocument " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("showStatus " + status);
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
