package jalnotia.workspace.plugin;

import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * Gets a single Plugin Service from a Plugin jar-files,
 * using java reflection. Possible organization
 * information is used when creating the service.
 * 
 * Instantiate once for every service, keep in memory 
 * and use the <code>getService(String organization)</code>
 * method to get the service instances.
 *  
 */
class ServiceFactory {

    /**
     * Set once from the class's directly declared interfaces. It decides both the constructor used
     * and whether one instance is shared.
     */
    private boolean organizationAware;
    private boolean hasDefaultConstructor;
    private boolean hasOrganizationAwareTypeConstructor;
    private Class serviceClass;
    private Properties properties;
    private String organization;
    /**
     * The kept instance. It stays null for an OrganizationAware class built without an
     * organization.
     */
    private Object service;

    /**
     * Constructor. If organization aware representant is
     * wanted to be kept in memory, it's organization needs
     * to be specified as a parameter
     * 
     * @param serviceClass The service class of whom instances
     *  should be searched.
     * @param properties Properties for the plugin. May be null,
     *  in which case no properties will be loaded.
     * @param organization The organization whose service is currently 
     *  looked after, may be null. If given, <code>getService(organization)</code>
     *  throws an exception for any other organization.
     * @exception PluginInitException If plugin implementation specified
     *  can't be used as a plugin.
     */
    public ServiceFactory(Class serviceClass, 
    Properties properties,
    String organization)
    throws PluginInitException{
        
        // A class may have both constructors; only the OrganizationAware flag decides which one is
        // required and used.
        organizationAware = isOrganizationAware(serviceClass);
        hasDefaultConstructor = hasDefaultConstructor(serviceClass);
        hasOrganizationAwareTypeConstructor = hasOrganizationAwareTypeConstructor(serviceClass);

        if(!organizationAware && !hasDefaultConstructor){
            throw new PluginInitException("Doesn't have a default (empty) constructor");
        }
        
        if(organizationAware && !hasOrganizationAwareTypeConstructor){
            throw new PluginInitException(
                "Doesn't have an organization aware constructor, but declares as OrganizationAware");
        }
        
        this.serviceClass = serviceClass;
        this.properties = properties;
        this.organization = organization;
        this.service = null;
        
        // create the single kept instance now: always for services that are
        // not organization aware, and for organization aware ones only when
        // the organization is known
        if(!organizationAware) {
            // Built here, so a failing constructor surfaces as PluginInitException at
            // registration, and this one instance serves every organization.
            this.service = createService(null);
        }
        
        // With a known organization, one instance is kept for it. Without one, getService builds a
        // new instance on every call.
        if (organizationAware && organization!=null) {
        	this.service = createService(organization);	
        }
    }
    

    /**
     * Gets the class that is used to create the 
     * working instances.
     */
    public Class getServiceClass() {
    	return serviceClass;
    }
    
    /**
     * Returns the plugin properties.
     * @return <code>null</code> if no explicit 
     * plugin properties are defined. The properties
     * define the 'pluginness' - a plugin is
     * considered a plugin only if special properties
     * are defined. Other plugins, like pre-order service,
     * don't have any properties.
     */
    public Properties getProperties() {
        return properties;
    }
    
    /**
     * Creates an instance of the current service. The organization
     * is passed to the constructor if the service is organization aware.
     * 
     * <p>
     * The instance is configured for the properties given to the
     * constructor.
     * 
     * @param organization The organization for which the service instance
     *  is needed.
     * @return A new instance of the plugin service (in accordance to the
     *  ServiceFactory constructor parameters).
     * @exception PluginInitException If for any reason the instantiation
     *  of the plugin service fails.
     */
    private Object createService(String organization)
    throws PluginInitException{
        Object s = null;
        if(organizationAware){
        	String[] args = new String[1];
        	args[0] = organization;
        	Constructor[] cons = serviceClass.getConstructors();
        	// Only public constructors count, and the loop stops at the first one taking a single
        	// String. The args array is the constructor's argument list, so the call amounts to
        	// new X(organization).
        	for (int i=0;i<cons.length && s==null;i++) {
        		Class[] pars = cons[i].getParameterTypes();
        		if (pars.length==1 && pars[0].equals(String.class)) {
                    try{
                        s = cons[i].newInstance(args);
                    }catch(Exception e){
                        throw new PluginInitException("FAILED: Couldn't instantiate the service.", e);
                    }
        		}
        	}
        }else{
            try{
                // Catching Exception also wraps whatever the no-argument constructor throws.
                s = serviceClass.newInstance();
            }catch(Exception e){
                throw new PluginInitException("FAILED: Couldn't instantiate the service.", e);
            }
        }
        // Properties are handed over only when present, and only to PropertyConfigurable
        // instances; others are built without them.
        if (properties!=null && s instanceof PropertyConfigurable) {
            ((PropertyConfigurable) s).setProperties(properties);
        }
        // Every created instance gets its own PluginResources object.
        if (s instanceof ResourcedPlugin) {
            ((ResourcedPlugin) s).setResources(new PluginResources());
        }
        return s;
        
    }
    
