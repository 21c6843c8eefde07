/*
 * Stand-in for the bank's ASN.1 library that ee.hansa.banklink.asn named: a DER SEQUENCE.
 */
package ee.hansa.banklink.asn;

import java.util.List;

public class AsnSequence {
  private final List<Object> elements;

  AsnSequence(List<Object> elements) {
    this.elements = elements;
  }

  public Object get(int index) {
    return elements.get(index);
  }
}
