/*
 * Builds the ROUTING header element of a request from three numbers and a key. The constructor
 * stores them, and getElement writes six children in a fixed order: Target, Source, Account, Key,
 * Id and Mode. Target and Id are constants rather than fields, written as 1 and 0 on every call.
 */
package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

public class Routing extends XMLRequestElement {

	/* Root attributes */
	int source;
	int account;
	String key;
	int mode;

	private int getAccount() {
		return account;
	}

	private String getKey() {
		return key;
	}

	private int getMode() {
		return mode;
	}

	private int getSource() {
		return source;
	}

	public Routing(int source, int account, String key, int mode){
		/* Initialize object */
		setSource(source);
		setAccount(account);
		setKey(key);
		setMode(mode);
	}
	
	/**
	 * @see jalnotia.workspace.order.domain.prinetti.client.requestpart.XMLRequestElement#getElement()
	 */
	@Override
	public Element getElement() throws ParserConfigurationException {

		/* Create base document & element */
		Document doc = XMLTransformer.createDocument();
		
		/* Create root element */
		Element root = doc.createElement("ROUTING");
		
		/* Add root to document */
		doc.appendChild(root);
		
		/* Create 'Routing.Target' */
		Element targetElem = doc.createElement("Routing.Target");
		
		/* Add in the Routing.target text, always 1 */
		targetElem.setTextContent(Integer.toString(1));
		
		root.appendChild(targetElem);
		
		/* Create Element 'Routing.Source' */
		Element sourceElem = doc.createElement("Routing.Source");
		// The int fields are written in decimal with Integer.toString. A source of 42 gives the
		// text 42, and a negative value keeps its minus sign. No padding is added.
		sourceElem.setTextContent(Integer.toString(getSource()));
		root.appendChild(sourceElem);
		
		/* Create Element 'Routing.Account' */
		Element accountElem = doc.createElement("Routing.Account");
		accountElem.setTextContent(Integer.toString(getAccount()));
		root.appendChild(accountElem);
		
		/* Create Element 'Routing.Key' */
		Element keyElem = doc.createElement("Routing.Key");
		// The key is the only string field, and it is written as given.
		keyElem.setTextContent(getKey());
		root.appendChild(keyElem);	
		
		Element idElem = doc.createElement("Routing.Id");
		idElem.setTextContent(Integer.toString(0));
		root.appendChild(idElem);	
		
		Element modeElem = doc.createElement("Routing.Mode");
		modeElem.setTextContent(Integer.toString(getMode()));
		root.appendChild(modeElem);	
	
	 // The root belongs to this method's document, so it must be imported before it is added to
	 // another one.
	 return root;
	}

	private void setAccount(int account) {
		this.account = account;
	}
	
	private void setKey(String key) {
		this.key = key;
	}

	private void setMode(int mode) {
		this.mode = mode;
	}
	
	private void setSource(int source) {
		this.source = source;
	}

}
