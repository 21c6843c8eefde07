/*
 * Holds the criteria of an advanced product search: a set of search variables, the product groups
 * to search under, item codes to leave out, and a group code and gid. The collections are filled
 * through null-checked methods that log an error and throw NullPointerException on null. Ordering
 * is allowed on any property and is ascending by default. Choosing an order property turns off the
 * default-ordering flag.
 */
package jalnotia.workspace.product.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.data.Filter;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;

public class AdvancedSearchFilter extends Filter<Product>  {

	private static final Logger logger = Logger.getLogger(AdvancedSearchFilter.class);
	
	private String groupCode;
	private Long gid;
	private List<ProductGroup> searchRoots;
	private List<String> excludedItemCodes;
	private Set<SearchVariable> searchVariables;
	private boolean defaultOrdering;
	
	/**
	 * Starts with an empty variable set, an empty root list and default ordering on; the excluded
	 * code list stays null until addExcludedItemCodes is called.
	 */
	public AdvancedSearchFilter() {
		setSearchVariables(new HashSet<SearchVariable>());
		searchRoots = new LinkedList<ProductGroup>();
		defaultOrdering = true;
	}
	
	public void addSearchVariable(SearchVariable searchVariable) {
		if (searchVariable == null) {
			String msg = "The searchVariable to be added cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		} else {
			this.getSearchVariables().add(searchVariable);
		}
	}
	
	public void addSearchRoots(Collection<ProductGroup> searchRoots) {
		if (searchRoots == null) {
			String msg = "The searchRoots to be added cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		} else {
			// Appends the elements, so repeated calls accumulate roots; the passed collection
			// itself is not stored.
			this.searchRoots.addAll(searchRoots);
		}
	}
	
	/**
	 * Despite its name, this replaces the excluded list with the given one rather than appending,
	 * and a null list throws.
	 */
	public void addExcludedItemCodes(List<String> excludedItemCodes) {
		this.setExcludedItemCodes(excludedItemCodes);
	}
	
	public Set<SearchVariable> getSearchVariables() {
		return searchVariables;
	}
	
	private void setSearchVariables(Set<SearchVariable> searchVariables) {
		if (searchVariables == null) {
			String msg = "The searchVariables to be added cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		} else {
			this.searchVariables = searchVariables;
		}
	}
	
	public List<ProductGroup> getSearchRoots() {
		return searchRoots;
	}

	@Override
	protected boolean isDefaultOrderingAscending(String property) {
		return true;
	}

	@Override
	public boolean isOrderingPossible(String property) {
		return true;
	}

	public Long getGid() {
		return gid;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public List<String> getExcludedItemCodes() {
		return excludedItemCodes;
	}

	private void setExcludedItemCodes(List<String> excludedItemCodes) {
		if (excludedItemCodes == null) {
			String msg = "The excludedItemCodes to be added cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		} else {
			this.excludedItemCodes = excludedItemCodes;
		}
	}
	
	public boolean isDefaultOrdering() {
		return defaultOrdering;
	}

	public void setDefaultOrdering(boolean defaultOrdering) {
		this.defaultOrdering = defaultOrdering;
	}

	@Override
	public void setOrderProperty(String property) {
		super.setOrderProperty(property);
		this.setDefaultOrdering(false);
	}
}
