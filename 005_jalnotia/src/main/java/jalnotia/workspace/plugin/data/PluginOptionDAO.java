/*
 * Data access contract for PluginOption records: find one by name, and write back changes to an
 * option.
 */
package jalnotia.workspace.plugin.data;

import jalnotia.data.DAO;
import jalnotia.workspace.plugin.domain.PluginOption;

public interface PluginOptionDAO extends DAO<PluginOption> {

    public PluginOption load(String name);

    public void update(PluginOption option);
}
