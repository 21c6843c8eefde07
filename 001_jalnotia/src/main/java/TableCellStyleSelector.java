/*
 * Applet that reads its page parameters, builds a table structure editor and a total-style cell
 * from them, and exposes methods for the page script. Page parameters give the names of the cells,
 * style definitions, a saved table layout and column values, which are split with AppletUtils and
 * passed to TableStructure. Style changes from the page go to the total cell when it has focus and
 * to the table otherwise. The getters return the edited definitions and the total style as
 * strings.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import netscape.javascript.JSObject;

public class TableCellStyleSelector extends Applet
{
  private TableStructure tbs;
  private TotalCell totalCell;
  
  private ColorFormater colorFormater;
  private Color bgColor;
      
  public synchronized void init()
  {
     String color;
     colorFormater = new ColorFormater();
     color = getParameter("bgColor");
   // A missing or blank bgColor parameter falls back to a fixed grey.
   if(color == null || color.equals("")) {
     color = "#CCCCCC";
   }
     bgColor = colorFormater.getColor(color);
     setBackground(bgColor);
     setFont(new Font("Helvetica", Font.PLAIN, 12));
     
     Hashtable cellNames = new Hashtable();
     String[] cellTab = AppletUtils.split(getParameter("cells"), "|");
      // Cell names are keyed by their 1-based position in the "|"-separated list, e.g. "a|b" gives
      // keys "1" and "2".
      for(int i=1; i-1<cellTab.length; i++) {
        cellNames.put(i+"",cellTab[i-1]);
      }

     // Only the first four of the five values per entry start at -1; the fifth stays 0.
     int[][] headerTable = new int[cellTab.length][5];
     int[][][] cellTable = new int[cellTab.length][cellTab.length][5];
      for(int j=0; j<cellTab.length; j++) {
          for(int k=0; k<4; k++) {
              headerTable[j][k] = -1;
          }
      }
      for(int i=0; i<cellTab.length; i++) {
          for(int j=0; j<cellTab.length; j++) {
              for(int k=0; k<4; k++) {
                  cellTable[i][j][k] = -1;
              }
          }
      }

      String []cellDefinitions;
     Hashtable definitions = new Hashtable();
     int styleDefinitionAmount = 0;
     cellDefinitions = AppletUtils.split(getParameter("definitions"), "$");
     String[] tmp, def;
     // Definitions are "$"-separated; in each, the first "|" token is the key and the rest are its
     // style values, so styleDefinitionAmount ends up as the value count of the last definition.
     for(int i=0; i<cellDefinitions.length; i++) {
       tmp = AppletUtils.split(cellDefinitions[i],"|");
       def = new String[tmp.length-1];
       styleDefinitionAmount = def.length;
       for(int j=0; j+1<tmp.length; j++) {
         def[j] = tmp[j+1];
       }
       definitions.put(tmp[0], def);
     }

    String[] cells;
    String[] values;
    String[] rows;
    // Rows are "$"-separated, cells "#"-separated and values "|"-separated; an empty structure
    // parameter leaves both tables unfilled and rowAmount at 0.
    boolean empty = (getParameter("structure").length() == 0 ? true : false);

    rows = AppletUtils.split(getParameter("structure"), "$");
    if(!empty) {
        for(int i=0; i<rows.length; i++) {

            cells = AppletUtils.split(rows[i], "#");

            for(int j=0; j<cells.length; j++) {

                values = AppletUtils.split(cells[j], "|");

                // The first row also fills the header table with its first two values and fixed 1
                // and 0.
                if(i == 0) {

                    headerTable[j][0] = AppletUtils.stringToInt(values[0]);
                    headerTable[j][1] = AppletUtils.stringToInt(values[1]);
                    headerTable[j][2] = 1;
                    headerTable[j][3] = 0;
                }

                cellTable[i][j][0] = AppletUtils.stringToInt(values[0]);
                cellTable[i][j][1] = AppletUtils.stringToInt(values[1]);
                cellTable[i][j][2] = AppletUtils.stringToInt(values[2]);
                cellTable[i][j][3] = 0;
            }
        }
    }

    String []cols = AppletUtils.split(getParameter("columns"), "|");
      int[] columns = new int[cols.length];
        for(int i=0; i<columns.length; i++) {
            columns[i] = AppletUtils.stringToInt(cols[i]);
        }

    int rowAmount = 0;
    if(!empty) {
        rowAmount = rows.length;
    }

    tbs = new TableStructure(this, JSObject.getWindow(this), columns, cellNames, headerTable, cellTable, definitions, styleDefinitionAmount, rowAmount, getParameter("empty_label"));

     add(tbs);
      totalCell = new TotalCell(this, getParameter("totalstyle_label"), tbs, AppletUtils.split(getParameter("totalstyle"), "|"));
      tbs.setTotalCell(totalCell);
      // The total cell is always created and linked to the table, but shown only when totalstyle
      // holds more than one "|"-separated value.
      if(AppletUtils.split(getParameter("totalstyle"), "|").length > 1) {
         add(totalCell);
      }

 }

    /**
     * Callers pass the seven style values; they reach the total cell as an array in the same order
     * when it has focus.
     */
    public void setStyleProperties(String bgColor, String fontSize, String fontColor, String fontFace, String fontStyleBold, String fontStyleItalic, String fontStyleUnderline) {
       if(totalCell.hasFocus) {
           String[] style = new String[7];
           style[0] = bgColor;
           style[1] = fontSize;
           style[2] = fontColor;
           style[3] = fontFace;
           style[4] = fontStyleBold;
           style[5] = fontStyleItalic;
           style[6] = fontStyleUnderline;
           totalCell.setStyle(style);
       } else {
            tbs.setStyleProperties(bgColor, fontSize, fontColor, fontFace, fontStyleBold, fontStyleItalic, fontStyleUnderline);
       }
    }

    /**
     * Always returns an empty string.
     */
    public String getSelectedCells() {
        return "";
    }

    public String getDefinitions() {
        return tbs.getDefinitions();
    }

    /**
     * Joins the total cell's style values with "|", e.g. three values a, b and c give "a|b|c".
     */
    public String getTotalStyle() {
       String style[] = totalCell.getStyle();
       String ret = "";
       for(int i=0; i<style.length; i++) {
          if(i==0) {
            ret = style[i];
          } else {
            ret = ret + "|" + style[i];
          }
       }
       return ret;
    }

     public static void main (String args[]) throws Exception
      {
       AppletHost.show(new TableCellStyleSelector(), args);
      }

}
