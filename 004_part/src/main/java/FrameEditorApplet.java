import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * An applet that allows users to define a floating shop frame.
 * <p>
 * Parameters:
 * <p>
 * <code>leftframe_value, topframe_value, bottomframe_value</code> - define the
 * sizes of the frames. The values can either be integers or in percent, which
 * gets scaled properly for the used resolution.
 * <p>
 * <code>leftframe_label, topframe_label, bottomframe_label, framemode_label</code>
 * - labels to be used before each input.
 * <p>
 * <code>bgColor, leftframe_color, topframe_color, bottomframe_color, shopframe_color</code>
 * - colors for the applet background and for each area.
 * <p>
 * <code>framemode_value</code> 1 = the left frame is drawn over the top and
 * bottom frames. 2 = the top and bottom frames are drawn over the left frame.
 */
public class FrameEditorApplet extends Applet {
	/** Special colors */
	private static final Color BORDER_COLOR = Color.black;

	/** Color utilities */
	private ColorFormater colorFormater;

	/** Applet BG color */
	private Color bgColor;
	/** TextFields/UserInputs*/
	TextField[] inputs;
	/** Labels for the UserInputs.*/
	Label[] labels;
	/** Colors for each frame area. */
	Color[] colors;

	/** Initialization values for TextFields, make restore easier */
	String[] init_values;

	/** Initialization values for framemode, make restore easier */
	int init_framemode;

	/** sets the framemode. 1 is default */
	int framemode = 1;

	/** paint table */
	FrameViewCanvas view;

	/** Main screen size */
	private int screenWidth = 800;
	private int screenHeight = 600;

	/** Choice for screen resolutions */
	Choice screen;

	/** reset button */
	Button reset;

	/** layout radio boxes for mode selection  */
	CheckboxGroup cbg;
	
	/** layout radio box  */
	Checkbox box1;
	/** layout radio box  */
	Checkbox box2;

	/**
	 *  Reads the applet parameters and builds the user interface.
	 */
	public void init() {
		this.colorFormater = new ColorFormater();

		String bgColorStr = getParameter("bgColor");
		if (bgColorStr == null || bgColorStr.equals(""))
			bgColorStr = "#CCCCCC";
		this.bgColor = this.colorFormater.getColor(bgColorStr);
		setBackground(this.bgColor);

		this.inputs = new TextField[3];
		this.init_values = new String[3];
		this.labels = new Label[4];
		this.colors = new Color[4];

		this.inputs[0] = new TextField(3);
		this.inputs[1] = new TextField(3);
		this.inputs[2] = new TextField(3);

		FrameEditListener l = new FrameEditListener(this);
		for (int i = 0; i < this.inputs.length; ++i)
			this.inputs[i].addFocusListener(l);

		this.labels[0] = new Label(getParameter("leftframe_label"));
		this.labels[1] = new Label(getParameter("topframe_label"));
		this.labels[2] = new Label(getParameter("bottomframe_label"));
		this.labels[3] = new Label(getParameter("framemode_label"));

		this.inputs[0].setText(getParameter("leftframe_value"));
		this.inputs[1].setText(getParameter("topframe_value"));
		this.inputs[2].setText(getParameter("bottomframe_value"));
		// These are captured after the parameters are set, so Reset returns to the applet
		// parameters.
		for (int i = 0; i < this.inputs.length; ++i)
			this.init_values[i] = this.inputs[i].getText();

		this.colors[0] = this.colorFormater.getColor(getParameter("leftframe_color"));
		this.colors[1] = this.colorFormater.getColor(getParameter("topframe_color"));
		this.colors[2] = this.colorFormater.getColor(getParameter("bottomframe_color"));
		this.colors[3] = this.colorFormater.getColor(getParameter("shopframe_color"));

		// Colors that could not be read fall back to the background color.
		for (int i = 0; i < this.colors.length; ++i)
			if (this.colors[i] == null)
				this.colors[i] = this.bgColor;

		// A missing or non-numeric parameter makes parseInt throw, and framemode keeps its default
		// of 1.
		try {
			this.framemode = Integer.parseInt(getParameter("framemode_value"));
		} catch (NumberFormatException nfe) {
			System.out.println("Framemode incorrectly defined, using default. framemode=" + getParameter("framemode_value"));
		}
		// This is captured after parsing so Reset restores the mode actually in use.
		this.init_framemode = this.framemode;

		this.screen = new Choice();
		this.screen.add("640x480");
		this.screen.add("800x600");
		this.screen.add("1024x768");
		this.screen.add("1280x1024");
		this.screen.select("800x600");
		this.screen.addItemListener(l);

		this.reset = new Button();
		this.reset.setLabel("Reset");
		this.reset.addActionListener(l);

		this.view = new FrameViewCanvas(this);
		this.view.addMouseMotionListener(l);
		this.view.addMouseListener(l);

		this.cbg = new CheckboxGroup();

		// The labels end in " 1" and " 2"; updateScreen reads the mode back from that last
		// character.
		this.box1 = new Checkbox(getParameter("framemode_label") + " 1", this.cbg, (this.framemode == 1 ? true : false));
		this.box2 = new Checkbox(getParameter("framemode_label") + " 2", this.cbg, (this.framemode == 2 ? true : false));
		this.box1.addItemListener(l);
		this.box2.addItemListener(l);

		setLayout(new BorderLayout());

		Container top = new Panel();

		top.add(this.labels[0]);
		top.add(this.inputs[0]);
		top.add(this.labels[1]);
		top.add(this.inputs[1]);
		top.add(this.labels[2]);
		top.add(this.inputs[2]);

		Container bot = new Panel();
		bot.add(this.box1);
		bot.add(this.box2);
		bot.add(this.reset);

		add(top, "North");
		add(this.view, "Center");
		add(bot, "South");
	}

