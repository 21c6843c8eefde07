/*
 * Shows and saves the shop's own contact details: name, address, phone, fax, email, web address,
 * account numbers and country, each kept as a column of the Shopdata table. Each request builds
 * one Field per entry in fieldInfos, in array order. A Field holds the value to show and, only
 * when the OK action was posted, first writes the submitted value to the database. doSomething
 * checks the form token before any Field is built on a save. It then lays the fields out as a
 * two-column label/input table inside a POST form that posts back to this servlet.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class ShopDataServlet extends Adminhouse{

    /**
     * Every Field reads and writes its column in this one table, using the column name from
     * FieldInfo.dbName.
     */
    final static String SHOPDATA_TABLE = "Shopdata";

    /**
     * Static description of one editable column: where it is stored, how it is labelled, how wide
     * its input is and how long a value may be.
     */
    static class FieldInfo {
        final static int INPUT_TEXT = 0;
        final static int INPUT_COUNTRY = 1;
        /**
         * Column name in the Shopdata table, also used as the request parameter name and the HTML
         * input name.
         */
        String dbName;
        /**
         * Label key resolved per language by getLabel in getTitle.
         */
        String label;
        /**
         * Suffix appended to the label when non-zero, so several columns can share one label key
         * and still be told apart.
         */
        int number;
        /**
         * Visible width of the text input, passed to setSize.
         */
        int inputLength;
        /**
         * Longest value kept: longer submitted values are cut to this length before saving, and
         * the input's maxlength is set from it.
         */
        int maxLength;
        /**
         * Either INPUT_TEXT or INPUT_COUNTRY; getInput draws a select only for INPUT_COUNTRY and a
         * text box for any other value.
         */
        int input;
        FieldInfo(String _dbName, String _label, int _number,
                  int _inputLength, int _maxLength) {
            this(_dbName, _label, _number, _inputLength, _maxLength,
                 INPUT_TEXT);
        }
        FieldInfo(String _dbName, String _label, int _number,
                  int _inputLength, int _maxLength, int _input) {
            dbName = _dbName;
            label = _label;
            number = _number;
            inputLength = _inputLength;
            maxLength = _maxLength;
            input = _input;
        }
    }

    /**
     * One column's value for the current request, bound to the request's DBModel.
     */
    class Field {
        FieldInfo info;
        String value;
        DBModel model;
        /**
         * With a null request the value always comes from the database. With a request, a present
         * parameter is saved and an absent one falls back to the database.
         */
        Field(FieldInfo _info, DBModel _model,
              HttpServletRequest req)
            throws SQLException {
            info = _info;
            model = _model;
            if (req != null) {
                value = req.getParameter(info.dbName);
            } else {
                value = null;
            }
            // No submitted value: the stored value is used, or "" when the column holds null, so
            // getInput never receives null.
            if (value == null) {
                if (model.sql.selectValue(SHOPDATA_TABLE, info.dbName, null)
                    != null) {
                    value = model.sql.selectValue(SHOPDATA_TABLE,
                                                  info.dbName,
                                                  null).toString();
                }
                if (value == null)
                	value = "";
            } else {
                // Example: PostalCode has maxLength 20, so a 25-character submission is cut to its
                // first 20 characters before it is written.
                if (value.length() > info.maxLength) {
                    value = value.substring(0, info.maxLength);
                }
                // Each submitted field is written with its own update call, so a failure partway
                // leaves the earlier fields already saved.
                model.sql.updateTable(SHOPDATA_TABLE, info.dbName, value, null);
            }
        }
        B getTitle(String lang) {
            String _label = getLabel(info.label, lang);
            // Example: phoneField2 has label "phone_number" and number 2, so its title is the
            // translated label followed by " 2".
            if (info.number != 0) {
                _label = _label + " " + info.number;
            }
            return new B(_label);
        }
        ConcreteElement getInput() {
            // Country fields get a select of all two-letter ISO codes from Locale. The option
            // equal to the stored value is marked selected; no option is marked when nothing
            // matches.
            if (info.input == FieldInfo.INPUT_COUNTRY) {
                String[] countryCodeString = Locale.getISOCountries();
                Option[] countryCodes = new Option[countryCodeString.length];
                for (int i=0; i<countryCodeString.length; i++) {
                    countryCodes[i] = new Option(countryCodeString[i])
                                                   .addElement(countryCodeString[i])
                                               .setSelected(countryCodeString[i].equals(value));
                }
                return new Select(info.dbName, countryCodes);
            } else {
                // The value goes through Utils.htmlentities before it is placed in the input's
                // value attribute.
                Input input = (new Input("TEXT", info.dbName,
                                         Utils.htmlentities(value))
                                    .setSize(info.inputLength)
                                    .setMaxlength(info.maxLength));
                // For PostalCode the maxlength in the browser becomes inputLength (10) rather than
                // maxLength (20).
                if (info.dbName.equals("PostalCode")) {
                    input.setMaxlength(info.inputLength);
                    return input;
                } else {
                    return input;
                }
            }
        }
    }

    /** names and fields */

    static FieldInfo nameField =            new FieldInfo( "Name", "name",
                                                           0, 40, 100);
    /**
     * The array order below fixes the table's row order. Name2 shares the "name" label with Name,
     * and its number 2 tells the two apart.
     */
    static FieldInfo name2Field =           new FieldInfo( "Name2", "name",
                                                           2, 40, 100);
    static FieldInfo addressField =         new FieldInfo("Address",
                                                          "address", 0, 40, 120);
    static FieldInfo addressSpecifier =         new FieldInfo("AddressSpecifier",
                                                          "address_specifier", 0, 40, 120);
    static FieldInfo postalCodeField =      new FieldInfo("PostalCode",
                                                          "postal_code", 0, 10, 20);
    static FieldInfo cityField =            new FieldInfo("City",
                                                          "city", 0, 20, 100);
    static FieldInfo postOfficeField =      new FieldInfo("PostOffice",
                                                          "post_office", 0, 20, 60);
    static FieldInfo phoneField1 =          new FieldInfo("Puh1",
                                                          "phone_number", 1, 30, 40);
    static FieldInfo phoneField2 =          new FieldInfo("Puh2",
                                                          "phone_number", 2, 30, 40);
    static FieldInfo faxField1 =            new FieldInfo("Fax1",
                                                          "fax", 1, 30, 40);
    static FieldInfo faxField2 =            new FieldInfo("Fax2",
                                                          "fax", 2, 30, 40);
    static FieldInfo emailField1 =          new FieldInfo("Email1",
                                                          "email", 1, 40, 120);
    static FieldInfo emailField2 =          new FieldInfo("Email2",
                                                          "email", 2, 40, 120);
    static FieldInfo emailField3 =          new FieldInfo("Email4",
                                                          "email", 3, 40, 120);
    static FieldInfo wwwAddressField =      new FieldInfo("WWW",
                                                          "www_address", 0, 40, 200);
    static FieldInfo lyCodeField =          new FieldInfo("LYCode",
                                                          "ly_code", 0, 40, 40);
    static FieldInfo accountField1 =        new FieldInfo("Account1",
                                                          "account_number", 1, 40, 120);
    static FieldInfo accountField2 =        new FieldInfo("Account2",
                                                          "account_number", 2, 40, 120);
    /**
     * Size and maximum length of 2 match the two-letter ISO country codes offered by the select.
     */
    static FieldInfo country =  new FieldInfo("Country", "country_code", 0,
                                              2, 2, FieldInfo.INPUT_COUNTRY);

    /**
     * Every entry here becomes one row on the page and is read from, or written to, the database
     * on each request.
     */
    static FieldInfo[] fieldInfos = { nameField, name2Field,
                                      addressField, addressSpecifier, postalCodeField,
                                      cityField, postOfficeField,
                                      phoneField1, phoneField2,
                                      faxField1, faxField2,
                                      emailField1, emailField2, emailField3,
                                      wwwAddressField, lyCodeField,
                                      accountField1, accountField2,
                                      country
    };

    public static final int GET_REQUEST = 0;
    public static final int POST_REQUEST = 1;

    /**
     * Request parameter that chooses the action; only the value of ACTION_OK (the string "1")
     * saves the form.
     */
    public static final String ACTION = "action";

    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_OK = ACTION_CANCEL + 1;


    public void doGet(HttpServletRequest req,
                      HttpServletResponse res)
        throws ServletException, IOException {
        doSomething(req, res, GET_REQUEST);
    }

    public void doPost(HttpServletRequest req,
                       HttpServletResponse res)
        throws ServletException, IOException {
        doSomething(req, res, POST_REQUEST);
    }

    /**
     * Handles both GET and POST the same way: saving depends only on the action parameter, not on
     * the HTTP method.
     */
    public void doSomething(HttpServletRequest req,
                            HttpServletResponse res,
                            int type)
        throws ServletException, IOException {

        // The admin database name and language come from session attributes, so both must be set
        // before this page is used.
        HttpSession session = getSession(req, res, "system", "admin");
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");
        DBModel model = DBModel.getInstance(database);

        try {
            Field[] fields = new Field[fieldInfos.length];
            String action = req.getParameter(ACTION);

            // A request without the action parameter, or with any other value such as "0" for
            // cancel, only shows the stored values.
            final boolean saveValues = action != null
                                       && action.equals(String.valueOf(ACTION_OK));
            // The token is checked before the Field loop, because building the Fields is what
            // writes to the database.
            if(saveValues)
                FormToken.controlForm(req, res);

            // Passing null instead of the request keeps Field from reading parameters, so GETs and
            // cancels cannot change data.
            for (int i = 0; i < fieldInfos.length; i++) {
                fields[i] = new Field(fieldInfos[i], model, saveValues ? req : null);
            }

            // The form is wrapped in the admin card layout from getCardTable, with 3 and 1 passed
            // as its two index arguments.
            Document document = (new Document())
                .setDoctype(new Doctype.Html40Transitional())
                .setHtml(new Html()
                         .addElement(getHead())
                         .addElement(getBody()
                                     .addElement(getCardTable(session, 3, 1,
                                                              makeThePage(req, fields, lang),
                                                              "system"))));

            // response setting
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(document.toString());
            out.println(timestamp());
            out.flush();
            out.close();
        } catch (Exception e) {
            // Every failure, including a SQLException from a Field or a failed token check, is
            // rethrown wrapped.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    private Form makeThePage(HttpServletRequest req, Field[] fields,
                             String lang
        ) {

        // The form posts back to this servlet. The hidden action field starts at ACTION_CANCEL, so
        // a submission only saves when it carries the OK value instead.
        Form form = new Form("ShopDataServlet", "POST",
                            "application/x-www-form-urlencoded")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            .addElement(FormToken.getTokenParameterHtml(req))
            .addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));
        // One row per Field: the title right-aligned in the first cell, the input or select in the
        // second.
        Table table = new Table();
        for (int i=0; i<fields.length; i++) {
            table.addElement(new TR().addElement(new TD()
                                                 .setAlign("right")
                                                 .addElement(fields[i]
                                                             .getTitle(lang)))
                             .addElement(new TD()
                                         .addElement(fields[i]
                                                     .getInput())));
        }
        // The button table from getButtonTable is placed after a horizontal rule, below all the
        // field rows.
        return form.addElement(table).addElement(new HR())
            .addElement(getButtonTable(lang));
    }
}
