/*
 * Splits a table structure definition into its sections. '#' separates three sections, and the
 * first is split on '$' into attribute text and a '|' list of cell amounts parsed as ints. The
 * second and third sections are kept as raw strings for the column widths and unused cells.
 * getTableAttributes parses the attribute text on demand, and getAlign is a standalone helper for
 * a single name=value pair.
 */
package jalnotia.sse.util;

import java.util.StringTokenizer;

import jalnotia.util.Utils;

/**
 * 
 * This class parser table structure definition. 
 * Definition looks as folows:
 * TABLE_START "$attributes$1|0|2|1|0|0|0|0|0|0|1#-1,30,60,-1,-1,-1,-1,-1,-1,60,-1,60#1|1|1|1|1|1|1|1|1|1"
 */

public class TableStructureDefinitionParser{

	private static final String ALIGN = "align";
	private static final String LEFT = "left";
	private static final String CENTER = "center";
	private static final String RIGHT = "right";
	
	private String attributes;
	private int[] cell_amounts;

	private String columns;
	private String unused_cells;


	public TableStructureDefinitionParser(String structure) {
		attributes="";
		columns="";
		unused_cells="";

		// At least three '#' sections and a '$' in the first are required; fewer pieces make the
		// array indexing below throw.
		String[] parts = Utils.split(structure,"#");

		String[] tmp_1 = Utils.split(parts[0],"$");
		attributes=tmp_1[0];

		String[] tmp_2 = Utils.split(tmp_1[1],"|");
		cell_amounts = new int[tmp_2.length];
		for (int i=0 ; i<cell_amounts.length ; i++ ){
		
			int numb = 0;
			try {
				// An amount that is not numeric counts as zero, so the pieces "1", "x" and "2"
				// become {1, 0, 2}.
				numb = Integer.parseInt(tmp_2[i]);
			} catch (java.lang.NumberFormatException e) {
				// non-numeric amounts count as 0
			}
			cell_amounts[i]=numb;
		
		}

		columns = parts[1];
		unused_cells = parts[2];

	}

	public String getAttributes(){
		return attributes;
	}

	/**
	 * Returns the parser's own array, not a copy, so callers that modify it change this parser's
	 * state.
	 */
	public int[] getCellAmounts(){
		return cell_amounts;
	}

	public String getColumnWidths(){
		return columns;
	}

	public String getUnusedCells(){
		return unused_cells;
	}

	/**
	 * Builds a new TableAttributes from the stored text on every call.
	 */
	public TableAttributes getTableAttributes(){
		return new TableAttributes(attributes);
	}
	
	public static String getAlign(String attribute){
		String align = "";
		String attributeName = "";
		String alignStr = "";
		StringTokenizer strt = new StringTokenizer(attribute, "=");

		// StringTokenizer skips empty tokens, so input such as align= or a pair without '=' has
		// fewer than two tokens and gives "".
		if (strt.countTokens() > 1){
			attributeName = strt.nextToken().trim();
			if ((attributeName.equals(ALIGN) || attributeName.equals(ALIGN.toUpperCase()))){ 
				alignStr = Utils.replace(strt.nextToken().trim(), "\"", "");
				// Only all-lowercase or all-uppercase spellings match: align="CENTER" gives "1",
				// while Center or any other name gives "".
				if ((alignStr.equals(LEFT) || alignStr.equals(LEFT.toUpperCase())))
					align = "0";
				else if ((alignStr.equals(CENTER) || alignStr.equals(CENTER.toUpperCase())))
					align = "1";
				else if ((alignStr.equals(RIGHT) || alignStr.equals(RIGHT.toUpperCase())))
					align = "2";
			}
		}

		return align;
	}

}
