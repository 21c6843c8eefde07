/*
 * Page element with type id 23 and name saveableBasket, editor P423; every accessor returns a
 * fixed constant and isCart returns false.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class SaveableCartElement
    extends Element
{

    public static final Long TYPE_ID = 23L;
    public static final String NAME = "saveableBasket";
    public static final String EDITOR = "P423";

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
        return "saveableBasket";
    }

    public boolean isCart()
    {
        return false;
    }

}
