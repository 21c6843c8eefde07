/*
 * Lets a user size a left, top and bottom frame on a scaled preview of a chosen screen resolution,
 * either by typing pixel or percent values or by dragging frame edges on a canvas. init builds the
 * text fields, colours, resolution Choice, mode checkboxes and Reset button, and registers one
 * FrameEditListener on all of them. The three text fields are the only store of the sizes:
 * getViewPixels reads them and scales them to canvas pixels, setViewPixels writes a canvas
 * position back in the field's current unit, and FrameViewCanvas paints from them. On the canvas,
 * a mouse press picks an edge with getSelection and dragging moves it. Losing focus clamps the
 * fields through repairInputs, and a resolution or mode change re-reads both through updateScreen
 * and rewrites all three fields.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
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
 * Edits the sizes of a left, top and bottom frame on a scaled preview of a chosen screen size.
 * Each field holds either pixels or a value ending in "%".
 * <p>
 * Parameters: <code>leftframe_value, topframe_value, bottomframe_value</code> - the frame sizes,
 * integers or percents (scaled to the chosen resolution);
 * <code>leftframe_label, topframe_label, bottomframe_label, framemode_label</code> - the labels
 * before each input; <code>bgColor, leftframe_color, topframe_color, bottomframe_color,
 * shopframe_color</code> - the colours of the background and of each area;
 * <code>framemode_value</code> - 1 draws the left frame over the top and bottom frames, 2 draws
 * the top and bottom frames over the left frame.
 */
public class FrameEditorApplet extends Applet
{

	private ColorFormater colorFormater;

	private Color bgColor;

	/**
	 * Index 0 is the left frame, 1 the top and 2 the bottom; every method here uses that order.
	 */
	TextField[] inputs;
	Label[] labels;

	/**
	 * Left, top and bottom frame colours, then index 3, which fills the whole canvas beneath the
	 * frames.
	 */
	Color[] colors;
	/**
	 * Field texts as they stood right after init; Reset puts them back.
	 */
	String[] init_values;

	int init_framemode;
	/**
	 * Mode 1 paints the left frame after the top and bottom frames so it covers them; mode 2
	 * paints it first so they cover it.
	 */
	int framemode = 1;

	FrameViewCanvas view;

	/**
	 * Screen dimensions that field values refer to; 800x600 matches the item init selects in the
	 * Choice.
	 */
	private int screenWidth = 800;
	private int screenHeight = 600;
	Choice screen;
	Button reset;

	CheckboxGroup cbg;
	Checkbox box1;
	Checkbox box2;

