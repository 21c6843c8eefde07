package jalnotia.workspace.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jalnotia.event.OrganizationEventListener;
import jalnotia.orders.DefaultReferenceNumberGenerator;
import jalnotia.orders.ReferenceNumberGenerator;
import jalnotia.products.domain.DefaultItemCodeManager;
import jalnotia.products.domain.ItemCodeManager;
import jalnotia.sse.client.actionplugin.ActionPlugin;
import jalnotia.sse.client.broadcaster.NullSessionBroadcaster;
import jalnotia.sse.client.broadcaster.SessionBroadcaster;
import jalnotia.sse.client.pageplugin.PagePlugin;
import jalnotia.sse.client.preorderplugin.PreOrderPlugin;
import jalnotia.sse.client.productlist.DefaultProductCollectorContainer;
import jalnotia.sse.client.productlist.ProductCollectorContainer;
import jalnotia.sse.client.productvariableplugin.ProductVariablePlugin;
import jalnotia.sse.delivery.DefaultDeliveryContainer;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.payment.DefaultPaymentContainer;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.element.elementplugin.ElementPlugin;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 *  PluginServiceLocator is responsible of
 *  locating jar-based Plugin Services 
 *  made by external plugin developers.
 *  <p>
 *  The plugin services implement certain plugin-interfaces
 *  and will be used to complete particular tasks 
 *  (for example for treating products in a certain way).
 *  For some of the services instantiation can be done with
 *  a single construct (those that don't have the
 *  OrganizationAware interface), but for other, organization
 *  specific services, this is not the case.
 *  <p> 
 *  This class doesn't do the 
 *  instantiation itself, only gives the right 
 *  'instantiator' for that organization. Most of 
 *  this is hidden in the ServiceFactory class.
 *  
 *  
 */
public class PluginServiceLocator {

    private static Logger logger = 
        Logger.getLogger(PluginServiceLocator.class);

    /**
     * Created lazily in getInstance under the class lock; the constructor does all plugin
     * scanning.
     */
    private static PluginServiceLocator instance;
    
    // a handy class for running jar-files in the plugin directories
    private static final class MyJarFilter implements FilenameFilter {
        /**
         * The match is case-sensitive, so "x.JAR" is skipped. A directory named "x.jar" passes
         * here and is rejected later by the isFile check in initPlugin.
         */
        public boolean accept(File dir, String name) {
            if(name.endsWith(".jar") == true) {
                return true;
            }else{
                return false;
            }
        }  
    }
     
    /**
     * Maps a service interface Class to its ServiceFactoryHolder. Keys are added only by
     * initDefaultServices, so initPlugin accepts a plugin only for an interface listed there.
     */
    Map serviceFactories;

    ///
    /// SINGLETON 
    ///
    /**
     * Gets a singleton instance of a PluginServiceLocator -class.
     */
    public static synchronized PluginServiceLocator getInstance(){
        // The first call pays for scanning all plugin directories, and other callers wait on the
        // lock meanwhile.
        if(instance==null){
            instance = new PluginServiceLocator();
        }
        return instance;
    }
    
    
    ///
    /// INITIALIZATION METHODS
    ///

    /**
     * Private constructor
     */
    private PluginServiceLocator(){
        // Order matters: the holders must exist before initPlugin looks them up, and standard
        // plugins are loaded before operator ones.
        serviceFactories = new HashMap();
        initDefaultServices();
        initStandardPlugins();
        initOperatorPlugins();
    }

