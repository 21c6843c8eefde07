package jalnotia.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes reads through and keeps a copy of every byte read, e.g. for logging a message.
 */
public class CollectingInputStream extends FilterInputStream {

    private ByteArrayOutputStream collected = new ByteArrayOutputStream();

    public CollectingInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            collected.write(b);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0)
            collected.write(b, off, n);
        return n;
    }

    /** The bytes read so far, decoded as UTF-8. */
    public String getStringUTF8() {
        return new String(collected.toByteArray(), StandardCharsets.UTF_8);
    }
}
