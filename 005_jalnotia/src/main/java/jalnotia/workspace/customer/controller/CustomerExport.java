/*
 * Exports customers as a delimited text download through a three-page wizard. The first page picks
 * customer groups and a delimiter. The second page picks base columns and answers to
 * customer-enabled questions, and boxes chosen in an earlier submission stay checked. The third
 * page builds the table with getCsvData, turns it into text with CSVParser and stores it in the
 * session under crm.csv. doTheThing then sends that stored text as an attachment and removes it,
 * so each download needs the third page to have run first in the same session; otherwise it
 * redirects.
 */
package jalnotia.workspace.customer.controller;

import http.utils.multipartrequest.MultipartRequest;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.TableGenerator;
import jalnotia.sse.util.Wizard;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.CSVParser;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Wizard to export customer data to CSV format for download.
 */
public class CustomerExport extends Wizard {
	/**
	 * Request parameter names shared by the pages and getCsvData; getCsvData runs on the last page
	 * but reads groups and columns chosen on earlier pages, so those values must still be in the
	 * ParameterManager at that point.
	 */
	private static final String PARA_CUST_GROUPS = "groups";
	private static final String PARA_BASE_COLUMNS = "bcolumns";
	private static final String PARA_ANSWER_COLUMNS = "acolumns";
	private static final String PARA_DELIMITER = "delim";
	private static final String PARA_OTHER_DELIMITER = "delim_other";
	/**
	 * When delim holds this value, DownloadPage takes the delimiter from the free-text delim_other
	 * field instead of from delim.
	 */
	private static final String PARA_USE_OTHER_DELIMITER = "other";
	/**
	 * Each column key is at once the checkbox value on page two, the header text written into the
	 * CSV, and the suffix of the label key "customer_import_" + key.
	 */
	private static final String COLUMN_ID = "CUSTOMER_NUMBER";
	private static final String COLUMN_LOGIN = "LOGIN";
	private static final String COLUMN_PASSWORD = "PASSWORD";
	private static final String COLUMN_CONTACT_PERSON = "CONTACT_PERSON";
	private static final String COLUMN_CUSTOMER_GROUP = "CUSTOMER_GROUP";
	private static final String COLUMN_PRIMARY_CUSTOMER_GROUP = "PRIMARY_CUSTOMER_GROUP";
	private static final String COLUMN_FIRST_VISIT = "FIRST_VISIT";
	private static final String COLUMN_LATEST_VISIT = "LATEST_VISIT";
	private static final String COLUMN_TIMES_VISITED = "TIMES_VISITED";
	private static final String COLUMN_SUM_OF_ORDERS = "SUM_OF_ORDERS";
	private static final String COLUMN_AVERAGE_PRODUCTS = "AVERAGE_PRODUCTS";
	private static final String COLUMN_AVERAGE_SUM = "AVERAGE_SUM";
	/**
	 * This order sets the checkbox order on page two and matches the fixed order of the include
	 * checks in getCsvData, which is the order data cells are written in.
	 */
	private static final String[] BASE_COLUMNS = {
			COLUMN_ID, COLUMN_LOGIN, COLUMN_PASSWORD, COLUMN_CONTACT_PERSON,
			COLUMN_CUSTOMER_GROUP, COLUMN_PRIMARY_CUSTOMER_GROUP,
			COLUMN_FIRST_VISIT, COLUMN_LATEST_VISIT, COLUMN_TIMES_VISITED,
			COLUMN_SUM_OF_ORDERS, COLUMN_AVERAGE_PRODUCTS, COLUMN_AVERAGE_SUM
	};
	/**
	 * Preset delimiters passed to the delimiter table on page one; any other character has to come
	 * through delim_other.
	 */
	private static final char[] DELIMITER_CHARS = { ',', ';', ':', '|', ' ',
			'\t'};
	/**
	 * Session key through which DownloadPage hands the finished CSV text to doTheThing.
	 */
	private static final String CSV_SESSION_NAME = "crm.csv";

	@Override
	public int getCardTableId() {
		return 2;
	}

	@Override
	public int getCardId() {
		return 2;
	}

	@Override
	public String getModuleId() {
		return "crm";
	}

	@Override
	public String getServletName() {
		return "CustomerExport";
	}

	@Override
	public Page[] getPages() {
		// Page order matters: groups and delimiter first, then columns, then the page that
		// generates the CSV.
		return new Page[]{new GroupSelectPage(), new ColumnSelectPage(),
				new DownloadPage()};
	}

