/*
 * Declares theme lookups by name, and by the id of an element or a page.
 */
package jalnotia.workspace.visual.data;

import jalnotia.data.DAO;
import jalnotia.workspace.visual.domain.Theme;

public interface ThemeDAO extends DAO<Theme> {

	public Theme load(String name);
	
	public Theme loadByElementId(Long id);

    public Theme loadByPageId(Long id);
}
