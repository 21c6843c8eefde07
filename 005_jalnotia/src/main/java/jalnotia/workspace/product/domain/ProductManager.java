package jalnotia.workspace.product.domain;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.products.domain.Product;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.delivery.data.DefaultDeliveryMethodDAO;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.product.data.ProductDAO;
import jalnotia.workspace.product.data.VatCategoryDAO;
import jalnotia.workspace.product.data.VatRegionDAO;

/**
 * Class for managing VAT regions, VAT categories and the assignment of VAT
 * regions and categories.
 */
public class ProductManager
{
    /**
     * Our logger
     */
    private static final Logger logger = Logger.getLogger(
        ProductManager.class);

    /**
     * Our VAT category data access helper.
     */
    private VatCategoryDAO categoryDAO;

    /**
     * The id of the database
     */
    private String database;

    /**
     * Our default delivery method data access helper.
     */
    private DefaultDeliveryMethodDAO deliveryDAO;

    /**
     * Our product data access helper.
     */
    private ProductDAO productDAO;

    /**
     * Our VAT region data access helper.
     */
    private VatRegionDAO regionDAO;

    /**
     * Constructs a new product manager.
     *
     * @param dataFactory
     *        the workspace data access factory
     */
    public ProductManager(
        WorkspaceDAOFactory dataFactory)
    {
        // Each helper is fetched once and the factory is not kept; the database name is kept for
        // looking up the payment container when a VAT category is deleted.
        setCategoryDAO(dataFactory.getVatCategoryDAO());
        setDatabase(dataFactory.getDatabaseName());
        setDeliveryDAO(dataFactory.getDefaultDeliveryMethodDAO());
        setProductDAO(dataFactory.getProductDAO());
        setRegionDAO(dataFactory.getVatRegionDAO());
    } // end of workspace product manager (constructor)