	@Override
	public void subClassParameters(ParameterManager pm) {
		pm.addParameter(PARA_CUST_GROUPS, 5);
		pm.addParameter(PARA_BASE_COLUMNS, 5);
		pm.addParameter(PARA_ANSWER_COLUMNS, 6);
		// Only the delimiter gets a default, a semicolon; the group, column and other-delimiter
		// parameters are registered without one.
		pm.addParameter(PARA_DELIMITER, 0, ";");
		pm.addParameter(PARA_OTHER_DELIMITER, 0);
	}

	@Override
	public void doTheThing(HttpSession session,
			HttpServletResponse res, HttpServletRequest req,
			ParameterManager parameters, DBModel model, String lang)
			throws Exception {
		// The CSV is read back from the session rather than rebuilt, so this only works after
		// DownloadPage has stored it.
		String csvString = (String) session.getAttribute(CSV_SESSION_NAME);
		if (csvString != null) {
			res.setContentType("application/octet");
			res.setHeader("Content-Disposition", "attachment;filename=customers.csv");
			res.setHeader("Pragma", "");
			res.setHeader("Cache-Control", "");
			PrintWriter out = res.getWriter();
			out.print(csvString);
			out.flush();
			out.close();
			// Removing the attribute makes the download one-shot: a repeated request finds null
			// and is redirected until the third page runs again.
			session.removeAttribute(CSV_SESSION_NAME);
		} else {
			// With no stored CSV the browser is sent back to the wizard with page=3.
			res.sendRedirect("CustomerExport?page=3");
		}
	}

	class GroupSelectPage implements Page {
		public Form getContent(HttpSession session,
                               ParameterManager parameters, MultipartRequest multi,
                               HttpServletRequest req, HttpServletResponse res, DBModel model,
                               String lang) throws Exception {
			// Selected groups to be shown
			String[] slctGroupArray = parameters.getStringArray(PARA_CUST_GROUPS);
			// Submitted group ids are escaped before being collected, and the set is then matched
			// against each group's id string to keep earlier choices selected.
			HashSet<String> selected = new HashSet<String>();
			for (int i = 0; i < slctGroupArray.length; i++) {
				selected.add(Utils.htmlentities(slctGroupArray[i]));
			}
			// Delimiter chooser area initialised
			boolean useOther = parameters.getString(PARA_DELIMITER).equals(
					PARA_USE_OTHER_DELIMITER);
			TableGenerator generator = TableGenerator.getGenerator();
			// Guards against an empty delimiter: charAt(0) throws on an empty string, and the
			// catch stores a tab so the charAt(0) in the next call succeeds; useOther was decided
			// before this reset.
			try{
				parameters.getString(PARA_DELIMITER).charAt(0);
			} catch (StringIndexOutOfBoundsException se){
				parameters.addParameter(PARA_DELIMITER, 0,
				        String.valueOf('\t'));
			}
			// The current delimiter's first character, the use-other flag and the typed text are
			// passed on so the table can show what was picked before.
			Table delimiterTable = generator.getDelimiterTable(
					PARA_DELIMITER, DELIMITER_CHARS, 3, parameters.getString(
					PARA_DELIMITER).charAt(0), useOther, parameters
					.getString(PARA_OTHER_DELIMITER), lang);
			// Customer group selection area initialised
			CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
			List<CustomerGroup> cGroups = cManager.getGroups();
			// The list height equals the number of groups, so with five groups all five rows are
			// shown, and several can be selected at once.
			Select groupSelect = new Select(PARA_CUST_GROUPS).setSize(cGroups
					.size()).setMultiple(true);
			// Each option's value is the group id, which getCsvData later parses back into a Long;
			// the visible text is the escaped group name.
			for (CustomerGroup group : cGroups) {
				groupSelect
						.addElement(new Option(group.getId().toString())
								.addElement(
										Utils.htmlentities(group.getName())
												.toString()).setSelected(
										selected.contains(group.getId()
												.toString())));
			}
			// output area arranged
			Form form = new Form(ShopEngine.AdminRoot + "CustomerExport", "POST",
					"application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(
					new Table().setWidth("80%").addElement(
							new TR().addElement(
									new TD().setBgColor("#AFC7DF")
											.addElement(
													new B(getLabel(
															"export_select_customer_groups",
															lang))))
									.addElement(
											new TD().setBgColor("#AFC7DF")
													.addElement(
															new B(
																	getLabel(
																			"export_select_delimiter",
																			lang)))))
									.addElement(
											new TR().addElement(
													new TD()
															.addElement(groupSelect))
													.addElement(
															new TD().setVAlign(
																	"top")
																	.addElement(
																			delimiterTable))));
			// On submit the page shows a loading status text while the next page is produced.
			form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");
			return form;
		}
	}

