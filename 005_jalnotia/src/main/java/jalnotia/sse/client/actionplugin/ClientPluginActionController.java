package jalnotia.sse.client.actionplugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * A common base class for ClientPluginActionControllers
 */
public abstract class ClientPluginActionController implements ActionPlugin {
    /**
     * Keyed by action name. Registering a name that is already present replaces the earlier
     * action.
     */
    private Map<String,ClientPluginAction> actions = new HashMap<String,ClientPluginAction>();
    private Logger logger = Logger.getLogger(ClientPluginActionController.class);

    protected void addAction(String actionName, ClientPluginAction action) {
        logger.debug("addAction()");
        actions.put(actionName, action);
    }

    public abstract String getActionName(ClientInfo info);

    /**
     * This object is just a controller, who takes the clientInfo and delegates that to
     * a registered ClientPlugin Action
     *
     * @param info ClientInfo
     */
    public void act(ClientInfo info) {
        String actionName = getActionName(info);

        logger.debug("act()");
        // A null name, or a name with no registered action, does nothing.
        if (actionName != null && actions.containsKey(actionName)) {
            try {
                actions.get(actionName).perform(info);
            } catch(IOException ioe) {
                // The IOException is rethrown unchecked because act() declares no checked
                // exceptions.
                throw new WorkspaceExceptionWrapper(ioe);
            }
        }
    }
}
