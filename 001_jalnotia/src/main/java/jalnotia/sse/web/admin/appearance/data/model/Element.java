/*
 * Holds one appearance element's text and reads a product list description length from the first
 * "¤¤"-separated part of that text.
 */
package jalnotia.sse.web.admin.appearance.data.model;

import java.util.ArrayList;
import java.util.List;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;

public class Element extends AbstractIdentifiable {

    private String Text;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
    
    /**
     * Splits the text on "¤¤" with Utils.split and copies the parts into a new list. Returns null
     * when the split yields no parts or its first part is null.
     */
    private List<String> getElementTextItems(){
        List<String> items = new ArrayList<String>();
        String[] texts = Utils.split(getText(), "¤¤");
        if(texts.length > 0 && texts[0] != null){
            for(int i = 0; i < texts.length; i++) {
                try{
                    items.add(texts[i]);
                }catch(NumberFormatException e){

                }
            }
            
            return items;
        }
        
        return null;
    }
    /**
     * Parses the first part as an int, and returns -1 when there are no parts or that part is not
     * a number. For example, parts "25" and "x" give 25. Each call splits the text again.
     */
    public int getProductListDescLength(){
        int length = -1;
        if(getElementTextItems() != null && getElementTextItems().size() > 0){
            try{
                length = Integer.parseInt(getElementTextItems().toArray()[0].toString());
            }catch(NumberFormatException nfe){
                
            }
        }
        return length;
    }
}
