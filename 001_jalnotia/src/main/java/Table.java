/*
 * An AWT canvas where the user lays out a grid of named cells with the mouse and reads the result
 * back as strings. The grid is kept in cell_table, the column boundaries in columns (pixels) and
 * column_widths (percent), and the ids of unplaced cells in available_cells. The constructor fills
 * these arrays, and the nested MyListener then edits them in place on press, drag and release.
 * Each edit ends in a repaint, and update redraws the whole canvas off-screen. Painting also
 * refreshes the arrow flags in cell_table that the next press reads to hit-test the span arrows.
 * Changes to the selected cell are pushed to the TableEditoria controller through updateWidth and
 * updateCellAligns, and the get methods turn the layout into '|' and '$' separated text.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

/**
 * The arrays use -1 as an end marker. A row ends at its first slot whose id is -1, and the table
 * ends at the first row whose slot 0 has id -1. columns, column_widths and available_cells each
 * stop at their first -1. A cell spans from the end boundary of the slot before it (0 for slot 0)
 * to its own end boundary.
 */
class Table extends Canvas
{
    /**
     * Receives the selected cell's width and alignments whenever the selection or the geometry
     * changes.
     */
    private TableEditoria controller;
    /**
     * Both are recreated on every update call, so nothing drawn on them carries over between
     * paints.
     */
    private Image off_image;
    private Graphics off_g;

    /**
     * Fixed canvas size, applied by setSize in the constructor; most layout constants below are
     * derived from it.
     */
    private int canvas_width = 450;
    private int canvas_height = 280;

    /**
     * Number of columns in use, so the boundaries used are columns[0..column_count].
     */
    private int column_count = 0;
    private int min_column_count = 0;
    private int column_margin = 3;
    /**
     * Pixel x of the rightmost boundary. updateColumn converts pixel widths to percent against
     * this value.
     */
    private int column_width = canvas_width - 4;
    /**
     * Height of the header band. A press above it edits column boundaries; a press below it works
     * on cells and the palette.
     */
    private int column_height = 20;

    /**
     * Number of rows in use; the palette starts below them.
     */
    private int row_count = 0;
    private int table_margin = 3;
    /**
     * Width of the outline drawn round the table and of the horizontal drop zones. Releases
     * outside it count as "dropped outside".
     */
    private int table_width = canvas_width - 7;
    private int table_height = canvas_height - column_height - 8;

    private int table_unit = 0;
    /**
     * 1 labels and reports widths in percent; 0 converts them to absolute values against
     * table_width_total, as getCellWidth does.
     */
    private int cell_unit = 0;
    /**
     * Absolute table width that percentages are scaled by when cell_unit is 0.
     */
    private int table_width_total = 0;
    /**
     * Ids of cells not yet placed in the grid, packed at the front and ended by -1; this is the
     * palette drawn under the table.
     */
    private int[] available_cells;
    
    /**
     * Each row takes row_height + 2 pixels vertically, counting a 2 px gap.
     */
    private int row_height = 35;

    /**
     * Capacities of cells.size() + 1, enough for one column or row per cell plus a slot for the
     * end marker. They bound every loop over cell_table and columns.
     */
    private int column_amount = 0;
    private int row_amount = 0;

    /**
     * Pixel x of each column boundary, from columns[0] = column_margin to columns[column_count] =
     * column_width.
     */
    private int[] columns;
    /**
     * Percent width of each column. updateColumn and removeColumn rebalance them so that the
     * columns in use add up to 100.
     */
    private int[] column_widths;
    /**
     * Maps "product_<id>" keys to the text shown for each cell.
     */
    private Hashtable cell_names = null;
    /**
     * Last pointer position during a palette drag or a cell move; update draws a 20x10 marker box
     * centred on it.
     */
    private Point drag_point = new Point();
    // per cell: [0] id, [1] end column index, [2] rowspan, [3] halign, [4] valign, [5]..[8] span arrow flags
    private int[][][] cell_table; 
  
    /**
     * Index in columns of the boundary being dragged in the header.
     */
    private int edit_index = 0;
    /**
     * Index into available_cells of the palette entry being dragged, or -1 when none is dragged.
     */
    private int drag_index = -1;
    /**
     * Row and slot (not column) of the selected cell in cell_table.
     */
    private int selected_cell_i = 0;
    private int selected_cell_j = 0;
    /**
     * Makes the first update push the initial selection to the controller.
     */
    private boolean first_paint = true;
    /**
     * Set when the pressed boundary is an outer edge, so that dragging it inward creates a column
     * instead of moving a boundary.
     */
    private boolean new_column = false;
    /**
     * edit means a boundary drag, drag means a palette drag and remove means moving a placed cell.
     * mouseReleased clears drag and remove.
     */
    private boolean edit = false;
    private boolean drag = false;
    private boolean remove = false;

    /**
     * Half-width of the highlighted drop bands. It matches the ±8 px tolerance that mouseReleased
     * uses to detect drops on boundaries.
     */
    private static final int DROP_DIFF = 8;
    private static final Color DROP_AREA_COLOR = new Color(220, 220, 220);

    /**
     * cols gives the starting column widths in percent, and unused_cells gives the palette ids.
     * cell_tab must be at least cells.size() + 1 in both its first two dimensions, because every
     * loop indexes it up to row_amount and column_amount.
     */
    public Table(TableEditoria controller, int[] cols, int[] unused_cells, Hashtable cells, int[][][] cell_tab, int rows, int table_width_total, int table_unit, int cell_unit)
    {
        this.controller = controller;
        setSize(canvas_width, canvas_height);
        
        cell_names = cells;
        cell_table = cell_tab;
        row_count = rows;

        this.table_width_total = table_width_total;
        this.table_unit = table_unit;
        this.cell_unit = cell_unit;

        // Sizing both capacities from the cell count means the table can never need more columns
        // or rows than there are cells.
        column_amount = cells.size() + 1;
        row_amount = cells.size() + 1;
        
        columns = new int[column_amount];
        column_widths = new int[cells.size()];
        available_cells = new int[cells.size()];

        // Each boundary is the previous one plus its share of column_width. With cols {50, 50}:
        // columns[1] = round(3 + 446 * 0.5) = 226 and columns[2] = round(226 + 223) = 449.
        columns[0] = column_margin;
        for(int i = 1; i < columns.length; i++) columns[i] = -1;
        for(int i = 0; i < column_widths.length; i++) column_widths[i] = -1;
        int i;
        for(i = 0; i < cols.length; i++)
        {
            columns[i + 1] = Math.round((float)(columns[i] + column_width*(cols[i]/100.0)));
            column_widths[i] = cols[i];
        }
        // The last boundary is forced to column_width (446 in the example above), so rounding and
        // the left margin cannot push the table past its edge.
        columns[i] = column_width;
        column_count = i;
        
        for(i = 0; i < available_cells.length; i++) available_cells[i] = -1;
        // The palette is copied into the front of available_cells, and the remaining slots stay
        // -1. unused_cells may therefore hold at most cells.size() ids.
        for(i = 0; i < unused_cells.length; i++) available_cells[i] = unused_cells[i];
        
        // One listener object serves both press/release and drag events, since they share state
        // through the table's fields.
        MyListener myListener = new MyListener(this);
        addMouseListener(myListener);
        addMouseMotionListener(myListener);
    }

