package jalnotia.data.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>XMLDAO</code> will read/write to Java I/O streams when asked. <code>StreamFactory</code>
 * implementations should return the streams requested.
 * 
 * 
 * 
 */
public interface StreamFactory {

    /**
     * Creates an <code>InputStream</code> to an XML source.
     * 
     * @return the <code>InputStream</code> to read from.
     */
    InputStream createInputStream();

    /**
     * Creates an <code>OutputStream</code> to an XML source.
     * 
     * @return <code>OutputStream</code> to write to.
     */
    OutputStream createOutputStream();

}
