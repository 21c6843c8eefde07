/*
 * Product lookups and searches over a Hibernate session, driven by an AdvancedSearchFilter. Search
 * and count requests go through the inner IdSearch, which builds one Criteria from the filter's
 * variables, exclusions, group limits and visibility. It then projects either a distinct-id count
 * or the ids along with ordering columns. Paged and unpaged loads fetch the entities for those ids
 * and restore the id order in memory. Child-group expansion is recursive and also feeds the
 * group-root restriction of the search.
 */
package jalnotia.workspace.product.data.hibernate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;

import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductProperty;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;
import jalnotia.workspace.data.hibernate.CustomInExpression;
import jalnotia.workspace.data.hibernate.CustomSimpleExpression;
import jalnotia.workspace.product.data.AdvancedSearchFilter;
import jalnotia.workspace.product.data.ProductDAO;
import jalnotia.workspace.product.data.SearchMode;
import jalnotia.workspace.product.data.SearchVariable;

public class ProductHibernateDAO extends HibernateDAO<Product> implements ProductDAO {
	
	private static Logger logger = Logger.getLogger(ProductHibernateDAO.class);
	
	public ProductHibernateDAO(Session session) {
		super(session, Product.class);
	}

	/**
	 * Finds the child groups of all groups in roots (recursively), optionally only the visible ones.
	 * The root groups themselves are not included.
	 */
	public List<ProductGroup> findAllChildGroups(Collection<ProductGroup> roots, boolean onlyVisible) {
		// A null or empty root set ends the recursion and yields a new mutable list, so callers
		// can append to it.
		if (roots == null || roots.isEmpty()) {
			return new java.util.LinkedList<ProductGroup>();
		}
		
		Session session = getSession();
		Query q;
		if (onlyVisible) {
			q = session.createQuery("select g from jalnotia.products.domain.ProductGroup as g where g.parent in (:parents) and g.visible = true");
		} else {
			q = session.createQuery("select g from jalnotia.products.domain.ProductGroup as g where g.parent in (:parents)");
		}
		// Bound to "parents" below; the visible variant also filters each deeper level, because
		// the recursive call passes onlyVisible on.
		q.setCacheable(true);

		q.setParameterList("parents", roots);
		
		if (logger.isDebugEnabled()) {
			StringBuffer b = new StringBuffer("query: '" + q.getQueryString() + "'");
			b.append("  params:");
			for (ProductGroup g : roots) {
				b.append("<GID=" + g.getId()+ ">");
			}
			logger.debug(b.toString());
		}
		
		// Each call goes down one level; for roots {A} where A has children B and C and B has
		// child D, this query returns [B,C], the recursive call returns [D], and the result is
		// [B,C,D]. The recursion stops at the first level with no children.
		List<ProductGroup> groups = q.list();
		if (groups.size() > 0) {
			groups.addAll(findAllChildGroups(groups, onlyVisible));
		}
		
		return groups;
	}

	public Product load(String itemCode) {
		// uniqueResult gives null when no product has the code and throws if several do.
		return (Product) getSession().createQuery("from Product where itemCode = ?")
			.setString(0, itemCode)
			.setCacheable(true)
			.uniqueResult();
	}
	
	public int getSizeOfSearchResults(Filter<Product> filter) {
		logger.debug("getSizeOfSearchResults(Filter<Product>) called");
		IdSearch idSearch = new IdSearch(filter);
		// Builds the same criteria as the load methods but projects only a distinct-id count.
		return idSearch.resultSize();
	}
	
	public List<Product> load(Filter<Product> filter) {
		IdSearch idSearch = new IdSearch(filter);
		List<Long> ids = idSearch.list();
		
		return findByIds(ids);
	}
	
	public Page<Product> load(Filter<Product> filter, int resultSize, int pageSize, int pageIndex) {
		logger.debug("load(): resultSize=" + resultSize + ", pageSize=" + pageSize + ", pageIndex=" + pageIndex);
		// Page gets the total from the caller, so a separate getSizeOfSearchResults call is
		// expected beforehand; its first index and size bound the id query.
		Page<Product> page = new Page<Product>(resultSize, pageSize, pageIndex);
		
		IdSearch idSearch = new IdSearch(filter);
		List<Long> ids = idSearch.list(page.getFirstIndex(), page.getPageSize());

		page.setObjects(findByIds(ids));
		return page;
	}
	
