/*
 * Draws an editable column layout on an AWT canvas and lets the user change it with the mouse. The
 * top is a header strip of draggable borders, below it is one row of cells holding label ids, and
 * below that is a pool of unused labels laid out four per row. Border positions live in columns as
 * pixel x values, and widths live in column_widths as whole percents that updateColumn keeps
 * summing to 100. Each cell_table entry pairs a label id with the columns index of that cell's
 * right border. Mouse presses record what was hit, drags resize, add or remove columns and track
 * the pointer, and releases move label ids between the pool and the cells; getColumnDefinitions
 * then turns the layout into text.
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

// Help class. Used by TableLabelSelector to draw the table-look
// where selections can be done.

class TableColumns extends Canvas {

	private TableLabelSelector controller;
	/**
	 * Recreated on every update call and copied to the screen in one drawImage call, so the canvas
	 * only ever receives a finished picture.
	 */
	private Image   off_image;
	private Graphics off_g;

	// Sizes

	private int canvas_width = 450;
	/**
	 * The canvas sizes are replaced by the constructor arguments, which also recompute both
	 * margins to center the fixed 443-pixel table.
	 */
	private int canvas_height = 280;
    private int table_margin = 3;
    private int table_width = 443;
    private int column_margin = 3;
    private int column_width = 443;
    /**
     * Height of the header strip: a press above this y edits borders, and a press below it picks
     * cells.
     */
    private int column_height = 20;
    private int row_height = 35;
    private int drag_cell_width = 109;
	/**
	 * Pool cells are 25 pixels high; the press handler and update both step rows by 27 pixels, so
	 * their hit areas match what is drawn.
	 */
	private int drag_cell_height = row_height - 10;
    private int drag_margin = 5;
	
	// amount, column can be spread on
	private int column_amount = 0;
	/**
	 * Number of columns in use; columns then holds column_count + 1 borders before its first -1.
	 */
	private int column_count = 0;


	// cell_table holds label-ids in each column and column-ids
    private int[][] cell_table;
    // free label-cells 
    private int available_cells[];
    // column x- positions
    private int[] columns;
    // column widths (%)
    private int[] column_widths;    
    /**
     * Maps a label id, written as the string "" + id, to the label's display name.
     */
    private Hashtable labels = null;
    // table movements (drag and drop)
    private Point drag_point = new Point();
    /**
     * Index in columns of the border being dragged.
     */
    private int	edit_index = 0;
    /**
     * Index in available_cells of the pool cell being dragged, or -1; update draws that cell
     * sunken.
     */
    private int drag_index = -1;
    /**
     * Index in cell_table of the table cell pressed, or -1 when the press missed every cell.
     */
    private int	selected_cell_i = 0;
   	/**
   	 * Set when the pressed border is an outer edge, which can only spawn a new column and never
   	 * moves itself.
   	 */
   	private boolean new_column = false;
    private boolean edit = false;
    private boolean drag = false;
    private boolean remove = false;


	// Initialize table variables and listeners.

	public TableColumns(TableLabelSelector controller_in, 
				int width, int height, Hashtable labels_in) {

		controller = controller_in;
		canvas_width = width;
		canvas_height = height;
	    // With a canvas width of 450, both margins become (450 - 443) / 2 = 3.
	    table_margin = (canvas_width - table_width) / 2;
	    column_margin = (canvas_width - table_width) / 2;		
		setSize(canvas_width, canvas_height);
		labels = labels_in;
		// At most one column per label plus one; columns gets an extra slot because n columns need
		// n + 1 borders.
		column_amount = labels.size() + 1;
		columns = new int[column_amount + 1];
		column_widths = new int[column_amount];
		// The pool starts with ids 1 to labels.size() - 1; the guard avoids a negative array size
		// when labels is empty.
		if (labels.size() > 1) {
			available_cells = new int[labels.size() - 1];
		} else {
			available_cells = new int[0];
		}
		// The layout starts as a single column holding id 0, meaning empty, bounded by columns[0]
		// and columns[1]; -1 marks unused slots and ends every scan.
		cell_table = new int[column_amount][2];
		cell_table[0][0] = 0;
		cell_table[0][1] = 1;
		for (int i = 1; i < cell_table.length; i++) {
			cell_table[i][0] = -1;
		}
		columns[0] = column_margin;
		columns[1] = column_margin + column_width;
		for (int i = 2; i < columns.length; i++) {
			columns[i] = -1;
		}
		column_widths[0] = 100;
		for (int i = 1; i < column_widths.length; i++) {
			column_widths[i] = -1;
		}
		column_count = 1;
		for (int i = 0; i < available_cells.length; i++) {
			available_cells[i] = i + 1;
		}	
		MyListener myListener = new MyListener(this);
		addMouseListener(myListener);
		addMouseMotionListener(myListener);		
	}

	/**
	 * The MyListener class implements the mouse and mouse motion features.
	 */

	static class MyListener extends MouseAdapter implements MouseMotionListener  {

		private final TableColumns table;

		MyListener(TableColumns table ) {
			this.table = table;
		}
	
		public void mousePressed(MouseEvent e) { 
			int x = e.getX();
			int y = e.getY();
			table.edit = false;
			table.selected_cell_i = -1;
			// Presses in the header strip look for a border within 4 pixels on either side of the
			// pointer.
			if (y < table.column_height) { // Edit columns
				table.new_column = false;	
				for (int i = 0; i < table.columns.length && table.columns[i] != -1 && ! table.edit; i++) {
					if (x > table.columns[i] - 5 && x < table.columns[i] + 5) {
						table.edit = true;
						if (i == 0 || i == table.column_count) {
							table.new_column = true;
						}
						table.edit_index = i;
					}
				}
			} else { // Move cells			
				int before_selected_cell_i = table.selected_cell_i;
				boolean cont = true;
				int index;
				int index_before;
				// Finds which table cell lies under the pointer, but only inside the cell row
				// between y 22 and 57.
				for (int i = 0 ; i < table.column_amount &&  table.cell_table[i][0] != -1 && cont; i++) {
					index_before = 0;
					index = table.cell_table[i][1];
						if (x > table.columns[index_before] && x < table.columns[index]) {
							if ( y > table.column_height + 2 &&  y < table.column_height + table.row_height + 2) { // Drag cell
								table.selected_cell_i = i;
								cont = false;							
							} 
						}
					index_before = index;

				}
				// Walks the pool cells with the same layout update uses: 109-pixel cells 2 pixels
				// apart, four per row.
				int x_value = table.table_margin;
				int y_value = table.column_height + table.row_height + 2 + 10;
				for (int i = 0; i < table.available_cells.length && table.available_cells[i] != -1 && ! table.drag; i++) {
					if (x > x_value && x < x_value + table.drag_cell_width 	&& y > y_value && y < y_value + table.row_height - 10) {
						table.drag_index = i;
						table.drag = true;
					}
					if ((i + 1) % 4 == 0) { // Four drag cells per row
						x_value = table.table_margin;
						y_value = y_value + table.row_height - 8;
					} else {
						x_value = x_value + table.drag_cell_width + 2;
					}
				}
			}
		}

		public void mouseDragged(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			if (table.edit && x >= table.column_margin && x <= table.column_margin + table.column_width) { // Drag column
				// An outer border spawns a new column only while slots remain and at least 30
				// pixels separate it from its inner neighbor.
				if (table.new_column && table.column_count < table.column_amount &&
						(	table.edit_index == 0 &&
							table.columns[table.edit_index + 1] > table.columns[table.edit_index] + 30 ||
							table.edit_index == table.column_count &&
							table.columns[table.edit_index - 1] < table.columns[table.edit_index] - 30  ) 										) {
					table.makeNewColumn ();
					table.updateColumn (x);
					table.new_column = false;	
				} else if ( (table.edit_index == 1 && x == table.column_margin || 
						 table.edit_index == table.column_count - 1 && x == table.column_margin + table.column_width) && table.column_count > 1) {
					table.removeColumn (x);
					table.updateColumn (x);
				} else if (!table.new_column && table.column_count >= 2  && 
							x > table.columns[table.edit_index - 1] + 15	&&
							x < table.columns[table.edit_index + 1] - 15) {
					table.updateColumn (x);
				}

			} else if (!table.edit && table.drag) { // Drag cell
				table.drag_point.x = x;
				table.drag_point.y = y;
				table.repaint();
			} else if (table.remove || ! table.edit && ! table.drag && table.selected_cell_i >= 0
					&& table.cell_table[table.selected_cell_i][0] > 0) { // Remove cell
				table.remove = true;
				table.drag_point.x = x;
				table.drag_point.y = y;
				table.repaint();
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
			table.edit = false;
			table.new_column = false;
			if (table.drag || table.remove) {
				int x = e.getX();
				int y = e.getY();
				// A removal dropped anywhere outside the cell row sends the label back to the pool
				// and leaves the cell empty.
				if (table.remove && 
						(	x < table.table_margin || x > table.table_margin + table.table_width ||
							y < table.column_height || y > table.column_height + table.row_height + 2)) {
					table.addDragCell(table.cell_table[table.selected_cell_i][0]);
					table.cell_table[table.selected_cell_i][0] = 0;
				} else {		
					boolean cont = true;
					int index;
					int index_before = 0;
					for (int i = 0; i < table.column_amount && table.cell_table[i][0] != -1 && cont; i++) {
						index = table.cell_table[i][1];
						if (x > table.columns[index_before] && x < table.columns[index]) {
							if ( y > table.column_height  && y < table.column_height + table.row_height + 2) { // Move cell						
								int id;
								if (table.drag) {
									id = table.available_cells[table.drag_index];										
								} else {
									id = table.cell_table[table.selected_cell_i][0];
								}
								// When the target cell already holds a label, that label goes to
								// the pool and is not swapped into the source cell.
								if (table.cell_table[i][0] != id) {
									if (table.cell_table[i][0] > 0) {
										table.addDragCell(table.cell_table[i][0]);
									} 
									if (table.drag) {		
										table.removeDragCell(table.drag_index);	
									} else {
										table.cell_table[table.selected_cell_i][0] = 0;
									}							
									table.cell_table[i][0] = id;
								}
								cont = false;
							} 
						}
						index_before = index;
					}
				}			
				// Clears all drag state so the next press starts fresh.
				table.selected_cell_i = -1;
				table.drag = false;
				table.remove = false;
				table.drag_index = -1;
				table.repaint();
			}
		}

	}

	/**
	 * Make a place for a new label in the cell_table.
	 */

	private void addCellPlace(int col, int id) {
		int i;
		// Finds the first unused slot at or after col, then shifts entries col through that slot
		// one place right to open col.
		for (i = col; i < column_amount && cell_table[i][0] != -1; i++) {}
		for (; i - 1 >= col; i--) {
			for (int j = 0; j < 2; j++) {
				cell_table[i][j] = cell_table[i - 1][j];
			}
		}
		cell_table[col][0] = id;
		cell_table[col][1] = col + 1;
	}

	/**
	 * Add a new column to the left or right edge.
	 */

	private void makeNewColumn () {
		// For a left-edge column, every border shifts one slot right; a new border at x 15 then
		// bounds a thin first column.
		if (edit_index == 0) {
			int i;
			for (i = 0; i < columns.length && columns[i] != -1; i++) {}
			for (; i > 0; i--) {
				columns[i] = columns[i-1];
			}
			columns[i] = column_margin;
			columns[i + 1] = 15; 		
			for (i = 0; i < column_widths.length && column_widths[i] != -1; i++) {}
			for (; i > 0; i--) {
				column_widths[i] = column_widths[i-1];
			}
			int width = columns[i+1] - columns[i];
			// With margin 3, the new column is 12 pixels wide, and 12 / 443 * 100 = 2.7 rounds to
			// 3 percent, which is taken from the old first column.
			int new_pros = Math.round((float) (1.0 * width / column_width *100));
			column_widths[i+1] = column_widths[i+1] - new_pros;
			column_widths[i] = new_pros;
			edit_index = 1; 
			addCellPlace(0,0);
			// The cells after the new first cell now sit one border further right, so their border
			// indexes grow by one.
			for (i = 1; i < column_amount && cell_table[i][0] != -1; i++) {
				cell_table[i][1] = cell_table[i][1] + 1;
			}
		} else {		
			// For a right-edge column, the old right border moves 15 pixels inward and a new right
			// border takes the edge; 15 pixels gives 3 percent.
			columns[column_count + 1] = column_margin + column_width;
			columns[column_count] = column_margin + column_width - 15;
			int width = columns[column_count+1] - columns[column_count];
			int new_pros = Math.round((float) (1.0 * width / column_width *100));
			column_widths[column_count] = new_pros;
			column_widths[column_count - 1] = column_widths[column_count-1] - new_pros;
			edit_index = column_count;	
			addCellPlace(column_count, 0);
		}
		column_count++;
	}

	/**
	 * Remove a border.
	 */

	private void removeColumn(int x) {
		int i;
		// Removing the left column shifts borders, widths and cells one place left and returns its
		// label to the pool.
		if (edit_index == 1 && x == column_margin) {
			for (i = 0; i + 1 < columns.length && columns[i + 1] != -1 ; i++) {
				columns[i] = columns[i + 1];
			}
			columns[i] = -1;
			edit_index = 0; 		
			for (i = 0; i + 1 < column_widths.length && column_widths[i + 1] != -1; i++) {
				column_widths[i] = column_widths[i + 1];
			}
			column_widths[i] = -1;
			addDragCell(cell_table[0][0]);
			// Each shifted cell's border index becomes its new position plus one.
			for (i = 1; i < column_amount && cell_table[i][0] != -1; i++) {
				cell_table[i - 1][0] = cell_table[i][0];
				cell_table[i - 1][1] = i;
			}
			cell_table[i - 1][0] = -1;
		} else {		
			// Removing the right column adds its percent to the column before it and returns the
			// last cell's label to the pool.
			columns[column_count] = -1; 
			column_widths[column_count - 2] = column_widths[column_count-2] +
											  column_widths[column_count-1];
			column_widths[column_count - 1] = -1;
			for (i = 0; i < column_amount && cell_table[i][0] != -1; i++);
			addDragCell(cell_table[i - 1][0]);
			cell_table[i - 1][0] = -1;
		}
		column_count--;
	}

	/**
	 * Adjust column changes.
	 */

	private void updateColumn (int x) {
		columns[edit_index] = x;		
		// The edge column's width becomes 100 minus all other widths, so any rounding error ends
		// up there.
		if (edit_index == 0) {
			int total_pros = 100;
			for (int i = 1; i < column_widths.length && column_widths[i] != -1; i++) {
				total_pros = total_pros -column_widths[i];
			}
			column_widths[edit_index] = total_pros;
		} else if (edit_index == column_count) {
			int total_pros = 100;
			int i;
			for (i = 0; i + 1 < column_widths.length && column_widths[i + 1] != -1; i++) {
				total_pros = total_pros -column_widths[i];
			}
			column_widths[edit_index -1] = total_pros;
		} else {
			// For an inner border, the left column's percent is recomputed from pixels and the
			// difference goes to the right column. Borders at 3, 224 and 446 moved to x = 113 give
			// 110 / 443 * 100 = 24.8, which rounds to 25, so widths 50/50 become 25/75.
			int width = columns[edit_index] - columns[edit_index - 1];
	        int new_pros = Math.round((float) (1.0 * width / column_width *100));
			int dx = column_widths[edit_index - 1] - new_pros;
			column_widths[edit_index - 1] = new_pros;
			column_widths[edit_index] = column_widths[edit_index] + dx;		
		}
		repaint();	
	}

	/**
	 * Add a cell to available_cells.
	 */

	private void addDragCell (int label_id) {
		// Id 0 marks an empty cell and is never added; other ids go into the first -1 slot.
		if (label_id != 0) {
			int i;
			for (i = 0; i < available_cells.length && available_cells[i] != -1; i++) {}
			available_cells[i] = label_id;
		}
	}

	/**
	 * Remove a cell from available_cells.
	 */

	private void removeDragCell (int index) {		
		int i;
		// Shifts the following ids left over index and marks the freed last slot -1.
		for (i = index; i + 1 < available_cells.length && available_cells[i + 1] != -1; i++) {
			available_cells[i] = available_cells[i + 1];
		}
		available_cells[i] = -1;
	}

	/**
	 * Make a column-like string representation.
	 */

	public String getColumnDefinitions() {
		String definition = "";
		for (int i = 0; i < column_amount && cell_table[i][0] != -1; i++) {
			// A width of 50 percent is written as "0.5".
			String width = "" + (1.0 * column_widths[i] / 100.0);
			String name;
			// Empty cells give an empty name, so the output reads like "Name#0.75|#0.25".
			if (cell_table[i][0] > 0) {
				name = (String) labels.get("" + cell_table[i][0]);
			} else {
				name = "";
			}
			definition = definition + name + "#" + width;
			if (i + 1 < column_amount && cell_table[i + 1][0] != -1) {
				definition = definition + "|";
			}
		}
		return definition;
	}

	// Draw column-table with cells.

	public void paint(Graphics g) {
		// Passes painting to update so both calls draw the same off-screen picture.
		update(g);
	}

   public void update(Graphics g) {

		// Draw into an off-screen image first

		Font normal_font = new Font("Helvetica", Font.PLAIN, 12);
		Font small_font = new Font("Helvetica", Font.PLAIN, 10);
		FontMetrics normal_font_metrics = getFontMetrics(normal_font);
		FontMetrics small_font_metrics = getFontMetrics(small_font);
       	off_image = createImage(canvas_width, canvas_height);
   		off_g = off_image.getGraphics();
		off_g.setFont(normal_font);
       	String str;

		// Draw column-separators

		int[] x_points = new int[3];
		int[] y_points = new int[3];
		// For each border, draws a tick, a width line at y 15 with its percent centered at about 3
		// pixels per character, and arrowheads pointing at the border.
		for (int i = 0; i < columns.length && columns[i] != -1; i++) {
			off_g.drawLine(columns[i], column_height, columns[i], column_height / 2 + 1);
			if (i > 0) {
                off_g.drawLine(columns[i-1], column_height / 4 * 3, columns[i], column_height / 4 * 3);
				str = "" + column_widths[i-1] + "%";
				int length = str.length();				
				off_g.drawString(str, columns[i - 1] + (columns[i] - columns[i -1]) / 2 -3 * length, 
									column_height / 4 * 3 - 4);
				x_points[0] = columns[i] - 1;
				x_points[1] = columns[i] - 6;
				x_points[2] = columns[i] - 6;
				y_points[0] = column_height / 4 * 3;
				y_points[1] = column_height / 2 + 2;
				y_points[2] = column_height - 2;
				off_g.drawPolygon(x_points, y_points, 3);
				off_g.fillPolygon(x_points, y_points, 3);				
			}
			// The right-facing arrowhead is left off the border at the right edge.
			if (columns[i] < column_width + column_margin) {
				x_points[0] = columns[i] + 1;
				x_points[1] = columns[i] + 6;
				x_points[2] = columns[i] + 6;
				y_points[0] = column_height / 4 * 3;
				y_points[1] = column_height / 2 + 2;
				y_points[2] = column_height - 2;
				off_g.drawPolygon(x_points, y_points, 3);
				off_g.fillPolygon(x_points, y_points, 3);	
			}
		}
 
		// Draw labels-in-columns

        Color cell_bg = new Color(220,220,220);
		int x = table_margin + 1;
		int y = column_height + 1; 
		int index;
		int index_before = 0;
		// Each cell spans from its previous cell's border to its own border, tracked through
		// index_before.
		for (int i = 0; i < column_amount && cell_table[i][0] != -1; i++) {
			index = cell_table[i][1];
			off_g.setColor(cell_bg);
			off_g.draw3DRect(x, y, columns[index] - columns[index_before] - 2 , row_height, true);
			off_g.setColor(Color.black);
			str = (String) labels.get("" + cell_table[i][0]);
			int length;
			int width = columns[index] - columns[index_before];
			int str_width = normal_font_metrics.stringWidth(str);
			int x_value; 
			// Centers the name, but never starts it less than 5 pixels into the cell.
			if (x + width / 2 - str_width / 2 > x + 5) {
				x_value = x + width / 2 - str_width / 2;
			} else {
				x_value = x + 5;
			}
			// Drops one character at a time until the name fits within the cell width minus 10, or
			// until it is empty.
			boolean cut = str_width > width - 10;
			if (cut) {	
				while (cut) {
					length = str.length();
					str = str.substring(0, length - 1);
					str_width = normal_font_metrics.stringWidth(str);
					cut = (str_width > width - 10 && str.length() > 0);
				}
			}
			off_g.drawString(str, x_value, y + row_height / 2 + 5 );			
			x = x + columns[index] - columns[index_before];
			index_before = index;
		}
		off_g.drawRect(table_margin, column_height, table_width, row_height + 2);

		// Drag of cell at (x,y)

		if (drag | remove) {
			off_g.drawRect( drag_point.x - 10, drag_point.y - 5, 20, 10);
		}

		// Draw free label cells in available_cells.

		off_g.setFont(small_font);
		x = table_margin;
		y = column_height + row_height + 2 + 10;
		for (int i = 0; i < available_cells.length && available_cells[i] != -1; i++) {
			off_g.setColor(cell_bg);
			if ( i == drag_index) {
				off_g.draw3DRect(x, y, drag_cell_width , drag_cell_height, false);
			} else {
				off_g.draw3DRect(x, y, drag_cell_width , drag_cell_height, true);
			}
			off_g.setColor(Color.black);
			str = (String) labels.get("" + available_cells[i]);
			int length;
			int width = drag_cell_width;
			int str_width = small_font_metrics.stringWidth(str);
			int x_value; 
			if (x + width / 2 - str_width / 2 > x + 5) {
				x_value = x + width / 2 - str_width / 2;
			} else {
				x_value = x + 5;
			}
			boolean cut = str_width > width - 10;

			if (cut) {							
				while (cut) {
					length = str.length();
					str = str.substring(0, length - 1);
					str_width = small_font_metrics.stringWidth(str);
					cut = (str_width > width - 10 && str.length() > 0);
				}

			}
			off_g.drawString(str, x_value, y + drag_cell_height / 2 + 5 );
			x = x + drag_cell_width + 2;
			// Every fourth pool cell wraps to a new row.
			if ((i + 1) % 4 == 0) {
				x = table_margin;
				y = y + drag_cell_height + 2;
			}
		}
       	g.drawImage(off_image, 0, 0, this);
	}

}
