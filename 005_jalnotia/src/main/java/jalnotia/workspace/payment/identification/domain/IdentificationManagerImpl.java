/*
 * Implements identification management by delegating storage to two DAOs taken from the factory,
 * one for methods and one for transactions, and per-tenant settings to Options. The transaction
 * lifecycle writes a history entry at each stage: saveTransaction adds CREATED,
 * loadIdentificationForm adds SENT with the generated form, and readIdentificationResult adds
 * RECEIVED with a dump of the callback request. Each of these steps saves the transaction
 * afterwards. readIdentificationResult also maps the method's verdict onto the transaction status.
 */
package jalnotia.workspace.payment.identification.domain;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;

import jalnotia.sse.Options;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.domain.Manager;
import jalnotia.workspace.payment.identification.data.IdentificationDAO;
import jalnotia.workspace.payment.identification.data.IdentificationTransactionDAO;

public class IdentificationManagerImpl extends Manager implements IdentificationManager {

	private IdentificationDAO dao;
	private IdentificationTransactionDAO tdao;
	
	public IdentificationManagerImpl(WorkspaceDAOFactory daoFactory) {
		super(daoFactory);
		this.dao = daoFactory.getIdentificationDAO();
		this.tdao = daoFactory.getIdentificationTransactionDAO();
	}
	
	// METHOD
	
	public IdentificationTransaction loadTransaction(Long id) {
		return this.tdao.load(id);
	}
	
	/**
	 * Adds a CREATED entry on every call, so saving the same transaction again records another
	 * CREATED entry.
	 */
	public void saveTransaction(IdentificationTransaction transaction) {
		// add the created event
		transaction.addHistoryItem(new IdentificationHistory(IdentificationHistoryType.CREATED, ""));
		this.tdao.save(transaction);
	}
	
	public List<Identification> loadAllMethods() {
		return this.dao.load();
	}
	
	public List<Identification> loadActiveMethods() {
		return this.dao.loadActive();
	}
	
	public void save(Identification identification) {
		this.dao.save(identification);
	}
	
	public Identification loadMethodById(Long id) throws IdentificationException {
		Identification identification = this.dao.load(id);
		if (identification == null) {
			throw new IdentificationException("IdentificationMethod with given id does not exist [" + id + "]");
		}
		return identification;
	}
	
	public Identification loadMethodByCode(String code) throws IdentificationException {
		if (code == null) {
			throw new IdentificationException("Identification code cannot be null!");
		}
		
		Identification identification = this.dao.loadByCode(code);
		
		if (identification == null) {
			throw new IdentificationException("Unknown identification method with code [" + code + "]");
		}
		return identification;
	}
	
	// FORM
	
	public Form loadIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException {
		Identification identification = this.dao.loadByCode(transaction.getIdentificationMethod());
		Form form = identification.getIdentificationForm(transaction, returnUrl, idType);
		
		// add to the history that identification form is sent to user
		String details = form != null ? form.toString() : ""; 
		// The SENT entry stores the form's HTML as its details, or an empty string when the method
		// returns no form.
		transaction.addHistoryItem(new IdentificationHistory(IdentificationHistoryType.SENT, details));
		this.tdao.save(transaction);
		return form;
	}

	/**
	 * The key is kept per tenant under the option name identification_api_hash_key, which
	 * setCheckKey writes.
	 */
	public String getCheckKey(String tenant) {
		return Options.get(tenant, "identification_api_hash_key");
	}

	public void setCheckKey(String tenant, String key) {
		Options.set(tenant, "identification_api_hash_key", key);
	}

	public String getIdentificationType(String tenant){
		return Options.get(tenant, "identification_type");
	}
	
	public void setIdentificationType(String tenant, String identificationType){
		Options.set(tenant, "identification_type", identificationType);
	}
	
	public List<IdentificationTransaction> getSubResult(int firstResult, int maxResults, SearchConditions conditions) {
		return this.tdao.getSubResult(firstResult, maxResults, conditions);
	}

	public int getResultSize(SearchConditions conditions) {
		return this.tdao.getResultSize(conditions);
	}
	
	public int getTotalNumberOfTransactions( ) {
		return this.tdao.getTotalNumberOfTransactions();
	}

	public IdentificationResult readIdentificationResult(HttpServletRequest req, IdentificationTransaction transaction) throws IdentificationException{
		// Throws IdentificationException when the transaction's method code is null or matches no
		// stored method, before any history or status changes.
		Identification method = loadMethodByCode(transaction.getIdentificationMethod());
		
		IdentificationResult resultCode = method.readIdentificationWithCheck(transaction, req);
		
		String details = getParameterString(req);
		
		// Once any history entry has recorded IDENTIFIED, later callbacks cannot change the
		// status, though their result is still logged and returned. For example, a first callback
		// with result 1 sets IDENTIFIED, and a later one with result 2 leaves the status
		// IDENTIFIED.
		if (!transaction.hasIdentified()) { 
			switch (resultCode) {
			case IDENTIFIED:
				transaction.setStatus(IdentificationStatus.IDENTIFIED);
				break;
			case CANCELLED:
				transaction.setStatus(IdentificationStatus.CANCELLED);
				break;
			case FAILED:
				transaction.setStatus(IdentificationStatus.FAILED);
				break;
			// PENDING and FAILED_RETURN_MAC both leave the status untouched; only the MAC case
			// adds a marker to the details.
			case FAILED_RETURN_MAC:
				// status is left unchanged if MAC check failed
				details += " (MAC check failed)";
				break;
			default: break;
			}
		}

		// Added after the status update, so the RECEIVED entry captures the new status, which is
		// what hasIdentified checks on later callbacks.
		transaction.addHistoryItem(new IdentificationHistory(IdentificationHistoryType.RECEIVED, details));
		this.tdao.save(transaction);
		return resultCode;
	}

	/**
	 * Builds the log text as the request URL and a question mark, followed by one line per
	 * parameter with multiple values joined by commas. For example, a request to /return with
	 * result=1 and a=x&a=y gives '/return?' followed by the lines 'result=1' and 'a=x,y'.
	 */
	private String getParameterString(HttpServletRequest req) {
		StringBuffer buffer = req.getRequestURL();
		buffer.append("?");
		Enumeration enumeration = req.getParameterNames();
		while (enumeration.hasMoreElements()) {
			buffer.append("\n"); 
			String name = (String) enumeration.nextElement();
			buffer.append(name).append('=');
			String[] values = req.getParameterValues(name);
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					buffer.append(',');
				}
				buffer.append(values[i]);
			}
		}
		return buffer.toString();
	}
}
