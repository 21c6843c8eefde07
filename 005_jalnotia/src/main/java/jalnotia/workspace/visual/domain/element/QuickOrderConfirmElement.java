/*
 * Page element with type id 25 and name quickOrderConfirm, edited in
 * QuickOrderConfirmTemplateSettings; each accessor returns a fixed constant and isCart reports
 * false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class QuickOrderConfirmElement
    extends Element
{

    public static final Long TYPE_ID = 25L;
    public static final String NAME = "quickOrderConfirm";
    public static final String EDITOR = "QuickOrderConfirmTemplateSettings";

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
        return "quickOrderConfirm";
    }

    public boolean isCart()
    {
        return false;
    }

}
