/*
 * Page element with type id 7 and name productList, edited in ProductListTemplateSettings; besides
 * its fixed type constants, it reads a description length from the first segment of its text.
 */
package jalnotia.workspace.visual.domain.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jalnotia.util.Utils;
import jalnotia.workspace.visual.domain.Element;

public class ProductListElement
    extends Element
{

    public static final Long TYPE_ID = 7L;
    public static final String NAME = "productList";
    public static final String EDITOR = "ProductListTemplateSettings";

    public String getEditor()
    {
        return EDITOR;
    }

    /**
     * Parses the first segment of the split text as an int and returns -1 when there is no segment
     * or it is not a plain integer, so "120¤¤x" gives 120 and "abc" gives -1.
     */
    public int getDescriptionLength()
    {
        int descriptionLength = -1;
        List textItems = getTextItems();
        if(textItems.size() > 0)
        {
            try
            {
                descriptionLength = Integer.parseInt((String)textItems.get(0));
            }
            catch(NumberFormatException _ex) { }
        }

        return descriptionLength;
    }

    /**
     * Splits getText() on ¤¤ and returns the pieces, in order, as a read-only list.
     */
    private List<String> getTextItems()
    {
        List<String> items = new ArrayList();
        for(String text : Utils.split(getText(), "¤¤"))
            items.add(text);

        return Collections.unmodifiableList(items);
    }

    public Long getTypeId()
    {
        return TYPE_ID;
    }

    public String getTypeName()
    {
        return "productList";
    }

    public boolean isCart()
    {
        return false;
    }

}