	public void init()
    {
		colorFormater = new ColorFormater();

		// A missing or empty parameter falls back to a fixed default colour string.
		String color = getParameter( "bgColor" );
		if ( color == null || color.equals( "" ) )
			color = "#CCCCCC";
		this.bgColor = colorFormater.getColor( color );
		this.setBackground( this.bgColor );

		inputs = new TextField[3];
		init_values = new String[3];
		labels = new Label[4];
		colors = new Color[4];

		inputs[0] = new TextField( 3 );
		inputs[1] = new TextField( 3 );
		inputs[2] = new TextField( 3 );

		FrameEditListener listener = new FrameEditListener( this );

		for ( int i = 0; i < inputs.length; i++ )
		{
			inputs[i].addFocusListener( listener );
		}

		labels[0] = new Label( getParameter( "leftframe_label" ) );
		labels[1] = new Label( getParameter( "topframe_label" ) );
		labels[2] = new Label( getParameter( "bottomframe_label" ) );
		labels[3] = new Label( getParameter( "framemode_label" ) );

		inputs[0].setText( getParameter( "leftframe_value" ) );
		inputs[1].setText( getParameter( "topframe_value" ) );
		inputs[2].setText( getParameter( "bottomframe_value" ) );

		// Captured after the parameters are set, so Reset restores the exact parameter text.
		for ( int i = 0; i < inputs.length; i++ )
		{
			init_values[i] = inputs[i].getText();
		}

		colors[0] = colorFormater.getColor( getParameter( "leftframe_color" ) );
		colors[1] = colorFormater.getColor( getParameter( "topframe_color" ) );
		colors[2] = colorFormater.getColor( getParameter( "bottomframe_color" ) );
		colors[3] = colorFormater.getColor( getParameter( "shopframe_color" ) );

		// Any colour the formatter returns as null is replaced by the background, so painting
		// never receives a null colour.
		for ( int i = 0; i < colors.length; i++ )
		{
			if ( colors[i] == null )
				colors[i] = bgColor;
		}

		// A missing or non-numeric parameter also throws NumberFormatException, which leaves
		// framemode at its field default of 1.
		try
		{
			framemode = Integer.parseInt( getParameter( "framemode_value" ) );
		}
		catch ( NumberFormatException e )
		{
			System.out.println( "Framemode incorrectly defined, using default. framemode=" + getParameter( "framemode_value" ) );
		}

		init_framemode = framemode;

		screen = new Choice();
		screen.add( "640x480" );
		screen.add( "800x600" );
		screen.add( "1024x768" );
		screen.add( "1280x1024" );
		screen.select( "800x600" );
		screen.addItemListener( listener );

		reset = new Button();
		reset.setLabel( "Reset" );
		reset.addActionListener( listener );

		view = new FrameViewCanvas(this);
		view.addMouseMotionListener( listener );
		view.addMouseListener( listener );

		cbg = new CheckboxGroup();
		// The labels end in "1" and "2" because updateScreen reads the mode back from the last
		// character of the selected label.
		box1 = new Checkbox( getParameter( "framemode_label" ) + " 1", cbg, framemode == 1 );
		box2 = new Checkbox( getParameter( "framemode_label" ) + " 2", cbg, framemode == 2 );

		box1.addItemListener( listener );
		box2.addItemListener( listener );

		this.setLayout( new BorderLayout() );

		Panel top = new Panel();
		top.add( labels[0] );
		top.add( inputs[0] );
		top.add( labels[1] );
		top.add( inputs[1] );
		top.add( labels[2] );
		top.add( inputs[2] );

		Panel bottom = new Panel();
		bottom.add( box1 );
		bottom.add( box2 );
		bottom.add( reset );

		this.add( top, BorderLayout.NORTH );
		this.add( view, BorderLayout.CENTER );
		this.add( bottom, BorderLayout.SOUTH );

    }

	/**
	 * Reads a field and converts it to canvas pixels: a percent is taken of the screen width
	 * (frame 0) or height (frames 1 and 2), a plain number counts as screen pixels, and the result
	 * is scaled by canvas size over screen size. For example, "25%" at screen width 800 on a
	 * 400-pixel-wide canvas gives 200, then 200 * 400 / 800 = 100. An unparsable value counts as
	 * 0.
	 */
	int getViewPixels( int frame )
	{
		String value = inputs[frame].getText();
		int fullSize = 1;
		int ret = 0;
		int canvasSize = 0;

		if( frame == 0 )
		{
			fullSize = screenWidth;
			canvasSize = view.getSize().width;
		}
		else if ( frame == 1 )
		{
			fullSize = screenHeight;
			canvasSize = view.getSize().height;
		}
		else
		{
			fullSize = screenHeight;
			canvasSize = view.getSize().height;
		}


		if ( value.indexOf( "%" ) != -1 )
		{
			// value is given in percentages
			int percent = 0;
			try
			{
				// Drops the last character; if the "%" is anywhere else the parse fails and the
				// value counts as 0.
				percent = Integer.parseInt( value.substring( 0, value.length() - 1 ) );
			}
			catch ( NumberFormatException e )
			{
				System.out.println( "Bad value in " + frame );
			}
			ret = (int) ( fullSize * ( percent / 100.0 ) );
		}
		else
		{
			// value is given in pixeles
			int pixels = 0;
			try
			{
				pixels = Integer.parseInt( value );
			}
			catch ( NumberFormatException e )
			{
				System.out.println( "Bad value in " + frame );
			}
			ret = pixels;
		}

		// The cast truncates, so canvas positions round down; setViewPixels rounds up on the way
		// back.
		ret = (int) ( ret * ((double)canvasSize / fullSize ) );

		return ret;

	}

