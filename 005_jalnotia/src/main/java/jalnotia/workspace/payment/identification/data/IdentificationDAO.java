package jalnotia.workspace.payment.identification.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.workspace.payment.identification.domain.Identification;

/**
 * Identification storage with extra lookups for active entries and for a single entry by code.
 */
public interface IdentificationDAO extends DAO<Identification> {
	
	/**
	 * @return the loaded activated Identifications.
	 */
	public List<Identification> loadActive();
	
	
	/**
	 * Loads an identification from the persistent storage database
	 * @param code the identification code
	 * @return the loaded Identification, null if the identification was not found
	 */
	public Identification loadByCode(String code);

}
