/*
 * Checks that generated RSA key pairs are 2048 bits long and that KreditorEncryptionManager can
 * load them and round-trip a text. Each key is written with Java object serialization into an
 * in-memory stream, which is handed to the manager's file-loading methods. The manager then
 * encrypts with the public half and decrypts with the private half. A separately generated
 * 1024-bit pair goes through the same round trip, so the manager is not tied to one key size.
 */
package jalnotia.tools.keygeneration;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;

import org.junit.Test;

import jalnotia.workspace.payment.kreditor.paymentproxy.encryption.KreditorEncryptionManager;

/**
 * The key pair of the Kreditor proxy: the tool makes it, the proxy decrypts with its private key
 * what the shop encrypted with its public key.
 */
public class JalnotiaKeyGeneratorTest {

    /**
     * Serializes the key and returns its bytes as a new input stream. The try-with-resources
     * closes, and so flushes, the object stream before the bytes are taken; otherwise buffered
     * data could be missing from the array.
     */
    private static ByteArrayInputStream file(Key key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(key);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Both halves come from the same pair, each through its own serialized stream, so the returned
     * text equals the input only if the loaded public and private keys belong together.
     */
    private static String roundTrip(KeyPair pair, String text) throws Exception {
        KreditorEncryptionManager manager = new KreditorEncryptionManager();
        manager.loadPrivateKeyFromFile(file(pair.getPrivate()));
        manager.loadPublicKeyFromFile(file(pair.getPublic()));
        return manager.decrypt(manager.encrypt(text));
    }

    @Test
    public void keysAre2048BitsAndTheProxyReadsThemAndOlderOnes() throws Exception {
        // Pipe-separated fields with URLs, amounts and a Base64 value, so the round trip is tested
        // on a realistic, fairly long input rather than a short word.
        String text = "1700000000000|http://kreditor.example/|1234|abc123|25.00|1232|EUR|"
            + "VzF8MnxXaWRnZXR8MTIuNTB8MjIuMA==|Base64|FI|http://shop.example/back|http://shop.example/back?result=2";
        KeyPair pair = JalnotiaKeyGenerator.generateSecretKey();
        // The modulus bit length is the RSA key size, so this pins the generator to 2048-bit keys.
        assertEquals(2048, ((RSAKey) pair.getPublic()).getModulus().bitLength());
        assertEquals(text, roundTrip(pair, text));
        // The manager's own generator is held to the same 2048-bit size.
        assertEquals(2048, ((RSAKey) KreditorEncryptionManager.generateSecretKey().getPublic()).getModulus().bitLength());

        // a key pair made before, of 1024 bits
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A shorter 1024-bit pair, made outside the generator, must still load and decrypt.
        assertEquals(text, roundTrip(generator.generateKeyPair(), text));
    }
}
