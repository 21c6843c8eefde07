package jalnotia.workspace.plugin;

import org.apache.log4j.Logger;

import jalnotia.event.EventInvoker;
import jalnotia.event.WorkspaceEventListener;

/**
 * Registers listener plugins with the EventInvoker instead of handing
 * them out; listener plugins cannot be retrieved through this holder.
 */
public class ListenerFactoryHolder extends ServiceFactoryHolder {
	
	/**
	 * The factory is kept by the superclass first, and the organization's service is then added as
	 * an event listener. If building it fails, the factory stays registered but no listener is
	 * added.
	 */
	public void registerServiceFactory(String organization, ServiceFactory serviceFactory) {
		super.registerServiceFactory(organization, serviceFactory);
		try {
			WorkspaceEventListener listener = (WorkspaceEventListener) serviceFactory.getService(organization);
			EventInvoker.getInstance().addListener(listener);
		} catch (PluginInitException pe) {
		    // the listener is not registered; the failure is logged
		    Logger.getLogger(ListenerFactoryHolder.class).warn(
		            "Listener plugin could not be initialised for organization " + organization, pe);
		}
	}
	 
	/**
	 * getService() throws IllegalStateException here if the factory's class is OrganizationAware.
	 */
	public void setStandardPluginServiceFactory(ServiceFactory standardPluginServiceFactory) {
        WorkspaceEventListener listener = 
            (WorkspaceEventListener) standardPluginServiceFactory.getService();
        EventInvoker.getInstance().addListener(listener);
	}

	/**
	 * Always throws; listeners are reached only through the EventInvoker.
	 */
	public ServiceFactory getServiceFactory(String organization) {
		throw new UnsupportedOperationException("Listener plugins can't be retrieved! They just listen!");
	}
}