    /**
     * Registers default services.
     */
    private void initDefaultServices(){
        
        // If a default class cannot be built, no holder is stored for its interface. Plugins for
        // it are then rejected, and its getter throws NullPointerException.
        registerDefaultService(
            ProductCollectorContainer.class,
            DefaultProductCollectorContainer.class);
        registerDefaultService(
            PaymentContainer.class,
            DefaultPaymentContainer.class);
        registerDefaultService(
            DeliveryContainer.class,
            DefaultDeliveryContainer.class);
        registerDefaultService(
            ReferenceNumberGenerator.class,
            DefaultReferenceNumberGenerator.class);
        registerDefaultService(
            SessionBroadcaster.class,
            NullSessionBroadcaster.class);
        registerDefaultService(
            ItemCodeManager.class, 
            DefaultItemCodeManager.class);
        
        // register plugin factory holders for these
        // (these types of plugins are thus understood by the
        // code as eligible for treatment as well!)
        serviceFactories.put(
            OrganizationEventListener.class,
            new ListenerFactoryHolder());
        // These holders are made without a default factory. Listing an interface here is what lets
        // initPlugin accept plugins for it.
        serviceFactories.put(
            PagePlugin.class,
            new ServiceFactoryHolder());
        serviceFactories.put(
            ActionPlugin.class,
            new ServiceFactoryHolder());
        serviceFactories.put(
            PreOrderPlugin.class,
            new ServiceFactoryHolder());
        serviceFactories.put(
            ElementPlugin.class,
            new ServiceFactoryHolder());
        serviceFactories.put(
            ProductVariablePlugin.class,
            new ServiceFactoryHolder());
    }
    
    
/* GET methods */

    /**
     * Returns a DeliveryContainer for 
     * the given organization.
     * @param organization An Organization identifier
     * @return A DeliveryContainer, or <code>null</code> if none is found.
     */
    public DeliveryContainer getDeliveryContainer(String organization){
        // Throws NullPointerException for a null organization, like every getter built on
        // getServiceList.
        return (DeliveryContainer) getSingleService(
            DeliveryContainer.class, organization);
    }

    /**
     * Returns a PaymentContainer for 
     * the given organization.
     * @param organization An Organization identifier
     * @return A PaymentContainer, or <code>null</code> if none is found.
     */
    public PaymentContainer getPaymentContainer(String organization){
        return (PaymentContainer) getSingleService(
            PaymentContainer.class, organization);
    }
    
    /**
     * Returns a ProductCollectorContainer
     * for the given organization.
     * 
     * @param organization An Organization identifier
     * @return A ProductCollectorContainer, or <code>null</code> if none is found.
     */
    public ProductCollectorContainer getProductCollectorContainer(
        String organization){
        return (ProductCollectorContainer) getSingleService(
            ProductCollectorContainer.class, organization);
    }

    /**
     * Returns a ReferenceNumberGenerator for 
     * the given organization.
     * @param organization An Organization identifier
     * @return A ReferenceNumberGenerator, or <code>null</code> if none is found.
     */
    public ReferenceNumberGenerator getReferenceNumberGenerator(String organization){
        return (ReferenceNumberGenerator) getSingleService(
            ReferenceNumberGenerator.class, organization);
    }
    
    
    /**
    * Returns a SessionBroadcaster for 
    * the given organization.
    * @param organization An Organization identifier
    * @return a SessionBroadcaster.
    */
	public SessionBroadcaster getSessionBroadcaster(String organization) {
        return (SessionBroadcaster) getSingleService(
            SessionBroadcaster.class, organization);
	}    
    
    /**
     * Returns a list of PagePlugins for the given organization
     * matching the given pageId.
     * @param organization An Organization identifier
     * @param pageId A pageId used to match the PagePlugins
     * @return list of matched PagePlugins
     */
	public List getPagePlugins(String organization, String pageId) {
        // Each call builds the services and filters them anew; pageId is passed to every plugin as
        // given.
        List registered = getServiceList(PagePlugin.class, organization);
        List forPage = new LinkedList(); 
        Iterator it = registered.iterator();
        while (it.hasNext()){
            PagePlugin plugin = (PagePlugin) it.next();
            if (plugin.actsForPage(pageId)) {
                forPage.add(plugin);
            }
        }
        return forPage;
	}
    
    /**
     * Returns a list of ActionPlugins for the 
     * given organization.
     * @param organization An Organization identifier
     * @return list of ActionPlugins
     */
	public List getActionPlugins(String organization) {
        // The list is newly built on each call, so callers may change it freely.
        List registered = getServiceList(ActionPlugin.class, organization);
        return registered;
	}