	class ColumnSelectPage implements Page {
		public Form getContent(HttpSession session,
                               ParameterManager parameters, MultipartRequest multi,
                               HttpServletRequest req, HttpServletResponse res, DBModel model,
                               String lang) throws Exception {
			// Selected base columns
			String[] slctBColumnArray = parameters.getStringArray(PARA_BASE_COLUMNS);
			// Base column names from an earlier submission, used to re-check those boxes.
			HashSet<String> bSelected = new HashSet<String>();
			for (int i = 0; i < slctBColumnArray.length; i++) {
				bSelected.add(slctBColumnArray[i]);
			}
			// Selected answer columns
			int[] slctAColumnArray = parameters.getIntArray(PARA_ANSWER_COLUMNS);
			// Question type ids from an earlier submission, boxed so that contains works against
			// Integer.valueOf of each question's id.
			HashSet<Integer> aSelected = new HashSet<Integer>();
			for (int i = 0; i < slctAColumnArray.length; i++) {
				aSelected.add(new Integer(slctAColumnArray[i]));
			}
			// check/clear checkboxes button
			Input checkAllButton = new Input()
					.setType("BUTTON")
					.setName("checkboxes")
					.setValue(getLabel("select_all_checkboxes", lang));
			// Both buttons call a page script set with 1 or 0; the script itself is not part of
			// this class.
			checkAllButton.setOnClick("JavaScript:set(1);");
			Input clearAllButton = new Input()
					.setType("BUTTON")
					.setName("clearboxes")
					.setValue(getLabel("clear", lang));
			clearAllButton.setOnClick("JavaScript:set(0);");
			// Base columns initialised
			TableTool tt = new TableTool();
			tt.setZebra(true);	
			Table columnTable = tt
					.getInnerTable().addElement(
							tt.getHeaderRow(
									getLabel("export_select_columns", lang), 1));
			// One checkbox row per base column in BASE_COLUMNS order, labelled with the key and
			// its localized text.
			for (int i = 0; i < BASE_COLUMNS.length; i++) {
				columnTable
						.addElement(tt.getRow().addElement(
							new TD().addElement(
								new Input("CHECKBOX", PARA_BASE_COLUMNS,
										BASE_COLUMNS[i]).setChecked(bSelected
										.contains(BASE_COLUMNS[i])))
							.addElement("&#160;")
							.addElement(
								BASE_COLUMNS[i]
										+ " ( " + getLabel("customer_import_" + BASE_COLUMNS[i], lang) + " ) ")));
			}
			// Answer columns initialised
			QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
			for (Question question : qManager.getQuestions()) {
				// Only customer-enabled questions are offered, although getCsvData searches all
				// questions when it builds header labels.
				if (!question.isCustomerEnabled()) { continue; }
				// The checkbox value is the question's type id, the number getCsvData matches and
				// passes to getAnswer.
				columnTable.addElement(tt.getRow()
						.addElement(
								new TD()
										.addElement(
												new Input("CHECKBOX",
														PARA_ANSWER_COLUMNS,
														question.getTypeId()
																.intValue())
														.setChecked(
																aSelected
																		.contains(Integer.valueOf(
																				question
																						.getTypeId().intValue())))).addElement("&#160;").addElement(
										question.getInputName().toUpperCase()
												+ " ( " + question.getLabel()
												+ " )")));
			}
			// Form output
			Form form = new Form(ShopEngine.AdminRoot + "CustomerExport", "POST",
					"application/x-www-form-urlencoded")
					.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
					.addElement(tt.getOuterTable(columnTable)).addElement(new BR())
					.addElement(checkAllButton)
					.addElement("&#160;")
					.addElement(clearAllButton);
					// The submit status text announces CSV generation, since this submit leads to
					// DownloadPage, which builds the file.
					form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_generating_csv", lang) + "');");
			return form;
		}
	}