    /**
     * Creates a VAT category. In creating a VAT category, VAT regions that
     * are currently in the workspace are mapped to VAT <strong>zero</strong>
     * %.
     *
     * @param name
     *        the name of the VAT category
     *
     * @return the newly created VAT category object
     */
    public VatCategory createVatCategory(
        String name)
    {
        if (getVatCategory(name) != null)
        {
            // there's already a VatCategory with the same name
            String msg = "The given name is not unique";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if there's already a VAT category with the same name

        // create the VAT category mapping the default VAT region to zero VAT%
        VatCategory result = new VatCategory(
            name, getDefaultVatRegion(), new Vat(0.0d));

        // map all remaining VAT regions to zero VAT%
        for (VatRegion region : getVatRegions())
        {
            // The constructor has already mapped the default region, and addRegionVat throws
            // IllegalArgumentException for a region mapped twice, so that region is skipped.
            if (result.hasVat(region))
            {
                continue;
            }
            result.addRegionVat(region, new Vat(0.0d));
        } // for all remaining VAT regions

        // Nothing is persisted here; the new category exists only in memory until it is passed to
        // save.
        return result;
    } // end of create Vat category

    /**
     * Deletes a VAT category. The deletion is successful only if there are
     * other VAT categories that can replace the category being deleted.
     * Products, default delivery methods, and order payments using the VAT
     * category are changed to use any remaining VAT categories.
     */
    public void delete(VatCategory toDelete)
    {
        // Checked before anything is changed, so a refused deletion leaves all references as they
        // were.
        if (getVatCategories().size() < 2)
        {
            // cannot delete the last VAT category
            String msg = "Cannot delete the last VAT category";
            logger.error(msg);
            throw new IllegalStateException(msg);
        } // if cannot be deleted

        // get the first VAT category which can replace the one which is
        // removed from here
        VatCategory replacement = null;
        // Equality is by trimmed, case-insensitive name, so the first category in load order with
        // a different name becomes the replacement.
        for (VatCategory cat : getVatCategories())
        {
            if (cat.equals(toDelete))
            {
                // same category cannot replace itself
            }
            else
            {
                replacement = cat;
                break;
            } // if we found another VAT category
        } // for all VAT categories

        // References are moved to the replacement before the delete, so no delivery method,
        // product or payment is left pointing at the removed category. The objects are changed in
        // place.
        if (replacement != null)
        {
            // go through the default delivery methods of the workspace
            for (DefaultDeliveryMethod dm : getDeliveryDAO().load())
            {
                if (dm.getVatCategory().equals(toDelete))
                {
                    // must change the delivery methods VAT category to
                    // something valid
                    dm.setVatCategory(replacement);
                } // if the default delivery method must be changed
            } // for all default delivery methods

            // go through the products of the workspace
            for (Product p : getProductDAO().load())
            {
                if (p.getVatCategory().equals(toDelete))
                {
                    // must change the products VAT category to something valid
                    p.setVatCategory(replacement);
                } // if the product must be changed
            } // for all products

            // go through the payments of the workspace.
            PaymentContainer paymentDAO = PluginServiceLocator
                .getInstance().getPaymentContainer(getDatabase());

            List<Payment> allPayments = null;

            // getAll declares a checked exception, so it is rethrown unchecked. On failure the
            // category is not deleted, although the delivery methods and products above have
            // already been changed in memory.
            try
            {
                allPayments = paymentDAO.getAll();
            }
            catch (Exception e)
            {
                String msg = "PaymentContainer failed to get Payments";
                logger.error(msg, e);
                throw new RuntimeException(msg, e);
            }

            for (Payment p : allPayments )
            {
                if (p.getVatCategory().equals(toDelete))
                {
                    // must change the payment's VAT category to something valid
                    p.setVatCategory(replacement);
                } // if the payment must be changed
            } // for all payments
        } // if a replacement was found

        // we can finally delete the VAT category
        getCategoryDAO().delete(toDelete);
    } // end of delete Vat category

    /**
     * Deletes a VAT region. The deletion is successful only if there are other
     * VAT regions to replace the one that is being deleted.
     *
     * <p>If the region being deleted is the default VAT region, then the
     * default region will be changed to one of the regions remaining in the
     * workspace.
     *
     * <p>If there are VAT category mappings that use the VAT region being
     * deleted, these category mappings are removed.</p>
     *
     * @param regionToDelete
     *        the VAT region to delete
     */
    public void delete(VatRegion regionToDelete)
    {
        // At least one region must remain to act as the shared default.
        if (getVatRegions().size() < 2)
        {
            // cannot delete the last VAT region
            String msg = "Cannot delete the last VAT region";
            logger.error(msg);
            throw new IllegalStateException(msg);
        } // if cannot be deleted

        // must the default VAT region be changed?
        if (regionToDelete.equals(getDefaultVatRegion()))
        {
            // yes, it is the default -- find a region that will replace it
            replace:
            do
            {
                // The labelled do/while(false) exists only so break replace can leave both loops
                // as soon as the first region that differs from regionToDelete has been made the
                // default.
                for (VatRegion region : getVatRegions())
                {
                    if (region.equals(regionToDelete))
                    {
                        // same region cannot replace itself
                    }
                    else
                    {
                        // this is a valid replacement
                        for (VatCategory cat : getVatCategories())
                        {
                            // All categories move together to keep one shared default.
                            // setDefaultRegion throws IllegalArgumentException if a category does
                            // not map the chosen region.
                            cat.setDefaultRegion(region);
                        } // for all VAT categories
                        break replace;
                    } // if replacement was found
                } // for all VAT regions

            } while (false);
        } // if the default VAT region must be changed

        // finally, remove the mappings for the region in categories
        for (VatCategory cat : getVatCategories())
        {
            // The default must have moved off regionToDelete before this loop, because
            // removeRegionVat refuses to unmap a category's default region; hasVat is needed
            // because removeRegionVat throws for a region that is not mapped.
            if (cat.hasVat(regionToDelete))
            {
                cat.removeRegionVat(regionToDelete);
            } // if the VAT region is mapped
        } // for all VAT categories

        getRegionDAO().delete(regionToDelete);
    } // end of delete Vat region

    /**
     * Gets the data access helper for VAT categories
     *
     * @return the VAT category data access helper
     */
    private VatCategoryDAO getCategoryDAO()
    {
        return categoryDAO;
    }

    /**
     * Gets the database id
     *
     * @return the database id
     */
    private String getDatabase()
    {
        return database;
    }

    /**
     * Gets the default VAT region, taken from the first VAT category.
     *
     * @return the default VAT region
     */
    public VatRegion getDefaultVatRegion()
    {
        // Only the first category's default is read, so every category is expected to share one
        // default region; setDefaultVatRegion and delete(VatRegion) keep that by updating all
        // categories together. With no categories at all, next() throws NoSuchElementException,
        // and createVatCategory fails with it.
        return getVatCategories().iterator().next().getDefaultRegion();
    } // end of get default Vat region

    /**
     * Gets the data access helper for default delivery methods
     *
     * @return the default delivery method data access helper
     */
    private DefaultDeliveryMethodDAO getDeliveryDAO()
    {
        return deliveryDAO;
    }

    /**
     * Gets all products in the workspace.
     *
     * @return all products in the workspace
     */
    public List<Product> getAllProducts()
    {
        return getProductDAO().load();
    } // end of get all products

    /**
     * Delegates the given item codes to the item code lookup of the product
     * data access helper.
     *
     * @return the result of the item code lookup
     */
    public Integer getProductItemCodes(List<String> itemCodes)
    {
        return getProductDAO().getAllItemCodes(itemCodes);
    } // end of get product item codes

    /**
     * Gets a product given its id.
     *
     * @param id
     *        the id of the product
     *
     * @return the product with the given id, or null if there is no such
     *         product
     */
    public Product getProduct(
        Long id)
    {
        return getProductDAO().load(id);
    } // end of get product by id

    /**
     * Gets a product given its item code.
     *
     * @param itemCode
     *        the item code of the required product
     *
     * @return the product with the given item code; null if there is no such
     *         product
     */
    public Product getProduct(
        String itemCode)
    {
        return getProductDAO().load(itemCode);
    } // end of get product by item code

    /**
     * Gets products fulfilling the given filter.
     *
     * @param filter
     *        the filter to use for selecting the products
     *
     * @return products fulfilling the filter
     */
    public List<Product> getProducts(
        Filter<Product> filter)
    {
        return getProductDAO().load(filter);
    }
    public int getSearchResultSize(
        Filter<Product> filter)
    {
        return getProductDAO().getSizeOfSearchResults(filter);
    }
    public Page<Product> getProductsPage(
        Filter<Product> filter, int size, int pageSize, int pageIndex)
    {
        return getProductDAO().load(filter, size, pageSize, pageIndex);
    }

    /**
     * Gets the data access helper for Product objects
     *
     * @return the product data access helper
     */
    private ProductDAO getProductDAO()
    {
        return productDAO;
    }

    /**
     * Gets the data access helper for VAT regions
     *
     * @return the VAT region data access helper
     */
    private VatRegionDAO getRegionDAO()
    {
        return regionDAO;
    }

    /**
     * Gets all VAT categories that exists in this workspace.
     *
     * @return all VAT category instances
     */
    public List<VatCategory> getVatCategories()
    {
        // Every call reloads from the DAO, and the delete and save methods call it once per loop.
        return getCategoryDAO().load();
    } // end of get all Vat categories

    /**
     * Gets a VAT category object given its id.
     *
     * @param id
     *        the id of the required VAT category
     *
     * @return the VAT category; null if it wasn't found
     */
    public VatCategory getVatCategory(
        Long id)
    {
        return getCategoryDAO().load(id);
    } // end of get Vat category by id

    /**
     * Gets a VAT category object given its name.
     *
     * @param name
     *        the name of the required VAT category
     *
     * @return the VAT category; null if it wasn't found
     */
    public VatCategory getVatCategory(
        String name)
    {
        return getCategoryDAO().load(name);
    } // end of get Vat category by name

    /**
     * Gets a VAT region object given its id.
     *
     * @param id
     *        the id of the required VAT region
     *
     * @return the VAT region; null if it wasn't found
     */
    public VatRegion getVatRegion(
        Long id)
    {
        return getRegionDAO().load(id);
    } // end of get Vat region by id

    /**
     * Gets a VAT region instance given its name.
     *
     * @param toSearch
     *        the name of the required VAT region
     *
     * @return found VAT region instance
     */
    public VatRegion getVatRegion(
        String toSearch)
    {
        return getRegionDAO().load(toSearch);
    } // end of get Vat region by name

    /**
     * Gets the VAT region instance that contains a given country code.
     *
     * @param countryCode
     *        the country code of the country of the destination (or the
     *        delivery address of an invoice)
     *
     * @return the VAT region in whose country range the given country code is
     *         in; null is returned if not found
     */
    public VatRegion getVatRegionByCountryCode(
        String countryCode)
    {
        // If several regions list the same code, the first in load order wins. Codes match by
        // exact String equality, so case matters.
        for (VatRegion region : getVatRegions())
        {
            if (region.containsCountry(countryCode))
            {
                // found it!
                return region;

            } // if this region has the given country
        } // for all regions in the workspace
        return null;
    } // end of get Vat region by country code

    /**
     * Gets all VAT regions that exists in this workspace.
     *
     * @return all Vat region instances that exist in this workspace
     */
    public List<VatRegion> getVatRegions()
    {
        return getRegionDAO().load();
    } // end of get all Vat regions

    /**
     * Saves a VAT category.
     *
     * @param toCat
     *        the VAT category to save
     */
    public void save(
        VatCategory toCat)
    {
        getCategoryDAO().save(toCat);
    } // end of save VAT category

    /**
     * Saves a VAT region.
     *
     * @param toReg
     *        the VAT region to save
     */
    public void save(
        VatRegion toReg)
    {
        // save the VAT region
        getRegionDAO().save(toReg);

        // if need be, map the region to the existing categories
        for (VatCategory cat : getVatCategories())
        {
            // Regions already mapped keep their current rate; only categories that lack the region
            // get it at 0%. Matching is by region name, since VatRegion equality is name-based.
            // The categories are changed in memory only.
            if (cat.hasVat(toReg))
            {
                // this category is already mapped to the given region
                continue;
            } // if already mapped

            // map the region to the VAT category with VAT rate 0%
            cat.addRegionVat(toReg, new Vat(0.0d));

        } // for all VAT categories
    } // end of save Vat region

    /**
     * Sets the data access helper for VAT categories.
     */
    private void setCategoryDAO(
        VatCategoryDAO toDao)
    {
        this.categoryDAO = toDao;
    }

    /**
     * Sets the database id
     */
    private void setDatabase(
        String toId)
    {
        this.database = toId;
    }

    /**
     * Sets the default VAT region.
     *
     * @throws NullPointerException
     *             if attempt to assign a null region
     *
     * @throws IllegalArgumentException
     *             if attempting to assign a region that is not mapped in a
     *             VAT category
     *
     */
    public void setDefaultVatRegion(
        VatRegion toRegion)
    {
        // Rejected here too, so a null fails even when there are no categories to check it.
        if (toRegion == null)
        {
            // NULL cannot be the default VAT region
            String msg = "Default VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        // the default VAT region must always reside in the map in a
        // VAT category
        for (VatCategory cat : getVatCategories())
        {
            // If a category does not map toRegion, setDefaultRegion throws
            // IllegalArgumentException, and categories visited before it keep the new default.
            cat.setDefaultRegion(toRegion);
        } // for all VAT categories
    } // end of sets default Vat region

    /**
     * Sets the data access helper for default delivery methods
     *
     * @param toDao
     *        the delivery method data access helper to use
     */
    private void setDeliveryDAO(
        DefaultDeliveryMethodDAO toDao)
    {
        this.deliveryDAO = toDao;
    }

    /**
     * Sets the data access helper for products
     *
     * @param toDao
     *        the product data access helper to use
     */
    private void setProductDAO(
        ProductDAO toDao)
    {
        this.productDAO = toDao;
    }

    /**
     * Sets the data access helper for VAT regions
     *
     * @param toDao
     *        the VAT region data access helper to use
     */
    private void setRegionDAO(
        VatRegionDAO toDao)
    {
        this.regionDAO = toDao;
    }

} // end of workspace product manager
