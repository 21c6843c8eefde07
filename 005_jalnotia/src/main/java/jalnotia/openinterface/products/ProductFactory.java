package jalnotia.openinterface.products;

import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import jalnotia.openinterface.ImportResult;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

/**
 * Supplies a Product for each product element according to the import mode (0 to 4) and saves it.
 * The Hibernate session is flushed and cleared every FLUSH_INTERVAL saves.
 */
public class ProductFactory implements ObjectFactory {
	
	private static Logger logger = Logger.getLogger(ProductFactory.class);
	
	private ProductSession pSession;
	private ProductManager pManager;
	private Session hSession;
	
	private ImportResult importResult;
	
	// Import mode
	private int importMode;
	
	// Counter for tracking the number of saved products
	private int counter = 0;
	
	// The interval in which Hibernate session is flushed during import
	private static final int FLUSH_INTERVAL = 20;
	
	public ProductFactory(ProductSession pSession, ProductManager pManager, ImportResult importResult, int importMode) {
		this.pSession = pSession;
		this.pManager = pManager;
		this.hSession = pSession.getSession();
		this.importResult = importResult;
		this.importMode = importMode;
	}
	
	/*
	 * Product import functions according to import mode:
	 */
	
	private Product getMatchingProduct(String itemCode) {
		Product productByItemCode = null;
		logger.debug("getMatchingProduct: Searching product with itemCode "+itemCode);
		// A null or empty item code never matches a stored product. In update mode such an element
		// is therefore skipped.
		if (itemCode != null && itemCode.length() > 0) {
			productByItemCode = pSession.loadProductByItemCode(itemCode);
		}		
		logger.debug("getMatchingProduct: Found: "+(productByItemCode != null ? "product #"+productByItemCode.getId() : "nothing"));		
		return productByItemCode;
	}
	
	/**
	 * Creates a new product with the specified itemCode. If itemCode is null
	 * or empty, a unique one is automatically generated.
	 */
	private Product createNewProduct(String itemCode) {
		logger.debug("createNewProduct: New product with itemCode: "+itemCode);
		// New products get the first VAT category the manager returns. If there are none, next()
		// throws.
		Product product = new Product(pManager.getVatCategories().iterator().next(), pSession);
		if (itemCode != null && itemCode.length() > 0) {
			product.setItemCode(itemCode);
		} else {
			product.setItemCode(pSession.generateUniqueItemCode());
		}
		return product;
	}
	
	/**
	 * Retrieves an existing product by itemCode or if not found, creates a new one
	 * having the specified itemCode.
	 */
	private Product getProduct_InsertOrUpdate(String itemCode) {
		Product product = getMatchingProduct(itemCode);
		if (product == null) {
			product = createNewProduct(itemCode);
		}		
		return product;
	}
	
	/**
	 * Result may be null if no matching product is found.
	 */
	private Product getProduct_Update(String itemCode) {
		return getMatchingProduct(itemCode);
	}
	
	/**
	 * Result may be null if a product already exists with the specified
	 * itemCode.
	 */
	private Product getProduct_Insert(String itemCode) {
		if (getMatchingProduct(itemCode) == null) {
			return createNewProduct(itemCode);
		} else {
			// A matching product found => no new product
			return null;
		}						
	}
	
	private Product getProduct_InsertAsNew(String itemCode) throws NonUniqueItemCodeException {
		Product product = new Product(pManager.getVatCategories().iterator().next(), pSession);
		if (itemCode != null && itemCode.length() > 0) {
			// Mode 3 never reuses a stored product, even when the item code matches one.
			product.setItemCode(pSession.generateUniqueItemCode(itemCode));
		} else {
			product.setItemCode(pSession.generateUniqueItemCode());
		}
		return product;
	}
	
	private Product getProduct_TotalReplace(String itemCode) throws NonUniqueItemCodeException {
		// Only null gets a generated code. An empty string goes to the uniqueness check, unlike
		// the other modes. A taken code throws NonUniqueItemCodeException.
		if (itemCode != null) {
			pSession.checkItemCodeUniqueness(itemCode);
		} else {
			itemCode = pSession.generateUniqueItemCode();
		}		
		Product product = new Product(pManager.getVatCategories().iterator().next(), pSession);
		product.setItemCode(itemCode);					
		return product;
	}

	/**
	 * This method is needed by Unmarshaller when it encounters a <code>product</code> element.
	 */
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) 
			throws UnmarshallingException {
		try {				
			String itemCode = (String)attributes.get("itemCode");
			Product product = null;
			try {
				// Modes: 0 insert or update, 1 insert only, 2 update only, 3 always insert new, 4
				// total replace. Any other value leaves product null for every element.
				switch (importMode) {
				case 0:
					product = getProduct_InsertOrUpdate(itemCode);
					break;
				case 1:
					product = getProduct_Insert(itemCode);
					break;
				case 2:
					product = getProduct_Update(itemCode);
					break;				
				case 3:
					product = getProduct_InsertAsNew(itemCode);
					break;
				case 4:
					product = getProduct_TotalReplace(itemCode);
					break;
				}
			} catch (NonUniqueItemCodeException nuice) {
				importResult.addWarning("Item code '"+itemCode+"' is already in use.");				
			}
			
			// A null product yields no container, so nothing is created or updated for this
			// element.
			if (product == null) {
				return null;
			}

			return new ObjectContainer(product);							
		} catch (Exception e) {
			throw new UnmarshallingException("While trying to get a product instance", e);
		}
	}

	public void saveObject(Object object) throws Exception {
		Product product = (Product) object;
		// Products without parent groups are only warned about and never saved. They still count
		// toward the flush interval.
		if (product.getParents() == null || product.getParents().isEmpty()) {
			String message = "Product " + product.getItemCode() + " (" + product.getName() + ") has no parents!";
			logger.debug(message);
			importResult.addWarning(message);
		} else {
			// A null id means the product has not been persisted yet. Stored products are not
			// saved again; only their unpersisted associations are.
			if (product.getId() == null) {
				logger.debug("Inserting product " + product.getItemCode());
				pSession.save(product);
				// Associations are persisted after save, once the product has its database id.
				pSession.persistUnpersistedAssociations(product);
				logger.debug("New database id: " + product.getId());
				importResult.addInsertedId(product.getItemCode());
			} else {
				// Our product exists
				logger.debug("Updating product "+product.getItemCode()+" (id: "+product.getId()+")");					
				pSession.persistUnpersistedAssociations(product);
				importResult.addUpdatedId(product.getItemCode());
			}	
		}
		// Flushes on every 20th call (20, 40, ...) to bound session memory on large imports. After
		// clear(), previously loaded entities are detached.
		if (++counter % FLUSH_INTERVAL == 0) {
			logger.info("Flush & clear Hibernate session");
			hSession.flush();
			hSession.clear();
		}				
	}
	
}
