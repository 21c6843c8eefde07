/*
 * Renders and saves the settings form for a free HTML element, whose markup is kept either on the
 * element itself or in a file chosen from the user's html folder in the file manager. A GET builds
 * a form with a text area holding the markup, an optional help link and a select of candidate
 * files from generateFileSelect. A POST either stores the edited markup or redirects back with
 * another file chosen. Both sides check a chosen name with fileNameIsValid against the same file
 * list before a file is read or written, and the element's structure field records which file, if
 * any, is in use.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TextArea;

import jalnotia.file.FileKeeper;
import jalnotia.file.SmileFile;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.MimeTypeResolver;
import jalnotia.util.Utils;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Free HTML form
 */
public class P403 extends WAESettingsServlet
{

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
		// The "sse.admin.database" session value is the per-user folder under the file manager
		// root and the FileKeeper key, so the paths built here match those built in handlePost.
		String user = (String) session.getAttribute( "sse.admin.database" );
		String lang = (String) session.getAttribute( "sse.admin.lang" );

		TextArea htmlArea = new TextArea().setCols( 70 ).setRows( 25 ).setWrap( "Off" ).setName( "Freehtml" );
		// A selectedFile parameter, set by the redirect that handlePost sends for action 2,
		// overrides the file stored in the element's structure, so another file can be previewed
		// before it is saved.
		String selectedFileName = req.getParameter( "selectedFile" );
		if ( selectedFileName == null )
		{
			selectedFileName = elem.getStructure();
		}

		boolean fileSelected = false;
		// Get filenames from filekeeper

		List<Option> optionList = generateFileSelect( user, "html" );
		Option[] options = new Option[optionList.size()];
		optionList.toArray( options );

		// Marks every option whose value equals the chosen name; fileSelected then decides which
		// label the blank first option of the select shows.
		for ( Option o : options )
		{
			if ( o.getAttribute( "value" ).equals( selectedFileName ) )
			{
				o.setSelected( true );
				fileSelected = true;
			}

		}

		// Only a non-empty name that matches a listed option is read from disk; otherwise,
		// including a stored structure naming a file that is no longer listed, the element's own
		// HTML is shown.
		if ( selectedFileName != null && !selectedFileName.equals( "" ) && fileNameIsValid( selectedFileName, optionList ) )
		{
			// Option values are relative to the html folder, so a value of "pages/a.html" resolves
			// to root/user/html/pages/a.html.
			String fileLink = WorkspaceDefaults.getFileManagerRootDirectory() + "/" + user + "/" + "html" + "/" + selectedFileName;
			File f = new File( fileLink );
			FileInputStream fis = new FileInputStream( f.toString() );
			StringWriter stringwriter = null;
			try
			{
				stringwriter = new StringWriter();
				int c;
				// Decodes with the web charset, the same one handlePost uses when it writes the
				// file, so non-ASCII text survives a round trip.
				InputStreamReader reader = new InputStreamReader( fis, WorkspaceDefaults.getCharsetWWW() );
				while ( (c = reader.read() ) != -1 )
				{
					stringwriter.write( c );
				}
			} finally
			{
				fis.close();
			}
			// The markup is escaped so the text area shows it as source instead of the browser
			// rendering it.
			htmlArea.addElement( Utils.htmlentities( stringwriter.toString() ) );
		}
		else
		{
			htmlArea.addElement( Utils.htmlentities( elem.getHtml() ) );
		}

		ElementContainer content = new ElementContainer();
		Help help = null;
		// A missing help entry is not an error; the exception is dropped and the link is left out.
		try{ help = Help.getHelp( "freehtml_tag_help", lang ); }
		catch ( Exception ignoreMissingHelp ) {}

		if ( help != null )
		{
			content.addElement( new BR() )
				.addElement( " [" )
				.addElement( new A( AdminRoot+ "Manual?id=" + URLEncoder.encode( help.getTarget(), WorkspaceDefaults.getCharsetWWW() ) )
					.setTarget( "help")
					.addElement( new Font().setColor( "#1B6FC0" ).addElement( getLabel( "freehtml_tag_help_link_text", lang ) ) ) )
				.addElement( "]" );
		}

		content.addElement( new BR() ).addElement( htmlArea );

		// The select appears only when at least one file exists; its blank first option lets the
		// user keep the markup on the element instead of in a file.
		if ( options.length > 0 )
		{
			Select fileSelect = new Select().setName( "Structure" );
			if ( !fileSelected )
			{
				fileSelect.addElement( new Option( "" ).addElement( "" + getLabel( "select_file_for_use", lang ) ) );
			}
			else
			{
				fileSelect.addElement( new Option( "" ).addElement( "" + getLabel( "dont_use_file", lang ) ) );
			}

			// Changing the selection submits with action 2, which handlePost turns into a redirect
			// that previews the file without saving.
			fileSelect.setOnChange( "Submit(2);" );

			fileSelect.addElement( options );
			content.addElement( new BR() ).addElement( fileSelect );
		}

		content.addElement( getButtonTable( lang ) );

