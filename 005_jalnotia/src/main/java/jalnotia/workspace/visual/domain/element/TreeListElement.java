/*
 * Page element with type id 5 and name treeList, editor P408; every accessor returns a fixed
 * constant and isCart is false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class TreeListElement
    extends Element
{

    public static final Long TYPE_ID = 5L;
    public static final String NAME = "treeList";
    public static final String EDITOR = "P408";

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
        return "treeList";
    }

    public boolean isCart()
    {
        return false;
    }

}
