/*
 * Page element with type id 17 and name productSpotForm, opened in ProductCardTemplateSettings;
 * each accessor returns a fixed constant and isCart is false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class ProductSpotFormElement
    extends Element
{

    public static final Long TYPE_ID = 17L;
    public static final String NAME = "productSpotForm";
    public static final String EDITOR = "ProductCardTemplateSettings";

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
        return "productSpotForm";
    }

    public boolean isCart()
    {
        return false;
    }

}
