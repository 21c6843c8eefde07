/*
 * Serves the admin settings page for an order-form confirmation element, with two sub-pages: a
 * layout and options page, and a style page for background colour and font. GET loads the
 * element's OrderFormModel from the database named in the session. It copies stored values into a
 * ParameterManager and renders the sub-page chosen by the "style" request parameter. POST reloads
 * the same model, copies in only the fields of the submitted sub-page, saves the model and
 * redirects back to that sub-page. initParameters declares the parameter names, types and defaults
 * that the ParameterManager instances use.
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
import jalnotia.sse.client.OrderFormModel;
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

/**
 * Handles the MOD_ORDERFORM_CONFIRM element type and passes itself to each ParameterManager as the
 * source of parameter definitions.
 */
public class P414 extends WAESettingsServlet implements ParameterInitializer
{

     /**
      * Only the presence of this parameter matters, never its value: if present, GET renders the
      * style page and POST saves the style fields.
      */
     private static final String STYLE_PAGE = "style";
     /**
      * Radio values: 1 means questions aligned left, 0 means right; handlePost turns 1 into
      * setLeftAlign(true).
      */
     private static final String ALIGN_LEFT = "align";
     private static final String USE_BOLD = "use_bold";
     private static final String USE_ASTERISK = "use_asterisk";
     private static final String CONFIRM_HTML = "confirm_html";
     private static final String SHOWCOSTS = "show_costs_at_order_form";
     /**
      * Radio values: 0 is left, 1 is centre, 2 is right; the model stores this as two booleans, so
      * 2 is "neither left nor centre".
      */
     private static final String FORMPOSITION = "formPosition";
     /**
      * Radio values: 0 puts fields on the left, 1 on the right.
      */
     private static final String FIELDSPOSITION = "fieldsPosition";
     private static final String CHECKBOXANSWERYES = "checkbox_answer_yes";
     private static final String CHECKBOXANSWERNO = "checkbox_answer_no";

    /**
     * Registers each parameter with a type code and a default. For example, ALIGN_LEFT is an int
     * with default 1 and CONFIRM_HTML a string with default empty.
     */
    public void initParameters(ParameterManager pm)
    {

        // parameter types: 0 = string, 1 = int, 3 = boolean
        pm.addParameter( STYLE_PAGE, 3, new Boolean(false));
        pm.addParameter(ALIGN_LEFT, 1, new Integer( 1 ) );
        pm.addParameter(USE_BOLD, 3, new Boolean(false));
        pm.addParameter(USE_ASTERISK, 3, new Boolean(true));
        pm.addParameter(CONFIRM_HTML, 0, "");
        pm.addParameter(SHOWCOSTS, 3, new Boolean(true));
        pm.addParameter(FORMPOSITION, 1, new Integer(1));
        pm.addParameter(FIELDSPOSITION, 1, new Integer(1));
        pm.addParameter(CHECKBOXANSWERYES, 0, "");
        pm.addParameter(CHECKBOXANSWERNO, 0, "");

    }

