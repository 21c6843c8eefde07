/*
 * Checks that MD5 prints its digest as lowercase hex, that restore() turns that hex back into an
 * equal digest, and that too short a string is refused with IllegalArgumentException.
 */
package jalnotia.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** The digests the login and the payment hashes compare. */
public class MD5Test {

  @Test
  public void digestIsHexAndRestoresToAnEqualDigest() {
    MD5 md = new MD5("abc");
    assertEquals("900150983cd24fb0d6963f7d28e17f72", md.toString());
    assertTrue(md.equals(MD5.restore(md.toString())));
    assertFalse(md.equals(new MD5("abd")));
  }

  @Test(expected = IllegalArgumentException.class)
  public void tooShortDigestIsRefused() {
    MD5.restore("abc");
  }
}
