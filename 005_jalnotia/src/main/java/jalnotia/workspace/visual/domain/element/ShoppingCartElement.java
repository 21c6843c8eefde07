/*
 * Page element with type id 26 and name shoppingCart, edited in ShoppingCart, and here isCart
 * returns true rather than false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class ShoppingCartElement
    extends Element
{

    public static final Long TYPE_ID = 26L;
    public static final String NAME = "shoppingCart";
    public static final String EDITOR = "ShoppingCart";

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
        return "shoppingCart";
    }

    public boolean isCart()
    {
        return true;
    }

}