    public void handleGet( Long elementId , Element elem, HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
    {

        // The session must already hold the admin database name and language; the language picks
        // every label on the page.
        HttpSession session = super.getSession( req, res );
        String database = (String) session.getAttribute( "sse.admin.database" );
        String lang = (String)session.getAttribute("sse.admin.lang");

        try
        {
            // A new manager is built per request, tying this servlet's parameter definitions to
            // the values in this request.
            ParameterManager pm = new ParameterManager(this,req);
            String elementID = String.valueOf(elementId);
            // Hae tilauslomakemallin tiedot ...
            OrderFormModel form = OrderFormModel.getModel(elementID, DBModel.getInstance( database ));

            // init parameter table
            pm.setParameter(USE_BOLD, form.useBold());
            // Seeding these from the stored model lets pm.getInput render the checkboxes with
            // their saved state; the yes/no answer fields below are filled from the model directly
            // instead.
            pm.setParameter(USE_ASTERISK, form.useAsterisk());
            pm.setParameter(CONFIRM_HTML, form.getConfirmHtml());
            pm.setParameter(SHOWCOSTS, form.showDelAndPayCost());
            pm.setParameter(CHECKBOXANSWERYES, form.getCheckboxAnswerYes());
            pm.setParameter(CHECKBOXANSWERNO, form.getCheckboxAnswerNo());

            // start also check what page is needed
            // if style then add color table
            ElementContainer content = new ElementContainer();
            // Both tables are built on every GET, even though only one sub-page shows.
            Table confirm_table = null;
            Table style_table = null;
            // get buttons
            confirm_table = getButtonImageSelectTable(lang,"order_confirm",form.getConfirmPicture(),2);
            // add style table
            FontDefinitionParser font = form.getFont();
            String bgColor = form.getBgColor();
            // The style table is filled from the stored background colour and font definition.
            style_table = getStyleTable(lang, "P414", bgColor, font);

            // Without the style flag the layout and options sub-page is rendered.
            if(!pm.wasGiven(STYLE_PAGE)){
                // The three position radios are checked from the two model flags: left only checks
                // 0, centre only checks 1, neither checks 2; if both flags were true, none would
                // be checked. Text values pass through Utils.htmlentities before going into value
                // attributes and the textarea, so stored markup shows as text.
                content.addElement( new Table()
                     .addElement( new TR().addElement( new TD().addElement(getLabel("position_of_order_form", lang))))
                     .addElement( new TR().addElement( new TD().addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(0).setChecked(form.isFormInLeft() && !form.isFormInCenter())).addElement(" "+getLabel("position_in_left", lang)).addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(1).setChecked(form.isFormInCenter() && !form.isFormInLeft())).addElement(" "+getLabel("position_in_center", lang)).addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(2).setChecked(!form.isFormInLeft() && !form.isFormInCenter())).addElement(" "+getLabel("position_in_right", lang))))
                     .addElement( new TR().addElement( new TD().setColSpan(2).addElement("" + getLabel("order_picture_url",lang))) )
                     .addElement( new TR().addElement( new TD().setColSpan(2).addElement(confirm_table)) )
                     .addElement( new TR().addElement( new TD().addElement("" + getLabel("necessary_fields",lang)))  )
                     .addElement( new TR().addElement( new TD().addElement(pm.getInput( "CHECKBOX", USE_BOLD))
                     .addElement(" "+getLabel("bold",lang))
                     .addElement( new BR())
                     .addElement(pm.getInput("CHECKBOX", USE_ASTERISK))
                     .addElement(" "+getLabel("marked_by_asterisk",lang))
                     .addElement( new BR())
                     .addElement(pm.getInput("CHECKBOX", SHOWCOSTS))
                     .addElement(" "+getLabel("show_costs_at_order_form",lang)))
                     .addElement( new TR().addElement( new TD().addElement("" +getLabel("questions_align",lang))) )
                     .addElement( new TR().addElement( new TD().addElement(new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(1).setChecked(form.isLeftAlign())).addElement(" "+getLabel("left",lang)).addElement(new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(0).setChecked(!form.isLeftAlign())).addElement(" "+getLabel("right",lang))) )
                     .addElement( new TR().addElement( new TD().addElement(getLabel("form_fields_align",lang))))
                     .addElement( new TR().addElement( new TD().addElement(new Input().setType("RADIO").setName(FIELDSPOSITION).setValue(0).setChecked(form.isFieldsInLeft())).addElement(" "+getLabel("left",lang)).addElement(new Input().setType("RADIO").setName(FIELDSPOSITION).setValue(1).setChecked(!form.isFieldsInLeft())).addElement(" "+getLabel("right",lang))))
                     .addElement( new TR().addElement( new TD().addElement(getLabel("checkbox_question_answers",lang))))
                     .addElement( new TR().addElement( new TD().addElement(getLabel("checked_answer",lang))))
                     .addElement( new TD().addElement(new Input().setType("TEXT").setName(CHECKBOXANSWERYES).setValue(Utils.htmlentities(form.getCheckboxAnswerYes()))))
                     .addElement( new TR().addElement( new TD().addElement(getLabel("unchecked_answer",lang))))
                     .addElement( new TD().addElement(new Input().setType("TEXT").setName(CHECKBOXANSWERNO).setValue(Utils.htmlentities(form.getCheckboxAnswerNo()))))
                     .addElement( new TR().addElement( new TD().setColSpan(2).addElement(getLabel("payment_transfer_info",lang)).addElement(new BR()).addElement(new TextArea().setCols(60).setRows(10).setName(CONFIRM_HTML).addElement(Utils.htmlentities(form.getConfirmHtml()))))   ))
                     );

                // The button table follows the content on both sub-pages.
                content.addElement( getButtonTable(lang) );
            }else{
                // A hidden style input keeps the flag in the POST, so handlePost saves the style
                // fields and redirects back to the style page.
                content.addElement( pm.getInput("HIDDEN", STYLE_PAGE) );
                content.addElement( style_table );
                content.addElement( getButtonTable(lang) );
            }

