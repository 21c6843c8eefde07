/*
 * Runs the two-step exchange with the Prinetti server. A shipment request built from routing,
 * sender, receiver and parcel is posted as XML, and its response is parsed and checked; on success
 * its reference and tracking code feed a printing request whose response file text is returned.
 * Failures return a label key from the errors table instead of throwing, and mark the client, so
 * callers must check hasErrors() after execute() to tell file text from an error key.
 * getTrackingCode() is filled once the first step succeeds, even if printing then fails.
 */
package jalnotia.workspace.order.domain.prinetti.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

import jalnotia.workspace.order.domain.prinetti.client.requestpart.Parcel;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Receiver;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Routing;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Sender;

public class PrinettiClient {

	/**
	 * The base address is read once at class load from the prinetti.url system property. The paths
	 * below are appended directly, so the value must end with a slash: a value ending in /api
	 * gives /apiimport.php.
	 */
	private final static String PRINETTI_URL = System.getProperty("prinetti.url", "https://echannel.prinetti.net/");
	private final static String SHIPMENT_REQUEST_LINK = PRINETTI_URL + "import.php";
	private final static String PRINTING_REQUEST_LINK = PRINETTI_URL + "returnPdf.php";
	private Routing routing;
	private Sender sender;
	private String trackingCode;
	private Receiver receiver;
	private Parcel parcel;
	private boolean hasErrors;
	/**
	 * Maps the numeric response status to a label key. Like the maps in Variables it is static but
	 * filled by an instance initializer, which has already run by the time execute() is called,
	 * since execute() needs a constructed client.
	 */
	private static Map<Integer, String> errors = Collections.synchronizedMap(new HashMap<Integer, String>());
	
	{
		errors.put(100, "label.prinetti_responce_error_0");
		errors.put(110, "label.prinetti_responce_error_1");
		errors.put(120, "label.prinetti_responce_error_2");
		errors.put(130, "label.prinetti_responce_error_3");
		errors.put(140, "label.prinetti_responce_error_4");
		errors.put(150, "label.prinetti_responce_error_5");
		errors.put(160, "label.prinetti_responce_error_6");
		errors.put(170, "label.prinetti_responce_error_7");
		errors.put(180, "label.prinetti_responce_error_8");
		errors.put(190, "label.prinetti_responce_error_9");
		errors.put(200, "label.prinetti_responce_error_10");
		errors.put(210, "label.prinetti_responce_error_11");
		errors.put(500, "label.prinetti_responce_error_12");
		errors.put(510, "label.prinetti_responce_error_13");
		errors.put(520, "label.prinetti_responce_error_14");
		errors.put(521, "label.prinetti_responce_error_15");
		errors.put(522, "label.prinetti_responce_error_16");
		errors.put(523, "label.prinetti_responce_error_17");
		errors.put(524, "label.prinetti_responce_error_18");
		errors.put(525, "label.prinetti_responce_error_19");
		errors.put(526, "label.prinetti_responce_error_20");
		errors.put(527, "label.prinetti_responce_error_21");
		errors.put(528, "label.prinetti_responce_error_22");
		errors.put(529, "label.prinetti_responce_error_23");
		errors.put(530, "label.prinetti_responce_error_24");
		errors.put(531, "label.prinetti_responce_error_25");
		errors.put(532, "label.prinetti_responce_error_26");
		errors.put(533, "label.prinetti_responce_error_27");
		errors.put(534, "label.prinetti_responce_error_28");
		errors.put(535, "label.prinetti_responce_error_29");
		errors.put(536, "label.prinetti_responce_error_30");
		errors.put(537, "label.prinetti_responce_error_31");
		errors.put(1000, "label.prinetti_responce_error_32");
		errors.put(1001, "label.prinetti_responce_error_33");
		errors.put(1002, "label.prinetti_responce_error_34");
	}
	
	public PrinettiClient(Routing routing, Sender sender, Receiver receiver, Parcel parcel) {
		this.setRouting(routing);
		this.setSender(sender);
		this.setReceiver(receiver);
		this.setParcel(parcel);
		hasErrors = false;
	}

