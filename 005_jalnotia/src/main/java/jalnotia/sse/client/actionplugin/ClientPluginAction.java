package jalnotia.sse.client.actionplugin;

import java.io.IOException;

import jalnotia.sse.client.ClientInfo;

/**
 * A common interface for ClientPluginActions
 */
public interface ClientPluginAction {
    /**
     * performs the action.
     * The actionController calls this when the action name it resolves
     * matches the name this action was registered with.
     *
     * @param   info    includes Client info
     */
    public void perform(ClientInfo info) throws IOException;
}