	/**
	 * Turns a canvas point into a new field value for one frame: the point is first clamped into
	 * the canvas, then the left frame takes x, the top frame takes y, and the bottom frame takes
	 * the distance from y to the canvas bottom. The value is capped so that at least
	 * MAIN_FRAME_MIN canvas pixels stay free for the main area. It is then scaled to screen
	 * pixels, written in the unit the field already uses, and the canvas is repainted.
	 */
	void setViewPixels( int frame, int x, int y )
	{

		Dimension d = view.getSize();
		if ( x < 0 )
			x = 0;
		if ( x > d.width )
			x = d.width;
		if ( y < 0 )
			y = 0;
		if ( y > d.height )
			y = d.height;

		int newValue = 0;
		int fullSize = 1;
		int canvasSize = 1;
		int MAIN_FRAME_MIN = 10;
		int maxValue = 1;

		if( frame == 0 )
		{
			newValue = x;
			fullSize = screenWidth;
			canvasSize = view.getSize().width;
			maxValue = canvasSize - MAIN_FRAME_MIN;
		}

		if ( frame == 1 )
		{
			newValue = y;
			fullSize = screenHeight;
			canvasSize = view.getSize().height;
			// The top frame's cap subtracts the current bottom frame, so the two can never meet;
			// the bottom frame's cap mirrors this.
			maxValue = canvasSize - ( getViewPixels( 2 ) + MAIN_FRAME_MIN );
		}

		if ( frame == 2 )
		{
			// The bottom frame grows upward, so a canvas 300 high with y = 250 gives 50.
			newValue = d.height - y;
			fullSize = screenHeight;
			canvasSize = view.getSize().height;
			maxValue = canvasSize - ( getViewPixels( 1 ) + MAIN_FRAME_MIN );

		}

		// The scale below is that of getViewPixels, rounded up so that a value fed back keeps its
		// canvas position. For example, a canvas width of 400, screen width 800 and x = 100 give
		// 100 * 800 / 400 = 200.

		if ( newValue > maxValue )
			newValue = maxValue;

		newValue = (int) Math.ceil( newValue * ( (double)fullSize / (double)canvasSize ) );

		// The unit of the new text follows the field's current text, so dragging never switches
		// between pixels and percent.
		String value = inputs[frame].getText();

		if ( value.indexOf( "%" ) != -1 )
		{
			// value is given in percentages
			// For example, 200 of 800 gives "25%".
			int percent = ( (int) Math.round( (double)newValue / (double)fullSize * 100.0 ) );
			inputs[frame].setText( "" + percent + "%" );

		}
		else
		{
			// value is given in pixeles
			inputs[frame].setText( "" + newValue );
		}

		view.repaint();

	}

	/**
	 * Index of the edge being dragged, or -1 when none; a press sets it, a release clears it, and
	 * the canvas draws that frame's border thicker.
	 */
	int selected = -1;

	/**
	 * Returns the first edge within 10 canvas pixels of the point, strictly, checking left, then
	 * top, then bottom, or -1 if none is close. The left test ignores y, so near a corner the left
	 * edge wins: with the left edge at 100, x = 105 returns 0 whatever y is.
	 */
	int getSelection( int x, int y )
	{
		int TRESHOLD = 10;

		int ourX = getViewPixels( 0 );

		if ( x < ( ourX + TRESHOLD ) && x > ( ourX - TRESHOLD ) )
			return 0;

		int ourY = getViewPixels( 1 );

		if ( y < ( ourY + TRESHOLD ) && y > ( ourY - TRESHOLD ) )
			return 1;

		// The bottom edge lies at the canvas height minus the bottom frame's size.
		ourY = view.getSize().height - getViewPixels( 2 );

		if ( y < ( ourY + TRESHOLD ) && y > ( ourY - TRESHOLD ) )
			return 2;

		return -1;
	}

	/**
	 * Parses the selected "WxH" item into the screen dimensions; split > 0 requires at least one
	 * character before the "x". It then sets framemode from the last character of the checked
	 * box's label.
	 */
	private void updateScreen()
	{
		String value = screen.getSelectedItem();
		int split = value.indexOf( "x" );
		if ( split > 0 && split < value.length() )
		{
			try
			{
				int width = Integer.parseInt( value.substring( 0, split ) );
				int height = Integer.parseInt( value.substring( split + 1, value.length() ) );
				screenWidth = width;
				screenHeight = height;
			}
			catch ( NumberFormatException e )
			{
				System.out.println( "screenmode incorrectly defined : screenmode=" + value );
			}
		}

		Checkbox selectedBox = cbg.getSelectedCheckbox();
		if ( selectedBox != null )
		{
			String fmode = selectedBox.getLabel();
			if ( fmode.endsWith( "1" ) )
				framemode = 1;
			if ( fmode.endsWith( "2" ) )
				framemode = 2;
		}

	}

