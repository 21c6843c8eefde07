/*
 * Builds the XML body of the label printing call: an eChannel root holding a copy of the routing
 * element, followed by a PrintLabel element made from the tracking code and reference returned by
 * the shipment step.
 */
package jalnotia.workspace.order.domain.prinetti.client;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.requestpart.PrintLabel;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Routing;

public class PrinettiPrintingRequest extends PrinettiRequest {

	PrintLabel printLabel;
	String reference;
	Routing routing;
	String trackingCode;
	
	public PrinettiPrintingRequest(Routing routing, String trackingCode, String reference) {
		this.setRouting(routing);
		this.setPrintLabel(new PrintLabel(trackingCode, reference));
	}

	@Override
	public String getRequestString() throws IOException, ParserConfigurationException {
		Document doc = XMLTransformer.createDocument();
		Element root = doc.createElement("eChannel");
		doc.appendChild(root);
		
		Element routingElem = this.getRouting().getElement();
		// importNode with deep set to true copies the whole subtree into this document, because
		// the element was built by another document and cannot be appended directly.
		root.appendChild(doc.importNode(routingElem, true));
		
		Element printLabelElem = this.getPrintLabel().getElement();
		root.appendChild(doc.importNode(printLabelElem, true));
		
		return XMLTransformer.getXML(doc);
	}
	
	private void setPrintLabel(PrintLabel printLabel) {
		this.printLabel = printLabel;
	}
	
	private void setRouting(Routing routing) {
		this.routing = routing;
	}
	
	private PrintLabel getPrintLabel() {
		return printLabel;
	}

	private Routing getRouting() {
		return routing;
	}
}
