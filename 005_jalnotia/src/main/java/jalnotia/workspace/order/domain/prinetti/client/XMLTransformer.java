package jalnotia.workspace.order.domain.prinetti.client;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Creates empty DOM documents for request XML and writes them out as text.
 */
public class XMLTransformer {

	public static Document createDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * The document as XML text with a UTF-8 declaration, the encoding the requests are sent in.
	 */
	public static String getXML(Document doc) throws IOException {
		StringWriter out = new StringWriter();
		new XMLSerializer(out, new OutputFormat(doc, "UTF-8", false)).serialize(doc);
		return out.toString();
	}
}