	/**
	 *  Get pixelsize of an input, based on the view size.
	 */
	int getViewPixels(int inputIndex) {
		int xl = 0;
		int yl = 0;
		int x = 0;
		int y = 0;
		String str = this.inputs[inputIndex].getText();
		// The left frame scales by width; top and bottom both scale by height.
		if (inputIndex == 0) {
			xl = this.screenWidth;
			yl = this.view.getSize().width;
		} else if (inputIndex == 1) {
			xl = this.screenHeight;
			yl = this.view.getSize().height;
		} else {
			xl = this.screenHeight;
			yl = this.view.getSize().height;
		}

		if (str.indexOf("%") != -1) {
			int perc = 0;
			try {
				// The '%' is taken to be the last character, so "25%" parses as 25. Any other text
				// leaves perc at 0, which draws the frame at zero size.
				perc = Integer.parseInt(str.substring(0, str.length() - 1));
			} catch (NumberFormatException nfe) {
				System.out.println("Bad value in " + inputIndex);
			}
			x = (int) ((double) xl * ((double) perc / 100d));
		} else {
			x = 0;
			try {
				x = Integer.parseInt(str);
			} catch (NumberFormatException nfe) {
				System.out.println("Bad value in " + inputIndex);
			}
		}

		// Screen pixels are scaled into view pixels. With an 800 wide screen and a 400 pixel wide
		// view, "200" or "25%" both give 100.
		return ((int) ((double) x * ((double) yl / (double) xl)));
	}

	/**
	 *  set  pixelsize of an input, based on the view size and x,y values.
	 */
	void setViewPixels(int inputIndex, int x, int y) {

		Dimension size = this.view.getSize();
		if (x < 0)
			x = 0;
		if (x > size.width)
			x = size.width;
		if (y < 0)
			y = 0;
		if (y > size.height)
			y = size.height;

		int pix = 0;
		int vxl = 1;
		int vyl = 1;
		int limit = 1;

		if (inputIndex == 0) {
			pix = x;
			vxl = this.screenWidth;
			vyl = this.view.getSize().width;
			// The left border stops 10 view pixels short of the right edge.
			limit = vyl - 10;
		}

		if (inputIndex == 1) {
			pix = y;
			vxl = this.screenHeight;
			vyl = this.view.getSize().height;
			// The top border stops 10 view pixels above the bottom frame, so the two never cross.
			limit = vyl - (getViewPixels(2) + 10);
		}

		if (inputIndex == 2) {
			// The bottom frame is measured upward from the bottom edge.
			pix = size.height - y;
			vxl = this.screenHeight;
			vyl = this.view.getSize().height;
			limit = vyl - (getViewPixels(1) + 10);
		}

		// The back conversion is the inverse of getViewPixels, rounded up so that a value fed back
		// keeps its view position.
		if (pix > limit)
			pix = limit;

		// View pixels go back to screen pixels. With a view height of 300 at 600 screen height, pix
		// 50 gives 100. A percent input keeps its form and rounds, so 100 of 600 becomes "17%".
		x = (int) Math.ceil((double) pix * ((double) vxl / (double) vyl));
		if ((this.inputs[inputIndex].getText()).indexOf("%") != -1)//% input, keep it 
		this.inputs[inputIndex].setText("" + (int) Math.round(((double) x / vxl) * 100) + "%");
		else //set input, with new x value
		this.inputs[inputIndex].setText("" + x);
		this.view.repaint();
	}