    /**
     * Returns a list of PreOrderPlugins for the 
     * given organization.
     * @param organization An Organization identifier
     * @return PreOrderPlugins for the given organization
     */
    public List getPreOrderPlugins(String organization) {
        List registered = getServiceList(PreOrderPlugin.class, organization);
        return registered;
    }

    /**
     * Returns a list of ElementPlugins for current organization. The actual
     * ElementPlugin instances are per organization so if you want element
     * plugins for some other organization you have to do setSessionManager().
     * This either by changing ManagerFactory or, if that doesn't work, set
     * ManagerFactoryLocator to use some other ManagerFactory.
     * @return ElementPlugins for the current organization
     */
    public List<ElementPlugin> getElementPlugins() {
		// The organization is whatever database the current manager factory points at.
		String organization = ManagerFactoryLocator.getManagerFactory()
		    .getDatabaseName();
        List registered = getServiceList(ElementPlugin.class, organization);
        return registered;
    }

    
    /**
     * Returns a list of ProductVariablePlugins for current organization. The actual
     * ProductVariablePlugin instances are per organization so if you want
     * plugins for some other organization you have to do setSessionManager().
     * This either by changing ManagerFactory or, if that doesn't work, set
     * ManagerFactoryLocator to use some other ManagerFactory.
     * @return ProductVariablePlugins for the current organization
     */
    public List<ProductVariablePlugin> getProductVariablePlugins() {
		String organization = ManagerFactoryLocator.getManagerFactory()
		    .getDatabaseName();
        List registered = getServiceList(ProductVariablePlugin.class, organization);
        return registered;
    }

    /**
     * Returns a list of all installed plugins with properties. A map
     * containing installed plugins is returned. Value of the plugin
     * is same as properties file content.
     * @param organization The current organization
     * @return A map with installed plugins as key and corresponding
     * properties as value, or <code>null</code> if no plugins are found.
     * Properties may be null. This is because
     * properties value hold information whether a plugin is a custom
     * plugin or just one that is advertised to be able to use (pre-order
     * service for example).
     */
    public Map<Object, Properties> getInstalledPluginsWithProperties(String organization) {
        // Returns null only when no factory exists at all. The map can still be empty if every
        // service fails to build.
        List<ServiceFactory> factories = getFactories(organization);
        if (factories.isEmpty()) {
            return null;
        }
        Map<Object, Properties> ret = new HashMap<Object, Properties>(factories.size());
        Iterator<ServiceFactory> it = factories.iterator(); 
        while (it.hasNext()) {
            ServiceFactory factory = it.next();
            try { 
                // Service instances are the keys, so factories yielding the same instance share
                // one entry. Values may be null, which HashMap permits.
                ret.put(factory.getService(organization), factory.getProperties());
            }
            catch (PluginInitException pie) { 
                logger.error("error in getInstalledPluginsWithProperties ", pie);
            }
        }
        return ret;
    }
    
    
    /**
     * Checks whether any (custom) plugins have been installed. 
     * Standard plugins are not counted (pre-order for example).
     *  
     * @param organization The current organization
     * @return <code>true</code> if any plugins are installed.
     */
    public boolean customPluginsInstalled(String organization) {
        boolean ret = false;
        List<ServiceFactory> factories = getFactories(organization);
        if (factories.isEmpty()) {
            return false;
        }
        Iterator<ServiceFactory> it = factories.iterator();
        while (it.hasNext()) {
            ServiceFactory factory = it.next();
            // initPlugin always passes non-null properties, so any plugin loaded from a jar
            // counts, standard or operator. Only defaults registered with null properties do not.
            if (factory.getProperties() != null) {
                ret = true;
                break;
            }
       }
        return ret;
    }

    /**
     * Gets a list of all ServiceFactories.
     * @param organization The organization
     * @return A list of ServiceFactories (may be empty but not null)
     */
    private List<ServiceFactory> getFactories(String organization) {
        List<ServiceFactory> ret = new LinkedList<ServiceFactory>();
        // These are the holders for every service interface, so factories of all types are mixed
        // in one list.
        Object[] keys = serviceFactories.values().toArray();

        // Order follows HashMap iteration and is therefore unspecified.
        for (int i = 0; i < keys.length; i++) {
            ret.addAll(((ServiceFactoryHolder) keys[i]).getServiceFactoryList(organization));
        }
        return ret;
    }

