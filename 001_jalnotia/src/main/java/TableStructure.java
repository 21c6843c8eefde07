/*
 * Draws an editable preview of a table's header row and body cells on an AWT canvas and lets the
 * user select cells to restyle. The constructor turns column percentages into pixel boundaries in
 * columns, and the headerTable and cellTable entries index into that array, so painting in update
 * and hit-testing in MyListener share one geometry. Selection flags live in those tables,
 * selectedCellCounter counts them, and currentDefinition holds the style shared by the selection:
 * the first selected entry loads it and sends it to the page through win, and later entries adopt
 * it. setStyleProperties writes a new style into each selected entry's array in definitions, and
 * getDefinitions serializes all of them. Dragging from one entry and releasing on another copies
 * the first entry's style onto the second.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSObject;

/**
 * setTotalCell must be called before any entry is selected, because cellSelected clears
 * totalCell's focus and repaints it on every selection.
 */
class TableStructure extends Canvas {

  private TableCellStyleSelector controller;
  /**
   * Page window object; the page functions updateValues and setDefaults are called through it to
   * mirror the current style or reset the page.
   */
  JSObject  win;
  /**
   * Offscreen buffer, recreated on every update; the finished frame is copied to the screen in one
   * drawImage call.
   */
  private Image offImage;
  private Graphics offG;

  private int canvasWidth = 490;
  private int canvasHeight = 280;

  private int topMargin = 10;
  private int leftMargin = 20;
  private int bottomMargin = 10;

  /**
   * With the defaults, tableWidth is 490 - 40 = 450 and tableHeight is 280 - 20 = 260; both come
   * from the initial canvas size, so tableWidth stays 450 when the constructor recomputes
   * canvasHeight.
   */
  private int tableWidth = canvasWidth - 2 * leftMargin;
  private int tableHeight = canvasHeight - 2 * topMargin;

  private int rowHeight = 35;
  private int middlePadding = 10; // padding between header and table

  /**
   * Length of each definitions array; its first half holds the body-cell style and the second
   * half, starting at styleDefinitionAmount / 2, the header style.
   */
  private int styleDefinitionAmount = 0;
  private int columnAmount = 0;
  private int rowAmount = 0;

  /**
   * Pixel x of each column boundary, from leftMargin up to leftMargin + tableWidth; each table
   * entry stores the index of its right boundary here, and the previous visible entry's index
   * gives its left boundary.
   */
  private int[] columns;

  private boolean headerRowSelected;
  /**
   * Row-level flags written by selectRow and deSelectRow; painting and hit-testing read the
   * per-entry flags in the tables instead.
   */
  private boolean[] rowSelected;

  private Hashtable cellNames = null;
  private Hashtable definitions = null;

  /**
   * One entry per header cell: [0] id used as key into cellNames and definitions, [1] right
   * boundary index into columns (0 hides the entry), [3] selection flag, [4] scratch flag for
   * invertedSelection. An id of -1 ends the list.
   */
  private int[][] headerTable;
  /**
   * Per row and column: [0] id, [1] right boundary index into columns (0 hides the entry), [2]
   * rowspan, [3] selection flag, [4] scratch flag. A row whose first id is -1 ends the rows, and
   * an id of -1 ends a row.
   */
  private int[][][] cellTable;

  /**
   * Number of entries whose selection flag is 1; in cellSelected a value of 1 makes the entry the
   * style source, and reaching 0 in cellDeSelected resets the page.
   */
  private int selectedCellCounter = 0;

  /**
   * Style of the current selection, one half of a definitions array; setStyleProperties fills
   * indices 0 to 6, so styleDefinitionAmount / 2 must be at least 7.
   */
  private String currentDefinition[];

  /**
   * True when rows is 0; update then draws only emptyLabel and the listener ignores clicks, drags
   * and releases.
   */
  private boolean empty;
  private String emptyLabel;

  TotalCell totalCell;

