/*
 * Runs a five-step web wizard that imports customers from an uploaded CSV file. The steps are:
 * upload, choose delimiter and quote, map columns to customer fields, validate every row, then
 * create or update customers. The pages hand state to one another through the HTTP session, so
 * they must run in order. The session holds the file text, the chosen delimiter and quote, the
 * mode (update existing customers or add new ones) and one column mapping per column index. The
 * field list comes from the customerimport resource bundle plus one field per customer question.
 * The validation and commit steps re-parse the stored text with the same delimiter and quote, so
 * row indexes match the preview, and they record row errors in a shared array guarded by a lock on
 * the wizard instance.
 */
package jalnotia.workspace.customer.controller;

import http.utils.multipartrequest.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.TableGenerator;
import jalnotia.sse.export.FieldDefinition;
import jalnotia.sse.util.CSVGuess;
import jalnotia.sse.util.Wizard;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.CSVParser;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Each page is an inner class so it can reach the shared accept map, the error array and the
 * helper methods; getPages fixes the order in which they run.
 */
public class CustomerImport extends Wizard {
    private static Logger logger = Logger.getLogger(CustomerImport.class);

    private static final String FILE_PARAMETER = "file";

    private static final String DELIMITER = "delim";

    private static final String QUOTATION = "quotation";

    /**
     * Delimiters offered as radio choices on the second page; guessDelimiter tries its own, wider
     * set that also includes a full stop.
     */
    private static final char[] DELIMITER_CHARS = new char[] { ',', ';', ':', '|', ' ', '\t' };

    /**
     * Quote choices for the second page; the NUL character is what that page preselects when the
     * stored quotation is empty, so it serves as the no-quote choice.
     */
    private static final char[] QUOTATION_CHARS = "\"'\0".toCharArray();

    private static final String OTHER_DELIMITER = "delim_other";

    private static final String OTHER_QUOTATION = "quotation_other";

    /**
     * Session key holding the whole uploaded file as text, with line endings passed through
     * Utils.crlf; the mapping, check and commit pages all re-parse it from here.
     */
    private static final String CSV_SESSION_NAME = "crm.csvupload";

    /**
     * Session key for the mode, either PROCESSING_UPDATE or PROCESSING_NEW_CUSTOMERS; the mapping
     * page sets it, and rendering, checking and committing branch on it.
     */
    private static final String CSV_PROCESS = "crm.csvprocess";

    private static final String PROCESSING_UPDATE = "crm.csvupdate";

    private static final String PROCESSING_NEW_CUSTOMERS = "crm.csvnewcustomers";

    /**
     * Prefix for the per-column select names and session keys: column 3 is posted and stored as
     * col3, holding the field name chosen for that column.
     */
    private static final String COL = "col";

    /**
     * Values of the PROCEDURE radio shown on the check page in update mode; update_and_insert also
     * inserts rows whose customer number matches no customer.
     */
    private static final String UPDATE_ONLY = "update_only";

    private static final String UPDATE_AND_INSERT = "update_and_insert";

    private static final String PROCEDURE = "procedure";

    /**
     * Field name that marks a header row in headerExists and keys the customer number in the maps
     * built by buildHashOfArrays.
     */
    private static final String CUSTOMER_NUMBER = "CUSTOMER_NUMBER";

    private static final String LOGIN = "LOGIN";

    private static final String PASSWORD = "PASSWORD";

    private static final String CONTACT_PERSON = "CONTACT_PERSON";

    private static final String CUSTOMER_GROUP = "CUSTOMER_GROUP";

    private static final String PRIMARY_CUSTOMER_GROUP = "PRIMARY_CUSTOMER_GROUP";

    private static final String FIRST_VISIT = "FIRST_VISIT";

    private static final String LATEST_VISIT = "LATEST_VISIT";

    private static final String TIMES_VISITED = "TIMES_VISITED";

    private static final String SUM_OF_ORDERS = "SUM_OF_ORDERS";

    private static final String AVERAGE_SUM = "AVERAGE_SUM";

    private static final String AVERAGE_PRODUCTS = "AVERAGE_PRODUCTS";

    /**
     * Preview cells longer than this are cut to 38 characters followed by an ellipsis.
     */
    private static final int MAX_FIELD_LENGTH = 40;

    /**
     * Maps each field name to its accepted type (integer, string or double) for preselecting
     * column mappings; every visit to the mapping page adds entries and nothing removes them, so
     * they accumulate on this instance.
     */
    private Hashtable<String, String> accept = new Hashtable<String, String>();

    /**
     * Per-record error messages indexed by record number; reassigned and filled only inside blocks
     * synchronized on this wizard instance.
     */
    private String[] error = null;

    public int getCardTableId() {
        return 2;
    }

    public int getCardId() {
        return 1;
    }

    public String getModuleId() {
        return "crm";
    }

    public String getServletName() {
        return "CustomerImport";
    }

    /**
     * The array order is the order of the wizard steps; each page relies on session values that
     * the page before it set.
     */
    public Page[] getPages() {
        return new Page[] { new GroupUploadPage(),
                            new ChooseDelimiterPage(),
                            new SelectCustomerFieldsPage(),
                            new CheckCustomerFieldsPage(),
                            new CommitCustomersPage() };
    }

    /**
     * Registers the wizard's request parameters with defaults: semicolon as delimiter, an empty
     * quotation, comma as the typed-in other delimiter and a bar as the typed-in other quotation.
     */
    public void subClassParameters(ParameterManager pm) {
        pm.addParameter(FILE_PARAMETER, 0);
        pm.addParameter(OTHER_DELIMITER, 0, ",");
        pm.addParameter(DELIMITER, 0, ";");
        pm.addParameter(QUOTATION, 0, "");
        pm.addParameter(OTHER_QUOTATION, 0, "|");
    }

    public void doTheThing(HttpSession session, HttpServletResponse res, HttpServletRequest req,
            ParameterManager parameters, DBModel model, String lang) throws Exception {
    }

    /**
     * First step: clears what an earlier import left in the session and shows the file upload
     * form.
     */
    class GroupUploadPage implements Page {
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi,
                HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
            // Removing mode, quote and delimiter keeps an old run's settings from carrying over;
            // the column mappings stored as col0, col1 and so on stay, and the mapping page still
            // reads them to preselect options when the file has no header.
            if (session.getAttribute(CSV_PROCESS) != null) {
                session.removeAttribute(CSV_PROCESS);
            }
            if (session.getAttribute("quote") != null) {
                session.removeAttribute("quote");
            }
            if (session.getAttribute(DELIMITER) != null) {
                session.removeAttribute(DELIMITER);
            }
            // Multipart encoding is needed because the next page reads the uploaded file through
            // the MultipartRequest.
            Form uploadForm = new Form(ShopEngine.AdminRoot + "CustomerImport", "POST")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
                    .addElement(new BR())
                    .addElement(getLabel("choose_customers_csv", lang))
                    .addElement(new BR())
                    .addElement(new Input(Input.FILE, FILE_PARAMETER, "browser_button"))
                    .addElement(new BR());

            uploadForm
                      .setOnSubmit("statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");

