/*
 * Shows one page of up to ten parsed CSV rows: either the rows that pass RecordImporter.check
 * (type 0) or the rows that fail it (type 1), with page links and the wizard's form. render parses
 * the stored file with the stored delimiter and quote, then skips groupID*10 rows of the chosen
 * type. It adds rows until ten are written and leaves first and writed_rows set. process uses
 * those fields from the render on the same instance to store the state of each shown checkbox,
 * then picks the next page from the submitted buttons and hidden fields.
 */
package jalnotia.sse.export;

import javax.servlet.http.HttpServletRequest;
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
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.CSVParser;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/*
 * 				IMPORT/ SHOW RECORDS IN GROUPS
 */
public class ImportCheckEntries extends ImportPage
{

	private static Logger logger = Logger.getLogger(ImportCheckEntries.class);

	/**
	 * Zero-based page index as received; render parses it into numericGroupID.
	 */
	public String groupID;

	/**
	 * "0" selects passing rows and "1" selects failing rows; render parses it into gtype and
	 * process compares the string.
	 */
	public String groupType;

	/**
	 * gnumber is the highest page index linked, gID is the count of matching rows to skip, and
	 * gtype is the parsed groupType.
	 */
	int gnumber, gID, gtype;

	private static int maxFieldLen = 50; //maximum length of a field to display

	/**
	 * Rows added to the table on this page; it caps the page at ten and sets how many checkboxes
	 * process reads back.
	 */
	public int writed_rows;

	public int numericGroupID;

	/**
	 * Matching rows skipped so far by goThroughRecords; render resets it to 0.
	 */
	public int rowsCounted;

	/**
	 * Index into the parsed records of the first passing row shown; process starts reading
	 * checkboxes from it.
	 */
	public int first;

	/**
	 * Page-link table, built only when gtype is 0 or 1.
	 */
	Table groupNumbersTable;

	String groupNumber;

	/**
	 * First page index of the current block of ten links, e.g. 1 for page 13.
	 */
	int linkGroup;


	/*
	 @param session The users current HttpSession
	 @param adm the parent admin house instance
	 @param groupID go to group
	 @param groupNumber number of the last conunting group
	 @param groupType choices are passed or failed
	 */
	public ImportCheckEntries(HttpSession session, Adminhouse adm, String groupID, String groupNumber, String groupType)
	{
		super(session, adm);
		this.groupID = groupID;
		this.groupNumber = groupNumber;
		this.groupType = groupType;
	}


	//------- Eof constructor ---------------------


