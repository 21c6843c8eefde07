/*
 * Serves remote requests to export, import and mail data. Each request goes through the same
 * steps: open a transaction for the named database, authenticate the caller, and push a database
 * tag onto the log4j nested diagnostic context. It then hands the work to one of five helper
 * objects and commits. On any exception the transaction is rolled back and the error is converted
 * by toOpenInterfaceException; the finally block always pops the diagnostic context. The HQL
 * iterator methods differ: opening an iterator suspends its transaction instead of committing, and
 * later iterate and closeIterator calls find it by id and resume that transaction. Transaction
 * state is held by DatabaseTransactionManager's static calls, not by this object.
 */
package jalnotia.openinterface;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

import jalnotia.openinterface.customers.CustomerInterface;
import jalnotia.openinterface.mail.MailInterface;
import jalnotia.openinterface.orders.OrderInterface;
import jalnotia.openinterface.pricelists.PricelistInterface;
import jalnotia.openinterface.products.ProductInterface;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.system.domain.AccessZone;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OpenInterfaceImpl implements OpenInterfaceIF {

    /**
     * Only toOpenInterfaceException writes to this logger.
     */
    private static Logger logger = Logger.getLogger(OpenInterfaceImpl.class);

    /**
     * Value returned unchanged by getVersion.
     */
    private static final double VERSION = 0.93;

    /**
     * The constructor creates one helper per data area, and every call on this instance shares
     * them.
     */
    private OrderInterface orderInterface;
    private CustomerInterface customerInterface;
    private ProductInterface productInterface;
    private PricelistInterface pricelistInterface;
    private MailInterface mailInterface;

    /**
     * Charset used to turn each incoming XML string into bytes before it reaches an import helper.
     */
    private static final String XML_ENCODING = "UTF-8";

    /**
     * Any exception thrown while building a helper propagates, and no instance is created.
     */
    public OpenInterfaceImpl() throws Exception {
        super();
        orderInterface = new OrderInterface();
        customerInterface = new CustomerInterface();
        productInterface = new ProductInterface();
        pricelistInterface = new PricelistInterface();
        mailInterface = new MailInterface();
    }

    public double getVersion() throws RemoteException {
        return VERSION;
    }

    /**
     * Wraps the three credential strings in a LoginInfo and passes a null status name.
     */
    public ExportResult exportOrderXML(String database, String userName, String password, OrderCriteria criteria, Long updateLogId) throws RemoteException,
            AccessDeniedException, OpenInterfaceException {
        return exportOrders(new LoginInfo(database, userName, password), criteria, updateLogId, null);
    }

    /**
     * Delegates to the three-argument overload.
     */
    public ExportResult exportOrders(LoginInfo login, OrderCriteria criteria, Long updateLogId, String newStatusName) throws RemoteException,
            AccessDeniedException, OpenInterfaceException {
        // updateLogId is ignored
        return exportOrders(login, criteria, newStatusName);
    }

    /**
     * Authentication runs only after the transaction is set up, because the user lookup needs the
     * database connection.
     */
    public ExportResult exportOrders(LoginInfo login, OrderCriteria criteria, String newStatusName) throws RemoteException, AccessDeniedException,
            OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ExportResult result = orderInterface.exportOrderXML(criteria, newStatusName);
            // Commit happens before the return, so a failing commit lands in the catch, is rolled
            // back, and the caller gets an exception instead of the result.
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while querying order data from database.");
        } finally {
            dbLogginOff();
        }
    }

    public ExportResult exportCustomers(LoginInfo login, CustomerCriteria restrictions) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ExportResult result = customerInterface.exportCustomers(restrictions);
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while querying customer data from database.");
        } finally {
            dbLogginOff();
        }
    }

    public ImportResult importCustomers(LoginInfo login, String xmlData, int importMode, boolean createCustomerGroups) throws RemoteException,
            AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            // A null xmlData throws NullPointerException here; it is caught below, rolled back and
            // wrapped like any other failure.
            ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes(XML_ENCODING));
            // Besides the stream and flags, the caller's user name is passed to the customer
            // import.
            ImportResult result = customerInterface.importCustomers(in, importMode, createCustomerGroups, login.getUserName());
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while importing customer data to the database.");
        } finally {
            dbLogginOff();
        }
    }

    /**
     * An OpenInterfaceException is returned as it is, without logging. Any other exception is
     * logged and wrapped. For example, errorText "Error while importing pricelists." with a
     * NullPointerException that has no message gives "Error while importing pricelists. Exception
     * 'java.lang.NullPointerException' in OpenInterface: null".
     */
    private static OpenInterfaceException toOpenInterfaceException(Exception e, String errorText) {
        if (e instanceof OpenInterfaceException) {
            return (OpenInterfaceException) e;
        }
        logger.error(errorText, e);
        return new OpenInterfaceException(errorText + " Exception '" + (e.getClass()).getName() + "' in OpenInterface: " + e.getMessage(), e);
    }

    /**
     * Runs the same product import as the longer overload, with additiveOptionUpdate and
     * additiveGroupUpdate both fixed to false.
     */
    public ImportResult importProducts(LoginInfo login, String xmlData, int importMode, String[] safeGroupPaths, boolean createProductGroups,
            boolean matchWithItemCode) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes(XML_ENCODING));
            ImportResult result = productInterface.importProducts(in, importMode, false, false, safeGroupPaths, createProductGroups);
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while importing product data to the database.");
        } finally {
            dbLogginOff();
        }
    }

    public ImportResult importProducts(LoginInfo login, String xmlData, int importMode, boolean additiveOptionUpdate, boolean additiveGroupUpdate,
            String[] safeGroupPaths, boolean createProductGroups) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes(XML_ENCODING));
            ImportResult result = productInterface.importProducts(in, importMode, additiveOptionUpdate, additiveGroupUpdate, safeGroupPaths, createProductGroups);
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while importing product data to the database.");
        } finally {
            dbLogginOff();
        }
    }

    public void invokeEvent(LoginInfo login, String eventClassName, Object eventData) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        throw new UnsupportedOperationException("Not yet implemented, please come back later...");
    }

    /**
     * Applies three checks in order, each ending in AccessDeniedException: the edition, then the
     * credentials, then the access zone.
     */
    private void authenticate(LoginInfo login) throws AccessDeniedException, OpenInterfaceException {

        // In a restricted build every caller is refused, whatever its credentials.
        if (BuildConstants.isRestrictedProduct()) {
            throw new AccessDeniedException("OpenInterface is not available in the this Workspace Edition");
        }

        UserManager manager = ManagerFactoryLocator.getManagerFactory().getUserManager();

        User user = null;
        // A null result from the user manager means the name and password were not accepted.
        if ((user = manager.login(login.getUserName(), login.getPassword())) == null) {
            throw new AccessDeniedException();
        }

        // Logging in is not enough: the user must also hold the zone named OPENINTERFACE.
        AccessZone aZone = AccessZone.valueOf("openinterface".toUpperCase());
        if (!user.hasAccess(aZone)) {
            throw new AccessDeniedException();
        }
    }

    /**
     * Tags log lines from this thread with the database; for example, database "shop" pushes
     * "[db:shop]". Each public method pops the tag again in its finally block.
     */
    private void dbLogginOn(LoginInfo login) {
        NDC.push("[db:" + login.getDatabase() + "]");
    }

    private void dbLogginOff() {
        NDC.pop();
    }

    /**
     * Opens an iterator over the HQL query and suspends its transaction instead of committing it,
     * so the transaction stays open across later remote calls. The returned id is what iterate and
     * closeIterator pass to ExportIterator.getIterator.
     */
    public String openHQLIterator(LoginInfo login, String hql, long timeOut) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            HQLExportIterator iterator = new HQLExportIterator(login.getDatabase(), timeOut, hql);
            iterator.open();
            iterator.suspendTransaction();
            return iterator.getId();
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while opening HQL export iterator.");
        } finally {
            dbLogginOff();
        }
    }

    /**
     * When the iterator is found, its suspended transaction is resumed. Otherwise a fresh
     * transaction is opened only so authenticate can run. Because authentication comes before the
     * missing-iterator check, bad credentials are reported as access denied even for an unknown
     * id.
     */
    public ExportResult iterate(LoginInfo login, String iteratorId, int size) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        ExportIterator it = null;
        try {
            dbLogginOn(login);
            it = ExportIterator.getIterator(iteratorId);
            if (it != null) {
                it.resumeTransaction();
            } else {
                connectToDatabase(login.getDatabase());
            }
            authenticate(login);
            if (it == null) {
                throw new IteratorClosedException("Cannot find iterator '" + iteratorId + "'. Either the id is invalid or the iterator has been closed.");
            }
            // No commit here: the finally block suspends the iterator's transaction again, ready
            // for the next batch.
            ExportResult result = it.nextRecords(size);
            return result;
        } catch (Exception e) {
            // Only the fresh transaction opened for a missing iterator is rolled back. A found
            // iterator keeps its transaction, which the finally block suspends.
            if (it == null) {
                rollback();
            }
            throw toOpenInterfaceException(e, "Error while iterating export result.");
        } finally {
            if (it != null) {
                it.suspendTransaction();
            }
            dbLogginOff();
        }
    }

    /**
     * The authenticated flag records whether a failure happened before or after the credentials
     * were accepted, and the catch handles those two cases differently.
     */
    public void closeIterator(LoginInfo login, String iteratorId) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        ExportIterator it = null;
        boolean authenticated = false;
        try {
            dbLogginOn(login);
            it = ExportIterator.getIterator(iteratorId);
            if (it != null) {
                it.resumeTransaction();
            } else {
                connectToDatabase(login.getDatabase());
            }
            authenticate(login);
            authenticated = true;
            if (it == null) {
                throw new IteratorClosedException("Cannot find iterator '" + iteratorId + "'. Either the id is invalid or the iterator has been closed.");
            }
            it.close();
            // Clearing the reference means that if commit fails, the catch only rolls back and
            // does not close the iterator a second time.
            it = null;
            commit();
        } catch (Exception e) {
            // If authentication failed, the iterator is left open with its transaction suspended,
            // so a later call with valid credentials can still close it.
            if (it != null && !authenticated) {
                it.suspendTransaction();
                throw toOpenInterfaceException(e, "Error while closing export iterator.");
            }
            // The iterator can only still be set here if it.close() itself threw after
            // authentication; close is then tried once more before the rollback.
            if (it != null) {
                it.close();
            }
            rollback();
            throw toOpenInterfaceException(e, "Error while closing export iterator.");
        } finally {
            dbLogginOff();
        }
    }

    /**
     * Same transaction steps as the other imports; the three flags are passed through to the order
     * import unchanged.
     */
    public ImportResult importOrders(LoginInfo login, String xmlData, int importMode, boolean additiveAnswerUpdate, boolean additiveBasketUpdate,
            boolean invokeReceivedEvents) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes(XML_ENCODING));
            ImportResult result = orderInterface.importOrderXML(in, importMode, additiveAnswerUpdate, additiveBasketUpdate, invokeReceivedEvents);
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while importing orders.");
        } finally {
            dbLogginOff();
        }
    }

    /**
     * Same transaction steps as the other imports, using the pricelist helper.
     */
    public ImportResult importPricelist(LoginInfo login, String xmlData, int importMode) throws RemoteException, AccessDeniedException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes(XML_ENCODING));
            ImportResult result = pricelistInterface.importPricelistXML(in, importMode);
            commit();
            return result;
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while importing pricelists.");
        } finally {
            dbLogginOff();
        }
    }

    /**
     * Declares no AccessDeniedException; a denial is caught like any other failure and passed
     * through toOpenInterfaceException. The fixed success text is returned only after the commit
     * succeeds.
     */
    public String mailSending(LoginInfo login, String messageTemplate, String orderId, String customer, String product) throws RemoteException, OpenInterfaceException {
        try {
            connectToDatabase(login.getDatabase());
            authenticate(login);
            dbLogginOn(login);
            mailInterface.sendMail(messageTemplate, orderId, customer, product);
            commit();
        } catch (Exception e) {
            rollback();
            throw toOpenInterfaceException(e, "Error while mailing error.");
        } finally {
            dbLogginOff();
        }
        return "Mail sent Successful";
    }

    /**
     * This method, commit and rollback are thin wrappers over DatabaseTransactionManager's static
     * calls, so the transaction is tracked there and not in this instance.
     */
    private void connectToDatabase(String databaseName) {
        DatabaseTransactionManager.setupTransaction(databaseName);
    }

    private void commit() {
        DatabaseTransactionManager.commit();
    }

    private void rollback() {
        DatabaseTransactionManager.rollback();
    }

}
