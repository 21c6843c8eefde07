package jalnotia.sse.payment;

import ee.hansa.banklink.asn.AsnInputStream;
import ee.hansa.banklink.asn.AsnInteger;
import ee.hansa.banklink.asn.AsnSequence;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import jalnotia.util.Utils;

/**
 * This class is an utility class for key management with Algorithm 002.
 */
public final class Algorithm002KeyManager extends KeyManager {
       
    /**
     * reference to Logger
     */
    private static Logger logger =
    	Logger.getLogger(Algorithm002KeyManager.class);
    
    /**
     * private key in string form
     */
    private String privateKeyString;
    
    /**
     * public key in string form
     */
    private String publicKeyString;
    
    /**
     * Certificate in string form
     */
    private String certificateString;
        
    /**
     * Public key in java format
     */
    private PublicKey publicKey;
        
    /**
     * private key in java format
     */
    private PrivateKey privateKey;        
    
    /**
     * Certificate in java format.
     */
    private Certificate certificate;
    
    /**
     * Constructor
     * 
     * @param privateKey private key string
     * @param publicKey public key string
     * @param cert certificate data
     */
    public Algorithm002KeyManager(String privateKey,
                                  String publicKey,
                                  String cert) {
        
        // Nothing is parsed here. Keys and the certificate are decoded on first use and cached in
        // the fields set to null below.
        privateKeyString = privateKey;
        publicKeyString = publicKey;
        certificateString = cert;
        
        this.publicKey = null;
        this.privateKey = null;
        this.certificate = null;
    }
    
    /**
     * Get the public key.
     * 
     * @return public key
     */
    @Override
    public PublicKey getPublicKey() throws Exception {

        try {
            // try to extract public key from string representation
            if (publicKey == null && publicKeyString != null) {
                
                // Lines starting with '-', such as PEM armour, are dropped, and the rest is
                // treated as Base64 text.
                byte[] base64 = readKeyString(publicKeyString);
                
                byte[] encKey = Base64.getMimeDecoder().decode(new String(base64));
            
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
                
                // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key.
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                
                publicKey = keyFactory.generatePublic(pubKeySpec);
            }
            
            // if couldn't extract public key from string representation
            // get it from the certificate instead
            if (certificateString != null && publicKey == null) {

                // This is reached only when publicKeyString is null. A malformed key string throws
                // out of the try above instead of falling back to the certificate.
                publicKey = getCertificate().getPublicKey();
            }
            
            return publicKey;
        
        } catch (Exception ex) {
        
            throw new Exception("Can not create public key. " + ex);
        }        
    }
        
    /**
     * Get the private key.
     * 
     * @return private key.
     */    
    @Override
    public PrivateKey getPrivateKey() throws Exception {        

        try {
            // The key is parsed once and cached. A null privateKeyString fails in readKeyString
            // and surfaces as the wrapped exception below.
            if (privateKey == null) {
                
                byte[] keyData = readKeyString(privateKeyString);
                
                byte[] decodedKey = Base64.getMimeDecoder().decode(new String(keyData));
                
                AsnInputStream is = new AsnInputStream(decodedKey);
                
                // Elements 1 to 8 are passed in sequence order to RSAPrivateCrtKeySpec, which
                // expects modulus, public exponent, private exponent, p, q, dP, dQ and CRT
                // coefficient. Element 0, the version of a PKCS#1 RSAPrivateKey, is skipped.
                AsnSequence seq = (AsnSequence) is.read();
                
                AsnInteger e = (AsnInteger) seq.get(1);
                AsnInteger d = (AsnInteger) seq.get(2);
                AsnInteger p = (AsnInteger) seq.get(3);
                AsnInteger q = (AsnInteger) seq.get(4);
                AsnInteger dmp1 = (AsnInteger) seq.get(5);
                AsnInteger dmq1 = (AsnInteger) seq.get(6);
                AsnInteger u = (AsnInteger) seq.get(7);
                AsnInteger v = (AsnInteger) seq.get(8);
                
                RSAPrivateCrtKeySpec keySpec =
                    new RSAPrivateCrtKeySpec(e.toBigInteger(),
                                             d.toBigInteger(),
                                             p.toBigInteger(),
                                             q.toBigInteger(),
                                             dmp1.toBigInteger(),
                                             dmq1.toBigInteger(),
                                             u.toBigInteger(),
                                             v.toBigInteger());
                
                KeyFactory kf = KeyFactory.getInstance("RSA");
                
                privateKey = kf.generatePrivate(keySpec);
            }

            return privateKey;
            
        } catch (Exception ex) {
            
            throw new Exception("Can not create private key. " + ex);
        }        
    }

