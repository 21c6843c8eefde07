/*
 * Attaches an imported product to the product groups named in its group elements and, for
 * non-additive imports, detaches it from groups no longer listed. For each element
 * getObjectInstance resolves the group by code, then by path through a per-factory cache, creating
 * it by path when createGroups is set. It then adds the product association unless the group is
 * protected. startElement snapshots the product's current parents into oldGroups, and matched
 * groups leave that snapshot. endElement removes the product from the rest, skipping protected
 * groups and keeping at least one parent.
 */
package jalnotia.openinterface.products;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import jalnotia.openinterface.ImportResult;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class GroupFactory implements ObjectFactory, ElementListener 
{
    private static Logger logger = Logger.getLogger(GroupFactory.class);
    private ProductSession pSession;
    /**
     * isProtected tests membership by group id, so the set must hold ids rather than group
     * objects.
     */
    private Set safeGroups;
    private ImportResult importResult;
    
    private boolean createGroups;
    private boolean additiveUpdate;
    /**
     * Parents of the current product not yet seen among its group elements; filled only in
     * non-additive mode.
     */
    private Set<ProductGroup> oldGroups;
    
    /**
     * Each code or path is warned about at most once per factory, however many products reference
     * it.
     */
    private Set<String> codesWeAlreadyHaveNaggedAbout = new HashSet<String>();
    private Set<String> pathsWeAlreadyHaveNaggedAbout = new HashSet<String>();

    /**
     * Path-to-group cache shared across products, so a group found or created once is reused
     * instead of being looked up or created again.
     */
    private Map<String, ProductGroup> seenGroups;
    
    public GroupFactory(ProductSession pSession, Set safeGroups, boolean createGroups, boolean additiveUpdate, ImportResult importResult)
    {
        this.pSession = pSession;
        this.safeGroups = safeGroups;
        this.importResult = importResult;
        
        this.createGroups = createGroups;
        this.oldGroups = new HashSet<ProductGroup>();
        this.additiveUpdate = additiveUpdate;
        seenGroups = new HashMap<String, ProductGroup>();
    }

    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes)
            throws UnmarshallingException {
        
        try 
        {
            Product product = (Product)parent.getObject();
            ProductGroup group = null;
            
            String code = (String)attributes.get("groupCode");
            String path = (String)attributes.get("path");
            
            // look the group up by its code first
            if(group == null && code!=null)
            {
            	// Several matches are tolerated: the first in list order is used, with a one-time
            	// warning. A code with no match falls through to the path lookup below.
            	List groups = pSession.findGroupsByCode(code);
                if (groups == null || groups.size() == 0)
                {
                	if (!codesWeAlreadyHaveNaggedAbout.contains(code) )
                	{
                		importResult.addWarning("Could not find group with code " + code);
                		codesWeAlreadyHaveNaggedAbout.add(code);
                	}
                }
                else 
                {
                	if (groups.size() > 1 && !codesWeAlreadyHaveNaggedAbout.contains(code))
                	{
                		importResult.addWarning("Multiple groups found with code " + code);
                		codesWeAlreadyHaveNaggedAbout.add(code);
                	}
                	group = (ProductGroup)groups.get(0);
                }
                
            }
            
            if (group == null && path != null)
            {
            	group = getGroup(path);
            	if (group == null)
            	{
            		// With createGroups a missing path is created; without it the warning is
            		// issued only the first time the path is seen, and the element is ignored.
            		if (createGroups || pathsWeAlreadyHaveNaggedAbout.contains(path))
            		{
            			if (createGroups)
            				group = createGroup(path);
            		}
            		else
            		{
            			importResult.addWarning("Could not find group with path "
            				+ path);
    					pathsWeAlreadyHaveNaggedAbout.add(path);
            		}
            	}
            }
            
            if (group != null)
            {
	            Set parents = product.getParents();
	            // A new group gets an association; a group the product already belongs to is taken
	            // out of oldGroups so endElement keeps it.
	            if (!parents.contains(group)) 
	            {
	                // if destination group is in safeGroups, create a warning and do not create new product association
	                if (isProtected(group))
	                {
	                    final String message = "Cannot put product '"
	                        + product.getItemCode() + "' to protected group "
	                        + group.getPath();
	                    importResult.addWarning(message);
	                    
	                    logger.warn("getObjectInstance: " + message);
	                    
	                    // Clearing the group makes the method return null, so the element is
	                    // ignored.
	                    group = null;
	                }
	                else
	                {
	                	logger.debug("getObjectInstance: Adding product "
	            			+ product.getItemCode() + " to group #" + group.getId());
		                pSession.createProductAssociation(product, group);
	                }
	            } 
	            else 
	            {
	            	// Remove this group from the discards
	                oldGroups.remove(group);
	            }
            }

            //Returning null -> object ignored (will _not_ be added to parent product's category,
            //but set as containerobject -> no setString for category name on any parent)
            if (group == null)        
                return null;            
            
            // Update, save and add-to-collection are all disabled because the association was
            // already made through pSession above.
            return new ObjectContainer(group).setUpdateEnabled(false).setSaveEnabled(false).setAddToCollectionEnabled(false);
        } 
        catch (Exception e) 
        {
            throw new UnmarshallingException("Problems getting a group", e);
        }            
    }

	private ProductGroup createGroup(String path) 
	    throws Exception
    {
	    // Checking the cache first keeps two elements with the same new path from creating two
	    // groups.
	    ProductGroup group = getSeenGroup(path);
		if (group != null)
		{
			return group;
		}

		group = pSession.createGroupByPath(path);
		seenGroups.put(path, group);
		
		logger.info("Created group #" + group.getId() + " with path " + path);

	    return group;
    }
	
	private ProductGroup getGroup(String path) 
    	throws Exception
	{
		ProductGroup group = getSeenGroup(path);
		if (group != null)
		{
			return group;
		}
			
		group = pSession.findGroupByPath(path);
		if (group != null)
		{
			logger.info("Found group #" + group.getId() + " with path"
				+ path + " from the DB");

			// Only found groups are cached; a miss is queried from the database again for the next
			// product.
			seenGroups.put(path, group);
		}

		return group;
	}
	
	/**
	 * Gets a seen group instance. If the instance has not yet been associated
	 * with the Hibernate session, it's replaced by the instance from the
	 * session that is found by reloading the instance by the ID.
	 */
	private ProductGroup getSeenGroup(String path)
	{
		ProductGroup group = seenGroups.get(path);

		if (group != null)
		{
			logger.info("Found group #" + group.getId() + " from GroupFactory's cache with path " + path);
			Session hSession = pSession.getSession();
			// A cached instance the Hibernate session no longer holds, for example after the
			// session was cleared, is replaced by a fresh get by id, and the cache entry is
			// updated.
			if (!hSession.contains(group))
			{
				logger.info("Group instance from GroupFactory's cache not associated with HibernateSession. Switching to instance from Hibernate.");
				group = (ProductGroup)hSession.get(ProductGroup.class, group.getId());
				seenGroups.put(path, group);
			}
		}
		return group;
	}
	
	private boolean isProtected(ProductGroup group)
	{
		return safeGroups.contains(group.getId());
        	
	}
	
    public void saveObject(Object object) throws Exception 
    {    }


    public void startElement(String elementName, Map attributes, ObjectContainer parent) 
    {
        // Cleared for every product, so groups left over from the previous product are never
        // removed from this one.
        oldGroups.clear();
        
        if (!additiveUpdate) 
        {
        	Product p = (Product)parent.getObject();
            if (p.getParents() != null)
            {
            	oldGroups.addAll(p.getParents());
            }
        }
    }
    
    
    public void endElement(String elementName, ObjectContainer parent) 
    {
        if (!additiveUpdate) 
        {
            Product product = (Product)parent.getObject();
            // parentCount is tracked locally and decremented per removal. Example: three parents,
            // all three left in oldGroups and none protected: two are removed, and the one the
            // HashSet yields last stays with an orphan warning.
            int parentCount = product.getParents().size();
            logger.debug("endElement: Product " + product.getItemCode() + " has " + parentCount + " parents before removing the discarded.");
            for (Iterator it = oldGroups.iterator(); it.hasNext(); ) 
            {
                ProductGroup group = (ProductGroup)it.next();
                
                if (isProtected(group)) 
                {
                    final String message = "Cannot remove product '"
                        + product.getItemCode() + "' from protected group "
                        + group.getPath();
                    importResult.addWarning(message);
                    logger.warn("endElement: " + message);
                }
                else if (parentCount == 1) 
                {
                	final String message = "Cannot remove product "
                		+ product.getItemCode() + " from group " + group.getPath() 
                		+ " because it would be left orphan!";
                	importResult.addWarning(message);
                	logger.warn("endElement: " + message);
                }
                else 
                {
                    logger.debug("endElement: Removing product " + product.getItemCode() + " from group #" + group.getId());
        			group.removeProduct(product);
                    logger.debug("endElements: remaining parents now: " + product.getParentsHibernate().size());
                    parentCount--;
                }
            }
        }
    }
}
