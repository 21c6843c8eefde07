/*
 * Builds a StickStructure from applet parameters and gives callers its definition and a way to
 * change its row count. init splits the "cells" parameter on "|" into labels, each optionally
 * followed by "#" and a scale factor. It keys the labels "1", "2" and so on, plus an empty cell
 * "0", and passes them with width, height and rows, then the selected cells. main shows the applet
 * through AppletHost.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class StickLabelSelector extends Applet {
	
	private StickStructure ss;

	private Color bgColor;

	public synchronized void init() 
	{
		
		ColorFormater colorFormater = new ColorFormater();
		String color = getParameter( "bgColor" );
		if ( color == null || color.equals( "" ) )
			color = "#CCCCCC";
		this.bgColor = colorFormater.getColor( color );
		this.setBackground( this.bgColor );

		this.setFont( new Font( "Helvetica", Font.PLAIN, 12 ) );

		final Hashtable cells = new Hashtable();
		final String[] tmp = split( getParameter( "cells" ), "|" );
		// One slot more than the cells, because slot 0 belongs to the empty cell, whose factor is
		// fixed at 100.
		final int [] scale_factors = new int[tmp.length + 1];
		String [] parts;
		
		// Empty cell is 0, so begin from 1
		
		String emptyLabel = getParameter( "empty_label" );
		cells.put( "0", emptyLabel == null ? "" : emptyLabel );
		scale_factors[0] = 100;
		
		for ( int i = 0; i < tmp.length; i++ )
		{
			parts = split( tmp[i], "#" );
			cells.put( "" + ( i + 1 ), parts[0] );
			// A missing or non-numeric factor leaves the cell at 0.
			scale_factors[ i + 1 ] = 0;
			if ( parts.length > 1 )
			{
				try
				{
					scale_factors[i + 1] = Integer.parseInt( parts[1] );
				}
				catch ( NumberFormatException e )
				{
				}
			}
		}
		int width = 0;
		int height = 0;
		int rows = 0;
		// One try covers all three values, so a failure leaves that value and the ones after it at
		// 0; a bad height keeps the width but leaves height and rows at 0.
		try
		{
			width = Integer.parseInt( getParameter( "width" ) );
			height = Integer.parseInt( getParameter( "height" ) );
			rows = Integer.parseInt( getParameter( "rows" ) );
		}
		catch ( NumberFormatException e )
		{
		}
		
		ss = new StickStructure( this, width, height, rows, cells, scale_factors );
		ss.setSelectedCells( split( getParameter("selectedCells"),"|") );
		add( ss );
	
	}

	// Splits the string at each occurrence of the one-character separator; returns null on failure.

   	private static String[] split( String string, String split )
	{
	
		try
		{
			
			int values = 1;
			int charCount = 0;
			int tableCount = 0;
			
			for( int i = 0; i < string.length(); i++ )
				 if( string.substring( i, i + 1 ).equals( split ) ) values++;
			
			String[] template = new String[values];
			
			template[ tableCount ] = string.substring( 0 );
				
			for( int i = 0; i < string.length(); i++ )
			{
				
				if ( string.substring( i, i + 1 ).equals( split ) )
				{
					template[ tableCount ] = string.substring( charCount, i );
					template[ tableCount + 1 ] = string.substring( i + 1 );
					charCount = i + 1;
					tableCount++;
				}
				
			}
		
			return template;
			
		}
		catch(Exception e)
		{
			return null;	
		}
	
	}
	
	public String getStickStructure()
	{
		return ss.getStickDefinition();
	}
	
	public void changeRowAmount( String row_amount )
	{
		  // Non-numeric text is ignored and the row count stays unchanged.
		  try
		  {
		  	ss.changeRowAmount( Integer.parseInt( row_amount ) );
		  }
		  catch ( NumberFormatException e )
		  {
		  }
	}
		
	public static void main( String[] args ) throws Exception
	{
		AppletHost.show( new StickLabelSelector(), args );
	}
	
}
