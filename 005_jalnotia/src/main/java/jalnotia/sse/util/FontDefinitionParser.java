/*
 * Parses a font definition of the form attributes$startTags|endTags into the attribute text of a
 * font tag plus lists of style tags. Bold, italic and underline can be added, and the definition
 * can be written back or rendered as opening and closing HTML. Start tags are kept outermost first
 * and end tags innermost first, so concatenating each list nests correctly inside the font
 * element.
 */
package jalnotia.sse.util;

import jalnotia.util.Utils;

/**
 * Read in a certain font strucure format string and return font tags in a certain
 * way.
 * 
 */
public class FontDefinitionParser {

  private static final String FONT_START_TAG_START = "<font ";
  private static final String FONT_START_TAG_END = ">";
  private static final String FONT_END_TAG = "</font>";
  private static final String BOLD_TAG = "b";
  private static final String ITALIC_TAG = "i";
  private static final String UNDERLINE_TAG = "u";

  private String attributes = "";
  private String[] startTags = new String[0];
  private String[] endTags = new String[0];


  public FontDefinitionParser(String structure) {
    String[] parts = Utils.split(structure, "$");
    // Input that does not split into exactly two parts on "$" leaves the empty defaults in place;
    // when it does split, the tag part must contain the "|" separator.
    if (parts.length == 2) {
      attributes = parts[0];
      String[] tagParts = Utils.split(parts[1], "|");
      char[] sChars = tagParts[0].toCharArray();
      // The number of '>' characters fixes how many tags are read; each tag runs up to and
      // including its '>', so "<b><i>" gives "<b>" and "<i>", and any text after the last '>' is
      // dropped.
      int sAmount = 0;
      for (int i = 0; i < sChars.length; i++) {
        if (sChars[i] == '>') {
          sAmount++;
        }
      }
      startTags = new String[sAmount];
      int j = 0;
      for (int i = 0; i < startTags.length; i++) {
        boolean cont = true;
        String tmp = "";
        while (cont && j < sChars.length) {
          tmp = tmp + sChars[j];
          if (sChars[j] == '>') {
            cont = false;
          }
          j++;
        }
        startTags[i] = tmp;
      }
      char[] eChars = tagParts[1].toCharArray();
      int eAmount = 0;
      for (int i = 0; i < eChars.length; i++) {
        if (eChars[i] == '>') {
          eAmount++;
        }
      }
      endTags = new String[eAmount];
      j = 0;
      for (int i = 0; i < endTags.length; i++) {
        boolean cont = true;
        String tmp = "";
        while (cont && j < eChars.length) {
          tmp = tmp + eChars[j];
          if (eChars[j] == '>') {
            cont = false;
          }
          j++;
        }
        endTags[i] = tmp;
      }
    }
  }

  public FontDefinitionParser() {
  }

  public void setAttributes(FontAttributes input) {
    attributes = input.getAttributes();
  }

  /**
   * The start tag is appended and the end tag prepended, keeping the nesting: with <b>/</b>
   * present, adding <i>/</i> gives start tags <b><i> and end tags </i></b>.
   */
  public void insertTag(String tagStart, String tagEnd) {
    String[] tempS = new String[startTags.length + 1];
    for (int i = 0; i < startTags.length; i++) {
      tempS[i] = startTags[i];
    }
    tempS[startTags.length] = tagStart;
    startTags = tempS;
    String[] tempE = new String[endTags.length + 1];
    for (int i = 0; i < endTags.length; i++) {
      tempE[i + 1] = endTags[i];
    }
    tempE[0] = tagEnd;
    endTags = tempE;
  }

  /**
   * Inverse of the parsing constructor, so a parsed structure comes back in the same form, apart
   * from any text after a last '>'.
   */
  public String getStructure() {
    String ret = attributes + "$";
    for (int i = 0; i < startTags.length; i++) {
      ret += startTags[i];
    }
    ret += "|";
    for (int i = 0; i < endTags.length; i++) {
      ret += endTags[i];
    }
    return ret;
  }

  public String getAttributes() {
    return this.attributes;
  }

  /**
   * Returns the internal array itself, so changes made by the caller alter this parser.
   */
  public String[] getStartTags() {
    return this.startTags;
  }

  public String[] getEndTags() {
    return this.endTags;
  }

  /**
   * With empty attributes this yields "<font >" followed by the start tags.
   */
  public String getFontStartTags() {
    String str = FONT_START_TAG_START + attributes + FONT_START_TAG_END;
    for (int i = 0; i < startTags.length; i++) {
      str += startTags[i];
    }
    return str;
  }

  public String getFontEndTags() {
    String str = "";
    for (int i = 0; i < endTags.length; i++) {
      str += endTags[i];
    }
    str += "</font>";
    return str;
  }

  /**
   * Adding is skipped when the tag is already present, so repeated calls leave a single <b>.
   */
  public void setFontStyleBold() {
    if (!containsStyleTag(BOLD_TAG)) {
      String start = "<" + BOLD_TAG + ">";
      String end = "</" + BOLD_TAG + ">";
      insertTag(start, end);
    }
  }

  public void setFontStyleItalic() {
    if (!containsStyleTag(ITALIC_TAG)) {
      String start = "<" + ITALIC_TAG + ">";
      String end = "</" + ITALIC_TAG + ">";
      insertTag(start, end);
    }
  }

  public void setFontStyleUnderline() {
    if (!containsStyleTag(UNDERLINE_TAG)) {
      String start = "<" + UNDERLINE_TAG + ">";
      String end = "</" + UNDERLINE_TAG + ">";
      insertTag(start, end);
    }
  }

  public boolean isFontStyleBold() {
    return (containsStyleTag(BOLD_TAG));
  }

  public boolean isFontStyleItalic() {
    return (containsStyleTag(ITALIC_TAG));
  }

  public boolean isFontStyleUnderline() {
    return (containsStyleTag(UNDERLINE_TAG));
  }

  /**
   * Matches a start tag that is exactly the given tag, in lower or upper case; e.g. "<big>"
   * counts as neither bold nor italic.
   */
  private boolean containsStyleTag(String tag) {
    for (int i = 0; i < startTags.length; i++) {
      if (startTags[i].trim().equalsIgnoreCase("<" + tag + ">")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reparses the current attribute text into a separate object; changes to it have no effect here
   * until it is passed to setAttributes.
   */
  public FontAttributes getFontAttributes(){
    return new FontAttributes(attributes);
  }

}