            // start build page
            int page = 1;
            // Extra query text for the card table; page 1 is the layout tab and page 2 the style
            // tab.
            String parameter = "=&elementID=" + elementID;
            // generate page
            if(req.getParameter(STYLE_PAGE)!=null){
                // here style page
                page = 2;
            }

            // The form posts back to P414 with the form token, the element id and an empty hidden
            // "action" field. handlePost saves only when action equals "1", so a plain submit with
            // the empty value saves nothing.
            Html html = new Html()
                .addElement( getHead() )
                .addElement( getBody()
                    .addElement( new Form( "P414", "POST", "application/x-www-form-urlencoded" )
                   .setAcceptCharset( WorkspaceDefaults.getCharsetWWW() )
                   .setName( "P414" )
                   .addElement( FormToken.getTokenParameterHtml(req) )
                   .addElement( new Input().setType( "HIDDEN" ).setName( "elementID" ).setValue( elementID ) )
                   .addElement( getCardTable( session, 414, page, parameter, content, "visual" ) )
                   .addElement(new Input("hidden","action","")) ) );

            // The page is written as HTML 4.0 Transitional with the servlet's content type,
            // followed by a timestamp line.
            Doctype doctype = new Doctype.Html40Transitional();
            res.setContentType( getContentType() );

            PrintWriter out = res.getWriter();
            out.println( doctype.toString() );
            out.println( html.toString() );
            out.println( timestamp() );
            out.flush();
            // The writer is flushed and closed here, so nothing more can be written to the
            // response.
            out.close();
        }
        catch( Exception e )
        {
            // Any failure while loading the model or rendering is wrapped and rethrown as a
            // workspace exception.
            throw new WorkspaceExceptionWrapper( e );
        }
    }

    /**
     * Saves the submitted settings when requested, then always redirects back to the GET view of
     * the same element and sub-page.
     */
    public void handlePost( Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
    {
        HttpSession session = super.getSession(req,res);
        String database = (String) session.getAttribute("sse.admin.database");
        String elementID = String.valueOf(elementId);

        // The content type is set before any processing, including on paths that only redirect.
        res.setContentType(getContentType());
        ParameterManager pm = new ParameterManager(this,req);

        try
        {
            // Saving needs both an exact urlencoded content-type match and action "1"; otherwise
            // the model is left untouched and only the redirect happens.
            if ( req.getContentType().equals( "application/x-www-form-urlencoded" )
                && req.getParameter( "action" ) != null && req.getParameter( "action" ).equals( "1" ) )
            {

                // The model is reloaded from storage, so fields of the sub-page not submitted keep
                // their saved values.
                OrderFormModel form = OrderFormModel.getModel(elementID, DBModel.getInstance( database ));

                if(pm.wasGiven(STYLE_PAGE)){
                    form.setBgColor(req.getParameter("bgColor"));
                    form.setFont(getFont(req));
                }else{
                    // The same submitted image source is stored as both the confirm picture and
                    // the order picture.
                    form.setConfirmPicture(req.getParameter("button_image_src_2"));
                    form.setOrderPicture(req.getParameter("button_image_src_2"));
                    // Browsers submit unchecked checkboxes not at all, so "was given" means
                    // checked and absence means false.
                    form.setBold(pm.wasGiven(USE_BOLD));
                    form.setAsterisk(pm.wasGiven(USE_ASTERISK));
                    form.setshowDelAndPayCost(pm.wasGiven(SHOWCOSTS));
                    form.setLeftAlign(pm.getInt(ALIGN_LEFT) == 1 ? true : false);
                    form.setConfirmHtml(pm.getString(CONFIRM_HTML));
                    // Example: FORMPOSITION 1 sets left false and centre true; 2 sets both false,
                    // which GET shows as the right radio.
                    form.setFormInLeft((pm.getInt(FORMPOSITION) == 0) ? true : false);
                    form.setFormInCenter((pm.getInt(FORMPOSITION) == 1) ? true : false);
                    form.setFieldsInLeft((pm.getInt(FIELDSPOSITION) == 0) ? true : false);
                    // The yes/no answers are read straight from the request, not through pm, so a
                    // missing field is passed on as null.
                    form.setCheckboxAnswerYes(req.getParameter(CHECKBOXANSWERYES));
                    form.setCheckboxAnswerNo(req.getParameter(CHECKBOXANSWERNO));
                    // add confirmation picture also to librarys
                    setUserMemory(req.getParameter("button_image_src_2"),"URL");
                }
                // save
                OrderFormModel.saveModel(elementID, DBModel.getInstance( database ), form);

            }

            // Redirect to the sub-page just submitted. The style URL carries "style=" with an
            // empty value, which getParameter returns as "" (not null), so GET renders page 2.
            if(!pm.wasGiven(STYLE_PAGE)){
                res.sendRedirect(AdminRoot + "P414?elementID=" + elementID);
            }else{
                res.sendRedirect(AdminRoot + "P414?" + STYLE_PAGE + "=&elementID=" + elementID);
            }
        }
        catch( Exception e )
        {
            throw new WorkspaceExceptionWrapper( e );
        }
    }

    /**
     * Builds a font definition from six request fields. A missing field becomes "", and that empty
     * string leaves the matching style off. Any non-empty value, such as fontStyleBold=on, turns
     * on that style whatever its text. Colour, size and face are stored as given, empty or not.
     */
    private FontDefinitionParser getFont(HttpServletRequest req){
        String fontColor = req.getParameter("fontColor");
        String fontSize = req.getParameter("fontSize");
        String fontFace = req.getParameter("fontType");
        String fontBold = req.getParameter("fontStyleBold");
        String fontItalic = req.getParameter("fontStyleItalic");
        String fontUnderline = req.getParameter("fontStyleUnderline");
        if(fontColor==null){ fontColor = ""; }
        if(fontSize==null){ fontSize = ""; }
        if(fontFace==null){ fontFace = ""; }
        if(fontBold==null){ fontBold = ""; }
        if(fontItalic==null){ fontItalic = ""; }
        if(fontUnderline==null){ fontUnderline = ""; }
        FontDefinitionParser parse = new FontDefinitionParser();
        FontAttributes attribs = new FontAttributes();
        attribs.setColor(fontColor);
        attribs.setSize(fontSize);
        attribs.setFace(fontFace);
        if(!fontUnderline.equals("")){
            parse.setFontStyleUnderline();
        }
        if(!fontItalic.equals("")){
            parse.setFontStyleItalic();
        }
        if(!fontBold.equals("")){
            parse.setFontStyleBold();
        }
        // The attributes object is attached after the style flags are set; the flags and
        // attributes are held separately on the parser.
        parse.setAttributes(attribs);
        return parse;
    }

    public void destroy()
    {
        // Only defers to the parent class; this servlet holds no resources of its own to release.
        super.destroy();
    }

    /**
     * Reports which element type this settings page edits.
     */
    public int getElementType(){
        return ElementData.MOD_ORDERFORM_CONFIRM;
    }

}
