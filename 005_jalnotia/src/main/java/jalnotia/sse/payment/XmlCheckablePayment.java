package jalnotia.sse.payment;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import jalnotia.sse.payment.transaction.PaymentTransaction;

/**<p>Interface payment methods which needs xml check of validity.</p>*/

public interface XmlCheckablePayment {
	
	public Document getCheckXml(PaymentTransaction transaction) throws IOException,
			ParserConfigurationException, SAXException;	
	
}
