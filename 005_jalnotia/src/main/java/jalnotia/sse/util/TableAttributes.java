/*
 * Parses space-separated HTML-style name=value pairs into string fields with double quotes
 * removed. The width is split into a number and a unit flag, and align is mapped to "0", "1" or
 * "2". Names other than the five known ones are ignored, and a field whose name never appears
 * stays an empty string.
 */
package jalnotia.sse.util;

import jalnotia.util.Utils;

/**
 * 
 * This class parses a Table Attribute definition. 
 * eq: TABLE_START "$border=0 cellpadding=0 cellspacing=0 width=468$0|1|0|1|0|0|0|0|0|1|1|0#100,103,164,0,0,0,0,0,0,100,255,#1,1,2,0,0,0,0,0"
 * The attributes are like in HTML.
 */

public class TableAttributes{

	private String width;
	private String width_unit;
	private String align;
	private String cellpadding;
	private String cellspacing;
	private String border;


	/**
	 * Example: border=0 width="50%" align=center gives border "0", width "50", width_unit "1" and
	 * align "1".
	 */
	public TableAttributes(String			attributes) {
		width_unit="";
		width="";
		align="";
		cellpadding="";
		cellspacing="";
		border="";

		String[] table_attributes = Utils.split(attributes," ");
		for (int i=0 ; i<table_attributes.length ; i++){
			String[] tmp_tab = Utils.split(table_attributes[i],"=");
			// A name given twice keeps its last value, because each pair overwrites the field.
			if (tmp_tab[0].equals("width")){

				String table_width_str = Utils.replace(tmp_tab[1],"\"","");
				// The length check keeps an empty value from indexing at -1; width="468" gives
				// width "468" with unit "0".
				if (table_width_str.length() > 0 && table_width_str.charAt(table_width_str.length()-1) == '%') {
					width_unit="1";
					width=table_width_str.substring(0,table_width_str.length()-1);
				} else {
					width_unit="0";
					width=table_width_str;
				}

			} else if (tmp_tab[0].equals("align")){

				String table_align_str = Utils.replace(tmp_tab[1],"\"","");
				if (table_align_str.equals("left")){
					align = "0";
				} else if (table_align_str.equals("center")) {
					align = "1";
				} else {
					// Every other value, including right and uppercase LEFT or CENTER, maps to
					// "2".
					align = "2";
				}

			} else if (tmp_tab[0].equals("cellpadding")){
			
				cellpadding = Utils.replace(tmp_tab[1],"\"","");
			
			} else if (tmp_tab[0].equals("cellspacing")){
			
				cellspacing = Utils.replace(tmp_tab[1],"\"","");

			} else if (tmp_tab[0].equals("border")){
			
				border = Utils.replace(tmp_tab[1],"\"","");

			}
		}
		
	}

	public String getWidth(){
		return width;
	}

	public String getWidthUnit(){
		return width_unit;
	}

	public String getAlign(){
		return align;
	}

	public String getCellpadding(){
		return cellpadding;
	}

	public String getCellspacing(){
		return cellspacing;
	}
	
	public String getBorder(){
		return border;
	}

}
