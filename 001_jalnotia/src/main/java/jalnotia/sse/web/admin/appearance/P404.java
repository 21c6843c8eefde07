/*
 * Renders and saves the settings of a search field element: the input width, the product group to
 * search from, whether duplicates are dropped from results, and the button picture. The element's
 * fields serve as storage. Structure holds the width, customer data holds the group and the
 * duplicate flag as "group##flag", and pictures holds one picture or two separated by "¤¤".
 * handleGet decodes these into form fields, and handlePost encodes the submitted form back, saves
 * the element and redirects to the form.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.DBModel;
import jalnotia.sse.ThemeSettings;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Search field
 */
public class P404 extends WAESettingsServlet
{

	/**
	 * Shared by the rendered checkbox and the POST lookup, so both use the same name; an unchecked
	 * box sends nothing, which handlePost reads as false.
	 */
	private final String CHECKBOXNAME = "DuplicateCheckBoxName";

	/**
	 * Handle get method
	 *
	 * @param elementId Element ID
	 * @param elem Element
	 * @param req Request
	 * @param res Response
	 * @throws ServletException Thrown if a servlet related error occurs
	 * @throws IOException Thrown if an I/O related error occurs
	 */
	@Override
	public void handleGet( Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		HttpSession session = getSession( req, res );
		String database = (String) session.getAttribute( "sse.admin.database" );
		String lang = (String) session.getAttribute( "sse.admin.lang" );

		boolean removeDuplicates = false;

		try
		{

			String group = elem.getCustomerData();
			String picture = elem.getPictures();
			String size = elem.getStructure();
			String text = elem.getText();

			Long groupnr = null;

			// Only a value with both parts is decoded. For "42##true" the group is 42 and
			// duplicates are removed, while a non-numeric first part such as "null" leaves the
			// group null but still reads the flag.
			String[] customerInfo = Utils.split( group, "##" );
			if ( customerInfo.length > 1 )
			{
				try
				{
					groupnr = new Long( customerInfo[0] );
				}
				catch ( NumberFormatException fne ) { }

				removeDuplicates = customerInfo[1].equals( "true" );
			}

			Long mainRootGroup = null;
			try
			{
				// Get group root from theme
				DBModel model = DBModel.getInstance( database );
				Theme editTheme = EditThemeResolver.getEditTheme( req );
				// The theme's mainRootGroup setting is the top of the group drop-down and the
				// fallback group; a non-numeric setting leaves it null, while other failures reach
				// the outer catch.
				mainRootGroup = new Long( ThemeSettings.get( model, "mainRootGroup", editTheme.getId().intValue() ) );
			}
			catch ( NumberFormatException nfe )
			{
				mainRootGroup = null;
			}

			// With no stored group, the drop-down preselects the theme's root group.
			if ( groupnr == null )
			{
				groupnr = mainRootGroup;
			}

			Input duplicatesCheckbox = new Input()
				.setType( "CHECKBOX" )
				.setName( CHECKBOXNAME )
				.setChecked( removeDuplicates );

			// An empty width, or the literal "Structure", falls back to 15 characters.
			if ( size == null || size.equals( "" ) || size.equals( "Structure" ) )
			{
				size = "15";
			}

			// Only the first picture is offered for editing; the second, mouse-over picture is
			// rebuilt from it on save.
			String[] pictures = Utils.split( picture, "¤¤" );
			if ( pictures.length < 1 )
			{
				picture = "";
			}
			else
			{
				picture = pictures[0];
			}

			ProductGUITool guiTool = new ProductGUITool();
			// The element text travels in a hidden field so handlePost stores it again along with
			// the other fields.
			org.apache.ecs.Element content =
				new BR().addElement( new Input().setType( "hidden" ).setName( "elementID" ).setValue( "" + elementId ) )
					.addElement( getLabel( "search_inputfield_size", lang ) + " " ).addElement( new BR() )
					.addElement( new Input().setName( "fieldSize" ).setType( "text" ).setSize( 3 ).setValue( "" + size ) )
					.addElement( " " + getLabel( "characters", lang ) + "" ).addElement( new BR() )
					.addElement( new Input().setName( "text" ).setType( "hidden" ).setSize( 30 ).setValue( Utils.htmlentities( "" + text ) ) ).addElement( new BR() )
					.addElement( getLabel( "group_from_where_to_search", lang ) ).addElement( new BR() )
					.addElement( guiTool.productGroupsDropDown(
						10, getLabel( "search_from_all_groups", lang ), mainRootGroup, groupnr, database, false, lang ) )
					.addElement( "&#160;&#160;" ).addElement( getLabel( "remove_duplicates_from_search_result", lang ) )
					.addElement( duplicatesCheckbox ).addElement( new BR() ).addElement( getLabel( "search_picture_url", lang ) )
					.addElement( new BR() )
					.addElement( getButtonImageSelectTable( lang, "search_button", picture, 0 ) )
					.addElement( new BR() ).addElement( new P().addElement( "&#160;" ) )
					.addElement( getButtonTable( lang ) );

			Html html = new Html()
				.addElement( getHead() )
				.addElement(
					getBody().addElement(
						new Form( "P404", "POST", "application/x-www-form-urlencoded" )
							.setAcceptCharset( WorkspaceDefaults.getCharsetWWW() )
							.addElement( FormToken.getTokenParameterHtml( req ) )
							.addElement( getCardTable( session, 404, 1, content, "visual" ) )
							.addElement( new Input( "hidden", "action", "" ) ) ) );
			Doctype doctype = new Doctype.Html40Transitional();
			res.setContentType( getContentType() );
			PrintWriter out = res.getWriter();
			out.println( doctype.toString() );
			out.println( html.toString() );
			out.println( timestamp() );
			out.flush();
			out.close();

		}
		catch ( Exception e )
		{
			// Any failure, including the theme lookup, is rethrown wrapped in
			// WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper( e );
		}
	}

