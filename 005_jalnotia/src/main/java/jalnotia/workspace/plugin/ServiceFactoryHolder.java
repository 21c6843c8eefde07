package jalnotia.workspace.plugin;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds references to a list of ServiceFactorys and allows to create new
 * lists of ServiceFactorys in a context specific order. Ordering is based
 * on if the context has a reference to which organization resolve information
 * should be made.
 * <p/>
 * Usage of this class is limited to classes within this package.
 */
@SuppressWarnings("unchecked")
class ServiceFactoryHolder {

    // The default ServiceFactory used by webapp. The default service factory
    // is the one retrieved first if getServiceFactoryList(String organization)
    // is unable to find any plugins specific to the requested organization.
    ServiceFactory defaultServiceFactory = null;

    // Keeps list of standard ServiceFactorys that are not specific to any
    // organization.
    List standardPluginServiceFactoryList = new LinkedList();

    // Keeps track of all ServiceFactorys specific to a cetrain oraganization.
    //
    //  o Key is the organization identifier.
    //  o Value is a list of ServiceFactorys
    Map plugins = new HashMap();

    /**
     * Leaves the default null, so getServiceFactoryList never falls back to it and can return an
     * empty list.
     */
    protected ServiceFactoryHolder() {

    }

    /**
     * Rejects a null default so the fallback in getServiceFactoryList always has a factory to add.
     */
    public ServiceFactoryHolder(ServiceFactory defaultServiceFactory) {
        this();
        if (defaultServiceFactory == null) {
            throw new NullPointerException("A default service must be provided.");
        }
        this.defaultServiceFactory = defaultServiceFactory;
    }

    /**
     * Returns a list of ServiceFactorys of which plugins specific to the organization
     * will occure first.
     *
     * @param organization identifier that must be provided to specify which organization list of
     *                     plugins is requested to resolve.
     * @return a list of service factories.
     */
    public List getServiceFactoryList(String organization) {
        if (organization == null) {
            throw new NullPointerException("organization must be provided");
        }
        // A fresh list on every call; callers may reorder or change it without touching the
        // registered factories.
        List ret = new LinkedList();

        // The organization specific plugin service factories should be added first..
        List orgSpecific = (List) plugins.get(organization);
        if (orgSpecific != null) {
            ret.addAll(orgSpecific);
        }

        // ..then add the public plugin services
        ret.addAll(standardPluginServiceFactoryList);

        // check we have at least one service factory, if not no plugins have been loaded.
        if (ret.size() == 0 && defaultServiceFactory != null) {
            // The default is added only when neither organization-specific nor standard factories
            // exist. For example, an unknown organization with no standard plugins yields just the
            // default.
            ret.add(defaultServiceFactory);
        }

        return ret;
    }

    public ServiceFactory getDefaultServiceFactory() {
        return defaultServiceFactory;
    }

    /**
     * Returns the live list, so changes made by the caller alter what every later lookup sees.
     */
    public List getStandardPluginServiceFactoryList() {
        return standardPluginServiceFactoryList;
    }

    /**
     * Standard factories follow the organization-specific ones in every lookup, in the order they
     * were added.
     */
    public void addStandardPluginServiceFactory(ServiceFactory standardPluginServiceFactory) {
        standardPluginServiceFactoryList.add(standardPluginServiceFactory);
    }

    /**
     * Register a plugin service that is specific to a certain organization.
     *
     * @param organization as known in the context
     * @param serviceFactory to be registered
     */
    public void registerServiceFactory(String organization, ServiceFactory serviceFactory) {
        if (organization == null) {
            throw new NullPointerException("organization must be provided");
        }
        if (serviceFactory == null) {
            throw new NullPointerException("service cannot be null.");
        }
        // Lists are created per organization on first registration; registering the same factory
        // twice keeps both entries.
        List factoryList = (List) plugins.get(organization);
        if (factoryList == null) {
            factoryList = new LinkedList();
            plugins.put(organization, factoryList);
        }
        factoryList.add(serviceFactory);
    }

}