	/**
	 *  Returns the index of the frame border near the given point, or -1 if none.
	 */
	int getSelection(int mx, int my) {
		// Borders are tested in the order left, top, bottom, each within 9 pixels either way.
		// Where they overlap, the first match wins.
		int pix = getViewPixels(0);
		if (mx < pix + 10 && mx > pix - 10)
			return 0;

		pix = getViewPixels(1);
		if (my < pix + 10 && my > pix - 10)
			return 1;

		pix = this.view.getSize().height - getViewPixels(2);
		if (my < pix + 10 && my > pix - 10)
			return 2;

		return -1;
	}

	/**
	 *  update screen after choice element event.
	 */
	private void updateScreen() {
		String str = this.screen.getSelectedItem();
		int pos = str.indexOf("x");
		int xl = 800;
		int yl = 600;
		// This requires at least one digit before the 'x'; otherwise the previous resolution
		// stays.
		if (pos > 0 && pos < str.length()) {
			try {
				xl = Integer.parseInt(str.substring(0, pos));
				yl = Integer.parseInt(str.substring(pos + 1, str.length()));
				this.screenWidth = xl;
				this.screenHeight = yl;
			} catch (NumberFormatException nfe) {
				System.out.println("screenmode incorrectly defined : screenmode=" + str);
			}

		}

		// The mode comes from the last character of the selected checkbox label.
		Checkbox selectedBox = this.cbg.getSelectedCheckbox();
		String framemode = (selectedBox == null ? "" : selectedBox.getLabel());
		if (framemode.endsWith("1"))
			this.framemode = 1;
		if (framemode.endsWith("2"))
			this.framemode = 2;
	}

	/**
	 *  FrameViewCanvas is the component where ''handdrawing'' happens.
	 */
	private static class FrameViewCanvas extends Canvas {
		private final int BORDER_SIZE;
		private final int BORDER_SIZE_SELECTED;
		private Image off_image;
		private final FrameEditorApplet editor;

		private FrameViewCanvas(FrameEditorApplet editor) {
			this.BORDER_SIZE = 1;
			this.BORDER_SIZE_SELECTED = 6;
			this.editor = editor;
		}

		public void paint(Graphics g) {
			// paint delegates to update so both paths redraw everything from the off-screen image.
			update(g);
		}

		public void update(Graphics g2D) {

			// The selected border is drawn 6 pixels thick. The bounds check skips the -1 that
			// means nothing is selected.
			int[] border = { BORDER_SIZE, BORDER_SIZE, BORDER_SIZE };
			if (this.editor.selected >= 0 && this.editor.selected < border.length)
				border[this.editor.selected] = BORDER_SIZE_SELECTED;
			Dimension size = getSize();
			// The whole picture is drawn into an off-screen image and copied in one call, so no
			// partly drawn state is shown.
			this.off_image = createImage(size.width, size.height);
			Graphics g = this.off_image.getGraphics();

			int w = 0;
			int h = 0;
			int x = 0;
			int y = 0;
			int i = 0;

			g.setColor(this.editor.colors[3]);
			g.fillRect(0, 0, size.width, size.height); // shop

			// shop framemode 2
			if (this.editor.framemode == 2) {
				w = this.editor.getViewPixels(0);
				g.setColor(this.editor.colors[0]);
				g.fillRect(0, 0, w, size.height); // left frame border
				g.setColor(BORDER_COLOR);
				// Each pass draws a rectangle one pixel narrower, which builds up the border
				// thickness.
				for (i = 0; i < border[0]; ++i)
					g.drawRect(0, 0, w - i, size.height); // left frame border
			}

			// Top and bottom are painted after the mode 2 left frame and before the mode 1 left
			// frame. This ordering decides which frame covers the other.
			h = this.editor.getViewPixels(1);
			g.setColor(this.editor.colors[1]);
			g.fillRect(0, 0, size.width, h); // top frame
			g.setColor(BORDER_COLOR);
			for (i = 0; i < border[1]; ++i)
				g.drawRect(0, 0, size.width, h - i); // top frame border

			y = this.editor.getViewPixels(2);
			g.setColor(this.editor.colors[2]);
			g.fillRect(0, size.height - y, size.width, size.height); // bottom frame
			g.setColor(BORDER_COLOR);
			for (i = 0; i < border[2]; ++i)
				g.drawRect(0, size.height - y + i, size.width, size.height); // bottom frame border

			// shop framemode 1
			if (this.editor.framemode == 1) {
				w = this.editor.getViewPixels(0);
				g.setColor(this.editor.colors[0]);
				g.fillRect(0, 0, w, size.height); // left frame 
				g.setColor(BORDER_COLOR);
				for (i = 0; i < border[0]; ++i)
					g.drawRect(0, 0, w - i, size.height); // left frame border
			}

			g.setColor(BORDER_COLOR);
			for (i = 0; i < BORDER_SIZE; ++i)
				g.drawRect(i, i, (size.width - (BORDER_SIZE + i)), (size.height - (BORDER_SIZE + i))); // window border
			g.dispose();

			g2D.drawImage(this.off_image, 0, 0, this);
		}
	}

