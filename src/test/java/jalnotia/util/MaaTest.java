package jalnotia.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MAC of the Nordea Sweden payment. */
public class MaaTest {

  @Test
  public void macMatchesTheStandardsExampleAndKeyMustBeHex() throws Exception {
    // ISO 8731-2: key J = 80018001, K = 80018000, twenty zero blocks give DB79FBDC.
    assertEquals("DB79FBDC", new Maa().createMac("8001800180018000", new String(new char[80])));
    assertNotEquals(new Maa().createMac("8001800180018000", "123456789&20090101"),
        new Maa().createMac("8001800180018000", "123456789&20090102"));
    try {
      new Maa().createMac("12345678901234567890123456789012345", "x");
      fail();
    } catch (Maa.MaaException expected) {
    }
  }
}
