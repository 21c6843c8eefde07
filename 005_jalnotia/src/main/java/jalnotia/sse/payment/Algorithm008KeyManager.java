package jalnotia.sse.payment;

import ee.hansa.banklink.asn.AsnInputStream;
import ee.hansa.banklink.asn.AsnInteger;
import ee.hansa.banklink.asn.AsnSequence;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

/**
 * This class is an utility class for key management with Algorithm 008.
 */
public final class Algorithm008KeyManager extends KeyManager {

    private String privateKeyString;
    private String publicKeyString;
    private String certificateString;
    private String encoding;
        
    private PublicKey publicKey;
    private PrivateKey privateKey;        
    private Certificate certificate;
    
    /**
     * Constructor
     */
	public Algorithm008KeyManager(String privateKey, String publicKey, String cert, String encoding){
		// The encoding is applied to the key text and to the string being signed, so signer and
		// verifier must use the same one.
		this.privateKeyString = privateKey;
		this.publicKeyString = publicKey;
		this.certificateString = cert;
        this.encoding = encoding;
		this.publicKey = null;
		this.privateKey = null;
		this.certificate = null;
	}
	
    /**
     * Get the public key
     */
	@Override
	public PublicKey getPublicKey()
		throws IOException, InvalidKeySpecException {

		// The public key comes only from publicKeyString, with no certificate fallback. A null
		// string throws NullPointerException here.
		if (publicKey == null){

			byte[] base64 = readKeyString(publicKeyString);

			byte[] encKey = Base64.getMimeDecoder().decode(new String(base64));
				
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);

			KeyFactory keyFactory;

			try {
				keyFactory  = KeyFactory.getInstance("RSA");
			} catch (NoSuchAlgorithmException nsae) {
				// Every Java platform is required to provide an RSA KeyFactory, so this is not
				// expected in practice.
				throw new RuntimeException("No rsa algoritm found", nsae);
			}

			publicKey = keyFactory.generatePublic(pubKeySpec);
		}

