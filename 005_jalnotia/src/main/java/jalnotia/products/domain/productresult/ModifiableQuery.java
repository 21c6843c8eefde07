/*
 * Builds an AdvancedSearchFilter through setters and require* calls and runs it through
 * ProductManager, caching both the result size and the list. Once size() or list() has run, later
 * filter or paging changes don't reach the cached values. setPageNumber already triggers size()
 * through pageAmount, so all criteria and the page size should be set before choosing a page or
 * fetching. A paged fetch asks the manager for a single page and passes it the cached size.
 */
package jalnotia.products.domain.productresult;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.workspace.product.data.AdvancedSearchFilter;
import jalnotia.workspace.product.data.SearchMode;
import jalnotia.workspace.product.data.SearchVariable;
import jalnotia.workspace.product.domain.ProductManager;

public class ModifiableQuery extends AbstractProductResult {

	private static Logger logger = Logger.getLogger(ModifiableQuery.class);
	
	/**
	 * Cached result count, and null means it has not been queried yet.
	 */
	private Number sizeQueryResult;
	/**
	 * Cached list of the current fetch, and null means list() has not run yet.
	 */
	private List queryResult;
	
	private AdvancedSearchFilter aFilter;
	private ProductManager pManager;

	public ModifiableQuery(ProductManager pManager) {
		this.pManager = pManager;
		setSizeQueryResult(null);
		setQueryResult(null);
		setAdvancedSearchFilter(new AdvancedSearchFilter());
	}
	
	public void setOrderBy(String ob) {
		getFilter().setOrderProperty(ob.trim());
	}

	public void setOrderAscending(boolean orderAscending) {
		getFilter().setOrderAscending(orderAscending);
	}

	public void setSearchRoots(Collection<ProductGroup> searchRoots) {
		getFilter().addSearchRoots(searchRoots);
	}
	
	public void setProductGroupId(Long gid) {
		getFilter().setGid(gid);
	}
	
	public void setProductGroupCode(String groupCode) {
		getFilter().setGroupCode(groupCode);
	}
	
	
	private void setAdvancedSearchFilter(AdvancedSearchFilter aFilter) {
		this.aFilter = aFilter;
	}
	
	private AdvancedSearchFilter getFilter() {
		return aFilter;
	}
	
	private void setSizeQueryResult(Number numberOfResults) {
		sizeQueryResult = numberOfResults;
	}
	
	private Number getSizeQueryResult() {
		return sizeQueryResult;
	}
	
	private void setQueryResult(List results) {
		queryResult = results;
	}
	
	private List getQueryResult() {
		return queryResult;
	}
	
	/**
	 * Each require* call adds one SearchVariable. Min and max take a single value checked against
	 * several properties, while the exact, contains and starts-with forms take arrays of values.
	 */
	public void requireMin(String[] properties, String min) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.MINVALUE, min, properties));
	}

	public void requireMax(String[] properties, String max) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.MAXVALUE, max, properties));
	}

	public void requireExact(String[] properties, String[] values) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.EXACT, values, properties));
	}

	public void requireContains(String[] props, String[] values) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.CONTAINS, values, props));
	}

	public void requireStartsWith(String[] props, String[] values) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.STARTSWITH, values, props));
	}

	/**
	 * An option search names no property, so it passes an empty property array.
	 */
	public void requireOption(String value) {
		getFilter().addSearchVariable(
				new SearchVariable(SearchMode.OPTION, value, new String[0]));
	}
	
	/**
	 * A null or empty array leaves the filter untouched. Otherwise the codes are copied, in order,
	 * into a new list.
	 */
	public void requireExcludeSelectedProducts( String[] itemCodes) {
		if ( itemCodes != null && itemCodes.length > 0) {
			List<String> excludedItemCodes = new LinkedList<String>();
			for( int i = 0; i < itemCodes.length;i++) {
				excludedItemCodes.add( itemCodes[i] );
			}
			getFilter().addExcludedItemCodes(excludedItemCodes );
		}
	}
	
	public List list() {
		logger.debug("list() called");

		// Returns the first fetched list even if the page number changed afterwards.
		if (getQueryResult() != null) {
			return getQueryResult();
		}

		if (!isPaged()) {
			logger.debug("Fetching the result without paging.");
			setQueryResult(pManager.getProducts(getFilter()));
		} else {
			logger.debug("Fetching the paged result.");
			
			int pSize = super.getPageSize();
			// The page number here starts at 1 but the manager takes a zero-based index, so page 1
			// becomes index 0.
			int pIndex = getPageNumber() - 1;

			// The page is copied into a new list before it is cached.
			List<Product> result = new LinkedList<Product>();
			// size() loads the result size if it has not been fetched yet
			for (Product p : pManager.getProductsPage(getFilter(), size(), pSize, pIndex)) {
				result.add(p);
			}

			setQueryResult(result);		
		}

		return getQueryResult();
	}

	public int size() {

		// Runs the count query at most once per instance.
		if (getSizeQueryResult() != null) {
			return getSizeQueryResult().intValue();
		}

		setSizeQueryResult(new Integer(pManager.getSearchResultSize(getFilter())));
		return getSizeQueryResult().intValue();
	}	
	
	public void requireMin( String property, String value ) {
	    requireMin( toArray( property ), value );
	}
	
	public void requireMax( String property, String value ) {
	    requireMax( toArray( property ), value );
	}
	
	public void requireExact( String property, String value ) {
	    requireExact( toArray( property ), toArray( value ) );
	}
	
	public void requireStartsWith( String property, String value ) {
	    requireStartsWith( toArray( property ), toArray( value ) );
	}
	
	public void requireContains( String property, String value ) {
	    requireContains( toArray( property ), toArray( value ) );
	}
	
	/**
	 * A null value gives an empty array, so a null property or value passes no entries to the
	 * SearchVariable.
	 */
	private String[] toArray( String value ) {
	    if( value == null )
		return new String[] {};
	    
	    return new String[] { value };
	}
}