	private static final Color BORDER_COLOR = Color.black;

	/**
	 * Draws the frames into an off-screen image and copies it to the screen in one step.
	 */
	private static class FrameViewCanvas extends Canvas
	{

		private final int BORDER_SIZE = 1;
		private final int BORDER_SIZE_SELECTED = 6;

		private Image off_image;

		private final FrameEditorApplet editor;

		private FrameViewCanvas(FrameEditorApplet editor)
		{
			this.editor = editor;
		}

		/**
		 * paint and update both go through the buffered drawing; overriding update skips AWT's
		 * default clear of the background before painting.
		 */
		public void paint( Graphics g )
		{
			this.update( g );
		}

		public void update( Graphics g )
		{

			// Border thickness for each frame; only the frame being dragged gets the thick border.
			int[] borders = {BORDER_SIZE, BORDER_SIZE, BORDER_SIZE};
			if ( editor.selected >= 0 && editor.selected < borders.length )
				borders[editor.selected] = BORDER_SIZE_SELECTED;

			// Initialize
			Dimension d = getSize();
			// A fresh image is made on every repaint, so it always matches the current canvas
			// size.
			off_image = super.createImage( d.width, d.height );
			Graphics toBuffer = off_image.getGraphics();

			int x = 0;

			toBuffer.setColor( editor.colors[3] );
			toBuffer.fillRect( 0, 0, d.width  , d.height );

			// Check frame mode.

			if ( editor.framemode == 2 )
			{
				// In mode 2 the left frame is painted before the top and bottom frames, which then
				// cover it.
				x = editor.getViewPixels( 0 );
				toBuffer.setColor( editor.colors[0] );
				toBuffer.fillRect( 0, 0, x, d.height );

				toBuffer.setColor( BORDER_COLOR );
				// Each pass draws a rectangle one pixel narrower, thickening the border inward
				// from the frame's right edge.
				for ( int i = 0; i < borders[0]; i++ )
					toBuffer.drawRect( 0, 0, x - i, d.height );
			}

			// x is reused here for the top frame's height.
			x = editor.getViewPixels( 1 );
			toBuffer.setColor( editor.colors[1] );
			toBuffer.fillRect( 0, 0, d.width, x );
			toBuffer.setColor( BORDER_COLOR );
			for ( int i = 0; i < borders[1]; i++ )
				toBuffer.drawRect( 0, 0, d.width, x - i );

			x = editor.getViewPixels( 2 );
			toBuffer.setColor( editor.colors[2] );
			toBuffer.fillRect( 0, d.height - x, d.width, d.height );
			toBuffer.setColor( BORDER_COLOR );
			// Each pass starts one pixel lower, so the bottom frame's border thickens downward
			// from its top edge.
			for ( int i = 0; i < borders[2]; i++ )
				toBuffer.drawRect( 0, d.height - x + i, d.width, d.height );

			if ( editor.framemode == 1 )
			{
				// In mode 1 the left frame is painted last, over the top and bottom frames.
				x = editor.getViewPixels( 0 );
				toBuffer.setColor( editor.colors[0] );
				toBuffer.fillRect( 0, 0, x, d.height );

				toBuffer.setColor( BORDER_COLOR );
				for ( int i = 0; i < borders[0]; i++ )
					toBuffer.drawRect( 0, 0, x - i, d.height );
			}

			// One-pixel outline around the whole canvas.
			toBuffer.setColor( BORDER_COLOR );
			for ( int i = 0; i < BORDER_SIZE; i++ )
				toBuffer.drawRect( i, i, d.width - ( 1 + i ), d.height - ( 1 + i ) );
			toBuffer.dispose();

			g.drawImage( off_image, 0, 0, this );

		}

	}

