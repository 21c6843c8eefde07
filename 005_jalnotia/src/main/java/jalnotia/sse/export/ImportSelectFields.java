/*
 * Renders and processes the import step where each CSV column is mapped to a product field. render
 * reads the field names and their type words from the import resource bundle, parses the stored
 * file with the stored delimiter and quote, and picks update mode if any row after the first holds
 * a valid ID. It then builds a form with one select per column above a preview of the first rows.
 * A column's select offers only fields whose type fits the sample value, unless a header row is
 * found. process copies the submitted col0, col1, … choices and the mode back into page data and
 * picks the next page from the pressed button.
 */
package jalnotia.sse.export;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.SmileException;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.CSVParser;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Import page for selecting fields from CSV to database.
 * Two ways of using this: update products or enter new records.
 *
 * @see jalnotia.sse.export.ImportPage
 * @see jalnotia.products.domain.ProductSession
 */
public class ImportSelectFields extends ImportPage {

    private static Logger logger = Logger.getLogger(ImportSelectFields.class);

    /* properties */
    ResourceBundle resource = ResourceBundle.getBundle("jalnotia.sse.export.import");
    // number of importable fields defined in the resource bundle
    int intfieldnum = (new Integer(resource.getString("fields").trim())).intValue();
    /**
     * fields_temp holds the two halves of one bundle entry; fields keeps the names in bundle
     * order, and fields[i] is also the default choice for column i.
     */
    String[] fields_temp = new String[intfieldnum];
    String[] fields = new String[intfieldnum];

    /**
     * Maps each field name to its type word; renderHeadings compares it against "integer",
     * "string", "double" and "pricerule".
     */
    public Hashtable accept1 = new Hashtable();

    // Maximum length of one field in browser
    private static int maxFieldLen = 40;
    // 2 dimension table of parsed fields in current csv file
    String[][] recordT = null;
    /**
     * Builds the error form and the step location bar (step 3 of 5).
     */
    private RecordImporter tool = new RecordImporter();;

    public ImportSelectFields(HttpSession session, Adminhouse adm) {
        super(session, adm);
    }

