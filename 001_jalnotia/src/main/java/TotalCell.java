/*
 * A fixed-size AWT canvas that draws one bordered box near its right edge, with the given text
 * centred inside it. Clicking inside the box toggles a focus flag. After every click the listener
 * calls the shared TableStructure: first deSelectAll, then updateValues with this cell's style
 * when focused, or clearValues when not. Painting always goes through an off-screen image.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TotalCell extends Canvas {

    /**
     * Toggled only by CellListener. It decides whether the blue outline is drawn and whether tbs
     * gets this cell's style or has its values cleared.
     */
    boolean hasFocus = false;

    private String[] style;
    private TableStructure tbs;

    private Image offImage;
    private Graphics offG;

    private String text;


    /**
     *
     * @param controller TableCellStyleSelector
     * @param text String ,the text of this TotalCell class object
     * @param tbs TableStructure
     * @param style String[]
     */
    public TotalCell(TableCellStyleSelector controller, String text,
                     TableStructure tbs, String[] style) {
        this.text = text;
        this.tbs = tbs;
        this.style = style;

        // Matches CANVAS_WIDTH and CANVAS_HEIGHT, which update uses for its off-screen image.
        setSize(490, 35);

        addMouseListener(new CellListener(this));
    }

    public void setStyle(String[] s) {
        style = s;
    }


    public String[] getStyle() {
        return style;
    }


    /**
     * Sends painting through update, so paint and repaint both draw via the same off-screen
     * buffer.
     */
    public void paint(Graphics g) {
        update(g);
    }


    private final int CANVAS_WIDTH = 490;
    private final int CANVAS_HEIGHT = 35;
    private final int RIGHT_MARGIN = 20;
    private final int CELL_WIDTH = 100;
    private final int CELL_HEIGHT = 33;

    /**
     * Overrides Canvas.update, which by default clears the background before painting. This
     * version builds a new off-screen image on every call, draws into it, and copies it to the
     * screen with a single drawImage.
     */
    public void update(Graphics g) {

        offImage = createImage(CANVAS_WIDTH, CANVAS_HEIGHT);
        offG = offImage.getGraphics();
        // 490 - 20 - 100 = 370, so the box spans x = 370 to 470.
        int start_x = CANVAS_WIDTH - RIGHT_MARGIN - CELL_WIDTH; // last cell
        Color cell_bg = new Color(220, 220, 220);

        offG.setColor(cell_bg);
        offG.draw3DRect(start_x, 2, CELL_WIDTH, CELL_HEIGHT, true);

        if (hasFocus) {
            offG.setColor(Color.blue);
            offG.drawRect(start_x, 2, CELL_WIDTH, CELL_HEIGHT);
        }
        offG.setColor(Color.black);
        offG.drawRect(start_x - 1, 1, CELL_WIDTH + 2, CELL_HEIGHT);

        FontMetrics fm = offG.getFontMetrics();
        // Centres the text: x = 420 minus half the text width; the baseline is at 17 plus half the
        // font height.
        offG.drawString(text, (start_x + (CELL_WIDTH / 2)) -
                        (fm.stringWidth(text) / 2), (CELL_HEIGHT / 2 + 1) +
                        (fm.getHeight() / 2));
        g.drawImage(offImage, 0, 0, this);
    }

    static class CellListener extends MouseAdapter {

        private final TotalCell cell;


        CellListener(TotalCell cell) {
            this.cell = cell;
        }

        public void mouseClicked(MouseEvent me) {

            int start_x = cell.CANVAS_WIDTH - cell.RIGHT_MARGIN -
                          cell.CELL_WIDTH; // last cell
            int endX = start_x + cell.CELL_WIDTH;

            int x = me.getX();
            int y = me.getY();
            // The bounds are strict, so a click at exactly x = 370 or x = 470 does not toggle. The
            // y value is read but never tested.
            if ((x > start_x) && (x < endX)) {
                cell.hasFocus = !cell.hasFocus;
            }
            // This runs on every click, even one outside the box. Values are then re-applied or
            // cleared according to the current focus.
            cell.tbs.deSelectAll();
            if (cell.hasFocus) {
                cell.tbs.updateValues(cell.style);
            }
            if (!cell.hasFocus) {
                cell.tbs.clearValues();
            }
            cell.repaint();
        }
    }
}
