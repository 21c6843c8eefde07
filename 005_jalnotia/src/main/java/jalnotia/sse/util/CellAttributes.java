/*
 * Parses the attribute text of a table cell tag into width, width unit, alignment and span values,
 * and offers static helpers that strip one attribute from such text. The constructor reads each
 * space-separated name=value pair in turn, and any field whose name does not appear keeps its
 * default.
 */
package jalnotia.sse.util;

import java.util.StringTokenizer;

import jalnotia.util.Utils;

public class CellAttributes {
  private String width = "";
  private String width_unit = "1"; // 1: %, 0: px
  /**
   * Until an align pair is parsed this keeps the word "left"; after parsing it holds a code: "0"
   * for left, "1" for center, "2" for anything else.
   */
  private String align = "left";
  /**
   * Likewise keeps "top" until parsed, then holds "0" for top, "1" for middle, "2" for any other
   * value.
   */
  private String valign = "top";
  private String colspan = "1";
  private String rowspan = "1";

  public CellAttributes(String attributes) {
    String[] cell_attributes = Utils.split(attributes, " ");
    for (int i = 0; i < cell_attributes.length; i++) {
      String[] tmp_tab = Utils.split(cell_attributes[i], "=");
      if (tmp_tab[0].equals("width")) {
        String cell_width_str = Utils.replace(tmp_tab[1], "\"", "");
        // A trailing '%' selects percent: width="50%" gives width "50" and unit "1", while
        // width="120" gives "120" and unit "0"; an empty value also counts as pixels.
        if(cell_width_str.length() > 0 && cell_width_str.charAt(cell_width_str.length() - 1) == '%') {
          width_unit = "1";
          width = cell_width_str.substring(0, cell_width_str.length() -1);
        } else {
          width_unit = "0";
          width = cell_width_str;
        }
      } else if (tmp_tab[0].equals("colspan")) {
        colspan = Utils.replace(tmp_tab[1], "\"", "");
      } else if (tmp_tab[0].equals("rowspan")) {
        rowspan = Utils.replace(tmp_tab[1], "\"", "");
      } else if (tmp_tab[0].equals("align")) {
        String cell_align_str = Utils.replace(tmp_tab[1], "\"", "");
        if (cell_align_str.equals("left")) {
          align = "0";
        } else if (cell_align_str.equals("center")) {
          align = "1";
        } else {
          align = "2";
        }
      } else if (tmp_tab[0].equals("valign")) {
        String cell_valign_str = Utils.replace(tmp_tab[1], "\"", "");
        if (cell_valign_str.equals("top")) {
          valign = "0";
        } else if (cell_valign_str.equals("middle")) {
          valign = "1";
        } else {
          valign = "2";
        }
      }
    }
  }

  public String getWidth() {
    return this.width;
  }

  public String getWidthUnit() {
    return this.width_unit;
  }

  public String getAlign() {
    return this.align;
  }

  public String getValign() {
    return this.valign;
  }

  public String getColspan() {
    return this.colspan;
  }

  public String getRowspan() {
    return this.rowspan;
  }

  /**
   * Removes a defined attribute from if defined in the original attribute.
   * @param attributes TD-Tag attributes string
   * @param attribute attribute to be removed
   * @return altered tag attribute string when the given attribute was not present return value is equal to the original one
   */
  public static String removeAttribute(String attributes, String attribute){
    String repairedAttributes = "";
    StringTokenizer strt = new StringTokenizer(attributes);
    int tokens = strt.countTokens();

    // i counts down from the token total, so it equals tokens only for the first token; tokens
    // without "=" are dropped, and a name is removed only on an exact or all-upper-case match, so
    // "RowSpan" survives.
    for(int i = tokens;i > 0;i --){
      String token = strt.nextToken();
      StringTokenizer tmpt = new StringTokenizer(token, "=");
      if(tmpt.countTokens() > 1) {
        String attributeName = tmpt.nextToken().trim();
        if(!attributeName.equals(attribute) && !attributeName.equals(attribute.toUpperCase())) {
          // A space precedes each kept token except the first kept one, e.g. removing rowspan from
          // width="10" rowspan="2" align="left" yields width="10" align="left".
          repairedAttributes += (i < tokens && repairedAttributes.length() > 0) ? " " + token : token;
        }
      }

    }

    return repairedAttributes;
  }

  /**
   * Calls the removeAttribute function with static parameter.
   * @see #removeAttribute
   */
  public static String removeRowSpan(String attributes){
     return removeAttribute(attributes, "rowspan");
  }

}
