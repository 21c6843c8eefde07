/*
 * Turns sender details into a Shipment.Sender element. The constructor stores eleven strings, and
 * getElement appends one child per value in a fixed order. Name1, Addr1, City and Country are
 * always written. Contractid, Name2, Addr2, Addr3, Postcode, Phone and VatCode are left out when
 * their value equals the empty string. Every check goes through the private getters and compares
 * with equals against "", so absent optional values are expected as empty strings rather than
 * blanks.
 */
package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

public class Sender extends XMLRequestElement {

	/* Root attributes */
	String contractId;
	String name1;
	String name2;
	String streetAdr;
	String postAdr;
	String adrSpec;
	String postCode;
	String city;
	String country;
	String phone; 
	String vatCode;
	
	/**
	 * Stores each argument as given, with no trimming or validation here.
	 */
	public Sender(	String contractId,
					String name1,
					String name2,
					String streetAdr,
					String postAdr,
					String adrSpec,
					String postCode,
					String city,
					String country,
					String phone,
					String vatCode){
	
		/* Initialize object */
		setContractId(contractId);
		setName1(name1);
		setName2(name2);
		setStreetAdr(streetAdr);
		setPostAdr(postAdr);
		setAdrSpec(adrSpec);
		setPostCode(postCode);
		setCity(city);
		setCountry(country);
		setPhone(phone);
		setVatCode(vatCode);
		
	}
	
	/**
	 * @see jalnotia.workspace.order.domain.prinetti.client.requestpart.XMLRequestElement#getElement()
	 */
	@Override
	public Element getElement() throws ParserConfigurationException {

		/* Create base document & element */
		Document doc = XMLTransformer.createDocument();
		
		/* Create root element */
		Element root = doc.createElement("Shipment.Sender");
		
		/* Add root to document */
		doc.appendChild(root);
		
		// Contractid comes first when it is present. An empty contract id leaves the sender
		// without one, while any non-empty text, even a single space, is written.
		if(!getContractId().equals("")){
			/* Create 'Sender.Contractid' element */
			Element contractId = doc.createElement("Sender.Contractid");
			
			/* Add in the Kantaasiakasnumero */
			contractId.setTextContent(getContractId());
			root.appendChild(contractId);
		}
		
		Element name1Elem = doc.createElement("Sender.Name1");
		name1Elem.setTextContent(getName1());
		root.appendChild(name1Elem);
		
		// Name2 is optional here, so an empty name2 produces no Sender.Name2 element at all.
		if(!getName2().equals("")){
			Element name2Elem = doc.createElement("Sender.Name2");
			name2Elem.setTextContent(getName2());
			root.appendChild(name2Elem);
		}
		
		Element addr1 = doc.createElement("Sender.Addr1");
		addr1.setTextContent(getStreetAdr());
		root.appendChild(addr1);
		
		// Addr2 and Addr3 are checked separately, so either can appear without the other. Addr1 is
		// always present and always comes first.
		if(!getPostAdr().equals("")){
			Element addr2 = doc.createElement("Sender.Addr2");			
			addr2.setTextContent(getPostAdr());
			root.appendChild(addr2);
		}
		
		if(!getAdrSpec().equals("")){
			Element addr3 = doc.createElement("Sender.Addr3");
			addr3.setTextContent(getAdrSpec());
			root.appendChild(addr3);
		}
		
		if(!getPostCode().equals("")){
			Element postCodeElem = doc.createElement("Sender.Postcode");			
			postCodeElem.setTextContent(getPostCode());
			root.appendChild(postCodeElem);
		}
		
		// City and Country have no check and are written even when empty.
		Element cityElem = doc.createElement("Sender.City");			
		cityElem.setTextContent(getCity());
		root.appendChild(cityElem);
		
		Element countryElem = doc.createElement("Sender.Country");			
		countryElem.setTextContent(getCountry());
		root.appendChild(countryElem);
		
		// When present, Phone and VatCode close the element, in that order.
		if(!getPhone().equals("")){
			Element phoneElem = doc.createElement("Sender.Phone");			
			phoneElem.setTextContent(getPhone());
			root.appendChild(phoneElem);
		}
		
		if(!getVatCode().equals("")){
			Element vatCodeElem = doc.createElement("Sender.VatCode");			
			vatCodeElem.setTextContent(getVatCode());
			root.appendChild(vatCodeElem);
		}
	 // The root stays attached to this method's document, so a caller placing it in a bigger
	 // request needs to import it.
	 return root;
	}
	
	private void setAdrSpec(String adrSpec) {
		this.adrSpec = adrSpec;
	}

	private void setCity(String city) {
		this.city = city;
	}

	private void setContractId(String contractId) {
		this.contractId = contractId;
	}
	
	private void setCountry(String country) {
		this.country = country;
	}
	
	private void setName1(String name1) {
		this.name1 = name1;
	}
	
	private void setName2(String name2) {
		this.name2 = name2;
	}

	private void setPhone(String phone) {
		this.phone = phone;
	}
	
	private void setPostAdr(String postAdr) {
		this.postAdr = postAdr;
	}
	
	private void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	private void setStreetAdr(String streetAdr) {
		this.streetAdr = streetAdr;
	}

	private void setVatCode(String vatCode) {
		this.vatCode = vatCode;
	}
	
	private String getAdrSpec() {
		return adrSpec;
	}

	private String getCity() {
		return city;
	}

	private String getContractId() {
		return contractId;
	}
	
	private String getCountry() {
		return country;
	}
	
	private String getName1() {
		return name1;
	}
	
	private String getName2() {
		return name2;
	}

	private String getPhone() {
		return phone;
	}
	
	private String getPostAdr() {
		return postAdr;
	}
	
	private String getPostCode() {
		return postCode;
	}

	private String getStreetAdr() {
		return streetAdr;
	}

	private String getVatCode() {
		return vatCode;
	}

}