  public TableStructure (TableCellStyleSelector controller, JSObject win, int[] cols, Hashtable cells,
                         int[][] headerTab, int[][][] cellTab, Hashtable definitions, int styleDefinitionAmount,
                         int rows,String emptyLabel) {
    super();
    this.controller = controller;
    this.totalCell = totalCell;
    this.win = win;
    empty = (rows == 0);
    // Height fits the header, the padding and every body row at rowHeight + 2; for 3 rows it is 10
    // + 35 + 10 + 3 * 37 + 10 = 176 pixels.
    canvasHeight = topMargin + rowHeight + middlePadding + rows * (rowHeight + 2) + bottomMargin;
    setSize(canvasWidth, canvasHeight);
    cellNames = cells;
    headerTable = headerTab;
    cellTable = cellTab;
    this.definitions = definitions;
    this.styleDefinitionAmount = styleDefinitionAmount;
    this.rowAmount = rows;
    this.emptyLabel = emptyLabel;

    // define inner columns
    // --------------------------------------------------

    columnAmount = cells.size();
    // Sized from the number of cell names plus two, which has to cover the cols.length + 1
    // boundaries written below.
    columns = new int[columnAmount+2];
    currentDefinition = new String[styleDefinitionAmount / 2];

    columns[0] = leftMargin;
    // Boundaries that no percentage reaches keep the value -1.
    for (int i = 1; i < columns.length; i++) {
      columns[i] = -1;
    }

    int i;
    // Each boundary adds that column's percentage of tableWidth to the previous one; with cols
    // {40, 60}, columns[1] = round(20 + 180) = 200 and columns[2] = round(200 + 270) = 470.
    for (i = 0; i < cols.length; i++) {
      columns[i + 1] = Math.round((float) (columns[i] + tableWidth * (cols[i] / 100.0)));
    }
    // The last boundary is overwritten with the exact right edge, so rounding in the loop cannot
    // leave a gap or overshoot; columnAmount then becomes the number of percentages rather than
    // the number of names.
    columns[i] = tableWidth + leftMargin;
    columnAmount = i;

    // define inner rows
    // --------------------------------------------------

    headerRowSelected = false;
    rowSelected = new boolean[rowAmount];
    for (i = 0; i < rowSelected.length; i++) {
      rowSelected[i] = false;
    }

    // Add Mouse and MouseMotion Listener
    MyListener myListener = new MyListener(this);
    addMouseListener(myListener);
    addMouseMotionListener(myListener);

  }

  public void setTotalCell(TotalCell totalCell) {
    this.totalCell = totalCell;
  }

  /**
   * Joins the entries as id|value|value, separating them with $; entries 3 -> {a, b} and 7 -> {c}
   * give 3|a|b$7|c, in whatever order the Hashtable enumerates its keys. An empty table gives an
   * empty string.
   */
  public String getDefinitions() {
    String styleDefinitions = "";
    Enumeration keys = definitions.keys();
    int count = 0;
    while(keys.hasMoreElements()) {
      String cellId = (String)keys.nextElement();
      String[] def = (String[])definitions.get(cellId);
      // The $ separator goes before every entry except the first, which count tracks.
      styleDefinitions += (count == 0 ? cellId + "|" : "$" + cellId + "|");
      for(int i = 0; i < def.length; i++) {
        styleDefinitions += def[i];
        if(i+1 < def.length) {
          styleDefinitions += "|";
        }
      }
      count++;
    }
    return styleDefinitions;
  }