    /*
     * renders the page for mapping fields to CSV file .
     */
    @Override
    public Element render(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        // Bundle keys run "1_field" to "N_field", each holding "name,type", so an entry
        // "X,integer" gives fields[i] = "X" and accept1 X → integer.
        for (int i = 0; i < intfieldnum; i++) {
            //splits the field name and its type definition
            fields_temp = Utils.split(resource.getString(i + 1 + "_field"), ",");
            fields[i] = fields_temp[0];
            accept1.put(fields_temp[0], fields_temp[1]);
        }

        char delim = getData("delim").charAt(0);
        // An empty quote setting falls back to the delimiter as the quote character.
        char quote = getData("quote").equals("") ? delim :
                getData("quote").charAt(0);

        Table table = null;
        Form form = null;
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        CSVParser parser = new CSVParser(delim, quote);
        recordT = parser.parseAll(getData("file"));

        int cols = 0, go = 0;

        // Stored in page data so later import steps see the same field order that the column
        // selects use.
        setObjectData("fields", fields);

        if (recordT == null) {
            return errorForm(tool, getLabel("import_warning_message", lang), "error", 3);
        }

        // get whether headers exists or not
        boolean headerExist = headerExists(recordT);


        TableTool tt = new TableTool();
        tt.setZebra(true);

        int correctids = 0;

        // Catches the ArrayIndexOutOfBoundsException thrown when a row is shorter than the widest
        // one, including when renderHeadings reads recs[i], and turns it into the error form.
        try {
            // determine the max number of columns
            for (int i = 0; i < recordT.length; i++) {
                // cols is the widest row, so every column gets a select even when the first rows
                // are short.
                cols = (cols > recordT[i].length) ? cols : recordT[i].length;
            }


            // see how many correct id's there are in this csv

            for (int i = 1; i < recordT.length; i++) {
                if (RecordImporter.checkID(recordT[i], fields, pSession)) {
                    correctids++;
                }
            }
            // if there is correct id's this defaults to update products
            if (correctids > 0) {
                setData("firstrowout", "yes");
                //This makes sure that politics is correct
                setData("csvpolitics", "update");
            } else {
                //If there is headers &typedefinition, create header row
                if (headerExist) {
                    setData("firstrowout", "yes");
                }

                //This makes sure that politics is correct
                setData("csvpolitics", "newrec");
            }

            // In update mode row 0 is left out of the preview.
            if (getData("csvpolitics").equals("update")) {
                go = 1;
            }

            table = new Table().
                    setBorder(0).
                    setCellPadding(2).
                    setCellSpacing(1).
                    addElement(renderHeadings(fields,
                    cols,
                    ((recordT.length < 2) ? recordT[0] : recordT[1]),
                    tt,
                    lang,
                    headerExist));
        } catch (ArrayIndexOutOfBoundsException e) {
            return errorForm(tool, getLabel("import_warning_message", lang), "error", 3);
        }

        // show the first records
        int limit = 6;
        // With 10 rows, update mode shows rows 1 to 5 (five records) and new-record mode rows 0 to
        // 5 (six rows); a shorter file shows what it has.
        if (recordT.length < 6) {
            limit = recordT.length;
        }
        for (int i = go; i < limit; i++) {
            table = table.addElement(renderRecord(recordT[i], tt, pSession));
        }

        Input radiobutton_1 = new Input("RADIO", "radio", "update").
                setChecked(getData("csvpolitics").equals("update") ? true : false);
        // Outside update mode, clicking the update radio checks form element 2 instead and shows
        // the radiobutton_alert label; single quotes in the label are escaped so the JavaScript
        // string literal stays closed.
        if (!getData("csvpolitics").equals("update")) {
            radiobutton_1.setOnClick("document.forms[0].elements[2].checked = true;\n" +
                    "alert('" +
                    Utils.replace(getLabel("radiobutton_alert"), "'", "\\'") +
                    "');");
        }
        Input radiobutton_2 = new Input("RADIO", "radio", "newrec").
                setChecked(!(getData("csvpolitics").equals("update")));

        TableTool tt2 = new TableTool();
        tt2.setZebra(false);

        Input prevbutton = new Input("SUBMIT", "prev", getLabel("prev_button",
                lang));
        prevbutton.setOnClick("statusIndicator_setStatus('" +
                getLabel("status_loading", lang) + "');");

        Input nextbutton = new Input("SUBMIT", "next", getLabel("next_button",
                lang));
        nextbutton.setOnClick("statusIndicator_setStatus('" +
                getLabel("status_checking_entries", lang) + "');");

        // Multipart encoding is needed because process reads the reply through MultipartRequest,
        // not the plain request parameters.
        form = new Form("Import", "POST").
                setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).
                setEncType("multipart/form-data").
                addElement(tool.addLocation(3, 5)).
                addElement(new BR()).
                addElement(new BR()).
                addElement(new Table().addElement(
                new TR().addElement(
                new TD()
                .addElement(radiobutton_1)
                .addElement(getLabel("update_products", lang))
                .addElement(new BR())
                .addElement(radiobutton_2)
                .addElement(getLabel("enter_new_records", lang)))
                )).
                addElement(new BR()).
                addElement(new BR()).
                addElement(getLabel("import_five_records",
                lang)).
                addElement(new BR()).
                addElement(getLabel("import_select_fields",
                lang)).
                addElement(new BR()).
                addElement(new BR()).
                addElement(tt.getOuterTable(table)).
                addElement(new BR()).
                addElement(new HR()).
                addElement(new Div().
                addElement(prevbutton).
                addElement(nextbutton).
                addAttribute("align", "right"));


