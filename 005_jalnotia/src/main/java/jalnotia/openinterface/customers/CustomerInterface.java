/*
 * Imports and exports customers as XML through the binding layer. The constructor builds a
 * marshaller and an unmarshaller from the same customer mappings. importCustomers registers a
 * customer, a comment and an answer factory on a fresh OperationContext, then streams the input
 * through the unmarshaller, which calls those factories to create and save adapters. Because the
 * customer factory shares the ImportResult that is returned, warnings and inserted or updated ids
 * collect in it during the import. exportCustomers turns the criteria into a customer filter,
 * wraps each match in an adapter and marshals the list under a "customers" root element.
 */
package jalnotia.openinterface.customers;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jalnotia.data.Filter;
import jalnotia.openinterface.CustomerCriteria;
import jalnotia.openinterface.ExportResult;
import jalnotia.openinterface.ImportResult;
import jalnotia.openinterface.XMLMappings;
import jalnotia.openinterface.customers.adapters.CustomerAdapter;
import jalnotia.workspace.customer.data.CustomerOpenInterfaceFilter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.Marshaller;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

/**
 *
 * Will import/export customers.
 *
 */
public class CustomerInterface
{
	/**
	 * Written into the root element as the "version" attribute, via String.valueOf, so it appears
	 * as "0.92".
	 */
	private static double CUSTOMERS_XML_VERSION = 0.92;
    private static boolean PRETTY_PRINT = true;
    private static String ROOT_ELEMENT = "customers";

    /**
     * Shared by all instances. It is filled once by the static initializer at the end of the
     * class.
     */
    private static Map<String,String> rootAttributes = new HashMap<String, String>();

    private Marshaller marshaller;
    private Unmarshaller unmarshaller;

	public CustomerInterface() throws IOException, UnmarshallingException
	{
	    XMLMappings mappings = XMLMappings.getInstance();

	    marshaller = new Marshaller(mappings.getCustomerMappings());
	    marshaller.setMarshalSubclasses(true);

	    unmarshaller = new Unmarshaller(mappings.getCustomerMappings());
	}

	/**
	 * Imports customers with their comments and answers from the XML file inputstream.
	 *
	 * @param xmlIn
	 *            the file input stream
	 * @param importMode
	 *            the mode to use on import
	 * @param createCustomerGroups
	 *            set true to create customer groups that do not exist
	 * @param user
	 *            the default creator to set for new comments
	 * @return {@link ImportResult}
	 * @throws Exception
	 */
	public ImportResult importCustomers(InputStream xmlIn, int importMode, boolean createCustomerGroups, String user) throws Exception
	{
	    OperationContext context = new OperationContext();
	    ImportResult result = new ImportResult();

	    //customers
	    CustomerObjectFactory customerObjectFactory = new CustomerObjectFactory(importMode, createCustomerGroups, result);
		// Passing the same result object means the customer factory's warnings and ids end up in
		// the value this method returns.
		context.addObjectFactoryInstance(customerObjectFactory);

		//comments
		context.addObjectFactoryInstance(new CustomerCommentFactory(user));

		//answers
		context.addObjectFactoryInstance(new CustomerAnswerFactory());

		//setup return containers and remove all existing customers if import mode set to replace all
		if(importMode == 4)
		{
			// Mode 4 removes every existing customer before any XML is read. Their ids are
			// collected first, because they can no longer be listed after deleteAll.
			CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

			List<Customer> customers = customerManager.getCustomers();
			List<String> allIds = new LinkedList<String>();

			for(Customer customer : customers)
			{
				// Removed entries are recorded by id, whereas the customer factory records
				// inserted and updated customers by number.
				allIds.add(customer.getId().toString());
			}

			result.setRemovedIds(allIds);

			customerManager.deleteAll();
		}

		// Saving happens during this call, when the unmarshaller invokes saveObject on the
		// customer factory, so the result is complete once it returns.
		unmarshaller.unmarshal(xmlIn, context, null);

	    return result;
	}

