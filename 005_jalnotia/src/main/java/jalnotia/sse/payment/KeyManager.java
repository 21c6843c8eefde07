package jalnotia.sse.payment;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public abstract class KeyManager {

    /**
     * Protected constructor prevents making instances of KeyManager class.
     */
    protected KeyManager() {
    }

    /**
     * @return the private sign key
     * @throws Exception
     *             for any error
     */
    public abstract PrivateKey getPrivateKey() throws Exception;

    /**
     * @return the public sign key
     * @throws Exception
     *             for any error
     */
    public abstract PublicKey getPublicKey() throws Exception;

    /**
     * @return the stored bank public sign key
     * @throws Exception
     *             for any error
     */
    public abstract Certificate getCertificate() throws Exception;

    /**
     * Make digest from the values and sign it.
     * 
     * @param privateKey
     *            the private key to sign
     * @param values
     *            the values to sign
     * @return the signature
     * @throws Exception
     *             for any error
     */
    public abstract String sign(PrivateKey privateKey, Enumeration values)
            throws Exception;

    /**
     * Verify MAC field.
     * 
     * @param bankPublicKey
     *            bank public key
     * @param values
     *            the signed values
     * @param mac
     *            the mac to compare to
     * @return true if the clear text digest corresponds to the one sent,
     *         otherwise false.
     */
    public abstract boolean verify(
        PublicKey bankPublicKey,
        Enumeration values,
        String mac);

}
