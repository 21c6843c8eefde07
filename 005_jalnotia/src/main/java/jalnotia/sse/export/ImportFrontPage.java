package jalnotia.sse.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.CSVGuess;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * The first page of the Record Import wizard. Allows you to choose the file
 * to upload.
 */
public class ImportFrontPage extends ImportPage
{
	private static Logger logger = Logger.getLogger(ImportFrontPage.class);
	/**
	 * Create a new FrontPage  instance
	 *
	 * @param session The current HttpSession
	 * @param adm The parent admin house instance
	 */
	public ImportFrontPage(HttpSession session, Adminhouse adm)
	{
		super(session, adm);
	}


	/**
	 * Renders the page for display in the client's
	 * web browser.
	 *
	 * @param req the client's HTTP request data
	 * @param res the server's HTTP response data
	 * @return an HTML element
	 */
	@Override
	public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		String file = getData("file");
		// Returning to the first page starts the import over, so all stored wizard data is
		// cleared.
		clearData();
		RecordImporter tool = new RecordImporter();

		if (file == null)
			file = "";

		Input nextbutton = new Input("SUBMIT", "next", getLabel("next_button", lang));
		nextbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");

		Form form = (new Form("Import", "POST")).setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data").addElement(tool.addLocation(1, 5))

			.addElement(
				(new BlockQuote())
				.addElement(new BR())
				.addElement(getLabel("import_upload_prompt", lang))
				.addElement(new BR())
				.addElement(new Input("FILE", "csvfile", getLabel("browser_button")))
				.addElement(new BR())
				.addElement(new BR())
				.addElement(getError())
				.addElement(new BR())
				.addElement(new BR())
				.addElement(new HR())
				.addElement((new Div()).addElement(nextbutton).addAttribute("align", "right"))
			);

		//  reset any error for next round
		setError("");

		return form;
	}
	//------- Eof render() method -----------------------

	/**
	 * Process incoming HTTP request variables. Retuns the next
	 * ImportPage to display.
	 *
	 * @param req client's HTTP request data
	 * @param res server's HTTP response data
	 *
	 * @return an ImportPage object
	 */
	@Override
	public ImportPage process(HttpServletRequest req, HttpServletResponse res)
	{

		http.utils.multipartrequest.MultipartRequest multi = null;
		String file = "";
		try
		{
    		multi = MultiPartRequestFactory.create(req);
			File f = multi.getFile("csvfile");
			String filename = multi.getBaseFilename("csvfile");
			// Known non-CSV types are rejected by file name only, case-sensitively, and the user
			// stays on this page with an error.
			if (filename.endsWith(".jpg") || filename.endsWith(".gif") || filename.endsWith(".tiff") || filename.endsWith(".jpeg") || filename.endsWith(".bmp") || filename.endsWith(".doc") || filename.endsWith(".pps") || filename.endsWith(".pdf"))
			{ //if they are trying to upload some junk
				setError(getLabel("not_csv_file", lang));
				return this;
			}

			FileInputStream fis = null;
			try
			{
				// Each byte becomes one char, with no charset decoding.
				fis = new FileInputStream(f.toString());
				StringWriter stringwriter = new StringWriter();
				int c;
				while ( (c = fis.read()) != -1)
				{
					stringwriter.write(c);
				}
				file = stringwriter.toString();
				fis.close();
				// The uploaded temporary file is deleted once its content has been copied.
				f.delete();
			}
			catch (Exception e)
			{
				logger.error("Error reading csv file!", e);
				setError("Cant read CSV file!");
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						logger.error("Error closing csv file!", e);
					}
				}
			}
			if (file != null)
			{
				setData("file", Utils.crlf(file));
			}
		}
		catch (Exception e)
		{
			logger.error("Error on uploading csv file!", e);
			setError(getLabel("choose_csv_file_first", lang));
		}
		finally
		{
			MultiPartRequestFactory.delTmpDir(req);
		}

		// The wizard moves on only when non-empty content is stored, next was pressed and the
		// guess found a record, as the next page shows the guessed delimiter and quote. A file of
		// empty lines stays here like an empty one.
		if (getData("file") != null && !getData("file").equals("") && multi != null && multi.getURLParameter("next") != null
			&& guessDelim(getData("file")))
		{ //-- guess the delimeter string

			return new ImportChooseFormat(session, adm);

		}
		else
			return this;
	}
	//------- Eof process() method ---------------------

	/*
	 * Uses CSVGuess to guess the delimeter and the quote character of the CSV file
	 */
	protected boolean guessDelim(String file)
	{
		// Check for the occurrence of delimiters
		char[] delims = ",.;: \t|".toCharArray();
		// Backtick and acute accent are accepted as possible quote characters.
		char[] quotes = "\"'`\u00b4".toCharArray();

		CSVGuess guess = new CSVGuess(delims, quotes, file);

		if (guess.size() > 0)
		{
			// Only the first guess is used. A quote equal to the delimiter is stored as "", which
			// ImportCheckEntries reads back as the delimiter.
			String delim = guess.delim(0) + "";
			String quote = guess.quote(0) + "";
			setData("delim", delim);
			setData("quote", quote.equals(delim) ? "" : quote);
		}
		return guess.size() > 0;
	}
}