    /**
     * Translates mouse gestures into edits of the owning Table's arrays. It reads and writes the
     * table's private fields directly and relies on the arrow flags set by the table's last paint.
     */
    static class MyListener extends MouseAdapter implements MouseMotionListener
    {
        private static final int MIN_DISTANCE = 10;

        private final Table table;

        MyListener(Table table)
        {
            this.table = table;
        }

        /**
         * Decides which gesture a press starts: a press in the header picks a column boundary, and
         * a press below it selects a cell, may trigger a span arrow, and may pick a palette entry.
         */
        public void mousePressed(MouseEvent e)
        {
            int x = e.getX();
            int y = e.getY();
            
            // A new press always ends any previous boundary drag before the hit-tests decide
            // again.
            table.edit = false;
            
            if(y < table.column_height)
            {
                table.new_column = false;
                for(int i = 0; i < table.columns.length && table.columns[i] != -1 && !table.edit; i++)
                {
                    // A boundary is hit within ±5 px of it, and the loop stops at the first hit
                    // because edit becomes true.
                    if(x > (table.columns[i] - 5) && x < table.columns[i] + 5)
                    {
                        table.edit = true;
                        // Pressing an outer edge (index 0 or column_count) starts a
                        // column-creating drag rather than a boundary move.
                        if(i == 0 || i == table.column_count) table.new_column = true; 
                        table.edit_index = i;
                    }
                }
            }
            else
            {
                int row_index = -1;
          
                // The old selection is kept so that a press which selects nothing new, such as a
                // second click on the selected cell, can be tested against the span arrows.
                int before_selected_cell_i = table.selected_cell_i; 
                int before_selected_cell_j = table.selected_cell_j;
                boolean cont = true;
          
                // Row i spans from column_height + i * 37 downward. For example, row 2 starts at y
                // = 20 + 2 * 37 = 94.
                for(int i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1 && cont; i++)
                {
                    int index_before = 0; 
                    for(int j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1 && cont; j++)
                    {
                        int index = table.cell_table[i][j][1];
                        int rowspan = table.cell_table[i][j][2];
              
                        // Slots whose end boundary is 0 or lower are skipped without advancing
                        // index_before.
                        if(index <= 0) continue;
                        
                        // A cell spanning several rows also covers the 2 px gaps between them:
                        // rowspan 2 gives 2 * 35 + 2 = 72 px.
                        int cell_height = rowspan*table.row_height;
                        cell_height += (rowspan - 1)*2;
                
                        if(x > table.columns[index_before] && x < table.columns[index] && y > table.column_height + i*(table.row_height + 2) && y < table.column_height + i*(table.row_height + 2) + cell_height + 2)
                        {
                            table.selected_cell_i = i;
                            table.selected_cell_j = j;
                            cont = false;
                            // The controller is told the new cell's width and alignments as soon
                            // as it is selected.
                            table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));
                            table.controller.updateCellAligns(table.cell_table[i][j][3], table.cell_table[i][j][4]);
                            table.repaint();
                        }
                        index_before = index;
                    }
                }

                // The arrow flags in slots 6 and 8 are written only while painting the selected
                // cell, so a press must follow at least one paint of that selection to reach an
                // arrow.
                if(table.selected_cell_i == before_selected_cell_i && table.selected_cell_j == before_selected_cell_j)
                {
                    int x_b = (table.selected_cell_j - 1 < 0) ? 0 : table.columns[table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1]];
                    int x_e = table.columns[table.cell_table[table.selected_cell_i][table.selected_cell_j][1]];

                    int y_b = table.column_height + table.selected_cell_i*(table.row_height + 2);
                    int y_e = table.column_height + table.selected_cell_i*(table.row_height + 2) + table.cell_table[table.selected_cell_i][table.selected_cell_j][2]*(table.row_height);

                    // The right arrow hotspot is an 8 px wide strip ending 2 px inside the cell's
                    // right edge, within ±5 px of the cell's vertical middle. Hitting it extends
                    // the cell one column to the right.
                    if(table.cell_table[table.selected_cell_i][table.selected_cell_j][6] == 1 && x > x_e - 10 && x < x_e - 2 && y > y_b + (y_e - y_b)/2 - 5 && y < y_b + (y_e - y_b)/2 + 5) cellSpan(2);

                    // The left arrow hotspot mirrors the right one just inside the left edge. It
                    // moves the cell's start one column to the left by shrinking its left
                    // neighbour.
                    if(table.cell_table[table.selected_cell_i][table.selected_cell_j][8] == 1 && x > x_b + 2 && x < x_b + 10 && y > y_b + (y_e - y_b)/2 - 5 && y < y_b + (y_e - y_b)/2 + 5) cellSpan(4);
                } 

                int x_value = table.table_margin;
                int y_value = table.row_count*(table.row_height + 2) + 30;

