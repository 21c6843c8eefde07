/*
 * Base for paged product results. It keeps an optional page size, capped at SEARCH_MAX_RESULTS,
 * and a page number clamped to the page count, while subclasses supply list() and size().
 * setPageNumber calls pageAmount, which calls size(), so the page size should be set before the
 * page number and a subclass must report its size before a page is chosen. It also offers a
 * recursive Hibernate query that collects descendant product groups, and a helper that turns
 * groups into their ids.
 */
package jalnotia.products.domain.productresult;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;

public abstract class AbstractProductResult implements ProductResult {

	private static final Logger logger = Logger.getLogger(AbstractProductResult.class);
	
	public static final int SEARCH_MAX_RESULTS = 500;

	private Integer pageSize = null;
	private Integer pageNr = null;

	/**
	 * Zero or a negative value turns paging off. 800 becomes 500, and 20 stays 20.
	 */
	public void setPageSize(int pageSize) {
		if (pageSize <= 0) {
			this.pageSize = null;
		} else if (pageSize > SEARCH_MAX_RESULTS) {
			this.pageSize = new Integer(SEARCH_MAX_RESULTS);
		} else {
			this.pageSize = new Integer(pageSize);
		}
	}

	public int getPageSize() {
		if (pageSize == null) {
			return 0;
		}
		return pageSize.intValue();
	}

	public boolean isPaged() {
		return pageSize != null;
	}

	/**
	 * Clamps into the range 1 to pageAmount. With 3 pages, 7 becomes 3. An empty paged result has
	 * 0 pages, so the value drops to 0 and then rises to 1.
	 */
	public void setPageNumber(int pageNum)  {
		int pageAmount = pageAmount();

		if (pageNum > pageAmount)
			pageNum = pageAmount;

		if (pageNum < 1)
			pageNum = 1;

		pageNr = new Integer(pageNum);
	}

	/**
	 * Page numbers start at 1, and 1 is also the value before any page is set.
	 */
	public int getPageNumber() {
		if (pageNr == null) {
			return 1;
		}
		return pageNr.intValue();
	}

	/**
	 * Rounds up. 45 items at page size 20 give 2 full pages plus 1, making 3. 40 items give 2, and
	 * 0 items give 0.
	 */
	public int pageAmount() {
		if (!isPaged())
			return 1;

		int fullPages = size() / getPageSize();
		if (size() % getPageSize() == 0)
			return fullPages;

		return fullPages + 1;
	}

	/**
	 * Method to recursively find all child groups of the given parent groups.
	 * 
	 * @param pSession -
	 *            the product session whose Hibernate session is queried
	 * @param parents -
	 *            the groups to find child groups from
	 * @param onlyVisible -
	 *            flag to require visibility for the child groups
	 * @return a List with all found child groups
	 */
	public static List<ProductGroup> findAllChildGroups( ProductSession pSession, Collection<ProductGroup> parents, boolean onlyVisible ) {
	    return findAllChildGroups( pSession.getSession(), parents, onlyVisible );
	}
	
	/**
	 * Each level queries the children of the previous level's groups and appends all deeper
	 * descendants after the direct children. Recursion stops at a level with no results. With
	 * onlyVisible, the filter applies at every level, so children of a hidden group are never
	 * reached.
	 */
	private static List<ProductGroup> findAllChildGroups( Session hSession, Collection<ProductGroup> parents, boolean onlyVisible ) {
		Query q;
		
		if( onlyVisible )
			q = hSession.createQuery( "select g from jalnotia.products.domain.ProductGroup as g where g.parent in (:parents) and g.visible = true" );
		else
			q = hSession.createQuery( "select g from jalnotia.products.domain.ProductGroup as g where g.parent in (:parents)" );

		q.setCacheable( true );
		q.setParameterList( "parents", parents );

		// The debug text lists the parent group ids and is only built when debug logging is on.
		if( logger.isDebugEnabled() ) {
			StringBuffer b = new StringBuffer( "query: '" + q.getQueryString() + "'" );
			b.append( "  params:" );
			for( ProductGroup g : parents ) 
				b.append( "<GID=" + g.getId() + ">" );

			logger.debug( b.toString() );
		}

		List<ProductGroup> groups = q.list();

		if( groups.size() > 0 )
			groups.addAll( findAllChildGroups( hSession, groups, onlyVisible ) );

		return groups;
	}

	
	/**
	 * True only for an unpaged result with more than 500 items.
	 */
	public boolean isLimited() {
		return !isPaged() && size() > SEARCH_MAX_RESULTS;
	}

	public abstract List list();

	public abstract int size();
	
	/**
	 * Collects the ids in iteration order into a new list, one per group, with duplicates kept.
	 */
	protected Collection getIdsFromProductGroups(Collection productGroups) {
		List ids = new LinkedList();
		Iterator it = productGroups.iterator();
		
		while (it.hasNext()) {
			ProductGroup pg = (ProductGroup) it.next();
			ids.add(pg.getId());
		}
		
		return ids;
	}
	
	
}
