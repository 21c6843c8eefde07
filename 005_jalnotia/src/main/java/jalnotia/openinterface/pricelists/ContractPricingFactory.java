/*
 * Turns each pricelist XML element into a PricingContract and persists it through Hibernate.
 * getObjectInstance reads itemCode, the three customer, pricelist and group IDs, and the pricerule
 * text. It validates them with checkInput, then picks a lookup-and-update strategy by importMode;
 * a null result means the row is dropped. saveObject chooses between update and save by asking the
 * contract session again for a matching contract, records the id in the shared ImportResult, and
 * flushes and clears the Hibernate session every FLUSH_INTERVAL saves.
 */
package jalnotia.openinterface.pricelists;

import java.text.ParseException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import jalnotia.openinterface.ImportResult;
import jalnotia.products.contractpricing.HibernateContractPricingSession;
import jalnotia.products.contractpricing.PricingContract;
import jalnotia.products.domain.PriceRule;
import jalnotia.workspace.Persister;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class ContractPricingFactory implements ObjectFactory
{	
	private static Logger logger = Logger.getLogger(ContractPricingFactory.class);	
	private HibernateContractPricingSession cpSession;
	private Session hSession;
	private ImportResult importResult;
	/**
	 * Selects the branch in getObjectInstance: 0 insert or update, 1 insert only, 2 update only, 4
	 * total replace; a value with no case leaves contract null, so the row is dropped.
	 */
	private int importMode;
	
	/**
	 * Counts saveObject calls over the factory's whole life and drives the periodic flush.
	 */
	private int counter = 0;
	
	/**
	 * Flushing and clearing after every 20 saves keeps the Hibernate first-level cache from
	 * growing with the whole import.
	 */
	private final static int FLUSH_INTERVAL = 20;
	
	
	/**
	 * Both sessions come from the same Persister; the contract session must be the Hibernate
	 * implementation or the cast throws ClassCastException.
	 */
	public ContractPricingFactory(Persister pers, ImportResult importResult, int importMode)
	{
		hSession=pers.getSession();
		cpSession=(HibernateContractPricingSession)pers.getContractPricingSession();
		this.importResult=importResult;
		this.importMode=importMode;
	}
	
	
	/**
	 * Returns null without querying when itemCode is null or empty; otherwise returns whatever
	 * getSuitableContract matches, with arguments passed in the order item, group, pricelist,
	 * customer.
	 */
	private PricingContract getMatchingContract(String itemCode, String customerId, String externalPricelistId, String customerGroupId)
	{
		PricingContract contract=null;
		//Get a contract that matches the input parameters
	 	if(itemCode!=null && itemCode.length()>0)
	 	{
	 		//FIXME: if all ID's are null 
	 		contract=cpSession.getSuitableContract(itemCode, customerGroupId, externalPricelistId, customerId);
	 	}
	 	
	 	logger.debug("getMatchingContract: Found: " + ((contract!=null)?"contract #" + contract.getItemCode():"nothing"));
	 	return contract;
	}
	
	private PricingContract createNewContract(String itemCode, String customerId, String externalPricelistId, String customerGroupId, PriceRule priceRule)
	{	 	
		logger.debug("createNewProduct: New product with itemCode: " + itemCode);
		PricingContract contract = new PricingContract(itemCode, customerGroupId, externalPricelistId, customerId, priceRule);
 		return contract;
	}
	
	/**
	 * Mutates the contract in place and passes null through, so callers can apply it directly to a
	 * lookup that found nothing.
	 */
	private PricingContract updatePricingRule(PricingContract contract, PriceRule priceRule)
	{
		if(contract !=null)
		{
			contract.setPriceRule(priceRule);
		}
	 	return contract;
	}	
	
	/*
	 * create a new contractpricing row or update the pricerule of an existing contractpricing row
	 */
	private PricingContract getPricingContract_InsertOrUpdate(String itemCode, String customerId, String externalPricelistId,
			String customerGroupId, PriceRule priceRule)
	{
		// A found contract gets the new rule; only a miss leads to a new, not yet saved contract
		// below.
		PricingContract contract=getMatchingContract(itemCode, customerId, externalPricelistId, customerGroupId);		
		contract=updatePricingRule(contract, priceRule);		
		//If the contract was not suitable, create a new contract
		if(contract==null)
		{
			contract=createNewContract(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
		}
		
		return contract;
	}
	/*
	 * update the pricerule of an existing contractpricing row
	 */
	private PricingContract getPricingContract_Update(String itemCode, String customerId, String externalPricelistId,
			String customerGroupId, PriceRule priceRule)
	{
		// Returns null when nothing matches, which makes getObjectInstance drop the row.
		PricingContract contract=getMatchingContract(itemCode, customerId, externalPricelistId, customerGroupId);		
		return updatePricingRule(contract, priceRule);	
		
		//No need to create a new contract pricing row as the mode is update only
	}
	
	/*
	 * Allow adding of new rows but update is forbidden
	 * If the row exists, the whole row is rejected
	 */
	private PricingContract getPricingContract_Insert(String itemCode, String customerId, String externalPricelistId,
			String customerGroupId, PriceRule priceRule)
	{
		// A match makes the method return null, so an existing row is rejected rather than
		// overwritten.
		PricingContract contract=getMatchingContract(itemCode, customerId, externalPricelistId, customerGroupId);
		//If the contract was not suitable, create a new contract
		if(contract==null)
		{
			contract=createNewContract(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
			return contract;
		}
		
		//no need to update the row
		return null;	
	}
	
	/*
	 * first delete existing contract pricing rows and create new contract pricing rows
	 */
	private PricingContract getPricingContract_TotalReplace(String itemCode, String customerId, String externalPricelistId,
			String customerGroupId, PriceRule priceRule)
	{
		//case of updating whole contract tree. 
		return getPricingContract_InsertOrUpdate(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
	}

	/**
	 * The attribute values are cast straight to String, so a non-String value throws
	 * ClassCastException before the try block.
	 */
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException 
	{
		String itemCode=(String)attributes.get("itemCode");
		String customerId=(String)attributes.get("customerId");
		String externalPricelistId=(String)attributes.get("externalPricelistId");
		String customerGroupId=(String)attributes.get("customerGroupId");
				
		try 
		{			
			PriceRule priceRule;
			// Being inside the try, any failure here ends in the catch below, which treats a
			// ParseException separately.
			priceRule = new PriceRule((String)attributes.get("pricerule"));
			PricingContract contract=null;
			
			logger.debug("Incoming information. ItemCode= "+itemCode+", CustomerId= "+customerId+", ExternalPricelistId= "+externalPricelistId+", CustomerGroupId= "+customerGroupId+", PriceRule= "+priceRule);
			
			// checkInput returns true or throws; a throw goes to the catch block and becomes a
			// warning plus an UnmarshallingException.
			if(checkInput(itemCode, customerId, externalPricelistId, customerGroupId, priceRule))
			{
				switch (importMode)
				{
					case 0: //insert or update
					{
						contract=getPricingContract_InsertOrUpdate(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
						break;
					}
					case 1: //insert only
					{
						contract=getPricingContract_Insert(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
						break;
					}
					case 2: //update only
					{
						contract=getPricingContract_Update(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
						break;
					}
					case 4: //total replace
					{
						contract=getPricingContract_TotalReplace(itemCode, customerId, externalPricelistId, customerGroupId, priceRule);
						break;
					}					
				}				
			}
			else //No product code in this row
			{
				importResult.addWarning("No Item code.");
			}
					
			//In case of warning non of the above has happened
			if(contract==null)
			{
				// A null container drops the row, as in insert-only mode with an existing contract
				// or update-only mode with none.
				return null;
			}
		 	
		 	return new ObjectContainer(contract);
		}
		catch (Exception e) 
		{	
			// Both branches add a warning and rethrow wrapped in UnmarshallingException; only a
			// ParseException is also logged at error level with the row's IDs.
			if(e instanceof ParseException)
			{
				importResult.addWarning("Parse error in pricerule. Where itemCode= " + itemCode + " customerId= " + customerId + " externalPricelistId=" +externalPricelistId + " customerGroupId=" + customerGroupId ); 
				logger.error("Parse error in pricerule. Where itemCode= " + itemCode + " customerId= " + customerId + " externalPricelistId=" +externalPricelistId + " customerGroupId=" + customerGroupId, e);
				
				//throw exception if the error is in the structure 
				throw new UnmarshallingException("Parse error in pricerule. Where itemCode= " + itemCode + " customerId= " + customerId + " externalPricelistId=" +externalPricelistId + " customerGroupId=" + customerGroupId, e);
			}
			
			importResult.addWarning("Error with pricerule. Where itemCode= " + itemCode + " customerId= " + customerId + " externalPricelistId=" +externalPricelistId + " customerGroupId=" + customerGroupId ); 
			throw new UnmarshallingException("While trying to get a contract instance", e);
		}		 
	} 
	
	/**
	 * Requires a non-empty itemCode and at most one non-empty ID among customer, external
	 * pricelist and customer group; zero IDs is allowed. Example: customerId "C1" with
	 * customerGroupId "G1" gives count 2 and throws IllegalArgumentException. The priceRule
	 * argument is not examined.
	 */
	private boolean checkInput(String itemCode, String customerId, String externalPricelistId,	String customerGroupId, PriceRule priceRule) throws Exception
	{
		int count=0;
		
		if(itemCode==null || itemCode.length() == 0)
			throw new Exception ("Unspecified itemcode.");
		
		if(customerId != null && customerId.length() > 0)
			count++;
		if(externalPricelistId != null && externalPricelistId.length() > 0)
			count++;
		if(customerGroupId != null && customerGroupId.length() > 0)
			count++;
		
		if(count > 1)
			throw new IllegalArgumentException("Too many specified values in input line where itemCode= " + itemCode + " customerId= " + customerId + " externalPricelistId=" + externalPricelistId + " customerGroupId=" + customerGroupId );
		
		return true;
	}

	/**
	 * Decides update versus insert by querying the contract session again with the contract's own
	 * fields; a hit updates the row, a miss saves it, and the id goes into the matching list of
	 * the result.
	 */
	public void saveObject(Object object) throws Exception 
	{
		PricingContract contract=(PricingContract)object;
		
		//Save or update the row
		if(cpSession.getSuitableContract(contract.getItemCode(), contract.getCustomerGroupId(), contract.getPricingContractGroup(), contract.getCustomerId()) != null)
		{
			hSession.update(contract);		
			importResult.addUpdatedId(contract.getId());
		}
		else
		{
			hSession.save(contract);
			importResult.addInsertedId(contract.getId());
		}
		
		
		// Pre-increment makes the first flush happen on the 20th save, then the 40th and so on;
		// clear detaches everything loaded so far, so later lookups reload from the database.
		if(++counter%FLUSH_INTERVAL==0) 
		{	
			hSession.flush();
		    hSession.clear();
		}
	}

}
