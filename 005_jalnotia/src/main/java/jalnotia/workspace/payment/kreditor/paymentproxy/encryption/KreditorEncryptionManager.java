/*
 * Encrypts and decrypts text with RSA, splitting it into blocks small enough for one cipher call
 * each and carrying the cipher text as Base64. The main method generates a key pair and writes
 * each key to one of two given paths using Java object serialization. loadPublicKeyFromFile and
 * loadPrivateKeyFromFile read such files back into the instance's key fields. encrypt uses only
 * the public key and decrypt only the private key, so the matching load call must come before
 * each. Both methods return null instead of throwing when a cryptographic or encoding step fails.
 */
package jalnotia.workspace.payment.kreditor.paymentproxy.encryption;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class KreditorEncryptionManager {

    private static final Logger logger = Logger.getLogger(KreditorEncryptionManager.class);

    /**
     * Java charset name for UTF-8, used both for the plain text bytes and for the Base64 text.
     */
    public static final String BYTE_ENCODING = "UTF8";
    /**
     * Used only when generating keys; encrypt and decrypt take their block size from the modulus
     * of whichever key is loaded.
     */
    static final int KEYLENGTH = 2048;

    /**
     * Passed without mode or padding to both KeyPairGenerator and Cipher, so the cipher uses the
     * provider's default RSA transformation.
     */
    static final String ENCRYPTION_TYPE = "RSA";


    /**
     * Set only through loadPrivateKeyFromFile, and read by decrypt.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;


    public static void main(String[] args) {

    	// Both paths are required; with fewer arguments the process exits with status 1 before any
    	// key is generated.
    	if (args.length < 2) {
    		System.out.println ("Must provide paths to secret and public keys");
    		 System.exit(1);
    	}

    	String privateKeyPath = args[0];
    	String publicKeyPath = args[1];

        KeyPair keypair = generateSecretKey();
        PrivateKey privateKey = keypair.getPrivate();
        PublicKey publicKey = keypair.getPublic();

        // write the objects
        try {

        	// The private key goes to args[0] and the public key to args[1], each as one
        	// serialized object that the matching load method reads back.
        	FileOutputStream fos = new FileOutputStream(privateKeyPath);
        	ObjectOutputStream oos = new ObjectOutputStream(fos);

        	oos.writeObject(privateKey);
        	oos.close();

        	fos = new FileOutputStream(publicKeyPath);
        	oos = new ObjectOutputStream(fos);

        	oos.writeObject(publicKey);
        	oos.close();

        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Generate a new RSA key pair with keylength defined in KEYLENGTH
     *
     * @return The cipher keypair
     */
    public static KeyPair generateSecretKey() {
        // Stays null when the RSA algorithm is unavailable, which is the only case in which the
        // method returns null.
        KeyPair pair = null;
        try {

            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ENCRYPTION_TYPE);
            keyGen.initialize(KEYLENGTH);

            pair = keyGen.generateKeyPair();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return pair;
    }



    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey key) {
        publicKey = key;
    }

    private void setPrivateKey(PrivateKey key) {
        privateKey = key;
    }


    /**
     * Reads one serialized object from the stream, casts it to PublicKey and stores it, returning
     * false when the object's class cannot be resolved; I/O failures propagate to the caller. The
     * stream is closed on both return paths, which also closes the given input stream.
     */
    public boolean loadPublicKeyFromFile(InputStream is) throws IOException{


        ObjectInputStream ois = new ObjectInputStream(is);

        PublicKey readKey = null;
        try {
			readKey = (PublicKey) ois.readObject();
		} catch (ClassNotFoundException e) {
			logger.debug ("Key could not be read form input stream!");
			e.printStackTrace();
			ois.close();
			return false;
		}
        ois.close();

        setPublicKey (readKey);

        return true;
    }

    /**
     * Works like loadPublicKeyFromFile but stores the private key through the private setter, the
     * only place that key is set.
     */
    public boolean loadPrivateKeyFromFile(InputStream is) throws IOException {

        ObjectInputStream ois = new ObjectInputStream(is);

        PrivateKey readKey = null;
        try {
			readKey = (PrivateKey) ois.readObject();
		} catch (ClassNotFoundException e) {
			logger.debug ("Key could not be read form input stream!");
			e.printStackTrace();
			ois.close();
			return false;
		}

        ois.close();

        setPrivateKey (readKey);

        return true;
    }

    /**
     * Decrypts a Base64 encoded string into plain text using the private key
     *
     * @param encryptedText
     * @return The plain text version of encryptedText, or null on failure
     */
    public String decrypt(String encryptedText) {

        try {
            Cipher dcipher = Cipher.getInstance(ENCRYPTION_TYPE);

            dcipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The blocks are as long as the key's modulus, so keys of any length are read
            int encryptedBlockSize = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
            // Each plain block holds at most the block size minus 11 bytes, the PKCS#1 v1.5
            // padding overhead; a 2048-bit modulus gives (2048 + 7) / 8 = 256 encrypted bytes and
            // at most 245 plain bytes, the same split encrypt uses.
            int maxInputBlockSize = encryptedBlockSize - 11;

            // The Base64 text is first turned into bytes and then decoded into the concatenated
            // encrypted blocks.
            byte[] bytes = encryptedText.getBytes (BYTE_ENCODING);

            byte[] non64 = Base64.decodeBase64(bytes);

            // Need to process first the blocks and then concatenate
            // and return a string

            int numBlocks = non64.length / encryptedBlockSize;

            // trim these bytes down to size later on

            byte[] allDecryptedBytes = new byte [numBlocks * maxInputBlockSize];

            int totalDecodedLength = 0;

            int blockNumber=0;

            // Integer division sets the block count, so trailing bytes shorter than a full block
            // are not decrypted; e.g. 768 decoded bytes with 256-byte blocks give 3 blocks and a 3
            // * 245 = 735-byte buffer.
            for (blockNumber = 0; blockNumber <numBlocks; blockNumber++)
            {
                byte[] block = new byte [encryptedBlockSize];
                System.arraycopy(non64, blockNumber * encryptedBlockSize, block, 0, encryptedBlockSize);

                byte[] decBlock = dcipher.doFinal(block);

                int thisDecodedSize = decBlock.length;

                // Each decrypted block is appended at the running offset; the last block can be
                // shorter than 245 bytes, which is why the offset is tracked instead of computed
                // from the block number.
                System.arraycopy(decBlock, 0, allDecryptedBytes, totalDecodedLength, thisDecodedSize);

                totalDecodedLength += thisDecodedSize;

            }

            // Trim the decoded bytes

            byte [] outBytes = new byte [totalDecodedLength];
            // Copies out only the bytes actually produced, e.g. 500 of the 735 reserved for 3
            // blocks.
            System.arraycopy(allDecryptedBytes, 0, outBytes, 0, totalDecodedLength);
             return new String (outBytes, BYTE_ENCODING);
        } catch (BadPaddingException e) {
        	logger.debug("Bad Padding Exception!", e);
        } catch (NoSuchPaddingException e) {
        	logger.debug("No Such Padding Exception!", e);
        } catch (NoSuchAlgorithmException e) {
        	logger.error( KreditorEncryptionManager.ENCRYPTION_TYPE+ " is not supported!", e);
        } catch (InvalidKeyException e) {
        	logger.error("Secret key is invalid!", e);
        } catch (IllegalBlockSizeException e) {
        	logger.debug("Ilegal Block Size Exception!", e);
        } catch (UnsupportedEncodingException e) {
        	logger.debug("Unsupported Encoding Exception!", e);
        } catch (NullPointerException e) {
        	// A null encryptedText, for one, fails in getBytes and ends here; like every caught
        	// failure, it is logged and the method returns null.
        	logger.error("No secret key specified!", e);
        }

        return null;
    }

    /**
     * Encrypts a plain text to a Base64 string using the public key
     *
     * @param plainText
     * @return The cipher text in Base64 encoding of plainText, or null on failure
     */

    public String encrypt(String plainText) {

        // No NullPointerException is caught here, so a null plainText throws to the caller instead
        // of yielding null.
        try {
            Cipher ecipher = Cipher.getInstance(ENCRYPTION_TYPE);

            ecipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The blocks are as long as the key's modulus, so keys of any length are used
            int encryptedBlockSize = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
            // With a 2048-bit key this gives 256-byte encrypted blocks, each holding at most 245
            // plain bytes.
            int maxInputBlockSize = encryptedBlockSize - 11;
            byte[] bytes = plainText.getBytes(BYTE_ENCODING);

            // Rounds up: 500 bytes need ceil(500 / 245) = 3 blocks, so the output buffer is 3 *
            // 256 = 768 bytes; empty text needs none and the loop never runs.
            int neededBlocks = (int) Math.ceil(bytes.length / (double) maxInputBlockSize);

            byte[] allEncryptedBytes = new byte [neededBlocks * encryptedBlockSize];

            int thisBlockSize;

            for (int bytesProcessed = 0; bytesProcessed < bytes.length; bytesProcessed += thisBlockSize) {

                // The last chunk takes whatever is left: 10 bytes in the 500-byte example, after
                // two full 245-byte chunks.
                thisBlockSize = bytes.length - bytesProcessed;
                if (thisBlockSize > maxInputBlockSize) {
                    thisBlockSize = maxInputBlockSize;
                }

                // Every chunk before the last is full, so dividing the offset by the chunk size
                // gives its index: offsets 0, 245 and 490 map to blocks 0, 1 and 2.
                int blockNumber = bytesProcessed / maxInputBlockSize;

                // copy a single block

                byte[] block = new byte[thisBlockSize];
                System.arraycopy(bytes, bytesProcessed, block, 0, thisBlockSize);

                byte[] encBlock = ecipher.doFinal(block);

                // Each encrypted block is exactly the modulus length, so blocks sit back to back
                // at fixed offsets, the layout that decrypt splits on.
                System.arraycopy(encBlock, 0, allEncryptedBytes, blockNumber * encryptedBlockSize,
                                 encryptedBlockSize);
            }

            // Base64 turns the binary cipher text into ASCII, which is read as a string in the
            // same charset decrypt uses to turn it back into bytes.
            return new String(Base64.encodeBase64(allEncryptedBytes), BYTE_ENCODING);
        } catch (BadPaddingException e) {
            logger.error("Bad Padding!", e);
        } catch (NoSuchPaddingException e) {
            logger.error("No Such Padding!", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error( KreditorEncryptionManager.ENCRYPTION_TYPE + " is not supported!", e);
        } catch (InvalidKeyException e) {
            logger.error("Secret key is invalid!", e);
        } catch (IllegalBlockSizeException e) {
            logger.error("Illegal Block size", e);
        } catch (UnsupportedEncodingException e) {
            logger.error("Unsupported Encoding!", e);
        }
        return null;
    }

    public String toString() {
        // Appends both keys' own string forms, either of which is null until its load method has
        // run.
        return "Encyrption Manager w/ Key:\n" + privateKey + publicKey;

    }
}
