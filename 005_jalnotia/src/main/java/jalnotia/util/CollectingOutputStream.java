package jalnotia.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes writes through and keeps a copy of every byte written, e.g. for logging a message.
 */
public class CollectingOutputStream extends FilterOutputStream {

    private ByteArrayOutputStream collected = new ByteArrayOutputStream();

    public CollectingOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        out.write(b);
        collected.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        collected.write(b, off, len);
    }

    /** The bytes written so far, decoded as UTF-8. */
    public String getStringUTF8() {
        return new String(collected.toByteArray(), StandardCharsets.UTF_8);
    }
}
