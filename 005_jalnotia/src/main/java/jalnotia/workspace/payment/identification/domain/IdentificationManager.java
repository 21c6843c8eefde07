package jalnotia.workspace.payment.identification.domain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;

public interface IdentificationManager {

	// TRANSACTION
	
	public IdentificationTransaction loadTransaction(Long id);

	public int getTotalNumberOfTransactions();
	
	public void saveTransaction(IdentificationTransaction transaction);
	
	/** Queries only the subset wanted defined in the SearchConditions object.*/
	public List<IdentificationTransaction> getSubResult(int start, int fullPageSize, SearchConditions conditions);

	/** Returns only the size of the result without returning any data. */
	public int getResultSize(SearchConditions conditions);
	
	// METHOD
	
	/**
	 * List all identification methods.
	 * @return List all methods supported by this system 
	 */
	public List<Identification> loadAllMethods();
	
	public List<Identification> loadActiveMethods();
	
	public void save(Identification method);
	
	/**
	 * Throws rather than returning null when no method has this id.
	 */
	public Identification loadMethodById(Long id) throws IdentificationException;
	
	/**
	 * Throws for a null code as well as for an unknown one.
	 */
	public Identification loadMethodByCode(String paymentCode) throws IdentificationException;
	
	// FORM
	
	/**
	 * This method may be called to create the identification form. 
	 * @param transaction The used transaction
	 * @param returnUrl The URL where the user is sent with the confirmation check
	 * @param idType The type of identification
	 * @return the identification form
	 * @throws IdentificationException
	 */
	public Form loadIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException;

	/**
	 * Also updates the transaction's status, adds a RECEIVED history entry and saves the
	 * transaction.
	 */
	public IdentificationResult readIdentificationResult(HttpServletRequest req, IdentificationTransaction transaction) throws IdentificationException;

	/**
	 * Loads the check key that is to be used as secret between this site and the identification
	 * service.
	 */
	public String getCheckKey(String tenant);

	public void setCheckKey(String tenant, String key);
	
	/**
	 * Stored per tenant as an option.
	 */
	public String getIdentificationType(String tenant);
	
	public void setIdentificationType(String tenant, String identificationType);
	
}
