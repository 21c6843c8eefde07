/*
 * Validates the uploaded CSV before commit. render parses the stored file with the stored
 * delimiter, quote and column mappings. It runs RecordImporter.check on each data row and records
 * "rowN" as "valid" or "nonvalid" in the shared session import data, which ImportLastPage later
 * reads to choose the rows it commits. The result is a form with the valid and faulty counts as
 * links and each distinct error message once. process reads the multipart submission, checks the
 * form token from that form, picks the next step from the submitted fields and removes the upload
 * temp directory.
 */
package jalnotia.sse.export;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.CSVParser;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * This class shows user the difference between standard data(schema) and CSV data during
 * data import.
 */
public class ImportSelectEntries extends ImportPage {
	private static Logger logger = Logger.getLogger(ImportSelectEntries.class);
	
	/**
	 * Number of OK fields.
	 */
	public int okFields;
	/**
	 * Number of fields that have an error.
	 */
	public int faultFields;
	/**
	 * Error fields.
	 */
	public String[] errors = null;
	/**
	 * True, if there are errors, false otherwise.
	 */
	private boolean isErrors = false;

	/**
	 * Default constructor.
	 * @param session HTTP session.
	 * @param adm Administrative house object.
	 */
	public ImportSelectEntries(HttpSession session, Adminhouse adm) {
		super(session, adm);
	}

	/**
	 * Generates html for the entry selection step of data import.
	 */
	public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// If no quote is set, the delimiter is used as the quote character.
		char delim = getData("delim").charAt(0);
		char quote = getData("quote").equals("") ? delim : getData("quote").charAt(0);
		// okFields and faultFields are instance fields that renderRecord increments, so they start
		// from zero on each render.
		okFields = 0;
		faultFields = 0;
		Form form = null;
		RecordImporter tool = new RecordImporter();
		CSVParser parser = new CSVParser(delim, quote);
		String[][] records = parser.parseAll(getData("file"));
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

		// cols becomes the widest row length, so every column in any row gets a mapping entry,
		// with "" where none is stored.
		int cols = 0;
		for (int i=0; i<records.length; i++)
			cols = cols > records[i].length ? cols : records[i].length;
		String[] colMap = new String[cols];
		for (int i=0; i<colMap.length; i++) {
			colMap[i] = getData("col" + i);
			if(colMap[i] ==null){
				colMap[i]="";
			}
		}
		Table table = new Table()
			.setBorder(0)
			.setWidth("50%")
			.addElement(new BR());
		// errors is indexed by row number, the same index used in the "rowN" keys; a skipped
		// header row leaves its slot null.
		errors = new String[records.length];
		
		// With "firstrowout" present under "update" or "newrec", row 0 is treated as a header and
		// not checked, the same rule ImportLastPage uses.
		int go=0;
		if(getData("csvpolitics").equals("update")&&getData("firstrowout")!=null)go=1;
		if(getData("csvpolitics").equals("newrec")&&getData("firstrowout")!=null)go=1;
		
		for(int i=go; i < records.length; i++){
			renderRecord(records[i], colMap, i, pSession);
		}
		// Both counts are divided into groups of ten by integer division, so 23 valid rows give 2
		// and 9 faulty rows give 0. The group count goes to the page's showRecords call, with 0
		// passed for the valid link and 1 for the faulty one.
		int fgroups = (faultFields/10);
		int pgroups = (okFields/10);
		table.addElement(new A("JavaScript:showRecords(0,"+pgroups+","+0+")").addElement(okFields+" "+getLabel("import_ok_fields", lang))
				.addElement(new BR())
				.addElement(new BR())
				.addElement(new A("JavaScript:showRecords(0,"+fgroups+","+1+")").addElement(getLabel("import_fault_fields", lang)+" ("+faultFields+")")));
		
		// Extra spacing is added only if some row raised an ImportException, not if check just
		// returned false.
		if(isErrors){
			table.addElement(new BR())
			.addElement(new BR())
			.addElement(new BR())
			.addElement("");
		}
		// Each distinct message is listed once, in row order; if rows 3 and 7 fail with the same
		// text, it appears once.
		Vector errorsexists = new Vector();
		for(int i=0; i < errors.length; i++){
			if(errors[i]!=null&&!errorsexists.contains(errors[i])){
				errorsexists.add(errors[i]);
				table.addElement(new BR())
				.addElement(new BR())
				.addElement(""+errors[i]);
			}
		}
		 
