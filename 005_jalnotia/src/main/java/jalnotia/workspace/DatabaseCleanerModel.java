/*
 * Empties whole data areas: customers, products, orders and statistics. Each method fetches the
 * current manager factory from ManagerFactoryLocator and delegates to the matching manager or
 * session. Every method except clearProducts returns the count that the delegate reports.
 */
package jalnotia.workspace;

import java.util.Date;

import jalnotia.orders.OrderSession;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.statistics.CustomTimePeriod;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DatabaseCleanerModel {
    public int clearCustomers(){
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        return manager.deleteAll();
    }
    
    public void clearProducts() throws Exception{
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        pSession.deleteAllProducts();
    }
    
    public int clearOrders() throws Exception{
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        int delRowCount = oSession.removeAllOrders();
        return delRowCount;
    }
    
    /**
     * Only orders between start and end are removed; whether the endpoints are included is decided
     * by OrderSession.removeOrders.
     */
    public int clearOrders(Date start, Date end) throws Exception{
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        int delRowCount = oSession.removeOrders(start, end);
        return delRowCount;
    }
    
    public int clearStats(){
    	return ManagerFactoryLocator.getManagerFactory().getStatisticsManager().deleteAll();
    }
    
    /**
     * Deletes only statistics inside the given period, as interpreted by the statistics manager's
     * deleteByPeriod.
     */
    public int clearStats(CustomTimePeriod period){
    	return ManagerFactoryLocator.getManagerFactory().getStatisticsManager().deleteByPeriod(period);
    }
}
