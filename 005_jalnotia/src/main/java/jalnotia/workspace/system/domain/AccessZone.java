package jalnotia.workspace.system.domain;

/**
 * AccessZoneEnumUserType stores these names in lower case, so renaming a constant orphans stored
 * rows.
 */
public enum AccessZone {

	// User may modify products etc.
	PRODUCT, 
	
	// User may modify visual aspects
	VISUAL, 
	
	// User may modify orders
	ORDER, 
	
	// User may alter the payment methods
	PAYMENT, 
	
	// User interacts with Customers and Customer groups
	CUSTOMER, 
	
	// User may view system configurations
	SYSTEM,
	
	// User may edit administrator rights and view user settings (including passwords) on others than themselves 
	ADMIN,
	
	// User may put head_client to master template 
	APPEARANCE,
	
	// User may access marketing section
	MARKETING,
	
	// User can open the interface or change it's password
	OPENINTERFACE
}