    /**
     * Initializes standard plugins. These don't need to have 
     * organization specified (they are used by all organizations),
     * and if they are not found from the standard plugins
     * directory, default implementations will be used.
     */
    private void initStandardPlugins() {
        try {
            // Standard plugins are registered with a null organization and serve every
            // organization.
            File pluginDirectory = getPluginDirectory("standard/");
            if (pluginDirectory != null) {
                
                logger.info("Scanning standard plugin directory... ("
                    + pluginDirectory.toString() 
                    + ")");
                
                // listFiles gives no guaranteed order, so standard plugins may register in a
                // different order on another file system. If listing fails it returns null, and
                // the failing loop ends the whole scan in the outer catch.
                File[] jars = pluginDirectory.listFiles(new MyJarFilter());
                for (int i = 0; i < jars.length; i++) {
                    File jar = jars[i];
                    Properties jarProperties = new Properties();
                    String organization = null;
                    // now check if there is properties
                    // file with the same base name than
                    // the jar
                    String jarFilename = jar.getName();
                    // The filter guarantees the suffix. For example, "shop.jar" becomes "shop",
                    // and the sibling file looked for is "shop.properties".
                    String jarFilenameStart = jarFilename.substring(0, 
                        jarFilename.length()-".jar".length());
                    String propFilename = jarFilenameStart + ".properties";
                    File propFile = new File(pluginDirectory, propFilename);
                    // Without a sibling file the Properties stays empty rather than null, so
                    // initPlugin merges plugin.properties into it.
                    if (propFile.exists()) {
                        jarProperties = new Properties();
                        FileInputStream propStream = null;
                        try {
                            propStream = new FileInputStream(propFile);
                            jarProperties.load(propStream);
                        } finally {
                            if (propStream != null) {
                                propStream.close();
                            }
                        }
                    }
                    try {
                        // Only PluginInitException is handled per jar; any other exception from
                        // initPlugin also ends the scan.
                        initPlugin(jar, jarProperties, organization);
                    } catch (PluginInitException pie) {
                        // just log this; one misbehaving plugin
                        // should not prevent initialization of
                        // other plugins.
                        logger.error("Initialising standard plugin. " +
                            "Plugin initialisation failed for " + 
                            "initPlugin(" + jar +", " 
                            + jarProperties + ", " + organization + ")",
                            pie);
                    }
                }
            }
        } catch (Exception e) {
            // something fell outside the guard; log this
            logger.error("Initialising standard plugin directory. " +
                "Plugin directory scan failed for unexpected reasons",
                e);
        }
    }
    
