package jalnotia.workspace.order.domain.prinetti.client;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Abstract class, which defines the interface for Prinetti requests.
 */
public abstract class PrinettiRequest {
	
	/**
	 * Returns string ready to be sent to Prinetti server for processing.
	 * 
	 * @return string
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public abstract String getRequestString() throws IOException, ParserConfigurationException;
}
