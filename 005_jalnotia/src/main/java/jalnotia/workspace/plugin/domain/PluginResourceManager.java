/*
 * Access to plugin options by name or as a full list, and a way to save changes to one.
 */
package jalnotia.workspace.plugin.domain;

import java.util.List;

public interface PluginResourceManager {

    public PluginOption getOption(String name);

    public List<PluginOption> getAllOptions();

    public void updateOption(PluginOption option);
}
