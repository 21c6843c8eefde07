/*
 * Stand-in for the JDK-internal Base64 encoder that later JDKs removed: hands on to
 * java.util.Base64's MIME encoder (lines broken at 76 characters, output ending with a newline).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
  public String encodeBuffer(byte[] data) {
    return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data) + "\n";
  }
}
