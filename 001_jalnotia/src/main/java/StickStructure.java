/*
 * Lets the user arrange numbered cells into a fixed number of rows by dragging them with the
 * mouse, then reports the layout as text. Each row has a cell count and a remaining capacity that
 * starts at 100, and each placed cell uses up its scale factor from that capacity. Cells not yet
 * placed sit in a palette below the table. A press picks either a placed cell or a palette cell, a
 * drag moves a small marker, and the release drops, moves or returns the cell. Painting and hit
 * testing both use the same row and cell geometry.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

class StickStructure extends Canvas {
  
  private StickLabelSelector controller;
  
  /**
   * Recreated on every update call and drawn to the screen in one step.
   */
  private Image off_image;
  
  private Graphics off_g;
  
  private int canvas_width = 450;
  private int canvas_height = 350;
  private int top_margin = 3;
  private int table_margin = 13;
  /**
   * Computed from the default canvas width when the field is initialised, so it is 443 whatever
   * width the constructor receives; only table_margin follows the real width.
   */
  private int table_width = canvas_width-7;
  private int row_height = 35;
  private int drag_cell_width = 109;
  private int drag_cell_height = row_height-10;
  private int drag_margin = 5; 
  
  /**
   * Both counts fix the array sizes below; changeRowAmount changes row_amount, while column_amount
   * stays fixed after construction.
   */
  private int row_amount = 0;
  private int column_amount = 0;
  
  /**
   * Per row, index 0 is the number of placed cells and index 1 is the capacity still free.
   */
  private int[][] columns;
  private int[] scale_factors;
  /**
   * Cell ids per row and slot, packed from the left; 0 marks an empty slot.
   */
  private int[][][] cell_table;
  /**
   * Palette of unplaced cell ids, packed from the left; the first -1, if any, ends the list.
   */
  private int[] available_cells;
  
  private Hashtable cell_names = null;
    
  private Point drag_point = new Point();
  /**
   * Palette index under the pointer while dragging from the palette, or -1 when nothing is picked.
   */
  private int drag_index = -1;
  private int selected_cell_i = 0;
  private int selected_cell_j = 0;
  
  /**
   * drag means a palette cell was pressed and remove means a placed cell was pressed; both are
   * cleared on every release.
   */
  private boolean drag = false;
  private boolean remove = false;
  
  public StickStructure(StickLabelSelector controller, int width, int height, int rows, Hashtable cells, int[] scale_factors) {
    super();
    
    this.controller = controller;
    
    this.canvas_width = width;
    this.canvas_height = height;
    
    // Centres the table horizontally, e.g. a width of 450 gives (450-443)/2 = 3.
    this.table_margin = (canvas_width - table_width) / 2;
    
    this.row_amount = rows;
    // Palette ids run from 1 to size-1, while id 0 is the name drawn for an empty row, so a table
    // with five names has four placeable cells.
    this.column_amount = cells.size() <= 1 ? 1 : cells.size()-1;
            
    setSize(canvas_width, canvas_height);
    
    this.cell_names = cells;
    this.scale_factors = scale_factors;
    columns = new int[row_amount][2];
    cell_table = new int[row_amount][column_amount][1];
    
    // With zero or one name there is nothing to place, so the palette stays empty.
    if(cells.size()<=1) {
      available_cells = new int[0];
    } else {
      available_cells = new int[column_amount];
    }
    
    for(int i=0; i<row_amount; i++) {
      columns[i][0] = 0;
      columns[i][1] = 100;
    }
    
    for(int i=0; i<row_amount; i++) {
      for(int j=0; j<column_amount; j++) {
        cell_table[i][j][0] = 0;
      }
    }
    
    for(int i=0; i<available_cells.length; i++) {
      available_cells[i] = i+1;
    }
    
    MyListener ml;
    ml = new MyListener(this);
    this.addMouseListener(ml);
    this.addMouseMotionListener(ml);
    
  }
  
  /**
   * Rebuilds the row arrays at the new size, keeping the rows that survive and starting each new
   * row empty with capacity 100.
   */
  public void changeRowAmount(int rows) {
    
    int rows_earlier = row_amount;
    this.row_amount = rows;
    
    int[][] columns_tmp = new int[row_amount][2];
    int[][][] cell_table_tmp = new int[row_amount][column_amount][1];

    if(row_amount>rows_earlier) {
    
      int i;
      
      for(i=0; i<rows_earlier; i++) {
        columns_tmp[i][0] = columns[i][0];
        columns_tmp[i][1] = columns[i][1];
      }
      for(; i<row_amount; i++) {
        columns_tmp[i][0] = 0;
        columns_tmp[i][1] = 100;
      }
      
      for(i=0; i<rows_earlier; i++) {
        int j;
        for(j=0; j<columns[i][0]; j++) {
           cell_table_tmp[i][j][0] = cell_table[i][j][0];           
        }
        for(; j<column_amount; j++) {
           cell_table_tmp[i][j][0] = 0;      
        }        
      }
      for(; i<row_amount; i++) {
        for(int j=0; j<column_amount; j++) {
           cell_table_tmp[i][j][0] = 0;      
        }        
      }
      
    } else {
    
      int i;
      
      for(i=0; i<row_amount; i++) {
        columns_tmp[i][0] = columns[i][0];
        columns_tmp[i][1] = columns[i][1];
      }
      
      for(i=0; i<row_amount; i++) {
        int j;
        for(j=0; j<columns[i][0]; j++) {
           cell_table_tmp[i][j][0] = cell_table[i][j][0];           
        }
        for(; j<column_amount; j++) {
           cell_table_tmp[i][j][0] = 0;      
        }        
      }
      
      // Cells in rows that are cut off go back to the palette so they are not lost.
      for(; i<rows_earlier; i++) {
        for(int j=0; j<columns[i][0]; j++) {
          addDragCell(cell_table[i][j][0]);          
        }
      }
    
    }
    
    // The new arrays replace the old ones only after every copy has been read from the old ones.
    columns = columns_tmp;
    cell_table = cell_table_tmp;
         
    repaint();
    
  }
    
  /**
   * One instance handles both press/release and drag events, and all state lives in the structure
   * it points to.
   */
  static class MyListener extends MouseAdapter implements MouseMotionListener {
    
    private final StickStructure structure;
    
    MyListener(StickStructure structure) {
      this.structure = structure;
    }
    
    public void mousePressed(MouseEvent e) {
    
      int x_point = e.getX();
      int y_point = e.getY();
    
      int cell_width = 0;
      int cell_width_last = 0;
      
      int x = structure.table_margin;
      int y = structure.top_margin;
        
      // Walks rows with the same widths as update, so a press hits the cell that is drawn there;
      // an empty row has only id 0 and cannot be picked.
      for(int i=0; i<structure.row_amount && !structure.remove; i++) {
        
        boolean empty = structure.columns[i][0]==0;
        
        if(empty) {
          cell_width_last = structure.table_width;
        } else {
          // The width is split evenly and the last cell takes the rounding rest, e.g. 443 over 3
          // cells gives 148, 148 and 147.
          cell_width = Math.round(structure.table_width * 1f / structure.columns[i][0]);
          cell_width_last = structure.table_width - (structure.columns[i][0]-1) * cell_width;
        }
        
        for(int j=0; j<structure.columns[i][0] || empty; j++) {

          int width = empty || j+1==structure.columns[i][0] ? cell_width_last : cell_width;
                    
          if(x_point>x && x_point<x+width && y_point>y && y_point<y+structure.row_height && structure.cell_table[i][j][0]>0) {
            structure.selected_cell_i = i;
            structure.selected_cell_j = j;
            structure.remove = true;
          }
          
          x += width;
          
          if(empty) {
            empty = false;
          }
          
        }
        
        x = structure.table_margin;
        y += structure.row_height + 2;

      }
      
      x = structure.table_margin;
      // The palette starts 10 pixels below the table, just as update draws it.
      y = y + 10;
            
      for(int i=0; i<structure.available_cells.length && structure.available_cells[i] != -1 && !structure.drag; i++) {
        if(x_point>x && x_point<x+structure.drag_cell_width && y_point>y && y_point<y+structure.drag_cell_height) {
          structure.drag_index = i;
          structure.drag = true;
        }
        // The palette wraps after every fourth cell.
        if((i+1) % 4 == 0) {
          x = structure.table_margin;
          y += structure.drag_cell_height + 2;
        } else {
          x = x + structure.drag_cell_width + 2;
        }
      }
      
    }
    
    public void mouseDragged(MouseEvent e) {
    
      int x_point = e.getX();
      int y_point = e.getY();
      
      // Only moves the marker while a cell is held; other drags are ignored.
      if(structure.drag || structure.remove) {
        structure.drag_point.x = x_point;
        structure.drag_point.y = y_point;
        
        structure.repaint();
      }
    
    }
    
    public void mouseMoved(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e) {
    
      int x_point = e.getX();
      int y_point = e.getY();
      
      if(structure.drag || structure.remove) {
        
        // A placed cell released outside the table border returns to the palette, and its row gets
        // its scale factor back.
        if(structure.remove && (x_point < structure.table_margin || x_point > structure.table_margin + structure.table_width
                          || y_point < structure.top_margin || y_point > structure.top_margin + (structure.row_amount * (structure.row_height+2)))) {
          int id = structure.cell_table[structure.selected_cell_i][structure.selected_cell_j][0];
          structure.addDragCell(id);
          structure.removeCell(structure.selected_cell_i, structure.selected_cell_j);
          structure.columns[structure.selected_cell_i][0]--;
          structure.columns[structure.selected_cell_i][1] += structure.scale_factors[id];
        
        } else {
          boolean cont = true;
          
          int cell_width = 0;
          int cell_width_last = 0;
          
          int x = structure.table_margin;
          int y = structure.top_margin;
          
          for(int i=0; i<structure.row_amount && cont; i++) {
            
            boolean empty = structure.columns[i][0]==0;
            
            if(empty) {
              cell_width_last = structure.table_width;
            } else {
              cell_width = Math.round(structure.table_width * 1f / structure.columns[i][0]);            
              cell_width_last = structure.table_width - (structure.columns[i][0]-1) * cell_width;
            }
            
            // Runs to one slot past the last cell so a cell can be dropped at the end of a row.
            for(int j=0; (j<=structure.columns[i][0] || empty) && cont; j++) {
              
              int width = empty || j+1==structure.columns[i][0] ? cell_width_last : cell_width;
              // Each insertion slot reaches half a cell on either side of a cell edge, or
              // drag_margin pixels at the row ends, so a drop near a boundary inserts there.
              int left_drag_margin = j==0 ? structure.drag_margin : width/2;
              int right_drag_margin = j+1>structure.columns[i][0] ? structure.drag_margin : width/2;
              
              if(  (!empty && x_point>x-left_drag_margin && x_point<x+right_drag_margin && y_point>y && y_point<y+structure.row_height)
                || (empty && x_point>x-structure.drag_margin && x_point<x+width+structure.drag_margin && y_point>y && y_point<y+structure.row_height) ) {
                int cell_id = structure.remove ? structure.cell_table[structure.selected_cell_i][structure.selected_cell_j][0] : structure.available_cells[structure.drag_index];
                // A cell entering a row must fit its free capacity, e.g. 100 minus two cells of 40
                // leaves 20, so a third cell of 40 would give -20 and is refused; moving within
                // the same row skips this check.
                if((!structure.remove || structure.selected_cell_i != i) && (structure.columns[i][1]-structure.scale_factors[cell_id]) < 0) {
                  cont = false;
                } else {
                  // Moving inside one row leaves its count and capacity unchanged because the cell
                  // leaves and returns to the same row.
                  if(structure.remove && structure.selected_cell_i == i) {
                    if(structure.drag) {
                      structure.columns[i][0]++;
                    }
                  } else {
                    structure.columns[i][0]++;
                  }
                    
                  if((structure.remove && structure.selected_cell_i != i) || structure.drag) {
                    structure.columns[i][1] -= structure.scale_factors[cell_id];
                  }
                  
                  if(structure.remove) {                                                
                    structure.removeCell(structure.selected_cell_i, structure.selected_cell_j);
                    if(structure.selected_cell_i != i) {
                      structure.columns[structure.selected_cell_i][0]--;
                      structure.columns[structure.selected_cell_i][1] += structure.scale_factors[cell_id];
                    }
                  } else {
                    structure.removeDragCell(structure.drag_index);                  
                  }
                  // Removing first shifts later cells left, so in the same row moving slot 0 to
                  // the end slot 3 of a three-cell row inserts at 2.
                  int new_place_j = structure.remove && structure.selected_cell_i == i && structure.selected_cell_j<j ? j-1 : j;
                  structure.addCell(i, new_place_j, cell_id);
                  cont = false;
                }
              }
              
              x += width;
              
              if(empty) {
                empty = false;
              }
              
            }
            
            x = structure.table_margin;
            y += structure.row_height + 2;

          }
        
        }
        
      }
      
      // Reset on every release, whether or not the drop landed anywhere.
      structure.drag = false;
      structure.remove = false;
      structure.drag_index = -1;        
      
      structure.repaint();
    
    }

  }
  
  /**
   * Finds the first empty slot at or after col, shifts the run before it one place right and
   * writes id into col.
   */
  private void addCell(int row, int col, int id) {
    int i;
    for(i=col; i<column_amount && cell_table[row][i][0]!=0; i++) {
    }
    for(; i-1>=col; i--) {
      cell_table[row][i][0] = cell_table[row][i-1][0];
    }
    cell_table[row][col][0] = id;
  }
  
  /**
   * Shifts the cells after col one place left and clears the slot that was last occupied.
   */
  private void removeCell(int row, int col) {
    int i;
    for(i=col; i+1<column_amount && cell_table[row][i+1][0]!=0; i++) {
      cell_table[row][i][0] = cell_table[row][i+1][0];
    }
    cell_table[row][i][0] = 0;
  }
  
  /**
   * Places cells from tokens in which "\n" starts the next row and each other token fills the next
   * column with that id, updating count, capacity and palette.
   */
  public void setSelectedCells(String[] tmp) {
    try {
      int row = 0;
      int col = 0;
      for(int i=0; i<tmp.length; i++) {
        if(tmp[i].equals("\n")) {
          row++;
          col = 0;
        } else {
          int id = -1;
          try {
            id = Integer.parseInt(tmp[i]);
          } catch(NumberFormatException e) {}
          if(id>-1) {
            columns[row][0]++;
            columns[row][1] -= scale_factors[id];
            addCell(row, col, id);
            removeSpecifiedDragCell(id);
          }
          col++;
        }
      }
    } catch(Exception e) {}
  }
  
  /**
   * Appends the id at the first -1 slot; id 0 is never added, so empty slots from a row never
   * enter the palette.
   */
  private void addDragCell(int cell_id) {
    if(cell_id != 0) {
      int i;
      for(i=0; i<available_cells.length && available_cells[i] != -1; i++) {
      }
      available_cells[i] = cell_id;
    }
  }
  
  /**
   * Closes the gap at index by shifting the later entries left and marking the last one -1.
   */
  private void removeDragCell(int index) {
    int i;
    for(i=index; i+1<available_cells.length && available_cells[i+1] != -1; i++) {
      available_cells[i] = available_cells[i+1];
    }
    available_cells[i] = -1;
  }
  
  /**
   * Once the id is found, each later entry moves one slot left; the final occupied slot is always
   * cleared, which also removes the id when it is the last entry.
   */
  private void removeSpecifiedDragCell(int id) {
    int i=0;
    boolean found = false;
    for(; i+1<available_cells.length && available_cells[i+1] != -1; i++) {
      if(!found) {
        found = available_cells[i] == id;
      } 
      if(found) {
        available_cells[i] = available_cells[i+1];
      }
    }
    available_cells[i] = -1;
  }
  
  /**
   * Joins the ids in a row with "|" and rows with "|\n|", writing "\n" for an empty row, e.g. rows
   * [1,2] and [3] give "1|2|\n|3".
   */
  public String getStickDefinition() {
  
    String definition = "";
    
    for(int i=0; i<row_amount; i++) {
      if(columns[i][0]>0) {
        for(int j=0; j<columns[i][0]; j++) {
          definition = definition + cell_table[i][j][0];
          if(j+1<columns[i][0]) {
            definition = definition + "|";
          }
        }
      } else {
        definition = definition + "\n";
      }
      if(i+1<row_amount) {
        definition = definition + "|\n|";
      }
    
    }
    
    return definition;
  
  }
  
  /**
   * Routes painting through update so both paths draw from the off-screen image.
   */
  public void paint(Graphics g) {
       update(g);
  }
  
  /**
   * Overrides the default update so the background is not cleared first; the whole picture is
   * drawn off-screen and copied in one drawImage call.
   */
  public void update(Graphics g) {
  
    Font normal_font = new Font("Helvetica", Font.PLAIN, 12);
    Font small_font = new Font("Helvetica", Font.PLAIN, 10);
    
    FontMetrics normal_font_metrics = getFontMetrics(normal_font);
    FontMetrics small_font_metrics = getFontMetrics(small_font);
    
    Color cell_bg = new Color(220, 220, 220);    
    
    int cell_width = 0;
    int cell_width_last = 0;
    
    off_image = createImage(canvas_width, canvas_height);
    off_g = off_image.getGraphics();
    
    off_g.setFont(normal_font);

    int x = table_margin;
    int y = top_margin;
    
    int border_height = 0;
    
    for(int i=0; i<row_amount; i++) {
    
      boolean empty = columns[i][0]==0;
      
      if(empty) {
        cell_width_last = table_width;
      } else {
        cell_width = Math.round(table_width * 1f/columns[i][0]);
        cell_width_last = table_width - (columns[i][0]-1) * cell_width;
      }
                
      for(int j=0; j<columns[i][0] || empty; j++) {
      
        String id = "" + cell_table[i][j][0];
        
        // The last cell is drawn two pixels wider, since every cell box is drawn two pixels
        // narrower than its width.
        int width = empty || j+1==columns[i][0] ? cell_width_last+2 : cell_width;
      
        off_g.setColor(cell_bg);
        off_g.draw3DRect(x,y,width-2,row_height,true);
        off_g.setColor(Color.black);
        
        // An empty row draws the name stored under id 0.
        String cell_name = (String)cell_names.get(id);
        
        // if text is wider than cell - shorten it until it fits into the cell
        
        boolean cut = false;
          
        int str_width = normal_font_metrics.stringWidth(cell_name);
        // Centres the name in the cell but never closer than 5 pixels to its left edge.
        int x_value = x+width/2 - str_width / 2 > x+5 ? x+width/2 - str_width / 2 : x+5;
        // Drops one character at a time until the name fits inside the cell with 5 pixels to spare
        // on each side.
        cut = str_width>width - 10;
        if(cut) {
          while(cut) {
            int length = cell_name.length();
            cell_name = cell_name.substring(0,length-1);
            str_width = normal_font_metrics.stringWidth(cell_name);
            cut = str_width>width - 10;
          }
        }
        off_g.drawString(cell_name, x_value, y+row_height/2+5);
        
        x += width;
        
        if(empty) {
          empty = false;
        }
        
      }
      
      x = table_margin;
      y += row_height + 2;

    }
    
    // Each row takes row_height plus a 2 pixel gap, which is also the bound mouseReleased uses for
    // leaving the table.
    border_height = row_amount * (row_height + 2);
    off_g.drawRect(table_margin - 1, top_margin - 1, table_width + 2, border_height);
    
    if(drag || remove) {
      // A 20 by 10 box centred on the pointer marks the cell being held.
      off_g.drawRect(drag_point.x - 10, drag_point.y - 5, 20, 10);
    }
    
    off_g.setFont(small_font);
    
    x = table_margin;
    y = y + 10;
    
    for(int i=0; i<available_cells.length && available_cells[i] != -1; i++) {
      off_g.setColor(cell_bg);
      // The palette cell being dragged is drawn pressed in.
      if(i == drag_index) {
        off_g.draw3DRect(x,y,drag_cell_width,drag_cell_height,false);
      } else {
        off_g.draw3DRect(x,y,drag_cell_width,drag_cell_height,true);
      }
      off_g.setColor(Color.black);
      
      String cell_name = (String)cell_names.get("" + available_cells[i]);
      
      boolean cut = false;
      int width = drag_cell_width;
          
      int str_width = small_font_metrics.stringWidth(cell_name);
      int x_value = x+width/2 - str_width / 2 > x+5 ? x+width/2 - str_width / 2 : x+5;
      cut = str_width>width - 10;
      if(cut) {
        // Unlike the table loop, this one also stops when the name is empty.
        while(cut && cell_name.length()>0) {
          int length = cell_name.length();
          cell_name = cell_name.substring(0,length-1);
          str_width = small_font_metrics.stringWidth(cell_name);
          cut = str_width>width - 10;
        }
      }
      off_g.drawString(cell_name, x_value, y+drag_cell_height/2+5);
      
      x = x + drag_cell_width + 2;
      
      // Wraps after every fourth palette cell, matching the hit test in mousePressed.
      if((i+1) % 4 == 0) {
        x = table_margin;
        y += drag_cell_height + 2;
      }
    }
    
    g.drawImage(off_image, 0, 0, this);
    
  }
  
}
