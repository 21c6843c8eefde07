package jalnotia.workspace.plugin;

import jalnotia.workspace.plugin.domain.PluginOption;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Provides a way for a plugin to save and retrieve values
 * through the plugin resource manager.
 */
public class PluginResources {
    
    /**
     * Gets the option value for given option name. Returns <code>null</code> 
     * if plugin option exists, but has not been set
     * @throws UnknownPluginOptionException
     */
    public String getOption(String name) throws UnknownPluginOptionException {
        // Rejected here so a null name never reaches the plugin resource manager.
        if (name == null) {
            throw new NullPointerException("Option name cannot be null!");
        }
        PluginOption option = getPluginOption(name);
        return option.getValue();
    }
    
    /*
     * Sets the option value. Can be set to <code>null</code>.
     */
    public void setOption(String name, String value) throws UnknownPluginOptionException {
        if (name == null) {
            throw new NullPointerException("Option name cannot be null!");
        }
        PluginOption option = getPluginOption(name);
        option.setValue(value);        
    }
    
    /**
     * The manager is fetched anew on every call. A name the manager does not know raises
     * UnknownPluginOptionException, while a known but unset option yields a null value instead.
     */
    private PluginOption getPluginOption(String name) throws UnknownPluginOptionException {
        PluginOption option = 
            ManagerFactoryLocator.getManagerFactory().getPluginResourceManager().getOption(name);
        if (option != null) {
            return option;
        } else {
            throw new UnknownPluginOptionException(name);
        }
    }
}
