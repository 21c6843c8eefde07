/*
 * Describes admin workspace modules (id, display name, link and the zones they cover) and keeps a
 * static, process-wide registry of them. The static block seeds the registry with seven built-in
 * modules in the same order as MODULES. registerModule appends further modules, getModule finds
 * one by id, and getAllModules exposes a read-only view. MODULES, MODULE_LINKS and MODULE_NAMES
 * are parallel arrays aligned by index. ZONES has eight entries because the system module owns two
 * zones: ADMIN and OPEN_INTERFACE_ZONE.
 */
package jalnotia.workspace;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Module
{
	/**
	 * Fields are package-visible, and getModule reads id directly. zones is stored and returned as
	 * the same array, so changes to it through getZones show up in the module.
	 */
	String id;
	String name;
	String link;
	String[] zones;

    // id for modules
    public static final String CUSTOMER = "crm";
    /**
     * ADMIN holds the same text as SYSTEM_ZONE; DEFAULT_MODULES uses ADMIN as the system module's
     * zone.
     */
    public static final String ADMIN = "admin"; 
    public static final String PUBLISHER = "publisher";
    public static final String SYSTEM = "system";
    public static final String ORDER = "order";
    public static final String PAYMENT = "payment";
    public static final String MARKETING = "marketing";
    public static final String VISUAL = "visual";
    public static final String PRODUCT = "product";

    //id for zone
    public static final String PRODUCT_ZONE = "product";
    public static final String VISUAL_ZONE = "appearance";
    public static final String ORDER_ZONE = "order";
    public static final String PAYMENT_ZONE = "payment";
    public static final String CUSTOMER_ZONE = "customer";
    public static final String SYSTEM_ZONE = "admin";
    public static final String MARKETING_ZONE = "marketing";
    public static final String OPEN_INTERFACE_ZONE = "openinterface";

    //link for module
    public static final String PRODUCT_LINK = "Index/product";
    public static final String SYSTEM_LINK = "Index/system";
    public static final String ORDER_LINK = "Index/order";
    public static final String CUSTOMER_LINK = "Index/crm";
    public static final String VISUAL_LINK = "Index/visual";
    public static final String PAYMENT_LINK = "Index/payment";
    public static final String MARKETING_LINK = "Index/marketing";

    //name for module
    public static final String PRODUCT_NAME = "Products";
    public static final String SYSTEM_NAME = "System";
    public static final String ORDER_NAME = "Orders";
    public static final String CUSTOMER_NAME = "Customers";
    public static final String VISUAL_NAME = "Visual";
    public static final String PAYMENT_NAME = "Payment";
    public static final String MARKETING_NAME = "Marketing";
	
	/**
	 * Index i of MODULES, MODULE_LINKS and MODULE_NAMES describes the same module, so any
	 * reordering must be applied to all three.
	 */
	public static final String[] MODULES = {SYSTEM, PRODUCT, ORDER, CUSTOMER, MARKETING, VISUAL, PAYMENT};
	public static final String[] ZONES = {ADMIN, PRODUCT_ZONE, ORDER_ZONE, CUSTOMER_ZONE, 
                                            MARKETING_ZONE, VISUAL_ZONE, PAYMENT_ZONE, OPEN_INTERFACE_ZONE};
	public static final String[] MODULE_LINKS = {SYSTEM_LINK, PRODUCT_LINK, ORDER_LINK, CUSTOMER_LINK,
                                            MARKETING_LINK, VISUAL_LINK, PAYMENT_LINK};
	public static final String[] MODULE_NAMES = {SYSTEM_NAME, PRODUCT_NAME, ORDER_NAME, CUSTOMER_NAME,
                                            MARKETING_NAME, VISUAL_NAME, PAYMENT_NAME};
    
	/**
	 * Listed in the same order as MODULES, which is the order getAllModules returns for the
	 * built-ins.
	 */
	private static final Module[] DEFAULT_MODULES = {
		new Module(SYSTEM, SYSTEM_NAME, SYSTEM_LINK, new String[]{ADMIN, OPEN_INTERFACE_ZONE}),
		new Module(PRODUCT, PRODUCT_NAME, PRODUCT_LINK, new String[]{PRODUCT_ZONE}),
		new Module(ORDER, ORDER_NAME, ORDER_LINK, new String[]{ORDER_ZONE}),
		new Module(CUSTOMER, CUSTOMER_NAME, CUSTOMER_LINK, new String[]{CUSTOMER_ZONE}),
		new Module(MARKETING, MARKETING_NAME, MARKETING_LINK, new String[]{MARKETING_ZONE}),
		new Module(VISUAL, VISUAL_NAME, VISUAL_LINK, new String[]{VISUAL_ZONE}),
        new Module(PAYMENT, PAYMENT_NAME, PAYMENT_LINK, new String[]{PAYMENT_ZONE})
    };
	
	/**
	 * One shared LinkedList for the whole class; registerModule changes it for every caller.
	 */
	private static List modules = new LinkedList();
    
	/**
	 * DEFAULT_MODULES and modules are declared above this block, so both are already initialised
	 * when it runs; moving the block above them would break class loading.
	 */
	static
	{
		for (int i=0;i<DEFAULT_MODULES.length;i++)
			modules.add(DEFAULT_MODULES[i]);
	}
	
	public Module(String id, String name, String link, String[] zones)
	{
		this.id = id;
		this.name = name;
		this.link = link;
		this.zones = zones;
	}
	
	public String getId() 
	{
		return id;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String[] getZones()
	{
		return zones;
	}
	
	/**
	 * The view is live, so modules registered later appear in it, but it cannot be changed through
	 * this list.
	 */
	public static List getAllModules() throws Exception
	{
		return Collections.unmodifiableList(modules);
	}
	
	public static void registerModule(Module module)
	{
		// No duplicate check: a module with an id already present is appended, and getModule keeps
		// returning the earlier one.
		modules.add(module);
	}
	
	/**
	 * @param id this identifies the module
	 */
	public static Module getModule(String id) throws Exception
	{
		Iterator i = modules.iterator();
		while (i.hasNext())
		{
			Module module = (Module)i.next();
			// The first module in registration order wins. A null id matches nothing and yields
			// null.
			if (module.id.equals(id))
				return module;
		}
		return null;
	}
}
