/*
 * Serves an admin page for editing the two-currency settings and stores the edits back. doGet
 * loads the persisted CurrencyFormat from the system manager into a ParameterManager, then builds
 * a form of four tables plus a script that runs when the primary code changes. The tables hold
 * currency codes, labels, decimals and separators, which currency the admin and client sides show,
 * symbol positions, and a formatted preview. doPost copies the submitted fields onto the same
 * CurrencyFormat and clamps rounding decimals. It can also rescale every loaded product price by a
 * new primary rate, then saves the format and redirects back to the GET view. The parameter name
 * constants are shared by the form fields, the script and both handlers.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.TextUtils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Each handler passes this to a new ParameterManager as its ParameterInitializer, so
 * initParameters below declares the names, types and defaults the manager uses for that request.
 */
public class P641 extends Adminhouse implements ParameterInitializer {

    // Parameter constants

    public static final String PRIMARY_CODE = "primary_code";
    public static final String PRIMARY_LABEL = "primary_label";
    public static final String PRIMARY_DECIMALS = "primary_decimals";
    public static final String ADMIN_TYPE = "admin_type";
    public static final String CLIENT_TYPE = "client_type";
    public static final String EXCHANGE_RATE_2 = "exchange_rate_2";
    public static final String SECONDARY_CODE = "secondary_code";
    public static final String SECONDARY_LABEL = "secondary_label";
    public static final String SECONDARY_DECIMALS = "secondary_decimals";
    public static final String PRIMARY_ROUNDING_DECIMALS = "primary_rounding_decimals";
    public static final String SECONDARY_ROUNDING_DECIMALS = "secondary_rounding_decimals";
    public static final String PRIMARY_DECIMAL_SEPARATOR = "primary_decimal_separator";
    public static final String SECONDARY_DECIMAL_SEPARATOR = "secondary_decimal_separator";
    /**
     * The next two names travel only as hidden fields that the changePrimary script fills: the new
     * primary rate and the flag that tells doPost to apply it.
     */
    public static final String PRIMARY_CURRENCY_UPDATE = "currency_update";
    public static final String UPDATE_PRIMARY = "update_currency";
    /**
     * Symbol positions are kept as strings: "0" for before the amount, "1" for after, and "" when
     * unset; doPost stores nothing else.
     */
    public static final String PRIMARY_CURR_SYMBOL_POSITION = "primary_currency_symbol_position";
    public static final String SECONDARY_CURR_SYMBOL_POSITION = "secondary_currency_symbol_position";

    /**
     * Fixed sample amount that the preview table formats with the stored admin and client
     * settings.
     */
    public static final double PREVIEW_NUMBER = 12345.67890;

    /**
     * The only choices offered in the separator selects, in this order; a stored or locale
     * separator outside this set leaves no option marked selected.
     */
    private static final char[] DECIMAL_SEPARATORS = new char[] {'.', ','};

    // Parameter types: 0 = string, 1 = int, 2 = double, 3 = boolean
    public void initParameters(ParameterManager pm) {
        // The string fields get "" as a third argument and UPDATE_PRIMARY gets false, so prices
        // are rescaled only when the script explicitly sends true; the numeric fields are declared
        // with no third argument.
        pm.addParameter(PRIMARY_CODE, 0, "");
        pm.addParameter(PRIMARY_LABEL, 0, "");
        pm.addParameter(PRIMARY_DECIMALS, 1);
        pm.addParameter(ADMIN_TYPE, 1);
        pm.addParameter(CLIENT_TYPE, 1);
        pm.addParameter(EXCHANGE_RATE_2, 2);
        pm.addParameter(SECONDARY_CODE, 0, "");
        pm.addParameter(SECONDARY_LABEL, 0, "");
        pm.addParameter(SECONDARY_DECIMALS, 1);
        pm.addParameter(PRIMARY_ROUNDING_DECIMALS, 1);
        pm.addParameter(SECONDARY_ROUNDING_DECIMALS, 1);
        pm.addParameter(PRIMARY_DECIMAL_SEPARATOR, 0, "");
        pm.addParameter(SECONDARY_DECIMAL_SEPARATOR, 0, "");
        pm.addParameter(PRIMARY_CURRENCY_UPDATE, 2);
        pm.addParameter(UPDATE_PRIMARY, 3, new Boolean(false));
        pm.addParameter(PRIMARY_CURR_SYMBOL_POSITION, 0, "");
        pm.addParameter(SECONDARY_CURR_SYMBOL_POSITION, 0, "");
    }

