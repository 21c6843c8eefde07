package jalnotia.sse.product;

/** An interface for managing Products.
 *
*/
public interface ProductHandler
{
	//Sorting types.
	public static final int SORT_BY_NAME = 0;
	/**
	 * Sort types are passed as sortBy to sortProductsInGroup. Values 0 to 2 are defined.
	 */
	public static final int SORT_BY_PID = 1;
	public static final int SORT_BY_PRICE = 2;

	//Sorting orders.
	public static final int SORT_ORDER_ASCENDING = 0;
	/**
	 * Sort orders are passed as sortOrder. 0 is ascending and 1 is descending.
	 */
	public static final int SORT_ORDER_DESCENDING = 1;

	//Moving directions.
	public static final int DIRECTION_UP = 0;
	/**
	 * These are ints, while GroupHandler's directions are the strings "up" and "down". The two
	 * sets are not interchangeable.
	 */
	public static final int DIRECTION_DOWN = 1;

	/**
	 * Each returned enumeration should be closed after use.
	 */
	public ProductEnumeration getAllProducts() throws Exception;
	public ProductEnumeration getProductsInGroup(String groupId) throws Exception;
	public ProductEnumeration getProductsInGroup(String groupId, 
												 boolean traverseAllSubgroups) 
		                                         throws Exception;
	
	/** get a product by its primary key.*/
	public ProductModel getProductByPrimaryKey(String id) throws Exception;

	/* Get products by search word and group. */
	public ProductEnumeration getProductsByKeyword(String text,
													String groupId, 
													boolean traverseAllSubgroups,
			                                        GroupHandler groupHandler) throws Exception;
	
	/* Sorting products in group, changes the order of the products. */
	public void sortProductsInGroup(String groupId, 
									 int sortBy,
									 int sortOrder) throws Exception;

	/* Updates the product positions and sorting order inside groups */
	public void moveProduct(String productId,
							 int direction) throws Exception;

	/* Transfers list of products to a new group. */
	public void transferProduct(String[] ids,
								 String resetRootGroupId,
								 int baseProductNumber) throws Exception;

	/* Copies products to the new groups */
	public void copyProduct(String[] productIDs,
								  String targetGroupId,
								  int baseProductNumber) throws Exception;

	/** Deletes products. */
	public void deleteProduct(String[] ids) throws Exception;

	/* Sets multiple products visibility at once. */
	public void setProductVisibility(String[] pids,
									  boolean visible) throws Exception;

	/* Adds new products into the database to a group */
	public void addProduct(ProductModel[] products, 
	                       String groupID) throws Exception;
	/* Adds a new product into the database to a group */
	public String addProduct(ProductModel product, 
	                         String groupID) throws Exception;

	/** Stores the changed product information into the database.

	@return true if the product is updated successfully, false otherwise.
	*/
	public boolean updateProduct(ProductModel product) throws Exception;
}