	/**
	 * Expects a list of IDs for Products. Returns a list of Products with matching IDs in the same order.
	 * The matching products are fetched with a simple id search and then sorted in memory.
	 * Products that cannot be found are logged and skipped.
	 */
	private List<Product> findByIds(List<Long> ids) {
		if (ids.isEmpty()) {
			return Collections.emptyList();
		}

		// Loads every matching product in one IN query, in whatever order the database returns
		// them.
		Criteria criteria = getSession().createCriteria(getType());
		criteria.add(Restrictions.in("id", ids));

		Map<Long,Product> productForId = new HashMap<Long, Product>();
		for (Product p : (List<Product>) criteria.list()) {
			productForId.put(p.getId(), p);
		}

		List<Product> result = new LinkedList<Product>();
		// Rebuilds the order of ids; for ids [7,3,9] with only 3 and 7 found, the result is
		// [p7,p3] and id 9 is logged.
		for (Long id : ids) {
			Product p = productForId.get(id);
			if (p == null) {
				logger.error("Could not find product with id #" + id + ". Either something's wrong with the search, or "
					+ "somebody deleted it concurrently.");
			} else {
				result.add(p);
			}
		}

		return result;
	}
		
	public Integer getAllItemCodes(List<String> codes){
		// Each IN list holds at most 999 codes; for 2500 codes the chunks are [0,999), [999,1998)
		// and [1998,2500), and their row counts are added up.
		int max = 999;
		int size = codes.size();
		int startIndex;
		int endIndex;
		int countOfAllItemCodes=0;

		for(startIndex = 0; startIndex < size; startIndex=startIndex+999)
		{
			endIndex = startIndex+max;	
			if(endIndex > size){
				endIndex = size;
			}
			List<String> sublist = codes.subList(startIndex, endIndex);

			Criteria criteria = getSession().createCriteria(getType()).setProjection(Projections.property("itemCode"));

			criteria.add(Restrictions.in("itemCode", sublist));
			// This row-count projection replaces the itemCode projection set above, so each chunk
			// returns a single count.
			criteria.setProjection(Projections.rowCount());
			countOfAllItemCodes = countOfAllItemCodes + (Integer) (criteria.list().get(0));
		}
		return countOfAllItemCodes;
	}

	private class IdSearch {
		
		/**
		 * These aliases tie the Order entries of configureOrdering to the columns that
		 * addOrderingProjections adds to the projection.
		 */
		private static final String PROPERTY_ORDER_ALIAS = "property_order";
		private static final String DEFAULT_ORDER_ALIAS1 = "default_order1";
		private static final String DEFAULT_ORDER_ALIAS2 = "default_order2";

		private AdvancedSearchFilter filter;
		
		public IdSearch(Filter<Product> filter) {
			// Every search rule used below is read from AdvancedSearchFilter, so any other Filter
			// is rejected at construction.
			if (filter instanceof AdvancedSearchFilter) {
				this.filter = (AdvancedSearchFilter) filter;
			} else {
				throw new IllegalArgumentException("Only AdvancedSearchFilter is supported, sorry.");
			}
		}
		
		public int resultSize() {			
			ProductCriteria pCriteria = getProductCriteria();  
			// Null means the option restrictions can never match, so no query is run.
			if (pCriteria == null) {
				return 0;
			}
			
			Criteria criteria = pCriteria.getCriteria();
			criteria.setProjection(Projections.countDistinct("id"));

			int wholeSize = 0;
			// The count projection is summed over every row the query returns.
			for (Integer subTypeSize : (List<Integer>) criteria.list()) {
				wholeSize += subTypeSize;
			}
			
			logger.debug("Size for the entire search result: " + wholeSize);
			
			return wholeSize;
		}
		
		public List<Long> list() {
			// A maxResults of 0 turns off paging and returns every id.
			return list(0, 0);
		}
		
		public List<Long> list(int firstIndex, int maxResults) {
			ProductCriteria pCriteria = getProductCriteria();  
			if (pCriteria == null) {
				return Collections.emptyList();
			}
			
			// configureOrdering must be paired with addOrderingProjections, because the orders
			// refer to aliases that only the projection list defines.
			configureOrdering(pCriteria);
		
			ProjectionList projectionList = Projections.projectionList()
			.add(Projections.groupProperty("id"));
			
			addOrderingProjections(projectionList, pCriteria);
			
			Criteria criteria = pCriteria.getCriteria();
			criteria.setProjection(projectionList);
			
			if (maxResults > 0) {
				criteria.setFirstResult(firstIndex);
				criteria.setMaxResults(maxResults);
			}
			
			List<Long> ids = new LinkedList<Long>();
			for(Object obj : criteria.list()) {
				Long productId = null;
				// A projection list with several entries yields Object[] rows whose first element
				// is the id; a single-projection row is the id itself.
				if (obj instanceof Object[]) {
					productId = ((Long) ((Object[]) obj)[0]);
				} else {
					productId = (Long) obj;
				}
				
				logger.debug("Id result: " + productId);
				ids.add(productId);
			}
			
			return ids;			
		}

