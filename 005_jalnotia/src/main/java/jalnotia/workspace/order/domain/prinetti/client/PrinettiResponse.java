package jalnotia.workspace.order.domain.prinetti.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class prepares the response to be read by the client in its object-oriented way.
 * It has several methods to get data from the response.
 */
public class PrinettiResponse {

	private static final Logger logger = Logger.getLogger(PrinettiResponse.class);

	/**
	 * Null when parsing failed. Callers must check getDoc() before using any getter, as each
	 * getter dereferences it.
	 */
	Document doc;

	public PrinettiResponse(String response) {
		this.setDoc(this.createDocument(response));
	}

	/**
	 * Gets the tracking code from the response, that comes from Prinetti.
	 * @return trackingCode (String)
	 */
	public String getTrackingCode() {
		// The tag name includes the dot literally. Only the first match is used, and a missing tag
		// makes item(0) null, so this call then throws NullPointerException.
		return this.getDoc().getElementsByTagName("response.trackingcode").item(0).getTextContent();
	}

	/**
	 * Gets the status code from the response, that comes from Prinetti
	 * @return statusCode (int)
	 */
	public int getStatusCode() {
		// Non-numeric text throws NumberFormatException. The client treats 0 as success and any
		// positive value as an error code.
		return Integer.parseInt(this.getDoc().getElementsByTagName("response.status").item(0).getTextContent());
	}

	/**
	 * Gets the reference code from the response, that comes from Prinetti
	 * @return referenceCode (String)
	 */
	public String getReference() {
		return this.getDoc().getElementsByTagName("response.reference").item(0).getTextContent();
	}

	/**
	 * Returns the PDF string, which can be decoded by the client, and converted to
	 * PDF file.
	 * @return pdfString (String)
	 */
	public String getPDFstring() {
		return this.getDoc().getElementsByTagName("response.file").item(0).getTextContent();
	}

	private Document createDocument(final String response) {
		InputStream stream;

		try {
			// UTF-8 support is guaranteed by the Java platform, so this catch is not expected to
			// run.
			stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			final String msg = "Failed to translate the String into UTF-8 encoded byte array: " + response;
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}

		final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			// Do not resolve external entities or DTDs in the remote response
			dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbfac.setExpandEntityReferences(false);
			docBuilder = dbfac.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			final String msg = "DocumentBuilderFactory failed to create new DocumentBuilder";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		// Finally, try to do the parsing. Return null if it fails to do so.
		try {	
			// Any parse failure returns null instead of throwing. The response and the exception are
			// logged.
			final Document doc = docBuilder.parse(stream);
			return doc;
		} catch (final Exception e) {
			final String msg = "DocumentBuilder failed to parse the response: " + response;
			logger.warn(msg, e);
			return null;
		}
	}

	public Document getDoc() {
		return doc;
	}

	private void setDoc(Document doc) {
		this.doc = doc;
	}

}
