/*
 * Wraps one Hibernate session and one database model to give create, load, update, delete and
 * search operations on products, product groups, product associations, option choices, product
 * types and the single settings record. The constructor has to run before anything else. It loads
 * or creates the settings row and looks up the item code manager, which keyword searches and item
 * code checks rely on later. Many write methods flush before returning, so database errors surface
 * inside the call. Deleting, emptying or duplicating products also deletes or copies their
 * uploaded pictures, thumbnails and files through the per-database file keeper.
 */
package jalnotia.products.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.file.FileDownloader;
import jalnotia.file.FileKeeper;
import jalnotia.file.FileManagerException;
import jalnotia.file.SmileFile;
import jalnotia.file.ThumbPicture;
import jalnotia.products.domain.productresult.AbstractProductResult;
import jalnotia.products.domain.productresult.QueryProductResult;
import jalnotia.sse.DBModel;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;

/**
 * Controller class for manipulating product information database.
 * Contains product related utility methods.
 *
 */
public class ProductSession {

	private static Logger logger = Logger.getLogger(ProductSession.class);
	
    private DBModel model;
    private Session session;
    /**
     * Settings row loaded or created in the constructor and kept for the life of this object.
     * Keyword searches receive it, and a null searched-property list in generalPagedFind falls
     * back to its properties.
     */
    private ProductSettings settings;
	/**
	 * Item code manager for this model's database. Every uniqueness check and every item code
	 * generation is delegated to it, with this session passed along.
	 */
	private ItemCodeManager itemCodeManager;
    
    public ProductSession(DBModel model, Session session) {
        this.model = model;
        this.session = session;
        
        // get the itemCodeManager
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        // The manager is looked up by the model's database name, so it is fixed for the whole
        // session object.
        itemCodeManager = locator.getItemCodeManager(model.getDatabaseName());
        
        // Any exception while loading is swallowed. A missing or unreadable settings row then
        // falls through to the creation branch below instead of aborting construction.
        try {
            settings = (ProductSettings) load(ProductSettings.class, ProductSettings.ID);
        } catch (Exception e) {
            // no settings yet
        }
        // A fresh settings object gets the fixed ID, so later loads by that ID find it. It is
        // saved and flushed at once, so the row exists before anything queries it.
        if (settings == null) {
            settings = new ProductSettings();
            settings.setId(ProductSettings.ID);
            session.save(settings);
            session.flush();
        }
        
        // set the correct fileBaseURL to settings
        try {
            // The base URL is recomputed from the model on every construction and replaces
            // whatever value the settings object held.
            String fileBaseURL = FileDownloader.getFileBaseUrl(model);
            settings.setFileBaseURL(fileBaseURL);
        } catch (Exception e) {
            // the URL could not be resolved; the settings keep their stored value
        }
    }

    public DBModel getDBModel() {
        return model;
    }

    public Session getSession() {
        return session;
    }
    
    /**
     * Shared by the public save overloads. It saves, then flushes, so the generated ID and any
     * constraint violation appear now. The returned key is cast to Long, so this only suits
     * entities with Long identifiers.
     */
    private Long save(Object o) {
        Long id = (Long) session.save(o);
        session.flush();
        return id;
    }
    
    /**
     * Flushing right after the update makes database errors surface inside the caller's update
     * call rather than at a later flush.
     */
    private void update(Object o) {
        session.update(o);
        session.flush();
    }
    
    /**
     * Uses session.get, which returns null rather than throwing when no row has the given ID.
     */
    private Object load(Class clas, Serializable id) {
        return session.get(clas, id);
    }
    
    /**
     * Returns the instance held since construction; no database read happens here.
     */
    public ProductSettings loadSettings() {
        return settings;
    }
    
    public void update(ProductSettings productSettings) {
        update((Object) productSettings);
    }
    
    public Product loadProduct(Long id) {
        return (Product) load(Product.class, id);
    }
    
    /**
     * Reads the unpaged list of the all-products result, so every product is loaded into memory at
     * once.
     */
    public List<Product> loadAllProducts() {
        QueryProductResult result = pagedLoadAllProducts();
        return result.list();
    }

    public Product loadProductByItemCode(String itemCode) {
    	// Trimming lets codes typed with stray spaces match the stored code.
    	if (itemCode != null) itemCode = itemCode.trim();
        Query q = session.createQuery("from Product where itemCode=:ic").setString("ic", itemCode);
        q.setCacheable(true);
        // uniqueResult returns null when no product has the code and throws when more than one
        // does, so item codes are expected to be unique.
        return (Product) q.uniqueResult();
    }
    
	public Product loadNextSibling(Product product, ProductGroup fromGroup) {
		return loadByOffset(product, fromGroup, 1);
	}
	
	public Product loadPrevSibling(Product product, ProductGroup fromGroup) {
		return loadByOffset(product, fromGroup, -1);
	}

	/**
	 * Finds the product whose association in the same group sits at this product's position plus
	 * the offset. For example, position 4 with offset -1 looks for position 3. At either end of
	 * the group no row matches and null is returned. The product must belong to fromGroup, because
	 * its association is dereferenced without a check.
	 */
	private Product loadByOffset(Product product, ProductGroup fromGroup, int offset) {
		ProductAssociation pa = product.getAssociation(fromGroup);
		Query q = session.createQuery("select product from ProductAssociation p " +
				"where p.productGroup=:fg and p.position in (:pos)");
		q.setEntity("fg", fromGroup);
		q.setInteger("pos", pa.getPosition().intValue() + offset);
		return (Product) q.uniqueResult();
	}
	
	public String loadProductPictureName(Long productId, int pictureNr) {
		// Picture numbers run from 1 to 5, one per picture upload property. Any other number, or
		// an ID of zero or below, returns null without querying. productId must not be null,
		// because it is unboxed for the comparison.
		if (productId <= 0 || pictureNr < 1 || pictureNr > 5) {
			return null;
		}
		// The number is spliced into the property name. For example, 3 selects picture3Upload of
		// that product.
		String query = "select picture"+pictureNr+"Upload from Product where id="+productId;
		return (String) session.createQuery(query).uniqueResult();
	}
    
