/*
 * Turns a customer filter into a recipient list by querying the customer manager obtained from the
 * global locator.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.List;

import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerSearchResult extends SearchResultIntegration {
    
    public final static String NAME = "customer search result";

    protected CustomerSearchResult() {
    }

    public CustomerSearchResult(CustomerFilter filter) {
        setName(NAME);
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

        List<Customer> customers = manager.getCustomers(filter);
        for (Customer c : customers) {
            // Customers without an internet address are left out. Duplicates are dropped by
            // addEntry according to the recipients' equality.
            if (c.getInternetAddress() != null) {
                addEntry(new CustomerRecipient(c));
            }
        }
    }
}
