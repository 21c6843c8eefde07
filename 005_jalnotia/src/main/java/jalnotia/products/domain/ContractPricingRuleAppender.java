/*
 * Supplies each product's contract price rule for one customer and caches the rule by item code,
 * so repeated lookups skip the contract session. The constructor sets the contract session only
 * when a persister is given and its product settings enable contract pricing. Otherwise the
 * session stays null, and both appendRules and the batch method do nothing. Calling
 * initBatchOfRulesForProducts first fills the cache in one session query, so later appendRules
 * calls are cache hits.
 */
package jalnotia.products.domain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.products.contractpricing.ContractPricingSession;
import jalnotia.products.contractpricing.PricingContract;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;

public class ContractPricingRuleAppender implements PriceRuleAppender{

	private static final Logger logger = Logger.getLogger(ContractPricingRuleAppender.class);
	
	private ContractPricingSession cm;
	private Customer customer;
	
	private CustomerGroup cg;
	
	/**
	 * Maps item code to either the contract's rule or an empty PriceRule when no contract was
	 * found, so a missing contract is cached too.
	 */
	private Map<String, PriceRule> contractsStore;
	
	public ContractPricingRuleAppender(Customer c, Persister p) {
		if(p!=null){
			// When the setting is off, cm keeps its null default, which disables rule appending
			// just as a missing persister does.
			if(p.getProductSession().loadSettings().isUseContractPricing()) 
				cm = p.getContractPricingSession();
		}else{
			cm = null;
			logger.warn("persister not given in constructor, so skipping rule appending.");
		}
		this.customer = c;
		if(c!=null){
			// The primary group is passed to every contract lookup along with the customer; it
			// stays null when no customer is given.
			this.cg = c.getPrimaryGroup();
		}
		
		contractsStore = new HashMap<String, PriceRule>();
		
	}
	
	public void appendRules(List rules, Product product) {
		if(cm != null){
			PriceRule pr = contractsStore.get(product.getItemCode());
			if(pr == null){
				logger.debug("miss:"+product.getItemCode());
				PricingContract pc = cm.getSuitableContract(product, cg, customer);
				if(pc!=null) pr = pc.getPriceRule();
				else pr = new PriceRule();
				contractsStore.put(product.getItemCode(), pr);
			}else{
				logger.debug("hit:"+product.getItemCode());
			}
			
			rules.add(pr);
		}

	}

	public void appendRules(List rules, Product product, Basket basket) {
		
		// The assert runs only with assertions enabled; the basket is otherwise unused.
		assert basket.getProductId().equals(product.getId());
		appendRules(rules, product);
		
	}

	public void initBatchOfRulesForProducts(List<Product> products) {
		if(cm != null){
			
			List<Product> newProds = new LinkedList<Product>();
			for (Product prod : products) {
				if(!contractsStore.containsKey(prod.getItemCode())){
					newProds.add(prod);
					// A placeholder is stored before the query, so a product with no contract
					// keeps an empty rule and a repeated item code in the list is queried once.
					contractsStore.put(prod.getItemCode(), new PriceRule());
				}
			}
			
			if(!newProds.isEmpty()){
				List<PricingContract> contracts = cm.getSuitableContracts(newProds, cg, customer);
				
				for (PricingContract pricingContract : contracts) {
					// Keyed by the contract's own item code, which overwrites the placeholder
					// stored for that product.
					contractsStore.put(pricingContract.getItemCode(), pricingContract.getPriceRule());
				}
			}
			
		}

		logger.debug("batch processed, current cache :"+contractsStore.keySet().toString());
	}

}