    /**
     * Initializes operator plugins. These are just like 
     * standard plugins, but the operator
     * can specify in Plugins.xml which plugins are used and for which
     * organization.
     */
    private void initOperatorPlugins() {
        try {
            File pluginDirectory = getPluginDirectory("operator/");
            if (pluginDirectory != null) {
                // The file is looked up directly in the operator directory.
                File pluginConfiguration = new File(pluginDirectory, "Plugins.xml");
                String message = "Scanning operator Plugins file (" + pluginConfiguration.toString() + ")...";
                if(!pluginConfiguration.exists()){
                    message += "not found.";
                }
                if(pluginConfiguration.exists() && !pluginConfiguration.canRead()){
                    message += "unable to read file (no rights?).";
                }
                logger.info(message);
        
                // A missing or unreadable file is only logged, and no operator plugins are loaded
                // then.
                if(pluginConfiguration.exists() && pluginConfiguration.canRead()){
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(pluginConfiguration);
                    // Matches plugin elements at any depth, in document order.
                    NodeList plugin = doc.getElementsByTagName("plugin");
                    for(int i=0; i<plugin.getLength(); i++) {
                        Node item = plugin.item(i);
                        try {
                            NamedNodeMap attributes = item.getAttributes();
                            if (attributes != null) {
                                // The organization and jar attributes are required. A missing one
                                // makes getNamedItem return null, and the resulting
                                // NullPointerException is caught below, skipping only this
                                // element.
                                String organization = 
                                    attributes.getNamedItem("organization").getNodeValue();
                                File jar = new File(pluginDirectory, 
                                    attributes.getNamedItem("jar").getNodeValue());
                                // Null means initPlugin reads plugin.properties alone. A
                                // properties attribute naming a missing file also leaves it null,
                                // without any log.
                                Properties jarProperties = null;
                                if (attributes.getNamedItem("properties") != null) {
                                    String propFilename = attributes.getNamedItem("properties").getNodeValue();
                                    File propFile = new File(pluginDirectory, propFilename);
                                    if (propFile.exists()) {
                                        jarProperties = new Properties();
                                        FileInputStream propStream = null;
                                        try {
                                            propStream = new FileInputStream(propFile);
                                            jarProperties.load(propStream);
                                        } finally {
                                            if (propStream != null) {
                                                propStream.close();
                                            }
                                        }
                                    }
                                }
                                try {
                                    // Registered for the named organization only.
                                    initPlugin(jar, jarProperties, organization);
                                } catch (PluginInitException pie) {
                                    // this is related to a single plugin; log it and continue
                                    // to next plugin
                                    logger.error("Initialising operator plugin. " +
                                        "Plugin initialisation failed for " + 
                                        "initPlugin(" + jar +", " 
                                        + jarProperties + ", " + organization + ")",
                                        pie);
                                }
                            }
                        } catch (Exception e) {
                            // failed when processing certain plugin attributes;
                            // report and continue parsing.
                            logger.error("Initialising operator plugin. Plugin scan failed when processing " +
                                "plugin-element '" + item + "'",
                                e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // something fell outside the guard; log this
            logger.error("Initialising operator plugin directory. " +
                "Plugin directory scan failed for unexpected reasons",
                e);
        }
    }

    /**
     * Initializes a single plugin from a jar file.
     *
     * <p>
     * The implementation class is treated depending on its 
     * interfaces: any class implementing OrganizationAware must 
     * have a single String type constructor (the string specifying the 
     * organization that the code is used for), while the ones not 
     * implementing this interface must have a default constructor 
     * (= without parameters).
     * 
     * Initialized plugins are stored to this class for later use.
     * 
     * @param jar The jar-file where to search for the plugin classes
     * @param jarProperties The properties file for the jar. The 
     *   following properties are used by the ServiceLocator:
     *   <ul>
     *    <li>service.interface the fully-qualified classname of the interface 
     *     that's implemented by the plugins</li>
     *    <li>service.implementation the fully-qualified classname of the 
     *     implementation class</li>
     *  </ul>
     *  
     *  This parameter may be null, in which case the properties will be 
     *  read from the plugin.properties contained in the plugin jar. In
     *  this case the plugin.properties must still contain the jar specific
     *  properties just like when the parameter properties is given,
     *  but also the plugin specific properties may be defined there; these
     *  will be used normally like properties defined in the properties
     *  object given as a parameter. 
     * 
     * @param organization The organization whose plugin the properties
     *  are, or null for standard plugins. Note that this parameter 
     *  also defines which organizations are able to use the defined
     *  plugin.
     * @exception PluginInitException If plugin initialisation failed.
     * 
     * 
     */
    private void initPlugin(File jar, Properties jarProperties, 
        String organization) throws PluginInitException{
        
        logger.info("Scanning plugin: " + jar.getName() + " ...");
        // Checked in order: existence, readability, then that it is a regular file. The first
        // failure is the one reported.
        if(!jar.exists()){
            throw new PluginInitException("FAILED: Plugin file not found.");
        }
        if(!jar.canRead()){
            throw new PluginInitException("FAILED: Plugin file not readable.");
        }
        if(!jar.isFile()){
            throw new PluginInitException("FAILED: Plugin should point to a jar file,"
            + " this is not a file.");
        }
        
        // Read jar file
        JarClassLoader loader = null;
        try{
            // The locator's loader is the parent, so service interfaces resolved through it are
            // the same Class objects the plugin classes implement, and casts to them work.
            loader = new JarClassLoader(jar, this.getClass().getClassLoader());
        }catch(MalformedURLException mue){
            throw new PluginInitException("FAILED: Problem reading the plugin jar file.", mue);
        }

        // The jar must contain a plugin.properties file.
        // If properties were given as a parameter, the values
        // of plugin.properties are loaded into them and
        // override those with the same keys.
        Properties plugin = new Properties();
        try{
            // getResource asks the parent loader first, so a plugin.properties visible to the
            // parent is used instead of the one in the jar.
            URL info = loader.getResource("plugin.properties");
            if(info==null){
                throw new PluginInitException("FAILED: plugin.properties not found in the plugin.");
            }
            if(jarProperties==null){
                // no properties were given,
                // instantiate them from
                // plugin properties file
                jarProperties = new Properties();
                // Without given properties, plugin.properties alone is used.
                InputStream infoStream = info.openStream();
                try {
                    plugin.load(infoStream);
                } finally {
                    infoStream.close();
                }
                jarProperties = plugin;
            }else{
                // use both (plugin.properties overriding
                // jarProperties if same keys are used)
                InputStream infoStream = info.openStream();
                try {
                    jarProperties.load(infoStream);
                } finally {
                    infoStream.close();
                }
                // jarProperties and plugin now refer to the same merged object. With a=1 given and
                // a=2 in the jar, a reads 2.
                plugin = jarProperties;
            }
        }catch(IOException ioe){
            throw new PluginInitException("FAILED: plugin.properties not found in the plugin.", ioe);
        }

        // service interface defined
        Class interfaceClass = null;
        Class serviceClass = null;
        try{
            // Resolved with the locator's own loader, so the interface must be on the application
            // classpath; one defined only in the jar is not found.
            interfaceClass = Class.forName(plugin.getProperty("service.interface"));
        }catch(ClassNotFoundException cnfe){
            throw new PluginInitException(
                "FAILED: "
                + " No service interface definition found for " 
                + plugin.getProperty("service.interface"), cnfe);
        }

        // service implementation defined
        try{
            // findClass searches this jar only, so the implementation must be packaged in it even
            // if the same name exists on the classpath.
            serviceClass = loader.findClass(plugin.getProperty("service.implementation"));
        }catch(ClassNotFoundException cnfe){
            throw new PluginInitException(
                "FAILED: "
                + " No implementation found for " 
                + plugin.getProperty("service.implementation"), cnfe);
        }

        // at this point, the Holder has already been initialised 
        // (all the known-to-be needed plugin holders are initialised)
        // see references from those and findout the right interface
        ServiceFactoryHolder holder = 
            (ServiceFactoryHolder) serviceFactories.get(interfaceClass);

        // Keys are exact Class objects, so only the interface named in service.interface matches,
        // not one it extends.
        if(holder == null){
            // a key for this service interface wasn't found
            // at the Map. Not register as plugin, unless used
            // plugin is already registered in this class,
            // otherwise no guarantees can be made as to how 
            // it could be used by non-plugin components.
            throw new PluginInitException("FAILED: No default plugin service "
                + "found for interface " + plugin.getProperty("service.interface"));
        }else{
            logger.info("Found plugin for service " + interfaceClass.toString());
            logger.info("      Implementation " + serviceClass.toString());
            
            ServiceFactory pluginFactory = null;
            
            // register to factories (this takes care of necessary
            // instantiation and detection of OrganizationAware)
            try {
            	// The factory may build the plugin at once, so plugin constructors run during the
            	// scan. Catching Exception wraps their runtime failures too.
            	pluginFactory = new ServiceFactory(
                  serviceClass, 
                  jarProperties, 
                  organization);
            }catch (Exception e) {
        	    throw new PluginInitException("FAILED: Couldn't instantiate a serviceFactory "
                    + "for the plugin.", e);
            }
            // A null organization marks a standard plugin.
            if (organization==null) {
            	holder.addStandardPluginServiceFactory(pluginFactory);
            	logger.info("      Plugin registered as the new Default service");
            }else{
            	holder.registerServiceFactory(organization, pluginFactory);
            	logger.info("      Plugin registered for organization " + organization);
            }
        }
    }

    /**
     * Constructs a list of services of same type for a certain organization.
     * The services are instantiated from a list of ServiceFactories.
     * This list may be empty (if no plugin is found for
     * this service interface)
     *
     * @param serviceFactories A list of ServiceFactories (used to create the services)
     * @param organization The organization for which the services are needed.
     *  
     * @return A list of instantiated (plugin) services, can be empty
     * @see ServiceFactory#getService for more detailed exemption specifications
     */
    private List getServices(List serviceFactories, String organization){
    	
    	// Holds one service per factory that succeeded, in the factory list's order. Failures are
    	// skipped, so it can be shorter than that list.
    	List services = new LinkedList();
    	Iterator it = serviceFactories.iterator();
    	
    	while (it.hasNext()) {
    		
    		ServiceFactory factory = (ServiceFactory) it.next();
    		try {
    			services.add(factory.getService(organization));
    		} catch (PluginInitException pie) {
                // report the error but continue getting other 
                // possible services for an organization; loss
                // of one service should not prevent loading
                // others.
                logger.error("Initialising plugin service '" + 
                    factory.getServiceClass().getName() + 
                    "' for organization '" + organization + "'", pie);
            }
        }
        return services;
    }
    
    /**
     * Constructs a specific type single service for an organization.
     * The service is created from a ServiceFactory so if the service
     * is organization specific, a new service is created.
     *
     * @param serviceClass Identifies the service type from which a 
     *  corresponding single service will be instantiated.
     * @param neededOrganization The organization for which the service
     *  is needed.
     * @return An instantiated plugin, or <code>null</code> if no
     *  plugin is found for the service identified by the serviceClass
     * @throws NullPointerException if the organization or serviceClass is
     *     <code>null</code>, or no service is registered for the serviceClass
     */
    private Object getSingleService(Class serviceClass, String neededOrganization)
        throws IllegalStateException{
            
        // Passes on the NullPointerException and RuntimeException of getServiceList.
        List serviceList = getServiceList(serviceClass, neededOrganization);

        // Empty only when no plugin service was built and there is no default factory.
        if (serviceList==null || serviceList.size()==0) {
            return null;
        } else {
            
        	// warn if multiple and return the first item
        	
        	if(serviceList.size()>1){
        		logger.warn(
            		"Getting one single service of class " + serviceClass.getName() + 
            		" but there are multiple registered: (" + serviceList.toString() + ")! Using first." +
                    " Organization: " + neededOrganization);
        	}
        	// Which service comes first depends on the order of the holder's list.
        	return serviceList.get(0);
        }
    }

    /**
     * Constructs a specific type list of services for an organization.
     * The services are created from a ServiceFactory so if the service
     * is organization specific, a new service is created.
     * 
     * <p>
     * If no plugin services are found, the default service
     * (if any) is used.
     * 
     * @param serviceClass Identifies the service type from which the 
     *  corresponding services will be instantiated.
     * @param neededOrganization The organization for which the service
     *  is needed.
     * @return A list of instantiated services
     * @throws NullPointerException if the organization or serviceClass is
     *     <code>null</code>, or no service is registered for the serviceClass
     * @throws RuntimeException if the default service couldn't be initialised
     */
    private List getServiceList(Class serviceClass, String neededOrganization){
        
        // Checked first, so a null organization fails even for an unregistered class.
        if (neededOrganization==null) {
        	throw new NullPointerException("organization must be provided");
        }
        
        if(serviceClass==null){
            throw new NullPointerException("required serviceClass must be provided");
        }
        
        ServiceFactoryHolder holder = (ServiceFactoryHolder) 
            serviceFactories.get(serviceClass);
        
        // Signals an interface never put into serviceFactories, or one whose default failed to
        // register.
        if(holder==null){
            throw new NullPointerException(
                "Class called for an unregistered service.");
        }
        
        List factoryList = holder.getServiceFactoryList(neededOrganization);
        List serviceList = getServices(factoryList, neededOrganization);
        
        // The default is used only when no plugin service was built. Plugins replace the default
        // rather than join it, and if all plugins fail the default steps in.
        if (serviceList==null || serviceList.size()==0) {
        	ServiceFactory defaultFactory =
        		holder.getDefaultServiceFactory();
        	if (defaultFactory!=null) {
        		try {
        			// A failing default is fatal to the caller, whereas failing plugins are only
        			// logged.
        			serviceList.add(defaultFactory.getService(neededOrganization));
        		} catch (PluginInitException pie) {
        			throw new RuntimeException("ERROR: DefaultService couldn't " +
        				"be initialised.", pie);
        		}
        	}
        }
        return serviceList;
    }
    
    /**
     * Gives a default plugin implementation for a specific 
     * type of service (specified by the interface class).
     * If required services for organization are not found
     * this one will be used instead.
     * Failure to initialise the default service is logged.
     * 
     * @param interfaceClass The service interface
     * @param serviceImplClass The implementation. The implementation must 
     *  be of the same type than the service interface.
     */
    private void registerDefaultService(Class interfaceClass, Class serviceImplClass){
        // Defaults get null properties, so they never receive setProperties and are not counted by
        // customPluginsInstalled.
        registerDefaultService(interfaceClass, serviceImplClass, null);
    }
    
    /**
     * Version of <code>registerDefaultService(Class,Class)</code>
     * that also takes an argument of properties.
     * 
     */
	private void registerDefaultService(Class interfaceClass, Class serviceImplClass, Properties props) {
		try {
			// put replaces any holder already stored for the interface.
			serviceFactories.put(interfaceClass,
				new ServiceFactoryHolder(
					new ServiceFactory(serviceImplClass, props, null) 
				)
			);
		} catch(PluginInitException pie){
            logger.error("Registering a default service implementation '" + 
                    serviceImplClass + "' for service '" + interfaceClass + "' " +
                    "with properties '" + props + "'). Default service " +
                    "initialization failed.", pie);
		}
	}
	 
    /**
     * Gets the plugin directory from plugin properties. If the value is not set or is empty
     * null is returned (no error reporting).
     * The root area is gotten from the configuration properties, the
     * relative path can be either operator or standard -directory.
     * 
     * @param relativePath A relative path within the plugin directory to return.
     * @return A plugin directory, or <code>null</code> if no plugin directory
     *   is defined. Even if plugin directory is defined, exact directory (sub directory)
     *   may not be and this also results in returning <code>null</code>.
     * @see jalnotia.workspace.WorkspaceDefaults#getPluginDir for the start of the
     *  directory path.
     */
    private File getPluginDirectory(String relativePath) {
    	
        try{
			// A blank setting returns null. Any exception, such as a null setting, is logged and
			// also returns null.
			String pluginRoot = WorkspaceDefaults.getPluginDir().trim();
            if (pluginRoot.equals("")) {
                return null;
            }
			// For example, root "plugins" with "standard/" gives "plugins/standard/".
			File ret = new File(pluginRoot + "/" + relativePath);
        	
			// Logged as an error, but null just means no plugins of this kind are loaded.
			if(ret.exists()==false || ret.isDirectory()==false){
				logger.error(
					"Workspace plugin directory (" + ret.toString() + ") " +
					"doesn't exist or isn't a directory.");
				return null;
			}
						
			if(ret.canRead()==false){
				logger.error(
					"Workspace plugin directory (" + ret.toString() + ") "+  
					"cannot be read.");
				return null;
			}else{

				return ret;
			}
        }catch(Exception e){
        	logger.error("Couldn't find plugin directory for relativePath '" +
        	    relativePath + "'", e);
			return null;
        }
    }

    /**
     * Gets the Item code manager for a specific organization.
     * @param organization An Organization identifier
     * @return an ItemCodeManager for that organization.
     */
    public ItemCodeManager getItemCodeManager(String organization) {
        return (ItemCodeManager) getSingleService(ItemCodeManager.class, organization);
    }
	 
}
