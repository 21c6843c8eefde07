package jalnotia.workspace.visual.data;

import jalnotia.data.DAO;
import jalnotia.workspace.visual.domain.Element;

/**
 * Data access for Elements, adding a lookup of the first Element of a type within a theme.
 */
public interface ElementDAO extends DAO<Element> {

    /**
     * 
     * @param themeId
     * @param pageId
     * @param typeId
     * @return the first Element of the given type for the given pageType in the given theme
     */
    public Element find(long themeId, long pageId, long typeId); 
    
}