  /**
   * Selects each header entry and each visible body cell not yet selected; if nothing was selected
   * before, the first one becomes the style source and every later one has its style overwritten
   * with it.
   */
  public void selectAll() {

    for (int j = 0; j < columnAmount && headerTable[j][0] != -1 ; j++) {
      // Only unselected entries are passed, so selectedCellCounter keeps matching the number of
      // flags set.
      if (headerTable[j][3] == 0) {
        cellSelected(-1, j);
      }
    }

    for (int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {
      for (int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
        if (cellTable[i][j][1] > 0) {
          // nur wenn die Zelle auch sichtbar ist (colspan > 0)
          if (cellTable[i][j][3] == 0)
            cellSelected(i, j);
        }
      }
    }
    repaint();
  }

  /**
   * Does nothing when the counter is 0; otherwise clears each set flag, and the call that drops
   * the counter to 0 resets the page through setDefaults.
   */
  public void deSelectAll() {

    if(selectedCellCounter > 0) {

      for (int j = 0; j < columnAmount && headerTable[j][0] != -1 ; j++) {
        if (headerTable[j][3] == 1) {
          cellDeSelected(-1, j);
        }
      }

      for (int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {
        for (int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
          // nur wenn die Zelle auch sichtbar ist (colspan > 0)
          if (cellTable[i][j][1] > 0) {
            if (cellTable[i][j][3] == 1) {
              cellDeSelected(i, j);
            }
          }
        }
      }
      repaint();
    }
  }

  /**
   * Deselects first and records in [4] what was unselected, then selects from that record; letting
   * the counter fall to 0 before selecting makes the first newly selected entry the style source
   * instead of receiving the old selection's style.
   */
  public void invertedSelection() {

    // save the current selection status in the array
    for (int j = 0; j < columnAmount && headerTable[j][0] != -1 ; j++) {
      if (headerTable[j][3] == 1) {
        cellDeSelected(-1, j);
        headerTable[j][4] = 0;
      } else {
        headerTable[j][4] = 1;
      }
    }

    for (int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {
      for (int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
        // nur wenn die Zelle auch sichtbar ist (colspan > 0)
        if (cellTable[i][j][1] > 0) {
          if (cellTable[i][j][3] == 1) {
            cellDeSelected(i, j);
            cellTable[i][j][4] = 0;
          } else {
            cellTable[i][j][4] = 1;
          }
        }
      }
    }

    // select all nodes that was not selected before

    for (int j = 0; j < columnAmount && headerTable[j][0] != -1; j++) {
      if (headerTable[j][4] == 1) {
        cellSelected(-1, j);
      }
    }

    for (int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {
      for (int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
        if (cellTable[i][j][1] > 0 && cellTable[i][j][4] == 1) {
          cellSelected(i, j);
        }
      }
    }
    repaint();
  }

  /**
   * Stores the style as currentDefinition and writes it into the definitions array of every
   * selected entry, the header half for header cells and the first half for body cells; it neither
   * repaints nor calls the page.
   */
  public void setStyleProperties(String bgColor, String fontSize, String fontColor,
                                 String fontFace, String fontStyleBold, String fontStyleItalic,
                                 String fontStyleUnderline) {

    currentDefinition[0] = bgColor;
    currentDefinition[1] = fontSize;
    currentDefinition[2] = fontColor;
    currentDefinition[3] = fontFace;
    currentDefinition[4] = fontStyleBold;
    currentDefinition[5] = fontStyleItalic;
    currentDefinition[6] = fontStyleUnderline;

    // for selected columns(header), we update their definitions
    for(int j = 0; j < columnAmount && headerTable[j][0] != -1; j++) {
      if(headerTable[j][3] == 1) {
        // Ids are ints in the tables but string keys in definitions and cellNames, hence the + "".
        String[] def = (String[])definitions.get(headerTable[j][0] + "");
        def[styleDefinitionAmount / 2 + 0] = bgColor;
        def[styleDefinitionAmount / 2 + 1] = fontSize;
        def[styleDefinitionAmount / 2 + 2] = fontColor;
        def[styleDefinitionAmount / 2 + 3] = fontFace;
        def[styleDefinitionAmount / 2 + 4] = fontStyleBold;
        def[styleDefinitionAmount / 2 + 5] = fontStyleItalic;
        def[styleDefinitionAmount / 2 + 6] = fontStyleUnderline;
      }
    }

    // for selected cells, we update their definitions
    for(int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {
      for(int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
        // wenn die Zelle nicht sichtbar ist wird er uebersprungen (colspan == 0)
        if(cellTable[i][j][1] > 0 && cellTable[i][j][3] == 1) {
          String[] def = (String[])definitions.get(cellTable[i][j][0] + "");
          def[0] = bgColor;
          def[1] = fontSize;
          def[2] = fontColor;
          def[3] = fontFace;
          def[4] = fontStyleBold;
          def[5] = fontStyleItalic;
          def[6] = fontStyleUnderline;
        }
      }
    }
  }

  /**
   * Sets the flag and raises the counter; the first selected entry loads its own style into
   * currentDefinition and sends it to the page, while any later entry has its style overwritten
   * with currentDefinition.
   */
  private void cellSelected(int row, int col) { // -1 bedeutet aktuelle Zelle ist eine Headerzelle
    // Existing selections are kept, so several cells can be selected together.
    totalCell.hasFocus = false;
    totalCell.repaint();
    selectedCellCounter++;
    // we set the new state
    if(row == -1)
      headerTable[col][3] = 1;
    else
      cellTable[row][col][3] = 1;

    // A count of 1 means this is the only selection, so its stored style becomes the shared one.
    if(selectedCellCounter == 1)
      updadeValues(row, col);
    else {
      // Header entries use the second half of their array, body cells the first.
      int indexToUse = row == -1 ? styleDefinitionAmount / 2 : 0;
      String[] def = row == -1 ? (String[])definitions.get(headerTable[col][0] + "")
        : (String[])definitions.get(cellTable[row][col][0] + "");
      for(int i = 0; i < currentDefinition.length; i++) {
        def[indexToUse++] = currentDefinition[i];
      }
    }
  }

  /**
   * Same copy as the else branch of cellSelected; on release it gives the drop target the dragged
   * entry's style before the target's selection is toggled.
   */
  private void copySelectedValuesTo(int row, int col) { // -1 bedeutet aktuelle Zelle ist eine Headerzelle
    int indexToUse = row == -1 ? styleDefinitionAmount / 2 : 0;
    String[] def = row == -1 ? (String[])definitions.get(headerTable[col][0] + "")
      : (String[])definitions.get(cellTable[row][col][0] + "");
    for(int i = 0; i < currentDefinition.length; i++) {
      def[indexToUse++] = currentDefinition[i];
    }
  }

  /**
   * Clears the flag and lowers the counter; when the last selection goes, the page's setDefaults
   * is called with a single empty string.
   */
  private void cellDeSelected(int row, int col) {
    selectedCellCounter--;
    if(row == -1)
      headerTable[col][3] = 0;
    else
      cellTable[row][col][3] = 0;
    if(selectedCellCounter == 0) {
      String[] args = new String[1];
      args[0] = "";
      win.call("setDefaults", args);
    }
  }

  /**
   * Copies one half of the entry's definitions array into currentDefinition, then passes a
   * separate copy to the page's updateValues, one argument per style property.
   */
  private void updadeValues(int row, int col) {
    String[] def = row == -1 ? (String[])definitions.get(headerTable[col][0] + "")
      : (String[])definitions.get(cellTable[row][col][0] + "");
    int indexToCopy = row == -1 ? styleDefinitionAmount / 2 : 0;
    for(int i = 0; i < currentDefinition.length; i++) {
      currentDefinition[i] = def[indexToCopy + i];
    }
    String []args = new String[currentDefinition.length];
    for(int i = 0; i < currentDefinition.length; i++) {
      args[i] = currentDefinition[i];
    }
    win.call("updateValues", args);
  }

  /**
   * Resets the page without touching any selection flag or the counter.
   */
  public void clearValues() {
    String[] args = new String[1];
    args[0] = "";
    win.call("setDefaults", args);
  }

  /**
   * Forwards the given array unchanged to the page's updateValues.
   */
  public void updateValues(String[] currentDefinition) {
    win.call("updateValues", currentDefinition);
  }

  /**
   * Marks a whole row as selected and selects each of its entries not yet selected; body rows skip
   * hidden entries, the header branch does not check visibility.
   */
  private void selectRow(boolean header, int row) {
    if (header) {
      headerRowSelected = true;
      for (int j = 0; j < columnAmount && headerTable[j][0] != -1; j++) {
        if (headerTable[j][3] == 0) {
          cellSelected(-1, j);
        }
      }
    } else {
      rowSelected[row] = true;
      for (int j = 0; j < columnAmount && cellTable[row][j][0] != -1; j++) {
        if (cellTable[row][j][1] > 0)
          // nur wenn die Zelle auch sichtbar ist (colspan > 0)
          if (cellTable[row][j][3] == 0)
            cellSelected(row, j);
      }
    }
  }

  /**
   * Counterpart of selectRow: clears the row flag and deselects each selected entry of that row.
   */
  private void deSelectRow(boolean header, int row) {
    if (header) {
      headerRowSelected = false;
      for (int j = 0; j < columnAmount && headerTable[j][0] != -1; j++) {
        if (headerTable[j][3] == 1) {
          cellDeSelected(-1, j);
        }
      }
    } else {
      rowSelected[row] = false;
      for (int j = 0; j < columnAmount && cellTable[row][j][0] != -1; j++) {
        if (cellTable[row][j][1] > 0)
          // nur wenn die Zelle auch sichtbar ist (colspan > 0)
          if (cellTable[row][j][3] == 1)
            cellDeSelected(row, j);
      }
    }
  }



  /**
   * Turns pointer events into selection changes by hit-testing the header band first and then the
   * body rows, stopping at the first hit through cont.
   */
  static class MyListener extends MouseAdapter implements MouseMotionListener  {
    private final TableStructure table;

    MyListener(TableStructure table) {
      this.table = table;
    }

    /**
     * A click toggles the entry under the pointer, so clicking adds to or removes from the current
     * selection.
     */
    public void mouseClicked(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      if (!table.empty) {
        boolean cont = true;
        int indexBefore = 0;
        for (int j = 0; j < table.columnAmount && table.headerTable[j][0] != -1 && cont; j++) {

          // The header band spans y 10 to 45 and an entry spans columns[indexBefore] to
          // columns[index]; all bounds are strict, so a pointer exactly on a boundary pixel hits
          // nothing.
          int index = table.headerTable[j][1];

          if (index > 0) {
            // nur wenn die Zelle auch sichtbar ist (colspan > 0)
            if (x > table.columns[indexBefore] && x < table.columns[index] &&
              y > table.topMargin && y < table.topMargin + table.rowHeight) {
              // Block begrenzten es werden alle Zellen in indexBefore bis index
              // getestet ob sie geklickt wurden
              if (table.headerTable[j][3] == 0) {
                // Auswahl der gesamten columns[i]
                table.cellSelected(-1, j);
              } else {
                // Aufheben der gesamten columns[i] Auswahl
                table.cellDeSelected(-1, j);
              }
              cont = false;
              table.repaint();
            }
            indexBefore = index;
          }
        }

        // ok, nur wenn keine Spalte angeklickt wurde, durchsuchen wir
        // auch die Zellen

        for (int i = 0; i < table.rowAmount && table.cellTable[i][0][0] != -1 && cont; i++) {
          // indexBefore restarts at 0 for each row, since every row's entries begin at the left
          // margin.
          indexBefore = 0;
          for (int j = 0; j < table.columnAmount && table.cellTable[i][j][0] != -1 && cont; j++) {
            int index = table.cellTable[i][j][1];
            int rowspan = table.cellTable[i][j][2];
            if (index > 0) { // wenn die Zelle nicht sichtbar ist wird er uebersprungen (colspan == 0)
              // Rowspan 2 gives 2 * 35 + 2 = 72 pixels, covering the gap between rows; row i
              // starts at 55 + 37 * i, so row 1 with rowspan 2 is hit for y between 92 and 166.
              int cellHeight = rowspan * table.rowHeight;
              cellHeight += (rowspan - 1) * 2;
              if (x > table.columns[indexBefore] && x < table.columns[index] &&
                y > table.topMargin + table.rowHeight + table.middlePadding + i * (table.rowHeight + 2) &&
                y < table.topMargin + table.rowHeight + table.middlePadding + i * (table.rowHeight + 2) +
                   cellHeight + 2) {
                if (table.cellTable[i][j][3] == 0) {
                  // Auswahl einer Zelle
                  // --------------------------------------------------
                  table.cellSelected(i, j);
                } else {
                  // Aufheben der Zellenauswahl
                  // --------------------------------------------------
                  table.cellDeSelected(i, j);
                }
                cont = false;
                table.repaint();
              }
              indexBefore = index;
            }
          }
        }
      }
    }

    
    /**
     * While a drag is active only the pointer position changes, for the marker drawn in update;
     * the first drag event over an entry reduces the selection to that entry, which as the only
     * selection loads its style into currentDefinition and becomes the source.
     */
    public void mouseDragged(MouseEvent e) {
      if (table.dragged) {
        table.drag_point.x = e.getX();
        table.drag_point.y = e.getY();
        table.repaint();
      } else {
        // If the drag starts outside every entry, dragged stays false and each following drag
        // event hit-tests again.
        int x = e.getX();
        int y = e.getY();
        if (!table.empty) {
          // hole alle Zellen fuer eine Hererzeile
          boolean cont = true;
          int indexBefore = 0;
          for (int j = 0; j < table.columnAmount && table.headerTable[j][0] != -1 && cont; j++) {

            int index = table.headerTable[j][1];

            if (index > 0) {
              // nur wenn die Zelle auch sichtbar ist (colspan > 0)
              if (x > table.columns[indexBefore] && x < table.columns[index] &&
                y > table.topMargin && y < table.topMargin + table.rowHeight) {
                // Block begrenzten es werden alle Zellen in indexBefore bis index
                // getestet ob sie geklickt wurden
                // Auswahl der gesamten columns[i]
                table.deSelectAll();
                table.cellSelected(-1, j);
                // Once set, later drag events skip hit-testing until the release.
                table.dragged = true;
                table.drag_point.x = e.getX();
                table.drag_point.y = e.getY();
                cont = false;
                table.repaint();
              }
              indexBefore = index;
            }
          }

          // ok, nur wenn keine Spalte angeklickt wurde, durchsuchen wir
          // auch die Zellen

          for (int i = 0; i < table.rowAmount && table.cellTable[i][0][0] != -1 && cont; i++) {
            indexBefore = 0;
            for (int j = 0; j < table.columnAmount && table.cellTable[i][j][0] != -1 && cont; j++) {
              int index = table.cellTable[i][j][1];
              int rowspan = table.cellTable[i][j][2];
              if (index > 0) { // wenn die Zelle nicht sichtbar ist wird er uebersprungen (colspan == 0)
                int cellHeight = rowspan * table.rowHeight;
                cellHeight += (rowspan - 1) * 2;
                if (x > table.columns[indexBefore] && x < table.columns[index] &&
                  y > table.topMargin + table.rowHeight + table.middlePadding + i * (table.rowHeight + 2) &&
                  y < table.topMargin + table.rowHeight + table.middlePadding + i * (table.rowHeight + 2) +
                     cellHeight + 2) {

                  // Clearing first lets the counter go from 0 to 1 in cellSelected, so this
                  // entry's style is loaded and sent to the page.
                  table.deSelectAll();
                  table.cellSelected(i, j);
                  table.dragged = true;  
                  table.drag_point.x = e.getX();
                  table.drag_point.y = e.getY();
                  cont = false;
                  table.repaint();
                }
                indexBefore = index;
              }
            }
          }
        }

      }
    }

    public void mouseMoved(MouseEvent e) {}

    /**
     * Ends a drag: the entry under the release point first receives currentDefinition, the
     * source's style, then has its selection toggled; releasing on the source itself copies its
     * own style back and deselects it. dragged is cleared whether or not anything was hit.
     */
    public void mouseReleased(MouseEvent e) {
      if (table.dragged) {
        int x = e.getX();
        int y = e.getY();
        if (!table.empty) {
          // hole alle Zellen fuer eine Hererzeile
          boolean cont = true;
          int indexBefore = 0;
          for (int j = 0; j < table.columnAmount && table.headerTable[j][0] != -1 &&
            cont; j++) {

            int index = table.headerTable[j][1];

            if (index > 0) {
              // nur wenn die Zelle auch sichtbar ist (colspan > 0)
              if (x > table.columns[indexBefore] && x < table.columns[index] &&
                y > table.topMargin && y < table.topMargin + table.rowHeight) {
                // Block begrenzten es werden alle Zellen in indexBefore bis index
                // getestet ob sie geklickt wurden
                table.copySelectedValuesTo(-1, j);
                // An unselected target joins the selection; with the source still selected the
                // counter reaches 2, so cellSelected copies currentDefinition into it again.
                if (table.headerTable[j][3] == 0) {
                  // Auswahl der gesamten columns[i]
                  table.cellSelected(-1, j);
                } else {
                  // Aufheben der gesamten columns[i] Auswahl
                  table.cellDeSelected(-1, j);
                }
                cont = false;
                table.repaint();
              }
              indexBefore = index;
            }
          }

          // ok, nur wenn keine Spalte angeklickt wurde, durchsuchen wir
          // auch die Zellen

          for (int i = 0; i < table.rowAmount && table.cellTable[i][0][0] != -1 &&
            cont; i++) {
            indexBefore = 0;
            for (int j = 0; j < table.columnAmount && table.cellTable[i][j][0] != -1 &&
              cont; j++) {
              int index = table.cellTable[i][j][1];
              int rowspan = table.cellTable[i][j][2];
              if (index > 0
              ) { // wenn die Zelle nicht sichtbar ist wird er uebersprungen (colspan == 0)
                int cellHeight = rowspan * table.rowHeight;
                cellHeight += (rowspan - 1) * 2;
                if (x > table.columns[indexBefore] && x < table.columns[index] &&
                  y > table.topMargin + table.rowHeight + table.middlePadding +
                    i * (table.rowHeight + 2) &&
                  y < table.topMargin + table.rowHeight + table.middlePadding +
                    i * (table.rowHeight + 2) + cellHeight + 2) {
                  table.copySelectedValuesTo(i, j);
                  if (table.cellTable[i][j][3] == 0) {
                    // Auswahl einer Zelle
                    // --------------------------------------------------
                    table.cellSelected(i, j);
                  } else {
                    // Aufheben der Zellenauswahl
                    // --------------------------------------------------
                    table.cellDeSelected(i, j);
                  }
                  cont = false;
                  table.repaint();
                }
                indexBefore = index;
              }
            }
          }
        }

      }
      table.dragged = false;
      table.repaint();
    }
  }

  /**
   * update is overridden to draw the full frame into an offscreen image without clearing the
   * canvas, so the screen is replaced in one drawImage.
   */
  public void paint(Graphics g) {
    update(g);
  }

  /**
   * Set by the listener while a drag that began on an entry is in progress; drag_point holds the
   * last pointer position it saw.
   */
  boolean dragged = false;
  private Point drag_point = new Point();

  public void update(Graphics g) {

    // Labels use the canvas font and are centred unless that would start them less than 5 pixels
    // inside the cell's left edge.
    FontMetrics tbMetrics = getFontMetrics(getFont());
    String cellName = "";

    // A new image the size of the canvas is created on every call.
    offImage = createImage(canvasWidth, canvasHeight);
    offG = offImage.getGraphics();

    Color cellBg = new Color(220,220,220);
    int borderHeight = 0;

    // Drawing starts one pixel inside the outer border rectangles.
    int x = leftMargin + 1;
    int y = topMargin + 1;

    int xPoints[] = new int[3];
    int yPoints[] = new int[3];

    if (empty) {

      offG.setColor(cellBg);

      offG.draw3DRect(x, y, tableWidth - 2, rowHeight, true);

      int width = tableWidth - 2;
      int strWidth = tbMetrics.stringWidth(emptyLabel);
      // With width 448 and a 100-pixel label, xValue = 21 + 224 - 50 = 195; a label of about 438
      // pixels or wider starts at x + 5.
      int xValue = (x + width / 2 - strWidth / 2 > x + 5)
        ? x + width / 2 -  strWidth / 2
        : x + 5;

      offG.setColor(Color.black);
      // The baseline sits 5 pixels below the row's middle, 22 pixels below y with rowHeight 35.
      offG.drawString(emptyLabel, xValue, y + rowHeight / 2 + 5);

      borderHeight = rowHeight;
      offG.drawRect(leftMargin, topMargin, tableWidth, rowHeight + 2);

    } else {

      // paint header
      // --------------------------------------------------------------------

      int indexBefore = 0;
      for(int j = 0; j < columnAmount && headerTable[j][0] != -1; j++) {

        int id =  headerTable[j][0];
        int index = headerTable[j][1];
        if (index == 0) continue; // hidden, as in the body rows

        offG.setColor(cellBg);

        // Selected entries get a blue raised border, others the light grey one; both are 2 pixels
        // narrower than the column span, leaving a gap between neighbours.
        if(headerTable[j][3] == 1) {
          offG.setColor(Color.blue);
          offG.draw3DRect(x, y, (columns[index] - columns[indexBefore]) - 2, rowHeight, true);
        } else {
          offG.draw3DRect(x, y, (columns[index] - columns[indexBefore]) - 2, rowHeight, true);
        }

        offG.setColor(Color.black);
        cellName = (String) cellNames.get(id + "");

        int width = columns[index] - columns[indexBefore];
        int strWidth = tbMetrics.stringWidth(cellName);
        // xValue is computed before truncation; truncation happens only when the label is wider
        // than width - 10, and then the centred start already falls left of x + 5, so x + 5 is
        // used either way.
        int xValue = (x + width / 2 - strWidth / 2 > x + 5)
          ? x + width / 2 -  strWidth / 2
          : x + 5;

        // bound width of string (if the string is too large)
        boolean cut = strWidth > width - 10 ? true : false;
        if(cut) {
          // Drops one trailing character at a time until the label fits in width - 10 pixels.
          while(cut) {
            int length = cellName.length();
            cellName = cellName.substring(0, length - 1);
            strWidth = tbMetrics.stringWidth(cellName);

            cut = (strWidth > width -  10) ? true : false;
          }
        }

        offG.drawString(cellName, xValue, y + rowHeight / 2 + 5);

        // x advances by the span just drawn; hidden entries were skipped earlier and take no
        // space.
        x += columns[index] - columns[indexBefore];

        indexBefore = index;
      }

      borderHeight = rowHeight;
      // Header border at (20, 10), 450 by 37 pixels.
      offG.drawRect(leftMargin, topMargin, tableWidth, rowHeight + 2);
      //-------------------------------------------------------------------

      x = leftMargin + 1;
      // Body drawing starts at y 57, which is 11 + 35 + 10 + 1, one pixel inside the body border
      // drawn at y 56.
      y += rowHeight + middlePadding + 1;

      for (int i = 0; i < rowAmount && cellTable[i][0][0] != -1; i++) {

        indexBefore = 0;
        for (int j = 0; j < columnAmount && cellTable[i][j][0] != -1; j++) {
          int id = cellTable[i][j][0];
          int index = cellTable[i][j][1];
          int rowspan = cellTable[i][j][2];
          // Drawing is gated on id and visibility, and x and indexBefore advance for visible entries.
          if (id > 0 && index > 0) {

            offG.setColor(cellBg);
            // Rowspan entries are drawn taller than rowHeight and reach down over the following
            // rows.
            int cellHeight = rowspan * rowHeight;
            cellHeight += (rowspan - 1) * 2;

            if (cellTable[i][j][3] == 1) {
              offG.setColor(Color.blue);
              offG.draw3DRect(x, y, (columns[index] - columns[indexBefore]) - 2,
                cellHeight, true);
            }
            else {
              offG.draw3DRect(x, y, (columns[index] - columns[indexBefore]) - 2,
                cellHeight, true);
            }

            offG.setColor(Color.black);
            cellName = (String) cellNames.get(id + "");

            int width = columns[index] - columns[indexBefore];
            int strWidth = tbMetrics.stringWidth(cellName);
            int xValue = (x + width / 2 - strWidth / 2 > x + 5)
              ? x + width / 2 -  strWidth / 2
              : x + 5;

            // bound width of string (if the string is too large)
            boolean cut = strWidth > width - 10 ? true : false;
            if(cut) {
              while(cut) {
                int length = cellName.length();
                cellName = cellName.substring(0, length - 1);
                strWidth = tbMetrics.stringWidth(cellName);

                cut = strWidth > width -  10 ? true : false;
              }
            }

            offG.drawString(cellName, xValue, y + rowHeight / 2 + 5);
          }
          // An entry with a boundary but an id of 0 or less is not drawn yet still takes up its
          // span.
          if (index > 0) {
            x += columns[index] - columns[indexBefore];
            indexBefore = index;
          }
        }
        x = leftMargin + 1;
        // Each row takes rowHeight plus a 2-pixel gap, the same 37-pixel step the listener uses
        // for hit-testing.
        y += rowHeight + 2;
      }
      // The body border encloses rowAmount rows of 37 pixels each.
      borderHeight = rowAmount * (rowHeight + 2);
      offG.drawRect(leftMargin, topMargin + rowHeight + 1 + middlePadding,
        tableWidth, borderHeight);
    }

    if (dragged) {
      // The drag marker is a 20 by 10 rectangle centred on the last drag point.
      offG.drawRect(drag_point.x - 10, drag_point.y - 5, 20, 10);
    }
    g.drawImage(offImage, 0, 0, this);
  }

}
