/*
 * Builds RSA key pairs and writes them as PEM text: the private key as a hand-built PKCS#1
 * structure, the public key as the JDK's X.509 encoding. It then checks that
 * Algorithm008KeyManager signs and verifies with that text. der and pkcs1Pem assemble the DER
 * bytes, pem wraps them in base64 lines, and values turns strings into the Enumeration the key
 * manager signs. The second test checks that CreditBankPayment's form carries a VK_MAC that
 * verifies over the fields the form sends.
 */
package jalnotia.sse.payment;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;

/** A bank key pair in the PEM files the banks hand out, signed and verified with algorithm 008. */
public class Algorithm008KeyManagerTest {

  /**
   * Writes one DER element: the tag byte, the length, then the content.
   */
  private static byte[] der(int tag, byte[] content) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    // Short form: a length under 128 fits in one byte.
    if (content.length < 0x80) {
      out.write(content.length);
    } else {
      // Long form: 0x80 ORed with the number of length bytes, then the length big-endian. For 300
      // bytes, toByteArray gives 0x01 0x2C, so the header is 0x82 0x01 0x2C.
      byte[] len = BigInteger.valueOf(content.length).toByteArray();
      // toByteArray adds a leading sign byte when the top bit is set: 200 gives 0x00 0xC8.
      // Dropping that byte yields 0x81 0xC8.
      int skip = len[0] == 0 ? 1 : 0;
      out.write(0x80 | (len.length - skip));
      out.write(len, skip, len.length - skip);
    }
    out.write(content, 0, content.length);
    return out.toByteArray();
  }

  /** The PKCS#1 RSAPrivateKey: a SEQUENCE of nine INTEGERs, version 0 first. */
  private static String pkcs1Pem(RSAPrivateCrtKey k) {
    ByteArrayOutputStream seq = new ByteArrayOutputStream();
    for (BigInteger i : new BigInteger[] {BigInteger.ZERO, k.getModulus(), k.getPublicExponent(),
        k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
        k.getPrimeExponentQ(), k.getCrtCoefficient()}) {
      // BigInteger.toByteArray is two's complement, so a positive value with its high bit set
      // keeps the leading zero that a DER INTEGER needs.
      seq.writeBytes(der(0x02, i.toByteArray()));
    }
    return pem("RSA PRIVATE KEY", der(0x30, seq.toByteArray()));
  }

  private static String pem(String type, byte[] data) {
    // Base64 in 64-character lines separated by "\n", between BEGIN and END lines naming the type.
    return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data)
        + "\n-----END " + type + "-----\n";
  }

  private static Enumeration<String> values(String... v) {
    return Collections.enumeration(Arrays.asList(v));
  }

  @Test
  public void signsWithThePrivateKeyFileAndVerifiesWithThePublicOne() throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(1024);
    KeyPair pair = gen.generateKeyPair();
    String privatePem = pkcs1Pem((RSAPrivateCrtKey) pair.getPrivate());
    String publicPem = pem("PUBLIC KEY", pair.getPublic().getEncoded());
    // Built from both PEM texts with UTF-8 as the charset; the third argument is null.
    KeyManager km = new Algorithm008KeyManager(privatePem, publicPem, null, "UTF-8");

    assertEquals(pair.getPrivate(), km.getPrivateKey());
    String mac = km.sign(km.getPrivateKey(), values("1002", "Tilaus 5", "Ä"));
    // The MAC is a single line of base64 with no line breaks.
    assertFalse(mac.contains("\n"));

    // the signed text is each value prefixed with its length in three digits
    Signature jdk = Signature.getInstance("SHA1withRSA");
    jdk.initVerify(pair.getPublic());
    // The length prefix counts characters, not bytes: "Ä" gets "001" even though it is two bytes
    // in UTF-8. The others get "004" for "1002" and "008" for "Tilaus 5".
    jdk.update("0041002008Tilaus 5001Ä".getBytes("UTF-8"));
    assertTrue(jdk.verify(Base64.getDecoder().decode(mac)));

    assertTrue(km.verify(km.getPublicKey(), values("1002", "Tilaus 5", "Ä"), mac));
    assertFalse(km.verify(km.getPublicKey(), values("1002", "Tilaus 6", "Ä"), mac));
    // Text that is not a valid signature makes verify return false; no exception is thrown.
    assertFalse(km.verify(km.getPublicKey(), values("1002", "Tilaus 5", "Ä"), "not a signature"));

    assertTrue(Algorithm008KeyManager.checkKey(privatePem));
    // A lone INTEGER is not a SEQUENCE of nine, so checkKey rejects it.
    assertFalse(Algorithm008KeyManager.checkKey(pem("RSA PRIVATE KEY", new byte[] {0x02, 0x01, 0x00})));
  }

  @Test
  public void krediidipankFormIsSignedOverTheFieldsItSends() throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(1024);
    KeyPair pair = gen.generateKeyPair();
    CreditBankPayment bank = new CreditBankPayment();
    // The public PEM is passed first and the private PEM second.
    bank.setPGPKeys(pem("PUBLIC KEY", pair.getPublic().getEncoded()), pkcs1Pem((RSAPrivateCrtKey) pair.getPrivate()));
    // the merchant id and name of the settings page
    bank.getParameters().put(CreditBankPayment.VK_SND_ID, "SHOP");
    bank.getParameters().put(CreditBankPayment.VK_NAME, "Pood");
    bank.setReturnURL("http://shop.example/CompletePayment/creditbank/5/");
    // An anonymous subclass with an initializer block sets the id and time.
    PaymentTransaction tx = new PaymentTransaction() { { setId(5L); setTime(new Date()); } };
    tx.setItems(Arrays.asList(new OrderItem("W1", "Widget", 12.5, 2, 0)));
    tx.setCurrencyCode("EEK");
    tx.setReference("1009");
    String html = bank.getPaymentForm(tx).toString();

    // the bank checks VK_MAC over the service 1002 fields of the form, in this order
    String[] signed = {"VK_SERVICE", "VK_VERSION", "VK_SND_ID", "VK_STAMP", "VK_AMOUNT", "VK_CURR", "VK_REF", "VK_MSG"};
    String[] sent = new String[signed.length];
    for (int i = 0; i < signed.length; i++) {
      // Each value is taken from its hidden input; a missing field becomes "" and would make the
      // verification below fail.
      Matcher m = Pattern.compile("<input name='" + signed[i] + "' type='HIDDEN' value='([^']*)'").matcher(html);
      sent[i] = m.find() ? m.group(1) : "";
    }
    // 12.5 × 2 = 25, sent with two decimals.
    assertEquals("25.00", sent[4]);
    Matcher mac = Pattern.compile("<input name='VK_MAC' type='HIDDEN' value='([^']*)'").matcher(html);
    assertTrue(html, mac.find());
    // Verification needs only the public key, so the private PEM is null; the fields are encoded
    // as ISO-8859-1.
    KeyManager km = new Algorithm008KeyManager(null, pem("PUBLIC KEY", pair.getPublic().getEncoded()), null, "ISO-8859-1");
    assertTrue(html, km.verify(km.getPublicKey(), values(sent), mac.group(1)));
  }
}