            return uploadForm;
        }
    }

    /**
     * Second step: stores the uploaded file as text, guesses its delimiter and quote, and shows
     * radio tables so the user can confirm or change them.
     */
    class ChooseDelimiterPage implements Page {
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi,
                HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
            String file = null;
            File f = null;
            // The file arrives only in a multipart request; without one, or without a file part,
            // file stays null.
            if (multi != null) {
                f = multi.getFile(FILE_PARAMETER);
                FileInputStream fis = null;
                try {
                    if (f != null) {
                        fis = new FileInputStream(f);
                        StringWriter stringwriter = new StringWriter();
                        int c;
                        // Each byte read becomes one char of the same value in the writer, so the
                        // text holds raw byte values with no charset decoding.
                        while ((c = fis.read()) != -1) {
                            stringwriter.write(c);
                        }
                        file = stringwriter.toString();
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }

            // On a readable file the guesser overwrites the delimiter and quotation parameters, so
            // the tables below preselect the guessed characters.
            if (file != null) {
                guessDelimiter(file, parameters);
                session.setAttribute(CSV_SESSION_NAME, Utils.crlf(file));
            } else {
                // With no file the browser is sent back to the start of the wizard.
                res.sendRedirect(getServletName());
            }

            // The literal value other selects the free-text entry instead of one of the fixed
            // characters.
            boolean useOtherQuot = parameters.getString(QUOTATION).equals("other");
            boolean useOther = parameters.getString(DELIMITER).equals("other");
            TableGenerator generator = TableGenerator.getGenerator();
            // Delimiter choices are laid out three per row, with the first character of the
            // current delimiter preselected.
            Table delimiterTable = generator.getDelimiterTable(DELIMITER, DELIMITER_CHARS, 3,
                    parameters.getString(DELIMITER).charAt(0), useOther, parameters.getString(OTHER_DELIMITER), lang);
            // An empty quotation maps to the NUL entry of QUOTATION_CHARS, which preselects the
            // no-quote choice.
            Table quotationTable = generator.getDelimiterTable(QUOTATION, QUOTATION_CHARS, 2,
                    parameters.getString(QUOTATION).length() > 0 ? parameters.getString(QUOTATION).charAt(0) : '\0',
                    useOtherQuot,
                    parameters.getString(OTHER_QUOTATION), lang);

            Form chooseDelimterForm = new Form(ShopEngine.AdminRoot + "CustomerImport", "POST")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
                    .addElement(new Table().setWidth("80%")
                            .addElement(
                                    new TR().addElement(
                                            new TD().setBgColor("#AFC7DF").addElement(
                                                    new B(getLabel("export_select_delimiter", lang)))))
                            .addElement(new TR().addElement(new TD().setVAlign("top").addElement(delimiterTable)))
                            .addElement(
                                    new TR().addElement(new TD().setBgColor("#AFC7DF").addElement(
                                            new B(getLabel("import_quote_prompt", lang)))))
                            .addElement(
                                    new TR().addElement(new TD().setVAlign("top").addElement(quotationTable))));
            chooseDelimterForm.setOnSubmit("statusIndicator_setStatus('"
                    + getLabel("status_reading_csv", lang) + "');");

            return chooseDelimterForm;
        }
    }

    /**
     * Third step: picks update or new-customer mode, stores the final delimiter and quote, and
     * previews up to six rows under one select per column that maps the column to a field.
     */
    class SelectCustomerFieldsPage implements Page {
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi,
                HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
        	
        	// Get a list of all user's questions
        	QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        	List<Question> qList = qManager.getCustomerQuestions();

        	// Get values from customerimport.properties
        	ResourceBundle resource = ResourceBundle.getBundle("jalnotia.workspace.customer."
                                                               + "controller.customerimport");
        	// The bundle's fields entry gives how many numbered entries (1_field, 2_field and so
        	// on) follow; a value that is not a number throws here.
        	int intfieldnum = new Integer(resource.getString("fields").trim()).intValue();
        	
        	// Parameters used later
        	int qListSize = qList.size();
        	int cols;
            // Both arrays have room for the bundle fields followed by one slot per customer
            // question; fields_temp is replaced by the split result on the first pass.
            String[] fields_temp = new String[intfieldnum + qListSize];
            String[] fields = new String[intfieldnum + qListSize];
            String[][] records = (String[][]) null;
            cols = 0;
            int firstRecord = 0;
            
            
            // Read all standard fields from customerimport.properties to 'fields'
            for (int i = 0; i < intfieldnum; i++) {
            	// Each entry is split on commas: the first part is the field name and the second
            	// its accepted type, so an entry NAME,integer gives the name NAME and the type
            	// integer.
            	fields_temp = Utils.split(resource.getString((i + 1) + "_field"), ",");
            	fields[i] = fields_temp[0];
                accept.put(fields_temp[0], fields_temp[1]);
            }
           
            // Read all user profile question fields and add to 'fields'
            int j = intfieldnum;
            for (int qLength = 0; qLength < qListSize; qLength++) {
            	// Question fields use the upper-cased input name and accept any string.
            	fields[j] = qList.get(qLength).getInputName().toUpperCase();
            	accept.put(fields[j], "string");
            	j++;
            }

            char delim, quote;
            
            // Values posted from the delimiter page take priority over stored parameters; each
            // missing or unusable value falls back to a fixed character.
            if (multi != null) {
                String paramDelim = multi.getURLParameter(DELIMITER);
                String quoteParam = multi.getURLParameter(QUOTATION);

                try {
                    // A missing delimiter parameter throws a NullPointerException here, which is
                    // caught and falls back to tab.
                    delim = paramDelim.charAt(0);
                } catch (Exception e) {
                    delim = '\t';
                }
                try {
                    // An empty quotation makes the quote equal to the delimiter, matching
                    // guessDelimiter, which stores an empty quotation when its guessed quote
                    // equals the delimiter; a missing quotation throws and falls back to a double
                    // quote.
                    quote = quoteParam.equals("") 
                               ? delim : multi.getURLParameter(QUOTATION).charAt(0);
                } catch (Exception e) {
                    quote = '"';
                }
                // The choice other means the first character of the typed-in field, and an empty
                // field falls back to semicolon; this test runs after the charAt above, which had
                // taken the letter o.
                if (paramDelim != null && paramDelim.equals("other")) {
                    try {
                        delim = multi.getURLParameter(OTHER_DELIMITER).charAt(0);
                    } catch (StringIndexOutOfBoundsException siobe) {
                        delim = ';';
                    }
                }
                // Same rule for the quote: other takes the typed-in character, and an empty field
                // falls back to a double quote.
                if (quoteParam != null && quoteParam.equals("other")) {
                    try {
                        quote = multi.getURLParameter(OTHER_QUOTATION).charAt(0);
                    } catch (StringIndexOutOfBoundsException siobe) {
                        quote = '"';
                    }
                }
            } else {
                // Without a multipart request the stored parameters are used; an empty delimiter
                // falls back to semicolon and an empty quotation to the delimiter itself.
                try {
                    delim = parameters.getString(DELIMITER).charAt(0);
                } catch (StringIndexOutOfBoundsException siobe) {
                    delim = ';';
                }
                try {
                    quote = parameters.getString(QUOTATION).equals("") 
                               ? delim : parameters.getString(QUOTATION).charAt(0);
                } catch (StringIndexOutOfBoundsException siobe) {
                    quote = '"';
                }
            }
            
            // Set delimeter, quotation
            parameters.setParameter(DELIMITER, delim);
            parameters.setParameter(QUOTATION, quote);

            // The check and commit pages read delimiter and quote from the session as
            // one-character strings, so both must be set before this page returns.
            session.setAttribute("quote", "" + quote);
            session.setAttribute(DELIMITER, "" + delim);

            // Read entire .CSV -file to files-string-value
            String fileContent = (String) session.getAttribute(CSV_SESSION_NAME);
            
            // Add parameters to CSVParser
            CSVParser parser = new CSVParser(delim, quote);
            // Parsed rows can differ in length; the column count below is the length of the
            // longest row.
            records = parser.parseAll(fileContent);
            
            // Theck how many columns file contains
            for (int i = 0; i < records.length; i++) {
                // Example: rows of 4, 6 and 5 cells give cols = 6.
                cols = cols > records[i].length ? cols : records[i].length;
            }

            int correctIDs = 0;
            // Counts later rows whose customer number already exists, but only when the first row
            // is a header; rows are mapped by position against the bundle-plus-question field
            // order, not against the header. A row longer than that field list throws, and the
            // counter is set to -1.
            for (int i = 1; i < records.length; i++) {
                if (headerExists(records)) {
                    try {
                        if (checkCustomersID(records[i], fields)) {
                            correctIDs++;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        correctIDs = -1;
                    }
                }
            }

            // Example: a header and two rows whose numbers exist give correctIDs = 2, so update
            // mode is chosen and the preview starts at row 1.
            if (correctIDs > 0) {   // UPDATE
                session.setAttribute(CSV_PROCESS, PROCESSING_UPDATE);
                firstRecord = 1;
            } else {        // NEW CUSTOMERS
                // In new-customer mode a header row is still left out of the preview.
                if (headerExists(records)) {
                    firstRecord = 1;
                }
                session.setAttribute(CSV_PROCESS, PROCESSING_NEW_CUSTOMERS);
            }

            TableTool tool = new TableTool();
            tool.setZebra(true);

            Table table = new Table().setBorder(0).setCellPadding(2).setCellSpacing(1)
                                     .setWidth("60%");
            
            ElementContainer cont = new ElementContainer();
            if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_NEW_CUSTOMERS)) {
                cont.addElement(getLabel("adding_new_customers_only", lang))
                        .addElement(new BR());
            } else if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
                // In update mode the select options come from the header row itself, so each
                // column can preselect the header name written above it.
                fields = new String[records[0].length];
                fields = records[0];
                cont.addElement(getLabel("update_customers_and_adding_new_customers", lang))
                        .addElement(new BR());
            }
            
            cont.addElement(getLabel("customers_display_limitation", lang))
                    .addElement(new BR())
                    .addElement(new BR());

            // The second row supplies the sample values for the type tests; a file with a single
            // row uses that row, and at least one row must exist.
            table.addElement(renderHeadings(fields, cols, records.length < 2 ? records[0] : records[1], accept, session, lang, headerExists(records)));
            // At most six rows are visited from firstRecord, so a file with a header previews data
            // rows 1 to 5 and a file without one previews rows 0 to 5.
            int display = 6;
            if (records.length < display) {
                display = records.length;
            }
            for (int i = firstRecord; i < display; i++) {
                table = table.addElement(renderRecord(records[i], fields, session, tool));
            }

            table.addElement(new Input(Input.HIDDEN, "custom_button", getLabel("import_new_customers", lang)));

            Form form = new Form(ShopEngine.AdminRoot + "CustomerImport", "POST")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
                    .addElement(cont).addElement(tool.getOuterTable(table));

            form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_checking_entries", lang)
                    + "');");

            return form;
        }
    }

    /**
     * Fourth step: reads each column's mapping, validates every row against the field definitions
     * and shows counts of valid and invalid rows, plus each distinct error message once.
     */
    class CheckCustomerFieldsPage implements Page {
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi,
                HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
            // The mapping page must have run first, since it stores both values as one-character
            // strings.
            char delim = ((String) session.getAttribute(DELIMITER)).charAt(0);
            char quote = ((String) session.getAttribute("quote")).charAt(0);
            // Maps each field name to its definition: the accepted type plus two flags that check
            // reads as mandatory and multivalue.
            Hashtable<String, FieldDefinition> hash = new Hashtable<String, FieldDefinition>();

            // Get a list of all user's questions
            QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        	List<Question> qList = qManager.getCustomerQuestions();
        	
        	// Get standard values from customerimport.properties
        	int qListSize = qList.size();
        	ResourceBundle resource = ResourceBundle.getBundle("jalnotia.workspace.customer."
                                                               + "controller.customerimport");
        	int intfieldnums = new Integer(
                                           resource.getString("fields").trim())
                                           .intValue();
        	// Parameters used later
        	int j = 0;
        	int correct = 0, incorrect = 0;
        	String fieldsHash[] = new String[intfieldnums + qListSize];
            
            // Read all standard fields from customerimport.properties to 'fields'
			for (int i = 1; i < intfieldnums + 1; i++) {
				fieldsHash = Utils.split(resource.getString((i) + "_field"), ",");
				// The third and fourth comma parts become the two boolean flags; Boolean parsing
				// turns anything other than true, in any letter case, into false.
				hash.put(fieldsHash[0],
						new FieldDefinition(fieldsHash[1],
								new Boolean(fieldsHash[2].trim())
										.booleanValue(),
								new Boolean(fieldsHash[3].trim())
										.booleanValue()));
			}
			
			// Read all user profile question fields and add to 'fields'
			j = intfieldnums;
			for (int qLength = 0; qLength < qListSize; qLength++) {
				// Question fields are strings; the first flag takes the question's required
				// setting and the second is false.
				hash.put(qList.get(qLength).getInputName().toUpperCase(),
						new FieldDefinition("string", qList.get(qLength).isRequired(),
								false));
				j++;
			}
            
            // Read entire .CSV -file to files-string-value
            CSVParser parser = new CSVParser(delim, quote);
            // Re-parsing with the same delimiter and quote as the preview keeps row and column
            // indexes identical to the ones the user mapped.
            String[][] records = parser.parseAll((String) session.getAttribute(CSV_SESSION_NAME));

            // Theck how many columns file contains
            int cols = 0;
            for (int i = 0; i < records.length; i++) {
                cols = cols > records[i].length ? cols : records[i].length;
            }

            String[] colMap = new String[cols];
            
            // Each column's posted selection is also saved to the session for the commit page. A
            // missing selection stores null, which the servlet API treats as removing the
            // attribute, and here it becomes an empty name, meaning the column is skipped.
            for (int i = 0; i < colMap.length; i++) {       
                colMap[i] = multi.getURLParameter(COL + i);
                session.setAttribute(COL + i, colMap[i]);
                if (colMap[i] == null) {
                    colMap[i] = "";
                }
            }

            Table table = new Table().setBorder(0).setWidth("80%").addElement(new BR());

            int firstRecord = 0;

            // Only a first row containing CUSTOMER_NUMBER counts as a header and is left out of
            // validation.
            if (headerExists(records)) {
                firstRecord = 1;
            }
            
            String[] rowErrors;
            // The error array is shared by all requests on this wizard instance, so it is rebuilt,
            // filled and captured under one lock; rowErrors keeps this run's array after the lock
            // is released.
            synchronized (CustomerImport.this) {
                // One slot per record index plus one, so every num passed to checkCustomerRecord
                // fits; rows that pass, or fail without an exception, leave their slot null.
                error = new String[records.length + 1];
                for (int i = firstRecord; i < records.length; i++) {
                    if (checkCustomerRecord(records[i], colMap, i, model, session, hash, lang)) {
                        correct++;
                    } else {
                        incorrect++;
                    }
                }
                rowErrors = error;
            }
            
            String note = getLabel("customer_import_products_chosen", lang);
            String fault_note = getLabel("customer_import_fault_fields", lang);
            table.addElement(note + " (" + correct + ")").addElement(new BR()).addElement(
                    fault_note + " (" + incorrect + ")");
             // if chosen to update customer, give a choice 
             // between "just update customers" and "update customers and add customers"
            if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
                table.addElement(new BR())
                     .addElement(new BR())
                     .addElement(new Input(Input.RADIO, PROCEDURE, UPDATE_ONLY).setChecked(true))
                     .addElement("&#160;" + getLabel("update_existing_customers", lang))
                     .addElement(new BR())
                     .addElement(new Input(Input.RADIO, PROCEDURE, UPDATE_AND_INSERT).setChecked(false))
                     .addElement("&#160;" + getLabel("update_and_insert_customers", lang));
            }

            // Each message is shown once: if ten rows share the same unknown-field error, it
            // appears a single time.
            Vector<String> errorsexists = new Vector<String>();
            
            for (int i = 0; i < rowErrors.length; i++) {
                if (rowErrors[i] != null) {
                    if (!errorsexists.contains(rowErrors[i])) {
                        errorsexists.add(rowErrors[i]);
                        table = table.addElement(new BR())
                                     .addElement(new BR())
                                     .addElement(Utils.htmlentities("" + rowErrors[i]));
                    }
                }
            }

            table.addElement(new Input(Input.HIDDEN, "custom_back_button", getLabel("import_new_file", lang)));
            table.addElement(new Input(Input.HIDDEN, "custom_page", "1"));

            Form form = new Form(ShopEngine.AdminRoot + "CustomerImport", "POST")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
                    .addElement(table);

            form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_adding_entries", lang)
                    + "');");
            // Adds the form token that the commit page verifies with FormToken.controlForm before
            // touching any customer.
            form.addElement(FormToken.getTokenParameterHtml(req));

            parameters.addParameter(DELIMITER, 0, new Character(delim));
            parameters.addParameter(QUOTATION, 0, new Character(quote));

            return form;
        }
    }

    /**
     * Last step: verifies the form token, re-validates every row with the saved mappings and saves
     * each valid row as a new or updated customer, then reports how the import went and lists any
     * failure messages.
     */
    class CommitCustomersPage implements Page {
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi,
                HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
            // Runs first, so the token posted from the check page is verified before any lookup or
            // write.
            FormToken.controlForm(req, res);
            CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            char delim = ((String) session.getAttribute(DELIMITER)).charAt(0);
            char quote = ((String) session.getAttribute("quote")).charAt(0);
            // Empty when the check page showed no radio, as in new-customer mode.
            String procedure = multi.getURLParameter(PROCEDURE) == null ? "" : multi.getURLParameter(PROCEDURE);

            int transferred = 0;
            Hashtable<String, FieldDefinition> hash = new Hashtable<String, FieldDefinition>();
            
            // Get a list of all user's questions
            QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            List<Question> qList = qManager.getCustomerQuestions();
            int qListSize = qList.size();
            // Get standard values from customerimport.properties
            ResourceBundle resource = ResourceBundle.getBundle("jalnotia.workspace.customer."
                                                               + "controller.customerimport");
        	int intfieldnums = new Integer(
                    resource.getString("fields").trim())
                    .intValue();
            // Variables used later
            int j = 0;
            String fieldsHash[] = new String[intfieldnums + qListSize];
            
            // Read all standard fields from customerimport.properties to 'fields'
            for (int i = 1; i < intfieldnums + 1; i++) {
            	fieldsHash = Utils.split(resource.getString((i) + "_field"), ",");
            	hash.put(fieldsHash[0], new FieldDefinition(fieldsHash[1], 
                			new Boolean(fieldsHash[2].trim()).booleanValue(), 
                			new Boolean(fieldsHash[3].trim()).booleanValue()));
            }
            
            // Read all user profile question fields and add to 'fields'
            j = intfieldnums;
            // Unlike the check page, question fields are not mandatory here; in new-customer mode
            // check ignores the mandatory flags in any case.
            for (int qLength = 0; qLength < qListSize; qLength++) {
            	hash.put(qList.get(qLength).getInputName().toUpperCase(), 
                        new FieldDefinition("string", false, false));
                j++;
            }
            
            // Read entire .CSV -file to files-string-value
            CSVParser parser = new CSVParser(delim, quote);
            String[][] records = parser.parseAll((String) session.getAttribute(CSV_SESSION_NAME));

            // Theck how many columns file contains
            int cols = 0;
            for (int i = 0; i < records.length; i++) {
                cols = cols > records[i].length ? cols : records[i].length;
            }

            String[] colMap = new String[cols];
            // Mappings come from the session, saved there by the check page, not from this
            // request; an absent key means the column is skipped.
            for (int i = 0; i < colMap.length; i++) {
                colMap[i] = session.getAttribute(COL + i) != null 
                             ? (String) session.getAttribute(COL + i) : "";
            }

            int firstRecord = 0;

            if (headerExists(records)) {
                firstRecord = 1;
            }

            // checkCustomerRecord runs again here before commit, and in update mode its check()
            // rewrites record[0] from "" to "0" and colMap[0] to CUSTOMER_NUMBER; commit relies on
            // both rewrites. The count is of rows that passed the check and were saved without
            // failures.
            Vector<String> commitFailures = new Vector<String>();
            synchronized (CustomerImport.this) {
                error = new String[records.length + 1];
                for (int i = firstRecord; i < records.length; i++) {
                    if (checkCustomerRecord(records[i], colMap, i, model, session, hash, lang)) {
                        String[] failures = commit(records[i], colMap, model, lang, procedure, cManager, quote, session);
                        // A row counts as transferred only when commit returns no messages; its
                        // messages are kept for the report, and a row that fails the check is
                        // passed over without a message here.
                        if (failures.length == 0) {
                            transferred++;
                        } else {
                            for (int k = 0; k < failures.length; k++) {
                                commitFailures.add("" + failures[k]);
                            }
                        }
                    }
                }
            }

            ElementContainer container = new ElementContainer();
            
            try {
                // The done message appears when at least one row was saved or no commit failed, so
                // a run where every row failed the check still reports done; the no-transfer
                // message needs zero saves and at least one failure.
                container.addElement(new BR().addElement(getLabel(transferred > 0 || commitFailures.isEmpty()
                        ? "customer_import_done_prompt" : "customer_import_no_transfer", lang)));
            } catch (NullPointerException np) {
                container.addElement(new BR().addElement(getLabel("customer_import_no_transfer", lang)));
            }
            for (int k = 0; k < commitFailures.size(); k++) {
                // Failure texts are run through Utils.htmlentities before output, since they can
                // include values taken from the file.
                container.addElement(new BR()).addElement(Utils.htmlentities(commitFailures.get(k)));
            }

            Table table = new Table().setWidth("80%").addElement(new TR().addElement(new TD().addElement(container)));

            Form form = new Form(ShopEngine.AdminRoot + "CustomerImport", "POST")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
                    .addElement(table);

            form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_loading", lang)
                    + "');");
            return form;
        }
    }

    /**
     * Checks a single record of a customer for correctness
     * 
     * @param record
     * @param colMap
     * @param num
     * @param model
     * @param session
     * @param hash
     * @param lang
     * @return true, if correct
     */
    private boolean checkCustomerRecord(String[] record, String[] colMap, int num, DBModel model, 
            HttpSession session, Hashtable hash, String lang) {
        boolean valid = true;
        boolean checked = true;
        try {
            // Returns true only when check returns true without throwing. An exception stores its
            // message at error[num] for that record, while a plain false result, such as an
            // existing customer number in new-customer mode, leaves no message.
            checked &= check(record, colMap, hash, lang, (String) session.getAttribute(CSV_PROCESS));
            if (!checked) {
                valid = false;
            }
        } catch (Exception e) {
            error[num] = "" + e.getMessage();
            valid = false;
        }
        if (checked && valid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks, if specified customer exists in system
     * 
     * @param record
     * @param fields
     * @return true, if exists.
     * @throws Exception
     */
    private boolean checkCustomersID(String[] record, String[] fields) throws Exception {
        // Maps the record to field names by position, then is true only when a CUSTOMER_NUMBER
        // value is present and its first value names an existing customer; a record longer than
        // fields throws ArrayIndexOutOfBoundsException from buildHashOfArrays.
        Hashtable data = buildHashOfArrays(record, fields);
        boolean good = true;
        good = (data.get(CUSTOMER_NUMBER) != null && customerExists(data)) && good;
        return good;
    }
    
    /**
     * Returns true if customer already exists
     * @param data
     * @return
     */
    private boolean customerExists(Hashtable data) {
        CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        // Only the first value is looked up, even when several columns map to CUSTOMER_NUMBER.
        String quoted = ((String[]) data.get(CUSTOMER_NUMBER))[0];
        Customer cust = cManager.getCustomerByNumber(quoted);
        if (cust != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the value as given; insertNewRecords and updateRecords strip surrounding quote
     * characters themselves.
     */
    private static String quoteProperly(String value, String field) {
        return value;
    }

    /**
     * Groups record values under the field name at the same index, skipping blank names, and turns
     * each group into a String array in column order. Example: fields NAME, blank, USER1, USER1
     * with record a, b, c, d give NAME mapped to [a] and USER1 mapped to [c, d]. fields must be at
     * least as long as record.
     */
    private Hashtable buildHashOfArrays(String[] record, String[] fields) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();

        for (int i = 0; i < record.length; i++) {
        	if (!fields[i].equals("")) {
        		Vector<String> vec = (Vector<String>) data.get(fields[i]);
	            if (vec == null) {
	                vec = new Vector<String>();
	                data.put(fields[i], vec);
	            }
	            vec.addElement(record[i]);
        	}
        }

        // The second pass replaces each Vector with an array under the same key, so callers can
        // cast every value to String[].
        Enumeration keys = data.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Vector<String> vec = (Vector<String>) data.get(key);
            String[] values = vec.toArray(new String[vec.size()]);
            data.put(key, values);
        }

        return data;
    }

    /**
     * Builds a CSVGuess over a wider delimiter set than the radio table and keeps the candidate at
     * index 0, storing an empty quotation when that quote equals the delimiter. It returns false
     * and leaves the parameters untouched when there is no candidate.
     */
    private boolean guessDelimiter(String file, ParameterManager pm) {
        char delims[] = ",.;: \t|".toCharArray();
        char quotes[] = "\"'`\u00b4".toCharArray();
        CSVGuess guess = new CSVGuess(delims, quotes, file);

        if (guess.size() > 0) {
            String delim = "" + guess.delim(0);
            String quote = "" + guess.quote(0);
            pm.setParameter(DELIMITER, delim);
            pm.setParameter(QUOTATION, quote.equals(delim) ? "" : quote);
        }
        return guess.size() > 0;
    }

    /**
     * Builds the heading row: one select per column, named col plus the column index, whose
     * options are a skip entry followed by every name in fields. An option can be preselected only
     * when the sample value fits the field's accepted type: any value for string, an int parse for
     * integer, a double parse with comma read as dot for double. Example: the sample 12,5 fits
     * double but not integer.
     */
    private TR renderHeadings(String[] fields, int cols, String[] recs, Hashtable accept, 
                              HttpSession session, String lang, boolean headerExists) {
        logger.debug(accept.toString());
        TR row = new TR().setBgColor("#AFC7DF");

        boolean integers = true;
        boolean correct = false;
        boolean doubles = true;

        int begin = 0;
        // In update mode column 0 holds the customer number and gets no select, so no col0 value
        // is posted.
        if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
            begin = 1;
        } else {
            begin = 0;
        }

        for (int i = begin; i < cols; i++) {
            Option[] options = new Option[1 + fields.length];

            for (int j = 0; j < options.length; j++) {
                // The type flags restart for each option; a sample row shorter than the column
                // leaves both true.
                integers = true;
                doubles = true;

                // The skip option always counts as fitting.
                if (j == 0) {
                    correct = true;
                }

                String value = j > 0 ? fields[j - 1] : "";


                if (!value.equals("") && value != null && j > 0) {
                    correct = false;
                    try {
                        Double.parseDouble(recs[i].replace(',', '.'));
                    } catch (NumberFormatException e) {
                        doubles = false;
                    } catch (ArrayIndexOutOfBoundsException ae) {
                    }
                    try {
                        Integer.parseInt(recs[i]);
                    } catch (NumberFormatException e) {
                        integers = false;
                    } catch (ArrayIndexOutOfBoundsException ae) {
                    }
                    // Names missing from accept, such as unknown header names in update mode,
                    // never fit.
                    String acceptValue = (String) accept.get(value);
                    if (acceptValue != null) {
                        if (accept.get(value).equals("integer") && integers) {
                            correct = true;
                        }
                        if (accept.get(value).equals("string")) {
                            correct = true;
                        }
                        if (accept.get(value).equals("double") && doubles) {
                            correct = true;
                        }
                    }
                }

                boolean isSelected = false;
                // In update mode, or under a header in new-customer mode, the option equal to
                // fields[i] for this column is chosen. In update mode that is the header name;
                // otherwise it is the bundle field at that position. Without a header, the mapping
                // stored in the session by an earlier check page is chosen instead.
                // CUSTOMER_NUMBER is preselected only under a header in new-customer mode.
                if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE) 
                        && correct && !value.equals(CUSTOMER_NUMBER)) {
                    if (i < fields.length) {
                        isSelected = value.equals(fields[i]);
                    }
                } else if (headerExists && correct 
                    && !((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
                    if (i < fields.length) {
                        isSelected = value.equals(fields[i]);
                    }
                } else if (correct && !value.equals(CUSTOMER_NUMBER) 
                    && !((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
                    String colS = session.getAttribute(COL + i) != null 
                                   ? (String) session.getAttribute(COL + i) : "";
                    isSelected = value.equals(colS);
                }
                String label = "";
                // Question fields, prefixed USER, take their label from the question; other fields
                // use their customer_import_ label, and a null label falls back to the raw name.
                if (value.startsWith("USER")) {
                    if (j > 0) {
                        label = getQuestionLabel(value);
                    } else {
                        label = getLabel("import_skip_field", lang);
                    }
                } else {
                    label = getLabel(j > 0 ? "customer_import_" + value
                                                 : "import_skip_field", lang);
                }
                if (label != null) {
                    label = Utils.htmlentities(label);
                } else {
                    label = value;
                }
                // The CharacterFilter escapes special characters in the option's attributes,
                // including the field name in its value.
                options[j] = 
                    (Option) 
                      new Option(value).setSelected(isSelected)
                                        .addElement(label)
                                        .setAttributeFilter(new CharacterFilter());
            }
            row = row.addElement(new TH().addElement(new Select(COL + i).addElement(options)));
        }
        return row;
    }

    /**
     * Renders one preview row. In update mode column 0 is left out and a blank customer number
     * becomes 0 in the array itself. Each shown cell is escaped and cut when over 40 characters,
     * so a 50-character value shows its first 38 characters and an ellipsis.
     */
    private TR renderRecord(String[] record, String[] fields, HttpSession session, TableTool tool) {
        String quotedID = "";
        TR row = tool.getRow();
        int begin = 0;
        if (((String) session.getAttribute(CSV_PROCESS)).equals(PROCESSING_UPDATE)) {
            if (record[0].equals("")) {
                record[0] = "0";
            } else {
                quotedID = record[0];
                if (!quotedID.equals("-1") && quotedID != null) {

                }
            }
            begin = 1;
        } else {
            begin = 0;
        }

        for (int i = begin; i < record.length; i++) {
            row = row.addElement(new TD().addElement("&#160;" + Utils.htmlentities(record[i].length() > MAX_FIELD_LENGTH 
                   ? record[i].substring(0, (MAX_FIELD_LENGTH - 2)) + "..." : record[i])));
        }
        return row;
    }

    /**
     * A header is recognised only by a cell exactly equal to CUSTOMER_NUMBER in the first row; at
     * least one row must exist.
     */
    private boolean headerExists(String[][] records) {
        Vector<String> vector = new Vector<String>();
        for (int i = 0; i < records[0].length; i++) {
            vector.addElement(records[0][i]);
        }
        if (vector.contains(CUSTOMER_NUMBER)) {
            return true;
        }
        return false;
    }

    /**
     * Splits a numeric id into a leading part id / 100 and a two-digit check part id % 100, and
     * returns the leading part when the check part equals (leading part mod 31) XOR 21, else -1.
     * Example: 516 gives leading part 5, and 5 XOR 21 = 16 matches the 16, so the result is 5; 512
     * gives -1. Text that is not a number throws NumberFormatException.
     */
    public static String quoteID(String id) {
        int iD = Integer.parseInt(id);
        int control = 0;
        return (control = (control = iD / 100 % (control = 31)) ^ 21) == iD % 100 ? "" + iD / 100 : "" + -1;
    }

    /**
     * chacks, if a record has all mandatory fields and their data is correct.
     * 
     * @param record
     * @param fields
     * @param hash
     * @param lang
     * @return true, if correct.
     * @throws Exception
     */
    private boolean check(String[] record, String[] fields, Hashtable hash, String lang, 
            String csvpolitics) throws Exception {
        // In update mode column 0 is forced to CUSTOMER_NUMBER and a blank number becomes 0; both
        // arrays belong to the caller, so these changes carry into commit and into later rows that
        // share the same colMap.
        boolean result = true;
        
        if (csvpolitics.equals(PROCESSING_UPDATE)) {
            fields[0] = CUSTOMER_NUMBER;
            if (record[0].equals("")) {
                record[0] = "0";
            }
        }
        
        Hashtable data = buildHashOfArrays(record, fields);

        Enumeration dataKeys = data.keys();
        // Any mapped name without a definition rejects the row with an unknown-field message.
        while (dataKeys.hasMoreElements()) {
            Object key = dataKeys.nextElement();
            if (hash.get(key) == null) {
                throw new Exception(getLabel("error_unknown_field", lang) + " '" + key.toString() + "'");
            }
        }

        // Every defined field is then checked. A missing mandatory field fails except in
        // new-customer mode, and more than one column for a field that is not multivalue fails.
        // Each value of an integer field must parse with Integer.valueOf, so 3.5 or an empty cell
        // fails.
        Enumeration acceptKeys = hash.keys();
        while (acceptKeys.hasMoreElements()) {
            Object key = acceptKeys.nextElement();
            FieldDefinition def = (FieldDefinition) hash.get(key);
            String[] values = (String[]) data.get(key);
            if (values == null) {
                if (def.isMandatory() && !csvpolitics.equals(PROCESSING_NEW_CUSTOMERS)) {
                    // USER-prefixed names are question fields, named in messages by their question
                    // label.
                    if (key.toString().startsWith("USER")) {
                        throw new Exception(getLabel("error_field_missing", 
                                lang) + "'" + getQuestionLabel(key.toString()) + "'!");
                    } else {
                        throw new Exception(getLabel("error_field_missing", 
                            lang) + "'" + getLabel("customer_import_" + key.toString(), lang) + "'!");
                    }
                }
            } else {
                if (values.length > 1 && !def.isMultivalue()) {
                    if (key.toString().startsWith("USER")) {
                        throw new Exception(getQuestionLabel(key.toString()) + " " 
                            + getLabel("error_only_once", lang));
                    } else {
                        throw new Exception(getLabel("customer_import_" 
                            + key.toString(), lang) + " " + getLabel("error_only_once", lang));
                    }
                } else {
                    for (int i = 0; i < values.length; i++) {
                        if (def.getType().equals("integer")) {
                            try {
                                Integer.valueOf(values[i]);
                            } catch (NumberFormatException e) {
                                if (key.toString().startsWith("USER")) {
                                    throw new Exception(getLabel("error_value", 
                                        lang) + " '" + getQuestionLabel(values[i]) 
                                        + "' " + getLabel("error_not_real_number", lang));
                                } else {
                                    throw new Exception(getLabel("error_value", lang) 
                                        + " '" + values[i] + "' " + getLabel("error_not_real_number", lang));
                                }
                            }
                        }
                    }
                }
            }
        }

        // In new-customer mode a row naming an existing customer number is rejected by returning
        // false, which counts as invalid with no message; a number of 0 skips the lookup.
        if (data.get(CUSTOMER_NUMBER) != null && !record[0].equals("0")) {
            if (customerExists(data) && csvpolitics.equals(PROCESSING_NEW_CUSTOMERS)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * commit a record of CSV-file
     * 
     * @param record
     * @param fields
     * @param model
     * @param lang
     * @param procedure
     * @param quote
     * @param session
     * @return String array of exceptions
     * @throws Exception
     */
    private String[] commit(String[] record, String[] fields, DBModel model, String lang, String procedure, 
            CustomerManager cManager, char quote, HttpSession session) throws Exception {
        // Built before fields[0] is reassigned below, so data follows the mapping as check left
        // it.
        Hashtable data = buildHashOfArrays(record, fields);
        String csvpolitics = (String) session.getAttribute(CSV_PROCESS);
        boolean newRecsInUpdate = false;
        Vector<String> failures = new Vector<String>();
        // In update mode the row is inserted when its number is blank, or when the procedure is
        // update_and_insert and no customer has that number; otherwise it is updated. Example:
        // number 123 with no customer is inserted under update_and_insert and sent to the update
        // path under update_only. A lookup that throws counts as no customer.
        if (csvpolitics.equals(PROCESSING_UPDATE)) {
            Customer cust = null;
            try {
                cust = cManager.getCustomerByNumber(record[0]);
            } catch (Exception e) {
                cust = null;
            }
            fields[0] = CUSTOMER_NUMBER;
            if (record[0].equals("") || (procedure.equals(UPDATE_AND_INSERT) 
                                         && cust == null)) {
                newRecsInUpdate = true;    
            }
            if ((record[0].equals("") && procedure.equals(UPDATE_AND_INSERT) 
                                         && cust == null)) {
                fields[0] = "";
            }
        }

        if (csvpolitics.equals(PROCESSING_NEW_CUSTOMERS) || newRecsInUpdate) {
            insertNewRecords(record, fields, lang, session, failures);
        } else if (csvpolitics.equals(PROCESSING_UPDATE) && !newRecsInUpdate) {
            updateRecords(record, fields, lang, session, data, failures);
        }
        return failures.toArray(new String[failures.size()]);
    }

    /**
     * Inserts new records to the system
     * 
     * @param record
     * @param fields
     * @param lang
     * @param session
     * @param failures
     * @throws Exception
     */
    private void insertNewRecords(String[] record, String[] fields, String lang, 
        HttpSession session, Vector<String> failures) throws Exception {
        // Collects the mapped columns in order, skipping blank names, then builds a name-to-value
        // map; when two columns share a name, the later one wins.
        Vector<String> Quoted = new Vector<String>();
        Vector<String> Fields = new Vector<String>();
        String[] quoted = new String[record.length];
        
        for (int i = 0; i < quoted.length; i++) {
        	if (!fields[i].equals("")) {
        		try {
                    quoted[i] = quoteProperly(record[i], fields[i]);
                    Quoted.addElement(quoted[i]);
                    Fields.addElement(fields[i]);
                } catch (Exception s) {
                    throw new Exception(getLabel("error_quoting", lang) + s.getMessage());
                }
        	}
        }
        
        quoted = new String[Quoted.size()];
        fields = new String[Quoted.size()];
        
        Hashtable<String, String> values = new Hashtable<String, String>();
        for (int i = 0; i < Quoted.size(); i++) {
            quoted[i] = Quoted.get(i);
            fields[i] = Fields.get(i);
            try {
                String quoteMark = (String) session.getAttribute("quote");
                // Strips surrounding quotes: with a double quote as the quote character, the value
                // "Smith" becomes Smith. A value with no quote character after its first position
                // makes substring throw, and the value is then kept as it is.
                quoted[i] = quoted[i].substring(1, quoted[i].lastIndexOf(quoteMark));
            } catch (StringIndexOutOfBoundsException sia) {
            }
            values.put(fields[i], quoted[i]);
        }

        // A failing insert is logged and its message returned as this row's failure, so the
        // remaining rows are still processed.
        try {
        	insertCustomerRecords(values, lang);
        } catch (Exception e) {
            logger.error("Failure on importing customer records!", e);
            failures.addElement(e.getMessage());
        }
    }

    /**
     * Updates records in the system
     * 
     * @param record
     * @param fields
     * @param lang
     * @param session
     * @param data
     * @param failures
     */
    private void updateRecords(String[] record, String[] fields, String lang, HttpSession session, 
            Hashtable data, Vector<String> failures) {
        // Builds the name-to-value map for an update, leaving out every column mapped to
        // CUSTOMER_NUMBER, so sets has one slot per other column. Example: names CUSTOMER_NUMBER,
        // LOGIN, blank with record 17, bob, x give sets of length 2 and a map of LOGIN to bob, and
        // the blank column is counted as not used.
        String Sets[];
        Hashtable<String, String> setshash = new Hashtable<String, String>();
        String sets[] = null;
        sets = new String[record.length - ((String[]) data.get(CUSTOMER_NUMBER)).length];
        int notused = 0;
        
        int skip = 0;
        for (int i = 0; i < sets.length; i++) {
        	// Moves past customer-number columns, so i + skip always points at the next column of
        	// another kind.
        	while (fields[i + skip].equals(CUSTOMER_NUMBER)) {
        		skip++;
        	}
        	if (!fields[i + skip].equals("")) {
        		sets[i] = fields[i + skip] + " = " 
                            + quoteProperly(record[i + skip], fields[i + skip]);
                String q = quoteProperly(record[i + skip], fields[i + skip]);
                String quoteMark = (String) session.getAttribute("quote");
                try {
                    // Same quote stripping as for inserts: a value without the quote character
                    // after its first position is kept unchanged.
                    q = q.substring(1, q.lastIndexOf(quoteMark));
                } catch (StringIndexOutOfBoundsException sia) { }
                // Keys are trimmed, but values keep their spacing.
                setshash.put(fields[i + skip].trim(), q); 
        	} else {
        		sets[i] = null;
        		notused++;
        	}
        }

        Sets = new String[sets.length - notused];
        int i = 0; 
        for (int j = 0; j < sets.length; j++) {
        	if (sets[j] != null) {
        		Sets[i] = sets[j];
        		i++;
        	}
        }

        try {
            // Failures are logged and reported for this row only.
            updateRecords(setshash, data, lang);
        } catch (Exception e) {
            logger.error("Failure, when updating customer records!", e);
            failures.addElement(e.getMessage());
        }
    }

    /**
     * updates records of existing customers
     * 
     * @param values
     * @param data
     * @param lang
     * @throws Exception
     */
    private void updateRecords(Hashtable values, Hashtable data, String lang) throws Exception {
        // Looks up the customer by the first CUSTOMER_NUMBER value and changes only the fields
        // present in values.
        CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        String id = ((String[]) data.get(CUSTOMER_NUMBER))[0];
        
        Customer customer = cManager.getCustomerByNumber(id);

        for (Question question : qManager.getCustomerQuestions()) {
            CustomerAnswer answer = customer.getAnswer(question);
            String qAnswer = "";
            // A question's answer changes only for a present, non-empty value; an existing answer
            // is overwritten, otherwise a new one is added.
            if (values.get(question.getInputName().toUpperCase()) != null) {
                qAnswer = (String) values.get(question.getInputName().toUpperCase());
                if (!qAnswer.equals("")) {
                    if (answer == null) {
                        answer = new CustomerAnswer(question, qAnswer);
                        customer.addAnswer(answer);
                    } else {
                        answer.setValue(qAnswer);
                    }
                }
            }
        }
        
        if (values.get(CUSTOMER_NUMBER) != null) {
            customer.setNumber(id);
        }
        
        // The login changes only when no customer already uses it, this customer included;
        // otherwise the current login stays without a message.
        if (values.get(LOGIN) != null) {
            boolean exists = !(cManager.getCustomerByLogin((String) values.get(LOGIN)) == null);
            if (!exists) {
                customer.getAccount().setLogin((String) values.get(LOGIN));
            }
        }

        if (values.get(PASSWORD) != null) {
            customer.getAccount().setPassword((String) values.get(PASSWORD));
        }
        
        if (values.get(CONTACT_PERSON) != null) {
            UserManager uManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
            User user = uManager.loadByUserId((String) values.get(CONTACT_PERSON));
            if (user != null) {
                customer.setContactPerson(user);
            }
        }
        
        // Groups are separated by slashes and empty parts are skipped; a missing group is created
        // and saved before joining, and a group already joined is not joined again. Example:
        // a/b//a joins a and b.
        if (values.get(CUSTOMER_GROUP) != null 
            && ((String) values.get(CUSTOMER_GROUP)).length() > 0) {
            String[] groups = Utils.split((String) values.get(CUSTOMER_GROUP), "/");
            for (int i = 0; i < groups.length; i++) {
                if (groups[i].length() > 0) {
                    CustomerGroup group = cManager.getGroup(groups[i]);
                    if (group == null) {  // no group, create new
                        group = new CustomerGroup(groups[i]);
                        cManager.save(group);
                    }
                    if (!customer.hasJoined(group)) {
                        customer.joinGroup(group);
                    }
                }
            }
        }
        
        // A primary group that does not exist yet is created and saved before it is assigned.
        String primaryGroup = (String) values.get(PRIMARY_CUSTOMER_GROUP);
        if (primaryGroup != null && primaryGroup.length() > 0) {
            CustomerGroup pGroup = cManager.getGroup(primaryGroup);
            if (pGroup != null) {
                customer.setPrimaryGroup(pGroup);
            } else {
                CustomerGroup newGroup = new CustomerGroup(primaryGroup);
                cManager.save(newGroup);
                customer.setPrimaryGroup(newGroup);
            }
        }
        
        cManager.save(customer);

        // Dates are read as day/month/two-digit year, and text in another form throws
        // ParseException, which the caller reports as the row's failure; these dates, the visit
        // count and the statistics are set after the save call above.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

        if (values.get(FIRST_VISIT) != null && ((String) values.get(FIRST_VISIT)).length() > 0) {
            Date date = dateFormat.parse((String) values.get(FIRST_VISIT));
            customer.setCreated(date);
        }

        if (values.get(LATEST_VISIT) != null && ((String) values.get(LATEST_VISIT)).length() > 0) {
            Date date = dateFormat.parse((String) values.get(LATEST_VISIT));
            customer.getAccount().setLastVisit(date);
        }

        if (values.get(TIMES_VISITED) != null && ((String) values.get(TIMES_VISITED)).length() > 0) {
            // Integer.valueOf and Double.valueOf accept only plain numbers with a dot as decimal
            // separator and otherwise throw NumberFormatException, reported as the row's failure.
            int times = Integer.valueOf((String) values.get(TIMES_VISITED));
            customer.getAccount().setTimesVisited(times);
        }
        
        if (values.get(SUM_OF_ORDERS) != null && ((String) values.get(SUM_OF_ORDERS)).length() > 0) {
            double sum = Double.valueOf((String) values.get(SUM_OF_ORDERS));
            customer.getStatistics().setTotalSum(sum);
        }
        
        if (values.get(AVERAGE_SUM) != null && ((String) values.get(AVERAGE_SUM)).length() > 0) {
            double sum = Double.valueOf((String) values.get(AVERAGE_SUM));
            customer.getStatistics().setAverageSum(sum);
        }
        
        if (values.get(AVERAGE_PRODUCTS) != null 
            && ((String) values.get(AVERAGE_PRODUCTS)).length() > 0) {
            double sum = Double.valueOf((String) values.get(AVERAGE_PRODUCTS));
            customer.getStatistics().setAverageProducts(sum);
        }
    }

    /**
     * Inserts a record of new customers to the system
     * @param values
     * @param lang
     * @throws Exception
     */
    private void insertCustomerRecords(Hashtable values, String lang) throws Exception{
        // Creates a customer only when the row has a non-empty login that no customer uses and
        // also a password; otherwise nothing is saved and no failure is reported.
        CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        boolean isUsed = true;
        
        if (values.get(LOGIN) != null && ((String) values.get(LOGIN)).length() > 0) {
            Customer c = cManager.getCustomerByLogin((String) values.get(LOGIN));
            if (c == null) {
                isUsed = false;
            }
        }

        if (!isUsed) {
            Customer customer = null;
            if (values.get(LOGIN) != null && values.get(PASSWORD) != null) {
                Account newAccount =
                    new Account(
                                (String) values.get(LOGIN), (String) values
                                        .get(PASSWORD));

                // A given number is kept unless it is 0 or blank, in which case the manager
                // supplies the next customer number.
                if (values.get(CUSTOMER_NUMBER) != null 
                    && !values.get(CUSTOMER_NUMBER).toString().equals("0")
                    && values.get(CUSTOMER_NUMBER).toString().trim().length() != 0) {
                    customer = new Customer(values.get(CUSTOMER_NUMBER).toString(), newAccount);
                } else {
                    customer = new Customer(cManager.getNextCustomerNumber().toString(), newAccount);
                }
                cManager.save(customer);
            }
            
            if (customer != null) {
            	QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            	
                // Every customer question gets an answer, an empty one when the row has no column
                // for it.
                for (Question question : qManager.getCustomerQuestions()) {
                	String answer = (values.get(question.getInputName().toUpperCase()) != null)
					? (String) values.get(question.getInputName().toUpperCase()) : "";
					customer.addAnswer(new CustomerAnswer(question, answer));
                }
            
                if (values.get(CONTACT_PERSON) != null 
                    && ((String) values.get(CONTACT_PERSON)).length() > 0) {
                    UserManager uManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
                    User user = uManager.loadByUserId((String) values.get(CONTACT_PERSON));
                    if (user != null) {
                        customer.setContactPerson(user);
                    }
                }
                
                if (values.get(CUSTOMER_GROUP) != null 
                    && ((String) values.get(CUSTOMER_GROUP)).length() > 0) {
                    String[] groups = Utils.split((String) values.get(CUSTOMER_GROUP), "/");
                    for (int i = 0; i < groups.length; i++) {
                        if (groups[i].length() == 0) {
                            continue;
                        } else {
                            CustomerGroup group = cManager.getGroup(groups[i]);
                            if (group == null) {  // no group, create new
                                group = new CustomerGroup(groups[i]);
                                cManager.save(group);
                            }
                            if (!customer.hasJoined(group)) {
                                customer.joinGroup(group);
                            }
                        }
                    }
                }
                // The customer is saved after joining groups and again after the primary group is
                // set.
                cManager.save(customer);
                
                String primaryGroup = (String) values.get(PRIMARY_CUSTOMER_GROUP);
                if (primaryGroup != null && primaryGroup.length() > 0) {
                    CustomerGroup pGroup = cManager.getGroup(primaryGroup);
                    if (pGroup != null) {
                        customer.setPrimaryGroup(pGroup);
                    } else {
                        CustomerGroup newGroup = new CustomerGroup(primaryGroup);
                        cManager.save(newGroup);
                        customer.setPrimaryGroup(newGroup);
                    }
                }
                
                cManager.save(customer);
                
                // Visit dates, visit count and statistics are set after the last save, in the same
                // order as the update path.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

                if (values.get(FIRST_VISIT) != null 
                    && ((String) values.get(FIRST_VISIT)).length() > 0) {
                    Date date = dateFormat.parse((String) values.get(FIRST_VISIT));
                    customer.setCreated(date);
                }

                if (values.get(LATEST_VISIT) != null && ((String) values.get(LATEST_VISIT)).length() > 0) {
                    Date date = dateFormat.parse((String) values.get(LATEST_VISIT));
                    customer.getAccount().setLastVisit(date);
                }

                if (values.get(TIMES_VISITED) != null 
                    && ((String) values.get(TIMES_VISITED)).length() > 0) {
                    int times = Integer.valueOf((String) values.get(TIMES_VISITED));
                    customer.getAccount().setTimesVisited(times);
                }
                
                if (values.get(SUM_OF_ORDERS) != null && ((String) values.get(SUM_OF_ORDERS)).length() > 0) {
                    double sum = Double.valueOf((String) values.get(SUM_OF_ORDERS));
                    customer.getStatistics().setTotalSum(sum);
                }
                
                if (values.get(AVERAGE_SUM) != null && ((String) values.get(AVERAGE_SUM)).length() > 0) {
                    double sum = Double.valueOf((String) values.get(AVERAGE_SUM));
                    customer.getStatistics().setAverageSum(sum);
                }
                
                if (values.get(AVERAGE_PRODUCTS) != null 
                    && ((String) values.get(AVERAGE_PRODUCTS)).length() > 0) {
                    double sum = Double.valueOf((String) values.get(AVERAGE_PRODUCTS));
                    customer.getStatistics().setAverageProducts(sum);
                }
            }
        }
    }

    /**
     * Turns a name such as USER7 into question type 7 + FIRST_CUSTOM_QUESTION and returns that
     * question's label; a suffix that is not a number throws NumberFormatException.
     */
    private String getQuestionLabel(String value) {
        long type = Long.parseLong(value.trim().replace("USER", "")) + QuestionManager.FIRST_CUSTOM_QUESTION;
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        Question question = manager.getQuestions().getQuestionByTypeId(type);
        return question.getLabel();
    }
    
}
