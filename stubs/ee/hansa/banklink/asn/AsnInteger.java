/*
 * Stand-in for the bank's ASN.1 library that ee.hansa.banklink.asn named: a DER INTEGER.
 */
package ee.hansa.banklink.asn;

import java.math.BigInteger;

public class AsnInteger {
  private final BigInteger value;

  AsnInteger(BigInteger value) {
    this.value = value;
  }

  public BigInteger toBigInteger() {
    return value;
  }
}
