/*
 * Builds Hibernate HQL count and result queries for product searches, then returns either a page
 * of distinct products or the total match count. Each public constructor fills sizeQuery and
 * resultQuery. The keyword constructors go through the two createFindWithKeywordQuery methods, the
 * group constructor writes a direct-children query, and one constructor takes both queries
 * ready-made. list() runs resultQuery with the paging state inherited from AbstractProductResult
 * and drops repeated products, while size() runs sizeQuery once and caches its Long. When no
 * search condition can be built, both queries are null, so list() returns an empty list and size()
 * returns 0.
 */
package jalnotia.products.domain.productresult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.util.Utils;

public class QueryProductResult extends AbstractProductResult {
	private static final Logger logger = Logger.getLogger(QueryProductResult.class);
	/**
	 * pSession is kept for findAllChildGroups, and hSession, taken from it, creates every query
	 * built here.
	 */
	ProductSession pSession;
	Session hSession;
	Query sizeQuery;
	/**
	 * Holds the count once size() has first run; it stays null until then, and later runs reuse it
	 * without querying again.
	 */
	Long sizeQueryResult;
	Query resultQuery;
	// Set by the keyword search, whose join can return a product on several rows.
	boolean duplicateRows;

	
	/**
	 * Shared first step of every public constructor; pSession must be non-null because its
	 * toString() and getSession() are called.
	 */
	private QueryProductResult(ProductSession pSession) {
		
		logger.debug(">> QueryProductResult(ProductSession pSession=[" + pSession.toString() + "])");
		
		
		this.pSession = pSession;
		hSession = pSession.getSession();
	}
	
	/**
	 * size() casts the first row of sizeQuery to Long, so the given count query must return one
	 * Long row.
	 */
	public QueryProductResult(ProductSession pSession, Query sizeQuery, Query resultQuery) {
				
		this(pSession);
		
		logger.debug(">> QueryProductResult(ProductSession pSession=[" + pSession.toString() + "], Query sizeQuery=[" + sizeQuery.toString() + "], Query resultQuery=[" + resultQuery.toString() + "])");
		
		this.sizeQuery = sizeQuery;
		this.resultQuery = resultQuery;
	}
	
	/**
	 * Create query with parameters.
	 * Query is returned with keyword,
	 * which is searched trough properties defined in ProductSettings
	 * Query returns all child groups for defined roots too.
	 * 
	 */
	public QueryProductResult(ProductSession pSession,
							  ProductSettings settings, 
                              String keyword, 
                              List<ProductGroup> roots, 
                              boolean onlyVisible) {
	    this(pSession);
	    
	    logger.debug(">> QueryProductResult(ProductSession pSession=[" + pSession.toString() + "], ProductSettings=[" + settings.toString() + "], String keyword=[" + keyword + "], List<ProductGroup> roots=[" + roots.toString() +  "], boolean onlyVisible=[" + onlyVisible + "])");
	    
	    // Both queries use the same filter and differ only in the select clause, so the count
	    // matches what list() can return; distinct keeps a product joined to several parent links
	    // from being counted twice.
	    sizeQuery = createFindWithKeywordQuery("select count(distinct product)",
	    									   settings,
	                                     	   keyword,
	                                     	   roots,
	                                     	   onlyVisible);
	    
	    resultQuery = createFindWithKeywordQuery("select product",
	    										settings,
												keyword,
												roots,
												onlyVisible);
	}	
	
