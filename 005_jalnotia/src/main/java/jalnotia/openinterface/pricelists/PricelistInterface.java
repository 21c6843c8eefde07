/*
 * Runs one pricelist import: the constructor builds an Unmarshaller from the pricelist XML
 * mappings, and importPricelistXML registers a ContractPricingFactory with that unmarshaller and
 * returns the ImportResult it filled.
 */
package jalnotia.openinterface.pricelists;

import java.io.IOException;
import java.io.InputStream;

import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.XMLMappings;
import jalnotia.workspace.Persister;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

public class PricelistInterface 
{
  private Unmarshaller unmarshaller;
  
  public PricelistInterface() throws UnmarshallingException, IOException 
  {
    XMLMappings xmlm = XMLMappings.getInstance();
    unmarshaller = new Unmarshaller(xmlm.getPricelistMappings());
  }

  
  public ImportResult importPricelistXML(InputStream xmlIn, int importMode ) throws Exception
  {
    ImportResult result = new ImportResult();    
    Persister pers = ManagerFactoryLocator.getManagerFactory().getPersister();
    
    // Mode 4 deletes all existing contracts before any row is read, so total replace leaves only
    // contracts built from this file.
    if(importMode==4) 
    {	//Delete all old contracts in case of total replace
    	pers.getContractPricingSession().deleteAllContracts();
    }
    
    OperationContext context = new OperationContext();
    ContractPricingFactory cpFactory = new ContractPricingFactory(pers, result, importMode);       
  
	context.addObjectFactoryInstance(cpFactory);
	// The factory writes its warnings and ids into the same result object that is returned.
	unmarshaller.unmarshal(xmlIn, context, null);      
    return result;
  }
 
}
