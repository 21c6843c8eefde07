/*
 * Builds an AWT applet for editing a table's width, border, spacing, padding, alignment and cell
 * layout, all seeded from applet parameters. init parses the cells, structure, columns and
 * unused_cells strings with split and hands the arrays to a Table component. Focus listeners in
 * sibling classes read the text fields and write accepted numbers back into the package-visible
 * *_value fields. Item listeners forward unit and alignment changes to tb and keep the table and
 * cell units from ending as cell index 0 with table index 1. The getters serialize the editor and
 * tb state, so they require init to have run.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

public class TableEditoria extends Applet {

        /**
         * These hold the last accepted numbers. init sets them from parameters, with -1 when a
         * parameter is missing or not numeric. The focus listeners overwrite them only with values
         * they accept, so getTableStructure reports these values rather than the raw field text.
         */
        int width_value;
        int border_value;
        int cellspacing_value;
        int cellpadding_value;

        private Button ok_button;
        private Frame message_parent;
        /**
         * A single non-modal dialog is shared by every validation listener: each one sets
         * user_message, packs the dialog and shows it. The OK button only hides it.
         */
        Dialog message;
        private Label label;
        private Label cell_width;
        Label user_message;

        /**
         * Created in init. Every item listener and getter delegates to it, so none of them may run
         * before init.
         */
        Table tb;

        TextField table_width;
        TextField cellspacing;
        TextField cellpadding;
        TextField border;

        private Choice table_unit;
        private Choice table_align;
        private Choice cell_unit;
        private Choice cell_halign;
        private Choice cell_valign;

        private ColorFormater colorFormater;

	private Color bgColor;

	/**
	 * Builds all components before registering any listener, because the listeners refer to tb,
	 * cell_unit and table_unit.
	 */
	public synchronized void init() {
		

		colorFormater = new ColorFormater();

                String color = this.getParameter("bgColor");
                // A missing or empty bgColor parameter falls back to #CCCCCC. The resulting colour
                // is also reused for the inner table panel.
                if(color == null || color.equals("")) color = "#CCCCCC";
                bgColor = colorFormater.getColor(color);
                setBackground(bgColor);

                // stringToInt turns a missing or non-numeric parameter into -1, which then also
                // appears as the initial text of the matching field.
                width_value = stringToInt(this.getParameter("table_width"));
                border_value = stringToInt(this.getParameter("border"));
                cellspacing_value = stringToInt(this.getParameter("cellspacing"));
                cellpadding_value = stringToInt(this.getParameter("cellpadding"));

		setFont(new Font("Helvetica", Font.PLAIN, 12));

		GridBagLayout top_container_grid = new GridBagLayout();
		GridBagConstraints top_container_const = new GridBagConstraints();

		Panel top_container = new Panel();
		top_container.setLayout(top_container_grid);
		top_container.setSize(400, 500);

		// Table selection area.

		GridBagLayout select_grid = new GridBagLayout();
		GridBagConstraints select_const = new GridBagConstraints();

		Panel top = new Panel();
		top.setLayout(select_grid);

		select_const.fill = GridBagConstraints.BOTH;
		select_const.insets = new Insets(2, 10, 2, 10);
		select_const.anchor = GridBagConstraints.WEST;
		select_const.gridwidth = 3;

		// The second argument 0 is Label.LEFT, and every label here uses it.
		Label table_width_label = new Label(this.getParameter("table_width_label"), 0);
		select_grid.setConstraints(table_width_label, select_const);
		top.add(table_width_label);

		table_width = new TextField(""+width_value+"", 5);
		select_grid.setConstraints(table_width, select_const);
		top.add(table_width);

		// Table unit selection.
		select_const.fill = GridBagConstraints.NONE;
		// REMAINDER makes the unit choice the last component of its grid row, so the alignment
		// label starts a new row.
		select_const.gridwidth = GridBagConstraints.REMAINDER;

		table_unit = new Choice();
		table_unit.addItem(this.getParameter("unit_pixel_option"));
		table_unit.addItem(this.getParameter("unit_pros_option"));
		select_grid.setConstraints(table_unit, select_const);
		top.add(table_unit);
		// Choice.select needs an index within the item list, so table_width_unit must be 0 or 1.
		// Index 1 is the one that getTableStructure writes as %.
		table_unit.select(stringToInt(this.getParameter("table_width_unit")));

		// Table alignment.
		select_const.gridwidth = 4;
		
		Label table_align_label = new Label(
      this.getParameter("table_align_label"), 0);
		select_grid.setConstraints(table_align_label, select_const);
		top.add(table_align_label);

		table_align = new Choice();
		table_align.addItem(this.getParameter("align_left_option"));
		table_align.addItem(this.getParameter("align_center_option"));
		table_align.addItem(this.getParameter("align_right_option"));
		select_grid.setConstraints(table_align, select_const);
		top.add(table_align);
		table_align.select(stringToInt(this.getParameter("table_align")));

		// Table border.
		
		Label border_label = new Label(this.getParameter("border_label"), 0);
		select_grid.setConstraints(border_label, select_const);
		top.add(border_label);

		// REMAINDER closes the row after the border field.
		select_const.gridwidth = GridBagConstraints.REMAINDER;
		select_const.fill = GridBagConstraints.NONE;
		select_const.anchor = GridBagConstraints.EAST;

		border = new TextField(""+border_value+"", 5);
		select_grid.setConstraints(border, select_const);
		top.add(border);

		// Cellspacing.

		select_const.gridwidth = 4;
		select_const.anchor = GridBagConstraints.WEST;
		Label cellspacing_label = new Label(this.getParameter("cellspacing_label"), 0);
		select_grid.setConstraints(cellspacing_label, select_const);
		top.add(cellspacing_label);

		select_const.fill = GridBagConstraints.NONE;
		// Cellspacing and cellpadding keep gridwidth 4 until cellpadding ends the row with
		// REMAINDER.
		cellspacing = new TextField(""+cellspacing_value+"", 5	);
		select_grid.setConstraints(cellspacing, select_const);
		top.add(cellspacing);

		// Cellpadding.

		Label cellpadding_label = new Label(this.getParameter("cellpadding_label"), 0);
		select_grid.setConstraints(cellpadding_label, select_const);
		top.add(cellpadding_label);

		select_const.gridwidth = GridBagConstraints.REMAINDER;
		cellpadding = new TextField(""+cellpadding_value+"", 5	);
		select_grid.setConstraints(cellpadding, select_const);
		top.add(cellpadding);
		
		// Add top to top container.

		top_container_const.fill = GridBagConstraints.BOTH;
		top_container_const.gridwidth = 1;
		top_container_const.gridheight = 1;
		top_container_const.gridx = 0;
		top_container_const.gridy = 0;
		top_container_grid.setConstraints(top, top_container_const);
		top_container.add(top);

		// Table specification area.

		Panel center = new Panel(new BorderLayout());

		// Set empty borders.

		center.add("North", new Label(""));
		center.add("East", new Label(""));
		center.add("South", new Label(""));
		center.add("West", new Label(""));

		// Table container grid.

		GridBagLayout table_container_grid = new GridBagLayout();
		GridBagConstraints table_container_const = new GridBagConstraints();

		Panel table = new Panel();
		table.setLayout(table_container_grid);
                table.setBackground(bgColor);

		// Cell names.
                
                Hashtable cell_names = new Hashtable();
		// Each name is stored under product_ plus its 1-based position. For example, "A|B" gives
		// product_1=A and product_2=B.
		String[] cell_tab = this.split(this.getParameter("cells"), "|");
                for(int i = 1; i - 1 < cell_tab.length; i++){
                        cell_names.put("product_"+i+"", cell_tab[i - 1]);
                }

		// Cell table.

		int cell_table[][][] = new int[cell_tab.length + 1][cell_tab.length + 1][10];
		
                // Only the first three of the ten slots per cell start at -1, and slots 3 to 9
                // keep Java's default of 0. Both outer dimensions are the cell count plus one, so
                // structure may have at most that many rows and cells per row.
                for( int i = 0; i < cell_tab.length + 1; i++)
                        for( int j = 0; j < cell_tab.length + 1; j++)
                                for(int k = 0; k < 3; k++)
                                       cell_table[i][j][k] = -1;

                // Rows are separated by $, cells by # and values by |, and each cell needs at
                // least five values. For example, "0|1|2|3|4#5|6|7|8|9" fills
                // cell_table[0][0][0..4] with 0..4 and cell_table[0][1][0..4] with 5..9.
                String[] rows = split(this.getParameter("structure"), "$");
                
                for(int i = 0; i < rows.length; i++){
                    String[] cells = split(rows[i], "#");
                    
                    for(int j = 0; j < cells.length; j++){
                    	String[] values = split(cells[j], "|");
                    	cell_table[i][j][0] = stringToInt(values[0]);
                    	cell_table[i][j][1] = stringToInt(values[1]);
                    	cell_table[i][j][2] = stringToInt(values[2]);
                    	
                    	cell_table[i][j][3] = stringToInt(values[3]);
                    	cell_table[i][j][4] = stringToInt(values[4]);
                    }
                }

		// Columns.

		String[] cols = split(
			this.getParameter("columns"), "|");
  
                // Non-numeric column entries become -1 through stringToInt.
                int[] columns = new int[cols.length];
                for(int i = 0; i < columns.length; i++)
                        columns[i] = stringToInt(cols[i]);

		// Unused cells.

		String[] unused_cells_tmp = split(
			this.getParameter("unused_cells"), "|");

                // unused_cells is parsed the same way, with each non-numeric entry turned into -1.
                int[] unused_cells = new int[unused_cells_tmp.length];
                for(int i = 0; i < unused_cells_tmp.length; i++)
                        unused_cells[i] = stringToInt(unused_cells_tmp[i]);

		// Make Table.

		tb = new Table(
			this,				// applet
			columns,			// initial columns
		 	unused_cells,		// unused cells
			cell_names,			// labels
			cell_table,			// cells
			rows.length,		// rows
			width_value,		// max width
			stringToInt(this.getParameter("table_width_unit")),
			stringToInt(this.getParameter("cell_width_unit")));
		// rows.length passes the number of structure rows actually read. width_value and both unit
		// parameters match what the top controls show, so tb starts consistent with them.
		table_container_const.fill = GridBagConstraints.NONE;
		table_container_const.gridwidth = GridBagConstraints.REMAINDER;
		table_container_grid.setConstraints(tb, table_container_const);
		table.add(tb);

		// Width, alignment & unit selection.

		GridLayout cell_select_grid = new GridLayout(2, 4);

		// The 2 x 4 grid fills row by row. The first row holds the width label, the width display,
		// the unit choice and a blank spacer. The second holds the horizontal and vertical
		// alignment label/choice pairs.
		Panel cell_select = new Panel();
		cell_select.setLayout(cell_select_grid);

		cell_select_grid.setVgap(10);
		cell_select_grid.setHgap(10);

		Label cell_width_label = new Label(this.getParameter("cell_width_label"), 0);
		cell_select.add(cell_width_label);
                cell_width = new Label();
		cell_select.add(cell_width);

		cell_unit = new Choice();
		cell_unit.addItem(this.getParameter("unit_pixel_option"));
		cell_unit.addItem(this.getParameter("unit_pros_option"));
		cell_select.add(cell_unit);
		// cell_width_unit must be 0 or 1 for the same reason as table_width_unit.
		cell_unit.select(stringToInt(this.getParameter("cell_width_unit")));

		// This spacer is the fourth cell of the first row and pushes the halign controls onto the
		// second row.
		cell_select.add(new Label());

		Label cell_halign_label = new Label(this.getParameter("cell_halign_label"), 0);
		cell_select.add(cell_halign_label);

		// Neither alignment choice gets an initial select, so each starts on its first item until
		// updateCellAligns sets it.
		cell_halign = new Choice();
		cell_halign.addItem(this.getParameter("align_left_option"));
		cell_halign.addItem(this.getParameter("align_center_option"));
		cell_halign.addItem(this.getParameter("align_right_option"));
		cell_select.add(cell_halign);

		Label cell_valign_label = new Label(this.getParameter("cell_valign_label"), 0);
		cell_select.add(cell_valign_label);

		cell_valign = new Choice();
		cell_valign.addItem(this.getParameter("valign_top_option"));
		cell_valign.addItem(this.getParameter("valign_middle_option"));
		cell_valign.addItem(this.getParameter("valign_bottom_option"));
		cell_select.add(cell_valign);

		// Add cell selection to table container.

		table_container_const.insets = new Insets(5, 5, 0, 5);
		table_container_const.fill = GridBagConstraints.BOTH;
		// RELATIVE places the cell controls next to the last component of the row instead of
		// ending it.
		table_container_const.gridwidth = GridBagConstraints.RELATIVE;
		table_container_grid.setConstraints(cell_select, table_container_const);
		table.add(cell_select);

		// Add table container to table specification area.

		center.add("Center", table);

		// Add table spec to top container.

		top_container_const.gridx = 0;
		top_container_const.gridy = 1;
		top_container_grid.setConstraints(center, top_container_const);
		top_container.add(center);

		// Add top container to applet.

		this.add(top_container);

		// Dialog

		message_parent = new Frame();
		// An unshown Frame serves as the dialog's owner. The false argument makes the dialog
		// non-modal, so the applet stays usable while it is open.
		message = new Dialog(message_parent, "", false);

		GridBagLayout dialog_layout = new GridBagLayout();
		GridBagConstraints dialog_const = new GridBagConstraints();

		message.setLayout(dialog_layout);

		dialog_const.insets = new Insets(15, 20, 5, 20);
		dialog_const.gridwidth = GridBagConstraints.REMAINDER;

		user_message = new Label();
		dialog_layout.setConstraints(user_message, dialog_const);
		message.add(user_message);

		// The padding spaces widen the button around the parameter text.
		ok_button = new Button("   "+this.getParameter("close_button")+"   ");
		dialog_layout.setConstraints(ok_button, dialog_const);
		message.add(ok_button);
		message.setVisible(false);

		// Listeners.

		ok_button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					message.setVisible(false);
				}
			}
		);

		// Unlike the other three fields, width also pushes accepted values into tb.
		table_width.addFocusListener(new TableWidthFocusListener(this));

		// Logical connection between cell unit and table width.

		table_unit.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {

					// Switching the table to index 1 while cells use index 0 first moves the cell
					// unit to 1 and tells tb, then reports the table unit. Choice.select fires no
					// item event, so this does not trigger the cell_unit listener.
					if(cell_unit.getSelectedIndex() == 0 &&
						 table_unit.getSelectedIndex() == 1){
						cell_unit.select(1);
						tb.changeCellUnit(cell_unit.getSelectedIndex());
					}

					tb.changeTableUnit(table_unit.getSelectedIndex());
				}
			}
		);

		border.addFocusListener(new TableBorderFocusListener(this));

		cellspacing.addFocusListener(new TableCellspacingFocusListener(this));

		cellpadding.addFocusListener(new TableCellpaddingFocusListener(this));

		// Logical connection between cell unit and table width.

		cell_unit.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {

					// This mirrors the table_unit rule. Picking cell index 0 while the table uses
					// index 1 resets the table to 0 before tb learns the new cell unit.
					if(cell_unit.getSelectedIndex() == 0 && 
						 table_unit.getSelectedIndex() == 1){
						table_unit.select(0);
						tb.changeTableUnit(table_unit.getSelectedIndex());
					}

					tb.changeCellUnit(cell_unit.getSelectedIndex());
				}
			}
		);

		cell_halign.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					tb.changeCellHalign(cell_halign.getSelectedIndex());
				}
			}
		);

		cell_valign.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					tb.changeCellValign(cell_valign.getSelectedIndex());
				}
			}
		);
	}

        /**
         * A null or non-numeric string gives -1. A literal negative number such as "-1" is
         * indistinguishable from a failure, which is why the listeners treat negatives as invalid.
         */
        public int stringToInt(String str){
                 int numb = -1;
		 try{numb = Integer.parseInt(str);
		 } catch(NumberFormatException e){}
                
                 return numb;
        }
    	/**
    	 * Splits on a one-character delimiter and keeps empty pieces, including trailing ones. For
    	 * example, "a||b|" gives "a", "", "b" and "". An empty string gives one empty element, and
    	 * a null string gives null through the catch.
    	 */
    	public static String[] split(String string, String split){
		try{
	        	int values = 1, charCount = 0, tableCount = 0;
		        String[] template;

		        // The first pass counts delimiters, so the array holds that count plus one.
		        for(int i = 0; i < string.length(); i++){
		                if(string.substring(i, i+1).equals(split)) values++;
		        }

		        template = new String[values];
		        // With no delimiter, the whole string stays as the only element.
		        template[tableCount] = string.substring(charCount);

		        for(int i = 0; i < string.length(); i++){
                		if(string.substring(i, i+1).equals(split)){
		                        // Each match trims the current slot to the text before the
		                        // delimiter and provisionally fills the next slot with everything
		                        // after it. For "a|b", slot 0 becomes "a" and slot 1 becomes "b".
		                        template[tableCount] = string.substring(charCount, i);
		                        template[tableCount+1] = string.substring(i+1);
		                        charCount = i+1;
		                        tableCount++;
		                }
		        }
		        return template;
		}catch(Exception e){
			return null;
		}
	}

        // Cell width update.

        public void updateWidth(int width){
                // Only this method writes the cell width label, and nothing in this class reads it
                // back.
                cell_width.setText(""+width+"");
        }

        /**
         * Choice.select fires no item event, so setting the choices here does not call back into
         * tb.
         */
        public void updateCellAligns(int halign, int valign){
                cell_halign.select(halign);
                cell_valign.select(valign);
        }

        // Get table structure from editor.

        public String getTableStructure(){

                // tb builds the cell amounts, columns and unused cells strings, and the editor
                // adds its own stored numbers.
                String table_unit_value = "";
                String cell_amounts = tb.getCellAmounts();
                String columns = tb.getColumns();
                String unused_cells = tb.getUnusedCells();

                if(table_unit.getSelectedIndex() == 1) table_unit_value = "%";

                // For example, width 80 with the table unit at index 1, padding 2, spacing 1 and
                // border 0 gives width="80%" cellpadding="2" cellspacing="1" border="0"$ followed
                // by amounts#columns#unused.
                return "width=\""+width_value+table_unit_value+"\" cellpadding=\""+cellpadding_value+"\" cellspacing=\""+cellspacing_value+"\" border=\""+border_value+"\"$"+cell_amounts+"#"+columns+"#"+unused_cells;
        }

        /**
         * Index 0 maps to left, 1 to center and any other index to right, giving for example
         * align="center".
         */
        public String getTableStyle(){
                String table_align_value = "";
                int table_align_index = table_align.getSelectedIndex();

                if(table_align_index == 0) table_align_value = "left";
                else if(table_align_index == 1) table_align_value = "center";
                else table_align_value = "right";

                return "align=\""+table_align_value+"\"";
        }

	/**
	 * Both getters delegate to tb unchanged.
	 */
	public String getCellDefinitions(){
		return tb.getCellDefinitions();
	}

	public String getUnusedCells(){
		return tb.getUnusedCells();
	}

    	/**
    	 * Hands a new editor and the command-line arguments to AppletHost.show.
    	 */
    	public static void main(String[] args) throws Exception {
    		AppletHost.show(new TableEditoria(), args);
    	}
}