	/**
	 * Sends two requests to Prinetti (the first creates the shipment and the second requests the label), gets their
	 * responses and returns the pdf string from the second response. In case of errors coming from Prinetti
	 * it breaks and returns the error message as content.
	 * 
	 * @return pdf string
	 * @throws Exception
	 */
	public String execute() throws Exception {
		PrinettiShipmentRequest shipmentRequest = new PrinettiShipmentRequest(
				getRouting(), 
				getSender(), 
				getReceiver(), 
				getParcel());
		// Exceptions from building or sending the request propagate out of execute(); only parse
		// failures and non-zero statuses are turned into error keys.
		String responceString = this.sendRequest(SHIPMENT_REQUEST_LINK, shipmentRequest.getRequestString());
		
		PrinettiResponse responce = new PrinettiResponse(responceString);
		// A null document means the body was not parseable XML, and this case returns the key
		// stored under 1002.
		if (responce.getDoc() == null) {
			this.setHasErrors(true);
			return errors.get(1002);
		}
		int errorCode = responce.getStatusCode();
		// Any positive status counts as an error. A status missing from the table, such as 300,
		// yields null while hasErrors is still set.
		if (errorCode > 0) {
			this.setHasErrors(true);
			return errors.get(errorCode);
		}
		
		// Reference and tracking code are read only after the status check passes, because each is
		// looked up by tag name and item(0) would be null on a response without that element.
		String reference = responce.getReference();
		String trackingCode = responce.getTrackingCode();
		this.setTrackingCode(trackingCode);
		
		// The printing request reuses the same routing, so both calls go out under the same
		// routing element.
		PrinettiPrintingRequest printingRequest = new PrinettiPrintingRequest(getRouting(), trackingCode, reference);
		String responseString2 = this.sendRequest(PRINTING_REQUEST_LINK, printingRequest.getRequestString());
		PrinettiResponse response2 = new PrinettiResponse(responseString2);
		if (response2.getDoc() == null) {
			this.setHasErrors(true);
			return errors.get(1002);
		}
		int errorCode2 = response2.getStatusCode();
		if (errorCode2 > 0) {
			this.setHasErrors(true);
			return errors.get(errorCode2);
		}
		return response2.getPDFstring();
	}
	
	/**
	 * Indicates if there were any problems while receiving/handling a response
	 * 
	 * @return true/false
	 */
	public boolean hasErrors() {
		// execute() only ever sets this flag to true, so after one failed call it stays true for
		// later calls on the same client.
		return hasErrors;
	}
	
	/**
	 * Sets up http request coming from the request string and link and then returns the response as string.
	 * 
	 * @param link Link where request has to be sent
	 * @param requestString String to send
	 * @return Response string
	 * @throws HttpException
	 * @throws IOException
	 */
	private String sendRequest(String link, String requestString) throws HttpException, IOException {
		// A new HttpClient is made for each call, so nothing is shared between the shipment and
		// printing requests.
		HttpClient httpClient = new HttpClient();
		PostMethod request = new PostMethod(link);
		request.setRequestEntity(new StringRequestEntity(requestString, "text/xml", "UTF-8"));
		try {
			httpClient.executeMethod(request);
			// Decodes the body with the charset declared by the response, then copies it one char
			// at a time into a buffer that starts at 1024 chars and grows as needed.
			Reader reader = new InputStreamReader(request.getResponseBodyAsStream(), request.getResponseCharSet());
			int charValue = 0;
			StringBuffer sb = new StringBuffer(1024);
			while ((charValue = reader.read()) != -1) {
				sb.append((char) charValue);
			}
			return sb.toString();
		} finally {
			// Runs whether reading succeeds or throws, so the connection is handed back in both
			// cases.
			request.releaseConnection();
		}
	}
	
	private void setParcel(Parcel parcel) {
		this.parcel = parcel;
	}
	
	private void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}
	
	private void setRouting(Routing routing) {
		this.routing = routing;
	}
	
	private void setSender(Sender sender) {
		this.sender = sender;
	}
	
	private Parcel getParcel() {
		return parcel;
	}
	
	private Receiver getReceiver() {
		return receiver;
	}
	
	private Routing getRouting() {
		return routing;
	}
	
	private Sender getSender() {
		return sender;
	}
	
	private void setHasErrors(boolean hasErrors) {
		this.hasErrors = hasErrors;
	}

	/**
	 * Returns tracking code returned by Prinetti.
	 * @return trackingCode (String)
	 */
	public String getTrackingCode() {
		return trackingCode;
	}
	
	private void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}
}