    /**
     * Get the certificate.
     * 
     * @return certificate
     */  
    @Override
    public Certificate getCertificate() throws Exception {
        
        try {

            // The certificate is parsed once and then reused for later calls and for getPublicKey.
            if (certificate == null) {
                
                // create input stream from encoded certificate data
                ByteArrayInputStream bis = 
                    new ByteArrayInputStream(readCertificate(certificateString));
                
                // create certificate factory
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                
                // create certificate object
                X509Certificate cert =
                    (X509Certificate) cf.generateCertificate(bis);
                bis.close();
                
                certificate = cert;
            }
            
            return certificate;
        
        } catch (Exception ex) {
            
            throw new Exception("Can not create certificate. ", ex);
        }        
    }

    /**
     * Create signature for the given mac string
     * 
     * @return signed mac string
     */
    @Override
    public String sign(PrivateKey privateKey, Enumeration params)
        throws Exception {

        // Get signature object
        Signature rsa = Signature.getInstance("SHA1withRSA");

        // Sign the data with private key
        rsa.initSign(privateKey);
        // The result is returned as hex, and verify expects the same hex form.
        rsa.update(getMacString(params));
        byte[] s_MAC = rsa.sign();
        
        // return the signed hash as a string
        return Utils.byteArrayToHexString(s_MAC);
    }

    /**
     * Verify the data with signature.
     */
    @Override
    public boolean verify(PublicKey publicKey, Enumeration params,
                             String passedInSig) {

        try {

            byte[] decodedMAC = Utils.hexStringToByteArray(passedInSig);
            
            // Get signature object
            Signature rsa = Signature.getInstance("SHA1withRSA");
        
            // Verify the data with signature and public key
            rsa.initVerify(publicKey);
            rsa.update(getMacString(params));
            
            return rsa.verify(decodedMAC);

        } catch (Exception e) {
            
            // failed to verify the data from given params
            logger.error("Signature verification error", e);
            // Bad hex, an unreadable key or a mismatching signature all end here as false, with
            // the cause logged.
            return false;
        }
    }    
    
    /**
     * Read data from String parameter into byte array without
     * used charset.
     *
     * @param dataString string data to be read
     * @return byte array
     */ 
    private byte[] readCertificate(String dataString)
        throws Exception {

        try {
            // Only the lines from BEGIN CERTIFICATE through END CERTIFICATE are kept, and
            // surrounding text is dropped. Text with no BEGIN line yields empty bytes, and
            // certificate parsing then fails.
            BufferedReader breader = new BufferedReader(new StringReader(dataString));
            String line = breader.readLine();
            String full = "";
            boolean started = false;
            
            while (line != null) {
                if (line.startsWith("-----BEGIN CERTIFICATE-----")) {
                    started = true;
                }
                // The END line is appended here because started is cleared before the append
                // below.
                if (line.startsWith("-----END CERTIFICATE-----")) {
                    started = false;
                    full = full + line + "\n";
                }
                if (started) {
                    full = full + line + "\n";
                }
                line = breader.readLine();
            }
            
            breader.close();
            return full.getBytes();
        
        } catch (Exception ex) {
            
            throw new Exception("Can not read certificate Data. ", ex);
        }        
    }
    
    /**
     * Get the total MAC string to be signed.
     * 
     * @param parameters parameters to be appended to the
     * mac string.
     *
     * @return byte array containing the String in @param params
     */
    private byte[] getMacString(Enumeration parameters) {

        // Values are joined with no separator or length prefix, so only their order and content
        // reach the signature.
        String sToSign = "";
        
        for (Enumeration e = parameters; e.hasMoreElements(); ) {

            String param = (String) e.nextElement();

            sToSign = sToSign + param;
        }
        
        // The platform default charset is used, so non-ASCII values can sign differently on
        // another JVM configuration.
        return sToSign.getBytes();
    }    
    
    /**
     * Read key data from a key string
     * 
     * @param keyString
     * 
     * @return byte array containing the key data
     */
    private byte[] readKeyString(String keyString) throws Exception {
                        
        try {
            
            BufferedReader breader = new BufferedReader(new StringReader(keyString));
            
            String line = breader.readLine();
            String full = "";
            
            while (line != null) {
                
                // if line doesn't start with '-'
                if (!line.startsWith("-")) {
                    
                    full = full + line + "\n";
                }
                
                line = breader.readLine();
            }
            
            breader.close();
            
            return full.getBytes();
        
        } catch (Exception ex) {
            
            throw new Exception("Can not read key data.", ex);
        }    
    }
}