	/**
	 * Rewrites every field into range: a percent is clamped to 0 to 100, and a pixel count to 0 to
	 * the screen width or height. Unparsable text becomes 0, so "abc" turns into "0" and "150%"
	 * into "100%".
	 */
	private void repairInputs()
	{

		for ( int i = 0; i < inputs.length; i++ )
		{
			String value = inputs[i].getText();
			int val = 0;
			int fullScreen = 0;

			if( i == 0 )
				fullScreen = screenWidth;

			if ( i == 1 )
				fullScreen = screenHeight;

			if ( i == 2 )
				fullScreen = screenHeight;

			if ( value.indexOf( "%" ) != -1 )
			{
				// value is given in percentages
				try
				{
					val = Integer.parseInt( value.substring( 0, value.length() - 1 ) );
				}
				catch ( NumberFormatException e )
				{
					System.out.println( "bad user input detected, not accepted" );
				}

				if ( val < 0 )
					val = 0;
				if ( val  > 100 )
					val = 100;
				inputs[i].setText( "" + val + "%" );

			}
			else
			{
				// value is given in pixeles
				try
				{
					val = Integer.parseInt( value );
				}
				catch ( NumberFormatException e )
				{
					System.out.println( "bad user input detected, not accepted" );
				}

				if ( val < 0 )
					val = 0;
				if ( val > fullScreen )
					val = fullScreen;
				inputs[i].setText( "" + val );
			}
		}

	}

	/**
	 * A single instance receives every mouse, focus, item and action event and forwards it to the
	 * applet it holds.
	 */
	private static class FrameEditListener extends MouseAdapter implements MouseMotionListener, MouseListener, FocusListener, ItemListener, ActionListener
	{

		private final FrameEditorApplet editor;

		private FrameEditListener(FrameEditorApplet editor)
		{
			this.editor = editor;
		}

        /* ( non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed( MouseEvent e )
        {
	        // A press that hits an edge moves that edge to the pointer straight away, before any
	        // drag.
	        editor.selected = editor.getSelection( e.getX(), e.getY() );
	        if ( editor.selected != -1 )
		        editor.setViewPixels( editor.selected, e.getX(), e.getY() );
        }

        /* ( non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased( MouseEvent e )
        {
			// Applies the final position, then ends the drag.
			if ( editor.selected != -1 )
			{
				editor.setViewPixels( editor.selected, e.getX(), e.getY() );
				editor.selected = -1;
			}
        }

        /* ( non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        public void mouseDragged( MouseEvent e )
        {
			if ( editor.selected != -1 )
		        editor.setViewPixels( editor.selected, e.getX(), e.getY() );
        }

        /* ( non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        public void mouseMoved( MouseEvent e )
        {
        }


        /* ( non-Javadoc)
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained( FocusEvent e )
        {
        }

        /* ( non-Javadoc)
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost( FocusEvent e )
        {
	        // Losing focus in any one field clamps all three fields.
	        editor.repairInputs();
	        editor.view.repaint();
        }

		public void itemStateChanged( ItemEvent e )
		{
			// Fired by both the resolution Choice and the mode checkboxes. Each frame is then fed
			// back through its current canvas position under the new resolution, which applies the
			// setViewPixels caps and repaints. A pixel value stays near its number: 200 at width
			// 1024 on a 400-pixel canvas is 78 canvas pixels, and back gives ceil(199.7) = 200.
			editor.updateScreen();
			editor.setViewPixels( 0, editor.getViewPixels( 0 ), 0 );
			editor.setViewPixels( 1, 0, editor.getViewPixels( 1 ) );
			// The bottom frame's size is passed as its edge's y, so that setViewPixels' height - y
			// recovers the size.
			editor.setViewPixels( 2, 0, editor.view.getSize().height - editor.getViewPixels( 2 ) );
		}

        /* ( non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed( ActionEvent e )
        {

			// Restores the field texts and mode from init; any mode other than 1 checks the second
			// box.
			for ( int i = 0; i < editor.inputs.length; i++ )
			{
				editor.inputs[i].setText( editor.init_values[i] );
			}

			editor.framemode = editor.init_framemode;

			if ( editor.init_framemode == 1 )
				editor.cbg.setSelectedCheckbox( editor.box1 );
			else
				editor.cbg.setSelectedCheckbox( editor.box2 );

			editor.view.repaint();

        }

	}

	// Frame edit listener handles all our eventhandling.

	// This is for the one who needs to read our values.

	public String getLeftFrame()
	{
		// Returns the raw field text, which may end in "%" and is only clamped once a field loses
		// focus.
		return inputs[0].getText();
	}

	public String getTopFrame()
	{
		return inputs[1].getText();
	}

	public String getBottomFrame()
	{
		return inputs[2].getText();
	}

	public String getFrameMode()
	{
		// The mode as a decimal string.
		return "" + framemode;
	}

}
