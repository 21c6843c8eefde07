/*
 * Builds the PrintLabel request element, which names a consignment by its reference and tracking
 * code and carries a fixed response format. The constructor stores the two strings, and getElement
 * writes them as Reference and TrackingCode children of a new PrintLabel root.
 */
package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

public class PrintLabel extends XMLRequestElement {

	String trackingCode;
	String reference;
	
	public PrintLabel(String trackingCode, String reference){
		setTrackingCode(trackingCode);
		setReference(reference);
	}
	
	/**
	 * @see jalnotia.workspace.order.domain.prinetti.client.requestpart.XMLRequestElement#getElement()
	 */
	@Override
	public Element getElement() throws ParserConfigurationException {

		/* Create base document & element */
		Document doc = XMLTransformer.createDocument();
		
		Element root = doc.createElement("PrintLabel");
		// The responseFormat attribute is a fixed literal, so it is identical on every call.
		root.setAttribute("responseFormat", "pdf-tiedoston palautusmuoto");
		
		/* Add root to document */
		doc.appendChild(root);
		
		/* Create Element 'Reference' text */
        Element referenceElem = doc.createElement("Reference");
        referenceElem.setTextContent(getReference());
        root.appendChild(referenceElem);
        
        // TrackingCode follows Reference in the output, which is the reverse of the constructor's
        // argument order.
        Element trackingElem = doc.createElement("TrackingCode");
        trackingElem.setTextContent(getTrackingCode());
        root.appendChild(trackingElem);

	 return root;
	}

	private void setReference(String reference) {
		this.reference = reference;
	}
	
	private void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}
	
	private String getReference(){
		return this.reference; 
	}
	
	private String getTrackingCode() {
		return this.trackingCode;
	}
}
