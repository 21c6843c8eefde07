/*
 * Reads the bgcolor value out of a cell's attribute text, with the name matched case-insensitively
 * and a later occurrence overwriting an earlier one, and writes it back as a quoted bgcolor="..."
 * definition; with no color set it yields bgcolor="".
 */
package jalnotia.sse.util;

import jalnotia.util.Utils;

/**
 * Class to present attributes of a table cell 
 */
public class CellStyleAttributes {
  private static final String BGCOLOR_ATTRIBUTE_NAME = "bgcolor";
  
  private String bgcolor = "";


  public CellStyleAttributes() {
  }
  
  public CellStyleAttributes(String attributes) {
    String[] styleAttributes = Utils.split(attributes, " ");
    for (int i = 0; i < styleAttributes.length; i++) {
      String[] tmpTab = Utils.split(styleAttributes[i], "=");
      if (tmpTab[0].trim().equalsIgnoreCase(BGCOLOR_ATTRIBUTE_NAME)) {
        bgcolor = Utils.replace(tmpTab[1], "\"", "");
      }
    }
  }

  public String getBgColor() {
    return this.bgcolor;
  }

  public void setBgColor(String color) {
    this.bgcolor = color;
  }

  public String getStyleDefinition(){
    return BGCOLOR_ATTRIBUTE_NAME + "=\"" + bgcolor +"\"";
  }  

}
