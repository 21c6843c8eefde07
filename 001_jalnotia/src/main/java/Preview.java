/*
 * Draws a sample string, centred on a filled and outlined background, in a chosen font, colour,
 * size and bold, italic or underline style. init reads these settings from applet parameters;
 * updatePreview takes the same settings as strings from a caller and repaints. Both map a font
 * name beginning with Arial or Times to the AWT names Helvetica and TimesRoman, and add the given
 * size to a base of 10. update rebuilds the Font from the stored fields on each paint, so
 * updatePreview only needs to set fields.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Preview extends Applet
{
	private static final Color BORDER_COLOR = Color.black;
	private static final String DEFAULT_FONT_FACE = "Helvetica";
	private static final int DEFAULT_FONT_SIZE = 10;
	private ColorFormater colorFormater;
	private Color bgColor;
	private Color fontColor;
	private Color defaultBgColor = Color.lightGray;
	private Color defaultFontColor = Color.black;
	private boolean bold = false;
	private boolean italic = false;
	private boolean underline = false;
	private int fontSize;
	private int fontStyle;
	private Font font;
	private FontMetrics fontMetrics;
	private String string;
	private String fontFace;

	public void init()
	{
		colorFormater = new ColorFormater();
		// compute backgroun color
		bgColor = colorFormater.getColor(getParameter("bgColor"));
		// This parameter also becomes the fallback colour that updatePreview uses when its
		// background string yields null.
		defaultBgColor = colorFormater.getColor(getParameter("defaultBgColor"));
		if (bgColor == null || bgColor.equals(""))
		{
			bgColor = defaultBgColor;
		}

		// compute font color
		fontColor = colorFormater.getColor(getParameter("fontColor"));

		// compute font size
		fontSize = DEFAULT_FONT_SIZE + AppletUtils.stringToInt(getParameter("fontSize"));

		// compute font name
		fontFace = getParameter("fontType");

		// The remaining prefixes collapse to the bare family name, so a value such as "Verdana
		// Bold" becomes "Verdana"; a name matching none of them is kept as given.
		if (fontFace.startsWith("Arial"))
			fontFace = "Helvetica";
		else if (fontFace.startsWith("Times"))
		    fontFace = "TimesRoman";
		else if (fontFace.startsWith("Courier"))
		    fontFace = "Courier";
		else if (fontFace.startsWith("Georgia"))
		    fontFace = "Georgia";
		else if (fontFace.startsWith("Verdana"))
		    fontFace = "Verdana";

		// compute default font color
		defaultFontColor = colorFormater.getColor(getParameter("defaultFontColor"));
		// The font colour falls back only when its own parameter gave no colour.
		if (fontColor == null)
		{
			fontColor = defaultFontColor;
		}

		// compute bold font
		if (getParameter("bold").toLowerCase().equals("true"))
		{
			bold = true;
		}
		else
		{
			bold = false;
		}

		// compute italic font
		if (getParameter("italic").toLowerCase().equals("true"))
		{
			italic = true;
		}
		else
		{
			italic = false;
		}

		// compute underline font
		if (getParameter("underline").toLowerCase().equals("true"))
		{
			underline = true;
		}
		else
		{
			underline = false;
		}

		// Both flags give BOLD|ITALIC, and one flag gives that style alone; underline is not a
		// Font style and is drawn as a line in update.
		if(!bold && !italic)
			fontStyle = Font.PLAIN;
		else
			fontStyle = (bold ? (italic ? Font.BOLD|Font.ITALIC : Font.BOLD) : Font.ITALIC);

		// create font
		font = new Font(fontFace, fontStyle, fontSize);

		fontMetrics = getFontMetrics(font);

		string = getParameter("previewString");
	}

	public void updatePreview(String bgColorString, String fontColorString, String fontFace, String fontSizeString,
	        String boldString, String italicString, String underlineString)
	{
		Color color = colorFormater.getColor(bgColorString);
		Color color1 = colorFormater.getColor(fontColorString);
		// A background string that gives no colour falls back to defaultBgColor from init.
		bgColor = (color != null ? color : defaultBgColor);

		this.fontFace = fontFace;
		if (this.fontFace.startsWith("Arial"))
			this.fontFace = "Helvetica";
		else if (this.fontFace.startsWith("Times"))
		    this.fontFace = "TimesRoman";
		else if (this.fontFace.startsWith("Courier"))
		    this.fontFace = "Courier";
		else if (this.fontFace.startsWith("Georgia"))
		    this.fontFace = "Georgia";
		else if (this.fontFace.startsWith("Verdana"))
		    this.fontFace = "Verdana";

		fontColor = color1 != null ? color1 : defaultFontColor;

		// The parsed value is an offset over 10 points, so an offset of 2 gives a 12-point font.
		fontSize = DEFAULT_FONT_SIZE + AppletUtils.stringToInt(fontSizeString);

		if (boldString.toLowerCase().equals("true"))
		{
			bold = true;
		}
		else
		{
			bold = false;
		}


		if (italicString.toLowerCase().equals("true"))
		{
			italic = true;
		}
		else
		{
			italic = false;
		}

		if (underlineString.toLowerCase().equals("true"))
		{
			underline = true;
		}
		else
		{
			underline = false;
		}

		if(!bold && !italic)
			fontStyle = Font.PLAIN;
		else
			fontStyle = (bold ? (italic ? Font.BOLD|Font.ITALIC : Font.BOLD) : Font.ITALIC);

		repaint();
	}

	public void paint(Graphics graphics)
	{
		update(graphics);
	}

	/**
	 * Overridden so the panel is painted without AWT first clearing it.
	 */
	public void update(Graphics graphics)
	{
		Dimension size = getSize();

		// The font is rebuilt here so that changes from updatePreview take effect on the next
		// repaint.
		font = new Font(fontFace, fontStyle, fontSize);
		fontMetrics = getFontMetrics(font);

		int string_width = fontMetrics.stringWidth(string);
		int string_height = fontMetrics.getHeight();

		graphics.setColor(bgColor);
		graphics.fillRect(0, 0, size.width, size.height);
		graphics.setColor(BORDER_COLOR);
		graphics.drawRect(0, 0, size.width - 1, size.height - 1);
		graphics.setColor(fontColor);
		graphics.setFont(font);
		// Centring example: a 200x40 panel with string width 60 and height 14 puts x at 100 - 30 =
		// 70 and the baseline at 20 + 7 - 4 = 23.
		graphics.drawString(string, size.width / 2 - string_width / 2, size.height / 2 + string_height / 2 - 4 );

		if (underline)
		{
			// The underline runs 2 pixels below the baseline, at y = 25 in the example above,
			// across the string's width.
			graphics.drawLine(size.width / 2 - string_width / 2, 	size.height / 2 + string_height / 2 - 2,
	        				  size.width / 2 + string_width / 2, 	size.height / 2 + string_height / 2 - 2);
		}

	}
}
