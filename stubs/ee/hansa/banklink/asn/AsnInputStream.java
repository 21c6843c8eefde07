/*
 * Stand-in for the bank's ASN.1 library that ee.hansa.banklink.asn named (not served by any
 * registry): a small DER reader for the RSA key files, which hold a SEQUENCE of INTEGERs.
 */
package ee.hansa.banklink.asn;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AsnInputStream {
  private final byte[] data;
  private int pos;

  public AsnInputStream(byte[] data) {
    this.data = data;
  }

  /** Reads the next element: an AsnSequence or an AsnInteger. */
  public Object read() throws IOException {
    if (pos + 2 > data.length) {
      throw new IOException("End of ASN.1 data");
    }
    int tag = data[pos++] & 0xff;
    int length = data[pos++] & 0xff;
    if (length > 0x80) {
      int n = length & 0x7f;
      length = 0;
      for (int i = 0; i < n; i++) {
        if (pos >= data.length) {
          throw new IOException("Truncated ASN.1 length");
        }
        length = (length << 8) | (data[pos++] & 0xff);
      }
    } else if (length == 0x80) {
      throw new IOException("Indefinite ASN.1 length is not DER");
    }
    if (length < 0 || pos + length > data.length) {
      throw new IOException("Truncated ASN.1 element");
    }
    byte[] content = Arrays.copyOfRange(data, pos, pos + length);
    pos += length;
    if (tag == 0x02) {
      return new AsnInteger(new BigInteger(content));
    }
    if (tag == 0x30) {
      AsnInputStream in = new AsnInputStream(content);
      List<Object> elements = new ArrayList<Object>();
      while (in.pos < content.length) {
        elements.add(in.read());
      }
      return new AsnSequence(elements);
    }
    throw new IOException("Unsupported ASN.1 tag " + tag);
  }
}
