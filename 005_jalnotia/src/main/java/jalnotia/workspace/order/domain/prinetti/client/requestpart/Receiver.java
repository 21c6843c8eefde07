/*
 * Turns recipient details into a Shipment.Recipient element. The constructor stores eleven
 * strings, and getElement appends one child per value in a fixed order. Name1, Name2, Addr1, City
 * and Country are always written. Code, Addr2, Addr3, Postcode, Phone and VatCode are left out
 * when their value is the empty string. The checks read the fields directly and compare them
 * against "" with equals, so absent optional values are expected as empty strings.
 */
package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

public class Receiver extends XMLRequestElement {

	/* Root attributes */
	String code;
	/**
	 * This value feeds Recipient.Name1.
	 */
	String name;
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
	 * Stores all values unchanged. Validation, and the decision about which elements appear,
	 * happen only in getElement.
	 */
	public Receiver(String code,
					String name,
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
		setCode(code);
		setName(name);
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
		Element root = doc.createElement("Shipment.Recipient");
		
		/* Add root to document */
		doc.appendChild(root);
		
		// Only an exact empty string leaves an element out. A code of " " is not empty, so it is
		// still written as a Recipient.Code element holding a space.
		if(!code.equals("")){
			/* Create 'Recipient.Code' element */
			Element codeElem = doc.createElement("Recipient.Code");
			
			/* Add in the code text */
			codeElem.setTextContent(getCode());
			root.appendChild(codeElem);
		}
		
		Element name1Elem = doc.createElement("Recipient.Name1");
		name1Elem.setTextContent(getName());
		root.appendChild(name1Elem);
		
		// Name2 is written even when it is empty, unlike in Sender, so an empty name2 yields an
		// empty Recipient.Name2 element.
		Element name2Elem = doc.createElement("Recipient.Name2");
		name2Elem.setTextContent(getName2());
		root.appendChild(name2Elem);
		
		Element addr1 = doc.createElement("Recipient.Addr1");
		addr1.setTextContent(getStreetAdr());
		root.appendChild(addr1);
		
		// streetAdr always fills Addr1, while postAdr and adrSpec become Addr2 and Addr3 only when
		// non-empty. With postAdr empty and adrSpec set, the output has Addr1 and Addr3 but no
		// Addr2.
		if(!postAdr.equals("")){
			Element addr2 = doc.createElement("Recipient.Addr2");			
			addr2.setTextContent(getPostAdr());
			root.appendChild(addr2);
		}
		
		if(!adrSpec.equals("")){
			Element addr3 = doc.createElement("Recipient.Addr3");
			addr3.setTextContent(getAdrSpec());
			root.appendChild(addr3);
		}
		
		if(!postCode.equals("")){
			Element postCodeElem = doc.createElement("Recipient.Postcode");			
			postCodeElem.setTextContent(getPostCode());
			root.appendChild(postCodeElem);
		}
		
		// City and Country have no check, so an empty value gives an empty element.
		Element cityElem = doc.createElement("Recipient.City");			
		cityElem.setTextContent(getCity());
		root.appendChild(cityElem);
		
		Element countryElem = doc.createElement("Recipient.Country");			
		countryElem.setTextContent(getCountry());
		root.appendChild(countryElem);
		
		if(!phone.equals("")){
			Element phoneElem = doc.createElement("Recipient.Phone");			
			phoneElem.setTextContent(getPhone());
			root.appendChild(phoneElem);
		}
		
		if(!vatCode.equals("")){
			Element vatCodeElem = doc.createElement("Recipient.VatCode");			
			vatCodeElem.setTextContent(getVatCode());
			root.appendChild(vatCodeElem);
		}
	 // The root stays owned by this method's document, so a caller merging it into a larger
	 // request has to import it.
	 return root;
	}
	
	private void setAdrSpec(String adrSpec) {
		this.adrSpec = adrSpec;
	}

	private void setCity(String city) {
		this.city = city;
	}
	
	private void setCountry(String country) {
		this.country = country;
	}

	private void setName(String name) {
		this.name = name;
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
	
	private void setName2(String name2) {
		this.name2 = name2;
	}

	private void setCode(String code){
		this.code = code;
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
	
	private String getCode() {
		return code;
	}
	
	private String getCountry() {
		return country;
	}

	private String getName() {
		return name;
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
	
	private String getName2() {
		return name2;
	}
	
	private String getVatCode() {
		return vatCode;
	}

}