		return publicKey;
	}
		
    /**
     * Get the private key
     */
	@Override
	public PrivateKey getPrivateKey() throws Exception {        

        try {
			if (privateKey == null){

				byte[] keyData = readKeyString(privateKeyString);

				byte[] decodedKey = Base64.getMimeDecoder().decode(new String(keyData));

				AsnInputStream is = new AsnInputStream(decodedKey);

				AsnSequence seq = (AsnSequence) is.read();

				// Elements 1 to 8 map in order to the RSAPrivateCrtKeySpec arguments, and element
				// 0 is skipped, as in Algorithm002KeyManager.
				AsnInteger e = (AsnInteger) seq.get(1);
				AsnInteger d = (AsnInteger) seq.get(2);
				AsnInteger p = (AsnInteger) seq.get(3);
				AsnInteger q = (AsnInteger) seq.get(4);
				AsnInteger dmp1 = (AsnInteger) seq.get(5);
				AsnInteger dmq1 = (AsnInteger) seq.get(6);
				AsnInteger u = (AsnInteger) seq.get(7);
				AsnInteger v = (AsnInteger) seq.get(8);

				RSAPrivateCrtKeySpec keySpec  = new RSAPrivateCrtKeySpec(e.toBigInteger(),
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
            
            throw new Exception("Can not create private key. ", ex);
        }        
    }

    /**
     * Get the certificate from the given string
     *
     */
    @Override
    public Certificate getCertificate() throws Exception {
        
        try{

            if (certificate == null) {
                
                // Create input stream from encoded certificate data
                ByteArrayInputStream bis = new ByteArrayInputStream(readCertificate(certificateString));
                
                // Create certificate factory
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                
                // Create certificate object
                X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);
                bis.close();
                
                certificate = cert;
            }
            
            return certificate;
        
        } catch (Exception ex) {
            
            throw new Exception("Can not create certificate. ", ex);
        }        
    }

    /**
     * Sign the given params and encode the created signature to Base64
     */
	@Override
	public String sign(PrivateKey privateKey, Enumeration params)
		throws Exception {

        // Get signature object
		Signature rsa = Signature.getInstance("SHA1withRSA");

		// Sign the data with private key
		rsa.initSign(privateKey);
		rsa.update(getMacString(params));
		byte[] s_MAC = rsa.sign();

		// The MIME encoder breaks its output into lines. The loop below removes these breaks, so a
		// 128-byte signature comes out as one 172-character line.
		String encMAC = Base64.getMimeEncoder().encodeToString(s_MAC);

		StringBuffer sb = new StringBuffer();
		int length = encMAC.length();

		for (int i=0; i<length; i++) {
			if (encMAC.charAt(i) != '\n' && encMAC.charAt(i) != '\r') {
				sb.append(encMAC.charAt(i));
			}
		}

		return sb.toString();
	}
	
    /**
     * Verify the data against the signature
     */
	@Override
	public boolean verify(PublicKey publicKey, Enumeration params,
							 String passedInSig){

		try {
			// The signature is expected as Base64, the form sign produces. Any failure while
			// decoding or verifying returns false without logging.
			byte[] decodedMAC = Base64.getMimeDecoder().decode(passedInSig);
		
			// Get signature object
            Signature rsa = Signature.getInstance("SHA1withRSA");
        
			// Verify the data with signature and public key
			rsa.initVerify(publicKey);
			rsa.update(getMacString(params));
			
			return rsa.verify(decodedMAC);
		} catch (Exception e){
			return false;
		}
	}
    
    /**
     * This method reads the certificate data from the given string
     *
     * @param   dataString      string representation of a certificate
     * @return  byte array that contains the data
     */ 
	private byte[] readCertificate(String dataString) throws Exception {
		try {
			BufferedReader breader = new BufferedReader(new StringReader(dataString));

			String line = breader.readLine();
			String full = "";
			boolean started = false;
            
			while (line != null) {
				if (line.startsWith("-----BEGIN CERTIFICATE-----")) {
					started = true;
				}
				if (line.startsWith("-----END CERTIFICATE-----")) {
					started = false;
					full = full + line + "\n";
				}
				if(started) {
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
      * This method prepares the string to sign; each parameter is
      * prefixed with its length as three digits.
      *
      * @param   parameters  parameters to be signed
      * @return  bytes of the string that contains all the params to be signed
      */
     private byte[] getMacString(Enumeration parameters)
 		throws UnsupportedEncodingException {

		// Each value is prefixed with its length as three zero-padded digits, e.g. "abc" becomes
		// "003abc" and a 12-character value gets "012". The length counts characters, not encoded
		// bytes, and values of 1000 characters or more get four digits.
		String sToSign = "";
		Enumeration e = parameters;

		while(e.hasMoreElements()){
			String param = (String) e.nextElement();
			String length = Integer.toString(param.length());
			if(length.length() == 1){
				length = "00" + length;
			}
			if (length.length() == 2){
				length = "0" + length;
			}
			sToSign = sToSign + length + param;
		}

		// A null encoding throws NullPointerException, and an unknown name throws
		// UnsupportedEncodingException.
		return sToSign.getBytes(encoding);
	}

    /**
     * This method checks if the given private key is correct
     *
     * @param   privateKey      string representation of a private key
     * @return  true    if the private key can be read
	 *			false   otherwise
     */

	public static boolean checkKey(String privateKey){

		// This returns true once the text decodes and its first ASN.1 element reads as a sequence.
		// The elements are not checked, so a key that passes can still fail in getPrivateKey.
		boolean login = true;

		try {
			byte[] keyData = readKeyStringForCheck(privateKey);

			byte[] decodedKey = Base64.getMimeDecoder().decode(new String(keyData));
				
			AsnInputStream is = new AsnInputStream(decodedKey);
				
			AsnSequence seq = (AsnSequence) is.read();

			return login;
			
		} catch (Exception e){
			login = false;
			return login;
		}
	}
	
	/**
	 * This mirrors readKeyString but, being static, has no encoding and uses the platform default
	 * charset.
	 */
	private static byte[] readKeyStringForCheck(String keyString) throws Exception {

		try {
			BufferedReader breader = new BufferedReader(new StringReader(keyString));
			String line = breader.readLine();
			String full = "";

		    while(line != null){
				if(!line.startsWith("-")){
					full = full + line + "\n";
				}
				line = breader.readLine();
			}

			breader.close();

			return full.getBytes();
		
		} catch (Exception ex){
            
            throw new Exception("Can not read key data.", ex);
        }    
    }

	
    /**
     * This method reads the private key or public key data from the given string
     *
     * @param   keyString       string representation of a key
     * @return  byte array that contains the key data
     */

	private byte[] readKeyString(String keyString) throws IOException {

		BufferedReader breader = new BufferedReader(new StringReader(keyString));
		String line = breader.readLine();
		String full = "";
            
		while(line != null){

			if(!line.startsWith("-")){
				full = full + line + "\n";
			}
			line = breader.readLine();
		}

		breader.close();

		// The configured encoding is used here, and a null encoding throws NullPointerException.
		return full.getBytes(encoding);
    }
}
