package jalnotia.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 *  Class for producing MD5 message digests.
 */

public class MD5 implements Serializable
{
  private static Logger logger = Logger.getLogger(MD5.class);
  /**
   * Stays null after the no-argument constructor until restore fills it; toString, getBytes and
   * equals rely on it being set.
   */
  private byte [] digest;
  /**
   *  Null constructor.
   */
  public MD5() { }
  /**
   *  Constructor for computing MD5 message digest of message.
   *  @param b The byte array.
   */
  public MD5(byte [] b)
  {
    digest = computeDigest(b);
  }
  /**
   *  Constructor for computing MD5 message digest of message.
   *  @param s The string.
   */
  public MD5(String s)
  {
    // Uses the platform default charset, so the digest of non-ASCII text can differ between JVMs
    // with different default encodings.
    digest = computeDigest(s.getBytes());
  }

  /**
   *  Restores MD5 object from its string presentation.
   *  @param s The string presentation of MD5 message digest.
   */
  public static MD5 restore(String s)
  {
    if (s.length() < 32) {
      throw new IllegalArgumentException ("Digest too short");
    }
    MD5 md = new MD5();
    md.digest = new byte[16];
    int cc = 0;
    // Only the first 32 characters are read and any extra ones are ignored. Each pair becomes one
    // byte, e.g. "ff" parses to 255 and casts to -1; a non-hex pair throws NumberFormatException.
    for (int dc = 0; dc < 16; dc++) {
      String apu = s.substring(cc,cc+2);
      md.digest[dc] = (byte) Integer.parseInt(apu, 16);
      cc += 2;
    }
    return md;
  }
  /**
   *  Computes the MD5 message digest of b.
   *  @param b The byte array.
   *  @return MD5 message digest.
   */
  public static byte[] computeDigest (byte[] b)
  {
    // If hashing fails, the error is only logged and this one-byte zero array is returned instead
    // of the 16-byte digest.
    byte [] dg = new byte[1];
    try { // Compute message digest.
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update (b);
      dg = md.digest ();
    } catch (NoSuchAlgorithmException e) {
        logger.error("An odd thing happened", e);
    } catch (Exception e) { 
        logger.error("Exeption", e); 
    }
    return dg;
  }
  /**
   * Computes the MD5 message digest of string s.
   * @return MD5 message digest as a string.
   */
  public static String getAsString(String s)
  {
    return bytesToHexString(computeDigest(s.getBytes()));
  }
  /**
   * Computes the MD5 message digest of string s.
   * @return MD5 message digest as string.
   */
  public static String getAsString(String s, String charset)
    throws UnsupportedEncodingException
  {
    return bytesToHexString(computeDigest(s.getBytes(charset)));
  }

  /**
   *  Computes the string presentation of the MD5 digest.
   */
  public String toString() { return bytesToHexString (digest); }
  /**
   *  Returns the MD5 message digest as a byte array.
   */
  public byte[] getBytes() { return digest; }
  /**
   *  Computes the string presentation of the byte array.
   */
  public static String bytesToHexString (byte[] dg)
  {
    // Initial capacity only; the buffer grows as needed, since 16 bytes yield 32 characters.
    StringBuffer result = new StringBuffer(16); // MD5 hash is 16 bytes long.
    for (int l=0;l< dg.length;l++) {
      int i_value = new Byte(dg[l]).intValue();
      // Maps a negative byte to 0..255, e.g. -1 becomes 255 and prints "ff".
      if (i_value < 0) i_value = i_value & 0x000000ff;
      String apu = Integer.toHexString(i_value);
      // Pads single digits so every byte yields exactly two characters, e.g. 10 becomes "0a".
      if (apu.length() == 1) result.append('0');
      result.append(apu);
    }
    return result.toString();
  }

  /**
   *  Compares the MD5 object with another MD5 object.
   *  @param m The other MD5 object.
   *  @return boolean true if the digests match.
   */
  public boolean equals(MD5 m)
  {
    // Both digests must be set; digests of different lengths never match.
    if (digest.length != m.digest.length) return false;
    for (int l=0;l<digest.length;l++)
    {
      if (digest[l] != m.digest[l]) return false;
    }
    return true;
  }
  /**
   *  Compares the MD5 object with another object.
   *  @param o The other object.
   *  @return boolean true if o is an MD5 object whose digest matches.
   */
  public boolean equals(Object o)
  {
    return (o instanceof MD5) && equals((MD5) o);
  }
  /**
   *  Returns a hash code consistent with equals.
   */
  public int hashCode()
  {
    return Arrays.hashCode(digest);
  }
  /**
   *  main method for testing purposes.
   */
  public static void main (String[] args)
  {
    if (args.length < 1) {
      System.out.println("Usage: MD5 message");
      System.exit(0);
    }
    MD5 m = new MD5(args[0]);
    System.out.println(m.toString());
  }
}