	/**
	 * Create query with parameters.
	 * Query is returned with keywords
	 * in a list, which is searched trough
	 * properties defined in searchedProperties.
	 * Query returns all child groups for defined roots too.
	 * 
	 * @param pSession
	 * @param searchedProperties
	 * @param keywords
	 * @param roots
	 * @param onlyVisible
	 */
	public QueryProductResult(ProductSession pSession,
							  Collection<String> searchedProperties,
							  List<String> keywords,
							  List<ProductGroup> roots,
							  boolean onlyVisible,
							  boolean exactMatch)
	{
	    this(pSession);
	    
	    logger.debug(">> QueryProductResult(ProductSession pSession=[" + pSession.toString() + "], Collection<String> searchedProperties=[" + searchedProperties.toString() + "], List<String> keywords=[" + keywords.toString() + "],  List<ProductGroup> roots=[" + roots.toString() +  "], boolean onlyVisible=[" + onlyVisible + "], boolean exactMatch=[" + exactMatch +"])");
	    
	    // Same pairing as the settings constructor, but with caller-chosen properties, several
	    // keywords and a choice of exact or substring matching.
	    sizeQuery = createFindWithKeywordQuery("select count(distinct product)",
								 			   searchedProperties,
								 			   keywords,
								 			   roots,
								 			   onlyVisible,
								 			   exactMatch);
	    
		resultQuery = createFindWithKeywordQuery("select product",
						 						 searchedProperties,
						 						 keywords,
						 						 roots,
						 						 onlyVisible,
						 						 exactMatch);
	}	
	
	
	
	
	/**
	 * Create query which returns all direct child products
	 * for defined rootGroup
	 * 
	 * @param pSession
	 * @param group
	 * @param onlyVisible list all child Products which are set as visible, if true
	 */
	public QueryProductResult(ProductSession pSession, ProductGroup group, boolean onlyVisible) {
	    this(pSession);
	    
	    logger.debug(">> QueryProductResult(ProductSession pSession=[" + pSession.toString() + "], ProductGroup group=[" + group.toString() +  "], boolean onlyVisible=[" + onlyVisible + "])");
	    
	    StringBuffer queryString = new StringBuffer();
	    // Each product is joined to its parent-group links and kept when a link points at the
	    // given group, so its position in that group can order the result.
	    queryString.append("from Product as product join product.parentsHibernate as pas where pas.productGroup = (:parent)");
	    if (onlyVisible) {
	    	queryString.append(" and product.visible = true ");
	    }
	    
	    // The count is created before the order clause is appended, since ordering has no effect
	    // on a count.
	    sizeQuery = hSession.createQuery("select count(product) " + queryString.toString());
		sizeQuery.setParameter("parent", group);
		
		queryString.append("order by pas.position");
		resultQuery = hSession.createQuery("select product " + queryString.toString());
		resultQuery.setParameter("parent", group);
	}
	
		
	/**
	 * Without paging, at most SEARCH_MAX_RESULTS products are returned; with paging, one page.
	 * Order follows the query's order by, and the LinkedHashSet keeps the first occurrence of each
	 * product.
	 */
	public List<Product> list() {
		logger.debug(">> list()");
				
		if (resultQuery == null) {
			return new LinkedList<Product>();
		}

		Set<Product> unique = new LinkedHashSet<Product>();

		// Marks the query for Hibernate's query cache, so repeated identical runs can be answered
		// from it.
		resultQuery.setCacheable(true);
		
		if (!isPaged()) {
			resultQuery.setMaxResults(SEARCH_MAX_RESULTS);
			unique.addAll(resultQuery.list());
			return Arrays.asList(unique.toArray(new Product[0]));
		} else {
			int pSize = super.getPageSize();
			// Page numbers start at 1; for example, page 3 with a page size of 20 starts at
			// product 40.
			int first = (getPageNumber() - 1) * pSize;
			// Rows that can repeat a product are read from the start, and the page is cut after
			// duplicates are removed.
			resultQuery.setMaxResults(duplicateRows ? Integer.MAX_VALUE : pSize);
			// For example, with duplicateRows set, 45 distinct products and page 3 of size 20,
			// every row is read, from becomes 40 and the returned sublist is products 40 to 44.
			resultQuery.setFirstResult(duplicateRows ? 0 : first);
			unique.addAll(resultQuery.list());
			List<Product> all = Arrays.asList(unique.toArray(new Product[0]));
			// Without duplicateRows the database already skipped to first, so the fetched rows are
			// cut from index 0.
			int from = duplicateRows ? Math.min(first, all.size()) : 0;
			return all.subList(from, Math.min(from + pSize, all.size()));
		}
	}

	public int size() {
		logger.debug(">> size()");
				
		if (sizeQuery == null) return 0;
		sizeQuery.setCacheable(true);
		if (sizeQueryResult == null) {
			// The count is read only on the first call, and intValue() narrows it to an int.
			sizeQueryResult =  (Long) sizeQuery.list().get(0);
		}
		return sizeQueryResult.intValue();
	}
			

