package jalnotia.openinterface.customers;

import java.util.Map;

import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.customers.adapters.CustomerAdapter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

/**
 * This class is used by Unmarshaller.<br>
 * Will create CustomerAdapter from XML field.
 *
 */
public class CustomerObjectFactory implements ObjectFactory
{
    /**
     * Modes handled here. 1 skips existing numbers with a warning. 3 gives an existing number's
     * entry a new number unless its login is taken. 2 only updates and never creates. 0 updates,
     * by number or else by login, and creates if nothing matches. 4 always creates.
     */
    private int importMode;
    private boolean createCustomerGroups;
    private ImportResult result;

	public CustomerObjectFactory(int importMode, boolean createCustomerGroups, ImportResult result) throws Exception
	{
	    this.importMode = importMode;

	    this.createCustomerGroups = createCustomerGroups;
	    this.result = result;
	}

	@SuppressWarnings("rawtypes")
    @Override
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attrs) throws UnmarshallingException
    {
		try
	    {
	        Customer customer = null;
	        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

	        String id = (String) attrs.get("id");

	        // When an id is given, only the number decides a match. Login lookup happens only when
	        // there is no id.
	        if(id != null && importMode != 4){
	        	customer = customerManager.getCustomerByNumber(id);

	        	if(customer != null){//customer exist
	        		if(importMode == 1){//check for duplicates
	        			result.addWarning("Customer number " + id + " already in use.");
	        			// No adapter is returned for this element. The warning is the only record
	        			// of it.
	        			return null;
	        		}else if(importMode != 3){//update customer
	        			return new ObjectContainer(new CustomerAdapter(customer), true, true, true);
	        		}else{//create new customer
	        			String login = (String) attrs.get("login");

	        			if(login != null){
	        				if(customerManager.getCustomerByLogin(login) != null){
	        					result.addWarning("Login " + login + " already in use.");
	        					return null;
	        				}else{
	        					customer = null;
	        					// Clearing the id makes the create step below draw a fresh number
	        					// instead of reusing the taken one.
	        					id = null;
	        				}
	        			}else{//no login specified
	        				customer = null;
	        				id = null;
	        			}
	        		}
	        	}

	        }else if(importMode == 2 || importMode == 0){

	        	String login = (String) attrs.get("login");

	        	if(login != null){
	        		customer = customerManager.getCustomerByLogin(login);

	        		if(customer != null){
	        			return new ObjectContainer(new CustomerAdapter(customer), true, true, true);
	        		}
	        	}

	        }else if(importMode == 4 && id != null){//if replace all always try to create new customer no matter if id exists or not

	        	Customer tempCustomer = customerManager.getCustomerByNumber(id);

	        	//customer exist, don't save this customer with given id
	        	if(tempCustomer != null){
	        		id = null;
	        	}
	        }

			// Mode 2 never creates, so unmatched entries yield null. That includes an id that does
			// not exist.
			if(customer == null && importMode != 2){//we should create a new customer
				CustomerAdapter customerAdapter = new CustomerAdapter();

				if(id == null){//no id is specified, get next customer number from customer number generator
					// A number is drawn from the generator only when none is kept from the input.
					id = customerManager.getNextCustomerNumber().toString();
				}

				customerAdapter.setId(id);
				return new ObjectContainer(customerAdapter, true, true, true);
			}

			return null;

	    } catch (Exception e) {
	    	throw new UnmarshallingException("Exception in CustomerObjectFactory", e);
	    }
	}

	@Override
	public void saveObject(Object object) throws Exception {
	    CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
	    CustomerAdapter adapter = (CustomerAdapter) object;

	    //validate before saving
	    if( adapter.isValid(result) ){


	    	if( adapter.isNew() ){//new customer, create the object
	    		Customer customer = adapter.toCustomer(result, createCustomerGroups);
	            customerManager.save(customer);

	            // Inserted and updated customer numbers are reported separately in the result.
	            result.addInsertedId(customer.getNumber());
	        }else{//update existing, get the original object
	        	Customer customer = adapter.updateCustomer(result, createCustomerGroups);
	            customerManager.save(customer);

	            result.addUpdatedId(customer.getNumber());
	        }
	    }
	}
}
