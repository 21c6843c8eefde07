/*
 * Generates an RSA key pair from the command line and writes each key to its own file as a
 * serialized Java object; an instance reloads such files to encrypt and decrypt strings. main only
 * checks arguments, calls generateSecretKey and serializes the two keys, so it never sets the
 * instance fields. An instance needs its public key, from loadPublicKeyFromFile or setPublicKey,
 * before encrypt, and its private key, from loadPrivateKeyFromFile, before decrypt. encrypt cuts
 * the UTF-8 bytes into chunks that each fit one RSA operation, joins the fixed-size ciphertext
 * blocks and Base64-encodes them; decrypt walks the same path backwards.
 */
package jalnotia.tools.keygeneration;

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

public class JalnotiaKeyGenerator {

    public static final String BYTE_ENCODING = "UTF8";

    /**
     * Key size in bits passed to the generator; a 2048-bit key gives 256-byte ciphertext blocks in
     * encrypt and decrypt.
     */
    final static int KEYLENGTH = 2048;

    static final String ENCRYPTION_TYPE = "RSA";

    /**
     * Instance keys used by decrypt and encrypt; they stay null until loaded or set.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;

    public static void main(String[] args) {
	// Exactly six tokens are expected, three flag and value pairs, before any option is parsed.
	if (args.length != 6) {
	    System.out.println("Usage: -Payment Kreditor -Privatekey kreditorproxy.private.key -Publickey kreditorproxy.public.key");
	    System.exit(1);
	}
	Options opt = new Options(args);
	opt.getSet()
	    .addOption("Payment",
		       Options.Separator.BLANK,
		       Options.Multiplicity.ONCE)
	    .addOption("Privatekey",
		       Options.Separator.BLANK,
		       Options.Multiplicity.ONCE)
	    .addOption("Publickey",
		       Options.Separator.BLANK,
		       Options.Multiplicity.ONCE);

	opt.check();

	if (!opt.getSet().isSet("Payment")) {
	    System.out.println("Wrong argument name. Usage: -Payment");
	    System.exit(1);
	}
	else {
	    String payment = opt.getSet().getOption("Payment").getResultValue(0);
	    // Only the literal payment name is accepted; any other value ends the process with status
	    // 1.
	    if (!payment.equals("Kreditor")) {
		System.out.println("Unsupported payment name. Supported payments: Kreditor");
		System.exit(1);
	    }
	}

	String privateKeyPath = null;
	String publicKeyPath = null;

	if (!opt.getSet().isSet("Privatekey")) {
	    System.out.println("Wrong argument name. Usage: -Privatekey");
	    System.exit(1);
	}
	else {
	    privateKeyPath = opt.getSet().getOption("Privatekey").getResultValue(0);
	}

	if (!opt.getSet().isSet("Publickey")) {
	    System.out.println("Wrong argument name. Usage: -Publickey");
	    System.exit(1);
	}
	else {
	    publicKeyPath = opt.getSet().getOption("Publickey").getResultValue(0);
	}

	KeyPair keypair = generateSecretKey();
	PrivateKey privateKey = keypair.getPrivate();
	PublicKey publicKey = keypair.getPublic();
	// The private key file is written before the public one, so a failure opening the second path
	// can leave only the private key file on disk; I/O errors are printed, not rethrown.
	try {
	    try (FileOutputStream fos = new FileOutputStream(privateKeyPath);
		 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
		oos.writeObject(privateKey);
	    }
	    try (FileOutputStream fos = new FileOutputStream(publicKeyPath);
		 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
		oos.writeObject(publicKey);
	    }
	}
	catch (FileNotFoundException e) {
	    e.printStackTrace();
	}
	catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Returns null if no provider offers RSA, after printing the exception.
     */
    public static KeyPair generateSecretKey(){
	KeyPair pair = null;
	try
	    {
	    KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ENCRYPTION_TYPE);
	    keyGen.initialize(KEYLENGTH);
	    pair = keyGen.generateKeyPair();
	}
	catch(NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	return pair;
    }

    public PublicKey getPublicKey(){
	return publicKey;
    }
    
    public void setPublicKey(PublicKey key) {
	publicKey = key;
    }

    private void setPrivateKey(PrivateKey key) {
	privateKey = key;
    }

    /**
     * Reads exactly one serialized object from the stream and closes it, which also closes the
     * caller's stream; on ClassNotFoundException it returns false and the previous public key
     * stays in place.
     */
    public boolean loadPublicKeyFromFile(InputStream inputStream) throws IOException {
	ObjectInputStream ois = new ObjectInputStream(inputStream);
	PublicKey readKey = null;
	try {
	    readKey = (PublicKey)ois.readObject();
	}
	catch (ClassNotFoundException e) {
	    e.printStackTrace();
	    ois.close();
	    return false;
	}
	ois.close();

	setPublicKey(readKey);
	return true;
    }

    public boolean loadPrivateKeyFromFile(InputStream inputStream) throws IOException {
	ObjectInputStream ois = new ObjectInputStream(inputStream);
	PrivateKey readKey = null;
	try {
	    readKey = (PrivateKey)ois.readObject();
	}
	catch (ClassNotFoundException e) {
	    e.printStackTrace();
	    ois.close();
	    return false;
	}
	ois.close();
	setPrivateKey(readKey);
	return true;
    }

