/*
 * Checks that RefNumber appends a check digit to a base number and prints the result in groups of
 * five digits counted from the right, and that a number passed with true is kept as given.
 */
package jalnotia.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Finnish reference numbers as orders and payments get them. */
public class RefNumberTest {

  @Test
  public void checkDigitIsAddedAndNumberIsGroupedByFive() {
    assertEquals("1234561", new RefNumber("123456", false).toStringWithNoSpaces());
    assertEquals("12 34561", new RefNumber("123456", false).toString());
    assertEquals("10000 00000 00000 00003", new RefNumber("1000000000000000000", false).toString());
    assertEquals("1012", new RefNumber("101", false).toString());
    assertEquals("12 34561", new RefNumber("12 34561", true).toString());
  }
}
