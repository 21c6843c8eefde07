package jalnotia.workspace.marketing.groupletter.domain;

import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/***
 * Simple class to hide and show email addresses.
 * 
 * TODO write unittests!! simple changes can destroy the functionality!
 */

public class BlacklistLinkGenerator {

    private static final String PRIVATE_KEY = "spammer fool-proof key ;)";
    private static final String DELIMETER = ";";

    // Decrypts back to ascii value
    public static InternetAddress decryptEmail(final String email) {
        StringTokenizer tokenizer = new StringTokenizer(email, DELIMETER);
        StringBuffer buffer = new StringBuffer();
        int keyLength = PRIVATE_KEY.length();
        
        if (tokenizer.countTokens() > 0) {
            byte[] temp = new byte[tokenizer.countTokens()];
            int i = 0;

            while (tokenizer.hasMoreTokens()) {
                temp[i++] = (byte) Byte.valueOf(tokenizer.nextToken());
            }

            for (i = 0; i < temp.length; i++) {
                buffer.append((char) (temp[i] ^ (byte) PRIVATE_KEY.charAt(i % keyLength)));
            }
        }

        InternetAddress address = null;
        try {
            address = new InternetAddress(buffer.toString(), true);
        } catch (AddressException ignored) {
            return null;
        }
        return address;
    }

    /**
     * Simple encryption - not fool proof and not ment to be
     */
    private static String encryptEmail(final String email) {

        byte[] temp = email.getBytes();
        StringBuffer buffer = new StringBuffer();

        int keyLength = PRIVATE_KEY.length();

        for (int i = 0; i < temp.length; i++) {
            buffer.append(temp[i] ^ PRIVATE_KEY.charAt(i % keyLength));
            buffer.append(DELIMETER);
        }
        return buffer.toString();
    }

    /**
     * Generates link for blacklisting to avoid spamming bots.
     * 
     * @param email email to blacklist
     * 
     * @return String encrypted email
     * 
     * @throws IllegalArgumentException if email is null
     */
    public static String generateLink(final String email) {
        if (email == null) {
            throw new IllegalArgumentException("supplied String cannot be null");
        }
        return encryptEmail(email);
    }

    /**
     * Generates link for blacklisting to avoid spamming bots.
     * 
     * @param email email to blacklist
     * 
     * @return String encrypted email, not null
     * 
     * @throws IllegalArgumentException if email is null
     */
    public static String generateLink(final InternetAddress email) {
        if (email != null) {
            return generateLink(email.getAddress());
        }
        throw new IllegalArgumentException("supplied InternetAddress cannot be null");
    }

}