	class DownloadPage implements Page {
		public Form getContent(HttpSession session,
                               ParameterManager parameters, MultipartRequest multi,
                               HttpServletRequest req, HttpServletResponse res, DBModel model,
                               String lang) throws Exception {
			// Generate the CSV
			char delimiter = ';';
			// When delim is "other", the typed delim_other text is used; otherwise delim itself,
			// whose first character is the delimiter.
			String delimStr = null;
			if (parameters.getString(PARA_DELIMITER).equals(
					PARA_USE_OTHER_DELIMITER)) {
				delimStr = parameters.getString(PARA_OTHER_DELIMITER);
			} else {
				delimStr = parameters.getString(PARA_DELIMITER);
			}
			// Only the first character counts, so "||" gives '|'; a null or empty string falls
			// back to a tab.
			if (delimStr != null && delimStr.length() > 0) {
				delimiter = delimStr.charAt(0);
			} else {
				delimiter = '\t';
			}
			CSVParser parser = new CSVParser(delimiter);
			// The whole export is built and stored here, before any download link is clicked, and
			// it replaces any earlier CSV in the session.
			String[][] csvData = getCsvData(parameters, model);
			String csvString = parser.buildAll(csvData);
			session.setAttribute(CSV_SESSION_NAME, csvString);
			// Build the interface
			TableTool tt = new TableTool();
			// Row 0 of csvData is the header, so the count shown is length minus one: three
			// customers give length 4 and the text "3 ...". The link points to the current page
			// number plus one.
			Table downloadTable = tt.getInnerTable().addElement(
					tt.getHeaderRow(csvData.length - 1 + " "
							+ getLabel("export_customers_chosen", lang), 1)).addElement(
					tt.getRow().addElement(
							new TD().addElement(new A().setHref(
									ShopEngine.AdminRoot + "CustomerExport?" + "page"
											+ "=" + (parameters.getInt("page") + 1)).addElement(
									new Span().addElement("" + getLabel("export_load_customers", lang)).setClass("link")))));
			return new Form(ShopEngine.AdminRoot + "CustomerExport", "POST",
					"application/x-www-form-urlencoded").setAcceptCharset(
					WorkspaceDefaults.getCharsetWWW()).addElement(
					tt.getOuterTable(downloadTable));
		}
	}

