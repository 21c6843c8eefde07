package jalnotia.data.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DAO;
import jalnotia.data.DataAccessException;
import jalnotia.domain.Identifiable;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

/**
 * This <code>XMLDAO</code> is used to load data in an XML
 * format.  The XML file format is not specified but instead found from
 * a mappings file.  That mappings file defines how the XML is read in
 * to a series of domain Objects.  The mappings file
 * must be named after the simple class name of the domain Objects that it maps
 * but with the suffix ".xbm.xml".
 * <p>
 * This <code>XMLDAO</code> does not implement the save method, and its delete
 * method does nothing.
 * 
 * 
 * 
 * @param <T> the type of <code>Identifiable</code> handled by this <code>DAO</code>.
 */
public abstract class XMLDAO<T extends Identifiable> implements DAO<T> {

    private static final Logger logger = Logger.getLogger(XMLDAO.class);

    private Map mappings;

    private StreamFactory streamFactory;

    /**
     * Creates a new <code>XMLDAO</code> to load Objects
     * from an XML format specified by a pre-defined mapping.
     * 
     * @param type the type of Objects managed by this <code>XMLDAO</code>.
     * @param streamFactory used to read in content.
     */
    public XMLDAO(Class<T> type, StreamFactory streamFactory) {
        // The regex removes every "word." segment, so "jalnotia.mvc.domain.Module" becomes
        // "Module.xbm.xml". The file is looked up relative to the runtime subclass's package. For
        // ModuleXMLDAO that is jalnotia/mvc/data/xml/Module.xbm.xml.
        try {
            // Strip the package name to get the mappings resource name
            setMappings(new MappingLoader().load(getClass().getResourceAsStream(type.getName().replaceAll("\\w+\\.", "") + ".xbm.xml")));
        } catch (IOException e) {
            String msg = "Failed to load the mappings for the type: " + type;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        } catch (UnmarshallingException e) {
            String msg = "Mappings file is invalid for the type: " + type;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
        // Each load() asks this factory for a new stream, so the source is read again on every
        // call.
        setStreamFactory(streamFactory);
    }

    /**
     * This method is not implemented and does nothing.
     * 
     * @param obj the Object to delete.
     */
    public void delete(T obj) {
    }

    private Map getMappings() {
        return mappings;
    }

    private StreamFactory getStreamFactory() {
        return streamFactory;
    }

    /**
     * Loads all Objects of type known to this XMLDAO.
     * 
     * @return a List of loaded Objects.
     * @see jalnotia.data.DAO#load()
     */
    public List<T> load() {
        // The stream is opened outside the try block. A failure to open it therefore propagates as
        // thrown and leaves nothing to close.
        InputStream in = getStreamFactory().createInputStream();
        try {
            ListObjectSink result = new ListObjectSink();
            new Unmarshaller(getMappings()).unmarshal(in, result);

            // Unchecked cast: the element types come from the mappings and are not checked against
            // T.
            return (List<T>) result.getList();

        } catch (Exception e) {
            String msg = "Failed to unmarshal the objects";
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        } finally {
            // A failure on close is only logged, so it cannot replace the returned list or the
            // exception being thrown.
            try {
                in.close();
            } catch (IOException e) {
                logger.warn("InputStream failed to close: " + in);
            }
        }
    }

    /**
     * Load the Object corresponding to the id given.
     * 
     * @return the <code>Identifiable</code> matching the id given, or <code>null</code> if none matches.
     * @see jalnotia.data.DAO#load(java.lang.Long)
     */
    public T load(Long id) {
        // This reloads and scans the whole source for each lookup. Every loaded object must have a
        // non-null id, because equals is called on it. A null id argument matches nothing, so null
        // is returned.
        for (T object : load()) {
            if (object.getId().equals(id)) {
                return object;
            }
        }
        return null;
    }

    /**
     * This method is not implemented and will throw an exception if called.
     * 
     * @param obj the Object to save.
     * @throws DataAccessException always.
     */
    public void save(T obj) {
        String msg = "XMLDAO does not implement the save(Identifiable) method";
        logger.error(msg);
        throw new DataAccessException(msg);
    }

    private void setMappings(Map mappings) {
        this.mappings = mappings;
    }

    private void setStreamFactory(StreamFactory streamFactory) {
        this.streamFactory = streamFactory;
    }

}
