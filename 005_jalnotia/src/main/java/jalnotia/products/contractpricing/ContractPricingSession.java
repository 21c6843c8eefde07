/*
 * Defines the lookup and bulk-storage operations for pricing contracts. It finds the contract that
 * applies to a product for a given customer context, saves or replaces contracts in bulk, and
 * lists or deletes all of them.
 */
package jalnotia.products.contractpricing;

import java.util.Iterator;
import java.util.List;

import jalnotia.products.domain.Product;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;

public interface ContractPricingSession {
    public PricingContract getSuitableContract(Product product, CustomerGroup customerGroup, Customer customer);

    public List<PricingContract> getSuitableContracts(List<Product> products, CustomerGroup customerGroup, Customer customer);
    
    public void saveAllContracts(List contracts);

    public int deleteAllContracts();
    
    public Iterator getAllContracts();

}