    /**
     * Builds a select of max + 1 options whose values are decimal counts 0..max and whose text
     * shows zeros to that many places; for max 3 the texts are 0, 0.0, 0.00, 0.000. selected must
     * lie between 0 and max, because it indexes the options array directly.
     */
    private Select makeDecimalSelect(String name, int selected, int max){
        Select s = new Select();
        int optionsCount = max + 1;
        Option[] options = new Option[optionsCount];
        StringBuffer value = new StringBuffer("0");

        for (int i = 0; i < optionsCount; i++) {
            options[i] = new Option().setValue(i).addElement(value.toString());
            // The point is appended only after the first option, so option 0 reads as a bare 0 and
            // each later option adds one more zero after the point.
            if (i == 0) value.append(".");
            value.append("0");
        }
        options[selected].setSelected(true);
        s.addElement(options);
        s.setName(name);
        return s;
    }

    private static String escapeJavaScript(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Marks the option equal to the first character of selected, and ignores any further
     * characters.
     */
    private Select makeDecimalSeparatorSelect(String name, String selected) {
        Select s = new Select().setName(name);
        char selectedChar;
        if (selected != null && selected.length() > 0) {
            selectedChar = selected.charAt(0);
        } else {
            // With no stored separator, the server's default-locale decimal separator decides
            // which option is preselected.
            selectedChar = new DecimalFormatSymbols().getDecimalSeparator();
        }
        Option[] options = new Option[DECIMAL_SEPARATORS.length];
        for (int i=0; i<DECIMAL_SEPARATORS.length; i++) {
            String separatorStr = String.valueOf(DECIMAL_SEPARATORS[i]);
            options[i] = new Option().setValue(separatorStr).addElement(separatorStr);
            if (selectedChar == DECIMAL_SEPARATORS[i]) {
                options[i].setSelected(true);
            }
        }
        s.addElement(options);
        return s;
    }

    /**
     * The setParameter calls below replace request values for every visible field with the
     * persisted ones, so the page reflects what is stored rather than what was last typed.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        HttpSession session = getSession(req, res, "product", "product");

        // The admin language from the session is passed to every getLabel call on the page.
        String lang = (String)session.getAttribute("sse.admin.lang");
        ParameterManager parameters = new ParameterManager(this, req);

        try {
            // Any failure from here through writing the response is rethrown wrapped in
            // WorkspaceExceptionWrapper.
            CurrencyFormat format = ManagerFactoryLocator.getManagerFactory()
                    .getSystemManager().getCurrencyFormat();

            parameters.setParameter(PRIMARY_CODE, TextUtils.getNullAsEmpty(format.getCode(CurrencyFormat.CURRENCY_PRIMARY)));
            parameters.setParameter(PRIMARY_LABEL, TextUtils.getNullAsEmpty(format.getLabel(CurrencyFormat.CURRENCY_PRIMARY)));
            parameters.setParameter(PRIMARY_DECIMALS, format.getDecimals(CurrencyFormat.CURRENCY_PRIMARY));
            parameters.setParameter(SECONDARY_CODE, TextUtils.getNullAsEmpty(format.getCode(CurrencyFormat.CURRENCY_SECONDARY)));
            parameters.setParameter(SECONDARY_LABEL, TextUtils.getNullAsEmpty(format.getLabel(CurrencyFormat.CURRENCY_SECONDARY)));
            parameters.setParameter(SECONDARY_DECIMALS, format.getDecimals(CurrencyFormat.CURRENCY_SECONDARY));
            parameters.setParameter(ADMIN_TYPE, format.getFormat(CurrencyFormat.SIDE_ADMIN));
            parameters.setParameter(CLIENT_TYPE, format.getFormat(CurrencyFormat.SIDE_CLIENT));
            parameters.setParameter(PRIMARY_ROUNDING_DECIMALS, format.getRoundingDecimals(CurrencyFormat.CURRENCY_PRIMARY));
            parameters.setParameter(SECONDARY_ROUNDING_DECIMALS, format.getRoundingDecimals(CurrencyFormat.CURRENCY_SECONDARY));
            // Separators are nullable Characters; a missing one becomes "", which makes
            // makeDecimalSeparatorSelect fall back to the locale separator.
            Character ds1 = format.getDecimalSeparator(CurrencyFormat.CURRENCY_PRIMARY);
            parameters.setParameter(PRIMARY_DECIMAL_SEPARATOR, ds1 != null ? ds1.toString() : "");
            Character ds2 = format.getDecimalSeparator(CurrencyFormat.CURRENCY_SECONDARY);
            parameters.setParameter(SECONDARY_DECIMAL_SEPARATOR, ds2 != null ? ds2.toString() : "");
            parameters.setParameter(EXCHANGE_RATE_2, format.getRelation(CurrencyFormat.CURRENCY_SECONDARY));
            parameters.setParameter(PRIMARY_CURR_SYMBOL_POSITION, format.getSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY));
            parameters.setParameter(SECONDARY_CURR_SYMBOL_POSITION, format.getSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY));

            // Currency formats

            TableTool t = new TableTool();
            Table currencies = t.getInnerTable().setCellPadding(3);

            Input primaryInput = parameters.getInput("TEXT", PRIMARY_CODE).setSize(4);
            // Editing the primary code fires the changePrimary script from the page head, which
            // may submit the form at once with a new rate.
            primaryInput.setOnChange("changePrimary()");

            // The layout is a header row spanning two columns per currency with a spacer between
            // them. Under it come a row of codes and decimals, with the exchange rate cell
            // spanning two rows, then a row of labels and rounding decimals, then the separator
            // row. Each rounding select takes that currency's stored decimals as its max, so with
            // 2 decimals rounding offers 0, 0.0 and 0.00.
            currencies.addElement(t.getHeaderRow().
                    addElement(new TD().setColSpan(2)
                    .addElement(new B(getLabel("primary_currency", lang)+""))).
                    addElement(new TD().addElement("&#160;")).addElement(new TD().setColSpan(2)
                    .addElement(new B(getLabel("secondary_currency", lang)+""))))

                    .addElement(t.getRow().addElement(new TD().setAlign("right")
                    .addElement(getLabel("currency_code", lang)+"")
                    .addElement("&#160;")
                    .addElement(primaryInput))

                    .addElement(new TD().setAlign("right")
                    .addElement(getLabel("decimals", lang)+"")
                    .addElement("&#160;")
                    .addElement(makeDecimalSelect(PRIMARY_DECIMALS, parameters.getInt(PRIMARY_DECIMALS), 3)))

                    .addElement(new TD().setRowSpan(2).setVAlign("middle").addElement(getLabel("rate", lang)+"")
                    .addElement("&#160;")
                    .addElement(parameters.getInput("TEXT", EXCHANGE_RATE_2).setSize(8)))

                    .addElement(new TD().setAlign("right").addElement(" "+getLabel("currency_code", lang)+"")
                    .addElement("&#160;")
                    .addElement(parameters.getInput("TEXT", SECONDARY_CODE).setSize(4))
                    .addElement(new TD().setVAlign("top").setAlign("right").addElement(getLabel("decimals", lang)+"")
                    .addElement("&#160;")
                    .addElement(makeDecimalSelect(SECONDARY_DECIMALS, parameters.getInt(SECONDARY_DECIMALS), 3)))))

                    .addElement(t.getRow().addElement(new TD().setAlign("right").
                    addElement(" "+getLabel("currency_label", lang)+"")
                    .addElement("&#160;")
                    .addElement(parameters.getInput("TEXT", PRIMARY_LABEL).setSize(4)))

                    .addElement(new TD().setAlign("right").addElement(getLabel("rounding_decimals", lang)+"")
                    .addElement("&#160;")
                    .addElement(makeDecimalSelect(PRIMARY_ROUNDING_DECIMALS,
                    parameters.getInt(PRIMARY_ROUNDING_DECIMALS), parameters.getInt(PRIMARY_DECIMALS))))

                    .addElement(new TD().setAlign("right").addElement(" "+getLabel("currency_label", lang)+"")
                    .addElement("&#160;")
                    .addElement(parameters.getInput("TEXT", SECONDARY_LABEL).setSize(4)))

                    .addElement(new TD().setAlign("right").addElement(getLabel("rounding_decimals", lang)+"")
                    .addElement("&#160;")
                    .addElement(makeDecimalSelect(SECONDARY_ROUNDING_DECIMALS,
                    parameters.getInt(SECONDARY_ROUNDING_DECIMALS), parameters.getInt(SECONDARY_DECIMALS)))))

            .addElement(t.getRow()
                    .addElement(new TD().setAlign("right").setColSpan(2)
                            .addElement(getLabel("decimal_separator", lang)+"")
                            .addElement("&#160;")
                            .addElement(makeDecimalSeparatorSelect(PRIMARY_DECIMAL_SEPARATOR,
                                     parameters.getString(PRIMARY_DECIMAL_SEPARATOR))))
                    .addElement(new TD().addElement("&#160;"))
                    .addElement(new TD().setAlign("right").setColSpan(2)
                            .addElement(getLabel("decimal_separator", lang)+"")
                            .addElement("&#160;")
                            .addElement(makeDecimalSeparatorSelect(SECONDARY_DECIMAL_SEPARATOR,
                                    parameters.getString(SECONDARY_DECIMAL_SEPARATOR)))));
                    

            // Currency formats

            Option[] adminoptions = new Option[2];
            // The admin side offers only primary (value 0) or both (value 2); the values are
            // format codes, while the array is indexed 0..1.
            adminoptions[0] = new Option().setValue(0).addElement(getLabel("primary_currency", lang)+"");
            adminoptions[1] = new Option().setValue(2).addElement(getLabel("both", lang)+"");

            // Maps the stored code to an array index.
            int index = parameters.getInt(ADMIN_TYPE);
            // 0 stays at index 0, 2 clamps to index 1 so "both" is preselected, and a stored 1
            // also lands on index 1.
            if (index > 1) index = 1;
            adminoptions[index].setSelected(true);

            // Client options are in code order 0, 1, 2, so the stored CLIENT_TYPE indexes this
            // array directly.
            Option[] clientoptions = new Option[3];
            clientoptions[0] = new Option().setValue(0).addElement(getLabel("primary_currency", lang)+"");
            clientoptions[1] = new Option().setValue(1).addElement(getLabel("secondary_currency", lang)+"");
            clientoptions[2] = new Option().setValue(2).addElement(getLabel("both", lang)+"");
            clientoptions[parameters.getInt(CLIENT_TYPE)].setSelected(true);

            TableTool t2 = new TableTool();
            Table formats = t2.getInnerTable().setCellPadding(3);

            // These two headers are reused as the second header row of the preview table.
            String[] format_headers = {getLabel("currency_used_in_admin", lang)+"",
                                       getLabel("currency_used_in_client", lang)+""};

            formats.addElement(t2.getHeaderRow(format_headers)).

                    addElement(t2.getRow().addElement(new TD().
                    addElement(new Select().setName(ADMIN_TYPE).addElement(adminoptions)))
                    .addElement(new TD().
                    addElement(new Select().setName(CLIENT_TYPE).addElement(clientoptions))));

            // currency symbol position
            String[] primaryCurrencySymbolPositionHeader = {getLabel("primary_currency", lang)};
            String[] secondaryCurrencySymbolPositionHeader = {getLabel("secondary_currency", lang)};
            TableTool t3 = new TableTool();
            Table symbolPositionTable = t3.getInnerTable().setCellPadding(3);
            // Each radio is checked by comparing the stored position string with its own value. A
            // stored "" checks neither radio, and a browser then sends no value for that name.
            symbolPositionTable.addElement(t3.getHeaderRow(getLabel("currencies_symbol_position", lang), 2))
                .addElement(t3.getSecondHeaderRow(primaryCurrencySymbolPositionHeader))
                .addElement(t3.getRow().addElement(new TD().addElement(getLabel("currencies_symbol_position_before", lang))
                .addElement(new Input().setType("radio").setName(PRIMARY_CURR_SYMBOL_POSITION).setValue("0").setChecked(format.getSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY).equals("0")))
                .addElement(getLabel("currencies_symbol_position_after", lang))
                .addElement(new Input().setType("radio").setName(PRIMARY_CURR_SYMBOL_POSITION).setValue("1").setChecked(format.getSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY).equals("1")))))
                .addElement(t3.getSecondHeaderRow(secondaryCurrencySymbolPositionHeader))
                .addElement(t3.getRow().addElement(new TD().addElement(getLabel("currencies_symbol_position_before", lang))
                .addElement(new Input().setType("radio").setName(SECONDARY_CURR_SYMBOL_POSITION).setValue("0").setChecked(format.getSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY).equals("0")))
                .addElement(getLabel("currencies_symbol_position_after", lang))
                .addElement(new Input().setType("radio").setName(SECONDARY_CURR_SYMBOL_POSITION).setValue("1").setChecked(format.getSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY).equals("1")))));


            // preview
            TableTool t4 = new TableTool();
            // The header concatenates PREVIEW_NUMBER as a double, so it reads '12345.6789', while
            // the cells use CurrencyFormat.format for each side.
            Table preview = t4.getInnerTable().setCellPadding(3);

            // Shows PREVIEW_NUMBER formatted with the stored admin and client settings, not with
            // unsaved edits.
            preview.addElement(t4.getHeaderRow(getLabel("preview_for_number", lang)+
                " '"+PREVIEW_NUMBER+"'", 2))
                .addElement(t4.getSecondHeaderRow(format_headers))
                .addElement(t4.getRow().
                    addElement(new TD().addElement(
                        format.format(CurrencyFormat.SIDE_ADMIN, PREVIEW_NUMBER))).
                    addElement(new TD().addElement("&#160;").addElement(
                        format.format(CurrencyFormat.SIDE_CLIENT, PREVIEW_NUMBER))));


            // Stylish hack to appear in the content area of cardTable
            ElementContainer content = new ElementContainer().
                addElement(new BR()).
                addElement(t.getOuterTable(currencies)).
                addElement(new BR()).
                addElement(t2.getOuterTable(formats)).
                addElement(new BR()).
                addElement(t3.getOuterTable(symbolPositionTable)).
                addElement(new BR()).
                addElement(t4.getOuterTable(preview)).
                addElement(new HR()).
                addElement(getButtonTable(lang));

            // changePrimary asks for confirmation, then prompts for a rate with an example reading
            // 1 (the label currently typed in the form) = ? (the stored primary label). A comma in
            // the answer becomes a dot, so "1,5" is read as 1.5. A rate that is numeric and above
            // zero is put into the hidden update fields before calling Submit(1); anything else
            // shows the illegal_rate alert. The stored label is escaped because it is placed
            // inside a double-quoted script string.
            Html html = new Html().
                addElement(getHead().addElement(
                    new Script().setType("text/javascript").setLanguage("JavaScript").
                    addElement("function changePrimary(){ \n"+
                    "  if(confirm(\""+getLabel("currency_code_edited", lang)+"\")){ \n"+
                    "      var message=\""+getLabel("give_exchange_rate_for_update", lang)+"\\n"+
                    "( "+getLabel("example", lang)+
                    "      1 "+"\"+this.document.forms[0]."+PRIMARY_LABEL+".value+\""+
                    " = ? "+escapeJavaScript(parameters.getString(PRIMARY_LABEL))+
                    "   )\\n\\n"+getLabel("changes_are_immediate_after_ok", lang)+"\";"+
                    "      var new_rate=prompt(message, ''); \n"+
                    "      if(new_rate && new_rate.indexOf(\",\")!=-1){ var x=new_rate.split(\",\"); new_rate=x.join(\".\"); }\n"+
                    "      if(!isNaN(new_rate) && new_rate>0){ \n"+
                    "        this.document.forms[0]."+PRIMARY_CURRENCY_UPDATE+".value=new_rate; \n"+
                    "        this.document.forms[0]."+UPDATE_PRIMARY+".value=true; \n"+
                    "        Submit(1); \n"+
                    "      }\n"+
                    "      else{ alert(\""+getLabel("illegal_rate", lang)+"\"); } \n"+
                    "  }\n}\n")))
                    .addElement(getBody()
                    .addElement(new Form("P641", "POST", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .addElement(parameters.getInput("HIDDEN", PRIMARY_CURRENCY_UPDATE))
                    .addElement(parameters.getInput("HIDDEN", UPDATE_PRIMARY))
                    .addElement(getCardTable(session, 3, 2, content, "product"))
                    .addElement(new Input("hidden", "action", ""))));

            // The page is written as doctype, then the HTML, then timestamp(), in that order.
            Doctype doctype = new Doctype.Html40Transitional();
            res.setContentType(getContentType());

            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            // The writer is closed after flushing, so nothing more can be added to this response.
            out.close();

        } catch (Exception e) {
            // Wrapping lets the servlet rethrow checked exceptions from the format lookup and page
            // building.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    /**
     * Settings are written only for the form's own submissions; every POST, whether or not it
     * stored anything, ends in a redirect to the GET view.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        getSession(req, res);
        // Checks the request against the form token that doGet embeds in its form, before any
        // parameter is read or stored.
        FormToken.controlForm(req, res);

        res.setContentType(getContentType());
        ParameterManager parameters = new ParameterManager(this, req);
        
        SystemManager sysManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();

        try {
            // The content type must equal the url-encoded form type exactly, and the action field
            // must be "1"; a null action is tested before equals is called on it.
            if (req.getContentType().equals("application/x-www-form-urlencoded") &&
                    req.getParameter("action") != null &&
                    req.getParameter("action").equals("1")) {

                // Store currency settings
                CurrencyFormat format = sysManager.getCurrencyFormat();

                // Codes, labels, decimals and side formats are copied as submitted; the fields
                // handled further down keep their stored values when the submitted ones are
                // unusable.
                format.setCode(CurrencyFormat.CURRENCY_PRIMARY, parameters.getString(PRIMARY_CODE));
                format.setLabel(CurrencyFormat.CURRENCY_PRIMARY, parameters.getString(PRIMARY_LABEL));
                format.setDecimals(CurrencyFormat.CURRENCY_PRIMARY, parameters.getInt(PRIMARY_DECIMALS));
                format.setCode(CurrencyFormat.CURRENCY_SECONDARY, parameters.getString(SECONDARY_CODE));
                format.setLabel(CurrencyFormat.CURRENCY_SECONDARY, parameters.getString(SECONDARY_LABEL));
                format.setDecimals(CurrencyFormat.CURRENCY_SECONDARY, parameters.getInt(SECONDARY_DECIMALS));
                format.setFormat(CurrencyFormat.SIDE_ADMIN, parameters.getInt(ADMIN_TYPE));
                format.setFormat(CurrencyFormat.SIDE_CLIENT, parameters.getInt(CLIENT_TYPE));

                // A rate that is not above zero leaves the stored secondary relation unchanged.
                if (parameters.getDouble(EXCHANGE_RATE_2) > 0){
                    format.setRelation(CurrencyFormat.CURRENCY_SECONDARY, parameters.getDouble(EXCHANGE_RATE_2));
                }

                // Rounding decimals may not exceed decimals. For example, with 2 decimals and 3
                // rounding decimals submitted, rounding is lowered to 2. Decimals can be reduced
                // in the same post, while the rounding select was built for the old count.
                if (parameters.getInt(SECONDARY_DECIMALS) < parameters
                        .getInt(SECONDARY_ROUNDING_DECIMALS)) {
                    parameters.setParameter(SECONDARY_ROUNDING_DECIMALS,
                                            parameters.getInt(SECONDARY_DECIMALS));
                }

                // Same clamp for the primary currency.
                if (parameters.getInt(PRIMARY_DECIMALS) < parameters
                        .getInt(PRIMARY_ROUNDING_DECIMALS)) {
                    parameters.setParameter(PRIMARY_ROUNDING_DECIMALS,
                                            parameters.getInt(PRIMARY_DECIMALS));
                }

                // Stored after the clamps, so these read the adjusted parameter values.
                format.setRoundingDecimals(CurrencyFormat.CURRENCY_PRIMARY, parameters.getInt(PRIMARY_ROUNDING_DECIMALS));
                format.setRoundingDecimals(CurrencyFormat.CURRENCY_SECONDARY, parameters.getInt(SECONDARY_ROUNDING_DECIMALS));

                // An empty separator keeps the stored one instead of clearing it.
                String ds1Str = parameters.getString(PRIMARY_DECIMAL_SEPARATOR);
                if (ds1Str.length() > 0) {
                    format.setDecimalSeparator(CurrencyFormat.CURRENCY_PRIMARY, ds1Str.charAt(0));
                }
                String ds2Str = parameters.getString(SECONDARY_DECIMAL_SEPARATOR);
                if (ds2Str.length() > 0) {
                    format.setDecimalSeparator(CurrencyFormat.CURRENCY_SECONDARY, ds2Str.charAt(0));
                }

                // Only the changePrimary script sets this flag. Its rate becomes the new primary
                // relation, and each loaded product price is divided by it; for example, rate 2
                // turns a price of 100 into 50.
                if (parameters.getBoolean(UPDATE_PRIMARY)){
                    double new_currency = parameters.getDouble(PRIMARY_CURRENCY_UPDATE);
                    // Zero is skipped, so the division below never runs with a zero divisor.
                    if (new_currency != 0){
                        format.setPrimaryRelation(new_currency);

                        // Update product prices
                        ProductSession pSession = ManagerFactoryLocator.getManagerFactory()
                                .getPersister().getProductSession();

                        // All products are loaded, repriced in memory and written back together
                        // through one updateProducts call.
                        List products = pSession.loadAllProducts();
                        for (Iterator iter = products.iterator(); iter.hasNext();) {
                            Product p = (Product)iter.next();
                            p.setPrice(p.getPrice() / new_currency);
                        }
                        pSession.updateProducts(products);
                    }
                }

                // Currency symbol positions
                Integer primCurSymbolPosition = null, secCurSymbolPosition = null;
                // Only "0" or "1" is kept. A missing value, a non-numeric one such as "" or "x"
                // (through the NumberFormatException branch), or another number such as "2" stores
                // "".
                if (parameters.getString(PRIMARY_CURR_SYMBOL_POSITION) != null) {
                    try {
                        primCurSymbolPosition = Integer.parseInt(parameters.getString(PRIMARY_CURR_SYMBOL_POSITION));
                    }   catch (NumberFormatException ex) {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY, "");
                        }
                    if (primCurSymbolPosition != null) {
                        if ((primCurSymbolPosition.intValue() == 0) || (primCurSymbolPosition.intValue() == 1)) {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY, Integer.toString(primCurSymbolPosition.intValue()));
                        }
                        else {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY, "");
                        }
                    }
                }   else {
                        format.setSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY, "");
                    }
                // Same rules for the secondary currency's symbol position.
                if (parameters.getString(SECONDARY_CURR_SYMBOL_POSITION) != null) {
                    try {
                        secCurSymbolPosition = Integer.parseInt(parameters.getString(SECONDARY_CURR_SYMBOL_POSITION));
                    }   catch (NumberFormatException ex) {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY, "");
                        }
                    if (secCurSymbolPosition != null) {
                        if ((secCurSymbolPosition.intValue() == 0) || (secCurSymbolPosition.intValue() == 1)) {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY, Integer.toString(secCurSymbolPosition.intValue()));
                        }
                        else {
                            format.setSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY, "");
                        }
                    }
                }   else {
                        format.setSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY, "");
                    }


                // The format changes above are persisted by this one call; product prices were
                // written separately by updateProducts before it.
                sysManager.saveCurrencyFormat(format);
            }

            // Redirecting after the POST means a reload shows the GET page instead of resubmitting
            // the form.
            res.sendRedirect(AdminRoot + "P641?");
        }
        catch (Exception e) {
            // Storage, repricing and redirect failures are all rethrown wrapped, as in doGet.
            throw new WorkspaceExceptionWrapper(e);
        }
    }
}