	/**
	 * repairing inputs that have bad values in them.
	 */
	private void repairInputs() {

		int xl = 0;
		int x = 0;

		// Unparsable text becomes 0. Percent values are clamped to 0..100 and pixel values to
		// 0..screen size. For example, "150%" becomes "100%", and "900" at width 800 becomes
		// "800".
		for (int i = 0; i < this.inputs.length; ++i) {
			String str = this.inputs[i].getText();
			x = 0;
			xl = 0;
			if (i == 0)
				xl = this.screenWidth;
			if (i == 1)
				xl = this.screenHeight;
			if (i == 2)
				xl = this.screenHeight;

			if (str.indexOf("%") != -1) {
				try {
					x = Integer.parseInt(str.substring(0, str.length() - 1));
				} catch (NumberFormatException nfe) {
					System.out.println("bad user input detected, not accepted");
				}
				if (x < 0)
					x = 0;
				if (x > 100)
					x = 100;
				this.inputs[i].setText("" + x + "%");
			} else {
				try {
					x = Integer.parseInt(str);
				} catch (NumberFormatException nfe) {
					System.out.println("bad user input detected, not accepted");
				}
				if (x < 0)
					x = 0;
				if (x > xl)
					x = xl;
				this.inputs[i].setText("" + x);
			}
		}
	}

	/** Keeps track which frame is selected for movements. */
	int selected = -1;

	/**
	 * FrameEdit Listener
	 */
	private static class FrameEditListener extends MouseAdapter implements MouseMotionListener, MouseListener, FocusListener,
			ItemListener, ActionListener {

		private final FrameEditorApplet editor;

		private FrameEditListener(FrameEditorApplet editor) {
			this.editor = editor;
		}

		public void mousePressed(MouseEvent me) {
			// A press near a border selects it and moves the border to the pointer at once.
			this.editor.selected = this.editor.getSelection(me.getX(), me.getY());
			if (this.editor.selected != -1)
				this.editor.setViewPixels(this.editor.selected, me.getX(), me.getY());
		}

		public void mouseReleased(MouseEvent me) {

			if (this.editor.selected != -1) {
				this.editor.setViewPixels(this.editor.selected, me.getX(), me.getY());
				// Clearing the selection returns the border to its normal thickness on the next
				// paint.
				this.editor.selected = -1;
			}
		}

		public void mouseDragged(MouseEvent me) {
			if (this.editor.selected != -1) {
				this.editor.setViewPixels(this.editor.selected, me.getX(), me.getY());
			}
		}

		public void mouseMoved(MouseEvent me) {
		}

		public void focusGained(FocusEvent fe) {
			//do nothing !
		}

		public void focusLost(FocusEvent fe) {
			this.editor.repairInputs();
			this.editor.view.repaint();
		}

		public void itemStateChanged(ItemEvent e) {
			this.editor.updateScreen();
			// This runs after a resolution or mode change. The current border positions are fed
			// back through setViewPixels, so each input is reconverted and clamped to the drag
			// limits for the new resolution.
			this.editor.setViewPixels(0, this.editor.getViewPixels(0), 0);
			this.editor.setViewPixels(1, 0, this.editor.getViewPixels(1));
			// The bottom position is passed as a y coordinate from the top, because setViewPixels
			// measures it from the bottom edge.
			this.editor.setViewPixels(2, 0, this.editor.view.getSize().height - this.editor.getViewPixels(2));
		}

		public void actionPerformed(ActionEvent e) {
			for (int i = 0; i < this.editor.inputs.length; ++i) {
				this.editor.inputs[i].setText(this.editor.init_values[i]);
			}
			this.editor.framemode = this.editor.init_framemode;
			// Any initial mode other than 1 selects the second box.
			if (this.editor.init_framemode == 1)
				this.editor.cbg.setSelectedCheckbox(this.editor.box1);
			else
				this.editor.cbg.setSelectedCheckbox(this.editor.box2);
			this.editor.view.repaint();
		}
	}

	/**
	 *  Returns sizedefinition for a framepart.
	 */
	public String getLeftFrame() {
		return this.inputs[0].getText();
	}

	/**
	 *  Returns sizedefinition for a framepart.
	 */
	public String getTopFrame() {
		return this.inputs[1].getText();
	}

	/**
	 *  Returns sizedefinition for a framepart.
	 */
	public String getBottomFrame() {
		return this.inputs[2].getText();
	}

	/**
	 *  Returns the framemode.
	 */
	public String getFrameMode() {
		return "" + this.framemode;
	}

}//FrameEditorApplet
