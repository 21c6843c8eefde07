/*
 * Page element with type id 24 and name quickOrder, opened in QuickOrderTemplateSettings; every
 * accessor returns a fixed constant and isCart is false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class QuickOrderElement
    extends Element
{

    public static final Long TYPE_ID = 24L;
    public static final String NAME = "quickOrder";
    public static final String EDITOR = "QuickOrderTemplateSettings";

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
        return "quickOrder";
    }

    public boolean isCart()
    {
        return false;
    }

}