    /**
     * Gets the service implementation.
     * 
     * Service instantiates a new instance of the service if
     * it is organization aware and organization is not given
     * at constructor. Parameter organization is used when 
     * instantiating the object using the constructors. 
     * 
     * If the service (plugin) is not organization-aware, 
     * the single instance created in the constructor is returned.
     * 
     * @return An instance of a Plugin service. The service instantiated 
     *  is configured (with possible properties and similar)
     * @exception PluginInitException if instantiating a working object fails.
     * @exception IllegalStateException if this factory was created for
     *  another organization.
     */
    public Object getService(String organization) 
    throws PluginInitException {
        
        // A factory bound to an organization serves only that one. One with a null organization
        // serves any, including a null argument.
        if (this.organization!=null && !this.organization.equals(organization)) {
            throw new IllegalStateException ("This ServiceFactory is created" +
            		" only to give services for organization '" + this.organization + "'." +
            		" Now somebody has tried to get a service for organization '" + organization + "'." +
            		" Someone is misusing this class.");
        }
        
        // if already existing, return it
        if (this.service!=null) {
            // Non-aware services and bound aware ones always return this same instance.
            return this.service;
        } else {
            return createService(organization);
        }
    }

    /**
     * Gets an instance of the service, in case the plugin is
     * not organization aware at all.
     * @return An instantiated plugin
     * @exception IllegalStateException if the plugin service
     *  was OrganizationAware, which should be managed by
     *  using the <code>getService(organization)</code> method
     */
    public Object getService() {
        
        // Non-aware factories return the instance made in the constructor, shared by all callers.
        if(this.organizationAware){
            throw new IllegalStateException("Cannot get organization aware plugin without giving organization!!");
        }else{
            return service;
        }
    }
    

    /**
     * Checks whether the service implementation
     * is organization aware or not, i.e. whether it directly
     * implements the OrganizationAware interface.
     * 
     * @param implementation The service implementation.
     * @return TRUE if the service needs to be instantiated separately for
     *  organizations, and FALSE if it is a single-instance plugin that
     *  lives for all organizations.
     */
    private boolean isOrganizationAware(Class implementation){
        
        // getInterfaces lists only interfaces the class declares itself. OrganizationAware
        // inherited from a superclass or through another interface does not count here.
        Class[] ifs = implementation.getInterfaces();
        for(int i=0; i<ifs.length;i++){
            if(ifs[i].equals(OrganizationAware.class)){
                return true;
            }
        }
        
        return false;
    }
	
	/**
	 * Checks whether the organization aware service
     * have a default organization-aware constructor,
     * one with a single String parameter.
	 * 
	 * @param implementation The service class to be checked.
     * @return TRUE if there is a default constructor (the one
     * with one string parameter, used to instantiate an 
     * organization specific service).
	 */
	private boolean hasOrganizationAwareTypeConstructor(Class implementation) {
        // getConstructors returns public constructors only, so a non-public String constructor is
        // not found.
        Constructor[] cons = implementation.getConstructors();
        for(int i=0; i<cons.length; i++){
            Class[] pars = cons[i].getParameterTypes();
            if(pars.length==1 && pars[0].equals(String.class)){
                return true;
            }
        }
        return false;
	}
	
    /**
     * Checks whether the service have a default construtor (= without parameters).
     * @param implementation The service to be checked.
     * @return True if the service has an empty constructor   
     */
    private boolean hasDefaultConstructor(Class implementation) {
        // Same public-only rule as above.
        Constructor[] cons = implementation.getConstructors();
        for(int i=0; i<cons.length; i++){
            Class[] pars = cons[i].getParameterTypes();
            if(pars.length==0){
                return true;
            }
        }
        return false;
    }

}
