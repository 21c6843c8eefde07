/*
 * Page element with type id 16 and name productPromotion that opens the same
 * ProductListTemplateSettings editor as the product list element and whose isCart returns false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class ProductPromotionElement
    extends Element
{

    public static final Long TYPE_ID = 16L;
    public static final String NAME = "productPromotion";
    public static final String EDITOR = "ProductListTemplateSettings";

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
        return "productPromotion";
    }

    public boolean isCart()
    {
        return false;
    }

}
