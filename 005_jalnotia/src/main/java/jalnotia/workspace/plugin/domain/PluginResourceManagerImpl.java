/*
 * Wraps a PluginOptionDAO and reads every option into a name-keyed map when constructed; getOption
 * answers from that map, while getAllOptions and updateOption go to the DAO on each call.
 */
package jalnotia.workspace.plugin.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalnotia.workspace.plugin.data.PluginOptionDAO;

public class PluginResourceManagerImpl implements PluginResourceManager {

    private PluginOptionDAO pOptDAO;

    private Map<String, PluginOption> preLoaded;

    public PluginResourceManagerImpl(PluginOptionDAO pOptDAO) {
        // The DAO must be assigned before preloading, because preLoadAllOptions reads through
        // getAllOptions.
        this.pOptDAO = pOptDAO;
        preLoadAllOptions();
    }

    public PluginOption getOption(String name) {
        return preLoaded.get(name);
    }

    public void updateOption(PluginOption option) {
        pOptDAO.update(option);
    }

    public List<PluginOption> getAllOptions() {
        return pOptDAO.load();
    }

    private void preLoadAllOptions() {
        preLoaded = new HashMap<String, PluginOption>();
        List<PluginOption> all = getAllOptions();
        for (PluginOption option : all) {
            preLoaded.put(option.getName(), option);
        }
    }
}
