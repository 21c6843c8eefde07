/*
 * Data access for TemplateWAESettings, adding nothing to the inherited DAO operations.
 */
package jalnotia.workspace.visual.data;

import jalnotia.data.DAO;
import jalnotia.sse.client.templatewae.TemplateWAESettings;

public interface TemplateWAESettingsDAO extends DAO<TemplateWAESettings> {

}
