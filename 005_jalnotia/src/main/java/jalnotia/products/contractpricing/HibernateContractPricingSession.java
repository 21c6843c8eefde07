/*
 * Stores and looks up pricing contracts through a Hibernate session using HQL. Lookups rank
 * contracts by scope, and each scope has its own query on item code plus one key. saveAllContracts
 * uses the same exact-key lookup to decide between updating an existing contract and inserting a
 * new one. No transaction is begun or committed here, so the caller's surrounding transaction
 * decides when changes become durable.
 */
package jalnotia.products.contractpricing;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

import jalnotia.products.domain.Product;
import jalnotia.sse.DBModel;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.question.domain.question.PricingContractGroupQuestion;

public class HibernateContractPricingSession implements ContractPricingSession {

    /**
     * Every query, save, flush and clear in this class goes through this one session.
     */
    private Session session;

    public HibernateContractPricingSession(DBModel model, Session session) {
        this.session = session;
    }

    /**
     * Works as an upsert. A contract with the same item code and scope key gets only its price
     * rule replaced; otherwise the contract is saved as new.
     */
    public void saveAllContracts(List contracts) {
        int i =0;
        Iterator iter = contracts.iterator();
        while(iter.hasNext()) {
            PricingContract pc = (PricingContract)iter.next();
            PricingContract found = getExactContract(pc);
            if(found != null) {
                found.setPriceRule(pc.getPriceRule());
                session.update(found);
            } else {
                session.save(pc);
            }
            i++;
            // Example: with 250 contracts the session is flushed and cleared after the 100th and
            // the 200th. The final flush below writes the last 50.
            if (i % 100 == 0) {
                //flush a batch of inserts and release memory:
                session.flush();
                session.clear();                 
            }
        }
        session.flush(); 
        session.clear();   
        
    }

    /**
     * Returns the first element of the result list. The list is built tier by tier from the most
     * specific scope down, so this is the most specific match found.
     */
    public PricingContract getSuitableContract(Product product, CustomerGroup customerGroup, Customer customer) {
        List<Product> products = new LinkedList<Product>();
        products.add(product);
        List<PricingContract> contracts = getSuitableContracts(products,customerGroup,customer);
        if(contracts.isEmpty()) {
            return null;
        }
        return contracts.get(0);	
    }
    
    /**
     * Reduces the domain objects to query keys: the customer number, the customer's answer to the
     * pricing contract group question, and the group name. Null products are skipped, and repeated
     * item codes collapse into the set.
     */
    public List<PricingContract> getSuitableContracts(List<Product> products, CustomerGroup customerGroup, Customer customer) {
        Set<String> itemCodes = new HashSet<String> ();
        if (products != null) {
            for (Product prod : products) {
                if (prod != null) {
                    itemCodes.add(prod.getItemCode());
                }
            }
        }
        String customerId = null;
        String contractPricingGroup = null;
        if(customer != null) {
            customerId = customer.getNumber();
            contractPricingGroup = customer.getAnswer(PricingContractGroupQuestion.TYPE_ID); 
        }        
        String customerGroupId = null;
        if(customerGroup != null) {
            customerGroupId = customerGroup.getName();
        }                	
        return getSuitableContracts(itemCodes,customerGroupId,contractPricingGroup,customerId);
    }
    
    public PricingContract getSuitableContract(String itemCode, String customerGroupId, String contractPricingGroup, String customerId) {
       // Unlike the Product variant, a missing item code is rejected rather than giving an empty
       // result.
       if(itemCode == null) {
           throw new IllegalArgumentException("product itemcode must be specified");
       } 
       Set<String> itemCodes = new HashSet<String> ();
       itemCodes.add(itemCode);
       List<PricingContract> contracts = getSuitableContracts(itemCodes,customerGroupId,contractPricingGroup,customerId);
       if(contracts.isEmpty()) {
           return null;
       }
       return contracts.get(0);
    }
    
