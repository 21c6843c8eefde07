/*
 * Holds a font's size, color and face, either parsed from quoted name="value" text or set one by
 * one, and renders them back as a single attribute string.
 */
package jalnotia.sse.util;

import org.apache.log4j.Logger;

import jalnotia.util.Utils;

/**
 * Reads the font size, color, and face from its structure string. These parameters are
 * available as well as a structure string generated from them.
 * 
 */
public class FontAttributes {
  private static Logger logger = Logger.getLogger(FontAttributes.class);

  private String size = "";
  private String color = "";
  private String face = "";


  public FontAttributes(String attributes) {
    // Pairs are split on the quote-plus-space delimiter, and any quotes left in a value are
    // stripped afterwards; names other than size, color and face are ignored.
    String[] fontAttributes = Utils.split(attributes, "\" ");
    for (int i = 0; i < fontAttributes.length; i++) {
      String[] tmpTab = Utils.split(fontAttributes[i], "=");
      if (tmpTab[0].equals("size")) {
        size = Utils.replace(tmpTab[1], "\"", "");
      } else if (tmpTab[0].equals("color")) {
        color = Utils.replace(tmpTab[1], "\"", "");
      } else if (tmpTab[0].equals("face")) {
        face = Utils.replace(tmpTab[1], "\"", "");
      }
    }
  }

  public FontAttributes() {
  }

  public void setSize(String input) {
    size = input;
  }

  public void setColor(String input) {
    color = input;
  }

  public void setFace(String input) {
    face = input;
  }

  public String getAttributes() {
    // All three attributes are always written, in the order size, color, face, even when empty,
    // e.g. size="" color="" face="".
    return "size=\"" + size + "\" color=\"" + color + "\" face=\"" + face + "\"";
  }

  public String getSize() {
    return this.size;
  }

  public String getColor() {
    return this.color;
  }

  public String getFace() {
    return this.face;
  }

  /**
   * Round-trip check: parses a sample, copies its three values into an empty instance and logs the
   * input beside the rebuilt string so the two can be compared.
   */
  public static void main(String[] args) {
    String structure = "size=\"1\" color=\"#000000\" face=\"Verdana,Arial,Helvetica,sans-serif\"";
    FontAttributes test = new FontAttributes(structure);
    FontAttributes test1 = new FontAttributes();
    test1.setSize(test.getSize());
    test1.setColor(test.getColor());
    test1.setFace(test.getFace());

    logger.debug(structure);
    logger.debug(test1.getAttributes());
  }
}
