/*
 * Stand-in for the browser plug-in's JavaScript bridge (netscape.javascript.JSObject.getWindow),
 * which no longer exists: there is no browser page behind an applet here. A call is printed to
 * standard output instead of running in a page. The build keeps the JDK's jdk.jsobject module out
 * of the way (--limit-modules) so that this class is the one used.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public abstract class JSObject {

  public static JSObject getWindow(Applet applet) {
    return new JSObject() {
      public Object call(String methodName, Object[] args) {
        System.out.println("JavaScript " + methodName + Arrays.deepToString(args));
        return null;
      }
    };
  }

  public abstract Object call(String methodName, Object[] args);
}