	private Query createFindWithKeywordQuery( String queryStart,
			 								  ProductSettings settings, 
			 								  String keyword,
			 								  List<ProductGroup> roots,
			 								  boolean onlyVisible) {
		// The single keyword becomes a one-item list searched with substring matching over the
		// settings' properties; a null keyword is dropped by the later null check, which leaves no
		// condition and a null query.
		List<String> keywords = new LinkedList<String>();
		if (keywords != null) {
			keywords.add(keyword);
		}
		return createFindWithKeywordQuery(queryStart,
										  settings.getSearchedProperties(),
										  keywords,
										  roots,
										  onlyVisible,
										  false);
	}
	

	
	/**
	 * The list of keyword Strings will be connected with OR clause.
	 * @param queryStart
	 * @param searchedProperties
	 * @param keywords
	 * @param roots
	 * @param onlyVisible
	 */
	private Query createFindWithKeywordQuery(
			String queryStart, 
			Collection<String> searchedProperties,
			List<String> keywords,
			List<ProductGroup> roots, 
			boolean onlyVisible,
            boolean exactMatch) {
		
		logger.debug(">> createFindWithKeywordQuery(String queryStart=[" + queryStart +	"], Collection<String> searchedProperties=[" + searchedProperties + "], List<String> keywords=[" + keywords + "], List<ProductGroup> roots=[" + roots + "], boolean onlyVisible=[" + onlyVisible + "], boolean exactMatch=[" + exactMatch + "])");
	    
        
        // For substring matching, null keywords are dropped and LIKE wildcards are escaped so %
        // and _ in the text match literally; "%26" is replaced first so its % is not escaped.
        if (!exactMatch) {
            List<String> tempList = new LinkedList<String>();
            
            Iterator<String> it = keywords.iterator();
            while(it.hasNext()) {
                String temp = it.next();
                
                if (temp != null) {                    
                    // escape like wildcards
                    temp = Utils.replace(temp,"%26", "&");
                    temp = Utils.replace(temp,"%", "\\%");
                    temp = Utils.replace(temp,"_", "\\_");
                    
                    tempList.add(temp);
                }
            }
            keywords = tempList;
        }
        
		// The where clause is one parenthesized group of conditions joined by or. For example,
		// properties name and articleId with keywords "ab" and "cd" give four conditions using
		// :keyword0 and :keyword1.
		StringBuffer queryString = new StringBuffer( queryStart + " from jalnotia.products.domain.Product as product " +
		        " join product.parentsHibernate as pas" +
					" where "); // + the property where clause


		// add properties to query, each condition connected with "or",
		// e.g. ( lower(str(product.articleId)) like :keyword0 or lower(str(product.name)) like :keyword0 )
		
		
		int i = 0;
		Iterator<String> iter = searchedProperties.iterator();
		queryString.append(" ( ");
		while (iter.hasNext()) {
			String property = iter.next();
		    
			if (exactMatch) {
		        if (i>0) {
		            queryString.append(" or ");
		        }
		        
		        // Exact matching adds one IN condition per property, all bound to the same
		        // :keywordList.
		        queryString.append(" product." + property + " in (:keywordList)");  
		        i++;
			    
			} else {
			    int keywordIndex = 0;
			    
				Iterator<String> iter2 = keywords.iterator();
				
				while(iter2.hasNext()) {
				    String keyword = iter2.next();
				    
					// An empty keyword adds no condition, but keywordIndex still advances below,
					// so each :keywordN name keeps the keyword's position in the list used for
					// binding.
					if (keyword.length() > 0) {
						if (i>0) {
							queryString.append(" or ");
						}
						
						
						if (property.equals("vatCategory")) {
						
							 // vatCategory is matched through VAT rates: the product's category
							 // qualifies when some Vat of that category has a rate whose string
							 // form matches the keyword.
							 queryString.append("str(product."+ property +") in " +
							 					"(select str(vatCat.id) from jalnotia.workspace.product.domain.VatCategory as vatCat," +
							 					"jalnotia.workspace.product.domain.Vat as vat " +
							 					"where vatCat.id =" +
							 					"vat.vatCategoryId AND " +
							 					"str(vat.rate) like :keyword"+
							 					keywordIndex+") ");	
							
						} else {
							
						    // Other properties are compared as lowercased strings, and the keyword
						    // is lowercased when bound, so the match ignores case.
						    queryString.append(" lower(str(product."+ property +")) like :keyword"+keywordIndex+" ");
						}
						i++;
					    
					}
                keywordIndex++;
				}
			}
		} 
		// No condition means no properties, or only empty or null keywords; returning null avoids
		// an empty "( )" group, and list() and size() treat a null query as no result.
		if (i == 0) {
		    return null;
		}
		queryString.append(" ) ");
		
		if (onlyVisible) {
		    queryString.append(" and product.visible = true ");
		}
		if (roots != null && roots.size() > 0) {
			queryString.append(" and ( pas.productGroup in (:groups) )");
		}
		
		// Only the result query gets an order by; it is recognized by the absence of "count" in
		// queryStart.
		if (queryStart.indexOf("count") < 0) {
		    queryString.append(" order by product.name, pas.productGroup.id, pas.position");
		}
		
		logger.debug("!! creating hql query: " + queryString.toString());
		Query q = hSession
				.createQuery(queryString.toString());
		
		if (exactMatch) { // add parameter list
			q.setParameterList("keywordList", keywords);
		} else {
	        // add keyword parameters
	        for (int ki = 0; ki < keywords.size(); ki++) {
	            // Each keyword is wrapped in % for a substring match; for example, "Ab_c" is bound
	            // as "%ab\_c%".
	            q.setParameter("keyword" + ki, "%" + keywords.get(ki).toLowerCase() + "%");
	        }
		}
		
		if (roots != null && roots.size() > 0) {
			// The roots are widened to all their child groups plus the roots themselves, so
			// products anywhere below a root match.
			List<ProductGroup> groups = findAllChildGroups(pSession, roots, onlyVisible);
			groups.addAll(roots);		
			q.setParameterList("groups", groups);
		}
		
		// Every keyword query can return a product on several rows, so list() removes duplicates
		// before cutting a page.
		duplicateRows = true;
		return q;
	}
}
