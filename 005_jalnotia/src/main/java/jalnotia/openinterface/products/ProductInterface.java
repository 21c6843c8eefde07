/*
 * Imports products from an XML stream into the database through the binding framework. The
 * constructor builds a marshaller and an unmarshaller from the product mappings. importProducts
 * first turns the protected group paths into group ids, and in mode 4 empties every unprotected
 * group. It then registers the product, group, option, choice and pricing-rule factories and the
 * converters on one operation context and unmarshals the stream, and the factories create and save
 * objects as their elements are read. Warnings and the inserted or updated item codes collect in
 * one ImportResult, and a final flush writes the pending changes.
 */
package jalnotia.openinterface.products;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.XMLMappings;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.Marshaller;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

public class ProductInterface {

    private static Logger logger = Logger.getLogger(ProductInterface.class);

    private Unmarshaller unmarshaller;

    private Marshaller marshaller;

    public ProductInterface() throws IOException, UnmarshallingException {
        XMLMappings xmlm = XMLMappings.getInstance();
        Map mappings = xmlm.getProductMappings();

        marshaller = new Marshaller(mappings);
        marshaller.setMarshalSubclasses(true);

        unmarshaller = new Unmarshaller(mappings);
    }

    /**
     * Gets the manager factory from ManagerFactoryLocator and delegates to the full overload;
     * callers that already hold a ManagerFactory can call that overload directly.
     */
    public ImportResult importProducts(InputStream xmlIn, int importMode,
            boolean additiveOptionUpdate, boolean additiveGroupUpdate,
            String[] protectedGroupPaths, boolean createProductGroups) throws Exception {
        ManagerFactory managerFactory = ManagerFactoryLocator.getManagerFactory();
        return importProducts(xmlIn, importMode, additiveOptionUpdate, additiveGroupUpdate,
                protectedGroupPaths, createProductGroups, managerFactory);
    }

    /**
     *
     * @param xmlIn Input stream
     * @param importMode  Import mode (0-4)
     * @param additiveOptionUpdate If set to true the inserted options and option choices are
     *                              ADDED to existing ones.
     * @param additiveGroupUpdate Whether group updates are additive
     * @param protectedGroupPaths Paths of to-be-protected groups
     * @param createProductGroups Import product groups that do not exist in the database yet
     * @param managerFactory Source of the product session and product manager
     * @return ImportResult
     * @throws Exception
     * @throws IOException
     * @throws UnmarshallingException
     */
    public ImportResult importProducts(InputStream xmlIn, int importMode,
            boolean additiveOptionUpdate, boolean additiveGroupUpdate,
            String[] protectedGroupPaths, boolean createProductGroups,
            ManagerFactory managerFactory) throws Exception, IOException, UnmarshallingException {

        ProductSession pSession = managerFactory.getPersister().getProductSession();

        OperationContext context = new OperationContext();

        ImportResult result = new ImportResult();

        // Protected groups are resolved before any deletion so that mode 4 can skip them; an
        // unknown path only adds a warning and does not stop the import.
        Set safeGroups = getProtectedGroups(protectedGroupPaths, pSession, result);

        // Mode 4 matches ProductFactory's total-replace branch, which checks that each item code
        // is unique before building a fresh product, so existing products must be gone first.
        // Products left in protected groups keep their codes and produce "already in use"
        // warnings.
        if (importMode == 4) {
            // Delete all products that are under groupings but not protected
            deleteAllProducts(pSession, safeGroups);
        }

        // Each factory and converter that takes the ImportResult gets this same instance, so all
        // warnings and ids end up in the returned result.
        ProductFactory productFactory = new ProductFactory(pSession, managerFactory.getProductManager(), result, importMode);

        GroupFactory groupFactory =
                new GroupFactory(pSession, safeGroups, createProductGroups, additiveGroupUpdate, result);

        ChoiceFactory choiceFactory = new ChoiceFactory(additiveOptionUpdate, pSession, result);

        OptionFactory optionFactory = new OptionFactory(additiveOptionUpdate);

        QuantityPricingRuleFactory qprFactory =
                new QuantityPricingRuleFactory();

        ProductManager pManager = managerFactory.getProductManager();
        // Both VAT converters get the ProductManager because their no-argument constructors leave
        // them unable to convert strings to objects, which an import needs.
        VatCategoryConverter vatCategoryConverter = new VatCategoryConverter(pManager);
        VatConverter vatConverter = new VatConverter(pManager);

        ProductTypeConverter ptConverter = new ProductTypeConverter(pSession, result);

        // The option, choice, group and pricing-rule factories are also element listeners, and
        // options and choices are collection factories too. QuantityPricingRuleFactory needs its
        // startElement call to bind its rule list before saveObject runs.
        context.addObjectFactoryInstance(productFactory);
        context.addObjectFactoryInstance(optionFactory);
        context.addObjectFactoryInstance(choiceFactory);
        context.addCollectionFactoryInstance(optionFactory);
        context.addCollectionFactoryInstance(choiceFactory);
        context.addElementListenerInstance(optionFactory);
        context.addElementListenerInstance(choiceFactory);
        context.addObjectFactoryInstance(groupFactory);
        context.addElementListenerInstance(groupFactory);
        context.addObjectFactoryInstance(qprFactory);
        context.addElementListenerInstance(qprFactory);
        context.addConverterInstance(vatCategoryConverter);
        context.addConverterInstance(vatConverter);
        context.addConverterInstance(ptConverter);

        // Unmarshal products
        unmarshaller.unmarshal(xmlIn, context, null);

        // Update in database
        pSession.getSession().flush();

        // During unmarshalling ProductFactory flushes and clears the session every 20 saved
        // products; the flush just before this return writes whatever remains.
        return result;
    }