	@Override
	public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception
	{

		char delim = getData("delim").charAt(0);
		// An empty stored quote makes the delimiter act as the quote character; a missing
		// delimiter throws here.
		char quote = getData("quote").equals("") ? delim : getData("quote").charAt(0);

		rowsCounted = 0;
		writed_rows = 0;

		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		Form form = null;

		String ID = groupID;

		CSVParser parser = new CSVParser(delim, quote);
		String[][] records = parser.parseAll(getData("file"));
		RecordImporter tool = new RecordImporter();

		// initialize 'colMap' to the number of columns in the widest 'records' row
		int cols = 0;
		for (int i=0; i < records.length; i++){
			// Keeps the longest row length, so rows with different field counts get one column map
			// as wide as the widest.
			cols = ((cols)>records[i].length?cols:records[i].length);
		}

		String[] colMap = new String[cols];

		for (int i = 0; i < colMap.length; i++)
		{
			// A missing column mapping becomes "" so that later equals("") checks treat it as a
			// skipped field.
			colMap[i] = getData("col" + i);
			if (colMap[i] == null)
			{
				colMap[i] = "";
			}
		}

		TableTool tt = new TableTool();
		tt.setZebra(true);

		TR headings = renderHeadings(colMap, tt, lang);

		Table table = tt.getInnerTable().addElement(headings);

		numericGroupID = Integer.parseInt(groupID);

		// Pages hold ten rows each, so page 2 gives gID 20: twenty matching rows are skipped
		// before any is shown.
		gID = numericGroupID * 10;

		gnumber = Integer.parseInt(groupNumber);

		gtype = Integer.parseInt(groupType);

		int j = 0;

		// Under both the "update" and "newrec" policies, a set firstrowout flag keeps record 0 out
		// of counting and display.
		if (getData("csvpolitics").equals("update") && getData("firstrowout") != null)
		{
			j = 1;
		}

		if (getData("csvpolitics").equals("newrec") && getData("firstrowout") != null)
		{
			j = 1;
		}

		// Only rows of the requested type raise rowsCounted, so non-matching rows are passed over
		// too.
		while (rowsCounted < gID && j < records.length)
		{
			goThroughRecords(records[j], colMap, pSession);
			j++;
		}

		if (gtype == 0)
		{

			// Stops at ten written rows or at the end of the records; each failing row yields a
			// null row and does not count.
			for (int i = j; i < records.length && writed_rows != 10; i++)
			{
				table = table.addElement(renderPassedRecord(records[i], colMap, pSession, i, writed_rows, tt));
			}

			groupNumbersTable = new Table().setBorder(0).setAlign("middle").setWidth("5%").addElement(new TR().setAlign("middle").addElement(addBrowseLinks(0))
			);

		} //-----	Eof (gtype == 0)


		if (gtype == 1)
		{

			for (int i = j; i < records.length && writed_rows != 10; i++)
			{
				table = table.addElement(renderFailedRecord(records[i], colMap, i, pSession, tt));
			}

			groupNumbersTable = new Table().setBorder(0).setAlign("middle").setWidth("5%").addElement(new TR().setAlign("middle").addElement(addBrowseLinks(1))
			);

		} //-----	Eof (gtype == 1)


		Input prevbutton = new Input("submit", "prev", getLabel("prev_button", lang));
		prevbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");

		Input nextbutton = new Input("submit", "next", getLabel("import_finish_button", lang));
		nextbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_checking_entries", lang) + "');");

		Table outer = new Table().setBorder(0).setAlign("middle").setWidth("50%").addElement(new TR().addElement(new TD().addElement(groupNumbersTable))
		);

		// The empty hidden fields action, group, N and type are read back in process to choose the
		// next page; currentgroup carries the page index shown.
		form = new Form("Import", "POST").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data").addElement(tool.addLocation(4, 5)).addElement(new BlockQuote().addElement(new BR()).addElement(groupNumbersTable).addElement(tt.getOuterTable(table)).addElement(outer).addElement(new BR()).addElement(new HR())
				.addElement(new Div()
					.addElement(new Input("HIDDEN", "action", "")).addElement(new Input("HIDDEN", "group", "")).addElement(new Input("HIDDEN", "currentgroup", ID)).addElement(new Input("HIDDEN", "N", "")).addElement(new Input("HIDDEN", "type", "")).addElement(prevbutton).addElement(nextbutton).addAttribute("align", "right")));

