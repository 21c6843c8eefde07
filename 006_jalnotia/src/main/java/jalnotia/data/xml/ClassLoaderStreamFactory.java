package jalnotia.data.xml;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;

/**
 * A <code>StreamFactory</code> that creates streams from resources found on the classpath.  Resources
 * are looked up through the <code>ClassLoaderStreamFactory</code> class.
 * 
 * 
 * 
 */
public class ClassLoaderStreamFactory implements StreamFactory {

    private static final Logger logger = Logger.getLogger(ClassLoaderStreamFactory.class);

    private String resource;

    /**
     * Constructs a new <code>ClassLoaderStreamFactory</code> that can find the 
     * required resource in the classpath.
     * 
     * @param resource the name of the resource to create streams to.
     */
    public ClassLoaderStreamFactory(String resource) {
        setResource(resource);
    }

    /**
     * Create an <code>InputStream</code> to the resource using this class's resource lookup.
     * 
     * @throws DataAccessException if the resource cannot be found.
     * @see jalnotia.data.xml.StreamFactory#createInputStream()
     */
    public InputStream createInputStream() {
        // A name without a leading slash is resolved relative to the package of the runtime class.
        // A leading slash resolves it from the classpath root instead.
        InputStream result = getClass().getResourceAsStream(getResource());
        // A resource that is not found comes back as null. It is turned into an exception, so
        // callers never receive a null stream.
        if (result == null) {
            String msg = "Failed to create InputStream for the resource: " + getResource();
            logger.error(msg);
            throw new DataAccessException(msg);
        }
        return result;
    }

    /**
     * Creating an <code>OutputStream</code> is not supported by this implementation.
     * 
     * @throws DataAccessException always.
     */
    public OutputStream createOutputStream() {
        // This method always throws, so this factory only works where nothing is ever written,
        // such as XMLDAO.load().
        String msg = "ClassLoaderStreamFactory cannot implement the createOutputStream method";
        logger.error(msg);
        throw new DataAccessException(msg);
    }

    private String getResource() {
        return resource;
    }

    private void setResource(String resource) {
        this.resource = resource;
    }

}