		/**
		 * Note: a null return value means that no values will match the criteria. This is used to
		 * avoid an uneccessary SQL query to the DB.
		 * 
		 * @return
		 */
		public ProductCriteria getProductCriteria() {
			// Restrictions from different search variables are ANDed on this criteria, while
			// properties within one variable are ORed.
			Criteria criteria = getSession().createCriteria(getType());
			ProductCriteria pCriteria = new ProductCriteria(criteria);
			
			DatabaseHandle dHandle = null;
			try {
				dHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
			} catch (UnsupportedDatabaseException usde) {
				String msg = "Unsupported database";
				logger.error(msg, usde);
				throw new RuntimeException(msg, usde);
			}

			Set<Long> productsByChoice = new HashSet<Long>();
			boolean hasRestrictionsByOptionItemCode = false;
			
			for (SearchVariable variable : filter.getSearchVariables() ) {					
				// A product matches the variable if any of its properties matches.
				Disjunction propertyOr = Restrictions.disjunction();
				
				for (String propertyName : variable.getProperties()) {
					
					String actualProperty = propertyName;
					
					logger.debug( "Matching property " + propertyName);
					
					Class<?> propertyType = null;
					
					ProductProperty property = ProductProperty.forPropertyName(propertyName);
					if (property != null)
						propertyType = Product.getSearchPropertyType(property);

					// Properties with no search type are skipped, except "vat", which is searched
					// as a double on the VAT rate property.
					if (propertyType == null) {
						if (!propertyName.equals("vat")) {
							logger.debug("Unknown search property: " + propertyName);
							continue;
						}
						
						// Special case: VAT
						propertyType = double.class;
						actualProperty = pCriteria.getVatProperty("rate");
					}
					
					SearchMode searchMethod = variable.getType();
					// Substring search only applies to strings, so for numeric properties CONTAINS
					// becomes an exact match.
					if ( propertyType != String.class &&
							variable.getType() == SearchMode.CONTAINS ) {
							// Use EXACT instead
							searchMethod = SearchMode.EXACT;
					}
						
					// Values that do not parse for the property type are dropped; if none remain,
					// this property adds nothing.
					List<Object> searchValues = getSearchValues(variable.getValues(), propertyType);
					
					if (!searchValues.isEmpty()) {
						switch(searchMethod) {
						case EXACT:							
							propertyOr.add(new CustomInExpression(actualProperty, searchValues, dHandle));
							if (propertyName.equals("itemCode")) {
								// Look for products with matching option codes as well
								List<Long> ids = findProductIdsWithOptionChoiceItemCode(searchValues);
								if (!ids.isEmpty()) {
									propertyOr.add(Restrictions.in("id", ids));
								}
							}								
							break;
						case CONTAINS:
							// Never reached for vat in practice, since vat is a double and
							// CONTAINS was switched to EXACT above.
							if (propertyName.equals("vat"))
								break;
							
							addLikeCriteria(true, propertyOr, propertyName, actualProperty, searchValues, MatchMode.ANYWHERE);
							break;
						case STARTSWITH:
							if (propertyName.equals("vat"))
								break;
							
							addLikeCriteria(false, propertyOr, propertyName, actualProperty, searchValues, MatchMode.START);
							break;
						case MINVALUE:
							// Bounds go straight onto the criteria, so they are ANDed rather than
							// being alternatives in propertyOr.
							for (Object value : searchValues) {
								criteria.add(CustomSimpleExpression.ge(actualProperty, value, dHandle));
							}
							break;
						case MAXVALUE:
							for (Object value : searchValues) {
								criteria.add(CustomSimpleExpression.le(actualProperty, value, dHandle));
							}
							break;
						default:
							break;
						}
					}						
				}
				
				// An option-related restriction must match an individual option choice; the matching
				// product ids of all option variables are intersected.
				if (variable.getType() == SearchMode.OPTION && variable.getValues().length != 0) {
					Criteria choiceCrit = getSession().createCriteria(getType());
					choiceCrit.createAlias("options", "o").createAlias("o.choices", "c");
					// Only the first value of an option variable is matched against the choice
					// values.
					choiceCrit.add(Restrictions.eq("c.value", variable.getValues()[0]));
					choiceCrit.setProjection(Projections.distinct(Projections.property("id")));	
					Set<Long> ids = new HashSet(choiceCrit.list());
					
					// The first option variable seeds the set and each later one intersects it;
					// for ids {1,2,3} then {2,4} the set becomes {2}.
					if (!hasRestrictionsByOptionItemCode) {
						productsByChoice.addAll(ids);
						hasRestrictionsByOptionItemCode = true;
					} else {
						productsByChoice.retainAll(ids);
					}
				}
				
				criteria.add(propertyOr);
			}
			
			if (hasRestrictionsByOptionItemCode) {
				// An empty intersection would make the IN list empty, so the search ends early
				// with null instead.
				if (productsByChoice.isEmpty()) {
					logger.debug("Option choice restrictions do not match, search should not return any values");
					return null;
				}
				
				logger.debug("Restriction by option choice values: id must be in " + productsByChoice);
				criteria.add(Restrictions.in("id", productsByChoice));
			}
			
			if (filter.getExcludedItemCodes() != null && !filter.getExcludedItemCodes().isEmpty()) {
				criteria.add(Restrictions.not(Restrictions.in("itemCode", filter.getExcludedItemCodes())));

				// Option choices must be excluded as well
				List<Long> ids = findProductIdsWithOptionChoiceItemCode(filter.getExcludedItemCodes());
				if (!ids.isEmpty()) {
					criteria.add(Restrictions.not(Restrictions.in("id", ids)));
				}
			}
			
			if (filter.getGid() != null) {
				criteria.add(Restrictions.eq(pCriteria.getGroupAssociationProperty("productGroup.id"), filter.getGid()));
			}
			if (filter.getGroupCode() != null) {
				criteria.add(Restrictions.eq(pCriteria.getGroupProperty("groupCode"), filter.getGroupCode()));
			}
			
			List<ProductGroup> roots = filter.getSearchRoots();
			// The search covers visible descendants of the roots plus the roots themselves.
			List<ProductGroup> allParents = ProductHibernateDAO.this.findAllChildGroups(roots, true);
			allParents.addAll(roots);

			if (allParents != null && !allParents.isEmpty() ) {
				criteria.add(Restrictions.in(pCriteria.getGroupAssociationProperty("productGroup"), allParents) );
			}
			// Only visible products are ever returned, whatever the filter says.
			criteria.add(Restrictions.eq("visible", true));
			criteria.setCacheable(true);

			return pCriteria;
		}
		