		Html html = new Html()
			.addElement( getHead() )
			.addElement(
				getBody().addElement(
					new Form( "P403", "POST", "application/x-www-form-urlencoded" )
						.setAcceptCharset( WorkspaceDefaults.getCharsetWWW() )
						.addElement( FormToken.getTokenParameterHtml( req ) )
						.addElement( getCardTable( session, 403, 1, content , "visual" ) )
						.addElement( new Input( "HIDDEN", "action", "" ) )
						.addElement( new Input().setType( "HIDDEN" ).setName( "elementID" ).setValue( "" + elementId ) ) ) );

		Doctype doctype = new Doctype.Html40Transitional();
		res.setContentType( getContentType() );
		PrintWriter out = res.getWriter();
		out.println( doctype.toString() );
		out.println( html.toString() );
		out.println( timestamp() );
		out.flush();
		out.close();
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
	public void handlePost( Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
	{
		HttpSession session = getSession( req, res );
		String database = (String) session.getAttribute( "sse.admin.database" );

		res.setContentType( getContentType() );

		// Freehtml and Structure come from the text area and select that handleGet renders;
		// Structure is absent when no files exist and is then treated as empty, so the markup goes
		// to the element.
		String html = req.getParameter( "Freehtml" );
		String structure = req.getParameter( "Structure" );
		if ( structure == null )
		{
			structure = "";
		}

		// Every outcome ends in a redirect back to the form, so reloading the page does not resend
		// the POST.
		String redirectUrl = AdminRoot + "P403?elementID=" + elementId;

		if ( req.getContentType().equals( "application/x-www-form-urlencoded" ) )
		{
			String action = req.getParameter( "action" );
			if( action != null && elementId != null )
			{
				// The form token is checked before either action is handled.
				FormToken.controlForm( req, res );

				// Jos 1 (Enter) tehdään excute, jos 2 (valinta) vaihdetaan soveltuuko?
				if ( action.equals( "1" ) )
				{
					// Without a text area value, only the file choice is stored.
					if ( html == null )
					{
						elem.setStructure( structure );
					}
					else if ( structure != null && fileNameIsValid( structure, generateFileSelect( database, "html" ) ) )
					{
						// Reached only when the name passes fileNameIsValid: an empty name always
						// passes and the markup is stored on the element, while a non-empty name
						// must match a listed file, and that file is then overwritten with the
						// markup encoded in the web charset.
						String fileLink = WorkspaceDefaults.getFileManagerRootDirectory() + "/" + database + "/html/" + structure;
						if ( !structure.equals( "" ) )
						{
							File f = new File( fileLink );
							FileOutputStream fous = new FileOutputStream( f.toString() );
							try
							{
								fous.write( html.getBytes( WorkspaceDefaults.getCharsetWWW() ) );
							} finally
							{
								fous.close();
							}
						}
						else
						{
							elem.setHtml( html );
						}
						elem.setStructure( structure );
					}

					// The element is saved even when the name failed validation, in which case its
					// fields are unchanged.
					ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement( elem );
				}

				if ( action.equals( "2" ) )
				{
					// Action 2 saves nothing; it only carries the chosen name, URL-encoded, into
					// the redirect so handleGet shows that file.
					redirectUrl = AdminRoot + "P403?elementID=" + elementId + "&selectedFile=" + URLEncoder.encode( structure, WorkspaceDefaults.getCharsetWWW() );
				}
			}
		}

		res.sendRedirect( redirectUrl );
	}

	/**
	 * Walks the FileKeeper listing of dir recursively and flattens subfolders into one list. Each
	 * option's value and text are the file path with its first five characters cut off. For the
	 * top call with "html" that removes the "html/" prefix, so html/pages/a.html becomes
	 * pages/a.html. Directories are kept for recursion, and files are kept by the MIME type check
	 * below.
	 */
	private ArrayList<Option> generateFileSelect( String database, String dir )
	{
		ArrayList<Option> fileList = new ArrayList<Option>();

		FileKeeper fileKeeper = FileKeeper.getInstance( database );
		SmileFile[] files = fileKeeper.getFileList( dir );
		for ( SmileFile file : files )
		{
			String fileMimeType = MimeTypeResolver.resolveByFullName( file.getName() );
			if ( file.isDirectory() || fileMimeType == "text/html" ||  fileMimeType == "text/plain" || fileMimeType == "text/css" || fileMimeType == "text/javascript")
			{
				if ( file.isDirectory() )
				{
					fileList.addAll( generateFileSelect( database, dir + "/" + file.getName() ) );
				}
				else
				{
					fileList.add( new Option( ( dir + "/" + file.getName() ).substring( 5 ) ).addElement( ( dir + "/" + file.getName() ).substring( 5 ) ) );
				}
			}
		}
		return fileList;
	}

	/**
	 * An empty name is always accepted, whether or not files exist, because either the first
	 * branch or the first loop pass returns true; a non-empty name is accepted only when it equals
	 * some option's value. Both callers pass a non-null name.
	 */
	private Boolean fileNameIsValid( String fileName, List<Option> fileList )
	{
		if( fileName.equals( "" ) && fileList.isEmpty() )
		{
			return true;
		}
		else if( fileName.equals( "" ) && fileList.isEmpty() )
		{
			return true;
		}
		else
		{
			for( Option opt : fileList )
			{
				if( opt.getAttribute( "value" ).equals( fileName ) )
				{
					return true;
				}


				if( fileName.equals( "" ) )
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Get element type
	 *
	 * @return Element type
	 */
	public int getElementType()
	{
		return ElementData.MOD_FREE_HTML;
	}


}
