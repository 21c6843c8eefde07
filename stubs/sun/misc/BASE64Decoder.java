/*
 * Stand-in for the JDK-internal Base64 decoder that later JDKs removed: hands on to
 * java.util.Base64's MIME decoder, which skips line breaks and other non-alphabet characters.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
  public byte[] decodeBuffer(String data) throws IOException {
    try {
      return Base64.getMimeDecoder().decode(data);
    } catch (IllegalArgumentException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