    /**
     * Returns a set of group ids (Long values, checked in deleteAllProducts), not of group
     * objects. A null array gives an empty set, so no group is protected.
     */
    private Set getProtectedGroups(String[] protectedGroupPaths, ProductSession pSession,
            ImportResult result) throws Exception {
        HashSet safeGroups = new HashSet();
        if (protectedGroupPaths != null) {
            for (int i = 0; i < protectedGroupPaths.length; i++) {
                logger.debug("Searching for protected group \""+protectedGroupPaths[i]+"\"");
                // The lookup and the warning use the trimmed path, while the debug line above logs
                // the untrimmed value.
                String path = protectedGroupPaths[i].trim();
                ProductGroup group = pSession.findGroupByPath(path);
                if (group != null) {
                    safeGroups.add(group.getId());
                } else {
                    result.addWarning("Unknown group '" + path + "' in safe group list.");
                }
            }
        }
        return safeGroups;
    }

    /**
     * Removes all products under unprotected groups from the database.
     */
    private void deleteAllProducts(ProductSession pSession, Set protectedGroups) throws Exception {
        // Load all group ids
        List groupIds = null;
        Session hSession = pSession.getSession();

        // Only the ids are loaded and the session is then cleared, so whole groups are not kept in
        // memory while the loop loads and empties them one at a time.
        groupIds = hSession.createQuery("select grp.id from jalnotia.products.domain.ProductGroup grp").list();

        // Release the memory held by the session
        hSession.clear();

        Iterator groupIdsIt = groupIds.iterator();
        while (groupIdsIt.hasNext()) {
            Long groupId = (Long) groupIdsIt.next();
            if (!protectedGroups.contains(groupId)) {
                ProductGroup group = pSession.loadGroup(groupId);
                // A group can be deleted after its id was read; it is logged and skipped rather
                // than failing the import.
                if (group == null) {
                    logger.warn("Product group #" + groupId + " vanished while iterating through the groups.");
                    continue;
                }
                pSession.emptyProductGroup(group);
                // Clearing after each group stops the products loaded while emptying it from
                // piling up in the session.
                hSession.clear();
            }
        }

        // Reset auto-increment counters
        Statement stmt = null;
        try {
            Connection conn = hSession.connection();
            stmt = conn.createStatement();
            // The counters are reset only when the JDBC protocol is mysql; other protocols skip
            // this step.
            if (WorkspaceDefaults.getJDBCProtocol().equals("mysql")) {
                stmt.executeUpdate("ALTER TABLE Product AUTO_INCREMENT = 1");
                stmt.executeUpdate("ALTER TABLE ProductOption AUTO_INCREMENT = 1");
                stmt.executeUpdate("ALTER TABLE ProductOptionChoice AUTO_INCREMENT = 1");
            }
        } finally {
            // Only the statement is closed, even if an ALTER fails; the connection stays with the
            // Hibernate session.
            if (stmt != null)
                stmt.close();
        }
    }

}