		public void configureOrdering (ProductCriteria pCriteria) {
			Criteria criteria = pCriteria.getCriteria();
			
		    if (filter.isDefaultOrdering()) {
		    	logger.debug("Using default ordering");
		    	// Default order is by lowest group id, then by lowest position within a group.
		    	criteria.addOrder(Order.asc(DEFAULT_ORDER_ALIAS1));
		    	criteria.addOrder(Order.asc(DEFAULT_ORDER_ALIAS2));	
			} else {
	    		logger.debug("Ordering by property " + filter.getOrderProperty());
				if (filter.isOrderAscending()) {
					criteria.addOrder(Order.asc(PROPERTY_ORDER_ALIAS));
				} else {
					criteria.addOrder(Order.desc(PROPERTY_ORDER_ALIAS));
				}
	    	}
		}
		
		private void addOrderingProjections(ProjectionList projectionList, ProductCriteria pCriteria) {
		    if (filter.isDefaultOrdering()) {
		    	// Min is needed because results are grouped by product id and a product can sit in
		    	// several groups.
		    	projectionList.add(Projections.alias(Projections.min(pCriteria.getGroupAssociationProperty("productGroup.id")), DEFAULT_ORDER_ALIAS1))
		    		.add(Projections.alias(Projections.min(pCriteria.getGroupAssociationProperty("position")), DEFAULT_ORDER_ALIAS2));
			} else {
				projectionList
				.add(getOrderByPropertyProjection(filter.getOrderProperty()), PROPERTY_ORDER_ALIAS);
	    	}	
		}
		
