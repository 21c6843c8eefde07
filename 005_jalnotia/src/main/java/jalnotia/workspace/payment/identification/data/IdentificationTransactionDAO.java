package jalnotia.workspace.payment.identification.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.payment.identification.domain.SearchConditions;

/**
 * getSubResult and getResultSize take the same SearchConditions, so the count matches the paged
 * results. getTotalNumberOfTransactions ignores all conditions.
 */
public interface IdentificationTransactionDAO extends DAO<IdentificationTransaction> {
	
	/**
	 * Gets a subset of results based on given paging values and given search conditions
	 * 
	 * @param firstResult index of the first record to be fetched
	 * @param maxResults maximum number of records to be fetched
	 * @param conditions used as search conditions
	 * @return a subset of results based on given paging values and given search conditions
	 */
	public List<IdentificationTransaction> getSubResult(int firstResult, int maxResults, SearchConditions conditions);
	
	
	/**
	 * Gets a complete size of the result set based on given search conditions.
	 * @param conditions used as search conditions
	 * @return a complete size of the result set based on given search conditions
	 */
	public int getResultSize(SearchConditions conditions);
	
	/**
	 * Retrieves the complete size of the transactions table.
	 * @return the complete size of the transactions table.
	 */
	public int getTotalNumberOfTransactions();

}
