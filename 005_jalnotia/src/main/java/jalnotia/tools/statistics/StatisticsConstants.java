/*
 * Shared colors and fonts for drawing statistics charts, with seriesPaints giving the colors for
 * successive data series.
 */
package jalnotia.tools.statistics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

public interface StatisticsConstants
{
   public static final Color BG_COLOR = new Color(0xee, 0xee, 0xee);
   public static final Font SMALL_FONT = new Font("Helvetica", Font.PLAIN, 7);
   /**
    * Tick labels reuse the 7-point small font.
    */
   public static final Font TICK_LABEL_FONT = SMALL_FONT;
   public static final Font LEGEND_FONT = new Font("Helvetica", Font.PLAIN, 9);
   public static final Font TITLE_FONT = new Font("Helvetica", Font.BOLD, 20);
   /**
    * Size 0, so text set in this font takes up no visible space.
    */
   public static final Font NO_TITLE_FONT = new Font("Helvetica", Font.BOLD, 0);
   /**
    * Twelve paints: a light and a dark blue-grey first, then ten standard AWT colors.
    */
   public static final Paint[] seriesPaints = { new Color(200, 200, 255),
                                                new Color(110, 110, 150),
                                                Color.red, Color.blue,
                                                Color.green, Color.cyan,
                                                Color.magenta, Color.lightGray,
                                                Color.orange, Color.black,
                                                Color.yellow, Color.pink };
}
