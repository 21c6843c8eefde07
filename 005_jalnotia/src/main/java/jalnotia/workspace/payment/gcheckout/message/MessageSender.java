/*
 * Posts one GoogleCheckoutMessage to a configured URL and returns the parsed reply. The converter,
 * URL, merchant id and merchant key are set through setters and must all be non-null before
 * sendMessage is called. The id and key form the Basic Authorization header, the converter writes
 * the request body, and the same converter parses the response.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

import jalnotia.workspace.payment.gcheckout.crypto.BasicAuthentication;

public class MessageSender {

    private static Logger logger = Logger.getLogger(MessageSender.class);
	
    private MessageConverter converter;

    private URL sendUrl;

    private String merchantId;

    private String merchantKey;

    public void setConverter(MessageConverter converter) {
        this.converter = converter;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setSendUrl(URL sendUrl) {
        this.sendUrl = sendUrl;
    }

    public GoogleCheckoutMessage sendMessage(GoogleCheckoutMessage message) throws IOException, MessageRefusedException {

	// Every setting is checked before any connection opens, so a missing setter fails fast with
	// IllegalStateException.
	if (sendUrl == null)
	    throw new IllegalStateException("sendUrl not set!");

	if (merchantId == null)
	    throw new IllegalStateException("merchantId not set!");

	if (merchantKey == null)
	    throw new IllegalStateException("merchantKey not set!");
	
	if (converter == null)
	    throw new IllegalStateException("converter not set!");

	if (message == null)
	    throw new IllegalArgumentException("message cannot be null");

        logger.info("Sending message of type: "+message.getClass().getName());
	URLConnection uc = sendUrl.openConnection();
	uc.setDoInput(true);
	uc.setDoOutput(true);

	/* Set HTTP basic authentication header */
	BasicAuthentication auth = new BasicAuthentication(merchantId, merchantKey);
	uc.setRequestProperty("Authorization", auth.getHeader());
        uc.setRequestProperty("Content-Type", "application/xml; charset=" + converter.getEncoding());
        uc.setRequestProperty("Accept", "application/xml");
	// The body is written and its stream closed before the response is read; for an HTTP URL,
	// asking for the input stream is what completes the request.
	OutputStream out = uc.getOutputStream();
	try {
	    converter.writeMessage(message, out);
	    out.flush();
	} finally {
	    out.close();
	}

	InputStream in = null;

	try {

	    // Refusal is detected only by finding 400 in the exception text; any other failure, such
	    // as a 401 or 500, is rethrown as the plain IOException.
	    try {
		in = uc.getInputStream();
	    } catch (IOException ioe) {
		/*
		 * A response with status code 400 means the message was refused.
		 */
		if (ioe.getMessage().indexOf("400") != -1)
		    throw new MessageRefusedException(ioe);
		else
		    throw ioe;
	    }

	    /* Got http response*/
	    GoogleCheckoutMessage response = converter.readMessage(in);
	    // A null response, meaning the reply produced no objects, is logged as "null" and returned
	    // to the caller.
	    logger.info("Received response of type: "+((response != null) ? response.getClass().getName() : "null"));
	    return response;
	} finally {
	    // in stays null when getInputStream fails, so only a stream that was opened gets closed.
	    if (in != null)
		in.close();
	}
    }

}
