/*
 * Page element with type id 1 and name search, editor P404; each accessor returns a fixed constant
 * and isCart reports false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class SearchElement
    extends Element
{

    public static final Long TYPE_ID = 1L;
    public static final String NAME = "search";
    public static final String EDITOR = "P404";

    public String getEditor()
    {
        return EDITOR;
    }

    public Long getTypeId()
    {
        return TYPE_ID;
    }

    public String getTypeName()
    {
        return "search";
    }

    public boolean isCart()
    {
        return false;
    }

}