	/**
	 * Builds the export table: row 0 holds header names, and each later row holds one customer's
	 * cells, sized to the number of selected base columns plus selected answer columns.
	 */
	private String[][] getCsvData(ParameterManager parameters, DBModel model) throws Exception {
		CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
		String[] groups = parameters.getStringArray(PARA_CUST_GROUPS);
		List<Customer> customers = new LinkedList<Customer>();
		// With groups chosen, customers are gathered group by group; with none chosen, every
		// customer is exported.
		if (groups.length > 0) {
		    CustomerFilter cFilter = new CustomerFilter();
		    List<Customer> byFilter = null;
			for (int i = 0; i < groups.length; i++) {
			    // Get group by ID
			    CustomerGroup cg = cManager.getGroup(new Long(groups[i]));
			    cFilter.setGroupId(cg.getId());
			    byFilter = cManager.getCustomers(cFilter);
			    if (!byFilter.isEmpty()) {
		            for (Customer c : byFilter) {
		                // Removes duplicates through List.contains, so a customer in groups 4 and
		                // 7 appears once, in the position from the first group listed; this is a
		                // linear scan per customer.
		                if (!customers.contains(c)) {
		                    customers.add(c);
		                }
		            }
		        }
			}
		} else {
		    customers = cManager.getCustomers();
		}
		// generate data rows
		String[][] values = new String[customers.size() + 1][];
        String[] selBaseColumnArr = parameters.getStringArray(PARA_BASE_COLUMNS);
        int[] selAnswerColumnArr = parameters.getIntArray(PARA_ANSWER_COLUMNS);
        QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		// The header row is filled with base column names in submitted order, followed by answer
		// labels.
		values[0] = new String[selBaseColumnArr.length
				+ selAnswerColumnArr.length];
		boolean includeId = false;
		boolean includeLogin = false;
		boolean includePassword = false;
		boolean includeContactPerson = false;
		boolean includeCustomerGroup = false;
		boolean includePrimaryCustomerGroup = false;
		boolean includeFirstVisit = false;
		boolean includeLatestVisit = false;
		boolean includeTimesVisited = false;
		boolean includeSumOfOrders = false;
		boolean includeAverageProducts = false;
		boolean includeAverageSum = false;
		// Sets one flag per recognised column name; any other value still takes a header cell but
		// sets no flag, so no data cell is written for it.
		for (int i = 0; i < selBaseColumnArr.length; i++) {
			values[0][i] = selBaseColumnArr[i];
			if (selBaseColumnArr[i].equals(COLUMN_ID)) {
				includeId = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_LOGIN)) {
				includeLogin = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_PASSWORD)) {
				includePassword = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_CONTACT_PERSON)) {
				includeContactPerson = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_CUSTOMER_GROUP)) {
				includeCustomerGroup = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_PRIMARY_CUSTOMER_GROUP)) {
				includePrimaryCustomerGroup = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_FIRST_VISIT)) {
				includeFirstVisit = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_LATEST_VISIT)) {
				includeLatestVisit = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_TIMES_VISITED)) {
				includeTimesVisited = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_SUM_OF_ORDERS)) {
				includeSumOfOrders = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_AVERAGE_PRODUCTS)) {
				includeAverageProducts = true;
			} else if (selBaseColumnArr[i].equals(COLUMN_AVERAGE_SUM)) {
                includeAverageSum = true;
            }
		}
		for (int a = 0; a < selAnswerColumnArr.length; a++) {
			// Grab labels
		    for (Question question : qManager.getQuestions()) {
		        // Scans every question for the matching type id; if several match, the last one's
		        // upper-cased input name wins, and if none match, the header cell stays null.
		        if (question.getTypeId().intValue() == selAnswerColumnArr[a]) {
		            values[0][selBaseColumnArr.length + a] = question.getInputName().toUpperCase();
		        }
		    }
		}
		int c = 0;
		for (Customer cust : customers) {
			// Data rows start at index 1 because index 0 is the header; column counts the cells
			// written so far in this row.
			int row = c + 1;
			int column = 0;
			values[row] = new String[selBaseColumnArr.length
					+ selAnswerColumnArr.length];
			// Data cells are written in this fixed sequence, whatever order the base columns were
			// submitted in.
			if (includeId) {
				values[row][column++] = cust.getNumber();
			}
			if (includeLogin) {
				// Missing login or password text becomes an empty cell instead of null.
				values[row][column++] = cust.getAccount().getLogin() == null ? "" : cust.getAccount().getLogin();
			}
			if (includePassword) {
				values[row][column++] = cust.getAccount().getPassword() == null ? "" : cust.getAccount().getPassword();
			}
			if (includeContactPerson) {
				// The contact person is exported by user id, and as an empty string when there is
				// none.
				values[row][column++] = cust.getContactPerson() == null ? "" : cust.getContactPerson().getUserId();
			}
			if (includeCustomerGroup) {
			    // Group names are joined with "/" and no leading separator, so groups named A and
			    // B give "A/B", and a customer with no groups gives "".
			    StringBuilder custGroups = new StringBuilder();
			    boolean first = true;
			    for (CustomerGroup group : cust.getGroups()) {
			        if (first) {
			            first = false;
			        } else {
			            custGroups.append("/");
			        }
		            custGroups.append(group.getName());
			    }
				values[row][column++] = custGroups.toString();
			}
			// Dates are written as two-digit day, two-digit month and two-digit year separated by
			// slashes; missing dates become empty cells.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
			if (includePrimaryCustomerGroup) {
                values[row][column++] =  cust.getPrimaryGroup() == null ? "" : cust.getPrimaryGroup().getName();
            }
			if (includeFirstVisit) {
			    values[row][column++] = cust.getCreated() == null ? "" : df.format(cust.getCreated()); 
			}
			if (includeLatestVisit) {
			    values[row][column++] = cust.getAccount().getLastVisit() == null ? "" : df.format(cust.getAccount().getLastVisit());
			}
			if (includeTimesVisited) {
			    // Numeric values are turned to text with String.valueOf, so they follow Java's
			    // default number formatting, not any locale.
			    values[row][column++] = String.valueOf(cust.getAccount().getTimesVisited());
			}
            if (includeSumOfOrders) {
                values[row][column++] = String.valueOf(cust.getStatistics().getTotalSum());
            }
            if (includeAverageProducts) {
                values[row][column++] = String.valueOf(cust.getStatistics().getAverageProducts());
            }
            if (includeAverageSum) {
                values[row][column++] = String.valueOf(cust.getStatistics().getAverageSum());
            }
			// Answer cells follow the base cells in the submitted question order, the same order
			// as their header labels.
			for (int a = 0; a < selAnswerColumnArr.length; a++) {
				values[row][column++] = cust.getAnswer(new Long(selAnswerColumnArr[a]));
			}
			c++;
		}
		return values;
	}
}