        return form;
    }

    /**
     * Builds the header row: for each column, a select whose options are the "skip" entry plus the
     * fields that pass the rules below, judged against the sample value recs[i].
     */
    private TR renderHeadings(String[] fields, int cols, String[] recs, TableTool tt, String lang, boolean headerExist) {
        TR row = tt.getHeaderRow();
        boolean integers = true;
        boolean correct = false;
        boolean doubles = true;
        boolean pricerules = true;

        int begin = 0;

        try {
            // when updating, the last column is left out
            if (getData("csvpolitics").equals("update")) {
                begin = 1;
            } else {
                begin = 0;
            }
        } catch (Exception e) {
        }

        for (int i = 0; i < cols - begin; i++) {
            // + 1 is the choice for "Skip this field"
            Option[] options = new Option[1 + fields.length];

            for (int j = 0; j < options.length; j++) {
                integers = true;
                doubles = true;
                pricerules = true;
                // the first option skip this field
                if (j == 0) {
                    correct = true;
                }
                String value = (j > 0) ? fields[j - 1] : "";

                // Each candidate field re-tests the sample: "12,5" parses as a double once the
                // comma becomes a dot but not as an integer, so double and string fields fit and
                // integer fields do not.
                if (!value.equals("") && value != null && j > 0) {
                    correct = false;
                    try {
                        // accept a comma as the decimal point
                        Double.parseDouble(recs[i].replace(',', '.'));
                    } catch (NumberFormatException e) {
                        doubles = false;
                    }
                    try {
                        Integer.parseInt(recs[i]);
                    } catch (NumberFormatException e) {
                        integers = false;
                    }
                    try {
                        new PriceRule(recs[i]);
                    } catch (ParseException e) {
                        pricerules = false;
                    }
                    // if value is integer
                    if (accept1.get(value).equals("integer") && integers) {
                        correct = true;
                    }
                    // if value is string
                    if (accept1.get(value).equals("string")) {
                        correct = true;
                    }
                    // if value is double
                    if (accept1.get(value).equals("double") && doubles) {
                        correct = true;
                    }
                    // if value is pricerule
                    if (accept1.get(value).equals("pricerule") && pricerules) {
                        correct = true;
                    }
                }
                try {
                    // With a header row, every field is listed, including ID and fields whose type
                    // does not fit. Column 0 preselects Path and column i preselects fields[i].
                    // The same preselection holds in update mode without a header, where only
                    // fitting fields other than ID are listed.
                    if ((getData("csvpolitics").equals("update") && correct && !(value.equals("ID"))) || headerExist) {
                        String label = Utils.htmlentities(getLabel(
                                (j > 0) ? "import_field_" + value : "import_skip_field", lang));
                        if (i == 0) {
                            options[j] = (Option) new Option(value).
                                    setSelected(value.equals("Path")).
                                    addElement(label).
                                    setAttributeFilter(new CharacterFilter());

                        } else {
                            options[j] = (Option) new Option(value).
                                    setSelected(value.equals(fields[i])).
                                    addElement(label).
                                    setAttributeFilter(new CharacterFilter());
                        }
                    } else if (correct && !(value.equals("ID")) && !getData("csvpolitics").equals("update")) {
                        // In new-record mode without a header, the option stored earlier as col+i
                        // is preselected, so choices survive a redisplay.
                        String label = Utils.htmlentities(getLabel(
                                (j > 0) ? "import_field_" + value : "import_skip_field", lang));
                        options[j] = (Option) new Option(value).
                                setSelected(value.equals(getData("col" + i))).
                                addElement(label).
                                setAttributeFilter(new CharacterFilter());

                    }
                } catch (Exception e) {
                    // Any failure while building options is rethrown as SmileException carrying
                    // only the message.
                    throw new SmileException(e.getMessage());
                }
            }
            row = row.addElement(new TH().
                    addElement(new Select("col" + i).
                    addElement(options)));
        }
        return row;
    }

    /**
     * Renders one preview row, HTML-escaped, one cell per value.
     */
    private TR renderRecord(String[] record, TableTool tt, ProductSession pSession) {
        TR row = tt.getRow();
        int begin = 0;

        if (getData("csvpolitics").equals("update")) {
            // an empty last value is replaced with "0"
            if (record[record.length - 1].equals("")) {
                // Writes "0" into the row inside recordT itself, so the change outlasts this call.
                record[record.length - 1] = "0";
            }
            begin = 1;

        } else {
            begin = 0;
        }

        for (int i = 0; i < record.length - begin; i++) {
            // Long values are cut to 38 characters plus "...", so a 50-character value is shown as
            // 41 characters.
            row = row.addElement(new TD().
                    addElement("&nbsp;" + Utils.htmlentities(record[i].length() > maxFieldLen ?
                    record[i].substring(0, maxFieldLen - 2) + "..." : record[i])));
        }
        return row;
    }

    /**
     * A header is present only if row 0 holds PATH or HAKEMISTO and also ITEMCODE or TUOTENUMERO,
     * matched exactly and case-sensitively.
     */
    private boolean headerExists(String[][] records) {
        Vector vector = new Vector();
        for (int i = 0; i < records[0].length; i++) {
            vector.addElement(records[0][i]);
        }
        if (!(
                (vector.contains("PATH") || vector.contains("HAKEMISTO")) &&
                (vector.contains("ITEMCODE") || vector.contains("TUOTENUMERO"))
                )) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * takes care of choices made on this page.
     */
    @Override
    public ImportPage process(HttpServletRequest req,
            HttpServletResponse res) {
        MultipartRequest multi = null;
        try {
            multi = MultiPartRequestFactory.createDeprecatedMultiPartRequest(req);

            // An "error" submission discards the upload directory and returns to format selection.
            if (multi.getParameter("error") != null) {
                MultiPartRequestFactory.delTmpDir(req);
                return new ImportChooseFormat(session, adm);
            }

            // Reads col0, col1, … until the first missing index, so a gap ends the copy.
            for (int i = 0; multi.getParameter("col" + i) != null; i++) {
                setData("col" + i, multi.getParameter("col" + i));
            }
            String csvpolitics = multi.getParameter("radio");
            setData("csvpolitics", csvpolitics);

        } catch (Exception e) {
            // On a parse failure multi may stay null, which leaves the user on this page below.
            logger.error("ProductSession Initialization failed", e);
        }

        // "next" is checked before "prev"; with neither, or with no parsed request, the same page
        // is shown again.
        ImportPage page = (multi != null && multi.getParameter("next") != null) ? new ImportSelectEntries(session, adm) :
                (multi != null && multi.getParameter("prev") != null) ? new ImportChooseFormat(session, adm) :
                this;
        // The temporary upload directory is removed on every path, as in the error return above.
        MultiPartRequestFactory.delTmpDir(req);
        return page;
    }
}
