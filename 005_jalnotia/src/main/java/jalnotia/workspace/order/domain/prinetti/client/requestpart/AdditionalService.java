package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

/**
 * Builds one Parcel.ParcelService element holding a numeric service code; only a code above zero
 * produces an element.
 */
public class AdditionalService extends XMLRequestElement{

	int code;
	String spec1;
	String spec2;
	String spec3;
	String specName1;
	String specName2;
	String specName3;
	
	/**
	 * A null or empty code is stored as 0, so getElement returns null; non-numeric text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public AdditionalService(String code) {
		setCode(code);
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.order.domain.prinetti.client.requestpart.XMLRequestElement#getElement()
	 */
	@Override
	public Element getElement() throws ParserConfigurationException {
		
			/* Create base document & element */
			Document doc = XMLTransformer.createDocument();
			
			/* Create root element */
			Element root = doc.createElement("Parcel.ParcelService");
			
			/* Add root to document */
			doc.appendChild(root);
			
			/* Create 'Servicecode' child element */
			Element serviceCode = doc.createElement("ParcelService.Servicecode");
			
			/* Add in the Servicecode text */
			serviceCode.setTextContent(Integer.toString(getCode()));
			
			/* Add 'Servicecode' to root */
			root.appendChild(serviceCode);
		
			/* Only a positive service code yields an element */
			if(code>0)
				return root;
			else
				return null;
	}

	/**
	 * For example "3101" is stored as 3101 and "" as 0.
	 */
	private void setCode(String code){
		if(code == null || code.equals(""))
			this.code=0;
		else
			this.code = Integer.parseInt(code);
	}

	private int getCode() {
		return code;
	}
	
}