	/**
	 * Exports the customers matching the criteria.
	 *
	 * @param criteria
	 *            for finding customers
	 * @return {@link ExportResult}
	 * @throws Exception
	 */
	public ExportResult exportCustomers(CustomerCriteria criteria) throws Exception
	{
	    // The set is empty when no id list is given, and duplicate ids in the list collapse into
	    // one entry.
	    Set<String> inUserId = new HashSet<String>();

	    if(criteria.getIdIn() != null)
	    {
	    	inUserId.addAll(Arrays.asList(criteria.getIdIn()));
	    }

	    // Each optional bound is converted through getTime(). A bound that is absent is passed on
	    // as null.
	    Date createdAfter = criteria.getFirstVisitDateAfter() != null   ? criteria.getFirstVisitDateAfter().getTime()  : null;
		Date createdBefore = criteria.getFirstVisitDateBefore() != null ? criteria.getFirstVisitDateBefore().getTime() : null;

		Date lastVisitBefore = criteria.getLastVisitDateBefore() != null ? criteria.getLastVisitDateBefore().getTime() : null;
		Date lastVisitAfter = criteria.getLastVisitDateAfter() != null 	? criteria.getLastVisitDateAfter().getTime()  : null;

		Date customerModifiedBefore = criteria.getCustomerModifiedBefore() != null 	? criteria.getCustomerModifiedBefore().getTime()  : null;
		Date customerModifiedAfter = criteria.getCustomerModifiedAfter() != null 	? criteria.getCustomerModifiedAfter().getTime()  : null;

		Date adminModifiedBefore = criteria.getAdminModifiedBefore() != null 	? criteria.getAdminModifiedBefore().getTime()  : null;
		Date adminModifiedAfter = criteria.getAdminModifiedAfter() != null 	? criteria.getAdminModifiedAfter().getTime()  : null;

		String operationType = criteria.getModifyOperation() != null ? criteria.getModifyOperation() : null;



	    // The order of arguments matters here. Note that the last-visit pair is passed
	    // before-then-after, while the first-visit and modified pairs are passed
	    // after-then-before.
	    Filter<Customer> filter = new CustomerOpenInterfaceFilter(criteria.getCustomerId(),
	    										 criteria.getIdGreaterThan(),
	    										 criteria.getIdLessThan(),
	    										 inUserId,
	    									     criteria.getPrimaryCustomerGroup(),
	    									     criteria.getCustomerGroup(),
	    								   	     createdAfter,
	    									     createdBefore,
	    									     lastVisitBefore,
	    									     lastVisitAfter,
	    								   	     customerModifiedBefore,
	    									     customerModifiedAfter,
	    									     adminModifiedBefore,
	    									     adminModifiedAfter,
	    									     operationType);

	    ExportResult result = new ExportResult();
	    CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

	    List<Customer> customerList = customerManager.getCustomers(filter);

	    // The count equals the number of exported customers, because every match is converted and
	    // marshalled below.
	    result.setResultSize(customerList.size());

	    List<CustomerAdapter> adapterList = new LinkedList<CustomerAdapter>();

	    for(Customer customer : customerList){
	    	adapterList.add(new CustomerAdapter(customer));
	    }

	    result.setXml(convertToXML(adapterList));

	    return result;
	}


	/**
	 * Returns the whole document as a String. Memory use therefore grows with the number of
	 * exported customers.
	 */
	private String convertToXML(List<CustomerAdapter> objects) throws Exception {

		StringWriter strWriter = new StringWriter();
		// Streams the adapters through an iterator under the shared root element and attributes,
		// with pretty printing enabled.
		marshaller.marshal(objects.iterator(), ROOT_ELEMENT,
				rootAttributes, strWriter, null, PRETTY_PRINT);

		return strWriter.toString();
	}


	static {
		// Static initializers run in textual order, so the version field and the map declared
		// above are already set when this runs once at class load.
		rootAttributes.put("version", String.valueOf(CUSTOMERS_XML_VERSION));
	}
}
