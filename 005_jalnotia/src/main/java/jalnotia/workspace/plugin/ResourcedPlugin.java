package jalnotia.workspace.plugin;

/**
 * Plugin can store stuff on its resources if this interface is implemented.
 * Implementing class have to have no-argument constructor because resources
 * are injected to them some time after object construction.
 * 
 */
public interface ResourcedPlugin {

    /**
     * ServiceFactory calls this right after construction, with a new PluginResources for each
     * instance.
     */
    public void setResources(PluginResources resources);
}
