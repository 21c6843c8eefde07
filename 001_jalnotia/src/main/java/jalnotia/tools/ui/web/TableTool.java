package jalnotia.tools.ui.web;

import org.apache.ecs.Element;
import org.apache.ecs.html.B;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Makes the tables of the admin pages: an inner table of rows, framed by an outer table. The
 * inner table's background shows between the cells as grid lines.
 */
public class TableTool
{
    static final String FRAME_COLOR = "#000000";
    static final String LINE_COLOR = "#A0A0A0";
    static final String HEADER_COLOR = "#CECBCE";
    static final String SECOND_HEADER_COLOR = "#DDDDDD";
    static final String ROW_COLOR = "#FFFFFF";
    static final String ZEBRA_COLOR = "#EEEEEE";

    private boolean zebra;
    private int rows;
    private int cellSpacing = 1;
    private int cellPadding = 3;

    public TableTool()
    {
    }

    /**
     * Sets the inner table's cell spacing (the width of the grid lines) and cell padding.
     */
    public TableTool(int cellSpacing, int cellPadding)
    {
        this.cellSpacing = cellSpacing;
        this.cellPadding = cellPadding;
    }

    /**
     * With zebra on, every second row from getRow gets a darker background.
     */
    public void setZebra(boolean zebra)
    {
        this.zebra = zebra;
    }

    /**
     * Starts the zebra colours again from the first row.
     */
    public void reset()
    {
        rows = 0;
    }

    public Table getInnerTable()
    {
        return new Table().setBorder(0).setCellSpacing(cellSpacing).setCellPadding(cellPadding).setWidth("100%").setBgColor(LINE_COLOR);
    }

    /**
     * Frames the element (normally an inner table) with a thin line.
     */
    public Table getOuterTable(Element inner)
    {
        return new Table().setBorder(0).setCellSpacing(0).setCellPadding(1).setBgColor(FRAME_COLOR)
            .addElement(new TR().addElement(new TD().addElement(inner)));
    }

    public TR getHeaderRow()
    {
        return new TR().setBgColor(HEADER_COLOR);
    }

    /**
     * A header row with one bold cell spanning the columns.
     */
    public TR getHeaderRow(String text, int colSpan)
    {
        return getHeaderRow().addElement(new TD().setColSpan(colSpan).addElement(new B(text)));
    }

    /**
     * A header row with a bold cell for each text.
     */
    public TR getHeaderRow(String[] texts)
    {
        return addCells(getHeaderRow(), texts);
    }

    public TR getSecondHeaderRow()
    {
        return new TR().setBgColor(SECOND_HEADER_COLOR);
    }

    public TR getSecondHeaderRow(String[] texts)
    {
        return addCells(getSecondHeaderRow(), texts);
    }

    private TR addCells(TR row, String[] texts)
    {
        for (int i = 0; i < texts.length; i++)
        {
            row.addElement(new TD().addElement(new B(texts[i])));
        }
        return row;
    }

    /**
     * A body row.
     */
    public TR getRow()
    {
        return new TR().setBgColor(zebra && rows++ % 2 == 1 ? ZEBRA_COLOR : ROW_COLOR);
    }
}
