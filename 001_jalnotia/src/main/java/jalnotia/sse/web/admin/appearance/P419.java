/*
 * Serves the admin settings for a registration-confirmation element as two pages: a form-fields
 * page and a style page, picked by whether the "style" parameter is present. handleGet loads the
 * element's RegistrationFormModel from the database named in the session, seeds a ParameterManager
 * with the stored values and renders the chosen page inside a card table. handlePost writes the
 * submitted values onto the model and saves it only when the hidden action is "1", then redirects
 * back to the same page. initParameters declares the parameter names and defaults that both
 * handlers read through ParameterManager.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.RegistrationFormModel;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P419
    extends WAESettingsServlet
    implements ParameterInitializer
{

    /**
     * These names double as ParameterManager keys and HTML input names, so the inputs rendered by
     * handleGet and the values read by handlePost only line up while each string stays the same in
     * both places.
     */
    private static final String STYLE_PAGE = "style";
    private static final String ALIGN_LEFT = "align";
    private static final String USE_BOLD = "use_bold";
    private static final String USE_ASTERISK = "use_asterisk";
    private static final String CONFIRM_HTML = "confirm_html";
    private static final String FORMPOSITION = "formPosition";
    private static final String FIELDSPOSITION = "fieldsPosition";
    private static final String CHECKBOXANSWERYES = "checkbox_answer_yes";
    private static final String CHECKBOXANSWERNO = "checkbox_answer_no";

    public P419()
    {
    }


    /**
     * Declares each parameter with its default, for example USE_ASTERISK defaults to true and
     * FORMPOSITION to 1; handleGet and handlePost both build their ParameterManager from this
     * servlet.
     */
    public void initParameters(ParameterManager pm)
    {
        pm.addParameter(STYLE_PAGE, 3, new Boolean(false));
        pm.addParameter(ALIGN_LEFT, 1, new Integer(1));
        pm.addParameter(USE_BOLD, 3, new Boolean(false));
        pm.addParameter(USE_ASTERISK, 3, new Boolean(true));
        pm.addParameter(CONFIRM_HTML, 0, "");
        pm.addParameter(FORMPOSITION, 1, new Integer(1));
        pm.addParameter(FIELDSPOSITION, 1, new Integer(1));
        pm.addParameter(CHECKBOXANSWERYES, 0, "");
        pm.addParameter(CHECKBOXANSWERNO, 0, "");
    }


    public void handleGet(Long elementId,
                          Element elem,
                          HttpServletRequest req,
                          HttpServletResponse res)
            throws IOException, ServletException {
        // The database and language come from session attributes; lang only selects label text and
        // the style table, while database locates the model.
        HttpSession session = getSession(req, res);
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");

        try {
            ParameterManager pm = new ParameterManager(this, req);

            // The element id as a string is used three times: for the model lookup, for the hidden
            // elementID input and inside the card-table parameter.
            String elementID = String.valueOf(elementId);
            RegistrationFormModel form = RegistrationFormModel.getModel(elementID, DBModel.getInstance(database));

            // Copying the stored values into pm makes pm.getInput render the two checkboxes with
            // the saved state rather than the declared defaults.
            pm.setParameter(USE_BOLD, form.useBold());
            pm.setParameter(USE_ASTERISK, form.useAsterisk());
            pm.setParameter(CONFIRM_HTML, form.getConfirmHtml());
            pm.setParameter(CHECKBOXANSWERYES, form.getCheckboxAnswerYes());
            pm.setParameter(CHECKBOXANSWERNO, form.getCheckboxAnswerNo());

            ElementContainer cont = new ElementContainer();
            Table confirm_table = null;
            Table style_table = null;

            // Both tables are built before the page branch, though each page shows only one. The
            // picture chooser is index 2, and handlePost reads the chosen picture from
            // button_image_src_2.
            confirm_table = getButtonImageSelectTable(lang, "register", form.getConfirmPicture(), 2);
            FontDefinitionParser fnt = form.getFont();
            String bgcolor = form.getBgColor();
            style_table = getStyleTable(lang, "P419", bgcolor, fnt);

            // With no STYLE_PAGE parameter the fields page is shown. The three position radios
            // decode two stored flags: left without center checks 0, center without left checks 1,
            // and neither checks 2 (right). If both flags were true, no radio would be checked.
            // The checkbox answers and confirmation HTML pass through Utils.htmlentities before
            // going into value attributes and the textarea.
            if (!pm.wasGiven(STYLE_PAGE))
            {
                /* Content of Form fields page */
                cont.addElement(
                        new Table().addElement(
                                new TR().addElement(
                                        new TD().addElement(getLabel("position_of_order_form", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(
                                                new Input().setType("RADIO").
                                                        setName(FORMPOSITION).setValue(0).
                                                        setChecked(form.isFormInLeft() && !form.isFormInCenter())).addElement(
                                                " " + getLabel("position_in_left", lang)).addElement(
                                                new Input().setType("RADIO").
                                                        setName(FORMPOSITION).setValue(1).
                                                        setChecked(form.isFormInCenter() && !form.isFormInLeft())).addElement(
                                                " " + getLabel("position_in_center", lang)).addElement(
                                                new Input().setType("RADIO").
                                                        setName(FORMPOSITION).setValue(2).
                                                        setChecked(!form.isFormInLeft() && !form.isFormInCenter())).addElement(
                                                " " + getLabel("position_in_right", lang)))).addElement(
                                new TR().addElement(
                                        new TD().setColSpan(2).addElement("" + getLabel("confirm_registration_picture_url", lang)))).addElement(
                                new TR().addElement(
                                        new TD().setColSpan(2).
                                                addElement(confirm_table))).addElement(
                                new TR().addElement(
                                        new TD().addElement("" + getLabel("necessary_fields", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(pm.getInput("CHECKBOX", USE_BOLD)).addElement(" " + getLabel("bold", lang)).addElement(
                                                new BR()).addElement(pm.getInput("CHECKBOX", USE_ASTERISK)).addElement(
                                                " " + getLabel("marked_by_asterisk", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement("" + getLabel("questions_align", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(
                                                new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(1).
                                                        setChecked(form.isLeftAlign())).addElement(" " + getLabel("left", lang)).addElement(
                                                new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(0).
                                                        setChecked(!form.isLeftAlign())).addElement(" " + getLabel("right", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(getLabel("form_fields_align", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(
                                                new Input().setType("RADIO").setName(FIELDSPOSITION).
                                                        setValue(0).setChecked(form.isFieldsInLeft())).addElement(
                                                " " + getLabel("left", lang)).addElement(
                                                new Input().setType("RADIO").setName(FIELDSPOSITION).
                                                        setValue(1).setChecked(!form.isFieldsInLeft())).addElement(
                                                " " + getLabel("right", lang)))).addElement(
                                new TR().addElement(
                                        new TD().addElement(getLabel("checkbox_question_answers", lang)))).addElement(
                                new TR().
                                        addElement(
                                                new TD().addElement(getLabel("checked_answer", lang)))).addElement(
                                new TD().addElement(
                                        new Input().setType("TEXT").setName(CHECKBOXANSWERYES).
                                                setValue(Utils.htmlentities(form.getCheckboxAnswerYes())))).addElement(
                                new TR().
                                        addElement(
                                                new TD().addElement(getLabel("unchecked_answer", lang)))).addElement(
                                new TD().addElement(
                                        new Input().setType("TEXT").setName(CHECKBOXANSWERNO).
                                                setValue(Utils.htmlentities(form.getCheckboxAnswerNo())))).addElement(
                                new TR().addElement(
                                        new TD().setColSpan(2).addElement(getLabel("registration_confirm_info", lang)).addElement(
                                                new BR()).addElement(
                                                new TextArea().setCols(60).setRows(10).setName(CONFIRM_HTML).addElement(
                                                        Utils.htmlentities(form.getConfirmHtml()))))));

                // Each page ends with the same button table.
                cont.addElement(getButtonTable(lang));
            }
            else
            {
                // Re-emitting STYLE_PAGE as a hidden input carries the flag into the POST, so
                // handlePost updates the style rather than the fields and redirects back to the
                // style page.
                cont.addElement(pm.getInput("HIDDEN", STYLE_PAGE));
                cont.addElement(style_table);
                cont.addElement(getButtonTable(lang));
            }

            // The card table gets page 2 when the "style" parameter is present and 1 otherwise.
            // The literal "style" is the same string as STYLE_PAGE, so this agrees with the branch
            // above.
            int page = 1;
            String parameter = "=&elementID=" + elementID;
            if (req.getParameter("style") != null)
                page = 2;

            // The form posts back to P419 with the form token, the element id and an empty hidden
            // action. handlePost saves only when action equals "1"; a post that keeps it empty
            // just redirects.
            Html html = new Html().addElement(getHead()).addElement(getBody().addElement(
                    new Form("P419", "POST", "application/x-www-form-urlencoded").
                    setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("P419").addElement(FormToken.
                    getTokenParameterHtml(req)).addElement(
                    new Input().setType("HIDDEN").setName("elementID").setValue(
                            elementID)).addElement(getCardTable(session,
                                                             419,
                                                             page,
                                                             parameter,
                                                             cont,
                                                             "visual")).addElement(new Input("hidden", "action",
                            ""))));

            // The response is written as the doctype, then the page, then the timestamp, each on
            // its own line.
            Doctype doctype = new Doctype.Html40Transitional();
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();

        }
        catch (Exception e)
        {
            // Any failure while loading the model or building the page is rethrown wrapped in
            // WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }


    public void handlePost(Long elementId,
                           Element elem,
                           HttpServletRequest req,
                           HttpServletResponse res)
            throws IOException, ServletException {
        HttpSession session = getSession(req, res);
        String database = (String) session.getAttribute("sse.admin.database");
        String elementID = String.valueOf(elementId);

        res.setContentType(getContentType());
        // The ParameterManager is created before the try block because the redirect after the save
        // also needs wasGiven(STYLE_PAGE).
        ParameterManager pm = new ParameterManager(this, req);

        try
        {

            // Nothing is saved unless the body is exactly "application/x-www-form-urlencoded" and
            // action is "1". The redirect below still runs either way. If the request has no
            // content type, equals is called on null, and the resulting exception is wrapped by
            // the catch.
            if (req.getContentType().equals("application/x-www-form-urlencoded") &&
                    req.getParameter("action") != null && req.getParameter("action").equals("1"))
            {
                RegistrationFormModel form = RegistrationFormModel.getModel(elementID, DBModel.getInstance(database));

                // This is the same flag the style page sends as a hidden input, so only one of the
                // two field groups is written per post.
                if (pm.wasGiven(STYLE_PAGE))
                {
                    /* Update Style */
                    form.setBgColor(req.getParameter("bgColor"));
                    form.setFont(getFont(req));

                }
                else
                {
                    /* Update Fields */
                    form.setConfirmPicture(req.getParameter("button_image_src_2"));
                    // The confirm picture and the order picture both take the single submitted
                    // value of button_image_src_2.
                    form.setOrderPicture(req.getParameter("button_image_src_2"));
                    // Browsers omit unchecked checkboxes from the post, so wasGiven false stores
                    // the option as off.
                    form.setBold(pm.wasGiven(USE_BOLD));
                    form.setAsterisk(pm.wasGiven(USE_ASTERISK));
                    // ALIGN_LEFT is 1 for left and 0 for right, matching the radio values rendered
                    // in handleGet.
                    form.setLeftAlign(pm.getInt(ALIGN_LEFT) == 1);
                    form.setConfirmHtml(pm.getString(CONFIRM_HTML));
                    // FORMPOSITION maps back onto the two flags handleGet decodes: 0 sets left
                    // only, 1 sets center only, and 2 clears both, which handleGet shows as right.
                    form.setFormInLeft(pm.getInt(FORMPOSITION) == 0);
                    form.setFormInCenter(pm.getInt(FORMPOSITION) == 1);
                    form.setFieldsInLeft(pm.getInt(FIELDSPOSITION) == 0);
                    // These are raw request values, so a missing field is stored as null rather
                    // than as the "" default from initParameters.
                    form.setCheckboxAnswerYes(req.getParameter(CHECKBOXANSWERYES));
                    form.setCheckboxAnswerNo(req.getParameter(CHECKBOXANSWERNO));

                    // The submitted picture URL is also remembered under "URL".
                    setUserMemory(req.getParameter("button_image_src_2"), "URL");
                }

                // The model is saved only inside the guarded branch, so a post without action "1"
                // leaves it unchanged.
                RegistrationFormModel.saveModel(elementID, DBModel.getInstance(database), form);
            }

            // The redirect keeps the page: the style page gets "style=" in the query string so
            // that handleGet's wasGiven check picks the style branch again.
            if (!pm.wasGiven(STYLE_PAGE))
                res.sendRedirect(AdminRoot + "P419?" + "elementID=" + elementID);
            else
                res.sendRedirect(AdminRoot + "P419?" + STYLE_PAGE + "=&" + "elementID=" + elementID);

        }
        catch (Exception e)
        {
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    /**
     * Builds a font from the style-table inputs. Each missing parameter becomes "", and any
     * non-empty value of a style flag turns that style on. For example, fontBold "on" with
     * fontItalic absent gives bold only.
     */
    private FontDefinitionParser getFont(HttpServletRequest req)
    {
                    /* Get parameters values */
                    String fontColor = req.getParameter("fontColor");
                    String fontSize = req.getParameter("fontSize");
                    String fontFace = req.getParameter("fontType");
                    String fontBold = req.getParameter("fontStyleBold");
                    String fontItalic = req.getParameter("fontStyleItalic");
                    String fontUnderline = req.getParameter("fontStyleUnderline");

                    if (fontColor == null) fontColor = "";
                    if (fontSize == null) fontSize = "";
                    if (fontFace == null)  fontFace = "";
                    if (fontBold == null) fontBold = "";
                    if (fontItalic == null) fontItalic = "";
                    if (fontUnderline == null) fontUnderline = "";

                    FontDefinitionParser parse = new FontDefinitionParser();
                    FontAttributes attribs = new FontAttributes();

                    attribs.setColor(fontColor);
                    attribs.setSize(fontSize);
                    attribs.setFace(fontFace);

                    if (!fontUnderline.equals(""))
                        parse.setFontStyleUnderline();
                    if (!fontItalic.equals(""))
                        parse.setFontStyleItalic();
                    if (!fontBold.equals(""))
                        parse.setFontStyleBold();

                    // The attributes are attached after the style flags are set; color, size and
                    // face are passed through unchecked, even when empty.
                    parse.setAttributes(attribs);
         return parse;
    }


    public void destroy()
    {
        super.destroy();
    }


    public int getElementType()
    {
        // Identifies this servlet's element as the customer-registration-confirm type.
        return ElementData.MOD_CUSTOMER_REGISTRATION_CONFIRM;
    }
}