		private Projection getOrderByPropertyProjection(String propertyName) {
			// Non-string properties are ordered on the raw column; string ones are converted to
			// text and lower-cased so the order ignores case.
			String function = propertyName;

			ProductProperty property = ProductProperty.forPropertyName(propertyName);
			if (property == null) {
				throw new IllegalArgumentException("Not a Product property: " + propertyName);
			}
			
			// Hibernate replaces {alias} with the root table alias, so the property name is used
			// here as the column name.
			propertyName = "{alias}." + propertyName;

			if (Product.getSearchPropertyType(property) == String.class) {
				DatabaseHandle dbHandle;
				
				try {
					dbHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
				} catch (UnsupportedDatabaseException e) {
					throw new RuntimeException("Unknown database", e);
				}
				
				function = dbHandle.getToStringFunction(propertyName);
				function = "lower(" + function + ")"; 
			}
			
			// For a string property "name" this gives min(lower(<text of {alias}.name>)) as
			// property_order; for a numeric one, min({alias}.price) as property_order.
			function = "min(" + function + ")" + " as " + PROPERTY_ORDER_ALIAS;
			
			// The column is typed as STRING for every property, numeric ones included.
			return Projections.sqlProjection(function, new String[]{PROPERTY_ORDER_ALIAS}, new Type[]{Hibernate.STRING});
		}
		
		/**
		 * Adds LIKE (or ILIKE, if useIlike is true) restrictions for the search values. All values
		 * must match the property. For item codes, products with an option choice whose item code
		 * matches all values are included as well.
		 */
		private void addLikeCriteria(boolean useIlike, Disjunction propertyOr, String propertyName, String actualProperty, List<Object> searchValues, MatchMode matchmode) {
			Conjunction likeAnd = Restrictions.conjunction();
			// All values must match, so "ab" and "cd" with ANYWHERE require the property to
			// contain both.
			for (Object value : searchValues) {
				if (useIlike) {
					likeAnd.add(Restrictions.ilike(actualProperty, String.valueOf(value), matchmode));
				} else {
					likeAnd.add(Restrictions.like(actualProperty, String.valueOf(value), matchmode));
				}
			}
			
			if (propertyName.equals("itemCode")) {
				// Need to check for matches in options as well

				Criteria choiceCrit = getSession().createCriteria(getType());
				choiceCrit.createAlias("options", "o").createAlias("o.choices", "c");
				
				// The option choice must likewise match every value for its product to be added as
				// an alternative.
				for (Object value : searchValues) {
					if (useIlike) {
						choiceCrit.add(Restrictions.ilike("c.itemCodeChange", String.valueOf(value), matchmode));
					} else {
						choiceCrit.add(Restrictions.like("c.itemCodeChange", String.valueOf(value), matchmode));
					}
				}				
				
				choiceCrit.setProjection(Projections.distinct(Projections.property("id")));
				choiceCrit.setCacheable(true);
				
				List<Long> ids = choiceCrit.list();

				if (!ids.isEmpty()) {
					propertyOr.add(Restrictions.in("id", choiceCrit.list()));
				}

			}
			
			// The like conjunction is one alternative in propertyOr alongside any option-choice id
			// match.
			propertyOr.add(likeAnd);
		}

		private List<Long> findProductIdsWithOptionChoiceItemCode(List itemCodes) {
			Criteria choiceCrit = getSession().createCriteria(getType());
			choiceCrit.createAlias("options", "o").createAlias("o.choices", "c");
			// Matches on the option choice field itemCodeChange, not on the product item code.
			choiceCrit.add(Restrictions.in("c.itemCodeChange", itemCodes));
			choiceCrit.setProjection(Projections.distinct(Projections.property("id")));	
			choiceCrit.setCacheable(true);
			List<Long> ids = choiceCrit.list();
			return ids;
		}

		private List<Object> getSearchValues(String[] stringValues, Class<?> type) {
			logger.debug("getSearchValues for type " + type.toString());
			
			List<Object> searchObjects = new LinkedList<Object>();
			
			// For type Long and values ["12","abc"] the result is [12L]; any type other than
			// Double, Long or Integer keeps the raw string.
			for(String s : stringValues) {
				try {
					if (type == Double.class || type == double.class) {
						searchObjects.add(new Double(s));
					} else if (type == Long.class || type == long.class) {
						searchObjects.add(new Long(s));
					} else if (type == Integer.class || type == int.class) {
						searchObjects.add(new Integer(s));						
					} else {
						searchObjects.add(s);
					}						
				} catch (NumberFormatException nfe) {
					logger.debug("Not a numeric search value: " + s);
				}
			}
			
			return searchObjects;
		}
		
	}
}
