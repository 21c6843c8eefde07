/*
 * Runs the final step of the CSV import. commitImport re-parses the file kept in the session's
 * import data, using the stored delimiter, quote and "colN" column mappings. It commits each row
 * that the entry selection step flagged "valid" through RecordImporter, then saves or updates the
 * gathered list in a single ProductSession call. render calls commitImport and builds the result
 * form from the failure messages and rows_transferred, which addTransferred raises during the
 * commit loop. process sets the stored file to "" and returns to the front page.
 */
package jalnotia.sse.export;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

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

import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.util.CSVParser;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This class controlls last step of data import to database. Also error-labels are presented to user
 * if there is any.
 */
public class ImportLastPage extends ImportPage {
	
	private static Logger logger = Logger.getLogger(ImportLastPage.class);
	/**
	 * Num of rows transferred
	 */
	int rows_transferred = 0;
	/**
	 * Default constructor.
	 * @param session Session.
	 * @param adm Adminhouse.
	 */
	public ImportLastPage(HttpSession session, Adminhouse adm) {
		super(session, adm);
	}

	/**
	 * Commits data records to database. Shows errors if some records can't be committed. Creates
	 * answer html-page.
	 */
	public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception {
		RecordImporter tool = new RecordImporter();
		String[] failures = null;
		Form form = null;
		// One product session is fetched here and passed to commitImport, so every row commit and
		// the final save or update use it.
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
	
		try {
			// rows_transferred is instance state, so it is reset before each commit run rather
			// than adding onto an earlier count.
			rows_transferred  =0;
			// Row and batch failures come back as messages in the array. Only an exception thrown
			// by commitImport itself, such as a parse error, ends up here, wrapped with the
			// localized "error_in_commit" prefix.
			failures = commitImport(pSession);
		}
		catch (Exception e) {
			logger.error("Error occured during commiting products", e);
			throw new ImportException(getLabel("error_in_commit", lang) + e.getMessage());
		}
		
		Input donebutton = new Input("SUBMIT", "done", getLabel("import_done_button", lang));
		donebutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) +"');");
		
		// Result text: no failures with rows sent gives the done label with the count for
		// "newrec", or the update label for "update"; zero rows gives the no-transfer label;
		// otherwise, say 12 rows with 2 failures, gives "12 " plus the error label with "%n"
		// replaced by "2".
		form = new Form("Import", "POST")
			.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
			.setEncType("multipart/form-data")
			.addElement(tool.addLocation(5, 5))
			.addElement(new BlockQuote()
				.addElement(new BR())
				.addElement(new BR())
				.addElement((failures.length==0 && rows_transferred!=0 && getData("csvpolitics").equals("newrec"))  ? MessageFormat.format(getLabel("import_done_prompt", lang), rows_transferred) : 
					(failures.length==0 && rows_transferred!=0 && getData("csvpolitics").equals("update")) ? getLabel("import_update_done_prompt", lang) :
					(rows_transferred==0) ? getLabel("import_no_transfer") : rows_transferred + " "+Utils.replace(getLabel("import_done_errors", lang), "%n", ""+failures.length))
				.addElement(new BR())
				.addElement(new BR())
				.addElement(new BR())
				.addElement(new HR())
				.addElement(new Div()
					.addElement(new BR())
					.addElement(new Input("HIDDEN", "action", ""))
					.addElement(new Input("HIDDEN", "group", ""))
					.addElement(new Input("HIDDEN", "N", ""))
					.addElement(new Input("HIDDEN", "type", ""))
					.addElement(donebutton)
					.addAttribute("align", "right")));	

		return form;
	}

	/**
	 * Sends to commit the data records.
	 */
	public String[] commitImport(ProductSession pm) throws Exception {	
		// The first character of the stored delimiter is used. An empty quote setting reuses the
		// delimiter, so delimiter ";" with quote "" passes ';' as both arguments.
		char delim = getData("delim").charAt(0);
		char quote = getData("quote").equals("") ? delim : getData("quote").charAt(0);
		CSVParser parser = new CSVParser(delim, quote);
		String[][] records = parser.parseAll(getData("file"));
		RecordImporter importer = new RecordImporter();
		List list = new LinkedList();
		int cols = 0;
		// cols becomes the widest row length, so rows of 3, 5 and 4 fields give 5, and every
		// column that appears in any row gets a colMap entry.
		for (int i=0; i<records.length; i++)
			cols = cols > records[i].length ? cols : records[i].length;
		String[] colMap = new String[cols];
		for (int i=0; i<colMap.length; i++) {
			colMap[i] = getData("col" + i);
			// Unmapped columns become "" instead of null before they are passed to the importer.
			if(colMap[i] ==null){
				colMap[i]="";
			}
		}
		String csvPolitics =getData("csvpolitics");
		// A missing policy falls back to "update", which also sends the final batch to
		// updateProducts.
		if(csvPolitics==null){
			csvPolitics = "update";
		}
		Vector failures = new Vector();
		
		int go=0;
		// With "firstrowout" present and policy "update" or "newrec", row 0 is skipped as a
		// header; any other policy starts at row 0.
		if(csvPolitics.equals("update")&&getData("firstrowout")!=null)go=1;
		if(csvPolitics.equals("newrec")&&getData("firstrowout")!=null)go=1;
		
		for (int i=go; i<records.length; i++) {
			// Only rows marked "valid" under the same "row"+index key by the previous step are
			// committed. Because of this, the file must parse to the same row order as it did in
			// that step.
			if(getData("row"+i)!=null&&!getData("row"+i).equals("")){
				if(getData("row"+i).equals("valid")){
					try {
						// The count is raised before the commit, so a row whose commit throws is
						// still counted; 12 attempted rows with 2 failures are reported as "12 "
						// plus the error label.
						addTransferred();   
						importer.commit(records[i], colMap, pm, lang, csvPolitics, getUser(), list);
					}
					catch (Exception e) {
						// A failing row adds its message and the loop goes on with the next row.
						failures.addElement(e.getMessage());
						logger.error("RecordImporter failure in importer.commit(): ", e);					
					}
				}	
			}
		}
		
		// "newrec" saves the list as new products and any other policy updates them; a failure of
		// the whole batch adds one more message.
		if(csvPolitics.equals("newrec")){
			try {
				pm.saveProducts(list);
			}
			catch (Exception e) {
				failures.addElement(e.getMessage());
				logger.error("Error in adding new products", e);
			}
		} else {
			try {
				pm.updateProducts(list);
			}
			catch (Exception e) {
				failures.addElement(e.getMessage());
				logger.error("Error in products update", e);
			}
		}
		// The result is an empty array when nothing failed, which is the case render tests with
		// length 0.
		return (String[]) failures.toArray(new String[failures.size()]);
	}
	
	/**
	 * Clears session's file. Returns ImportFrontPage.
	 */
	public ImportPage process(HttpServletRequest req, HttpServletResponse res) {
		// The file is set to "" rather than removed, so a later getData("file") returns "" and not
		// null.
		setData("file", "");
		return new ImportFrontPage(session, adm);
	}
	/**
	 * Counts transferred rows.
	 */
	public void addTransferred(){
		rows_transferred++;
	}
}
