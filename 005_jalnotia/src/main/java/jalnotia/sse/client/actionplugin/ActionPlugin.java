package jalnotia.sse.client.actionplugin;

import jalnotia.sse.client.ClientInfo;

/**
 * A common interface for action plugins.
 */
public interface ActionPlugin {
    /**
     * checks if this plugin wishes to perform an action.
     * If so, then the plugin performs the action, otherwise this method does nothing.
     *
     * @param   info    includes Client info
     */
    public void act(ClientInfo info);
}