    /*
     * Contracts are picked by specificity: customer first, then pricing contract group,
     * then customer group; general contracts only when none of these is given.
     */
    public List<PricingContract> getSuitableContracts( Set<String> itemCodes, String customerGroupId, String contractPricingGroup, String customerId) {
        if(itemCodes == null) {
            throw new IllegalArgumentException("product itemcodes must be specified");
        } 
        // The copy leaves the caller's set untouched. It shrinks as each tier claims item codes,
        // so later tiers query only the codes still unmatched.
        Set<String> itemCodesLeft = new HashSet<String>(itemCodes);
        List<PricingContract> contracts = new LinkedList<PricingContract>();
        
        // Example: for codes {A,B} with a customer contract for A and a customer group contract
        // for B, A comes from this tier and B from the customer group tier. A customer group
        // contract for A is never fetched.
        if(customerId != null && !itemCodesLeft.isEmpty()) {
            List<PricingContract> results = getCustomerContracts(itemCodesLeft, customerId);
            for (PricingContract pricingContract : results) {
                itemCodesLeft.remove(pricingContract.getItemCode());
            }
            contracts.addAll( results );
        }        
        if(contractPricingGroup != null && !itemCodesLeft.isEmpty()) {
            List<PricingContract> results = getPricingContractGroups(itemCodesLeft, contractPricingGroup);
            for (PricingContract pricingContract : results) {
                itemCodesLeft.remove(pricingContract.getItemCode());
            }            
            contracts.addAll( results );
        }          
        if(customerGroupId != null && !itemCodesLeft.isEmpty()) {
            List<PricingContract> results =  getCustomerGroupContracts(itemCodesLeft, customerGroupId);
            for (PricingContract pricingContract : results) {
                itemCodesLeft.remove(pricingContract.getItemCode());
            }            
            contracts.addAll(results);
        }
        
        // If any key is given but no scoped contract matches, the item codes that are left get no
        // contract at all.
        if(!itemCodesLeft.isEmpty() && (contractPricingGroup == null && customerGroupId == null && customerId == null)) {
            List<PricingContract> results =  getGeneralContracts(itemCodesLeft);
            for (PricingContract pricingContract : results) {
                itemCodesLeft.remove(pricingContract.getItemCode());
            }            
            contracts.addAll(results);        
        }
        
        return contracts;    	
    }


    private PricingContract getExactContract(PricingContract pc) {
        return getExactContract(pc.getItemCode(),pc.getCustomerGroupId(),pc.getPricingContractGroup(),pc.getCustomerId());    	
    }
    
    /**
     * Chooses a single query by the first non-null key, in the order customer, pricing contract
     * group, customer group. PricingContract's constructor keeps at most one of these keys, so
     * this matches the key a stored contract holds.
     */
    private PricingContract getExactContract(String itemCode, String customerGroupId, String externalPriceListId, String customerId) {
        Set<String> itemCodes = new HashSet<String>();
        itemCodes.add(itemCode);    
        if(customerId != null) {
            return firstResultOrNull(getCustomerContracts(itemCodes, customerId) );
        } else if(externalPriceListId != null ) {
            return firstResultOrNull(getPricingContractGroups(itemCodes, externalPriceListId) );
        } else if(customerGroupId != null) {
            return firstResultOrNull(getCustomerGroupContracts(itemCodes, customerGroupId) );
        } else {
            return firstResultOrNull(getGeneralContracts(itemCodes));
        }
    }

    private PricingContract firstResultOrNull( List<PricingContract> result) {
        if(result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }


    /**
     * The query matches on the item codes and the customer only; it does not check the other scope
     * columns.
     */
    private List<PricingContract> getCustomerContracts(Set<String> itemCodes,
            String customerId) {
        return session
        .createQuery("from PricingContract as pc where pc.itemCode in (:itemCodes) and pc.customerId=:customerId")					
        .setParameterList("itemCodes",itemCodes)
        .setString("customerId",customerId)
        .list();
    }
    private List<PricingContract> getPricingContractGroups(Set<String> itemCodes,
            String pricingContractGroup) {
        return session
        .createQuery("from PricingContract as pc where pc.itemCode in (:itemCodes) and pc.pricingContractGroup=:pricingContractGroup")					
        .setParameterList("itemCodes",itemCodes)
        .setString("pricingContractGroup",pricingContractGroup)
        .list();
    }

    private List<PricingContract> getCustomerGroupContracts(Set<String> itemCodes, String customerGroupId) {
        return session
        .createQuery("from PricingContract as pc where pc.itemCode in (:itemCodes) and pc.customerGroupId=:customerGroupId")					
        .setParameterList("itemCodes",itemCodes)
        .setString("customerGroupId", customerGroupId)
        .list();
    }	
    
    /**
     * A general contract is one whose three scope columns are all null. That is why the
     * constructor turns empty keys into null.
     */
    private List<PricingContract> getGeneralContracts(Set<String> itemCodes) {
        return session
        .createQuery("from PricingContract as pc where pc.itemCode in (:itemCodes) and pc.customerId is null and pc.pricingContractGroup is null and pc.customerGroupId is null")					
        .setParameterList("itemCodes",itemCodes)
        .list();
    }    



    /**
     * Query.iterate loads entities through this session as the caller advances, so the session
     * must stay open while the iterator is in use.
     */
    public Iterator getAllContracts() {
        return session.createQuery("from PricingContract").iterate();

    }
    
    /**
     * A bulk HQL delete runs directly against the database and returns the row count. Contracts
     * already loaded in the session are not updated by it.
     */
    public int deleteAllContracts() { 
        String hqlDelete = "delete from PricingContract";
        int deletedEntities = session.createQuery( hqlDelete ).executeUpdate();
        return deletedEntities;
    }
    
}
