package jalnotia.workspace.payment.gcheckout.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.util.CollectingInputStream;
import jalnotia.util.CollectingOutputStream;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Marshaller;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

/**
 * Reads and writes Google Checkout xml documents.
 */
public class MessageConverter {

    /**
     * Used both for the reader and writer and for the Content-Type header MessageSender builds, so
     * the header and the body agree.
     */
    private static final String ENCODING = "UTF-8";

    private static Logger logger = Logger.getLogger(MessageConverter.class);

    private Marshaller marshaller;

    private Unmarshaller unmarshaller;

    private boolean prettyPrint;

    /**
     * Marshaller and unmarshaller are built from the same mappings, so reading and writing use the
     * same class bindings.
     */
    public MessageConverter(Map mappings, boolean prettyPrint) {
        marshaller = new Marshaller(mappings);
        unmarshaller = new Unmarshaller(mappings);
        this.prettyPrint = prettyPrint;
    }

    /**
     * Reads a Message from an InputStream. Expects the first of the objects
     * generated to be an instance of {@link GoogleCheckoutMessage}, otherwise
     * it fails by throwing a {@link RuntimeException}.
     * 
     * @param in
     * @return a GoogleCheckoutMessage instance, or null if no objects were read.
     * @throws IOException
     * @throws <code>RuntimeException</code> if the first of the objects is not a
     * {@link GoogleCheckoutMessage}.
     */
    public GoogleCheckoutMessage readMessage(InputStream in) throws IOException {
        ListObjectSink sink = new ListObjectSink();
        try {
            // The collecting stream keeps what is read, so the raw XML can be logged after
            // unmarshalling.
            CollectingInputStream cin = new CollectingInputStream(in);
            Reader reader = new InputStreamReader(cin, ENCODING);
            unmarshaller.unmarshal(reader, sink);
            logger.debug("Message read:\n" + cin.getStringUTF8());
            List list = sink.getList();
            if (list.isEmpty())
                return null;
            // Extra objects only produce a warning; only the first object is used.
            if (list.size() > 1)
                logger.warn("Read " + list.size() + " objects from the message, only expected one.");
            Object obj = list.get(0);
            if (obj instanceof GoogleCheckoutMessage)
                return (GoogleCheckoutMessage) obj;
            throw new RuntimeException("The object read was not a GoogleCheckoutMessage but a "
                    + obj.getClass().getName());
        } catch (UnmarshallingException ue) {
            // Unmarshalling failures are logged and rethrown unchecked, so IOException is the only
            // checked exception callers see.
            logger.error(ue);
            throw new RuntimeException(ue);
        }
    }

    public void writeMessage(GoogleCheckoutMessage message, OutputStream out) throws IOException {

        try {
            // Collects the written bytes so the XML can be logged after marshalling.
            CollectingOutputStream cout = new CollectingOutputStream(out);
            OutputStreamWriter writer = new OutputStreamWriter(cout, ENCODING);

            marshaller.marshal(message, writer, prettyPrint);
            logger.debug("Wrote message:\n" + cout.getStringUTF8());
        } catch (Exception e) {

            // IOExceptions pass through unchanged; every other failure is wrapped in a
            // RuntimeException.
            if (e instanceof IOException)
                throw (IOException) e;

            throw new RuntimeException(e);
        }
    }

    /**
     * Get String representation of the name of the encoding used, for example
     * used for headers.
     */
    public String getEncoding() {
        return ENCODING;
    }

}
