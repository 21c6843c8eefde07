/*
 * Declares the remote operations of the service. Exports return an ExportResult, and XML imports
 * return an ImportResult. There is also an event call, a mail call and a three-step HQL iterator
 * that is opened, then iterated, then closed. Every method throws RemoteException, as
 * java.rmi.Remote requires. All methods except getVersion and exportOrderXML take a LoginInfo.
 */
package jalnotia.openinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The service endpoint interface of the OpenInterface SOAP service: OpenInterfaceIF_Tie
 * dispatches every operation to an implementation of it (OpenInterfaceImpl).
 */
public interface OpenInterfaceIF extends Remote {

    public double getVersion() throws RemoteException;

    /**
     * Takes the database name and the credentials as separate strings instead of a LoginInfo.
     */
    public ExportResult exportOrderXML(String database, String userName, String password, OrderCriteria criteria, Long updateLogId)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ExportResult exportOrders(LoginInfo login, OrderCriteria criteria, Long updateLogId, String newStatusName)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    /**
     * Differs from the overload above only in having no updateLogId argument.
     */
    public ExportResult exportOrders(LoginInfo login, OrderCriteria criteria, String newStatusName)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ExportResult exportCustomers(LoginInfo login, CustomerCriteria restrictions)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ImportResult importCustomers(LoginInfo login, String xmlData, int importMode, boolean createCustomerGroups)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ImportResult importProducts(LoginInfo login, String xmlData, int importMode, String[] safeGroupPaths, boolean createProductGroups,
            boolean matchWithItemCode) throws RemoteException, AccessDeniedException, OpenInterfaceException;

    /**
     * This overload adds the two additive update flags and drops matchWithItemCode.
     */
    public ImportResult importProducts(LoginInfo login, String xmlData, int importMode, boolean additiveOptionUpdate, boolean additiveGroupUpdate,
            String[] safeGroupPaths, boolean createProductGroups) throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public void invokeEvent(LoginInfo login, String eventClassName, Object eventData)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    /**
     * The returned String is the iterator id that iterate and closeIterator take.
     */
    public String openHQLIterator(LoginInfo login, String hql, long timeOut)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    /**
     * The only operation that declares IteratorClosedException.
     */
    public ExportResult iterate(LoginInfo login, String iteratorId, int size)
            throws RemoteException, AccessDeniedException, IteratorClosedException, OpenInterfaceException;

    public void closeIterator(LoginInfo login, String iteratorId) throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ImportResult importOrders(LoginInfo login, String xmlData, int importMode, boolean additiveAnswerUpdate, boolean additiveBasketUpdate,
            boolean invokeReceivedEvents) throws RemoteException, AccessDeniedException, OpenInterfaceException;

    public ImportResult importPricelist(LoginInfo login, String xmlData, int importMode)
            throws RemoteException, AccessDeniedException, OpenInterfaceException;

    /**
     * Unlike every other operation that takes a LoginInfo, this one does not declare
     * AccessDeniedException.
     */
    public String mailSending(LoginInfo login, String messageTemplate, String orderId, String customer, String product)
            throws RemoteException, OpenInterfaceException;
}