                for(int i = 0; i < table.available_cells.length && table.available_cells[i] != -1 && !table.drag; i++)
                {
                    // Only the first box hit starts a palette drag, because the loop stops once
                    // drag is set.
                    if(x > x_value && x < x_value + 109 && y > y_value && y < y_value + table.row_height - 10)
                    {
                        table.drag_index = i;
                        table.drag = true;
                    } 
                  
                    // Example: entry 5 lies on the second line at x = 3 + 111 = 114, since entries
                    // 0–3 fill the first line.
                    if((i + 1) % 4 == 0)
                    {
                        x_value = table.table_margin;
                        y_value += table.row_height - 8;
                    }
                    else x_value += 111;     
                }

            }
        }

        /**
         * Dispatches on the mode chosen at the press: boundary edits, then palette drags, then
         * moving a placed cell.
         */
        public void mouseDragged(MouseEvent e) 
        {
            int x = e.getX();
            int y = e.getY();

            // Boundary edits apply only while x stays between the left margin and the right edge.
            // Events outside that range fall through to the other modes, which do nothing while
            // edit is true.
            if(table.edit && x >= table.column_margin && x <= table.column_width)
            { 
                // A new column is possible only while column_count is below column_amount - 1, the
                // last index columns can hold.
                if(table.new_column && table.column_count < table.column_amount - 1)
                {
                    // Each branch fires only when a drag event lands exactly 10 px inside its edge
                    // and the outer column on that side is at least about 20 px wide.
                    // makeNewColumn then inserts a zero-width column there, and updateColumn moves
                    // its inner boundary to x.
                    if(x == table.column_margin + 10 && table.columns[1] > table.column_margin + 20) 
                    {
                        makeNewColumn();  
                        table.new_column = false;
                        updateColumn(x);
                    }
                    if(x == table.column_width - 10 && table.columns[table.column_count - 1] <= table.column_width - (table.column_margin + 20))
                    {
                        makeNewColumn();
                        table.new_column = false;
                        updateColumn(x);
                    }
                }
                else if(((table.edit_index == 1 && x <= table.column_margin) || (table.edit_index == table.column_count - 1 && x >= table.column_width)) && table.column_count > 1)
                {
                    // Dragging the second boundary onto the left margin, or the one before last
                    // onto the right edge, deletes that outer column. x then equals column_margin
                    // or column_width, which removeColumn uses to tell the two sides apart.
                    removeColumn(x);
                    // The dragged boundary now lies on an outer edge again, so the rest of this
                    // drag is handled like an outer-edge drag, and updateColumn recomputes that
                    // edge column's percent.
                    table.new_column = true;
                    updateColumn(x);
                }
                else if(!table.new_column && table.column_count >= 2 && x > table.columns[table.edit_index - 1] + 10 && x < table.columns[table.edit_index + 1] - 10)
                {
                    // An inner boundary moves only while it stays more than 10 px from both
                    // neighbours, so no column can shrink to nothing this way.
                    updateColumn(x);
                }
            }
            else
            {
                // A palette drag only tracks the pointer for the marker box; placement happens on
                // release.
                if(!table.edit && table.drag)
                {
                    table.drag_point.x = x;
                    table.drag_point.y = y;
                    table.repaint();
                }
                else
                {
                    // Dragging inside the table body starts moving the selected cell. Once remove
                    // is set it stays set, so the marker keeps following the pointer even after it
                    // leaves the table.
                    if(table.remove || (!table.edit && !table.drag && x >= table.column_margin && x <= table.column_width && y > table.column_height && y < table.column_height + table.row_count*(table.row_height + 2)))
                    {
                        table.remove = true;
                        table.drag_point.x = x;
                        table.drag_point.y = y;
                        table.repaint();
                    }
                }
            }
        }

        public void mouseMoved(MouseEvent e){}

        /**
         * Finishes palette drags and cell moves. A cell released outside the table goes back to
         * the palette; inside the table, a row boundary creates a new row and a column boundary
         * inserts into an existing row.
         */
        public void mouseReleased(MouseEvent e)
        {
            table.edit = false;
      
            if(table.drag || table.remove)
            {
                int x = e.getX();
                int y = e.getY();
                // The outside test uses the table outline: table_margin to table_margin +
                // table_width horizontally, and header bottom to last row bottom vertically.
                if(table.remove && (x < table.table_margin || x > table.table_margin + table.table_width || y < table.column_height || y > table.column_height + table.row_count*(table.row_height + 2)))
                {
                    int i = table.selected_cell_i;
                    int j = table.selected_cell_j;
                    boolean lastElement = false;
                    // lastElement becomes true when the palette already holds at least length - 1
                    // ids, that is when at most one cell is left in the table. In that case the
                    // cell stays put and only the debug text changes.
                    for(int antinFix = 0; antinFix < table.available_cells.length && table.available_cells[antinFix] != -1; antinFix++)
                    {
                        if(antinFix == table.available_cells.length - 2)
                        {
                            lastElement = true;
                        }
                    }
                    
                    if(lastElement)
                    {
                        table.dstr = "jippii";
                    }
                    else
                    {
                        table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j][0]);
                        // Removing a full-width cell from the last row deletes that row, so the
                        // selection moves up one row first to stay on an existing row.
                        if(table.selected_cell_j == 0 && table.cell_table[table.selected_cell_i][table.selected_cell_j][1] == table.column_count && table.selected_cell_i == table.row_count - 1) table.selected_cell_i--;
                        removeCell(i, j);
                        // If the selected slot became the row's end marker, the selection steps
                        // back to the new last cell.
                        if(table.selected_cell_j > 0 && table.cell_table[table.selected_cell_i][table.selected_cell_j][0] == -1) table.selected_cell_j--;
                        table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));    
                        table.controller.updateCellAligns(table.cell_table[table.selected_cell_i][table.selected_cell_j][3], table.cell_table[table.selected_cell_i][table.selected_cell_j][4]);
                    }
                }
                else
                {
                    // Drops are accepted only inside the table outline; other releases just reset
                    // the drag state.
                    if(x > table.table_margin && x < table.table_margin + table.table_width && y > table.column_height && y < table.column_height + table.row_count*(table.row_height + 2))
                    {
                        boolean cont = true;
                        // Row boundaries 0..row_count, inclusive, are tested first. A drop within
                        // ±8 px of boundary i puts the cell alone in a new full-width row at index
                        // i.
                        for(int i = 0; i <= table.row_count && cont; i++)
                        {
                            if(y > table.column_height + i*(table.row_height + 2) - 8 && y < table.column_height + i*(table.row_height + 2) + 8)
                            {
                                if(table.drag)
                                {
                                    moveCell(true, 0, 0, i, 0, true);
                                    table.controller.updateCellAligns(table.cell_table[table.selected_cell_i][table.selected_cell_j][3], table.cell_table[table.selected_cell_i][table.selected_cell_j][4]);
                                }
                                else if(table.remove)
                                {
                                    moveCell(false, table.selected_cell_i, table.selected_cell_j, i, 0, true);
                                }
                                table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));
                                cont = false;
                            }
                        }

                        // Column boundaries are tested only if no row boundary matched. Boundary
                        // index_before, which is the start of slot j, inserts the cell before slot
                        // j in row i.
                        if(cont)
                          for(int i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1 && cont; i++)
                          {
                              int index_before = 0; 
                              int j = 0;
                              while(index_before <= table.column_count && cont)
                              {
                                  int index;
                                  // The end marker counts as column_count + 1, so the right edge
                                  // (index_before == column_count) is still tested once before the
                                  // loop ends.
                                  if(table.cell_table[i][j][0] == -1) index = table.column_count + 1;
                                  else index = table.cell_table[i][j][1];
                  
                                  if(x > table.columns[index_before] - 8 && x < table.columns[index_before] + 8 && y > table.column_height + i*(table.row_height + 2) && y < table.column_height + (i + 1)*(table.row_height + 2))
                                  {
                                      if(table.drag)
                                      {
                                          moveCell(true, 0, 0, i, j, false);
                                          table.controller.updateCellAligns(table.cell_table[table.selected_cell_i][table.selected_cell_j][3], table.cell_table[table.selected_cell_i][table.selected_cell_j][4]);
                                      }
                                      else if(table.remove)
                                      {
                                          moveCell(false, table.selected_cell_i, table.selected_cell_j, i, j, false);
                                      }
                                      table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));
                                      cont = false;
                                  }
                                  index_before = index;
                                  j++;
                              } 
                          }
                    }
                }
                
                // Every drag or move ends here whatever the outcome, so the next press starts with
                // no mode set.
                table.drag = false;
                table.remove = false;
                table.drag_index = -1;
                table.repaint();
            }
        } 

        /**
         * Adds a zero-width column at the edge being dragged and increments column_count. The
         * caller then calls updateColumn to give the new column its width.
         */
        private void makeNewColumn()
        {
            if(table.edit_index == 0)
            {
                int i;
                // Finds the end marker and shifts every boundary, and then every width, one place
                // right to free index 0.
                for(i = 0; i < table.columns.length && table.columns[i] != -1; i++);
                for(;i > 0; i--) table.columns[i] = table.columns[i - 1];
                table.columns[i] = table.column_margin;
          
                for(i = 0; i < table.column_widths.length && table.column_widths[i] != -1; i++);
                for(;i > 0; i--) table.column_widths[i] = table.column_widths[i - 1];
                table.column_widths[i] = 0;
          
                // The inner boundary of the new first column is now index 1, so the drag continues
                // on it.
                table.edit_index = 1;
          
                // Raising every end index makes the first cell of each row absorb the new column,
                // while every other cell keeps covering the same columns.
                for(i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1; i++)
                {
                    for(int j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1; j++)
                    {
                        if(table.cell_table[i][j][1] > 0) table.cell_table[i][j][1]++;
                    }
                }
            }
            else
            {
                // On the right, the new boundary is appended and the last cell of each row is
                // extended over the new column.
                table.columns[table.column_count + 1] = table.column_width;
                table.column_widths[table.column_count] = 0;
         
                table.edit_index = table.column_count;
                    
                for(int i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1; i++)
                {
                    int j;
                    for(j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1; j++);
                    if(j > 0 && table.cell_table[i][j - 1][1] > 0) table.cell_table[i][j - 1][1]++;
                }
            }
            table.column_count++;
        }

        /**
         * Opens an empty row at index row by moving rows row..row_count-1 down one place, starting
         * from the bottom so no row is overwritten before it is copied.
         */
        private void makeNewRow(int row)
        {
            for(int i = table.row_count; i < table.row_amount && i - 1 >= row; i--)
            {
                int j;
                for(j = 0; j < table.column_amount && table.cell_table[i - 1][j][0] != -1; j++)
                {
                    // Only fields 0–4 are copied; the arrow flags in 5–8 are rebuilt by the next
                    // paint.
                    for(int k = 0; k < 5; k++) table.cell_table[i][j][k] = table.cell_table[i - 1][j][k];
                }
                while(j < table.column_amount && table.cell_table[i][j][0] != -1) table.cell_table[i][j][0] = -1;
            }
            for(int j = 0; j < table.column_amount && table.cell_table[row][j][0] != -1; j++) table.cell_table[row][j][0] = -1;

            table.row_count++;
        }

        private void addNewCellPlace(int row_index, int col_index)
        {
            int j;
            for(j = col_index + 1; j < table.column_amount && table.cell_table[row_index][j][0] != -1; j++);
            for(; (j - 1) > col_index; j--){ for(int k = 0; k < 5; k++) table.cell_table[row_index][j][k] = table.cell_table[row_index][j - 1][k]; }
        }

        /**
         * Places a cell either from the palette (new_cell, using drag_index) or from slot (cell_i,
         * cell_j). The target is either a new full-width row at new_i or slot new_j of row new_i.
         * The selection ends on the placed cell.
         */
        private void moveCell(boolean new_cell, int cell_i, int cell_j, int new_i, int new_j, boolean new_row)
        {
            boolean last_cell = false;
            int id = (new_cell)? table.available_cells[table.drag_index] : table.cell_table[cell_i][cell_j][0];
            int col_index = 0;
            int rowspan = 1;
            // Palette cells start centred both ways (1 is "center" and "middle" in
            // getCellDefinitions), while moved cells keep their alignments. Both start with
            // rowspan 1.
            int halign = (new_cell)? 1: table.cell_table[cell_i][cell_j][3];
            int valign = (new_cell)? 1: table.cell_table[cell_i][cell_j][4]; 

            // Dropping on the end marker means appending after the last cell of the row.
            if(table.cell_table[new_i][new_j][0] == -1) last_cell = true;
                
            if(new_cell)
            {
                table.selected_cell_i = new_i;
                table.selected_cell_j = new_j;
                table.removeElement(table.drag_index);
            }
            else
            {
                // If the source is a full-width cell above the target, removeCell deletes its row
                // and the rows below move up. The target row is therefore reduced by the cell's
                // rowspan; with rowspan 1, a drop on boundary 3 lands in row 2.
                table.selected_cell_i = (cell_j == 0 && table.cell_table[cell_i][cell_j][1] == table.column_count && cell_i < new_i)? new_i - table.cell_table[cell_i][cell_j][2] : new_i;
                // Within one row, removing a cell to the left of the target moves the target slot
                // one place left.
                table.selected_cell_j = (cell_i == new_i && cell_j < new_j)? new_j - 1 : new_j;

                removeCell(cell_i, cell_j);
            }

            if(new_row)
            {
                // A cell in a new row spans every column, from boundary 0 to column_count, in slot
                // 0.
                col_index = table.column_count;

                makeNewRow(table.selected_cell_i);
            }
            else
            {
                if(!last_cell)
                {
                    // The inserted cell is one column wide, starting at the start of the cell it
                    // pushes right.
                    int index_before = (table.selected_cell_j - 1 < 0)? 0 : table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1];
                   
                    col_index = index_before + 1;
                   
                    // If the pushed cell is one column wide, every cell from it rightward shifts
                    // one column. If it is wider, the cells keep their end boundaries and the
                    // pushed cell simply loses its first column to the new one.
                    boolean increase = (table.cell_table[table.selected_cell_i][table.selected_cell_j][1] - index_before <= 1)? true: false; 

                    int j;
                    for(j = table.selected_cell_j; j < table.column_amount && table.cell_table[table.selected_cell_i][j][0] != -1; j++);
                    while((j - 1) >= table.selected_cell_j)
                    {
                        int k = 0;
                        while(k < 5)
                        {
                            table.cell_table[table.selected_cell_i][j][k] = table.cell_table[table.selected_cell_i][j - 1][k];
                            k++;
                        }
                        if(increase)
                        {
                            table.cell_table[table.selected_cell_i][j][1]++;
                            // A cell shifted past the last boundary goes back to the palette and
                            // is marked as the row's end.
                            if(table.cell_table[table.selected_cell_i][j][1] > table.column_count && (table.selected_cell_i != cell_i || j != cell_j)) 
                            {
                                table.addElement(table.cell_table[table.selected_cell_i][j][0]);
                                table.cell_table[table.selected_cell_i][j][0] = -1; 
                            }
                        }
                        j--;
                    }
                }
                else
                {
                    // When appending, the previous last cell gives up its last column if it spans
                    // more than one. Otherwise it goes back to the palette and the new cell takes
                    // its slot.
                    int index_before = (table.selected_cell_j - 2 < 0)? 0 : table.cell_table[table.selected_cell_i][table.selected_cell_j - 2][1];

                    if(table.column_count - index_before > 1) table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1]--;
                    else 
                    {
                        table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][0]);
                        table.selected_cell_j--;
                    }
                    col_index = table.column_count;
                }
            }

            // All five layout fields are written last, after the shifts above have made room at
            // the selected slot.
            table.cell_table[table.selected_cell_i][table.selected_cell_j][0] = id;
            table.cell_table[table.selected_cell_i][table.selected_cell_j][1] = col_index;
            table.cell_table[table.selected_cell_i][table.selected_cell_j][2] = rowspan;
            table.cell_table[table.selected_cell_i][table.selected_cell_j][3] = halign;
            table.cell_table[table.selected_cell_i][table.selected_cell_j][4] = valign;
        }

        /**
         * Deletes the first or last column and decrements column_count. Cells left with no columns
         * go back to the palette, and the remaining cells' end indices are adjusted to the new
         * numbering.
         */
        private void removeColumn(int x)
        {
            if(table.edit_index == 1 && x == table.column_margin)
            {
                int i;  
                // Boundaries and widths shift left one place, and the last used entry is cleared.
                // The first width is recomputed by updateColumn afterwards.
                for(i = 0; i < table.columns.length - 1 && table.columns[i] != -1; i++) table.columns[i] = table.columns[i + 1];
                table.columns[i] = -1;
                table.edit_index = 0;
            
                for(i = 0; i < table.column_widths.length - 1 && table.column_widths[i] != -1; i++) table.column_widths[i] = table.column_widths[i + 1];
                table.column_widths[i] = -1;
            
                for(i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1; i++)
                {
                    // A first cell ending at boundary 1 covered only the removed column, so it is
                    // returned and the rest of the row shifts left one slot.
                    if(table.cell_table[i][0][1] == 1)
                    {
                        table.addElement(table.cell_table[i][0][0]);
                        int j;
                        for(j = 1; j < table.column_amount && table.cell_table[i][j][0] != -1; j++)
                        {
                            for(int k = 0; k < 5; k++) table.cell_table[i][j - 1][k] = table.cell_table[i][j][k];
                            table.cell_table[i][j - 1][1]--;
                        }
                        table.cell_table[i][j - 1][0] = -1;
                    }
                    else
                    {
                        // Otherwise the first cell keeps its slot and loses one column, and every
                        // end index drops by one.
                        for(int j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1; j++) table.cell_table[i][j][1]--;
                    }
                }
            }
            else
            {
                table.columns[table.column_count] = -1;
                // On the right, the removed column's percent is added to the one before, so the
                // total stays 100.
                table.column_widths[table.column_count - 2] += table.column_widths[table.column_count - 1];
                table.column_widths[table.column_count - 1] = -1;
                    
                for(int i = 0; i < table.row_amount && table.cell_table[i][0][0] != -1; i++)
                {
                    int j;
                    for(j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1; j++);
                    // If the second-to-last cell ends where the new right edge will be, the last
                    // cell covered only the removed column and is returned. Otherwise the last
                    // cell just ends one column sooner.
                    if(j > 1 && table.cell_table[i][j - 2][1] == table.column_count - 1)
                    {
                        table.addElement(table.cell_table[i][j - 1][0]);
                        table.cell_table[i][j - 1][0] = -1;
                        // The selection moves left when its cell was the one returned.
                        if(table.selected_cell_i == i && table.selected_cell_j == j - 1) table.selected_cell_j--;
                    }
                    else if(j > 0) table.cell_table[i][j - 1][1]--;
                }
            }
            table.column_count--;
        }

        /**
         * Deletes row row by copying each later row up one place, then clears what was the last
         * row.
         */
        private void removeRow(int row)
        {
            int i;
            for(i = row; i < table.row_amount && i < table.row_count - 1; i++)
            {
                int j;
                for(j = 0; j < table.column_amount && table.cell_table[i + 1][j][0] != -1; j++)
                {
                    for(int k = 0; k < 5; k++) table.cell_table[i][j][k] = table.cell_table[i + 1][j][k];
                }
                for(; j < table.column_amount && table.cell_table[i][j][0] != -1; j++) table.cell_table[i][j][0] = -1;
            }
            for(int j = 0; j < table.column_amount && table.cell_table[i][j][0] != -1; j++) table.cell_table[i][j][0] = -1;

            table.row_count--;
        }

        /**
         * Takes a cell out of its row without returning it to the palette; callers do that when
         * needed.
         */
        private void removeCell(int row_index, int column_index)
        {
            if(column_index == 0 && table.cell_table[row_index][column_index][1] == table.column_count)
            {
                // A cell that spans the whole row is the whole row, so the row itself is removed.
                removeRow(row_index);
            }
            else if(table.cell_table[row_index][column_index][1] == table.column_count)
            {
                    // Removing the last cell lets the previous cell extend to the right edge.
                    table.cell_table[row_index][column_index - 1][1] = table.column_count;
                    table.cell_table[row_index][column_index][0] = -1;
            }
            else
            {
                int j;
                // Later cells shift left one slot but keep their end boundaries, so the next cell
                // grows left over the freed columns.
                for(j = column_index + 1; j < table.column_amount && table.cell_table[row_index][j][0] != -1; j++) for(int k = 0; k < 5; k++) table.cell_table[row_index][j - 1][k] = table.cell_table[row_index][j][k];
                table.cell_table[row_index][j - 1][0] = -1;

            }
        }

        /**
         * Moves boundary edit_index to x and rebalances the percents so the columns still add up
         * to 100. It then repaints and reports the selected cell's width.
         */
        private void updateColumn(int x)
        {
            table.columns[table.edit_index] = x;
         
            if(table.edit_index == 0)
            {
                // For the left edge, the first column gets whatever the other columns leave of
                // 100.
                int total_pros = 100;
                for(int i = 1; i < table.column_widths.length && table.column_widths[i] != -1; i++) total_pros -= table.column_widths[i];
                table.column_widths[table.edit_index] = total_pros;
            }
            else if(table.edit_index == table.column_count)
            {
                // For the right edge, the last column gets whatever the columns before it leave of
                // 100.
                int total_pros = 100;
                for(int i = 0; i + 1 < table.column_widths.length && table.column_widths[i + 1] != -1; i++) total_pros -= table.column_widths[i];
                table.column_widths[table.edit_index - 1] = total_pros;
            }
            else
            {
                    // Example: with columns[0] = 3 and x = 114 the column is 111 px wide, so
                    // round(111 / 446 * 100) = 25%. If it was 50%, the next column gains the 25 it
                    // lost.
                    int width = table.columns[table.edit_index] - table.columns[table.edit_index - 1];
                    int new_pros = Math.round((float)(1.0*width/table.column_width*100.0));
                     
                    int dx = table.column_widths[table.edit_index - 1] - new_pros;
                     
                    table.column_widths[table.edit_index - 1] = new_pros;
                    table.column_widths[table.edit_index] += dx;
            }
            table.repaint();
            table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));
        }

        /**
         * Direction 2 moves the selected cell's end one column right, and direction 4 moves its
         * start one column left by shrinking the left neighbour. A neighbour left with no columns
         * goes back to the palette and its slot is closed.
         */
        private void cellSpan(int direction)
        {
            if(direction == 2)
            {
                 table.cell_table[table.selected_cell_i][table.selected_cell_j][1]++;

                 // If the cell now reaches the right edge, the next cell, which covered only the
                 // last column, is returned and its slot becomes the end marker.
                 if(table.cell_table[table.selected_cell_i][table.selected_cell_j][1] == table.column_count) 
                 {
                     table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][0]);
                     table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][0] = -1;
                     table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][1] = -1;
                     table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][2] = -1;
                 }
                 else
                 {
                     // If the next cell now ends where the selected cell ends, it is empty; it is
                     // returned and later slots shift left.
                     if(table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][1] == table.cell_table[table.selected_cell_i][table.selected_cell_j][1])
                     {
                         table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j + 1][0]);
                         int j;
                         for(j = table.selected_cell_j + 1; j < table.column_amount && table.cell_table[table.selected_cell_i][j + 1][0] != -1; j++) for(int k = 0; k < 5; k++) table.cell_table[table.selected_cell_i][j][k] = table.cell_table[table.selected_cell_i][j + 1][k];
                         table.cell_table[table.selected_cell_i][j][0] = -1;
                     }
                 }
            }

            if(direction == 4)
            {
                 table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1]--;

                 // If the left neighbour now ends at 0 it was the first cell and is empty. It is
                 // returned, the row shifts left from slot 0, and the selection follows.
                 if(table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1] == 0)
                 {
                     table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][0]);
                     int j;
                     for(j = 0; j < table.column_amount && table.cell_table[table.selected_cell_i][j + 1][0] != -1; j++) for(int k = 0; k < 5; k++) table.cell_table[table.selected_cell_i][j][k] = table.cell_table[table.selected_cell_i][j + 1][k];
                     table.cell_table[table.selected_cell_i][j][0] = -1;
                     table.selected_cell_j--;
                 }
                 else
                 {
                     // If the left neighbour now ends where its own left neighbour ends, it covers
                     // nothing and is removed the same way.
                     if(table.selected_cell_j > 1 && table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][1] == table.cell_table[table.selected_cell_i][table.selected_cell_j - 2][1])
                     {
                         table.addElement(table.cell_table[table.selected_cell_i][table.selected_cell_j - 1][0]);
                         int j;
                         for(j = table.selected_cell_j - 1; j < table.column_amount && table.cell_table[table.selected_cell_i][j + 1][0] != -1; j++) for(int k = 0; k < 5; k++) table.cell_table[table.selected_cell_i][j][k] = table.cell_table[table.selected_cell_i][j + 1][k];
                         table.cell_table[table.selected_cell_i][j][0] = -1;
                         table.selected_cell_j--;
                     }
                 }
            }

            // Width and alignment are re-sent because the selected cell's span, or its slot, may
            // have changed.
            table.controller.updateWidth(table.getCellWidth(table.selected_cell_i, table.selected_cell_j));
            table.controller.updateCellAligns(table.cell_table[table.selected_cell_i][table.selected_cell_j][3], table.cell_table[table.selected_cell_i][table.selected_cell_j][4]);
            table.repaint();
        } 
    }

    /**
     * Both paint and update draw the whole canvas into a new off-screen image and then copy it to
     * the screen in one call.
     */
    public void paint(Graphics g)
    {
        update(g);
    }

    public void update(Graphics g)
    {
        getSize();

        // A new image per update means no earlier drawing carries over.
        off_image = createImage(canvas_width, canvas_height);
        off_g = off_image.getGraphics();
  
        int[] x_points = new int[3];
        int[] y_points = new int[3];
    
        int total_width = table_width_total;
        int total_pros = 100;

        // During a palette drag or a cell move, the drop zones are shaded. Horizontal bands sit on
        // row boundaries and vertical bands on column boundaries inside each row, with the same ±8
        // px reach that mouseReleased tests.
        if(drag || remove)
        {
            Color temp = off_g.getColor();
            off_g.setColor(DROP_AREA_COLOR);
            for(int i = 0; i <= row_count; i++)
            {
                // The top and bottom boundaries get half-height bands so nothing is shaded outside
                // the table.
                if(i == 0) off_g.fillRect(table_margin, column_height + i*(row_height + 2), table_width, DROP_DIFF);
                else
                {
                    if(i == row_count) off_g.fillRect(table_margin, column_height + i*(row_height + 2) - DROP_DIFF, table_width, DROP_DIFF);
                    else off_g.fillRect(table_margin, column_height + i*(row_height + 2) - DROP_DIFF, table_width, 2*DROP_DIFF);
                }
            }
            for(int i = 0; i < row_amount && cell_table[i][0][0] != -1; i++)
            {
                int index_before = 0; 
                int j = 0;
                while(index_before <= column_count)
                {
                    int index;
                    // As in mouseReleased, the end marker counts as column_count + 1, so the
                    // right-edge band is drawn once per row before the loop stops.
                    if(cell_table[i][j][0] == -1) index = column_count + 1;
                    else index = cell_table[i][j][1];
                  
                    if(index_before == 0) off_g.fillRect(columns[index_before], column_height + i*(row_height + 2), DROP_DIFF, row_height + 2);
                    else
                    {
                        if(index_before == column_count) off_g.fillRect(columns[index_before] - DROP_DIFF, column_height + i*(row_height + 2), DROP_DIFF, row_height + 2);
                        else off_g.fillRect(columns[index_before] - DROP_DIFF, column_height + i*(row_height + 2), 2*DROP_DIFF, row_height + 2);
                    }
                    index_before = index;
                    j++;
                } 
            }
            off_g.setColor(temp);
        } 

        String text;
        // Header: a tick at each boundary, then for each column a line, a width label and two
        // arrowheads pointing at its boundaries.
        for(int i = 0; i < columns.length && columns[i] != -1; i++)
        {
            off_g.drawLine(columns[i], column_height, columns[i], column_height/2 + 1);
            if(i > 0)
            {
              off_g.drawLine(columns[i - 1], (column_height/4)*3, columns[i], (column_height/4)*3);
              // With cell_unit 1 the label is the percent; otherwise it is the percent applied to
              // table_width_total. For example, 25% of 600 is shown as 150.
              if(cell_unit == 1) text = "" + column_widths[i - 1] + "%"; 
              else
              {
                 int tmp = Math.round((float)(table_width_total*(column_widths[i - 1]/100.0)));
                 text = "" + tmp + "";
                 total_width -= tmp;
              }
              int length = text.length();
              // The label is centred assuming about 6 px per character.
              off_g.drawString(text, columns[i - 1] + ((columns[i] - columns[i - 1])/2 - length*3), (column_height/4)*3 - 4);
    
              x_points[0] = columns[i] - 1;
              x_points[1] = columns[i] - 6;
              x_points[2] = columns[i] - 6;
              y_points[0] = (column_height/4)*3;
              y_points[1] = column_height/2 + 2;
              y_points[2] = column_height - 2;
    
              off_g.drawPolygon(x_points, y_points, 3);
              off_g.fillPolygon(x_points, y_points, 3);
            }
              
            // Every boundary except the right edge also gets an arrowhead on its right side.
            if(columns[i] < column_width)
            {
              x_points[0] = columns[i] + 1;
              x_points[1] = columns[i] + 6;
              x_points[2] = columns[i] + 6;
              y_points[0] = (column_height/4)*3;
              y_points[1] = column_height/2 + 2;
              y_points[2] = column_height - 2;
    
              off_g.drawPolygon(x_points, y_points, 3);
              off_g.fillPolygon(x_points, y_points, 3);
            }
        }

        Color cell_bg = new Color(220, 220, 220);
      
        int border_height = 0;
        int rows = 0;
    
        int x = table_margin + 1;
        int y = column_height + 1;

        // Cells are drawn row by row, with x restarting at the left margin and y advancing 37 px
        // per row.
        for(int i = 0; i < row_amount && cell_table[i][0][0] != -1; i++)
        { 
            rows++;
            int index_before = 0; 
            for(int j = 0; j < column_amount && cell_table[i][j][0] != -1; j++)
            {
                int id = cell_table[i][j][0];
                int index = cell_table[i][j][1];
                int rowspan = cell_table[i][j][2];

                // A slot with a non-positive id is drawn empty. Going upward, it finds the nearest
                // row where the slot starting at the same boundary has a non-zero id, and copies
                // that cell's arrow flags.
                if(id <= 0)
                {
                    boolean cont = true;
                    int j_before = (j - 1 < 0)? 0 : cell_table[i][j - 1][1];
                    int j_before_top = 0;
                    int row = i - 1;
                    while(cont)
                    {
                        int col = 0;
                        j_before_top = 0;
                        // This advances col to the first slot starting at or past boundary
                        // j_before.
                        while(j_before_top < j_before)
                        {
                            j_before_top = cell_table[row][col][1];
                            col++;
                        }
                        if(cell_table[row][col][0] != 0)
                        {
                            cont = false; 
                            cell_table[i][j][5] = cell_table[row][col][5]; 
                            cell_table[i][j][6] = cell_table[row][col][6]; 
                            cell_table[i][j][7] = cell_table[row][col][7]; 
                            cell_table[i][j][8] = cell_table[row][col][8]; 
                        }
                        row--;
                    }
                }
                else 
                {
                    off_g.setColor(cell_bg);

                    String cell_id = "product_" + id;

                    int cell_height = row_height*rowspan;
                    cell_height += (rowspan - 1)*2;

                    // The selected cell is drawn blue, and its span arrows are drawn here. Their
                    // flags are reset and set in the same pass, so they always match what was last
                    // painted.
                    if(i == selected_cell_i && j == selected_cell_j) 
                    { 
                        off_g.setColor(Color.blue); 
                        off_g.draw3DRect(x, y, columns[index] - columns[index_before] - 2, cell_height, true);
                        off_g.setColor(Color.black); 
                        cell_table[i][j][8] = 0;
                        if(j > 0)
                        {
                            boolean check = true;
                            int j_before = cell_table[i][j - 1][1];
                            int j_before_bottom = 0;
                            int k = 1;
                            // The row directly under the cell (i + rowspan) is searched for the
                            // slot ending at or past this cell's start boundary.
                            if(i + cell_table[i][j][2] < row_amount && cell_table[i + (cell_table[i][j][2])][0][0] != -1)
                            {
                                k = 0;
                                while(j_before_bottom < j_before)
                                {
                                    j_before_bottom = cell_table[i + (cell_table[i][j][2])][k][1];
                                    k++;
                                }
                            }
                            else check = false;  

                            // The left arrow is hidden only when the row below exists and has a
                            // boundary at this cell's start, and both the left neighbour and the
                            // cell ending at that boundary below have id 0.
                            if(!check || j_before != j_before_bottom || cell_table[i][j - 1][0] != 0 || cell_table[i + (cell_table[i][j][2])][k - 1][0] != 0)
                            {
                                x_points[0] = x + 2;
                                x_points[1] = x + 7;
                                x_points[2] = x + 7;
                                y_points[0] = y + cell_height/2;
                                y_points[1] = y + cell_height/2 + 5;
                                y_points[2] = y + cell_height/2 - 5;

                                off_g.drawPolygon(x_points, y_points, 3);
                                off_g.fillPolygon(x_points, y_points, 3);

                                cell_table[i][j][8] = 1;
                            }
                        }
 
                        cell_table[i][j][5] = 0;
                        cell_table[i][j][6] = 0;
                        // The right arrow is considered only when a cell follows in this row.
                        if(j + 1 < column_amount && cell_table[i][j + 1][0] != -1)
                        {
                            boolean check = true;
                            int j_before = cell_table[i][j][1];
                            int j_before_bottom = 0;
                            int k = 0;
                            if(i + cell_table[i][j][2] < row_amount && cell_table[i + (cell_table[i][j][2])][0][0] != -1)
                            {
                                k = 0;
                                while(j_before_bottom < j_before)
                                {
                                    j_before_bottom = cell_table[i + (cell_table[i][j][2])][k][1];
                                    k++;
                                }
                            }
                            else check = false;  

                            // The right arrow is hidden under the same rule as the left one,
                            // applied to this cell's end boundary, the right neighbour and the
                            // cell after that boundary below.
                            if(!check || j_before != j_before_bottom || cell_table[i][j + 1][0] != 0 || cell_table[i + (cell_table[i][j][2])][k][0] != 0)
                            {
                                x_points[0] = x + columns[index] - columns[index_before] - 2 - 2;
                                x_points[1] = x + columns[index] - columns[index_before] - 2 - 7;
                                x_points[2] = x + columns[index] - columns[index_before] - 2 - 7;
                                y_points[0] = y + cell_height/2;
                                y_points[1] = y + cell_height/2 + 5;
                                y_points[2] = y + cell_height/2 - 5;

                                off_g.drawPolygon(x_points, y_points, 3);
                                off_g.fillPolygon(x_points, y_points, 3);

                                cell_table[i][j][6] = 1;
                            }

                        }

                        cell_table[i][j][7] = 0;
                    }
                    else off_g.draw3DRect(x, y, columns[index] - columns[index_before] - 2, cell_height, true);
                    off_g.setColor(Color.black); 

                    // Every placed id needs a "product_<id>" entry in cell_names, since the text's
                    // length is read at once.
                    text = (String)cell_names.get(cell_id);
                    int length = text.length();
                    // The text is centred assuming about 7 px per character, but never starts less
                    // than 9 px inside the cell.
                    int x_value = ((x + ((columns[index] - columns[index_before])/2 - length*7/2) > x + 9)? x + ((columns[index] - columns[index_before])/2 - length*7/2) : x + 9);

                    // The text is cut one character at a time until it fits inside the cell minus
                    // 18 px. A 100 px cell allows 82 px, so 11 characters (77 px) are kept and a
                    // 12th (84 px) is dropped.
                    boolean cut = (columns[index] - columns[index_before] - 18 > 0)? (length * 7 > columns[index] - columns[index_before] - 18) : (length*7 > 0);
                 
                    if(cut) 
                    {
                        while(cut)
                        {
                           text = text.substring(0, length - 1);
                           length = text.length();
                           cut = (columns[index] - columns[index_before] - 18 > 0)? (length * 7 > columns[index] - columns[index_before] - 18) : (length*7 > 0);
                        }
                        off_g.drawString(text, x_value, y + cell_height/2 + 5);
                    }
                    else off_g.drawString(text, x_value, y + cell_height/2 + 5);
                }
    
                // x moves by the full column span of this cell, so the next cell starts at its own
                // start boundary.
                x += columns[index] - columns[index_before];  
                index_before = index; 
            }
            x = table_margin + 1;
            y += row_height + 2;
        }

        border_height += rows*(row_height+2); 
        // The outline height comes from the rows actually drawn.
        off_g.drawRect(table_margin, column_height, table_width, border_height); 

        // The first paint reports the initial selection, since no press has done so yet.
        if(first_paint)
        {
            controller.updateWidth(getCellWidth(selected_cell_i, selected_cell_j));
            controller.updateCellAligns(cell_table[selected_cell_i][selected_cell_j][3], cell_table[selected_cell_i][selected_cell_j][4]);

            first_paint = false;
        }

        if(drag) off_g.drawRect(drag_point.x - 10, drag_point.y - 5, 20, 10);
        else if(remove) off_g.drawRect(drag_point.x - 10, drag_point.y - 5, 20, 10);

        // The smaller font applies only to the palette, because each update gets a new Graphics
        // object.
        off_g.setFont(new Font("Helvetica", Font.PLAIN, 10)); 

        x = table_margin;
        // The palette is laid out the same way mousePressed hit-tests it. The entry being dragged
        // is drawn sunken.
        y = rows*(row_height + 2) + 30;
        for(int i = 0; i < available_cells.length && available_cells[i] != -1; i++)
        {
            off_g.setColor(cell_bg);
            if(i == drag_index) off_g.draw3DRect(x, y, 109, row_height - 10, false);
            else off_g.draw3DRect(x, y, 109, row_height - 10, true);
            off_g.setColor(Color.black); 

            text = (String)cell_names.get("product_" + available_cells[i]); 
            int length = text.length();
         
            // Palette text is centred in the 109 px box assuming about 6 px per character.
            int x_value = (x + (55 - length*6/2));
            off_g.drawString(text, x_value, y + (row_height - 10)/2 + 5);
            x += 111;
          
            if((i + 1) % 4 == 0)
            {
                x = table_margin;
                y += row_height - 8;
            }
        }

        // The debug text is shown only when debug is true.
        if(debug)
        {
            off_g.drawString(dstr, 10, canvas_height - 10);
        }

        g.drawImage(off_image, 0, 0, this);
    }
    
    private boolean debug = false;
    private String dstr = "debug:";


    /**
     * Appends an id to the palette at its first free slot. Id 0 is never added, so placeholder
     * slots do not appear as palette entries.
     */
    private void addElement(int cell_id)
    {
        if(cell_id != 0)
        {
            int i;
            for(i = 0; i < available_cells.length && available_cells[i] != -1; i++);
            available_cells[i] = cell_id; 
        }
    }

    /**
     * Removes palette entry index by shifting the later entries left and ending the list one slot
     * earlier. It also records the removed entry in the debug text.
     */
    private void removeElement(int index)
    {
        dstr = "available_cells[" + index + "]=" + available_cells[index];
        int i;
        for(i = index; i + 1 < available_cells.length && available_cells[i + 1] != -1; i++) available_cells[i] = available_cells[i + 1];
        available_cells[i] = -1;
    }

    /**
     * Sums the percents of the columns that slot j covers, from the previous slot's end to its own
     * end. With widths 25, 25, 50 and a cell covering columns 1–2, the sum is 75%; if cell_unit is
     * 0 and the table is 600 wide, the result is 450.
     */
    private int getCellWidth(int i, int j)
    {
        int width = 0;
        int index_before = (j - 1 < 0)? 0 : cell_table[i][j - 1][1];
        int index = cell_table[i][j][1];
        
        for(int k = 0; k < index - index_before; k++) width += column_widths[index_before + k];

        if(cell_unit == 0) width = Math.round((float)((1.0*width/100.0) * table_width_total));

        return width;
    }

    /**
     * Only absolute widths depend on the table width, so the width is re-sent and the canvas
     * repainted only when cell_unit is 0.
     */
    public void changeTableWidth(int width)
    {
        table_width_total = width;
        if(cell_unit == 0)
        {
            controller.updateWidth(getCellWidth(selected_cell_i, selected_cell_j));
            repaint();
        }
    }

    public void changeTableUnit(int unit)
    {
        table_unit = unit;
    }

    /**
     * Switching the unit changes both the reported width and the header labels, so both are
     * refreshed.
     */
    public void changeCellUnit(int unit)
    {
        cell_unit = unit;
        controller.updateWidth(getCellWidth(selected_cell_i, selected_cell_j));
        repaint();
    }

    /**
     * These setters change only the selected cell's stored alignment, with no repaint or
     * controller update; alignment is not drawn.
     */
    public void changeCellHalign(int halign)
    {
        cell_table[selected_cell_i][selected_cell_j][3] = halign;
    }

    public void changeCellValign(int valign)
    {
        cell_table[selected_cell_i][selected_cell_j][4] = valign;
    }

    /**
     * Returns the palette ids joined by "|", for example "3|7|9", or an empty string when the
     * palette is empty.
     */
    public String getUnusedCells()
    {
        String cell_ids = "";
        for(int i = 0; i < available_cells.length && available_cells[i] != -1; i++)
        {
            cell_ids += available_cells[i];
            if(i + 1 < available_cells.length && available_cells[i + 1] != -1) cell_ids += "|";
        }

        return cell_ids;
    }

    /**
     * Returns, row by row, the number of slots in use, joined by "|". Placeholder slots with id 0
     * are counted too.
     */
    public String getCellAmounts()
    {
        String cell_amounts = "";
        int count;
        for(int i = 0; i < row_amount && cell_table[i][0][0] != -1; i++)
        {
            for(count = 0; count < column_amount && cell_table[i][count][0] != -1; count++);
            cell_amounts += count;
            if(i + 1 < row_amount && cell_table[i + 1][0][0] != -1) cell_amounts += "|";
        }

        return cell_amounts;
    }

    /**
     * Returns the column percents joined by "|", for example "25|25|50".
     */
    public String getColumns()
    {
        String columns_str = "";
        for(int i = 0; i < column_widths.length && column_widths[i] != -1; i++)
        {
            columns_str += column_widths[i];
            if(i + 1 < column_widths.length && column_widths[i + 1] != -1) columns_str += "|";
        }

        return columns_str;
    }
   
    /**
     * Builds one entry per slot, "id|width=... colspan=... rowspan=... align=... valign=...", with
     * entries joined by "$" and no separator after the last. Widths use getCellWidth, with "%"
     * appended only when cell_unit is not 0.
     */
    public String getCellDefinitions()
    {
        String cell_definitions = "";
        String unit = (cell_unit == 0)? "" : "%";

        String align = "";
        String valign = "";
        int colspan = 0;

        for(int i = 0; i < row_amount && cell_table[i][0][0] != -1; i++)
        {
            int col_index = 0;
            for(int j = 0; j < column_amount && cell_table[i][j][0] != -1; j++)
            {
                // colspan is the slot's end boundary minus the columns already covered in this
                // row. A cell ending at 3 after one ending at 1 gets colspan 2.
                colspan = cell_table[i][j][1] - col_index;
                if(cell_table[i][j][3] == 0) align = "left";
                else
                {
                    if(cell_table[i][j][3] == 1) align = "center";
                    else align = "right"; 
                }
                if(cell_table[i][j][4] == 0) valign = "top";
                else
                {
                    if(cell_table[i][j][4] == 1) valign = "middle";
                    else valign = "bottom";
                }
                cell_definitions += cell_table[i][j][0] + "|width=\"" + getCellWidth(i, j) + unit + "\" colspan=\"" + colspan + "\" rowspan=\"" + cell_table[i][j][2] + "\" align=\"" + align + "\" valign=\"" + valign + "\"";
                col_index += colspan;
                // A "$" follows unless this is the last slot of the last row, so entries from
                // different rows are joined by the same separator.
                if((i + 1 < row_amount && cell_table[i + 1][0][0] != -1) || (j + 1 < column_amount && cell_table[i][j + 1][0] != -1)) cell_definitions += "$";
            }
        }
        return cell_definitions;
    }
}