    /**
     * Matches an option choice by its item code change. uniqueResult assumes at most one choice
     * carries a given code.
     */
    private ProductOptionChoice findOptionChoiceWithItemCode(String itemCode) {
        Query q = session.createQuery("from ProductOptionChoice choice where choice.itemCodeChange=:code")
                    .setString("code", itemCode);
        q.setCacheable(true);
        return (ProductOptionChoice) q.uniqueResult();
    }

    /**
     * Resolves an item code to a product. A product's own item code is tried first. Otherwise an
     * option choice whose item code change matches leads to the product two parents above it. The
     * variation keeps the code as given, so callers know which variant was asked for.
     */
    public ProductVariation findWithItemCode(String itemCode) {
        if (itemCode == null || itemCode.equals("")) {
            return null;
        }
        // Check first, if item code matches an itemCode of a Product
        Product product = loadProductByItemCode(itemCode);
        if (product == null) {
            // product was not found, try to find an OptionChoice with matching itemCode
            ProductOptionChoice poc = findOptionChoiceWithItemCode(itemCode);
            if (poc != null) {
                product = poc.getParent().getParent();
            }
        }
        
        if (product == null) {
            return null;
        } else {
            return new ProductVariation(product, itemCode);
        }
    }
        
    public List findWithKeyword(String keyword, ProductGroup root) {
        return findWithKeyword(keyword, root, false);
    }

    /**
     * A null root gives an empty roots list rather than a list holding null.
     */
    public List findWithKeyword(String keyword, ProductGroup root, boolean onlyVisible) {
        List roots = new LinkedList();
        if (root != null) {
            roots.add(root);
        }
        return findWithKeyword(keyword, roots, onlyVisible);
    }
    
    /**
     * Builds a keyword query result with the settings and returns its full list.
     * pagedFindWithKeyword returns the result object itself instead.
     */
    public List findWithKeyword(String keyword, List roots, boolean onlyVisible) {
        QueryProductResult result = new QueryProductResult(this, settings, keyword, roots, onlyVisible);
        return result.list();
    }

    public QueryProductResult pagedFindWithKeyword(String keyword, List roots, boolean onlyVisible) {
        QueryProductResult result = new QueryProductResult(this, settings, keyword, roots, onlyVisible);
        return result;
    }
    
    /**
     * A null property list falls back to the searched properties stored in the settings, so
     * callers only pass properties to override them.
     */
    public QueryProductResult generalPagedFind(Collection<String> searchedProperties, List<String> keywords, List<ProductGroup> roots, boolean onlyVisible, boolean exactMatch) {
        if (searchedProperties == null) {
            searchedProperties = settings.getSearchedProperties();
        }
        QueryProductResult result = new QueryProductResult(this, searchedProperties, keywords, roots, onlyVisible, exactMatch);
        return result;
    }
    
    /**
     * Delegates with onlyVisible set to false.
     */
    public QueryProductResult pagedGroupList(ProductGroup group) {
        return pagedGroupList(group, false);
    }
    
    public QueryProductResult pagedGroupList(ProductGroup group, boolean onlyVisible) {
    	QueryProductResult result = 
    		new QueryProductResult(this, group, onlyVisible);
    	return result;
    }
        
    public QueryProductResult pagedLoadAllProducts() {
        // The count query and the row query are handed to the result separately, so the total can
        // be obtained by its own query. distinct keeps each product counted once.
        Query sizeq = session.createQuery("select count(distinct product) from jalnotia.products.domain.Product product");
        Query resultq = session.createQuery("from jalnotia.products.domain.Product product");
        QueryProductResult result = new QueryProductResult(this, sizeq, resultq);
        return result;
    }