	/**
	 * Handle post method
	 *
	 * @param elementId Element ID
	 * @param elem Element
	 * @param req Request
	 * @param res Response
	 * @throws java.io.IOException Thrown if an I/O related error occurs
	 * @throws javax.servlet.ServletException Thrown if a servlet related error occurs
	 */
	@Override
	public void handlePost( Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res ) throws
		IOException, ServletException
	{
		getSession( req, res );

		String picture = req.getParameter( "button_image_src_0" );
		String size = req.getParameter( "fieldSize" );
		String text = req.getParameter( "text" );
		// dropdown_parameter is the group chosen in the drop-down. With no value, it becomes the
		// text "null" once the flag is appended; handleGet later fails to parse that and uses the
		// root group instead.
		String searchGroup = req.getParameter( "dropdown_parameter" );

		if ( size == null || size.equals( "" ) || size.equals( "Structure" ) )
		{
			size = "15";
		}

		if ( req.getContentType().equals( "application/x-www-form-urlencoded" ) )
		{
			if ( req.getParameter( "action" ) != null )
			{
				if ( req.getParameter( "action" ).equals( "1" ) )
				{
					// The token is checked only when saving with action 1; other submissions just
					// redirect.
					FormToken.controlForm( req, res );

					setUserMemory( picture, "URL" );

					// The duplicate flag is appended as "##true" or "##false", giving the
					// group##flag format that handleGet splits.
					if ( req.getParameter( CHECKBOXNAME ) != null )
					{
						searchGroup = searchGroup + "##" + "true";
					}
					else
					{
						searchGroup = searchGroup + "##" + "false";
					}

					// With the mouse-over option, the hover picture is named by replacing ".gif"
					// with "_m.gif", so "search.gif" is stored as "search.gif¤¤search_m.gif".
					if ( req.getParameter( "onmouseover" ) != null )
					{
						String picture_m = Utils.replace( picture, ".gif", "_m.gif" );
						elem.setPictures( picture + "¤¤" + picture_m );
					}
					else
					{
						elem.setPictures( picture );
					}

					// Re-parsing normalises the width: "08" is stored as "8", and a non-numeric
					// value such as "abc" becomes 15.
					int fieldSize = 0;
					try
					{
						fieldSize = Integer.parseInt( size );
					} catch ( NumberFormatException nfe )
					{
						fieldSize = 15;
					}

					elem.setStructure( Integer.toString( fieldSize ) );
					elem.setText( text );
					elem.setCustomerData( searchGroup );

					ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement( elem );
				}
			}
		}

		// Always returns to the form, whether or not anything was saved.
		res.sendRedirect( AdminRoot + "P404?elementID=" + elementId );
	}

	/**
	 * Get element type
	 *
	 * @return Element type
	 */
	public int getElementType()
	{
		return ElementData.MOD_SEARCH;
	}


}
