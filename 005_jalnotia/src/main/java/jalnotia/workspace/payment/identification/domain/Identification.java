/*
 * Abstract base for an identification method. It holds the method's stored settings (name,
 * description, active flag and a parameter map) and declares the provider-specific steps that each
 * subclass supplies: building the outgoing form, formatting and reading the stamp, checking the
 * method code and reading the result. The shared flow is readIdentificationWithCheck. It parses
 * the numeric "result" request parameter, and when that says IDENTIFIED, it requires the stamp in
 * the request to equal the stamp formatted from the transaction and readMethodCode to accept the
 * request before handing off to the subclass's readIdentificationResult. A failed check returns
 * PENDING rather than throwing.
 */
package jalnotia.workspace.payment.identification.domain;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;
import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

/**
 * <p>
 * Abstract base for all 3rd party services that can be used for user identfication.
 * </p>
 * 
 */
public abstract class Identification extends AbstractIdentifiable {
	private static Logger logger = Logger.getLogger(Identification.class);
 
	/** id */  
	private Long id;
	
	/** Identification code of the method */
	private String code;
	
	/** name */ 
	private String name;
	
	/** description */
	private String description;
	
	/** is this method in use or not */ 
	private boolean active;
	
	/** identification parameters */
	private Map<String, String> parameters;
	
	/** Parameter names needed in identification form */
	protected final String[] GATEWAY_PARAMETERS = new String[] {ORGANIZATION_ID,CUSTOMER_NAME,CUSTOMER_ID,ID_TYPE,TIMESTAMP,STAMP,IDNBR,IDENTIFICATIONSTATUS,IDENTIFICATION_ID, PROVIDER_ID};
	
	/**
	 * These are request and form parameter names; GATEWAY_PARAMETERS above lists these ten, while
	 * HASH and IDENTIFICATIONFORM below are not part of it.
	 */
	public static final String ORGANIZATION_ID = "Organization";
	public static final String CUSTOMER_NAME = "CustomerName";
	public static final String CUSTOMER_ID = "CustomerId";
	public static final String ID_TYPE = "IdType";
	public static final String TIMESTAMP = "TimeStamp";
	public static final String STAMP = "Stamp";
	public static final String IDNBR = "IdNbr";
	public static final String IDENTIFICATIONSTATUS = "IdentificationStatus";
	public static final String IDENTIFICATION_ID = "IdentificationId";
	public static final String PROVIDER_ID = "ProviderId";
		
	public static final String HASH = "Hash";
	public static final String IDENTIFICATIONFORM = "identificationform";
	public static final String CHARSET = "ISO-8859-1";
	
	public abstract String getCode();
	
	public abstract String getButton();	
	
	/**
	 * Reads identification result from request.
	 * @param req request bringing the identification result
	 * @param transaction transaction to be used
	 * @return status of the identification transaction
	 * @throws IdentificationException
	 */
	public abstract IdentificationResult readIdentificationResult(HttpServletRequest req, IdentificationTransaction transaction) throws IdentificationException;
	
	/**
	 * Creates the identification form for this identification method.
	 * @param transaction the transaction to be used
	 * @param returnUrl the url the identification service will redirect to
	 * @param idType the type of identification (id_type)
	 * @return form identification form
	 * @throws IdentificationException
	 */
	public abstract Form getIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException;
	
	/**
	 * Must produce exactly the string that readStamp extracts from a genuine return request,
	 * because checkTimeStamp compares the two with equals.
	 */
	public abstract String formatStamp(IdentificationTransaction transaction);
	
	/**
	 * Returning false makes readIdentificationWithCheck turn an IDENTIFIED result into PENDING
	 * without calling readIdentificationResult.
	 */
	public abstract boolean readMethodCode(HttpServletRequest req, IdentificationTransaction transaction);
	
	public abstract URL createRedirectURL(HttpServletRequest req, String returnUrl, IdentificationTransaction transaction, String packageId, IdentificationResult result) throws MalformedURLException, UnsupportedEncodingException;

	public abstract String readStamp(HttpServletRequest req);
	
	//GETTERS AND SETTERS
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getId() {
		return this.id;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Returns the stored map itself, or null until a map is set or a first parameter is added.
	 */
	public Map<String, String> getParameters() {
		return this.parameters;
	}	
	
	protected void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getIdentificationParameter(String parameter) {
		return getParameters().get(parameter);
	}
	
	/**
	 * Creates the map on first use, so parameters can be added without a prior setParameters call;
	 * putting an existing key replaces its earlier value.
	 */
	public void setIdentificationParameter(String parameter, String value) {
		if (this.parameters == null) {
			this.parameters = new HashMap<>();
		}
		this.parameters.put(parameter, value);
	}
	
public Date getTimeStamp(IdentificationTransaction transaction) {
	return transaction.getTime();
}

	/**
	 * The stamp read from the request is the received value and formatStamp gives the expected
	 * one; a missing request stamp fails without a log entry, while a mismatch is logged with both
	 * values.
	 */
	private boolean checkTimeStamp(IdentificationTransaction transaction, HttpServletRequest req) {
		String requestStamp = readStamp(req);
		String databaseStamp = formatStamp(transaction);

		boolean ok = false;
		
		if(requestStamp == null){
			return false;
		}
		ok = requestStamp.equals(databaseStamp);
		if(!ok){
			logger.warn("Identification timestamp doesn't match for identification transaction ["+transaction.getId()+"]: expected '"+databaseStamp+"' was '"+requestStamp+"'.");
		}
		return ok;
	}
	
	/**
	 * The stamp and method-code checks run only when the request claims IDENTIFIED, and results
	 * such as CANCELLED or FAILED go straight to the subclass. The value returned comes from the
	 * subclass's readIdentificationResult; the parsed result only decides whether the checks run.
	 * For example, result=1 with a wrong stamp returns PENDING without calling the subclass.
	 */
	public IdentificationResult readIdentificationWithCheck(IdentificationTransaction transaction, HttpServletRequest req) throws IdentificationException{
		IdentificationResult result = getIdentificationResultFromRequest(req, transaction);
		if(result == IdentificationResult.IDENTIFIED){
			if(!checkTimeStamp(transaction, req))
				return IdentificationResult.PENDING;
			if(!readMethodCode(req, transaction))
				return IdentificationResult.PENDING;
		}
		return readIdentificationResult(req, transaction);
	}
	
	protected IdentificationResult getIdentificationResultFromRequest(HttpServletRequest req, IdentificationTransaction transaction) {
		try {
			// Integer.valueOf throws NumberFormatException for a missing parameter as well as for
			// non-numeric text, so both fall back to PENDING; a number outside 0 to 4, such as 7,
			// also maps to PENDING inside getIdentificationResult.
			return IdentificationResult.getIdentificationResult(Integer.valueOf(req.getParameter("result")));
		}
		catch (NumberFormatException e) {
			logger.warn("Identification result code for transaction [" + transaction.getId() + "] received in wrong format [" + req.getParameter("result") + "]");
		}
		return IdentificationResult.PENDING;
	}
}
