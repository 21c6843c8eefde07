/*
 * Builds the XML body of the shipment creation call. The result nests copies of the parts as an
 * eChannel root holding routing and then a Shipment element that holds sender, receiver and parcel
 * in that order. XMLTransformer serializes it, and PrinettiClient posts the string and reads the
 * reference and tracking code from the reply.
 */
package jalnotia.workspace.order.domain.prinetti.client;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.requestpart.Parcel;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Receiver;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Routing;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Sender;

public class PrinettiShipmentRequest extends PrinettiRequest {

	Routing routing;
	Sender sender;
	Receiver receiver;
	Parcel parcel;

	public PrinettiShipmentRequest(Routing routing, Sender sender,
			Receiver receiver, Parcel parcel) {
		// There are no null checks here. A null part only fails later, when getRequestString()
		// calls getElement() on it and throws NullPointerException.
		this.setRouting(routing);
		this.setSender(sender);
		this.setReceiver(receiver);
		this.setParcel(parcel);
	}

	private void setRouting(Routing routing) {
		this.routing = routing;
	}

	private void setParcel(Parcel parcel) {
		this.parcel = parcel;
	}

	private void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	private void setSender(Sender sender) {
		this.sender = sender;
	}

	@Override
	public String getRequestString() throws IOException, ParserConfigurationException {
		Document doc = XMLTransformer.createDocument();
		Element root = doc.createElement("eChannel");
		doc.appendChild(root);
		
		Element routingElem = this.getRouting().getElement();
		root.appendChild(doc.importNode(routingElem, true));
		
		// Shipment is created in doc itself, so it needs no import, unlike the part elements
		// appended to it below.
		Element shipment = doc.createElement("Shipment");
		root.appendChild(shipment);
		
		// Elements from another document need importing
		Element senderElem = this.getSender().getElement();
		// Append order sets the element order in the output, so moving these calls changes the XML
		// that is sent.
		shipment.appendChild(doc.importNode(senderElem, true));
		
		Element receiverElem = this.getReceiver().getElement();
		shipment.appendChild(doc.importNode(receiverElem, true));
		
		Element parcelElem = this.getParcel().getElement();
		shipment.appendChild(doc.importNode(parcelElem, true));
		
		return XMLTransformer.getXML(doc);
	}

	/**
	 * @return the parcel
	 */
	public Parcel getParcel() {
		return parcel;
	}

	/**
	 * @return the receiver
	 */
	public Receiver getReceiver() {
		return receiver;
	}

	/**
	 * @return the routing
	 */
	public Routing getRouting() {
		return routing;
	}

	/**
	 * @return the sender
	 */
	public Sender getSender() {
		return sender;
	}
}