		return form;
	}


	private TD addBrowseLinks(int type)
	{
		TD cell = new TD();

		boolean lastlink = false;

		int counter = 0;

		// Integer division groups the links in tens: page 13 gives 1, so links start at page 10.
		linkGroup = numericGroupID / 10;

		boolean showLink = true;

		// Page indices run from 0 to gnumber inclusive, and the shown numbers are one higher.
		for (int i = linkGroup * 10; i < gnumber + 1; i++)
		{

			// On page 0 there is no previous page, so the link becomes plain text.
			if ((numericGroupID - 1) < 0)
			{
				showLink = false;
			}

			// The previous link or text is added only in the first pass, while counter is still 0.
			if ((showLink) && (counter == 0))
				cell.addElement(new TD().setWidth("40%").setAlign("left").addElement(new A("JavaScript:showRecords(" + (numericGroupID - 1) + "," + gnumber + "," + type + ")").addElement(getLabel("previous_link", lang))));
			else if ((!showLink) && (counter == 0))
				cell.addElement(new TD().setWidth("40%").setAlign("left").addElement(getLabel("previous_link", lang)));

			showLink = false;

			// The break comes on the eleventh pass before that page is added, so at most ten page
			// links appear. For page 13 with gnumber 25, pages 10 to 19 show as "11" to "20".
			if (++counter >= 11)
			{
				break;
			}

			// The current page is shown as an unlinked header cell; every other page calls
			// showRecords with its index.
			if (numericGroupID == i)
			{
				cell.addElement(new TH().setWidth("10%").setAlign("center").addElement("" + (i + 1)));
			}
			else
			{
				cell.addElement(new TD().setWidth("10%").setAlign("center").addElement(new A("JavaScript:showRecords(" + i + "," + gnumber + "," + type + ")").addElement(("" + (i + 1)))));
			}

			if (numericGroupID == gnumber)
			{
				lastlink = true;
			}
		}//-----	Eof FOR

		// The next link points to numericGroupID + 1 unless the current page equals gnumber, in
		// which case it is plain text.
		if (!lastlink)
		{
			cell.addElement(new TD().setWidth("180%").setAlign("right").addElement(new A("JavaScript:showRecords(" + (numericGroupID + 1) + "," + gnumber + "," + type + ")").addElement(getLabel("next_link", lang))));
		}
		else
		{
			cell.addElement(new TD().setWidth("100%").setAlign("right").addElement(getLabel("next_link", lang)));
		}

		return cell;
	} //-----	Eof addBrowseLinks


	private TR renderHeadings(String[] colMap, TableTool tt, String lang)
	{
		// The "*" cell heads the checkbox column that each data row starts with.
		TR row = tt.getHeaderRow().addElement(new TD().addElement("*"));
		int begin = 0;

		// If reading the policy throws, begin stays 0 and every column gets a heading.
		try
		{
			if (getData("csvpolitics").equals("update"))
			{
				begin = 1;
			}
			else
			{
				begin = 0;
			}
		}
		catch (Exception e)
		{}

		// Under "update", the last mapped column gets no heading; data rows drop their last field
		// the same way.
		for (int i = 0; i < colMap.length - begin; i++)
		{
			row = row.addElement(new TH().addElement(Utils.htmlentities(colMap[i].equals("") ? getLabel("import_skip_field", lang) : getLabel("import_field_" + colMap[i], lang))));
		}

		return row;
	} //------	Eof renderHeadings


	private TR renderPassedRecord(String[] record, String[] colMap, ProductSession pSession, int num, int checkbox_num, TableTool tt)
	{
		boolean valid = true;

		boolean checked = true;

		TR row = null;

		try
		{
			// check returning false and check throwing ImportException both leave valid false.
			checked = RecordImporter.check(record, colMap, pSession, lang, getData("csvpolitics"));

			if (!checked)
			{
				valid = false;
			}
		}
		catch (ImportException e)
		{
			valid = false;
		}

		// The box is ticked only for a valid row that process stored as "valid" earlier, so a row
		// never seen starts unticked.
		Input checkbox = new Input("checkbox", "row" + num, "0").setChecked(checked && valid && getData("row" + num).equals("valid")).setDisabled(!valid);

		// checkbox_num is writed_rows before this row, so it is the row's position on the page, 0
		// to 9.
		checkbox.setOnClick("change(" + checkbox_num + ")");

		// The value mirrors the stored state: "1" if the row was stored as valid, "0" otherwise.
		if (getData("row" + num).equals("nonchecked"))
		{
			checkbox.setValue("0");
		}
		else if (getData("row" + num).equals("valid"))
		{
			checkbox.setValue("1");
		}

		// Only passing rows are drawn and counted; a failing row returns null.
		if (valid && checked)
		{

			if (writed_rows == 0)
			{
				first = num;
			}

			writed_rows++;

			row = tt.getRow().addElement(new TD().addElement(checkbox));

			int begin = 0;

			try
			{
				if (getData("csvpolitics").equals("update"))
				{
					begin = 1;
				}
				else
				{
					begin = 0;
				}
			}
			catch (Exception e)
			{}

			for (int i = 0; i < record.length - begin; i++)
			{
				// Values over 50 characters are cut to 48 plus "..". A 60-character value shows as
				// 50 characters. Empty values get &nbsp; so the cell keeps its height.
				row = row.addElement(new TD().addElement(record[i].equals("") ? "&nbsp;" : Utils.htmlentities(record[i].length() > maxFieldLen ? record[i].substring(0, maxFieldLen - 2) + ".." : record[i])));
			}
		}

		return row;
	} //-------	Eof renderPassedRecord


	private TR renderFailedRecord(String[] record, String[] colMap, int num, ProductSession pSession, TableTool tt)
	{
		boolean valid = true;

		boolean checked = true;

		TR row = null;

		try
		{
			checked = RecordImporter.check(record, colMap, pSession, lang, getData("csvpolitics"));

			if (!checked)
			{
				valid = false;
			}
		}
		catch (ImportException e)
		{
			valid = false;
		}

		// Failing rows only. Since check returning false also clears valid, valid is false here,
		// so the colour label is always import_color_red and the checkbox is unticked and
		// disabled.
		if ((!valid) || (!checked))
		{
			writed_rows++;

			row = tt.getRow().setBgColor(getLabel("import_color_" + (valid ? (checked ? "green" : "yellow") : "red"), lang)).addElement(new TD().addElement(new Input("checkbox", "row" + num, "1").setChecked(checked && valid).setDisabled(!valid)));

			int begin = 0;

			try
			{
				if (getData("csvpolitics").equals("update"))
				{
					begin = 1;
				}
				else
				{
					begin = 0;
				}
			}
			catch (Exception e)
			{}

			for (int i = 0; i < record.length - begin; i++)
			{
				// Cells use the same truncation and &nbsp; rule as passing rows, on a white
				// background.
				row = row.addElement(new TD().setBgColor("#FFFFFF").addElement(record[i].equals("") ? "&nbsp;" : Utils.htmlentities(record[i].length() > maxFieldLen ? record[i].substring(0, maxFieldLen - 2) + ".." : record[i])));
			}
		}

		return row;
	} //-------	Eof renderFailedRecord


	/**
	 * Applies the same test as the two render methods so that skipping counts exactly the rows a
	 * page would show.
	 */
	private void goThroughRecords(String[] record, String[] colMap, ProductSession pSession)
	{
		boolean valid = true;

		boolean checked = true;

		try
		{
			checked = RecordImporter.check(record, colMap, pSession, lang, getData("csvpolitics"));

			if (!checked)
			{
				valid = false;
			}
		}
		catch (ImportException e)
		{
			valid = false;
		}

		if (gtype == 1)
		{
			if ((!valid) || (!checked))
			{
				rowsCounted++;
			}
		}

		if (gtype == 0)
		{
			if (valid && checked)
			{
				rowsCounted++;
			}
		}
	} //-------	Eof goThroughRecords

	/*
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
		MultipartRequest multi = null;

		try
		{
     		// If the upload cannot be parsed, the temporary directory is removed and this page is
     		// shown again.
     		multi = MultiPartRequestFactory.createDeprecatedMultiPartRequest(req);
		}
		catch (Exception e)
		{
			logger.error(" MultiPartRequest Initialization failed on ImportCheckEntries", e);
			MultiPartRequestFactory.delTmpDir(req);
			return this;
		}

		// Checkbox states are kept only for passing-row pages; failing rows have no saved state.
		if (groupType.equals("0"))
		{

			try
			{
				int j = first; //setting initial value
				int i = first; //setting the first record taking the first of the current showed page as first


				// i counts the rows drawn and j walks the record indices from first. Rows stored
				// as "nonvalid" advance only j, so they add nothing toward writed_rows.
				while (i < (first + writed_rows))
				{
					if (getData("row" + j).equals("nonvalid"))
					{
						j++;
						continue;
					}

					// A browser sends a checkbox only when it is ticked, so a missing parameter
					// means unticked.
					if (multi.getParameter("row" + j) != null)
					{
						setData("row" + j, "valid");
					}
					else
					{
						setData("row" + j, "nonchecked");
					}

					i++;
					j++;

				} //while
			}
			catch (Exception e)
			{
				logger.error("In ImportPage", e);
			}
		}

		// action "1" reloads this page type for the requested group, N and type; otherwise next
		// goes to ImportLastPage, prev to ImportSelectEntries, and anything else stays here.
		ImportPage page = (multi.getParameter("action").equals("1") ? new ImportCheckEntries(session, adm, multi.getParameter("group"), multi.getParameter("N"), multi.getParameter("type")) : (multi.getParameter("next") != null ? new ImportLastPage(session, adm) : (multi.getParameter("prev") != null ? new ImportSelectEntries(session, adm) : this)));

		// Runs after every parameter has been read, as multi is not used again.
		MultiPartRequestFactory.delTmpDir(req);

		return page;
	}
	//------- Eof process() method ---------------------
}