    public String decrypt(String input){
	try{
	    Cipher dcipher = Cipher.getInstance(ENCRYPTION_TYPE);
	    dcipher.init(Cipher.DECRYPT_MODE, privateKey);
	    // The blocks are as long as the key's modulus, so keys of any length are read
	    int encryptedBlockSize = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
	    int maxInputBlockSize = encryptedBlockSize - 11;
	    byte[] bytes = input.getBytes(BYTE_ENCODING);

	    byte[] non64 = Base64.decodeBase64(bytes);

	    // Integer division drops any trailing bytes that do not fill a whole block. Example: 768
	    // decoded bytes make 3 blocks, and the buffer holds up to 3*245 = 735 bytes.
	    int numBlocks = non64.length/encryptedBlockSize;
	    byte[] allDecryptedBytes = new byte[numBlocks*maxInputBlockSize];
	    int totalDecodedLength = 0;
	    int blockNumber = 0;

	    for (blockNumber = 0 ; blockNumber != numBlocks ; ++blockNumber ){
		byte[] block = new byte[encryptedBlockSize];
		System.arraycopy(non64,blockNumber*encryptedBlockSize,block,0, encryptedBlockSize);

		byte[] decBlock = dcipher.doFinal(block);
		int thisDecodedSize = decBlock.length;
		// Each block can decrypt to fewer than the maximum bytes, so plaintext is appended at the
		// running offset, not at blockNumber times the block size.
		System.arraycopy(decBlock,0,allDecryptedBytes,totalDecodedLength,thisDecodedSize);
		totalDecodedLength += thisDecodedSize;
	    }

	    //Trim off extra bits of resulting array.
	    byte[] outBytes = new byte[totalDecodedLength];
	    System.arraycopy(allDecryptedBytes,0,outBytes,0,totalDecodedLength);

	    return new String(outBytes, BYTE_ENCODING);

	}
	catch (BadPaddingException e){ e.printStackTrace(); }
	catch (NoSuchPaddingException e){ e.printStackTrace(); }
	catch (NoSuchAlgorithmException e){ e.printStackTrace(); }
	catch (InvalidKeyException e){ e.printStackTrace(); }
	catch (IllegalBlockSizeException e){ e.printStackTrace(); }
	catch (UnsupportedEncodingException e){ e.printStackTrace(); }
	catch (NullPointerException e){ e.printStackTrace(); }
	// Reached after any caught failure, including a NullPointerException when no private key has
	// been loaded.
	return null;
    }

    public String encrypt(String o) {
	try{
	    Cipher ecipher = Cipher.getInstance(ENCRYPTION_TYPE);
	    ecipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    // The blocks are as long as the key's modulus, so keys of any length are used
	    int encryptedBlockSize = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
	    int maxInputBlockSize = encryptedBlockSize - 11;

	    byte[] bytes = o.getBytes(BYTE_ENCODING);
	    // Example: 500 bytes with 245-byte chunks need ceil(500/245) = 3 blocks, so 768 ciphertext
	    // bytes. Empty input gives zero blocks, and the loop below is skipped.
	    int neededBlocks = (int) Math.ceil((double)bytes.length/(double) maxInputBlockSize);
	    byte[] allEncryptedBytes = new byte[neededBlocks*encryptedBlockSize];

	    // We need to split the byte array into chunks which will be
	    // encoded by RSA without running into padding issues.
	    for (int bytesProcessed = 0 ; bytesProcessed < bytes.length ;){
		int thisBlockSize = bytes.length - bytesProcessed;

		if (thisBlockSize > maxInputBlockSize){
		    thisBlockSize = maxInputBlockSize;
		}

		// The number of block sized already passed.
		int blockNumber = bytesProcessed/maxInputBlockSize;

		byte[] block = new byte[thisBlockSize];
		System.arraycopy(bytes,bytesProcessed,block,0,thisBlockSize);
		byte[] encBlock = ecipher.doFinal(block);
		// Each ciphertext block is a full encryptedBlockSize long, so blocks are laid end to end
		// with no gaps, in the layout decrypt reads.
		System.arraycopy(encBlock,0,allEncryptedBytes,blockNumber*(encryptedBlockSize),encryptedBlockSize);

		bytesProcessed+= thisBlockSize;
	    }

	    return new String(Base64.encodeBase64(allEncryptedBytes), BYTE_ENCODING);

	}
	catch (BadPaddingException e){}
	catch (NoSuchPaddingException e){}
	catch (NoSuchAlgorithmException e){}
	catch (InvalidKeyException e){}
	catch (IllegalBlockSizeException e){}
	catch (UnsupportedEncodingException e){}
	// Reached when any listed exception is caught; those exceptions are dropped without a trace,
	// unlike in decrypt.
	return null;

    }

    @Override
    public String toString(){
	// Concatenates the toString forms of both keys; a key that is not loaded prints as null.
	return "Encyrption Manager w/ Key:\n" + privateKey + publicKey;
    }

}