		Input prevbutton = new Input("SUBMIT", "prev", getLabel("prev_button", lang));
		prevbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) +"');");
		Input nextbutton = new Input("SUBMIT", "next", getLabel("next_button", lang));
		nextbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_adding_entries", lang) +"');");
		
		// The form carries the token from FormToken so that controlForm in process can check the
		// submission.
		form = new Form("Import", "POST")
			.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
			.setEncType("multipart/form-data")
			.addElement(FormToken.getTokenParameterHtml(req))
			.addElement(tool.addLocation(4, 5))
			.addElement(new BlockQuote()
				.addElement(table)
				.addElement(new BR())
				.addElement(new BR())
				.addElement(new HR())
				.addElement(new Div()
					.addElement(new Input("HIDDEN", "action", ""))
					.addElement(new Input("HIDDEN", "group", ""))
					.addElement(new Input("HIDDEN", "N", ""))
					.addElement(new Input("HIDDEN", "type", ""))
					.addElement(prevbutton)
					.addElement(nextbutton)
					.addAttribute("align", "right")));	
		return form;
	}

	/**
	 * Does mappings for one record, i.e. for one row in a data table. Records mapped datas to error list.
	 * @param record Record (row in data table).
	 * @param colMap Index of CSV data.
	 * @param num Index of the record.
	 */
	private void renderRecord(String[] record, String[] colMap, int num, ProductSession pSession) {
		// check returning false marks the row faulty with no message. An ImportException marks it
		// faulty, stores its message under the row index and sets isErrors.
		boolean valid = true;
		boolean checked = true;
		try {
			checked =RecordImporter.check(record, colMap, pSession, lang, getData("csvpolitics"));
			if(!checked)valid = false;
		}
		catch (ImportException e) {
			errors[num]=e.getMessage();
			valid = false;
			isErrors = true;
		}
		// A row counts as valid only when check returned true without throwing; the result is
		// stored as "row"+num for the commit step.
		if(checked&&valid){
			okFields++;
			setData("row"+num, "valid");
		} else {
			faultFields++;
			setData("row"+num, "nonvalid");
		}
	}	
	
	/**
	 * Control the flow for user between steps of CSV import and validations associated to it.
	 * @param req HttpServletRequest.
	 * @param res HttpServletResponse.
	 */
	public ImportPage process(HttpServletRequest req, HttpServletResponse res) {
		HttpServletRequest request= null;
		MultipartRequest multi= null;
		
		try {
			// The body is multipart, so the wrapper sends getParameter and getParameterNames to
			// the multipart parser, letting FormToken.controlForm read the token field.
			// getParameterMap and getParameterValues throw instead.
			multi = MultiPartRequestFactory.createDeprecatedMultiPartRequest(req);

			final MultipartRequest multRequest = multi;
			request = new HttpServletRequestWrapper(req) {
				public String getParameter(String name) {
					return multRequest.getParameter(name);
				}

				public Map getParameterMap() {
					throw new UnsupportedOperationException("jalnotia.sse.export.MultipartRequest doesn't support this operation");
				}

				public String[] getParameterValues(String name) {
					throw new UnsupportedOperationException("jalnotia.sse.export.MultipartRequest doesn't support this operation");
				}

				public Enumeration getParameterNames() {
					return multRequest.getParameterNames();
				}

			};

		} catch (Exception e) {
			logger.error("MultiPartRequest initialization error on ImportSelectEntries", e);
		}

		try{
			logger.debug("WORKSPACE_ADMIN_TOKEN FROM MULTIPART WAS PRESENT:" + (multi.getParameter("workspace_admin_token") != null));
			logger.debug("WORKSPACE_ADMIN_TOKEN FROM REQUEST PROXY WAS PRESENT:" + (request.getParameter("workspace_admin_token") != null));
			// If the token check fails, the temp directory is removed before the error is rethrown
			// wrapped.
			FormToken.controlForm(request, res);
		}catch(Exception e){
			logger.error("FormToken check failed ImportSelectEntries", e);
			MultiPartRequestFactory.delTmpDir(req);
			throw new WorkspaceExceptionWrapper(e);
		}

		// action "1" leads to ImportCheckEntries with the submitted group, N and type; otherwise
		// "next" goes to ImportLastPage, "prev" to ImportSelectFields, and with none of these this
		// page is shown again.
		ImportPage page = multi.getParameter("action") != null && multi.getParameter("action").equals("1") ? new ImportCheckEntries(session, adm,
						multi.getParameter("group"),
						multi.getParameter("N"),
						multi.getParameter("type")) :
				multi.getParameter("next") != null ? new ImportLastPage(session, adm) :
						multi.getParameter("prev") != null ? new ImportSelectFields(session, adm) :
								this;
		// The temp directory is removed only after every parameter has been read from the
		// multipart request.
		MultiPartRequestFactory.delTmpDir(req);
		return page;
	}
}
