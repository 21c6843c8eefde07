/*
 * Declares a lookup of a theme's single page by its page type id.
 */
package jalnotia.workspace.visual.data;

import jalnotia.data.DAO;
import jalnotia.workspace.visual.domain.Page;

public interface PageDAO extends DAO<Page> {

	public Page find(Long themeId, long pageTypeID);
	
}
