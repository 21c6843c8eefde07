package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * Provides a superclass for all XML-based request classes. Can create XML-based current object element to be inserted 
 * into a target XML document.
 */
public abstract class XMLRequestElement
{
	
	/**
	 * Return current XML object as an Element inside a document structure
	 * @return XML representation of the object
	 */
	public abstract Element getElement() throws ParserConfigurationException;
}