    public List loadProductOptionChoices(List itemCodeChange) {
        // An empty list returns early with the shared immutable empty list, so no query with an
        // empty in-list is ever built.
        if (itemCodeChange.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        Query q = session.createQuery("from jalnotia.products.domain.ProductOptionChoice choice where choice.itemCodeChange in (:idsList)");
        q.setParameterList("idsList", itemCodeChange);
        return q.list();
    }
    
    public List loadProducts(List ids) {
        // Same empty-list early return as for option choices; callers get an immutable empty list.
        if (ids.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        Query q = session.createQuery("from jalnotia.products.domain.Product product where product.id in (:idsList)");
        q.setParameterList("idsList", ids);
        return q.list();
    }
    
    public Long save(Product product) {
        // Returns the generated ID after the flush done by the private save.
        return save((Object) product);
    }
    
    /**
     * Persist all the product group associations of <tt>product</tt> which are 
     * not yet persisted e.g. have a null PK.
     * 
     */
    public void persistUnpersistedAssociations(Product product) {
    	// Each association with a null ID goes through the private save, which flushes once per
    	// association. A product with three new associations therefore causes three flushes.
    	// Associations that already have an ID are only logged.
    	logger.debug("saveProductAndAssociations: Product " + product.getItemCode() + "has " + product.getParentsHibernate().size() + " associations.");
    	Iterator it = product.getParentsHibernate().iterator();
    	while (it.hasNext()) {
    		ProductAssociation prodAss = (ProductAssociation)it.next();
			if (prodAss.getId() == null) {
				logger.debug("Persisting association to group #" + prodAss.getProductGroup().getId() + " (" + prodAss.getProductGroup().getName() + ")" );
				save(prodAss);
				logger.debug("Product association saved with id " + prodAss.getId());
			} else {
				logger.debug("Skipping already persisted association to: " + prodAss.getProductGroup().getName()); 
			}
		}
    }
    
    public Long save(ProductOptionChoice choice) {
        return save((Object) choice);
    }

    /**
     * Saves all products in 'products' list. The list items must be of type Product.
     * @param products List of products to be persisted.
     */    
    public void saveProducts(List products) {
        // Products are saved without flushing in between, and the session is flushed once at the
        // end. The finally block still flushes products saved before a failure. For example, a
        // non-Product element causes a ClassCastException, yet the earlier products are flushed
        // anyway.
        Iterator iter = products.iterator();
        try {
            Product product = null;
            while (iter.hasNext()) {
                product = (Product) iter.next();
                session.save(product);
            }
        } finally {
            session.flush();
        }
    }

    public void updateProducts(List products) {
        // Same single-flush pattern as saveProducts. saveOrUpdate lets each item's ID decide
        // between insert and update.
        Iterator iter = products.iterator();
        try {
            Product product = null;
            while (iter.hasNext()) {
                product = (Product) iter.next();
                // A row without an ID in an update import is a new product (RecordImporter).
                session.saveOrUpdate(product);
            }
        } finally {
            session.flush();
        }
    }
    
    public void update(Product product) {
        update((Object) product);
    }
    
    /**
     * Detaches the product from each parent group and updates every group before deleting the
     * product. It flushes, and only afterwards removes pictures, thumbnails and files, so a
     * failing database delete leaves the files on disk.
     */
    public void delete(Product product) {
        if (product != null) {
            logger.debug("delete(Product), itemCode=" + product.getItemCode());
        }
        Set groups = product.getParents();
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            ProductGroup g = (ProductGroup) iter.next();
            g.removeProduct(product);
            session.update(g);
        }
        session.delete(product);
        session.flush();
        FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
        deleteUploadedPicturesAndFiles(product, fileKeeper);
    }

	/**
	 * Deletes pictures, their thumbnails and files, then clears every upload property on the
	 * product, so it no longer names removed files. Failed deletions are only logged as warnings.
	 */
	private void deleteUploadedPicturesAndFiles(Product product, FileKeeper fileKeeper)
			throws FileManagerException {
		logger.debug("Deleting pics & files of product " + product.getItemCode());
        String[] pictures = {
                product.getPicture1Upload(), 
                product.getPicture2Upload(), 
                product.getPicture3Upload(), 
                product.getPicture4Upload(), 
                product.getPicture5Upload()
                };

        for (int i = 0; i < pictures.length; i++) {
            // Empty names are skipped. Existence is checked before deleting, so an already missing
            // picture is not reported as a failed deletion.
            if (pictures[i] != null && pictures[i].length() > 0) {
            	logger.debug("Deleting product pic " + pictures[i]);
            	if (fileKeeper.getFile("productpics", pictures[i]).exists() &&
                        !fileKeeper.delete("productpics", pictures[i])) {
                    logger.warn("Unable to delete uploaded product pic '" + pictures[i] + "'");
                }
            }
        }
            
        // Thumbnail names are derived from the picture names, so thumbnails are removed even when
        // their picture file was already gone.
        String[] thumbnails = new String[pictures.length];
        for (int i = 0; i < thumbnails.length; i++) {
            if (pictures[i] != null && pictures[i].length() > 0) {
                thumbnails[i] = ThumbPicture.getThumbnailName(pictures[i]);
            	logger.debug("Deleting product thumbnail " + thumbnails[i]);
                if (fileKeeper.getFile("productpicsthumb", thumbnails[i]).exists() && 
                		!fileKeeper.delete("productpicsthumb", thumbnails[i])) {
                    logger.warn("Could not delete product thumbnail '" + thumbnails[i] + "'");
                }
            }
        }
        
        product.setPicture1Upload(null);
        product.setPicture2Upload(null);
        product.setPicture3Upload(null);
        product.setPicture4Upload(null);
        product.setPicture5Upload(null);
        
        String[] files = {
                product.getFile1Upload(), 
                product.getFile2Upload(), 
                product.getFile3Upload(), 
                product.getFile4Upload(), 
                product.getFile5Upload()
                };
                
        // Unlike pictures, files are deleted without an existence check, so a file already missing
        // from productfiled is logged as a failed deletion.
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].length() > 0) {
            	logger.debug("Deleting product file " + files[i]);
            	if (!fileKeeper.delete("productfiled", files[i]) ) {
                    logger.warn("Unable to delete uploaded product file '" + files[i] + "'");
                }
            }
        }
        product.setFile1Upload(null);
        product.setFile2Upload(null);
        product.setFile3Upload(null);
        product.setFile4Upload(null);
        product.setFile5Upload(null);
	}
    
    /**
     * Deletes all thumbnails from system.
     */
    public void deleteAllThumbnails() {
        // Removes every file in the thumbnail folder, for all products. A failed deletion is
        // logged and the loop continues.
        FileKeeper fk = FileKeeper.getInstance(model.getDatabaseName());
        SmileFile[] thumbs = fk.getFileList("productpicsthumb");
        for (int i = 0; i < thumbs.length; i++) {
            if (thumbs[i].exists() && !thumbs[i].delete() ) {
                logger.warn("Could not delete product thumbnail '" + thumbs[i].getName() + "'");
            }
        }
    }
    
    /**
     * Deletes single product picture thumbnail
     */
    public void deleteProductPictureThumbnail(String productPictureName) {
    	// Blank or null names return without touching the disk.
    	if (productPictureName == null || productPictureName.trim().length() == 0) {
    		return;
    	}
    	FileKeeper fk = FileKeeper.getInstance(model.getDatabaseName());
    	SmileFile picture = fk.getFile("productpics", productPictureName);
    	// The thumbnail is only looked for while the picture file still exists, and its name is
    	// derived from the picture file's name.
    	if (picture.exists()) {
    		String thumbName = ThumbPicture.getThumbnailName(picture.getName());
            SmileFile thumbnail = fk.getFile("productpicsthumb", thumbName);
            if (thumbnail.exists() && !thumbnail.delete() ) {
                logger.warn("Could not delete product thumbnail '" + thumbName + "'");
            }
    	}
    }
    
    /**
     * Deletes the default upload thumbnail and all thumbnails of the given picture number
     * @param thumbNumber Number of thumbnail to delete 
     */
    public void deleteNumberedThumbnail(int thumbNumber) {
        // Numbers outside 1 to 5 return silently.
        if (thumbNumber <= 0 || thumbNumber > 5) {
            return;
        }
        FileKeeper fk = FileKeeper.getInstance(model.getDatabaseName());
        // The default thumbnail name is the number followed by a fixed suffix. For example, 2
        // gives 2defaultPictureUpload.png.
        SmileFile defaultUploadedThumb = fk.getFile("productpicsthumb", thumbNumber + "defaultPictureUpload.png");
        if (defaultUploadedThumb.exists() && !defaultUploadedThumb.delete()) {
            logger.warn("Could not delete product thumbnail '" + defaultUploadedThumb.getName() + "'");
        }
        SmileFile[] thumbs = fk.getFileList("productpicsthumb");
        for (int i = 0; i < thumbs.length; i++) {
            // Every thumbnail whose name maps to this picture number is deleted, across all
            // products.
            if (ThumbPicture.getProductPictureNumberFromName(thumbs[i].getName()) == thumbNumber) if (!thumbs[i].delete()) {
                logger.warn("Could not delete product thumbnail '" + thumbs[i].getName() + "'");
            }
        }
    }
    
    /**
     * Deletes the default upload thumbnails of all picture numbers
     */
    public void deleteDefaultUploadThumbnails() {
        FileKeeper fk = FileKeeper.getInstance(model.getDatabaseName());
        // Loops from 1 up to and including the maximum picture count, using the same default
        // thumbnail naming as deleteNumberedThumbnail.
        for (int i = 1; i<=ThumbPicture.maxProductPictureCount; i++) {
            SmileFile defaultUploadedThumb = fk.getFile("productpicsthumb", i + "defaultPictureUpload.png");
            if (defaultUploadedThumb.exists() && !defaultUploadedThumb.delete()) {
                logger.warn("Could not delete product thumbnail '" + defaultUploadedThumb.getName() + "'");
            }
        }
    }
    
    public void deleteAllProducts() {
    	// Products are deleted one at a time through the session, and no explicit flush is made in
    	// this method. iterate fetches IDs first and loads each product as the loop reaches it.
    	Iterator it1 = session.createQuery("from jalnotia.products.domain.Product").iterate();
    	while (it1.hasNext()) {
    		Product product = (Product) it1.next();
    		session.delete(product);
    	}
    	
    	// The bulk delete runs straight against the database. Association objects already loaded
    	// in the session are not changed by it.
    	session.createQuery("delete from jalnotia.products.domain.ProductAssociation").executeUpdate();
        Iterator it = session.createQuery("from jalnotia.products.domain.ProductGroup group").iterate();
        while (it.hasNext()) {
            ProductGroup group = (ProductGroup) it.next();
            // Product counts are recalculated for every group, since all associations were just
            // removed.
            group.updateProductCount();
        }
        FileKeeper fk = FileKeeper.getInstance(model.getDatabaseName());
        // Every file in the picture and file folders is removed, not only files named by products.
        SmileFile[] pictures = fk.getFileList("productpics");
        for (int i = 0; i < pictures.length; i++) {
            if (!pictures[i].delete()) {
                logger.warn("Could not delete uploaded product pic " + pictures[i].getName());
            }
        }
        deleteAllThumbnails();
        SmileFile[] files = fk.getFileList("productfiled");
        for (int i = 0; i < files.length; i++) {
            if (!files[i].delete()) {
                logger.warn("Could not delete uploaded product file " + files[i].getName());
            }
        }
    }
    
    public void moveUp(ProductGroup parent, Product product) {
        // Product moves happen inside the parent group's ordering. With a null parent nothing
        // happens.
        move(parent, product, true);
    }

    public void moveDown(ProductGroup parent, Product product) {
        move(parent, product, false);
    }

    protected void move(ProductGroup parent, Product product, boolean up) {
        if (parent != null) {
            // The group reorders its own product list, then the private update saves and flushes
            // the group.
            parent.moveProduct(product, up);
            update(parent);
        }
    }
    
    public void copyProduct(Product p, ProductGroup toGroup, int toPosition) {
        // The single product is wrapped in a list, so it follows the same skip and position rules
        // as copyProducts.
        List l = new LinkedList();
        l.add(p);
        copyProducts(l, toGroup, toPosition);
    }

    
    /**
     * Returns a file name for a copied product picture or file. 
     * Replaces the original file name start (the part before the file extension) 
     * with copyFileNameStart, correctly copying the file extension.
     */
    private String copyFileExtension(String origFileName, String copyFileNameStart) {
    	// Keeps the extension from the last dot. For example, photo.final.jpg with start
    	// 42picture1Upload gives 42picture1Upload.jpg. A name without a dot gets no extension.
    	int dotIndex = origFileName.lastIndexOf('.');
    	if (dotIndex != -1) {
    		return copyFileNameStart + origFileName.substring(dotIndex);
    	}
    	return copyFileNameStart;
    }
    
    
    /**
     * Copies within productpics under a name built from the copy's ID and slot number. For
     * example, ID 42 and slot 3 give 42picture3Upload plus the original extension. Returns null
     * for an empty name or a missing file.
     */
    private String copyProductPicture(String origFileName, Long copyId, int index, FileKeeper fileKeeper) {
    	
    	if (origFileName == null || origFileName.length() == 0) {
    		return null;
    	}
    	
        SmileFile file = fileKeeper.getFile("productpics", origFileName);
        if (file.exists()) {
            String copyFileName = copyFileExtension(origFileName, copyId + "picture" + index + "Upload");
            fileKeeper.copyFile(file, "productpics", copyFileName);
            return copyFileName;
        }
        return null;
    }
    
    /**
     * Same naming scheme as copyProductPicture, but in the productfiled folder with a fileN
     * prefix.
     */
    private String copyProductFile(String origFileName, Long copyId, int index, FileKeeper fileKeeper) {

        if (origFileName == null || origFileName.length() == 0) {
            return null;
        }
        
        SmileFile file = fileKeeper.getFile("productfiled", origFileName);
        if (file.exists()) {
            String copyFileName = copyFileExtension(origFileName, copyId + "file" + index + "Upload");
            fileKeeper.copyFile(file, "productfiled", copyFileName);
            return copyFileName;
        }
        return null;
    }
    
    
    public void duplicateProduct(Product original, ProductGroup toGroup) {
        if (original == null) throw new IllegalArgumentException("Target product not found");
        if (toGroup == null) throw new IllegalArgumentException("Target group not found");

        Product copy;
        try {
            // The clone is saved before any file copy, because its generated ID is part of every
            // copied file name.
            copy = original.clone(this);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        save(copy);
        
        FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
        
		// Only slots set on the original are handled. The copy's slot becomes the new file name,
		// or null when the original file was missing on disk.
		if (original.getPicture1Upload() != null) {
			copy.setPicture1Upload(copyProductPicture(original.getPicture1Upload(), copy.getId(), 1, fileKeeper));
		}
		if (original.getPicture2Upload() != null) {		
			copy.setPicture2Upload(copyProductPicture(original.getPicture2Upload(), copy.getId(), 2, fileKeeper));
		}
		if (original.getPicture3Upload() != null) {
			copy.setPicture3Upload(copyProductPicture(original.getPicture3Upload(), copy.getId(), 3, fileKeeper));
		}
		if (original.getPicture4Upload() != null) {			
			copy.setPicture4Upload(copyProductPicture(original.getPicture4Upload(), copy.getId(), 4, fileKeeper));
		}
		if (original.getPicture5Upload() != null) {
			copy.setPicture5Upload(copyProductPicture(original.getPicture5Upload(), copy.getId(), 5, fileKeeper));
		}

		if (original.getFile1Upload() != null) {
			copy.setFile1Upload(copyProductFile(original.getFile1Upload(), copy.getId(), 1, fileKeeper));
		}
		if (original.getFile2Upload() != null) {		
			copy.setFile2Upload(copyProductFile(original.getFile2Upload(), copy.getId(), 2, fileKeeper));
		}
		if (original.getFile3Upload() != null) {
			copy.setFile3Upload(copyProductFile(original.getFile3Upload(), copy.getId(), 3, fileKeeper));
		}
		if (original.getFile4Upload() != null) {			
			copy.setFile4Upload(copyProductFile(original.getFile4Upload(), copy.getId(), 4, fileKeeper));
		}
		if (original.getFile5Upload() != null) {
			copy.setFile5Upload(copyProductFile(original.getFile5Upload(), copy.getId(), 5, fileKeeper));
		}
        
        // The copy is inserted at the original's index in the target group. If the original is not
        // in that group, indexOf gives -1 and that value is passed to addProduct as it is.
        int index = toGroup.getProducts().indexOf(original);
        try {
            toGroup.addProduct(copy, index);
        } catch (DuplicateGroupAssociationException dgae) {
            logger.debug(dgae.getMessage());
        }
		try {
			// Saving the group runs the sibling name check. Its checked exception is rethrown
			// unchecked, so duplicateProduct declares none.
			save(toGroup);
		} catch (NonUniqueGroupPathException e1) {
			throw new RuntimeException(e1);
		}
    }
    
    
    
    
    public void copyProducts(List copiedProducts, ProductGroup toGroup, int toPosition) {
        // Adds products to the group as extra associations; the products are not duplicated. The
        // set skips products already in the group and repeats in the input. The counter only
        // advances for added products, so they land at consecutive positions. For example, with
        // toPosition 2 and inputs A, B (already present) and C, A goes to 2 and C to 3.
        Set prods = new HashSet(toGroup.getProducts());
        Iterator iter = copiedProducts.iterator();
        int counter = 0;
        while (iter.hasNext()) {
            Product original = (Product) iter.next();
            if (!prods.contains(original)) {
                try {
                    toGroup.addProduct(original, toPosition+counter);
                } catch (DuplicateGroupAssociationException dgae) {
                    logger.debug(dgae.getMessage());
                }
                session.save(original);
                prods.add(original);
                counter++;
            }
        }
        // The group is updated and everything flushed once, after all additions.
        session.update(toGroup);
        session.flush();
    }
    
    /**
     * Transfers all the products in productGroupPairs map to group definded in toGroup starting from position in toPosition.
     * @param productGroupPairs - of products to transfer
     * @param toGroup - where products are transfered
     * @param toPosition - position where transfered products are added
     */
    public void transferProducts(Map productGroupPairs, ProductGroup toGroup, int toPosition) {
        // Each entry maps a product to its source group. A null source means the product is added
        // to the target as an extra association rather than moved. The counter keeps the products
        // in iteration order at consecutive positions.
        Iterator entries = productGroupPairs.entrySet().iterator();
    	
        int counter = 0;
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Product product = (Product) entry.getKey();
            ProductGroup fromGroup = (ProductGroup) entry.getValue();

            if (fromGroup != null) {

                // group where the product is from and to are queal and product is inserted before current pos
                if (fromGroup.equals(toGroup) && fromGroup.getProducts().indexOf(product) < toPosition) {
                    // group is equal and the pos from value is smaller, lower current position
                    counter--;
                }
                
                // Worked example: moving the product at index 1 of the same group to position 4
                // lowers the counter to -1, so it is inserted at 3, because removing it first
                // shifts the later products up by one. The increment below brings the counter back
                // to 0.
                doTransferProduct(product, fromGroup, toGroup, toPosition + counter);
            } else {
                // copyProduct flushes on its own for each such product.
                copyProduct(product, toGroup, toPosition + counter);
            }
            ++counter;
        }	
        // doTransferProduct does not flush, so this one flush covers all the moves.
        session.flush();
    }


    public void setProductVisibility(List products, boolean visibility) {
        // Each product is updated without flushing, with one flush after the loop.
        Iterator iter = products.iterator();
        while (iter.hasNext()) {
            Product product = (Product) iter.next();
            product.setVisible(visibility);
            session.update(product);
        }
        session.flush();
    }

    public void transferProduct(Product product, ProductGroup from, ProductGroup to) {
        // Delegates with -1 as the position; how that value is placed is left to addProduct.
        this.transferProduct(product, from, to, -1);
    }

    public void transferProduct(Product product, ProductGroup from, ProductGroup to, int toPosition) {
        doTransferProduct(product, from, to, toPosition);
        session.flush();
    }

    private void doTransferProduct(Product product, ProductGroup from, ProductGroup to, int toPosition) {
        List products = to.getProducts();
        // The move is skipped when the target already holds the product, unless source and target
        // are the same group. A same-group call is how a product is reordered: it is removed and
        // re-added at the new position. No flush happens here; callers flush.
        if (!products.contains(product) || from.equals(to)) {
            from.removeProduct(product);
            session.update(from);
            try {
                to.addProduct(product, toPosition);
            } catch (DuplicateGroupAssociationException dgae) {
                logger.debug(dgae.getMessage());
            }
            session.update(to);
        }
    }


    public ProductGroup loadGroup(Long id) {
        return (ProductGroup) load(ProductGroup.class, id);
    }
    
    /** Persists group to database. 
     * @throws NonUniqueGroupPathException A successive group in the path already contains a 
     * atleast one child group with the same name.
     */
    public Long save(ProductGroup group) throws NonUniqueGroupPathException {
        // The name check runs before anything is written, so a clash throws with nothing saved.
        checkGroupName(group.getName(), group);
        return save((Object) group);
    }
    
    protected void checkGroupName(String name, ProductGroup forGroup) throws NonUniqueGroupPathException {
        // Siblings are the root groups for a group without a parent, otherwise the parent's child
        // groups. The group itself is skipped by identity. A sibling with a null name is compared
        // as the empty string, so it clashes with an empty name.
        List siblings = null;
        if (forGroup.getParent() == null) {
            siblings = loadRootGroups();
        } else {
            siblings = forGroup.getParent().getChildGroups();
        }
        Iterator it = siblings.iterator();
        while (it.hasNext()) {
            ProductGroup sibling = (ProductGroup) it.next();
            if (forGroup != sibling
            && TextUtils.getNullAsEmpty(sibling.getName()).equals(name)) {
                // The exception carries the path of the sibling whose name clashes.
                throw new NonUniqueGroupPathException(sibling.getPath());
            }
        }
    }
    
    public void update(ProductGroup group) {
        update((Object) group);
    }
    
    public void delete(ProductGroup group) {
        // Removes a whole subtree. Bulk statements first delete the associations of the group and
        // all its descendants, then the group rows by ID. The group is then detached from its
        // parent and deleted through the session. After the flush the session is cleared, and
        // products left without any association are deleted with their files.
        if (group != null) {
        	Date begin = new Date();
        	Collection<ProductGroup> c = new LinkedList<ProductGroup>();
        	c.add(group);
        	List<ProductGroup> groups = AbstractProductResult.
        		findAllChildGroups(this, c, false);
        	// Associations are deleted before groups because they reference the groups being
        	// removed.
        	if (groups.size() > 0) {
	        	String hqlAssociationDelete = 
	        		"delete from ProductAssociation where productGroup in (:groups)";
	        	session.createQuery(hqlAssociationDelete).
	        		setParameterList("groups", groups).executeUpdate();
	        	Set<Long> groupIds = new HashSet<Long>();
	        	for (ProductGroup aGroup : groups) {
	        		groupIds.add(aGroup.getId());
	        	}
	        	String hqlGroupDelete = 
	        		"delete from ProductGroup where id in (:groupIds)";
	        	session.createQuery(hqlGroupDelete).setParameterList("groupIds", groupIds).executeUpdate();
        	}
        	// The parent loaded in memory still lists the group, so the group is removed from that
        	// list and the parent updated.
        	if (group.getParent() != null) {
        		ProductGroup parent = group.getParent();
        		parent.getChildGroups().remove(group);
        		group.setParent(null);
        		session.update(parent);
        	}
            session.delete(group);
            session.flush();
            // Clearing drops session objects made stale by the bulk deletes before the orphan
            // product query runs.
            session.clear();
            Date groupsDone = new Date();
    
            deleteProductsWithoutParents();
            Date prodsDone = new Date();
            if (logger.isDebugEnabled()) {
	            logger.debug("group removal completed, time used  " + (prodsDone.getTime() - 
	            		begin.getTime()) + "ms");
	            logger.debug("group removal took       " + (groupsDone.getTime() - 
	            		begin.getTime()) + "ms");
	            logger.debug("product removal took     " + (prodsDone.getTime() - 
	            		groupsDone.getTime()) + "ms");
            }
        }
    }
        
    private void deleteProductsWithoutParents() {
    	FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
 
    	// Selects products with no association through a left join, then deletes them in batches
    	// of 20. Each batch is deleted, flushed and evicted, so the session does not grow with the
    	// number of orphans. For example, 45 orphans give two batches of 20 inside the loop and a
    	// last 5 after it.
    	Iterator it = 
    		session.createQuery("select p from Product as p left join p.parentsHibernate " +
        	"where pid is null").iterate();
    	List tmpList = new LinkedList();
        while (it.hasNext()) {
            Product product = (Product) it.next();
            // Files are removed as each product is reached, before its database row is deleted in
            // the batch.
            deleteUploadedPicturesAndFiles(product, fileKeeper);
    		tmpList.add(product);
    		if (tmpList.size() >= 20) {
    			Iterator prods = tmpList.iterator();
    			while (prods.hasNext()) {
    				Product tmp = (Product)prods.next();
    				session.delete(tmp);
    			}
    			session.flush();
    			prods = tmpList.iterator();
    			while (prods.hasNext()) {
    				Product tmp = (Product)prods.next();
    				session.evict(tmp);
    			}
    			tmpList.clear();
    		}
    	}

        // remove unflushed products aswell
        Iterator prods = tmpList.iterator();
		while (prods.hasNext()) {
			Product tmp = (Product)prods.next();
			session.delete(tmp);
		}
        session.flush();
		// Clearing leaves the session empty for the caller.
		session.clear();
	}

	/** Retrieves the groups that have no parent */
    public List<ProductGroup> loadRootGroups() {
        Query q = session.createQuery("from jalnotia.products.domain.ProductGroup as ProductGroup where ProductGroup.parent is null");
        // The query is cacheable, so repeated root sibling checks can be served from Hibernate's
        // query cache when one is enabled.
        q.setCacheable(true);
        List roots = q.list();
        return roots;
    }
    
    public List loadGroups(List ids) {
        if (ids.size() == 0) {
            return Collections.EMPTY_LIST;
        } else {
            Query q = session.createQuery("from jalnotia.products.domain.ProductGroup as ProductGroup where ProductGroup.id in (:idsList)");
            q.setParameterList("idsList", ids);
            return q.list();
        }
    }
    
    /** Finds all groups that have a group code matching 'code' */
    public List findGroupsByCode(String code) {
        // Group codes are not assumed unique, so all matches are returned.
        Query q = session.createQuery("from jalnotia.products.domain.ProductGroup as ProductGroup where ProductGroup.groupCode=:code");
        q.setParameter("code", code);
        q.setCacheable(true);
        return q.list();
    }
    
    /** Finds a ProductGroup that has name equal to 'name' and no parent group */
    public ProductGroup findRootGroupByName(String name) {
        // Root names are not enforced unique by this query. If several match, the first row
        // returned is used.
        Query q = session.createQuery("from jalnotia.products.domain.ProductGroup as ProductGroup where ProductGroup.name=:groupName and ProductGroup.parent is null");    
        q.setParameter("groupName", name);
        List result = q.list();
        if (result.size() > 0) {
            return (ProductGroup) result.get(0);
        } else {
            return null;
        }
    }
    
    /** Finds a child group which has name equal to 'name' and a parent group equal to 'parent' */
    public ProductGroup findChildGroupByName(ProductGroup parent, String name) {
        // As with root groups, the first match wins when several children share the name.
        Query q = session.createQuery("from jalnotia.products.domain.ProductGroup as ProductGroup where ProductGroup.name=:groupName and ProductGroup.parent=:groupParent");
        q.setParameter("groupName", name);
        q.setParameter("groupParent", parent);
        List result = q.list();
        if (result.size() > 0) {
            return (ProductGroup) result.get(0);
        } else {
            return null;
        }
    }
    
    public ProductGroup findGroupByPath(String path) {
        // Components come from Utils.split. The walk starts at a root group found by name and then
        // goes down one child per component. For example, components Tools and Saws find root
        // Tools, then its child Saws. Any missing level gives null.
        String[] pathComponents = Utils.split(path, '/', '\\');
        if (pathComponents == null || pathComponents.length <= 0) return null;
        ProductGroup group = null;
        int index = 0;
        // Leading empty components are skipped. A path made only of empty components gives null.
        while (pathComponents[index].length() == 0) {
        	index++;
        	if (index >= pathComponents.length) return null;
        }
        group = findRootGroupByName(pathComponents[index++]);
        while (index < pathComponents.length) {
            if (group == null) {
            	return null;
            }
            group = findChildGroupByName(group, pathComponents[index++]);
        }
        return group;
    }    
    
    public ProductGroup createGroupByPath(String path) {
        // Works like findGroupByPath, but creates each missing level and returns the deepest
        // group.
        String[] pathComponents = Utils.split(path, '/', '\\');
        if (pathComponents == null || pathComponents.length <= 0) return null;
        ProductGroup parent = null;
        int index = 0;

        while (pathComponents[index].length() == 0) {
        	index++;
        	if (index >= pathComponents.length) return null;
        }

        parent = findRootGroupByName(pathComponents[index]);
        
        if (parent == null) {
        	parent = new ProductGroup();
        	parent.setName(pathComponents[index]);
			try {
				// A new root is saved on its own, and its name is checked against the other root
				// groups.
				save(parent);
			} catch (NonUniqueGroupPathException e) {
				// The name was just found missing among the roots, so this exception is treated as
				// unexpected and rethrown unchecked.
				throw new RuntimeException(e);
			}
        }
        ++index;
        while (index < pathComponents.length) {
           	
        	ProductGroup group = findChildGroupByName(parent, pathComponents[index]);
        	if (group == null) {
        		group = new ProductGroup();
        		group.setName(pathComponents[index]);
				try {
					parent.addChildGroup(group);
					// The new child is attached to the parent, and the parent is what gets saved.
					// The name check on save compares the parent's name with the parent's own
					// siblings.
					save(parent);
				} catch (NonUniqueGroupPathException e) {
					throw new RuntimeException(e);
				}
        	}
        	parent = group;
        	++index;
        }
        return parent;
    }    
    
    public GroupTree getTree(ProductGroup root, Set openGroupIds) {
        // A null root is rejected before the tree is built.
        if (root == null) {
            throw new IllegalArgumentException("root group cannot be null");
        }
        return new GroupTreeImpl(root, openGroupIds, false);
    }
    
    public GroupTree getTree(ProductGroup root) {
        return getTree (root, null, false);
    }

    public GroupTree getTree(ProductGroup root, Set openGroupIds, boolean onlyVisible) {
        if (root == null) {
            throw new IllegalArgumentException("root group cannot be null");
        }
        return new GroupTreeImpl(root, openGroupIds, onlyVisible);
    }

    public void moveUp(ProductGroup group) {
        move(group, true);
    }

    public void moveDown(ProductGroup group) {
        move(group, false);
    }

    protected void move(ProductGroup group, boolean up) {
        // Swaps the group with its neighbour in the parent's child list. For example, index 0
        // moving up gives -1, and nothing changes. A group without a parent is never moved, and
        // the parent is updated even when no move happened.
        ProductGroup parent = group.getParent();
        if (parent != null) {
            List childs = parent.getChildGroups();
            int index = childs.indexOf(group);
            int newIndex = index;
            if (up) {
                newIndex = index - 1;
            } else {
                newIndex = index + 1;
            }
            if (index != newIndex && newIndex >= 0 && newIndex < childs.size()) {
                // remove returns the group, which is then reinserted at the new index; for
                // adjacent indices this is a swap.
                childs.add(newIndex, childs.remove(index));
            }
            update(parent);
        }
    }
    
    public void transferGroup(ProductGroup transferred, ProductGroup newParent) throws CyclicTransferException, Exception {
// check for cyclic references: check if any of the subgroups is the same as newParent
    	boolean cyclic = false;
    	// Each group the tree yields for the transferred group is compared to the new parent.
    	// Moving a group under one of its own descendants would create a cycle.
    	GroupTree gtree = this.getTree(transferred);
    	while(gtree.hasNext() && !cyclic) {
    		ProductGroup group = gtree.next();
    		if (group.equals(newParent)) {
    			cyclic = true;
    		}
    	}
    	if (cyclic) {
    		// cause is cyclic ref so throw exception
    		throw new CyclicTransferException();
    	}

    	List<ProductGroup> newParentSubGroups = newParent.getChildGroups();
    	
    	// check that there are no duplicate group names
    	for (ProductGroup group: newParentSubGroups) {
    		// Any child of the new parent with the same name as the transferred group stops the
    		// move before anything changes.
    		if (group.getName().equals(transferred.getName())) {
    			throw new NonUniqueGroupPathException(group.getName());
    		}
    	}
    	
    	// The group is removed from the old parent's list before being added to the new one, so it
    	// is never listed under both. Both parents are then updated, each with a flush.
    	ProductGroup oldParent = transferred.getParent();
    	if (oldParent != null) {
    		oldParent.getChildGroups().remove(transferred);
    	}
    	newParent.addChildGroup(transferred);
    	update(newParent);
    	if (oldParent != null) { 
            update(oldParent);
        }
    }
    
    public void copyGroup(ProductGroup copiedGroup, ProductGroup targetParent) throws NonUniqueGroupPathException {
        ProductGroup copy;
        try {
            copy = (ProductGroup) copiedGroup.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The clone is attached before saving, so the name check compares it with the target's
        // children. A null target makes the copy a root group, checked against the other roots.
        if (targetParent != null) {
            targetParent.addChildGroup(copy);
        }
        save(copy);
        if (targetParent != null) {
            update(targetParent);
        }
    }

    public void createProductAssociation(Product product, ProductGroup group) {
        // Delegates to ProductAssociation's creation helper; this method saves and flushes
        // nothing.
        ProductAssociation.unsafeButFastCreate(group, product);
    }
    
    public void checkItemCodeUniqueness(String itemCode) throws NonUniqueItemCodeException {
    	itemCodeCheck(itemCode, null);
    }
    public void checkItemCodeUniqueness(String itemCode, Product forProduct) 
    	throws NonUniqueItemCodeException {
    	itemCodeCheck(itemCode, forProduct);
    }
    
    public void checkItemCodeUniqueness(String itemCode, ProductOptionChoice forChoice) 
    	throws NonUniqueItemCodeException {
    	itemCodeCheck(itemCode, forChoice);
    }
    
    private void itemCodeCheck(String itemCode, Object forObject) 
    	throws NonUniqueItemCodeException {
    	
    	// All three public checks end here. The edited product or choice is passed along with the
    	// code, and null is passed for the overload without one.
    	itemCodeManager.checkItemCodeUniqueness(this, itemCode, forObject);
    }
    
    public String generateUniqueItemCode() {
    	// Generation is delegated to the item code manager, which receives this session.
    	return itemCodeManager.generateUniqueItemCode(this);
    }
    
	public String generateUniqueItemCode(String prefix) {
		return itemCodeManager.generateUniqueItemCode(this, prefix);
	}
    
    public String generateUniqueItemCodeForClone(Product p) {
    	return itemCodeManager.generateUniqueItemCodeForClone(this, p);
    }
    
    public String generateUniqueItemCodeChange(ProductOptionChoice poc, boolean clone) {
    	return itemCodeManager.generateUniqueItemCodeChange(this, poc, clone);
    }
    
    public void emptyProductGroup(ProductGroup group) {
        // Removes every association of the group. Products left with no parents are deleted along
        // with their files, while products still in other groups survive. The group's in-memory
        // association list and product count are then reset, and the session is flushed.
        FileKeeper fileKeeper = FileKeeper.getInstance(model.getDatabaseName());
    	logger.debug("Emptying group #" + group.getId() + " (" + group.getName() + ")" );
    	Iterator it = 
    			session.createQuery("from ProductAssociation ass where ass.productGroup.id=:grpId").setLong("grpId", 
    					group.getId().longValue()).iterate();
    	while (it.hasNext()) {
    		ProductAssociation pa = (ProductAssociation) it.next();
			Product p = pa.getProduct();
			// The association is removed from the product first, so the empty-parents check below
			// already reflects this removal.
			p.remove(pa);
			// just for making sure
			pa.setProduct(null);
			pa.setProductGroup(null);
			session.delete(pa);
    		if (p.getParents().isEmpty()) {
    			session.delete(p);
				deleteUploadedPicturesAndFiles(p, fileKeeper);
    		}
    	}
        group.productAssociations.clear();
    	group.setProductAmount(0);
    	session.flush();
    }
    
    public Set<Long> getUniqueProducts(ProductGroup selectedGroup, GroupTree gtree) {
		// Collects IDs in a set, so a product in several groups of the subtree appears once. For
		// example, a product in the selected group and in one child gives one ID. The tree
		// iterator is consumed and cannot be reused afterwards.
		Set<Long> complete = new HashSet<Long>();
		for (Product product : selectedGroup.getProducts()) {
			complete.add(product.getId());
		}
		while (gtree.hasNext()) {
			for (Product product : gtree.next().getProducts()) {
				complete.add(product.getId());
			}
		}
		return complete;
    }
    
    // ProductType CRUD stuff
    
    public void save(ProductType pType) throws DataIntegrityException {
        // The private save flushes, so a constraint violation surfaces here and is rethrown as the
        // application's DataIntegrityException.
        try {
            save((Object) pType);
        } catch (ConstraintViolationException cve) {
            throw new DataIntegrityException(cve);
        }
    }
    
    public ProductType loadProductType(Long id) {
        return (ProductType) load(ProductType.class, id);
    }
    
    public List<ProductType> loadProductTypes() {
        // Cacheable query over all product types.
        return (List<ProductType>)session.createQuery("from ProductType").setCacheable(true).list();
    }
    
    public void delete(ProductType pType) {
        // No flush here, unlike most delete methods in this class.
        session.delete(pType);
    }
    
    public void deleteAndReplace(ProductType deletee, ProductType replacement) {
        // With a replacement, a bulk update first repoints every product of the deleted type, so
        // no product keeps a reference to the deleted row. With a null replacement, the type is
        // deleted directly. Passing the same object as both is rejected by identity.
        if (deletee == null) {
            throw new NullPointerException("Cannot delete null");
        }
        if (replacement != null) {
            if (replacement == deletee) {
                throw new IllegalArgumentException("Cannot replace deleted ProductType with itself");
            }
            Query update = session.createQuery(
                "update Product set productType=:replacement where productType=:deletee");
            update.setEntity("replacement", replacement);
            update.setEntity("deletee", deletee);
            // executeUpdate returns the number of products changed, which is logged at debug
            // level.
            int changed = update.executeUpdate();
            logger.debug("Replaced " + changed + " references to ProductType " +
                 deletee.getCode() + " with ProductType " + replacement.getCode());
        }
        delete(deletee);
    }
}
