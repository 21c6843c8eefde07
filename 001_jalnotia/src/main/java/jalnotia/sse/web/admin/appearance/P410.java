/*
 * Renders and saves the settings page of an order-form element in the admin editor, split into two
 * tabs: a main tab (form position, send-button image, required-field marking, question and field
 * alignment, confirmation HTML) and a style tab (background colour and font). handleGet loads the
 * OrderFormModel for the element from the database named in the session, seeds a ParameterManager
 * with some of its values, and builds whichever tab the presence of the style parameter selects.
 * handlePost reloads the same model and writes back only the fields of the posted tab, and only
 * when action equals 1. It then saves the model and redirects to the GET view of the same tab.
 * initParameters registers every parameter name that the ParameterManager instances in both
 * handlers read.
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
 * P410.java<br>
 * <br>
 * Servlet class which displays the settings of the order form module 
 * in WAE
 *
 */

public class P410 extends WAESettingsServlet implements
        ParameterInitializer {

  /**
   * Style parameter of GET.
   */
  private static final String STYLE_PAGE = "style";


  /**
   * Radio group name for question alignment; handlePost treats value 1 as left and any other value
   * as right.
   */
  private static final String ALIGN_LEFT = "align";
  private static final String USE_BOLD = "use_bold";
  private static final String USE_ASTERISK ="use_asterisk";
  private static final String CONFIRM_HTML ="confirm_html";
  /**
   * handleGet sets this to false and never renders an input for it; handlePost always stores false
   * through setshowDelAndPayCost.
   */
  private static final String SHOWCOSTS="show_costs_at_order_form";
  /**
   * Radio group for the form's horizontal position: 0 left, 1 center, 2 right. handlePost turns it
   * into the two model flags formInLeft and formInCenter.
   */
  private static final String FORMPOSITION="formPosition";
  /**
   * Radio group for field alignment: 0 means left, any other value right.
   */
  private static final String FIELDSPOSITION="fieldsPosition";

  /**
   * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
   */
  public void initParameters(ParameterManager pm) {

    // Registered with a false default; both handlers only test whether it was given, to tell the
    // style tab from the main tab.
    pm.addParameter(this.STYLE_PAGE, 3,
        new Boolean(false));
    pm.addParameter(this.ALIGN_LEFT, 1,
        new Integer(1));
    pm.addParameter(USE_BOLD, 3,
        new Boolean(false));
    pm.addParameter(USE_ASTERISK, 3,
      new Boolean(true));
    // Confirmation HTML starts empty and is filled from the model in handleGet.
    pm.addParameter(CONFIRM_HTML, 0,"");
    pm.addParameter(SHOWCOSTS, 3,new Boolean(true));
    pm.addParameter(FORMPOSITION, 1,new Integer(1));
    pm.addParameter(FIELDSPOSITION, 1,new Integer(1));

  }

  /**
   * @see WAESettingsServlet#handleGet(Long, Element, HttpServletRequest,
   *      HttpServletResponse)
   */
  public void handleGet(Long elementId, Element elem,
                        HttpServletRequest req, HttpServletResponse res) throws
          IOException, ServletException {

    // Database name and label language come from the admin session, not from the request.
    HttpSession session = getSession(req, res);
    String database = (String) session.getAttribute("sse.admin.database");
    String lang = (String) session.getAttribute("sse.admin.lang");

    try {
      // The manager reads request values for the names registered in initParameters; the
      // setParameter calls below override them with the stored model values.
      ParameterManager pm = new ParameterManager(this, req);
      String elementID = String.valueOf(elementId); 
      // The model is looked up by the element id as a string, the same key handlePost uses to save
      // it.
      OrderFormModel form = OrderFormModel.getModel(elementID, 
              DBModel.getInstance(database));
      // Fill parameters with values from the model
      pm.setParameter(USE_BOLD,form.useBold());
      pm.setParameter(USE_ASTERISK,form.useAsterisk());
      pm.setParameter(CONFIRM_HTML,form.getConfirmHtml());
      pm.setParameter(SHOWCOSTS,false);

      ElementContainer content = new ElementContainer();
      Table send_table = null; 
      Table style_table = null; 
      
      // Send-button image chooser prefilled with the stored order picture; handlePost reads the
      // chosen image back from button_image_src_1.
      send_table = getButtonImageSelectTable(lang,
                "send_order", form.getOrderPicture(), 1);

      FontDefinitionParser font = form.getFont();
      String bgColor = form.getBgColor();
        
      // The style table is built on every request but added to the page only on the style tab.
      style_table = getStyleTable(lang, "P410", bgColor, font);

      // Main tab. The three position radios are checked from two model flags: left only checks 0,
      // center only checks 1, neither checks 2, and if both flags are true no radio is checked.
      if (!pm.wasGiven(STYLE_PAGE)) {
        content.addElement(
            new Table()
              .addElement(
                  new TR()
                    .addElement(new TD().addElement(getLabel(
                        "position_of_order_form", lang)))
                )
              .addElement(
                      new TR()
                        .addElement(
                                new TD()
                                  .addElement(
                                      new Input().setType("RADIO")
                                    .setName(this.FORMPOSITION)
                                    .setValue(0)
                                    .setChecked(form.isFormInLeft()&&!form.isFormInCenter())
                                      )
                                    .addElement(" "+getLabel("position_in_left",lang))
                                  .addElement(
                                      new Input().setType("RADIO")
                                    .setName(this.FORMPOSITION)
                                    .setValue(1)
                                    .setChecked(form.isFormInCenter()&&!form.isFormInLeft())
                                      )
                                    .addElement(" "+getLabel("position_in_center",lang))
                                  .addElement(
                                      new Input().setType("RADIO")
                                    .setName(this.FORMPOSITION)
                                    .setValue(2)
                                    .setChecked(!form.isFormInLeft()&&!form.isFormInCenter())
                                      )
                                    .addElement(" "+getLabel("position_in_right",lang))
                                 )
                        )
                   .addElement(
                           new TR()
                             .addElement(
                                     new TD()
                                       .setColSpan(2)
                                       .addElement(""+getLabel("confirm_picture_url",lang))
                                  )                       
                        
               )
              .addElement(
                  new TR()
                    .addElement(new TD().setColSpan(2).addElement(
                        send_table))
                )
              .addElement(
                  new TR()
                  .addElement(
                          new TD()
                            .addElement(""+getLabel("necessary_fields",lang))
                      )
             )
               
              .addElement(
                  new TR()
                  .addElement(
                          new TD()
                            .addElement(pm.getInput("CHECKBOX",USE_BOLD))                          
                            .addElement(" "+getLabel("bold",lang))
                            .addElement(new BR())
                            .addElement(pm.getInput("CHECKBOX",USE_ASTERISK))                          
                            .addElement(" "+getLabel("marked_by_asterisk",lang))
                            .addElement(new BR())
                            
                      )
             )
              .addElement(
                  new TR()
                  .addElement(
                          new TD()
                            .addElement(""+getLabel("questions_align",lang))
                      )
             )
              .addElement(
                      new TR()
                      .addElement(
                              new TD()
                                .addElement(
                                        new Input().setType("RADIO")
                                      .setName(this.ALIGN_LEFT)
                                      .setValue(1)
                                      .setChecked(form.isLeftAlign())
                                        )
                                      .addElement(" "+getLabel("left",lang))
                                    .addElement(
                                        new Input().setType("RADIO")
                                    .setName(this.ALIGN_LEFT)
                                    .setValue(0)
                                    .setChecked(!form.isLeftAlign())
                                      )
                                      .addElement(" "+getLabel("right",lang))
                              )
                  )
              .addElement(
                      new TR()
                        .addElement(
                          new TD()
                            .addElement(""+getLabel("form_fields_align",lang))
                            ) 
                )
               .addElement(
                   new TD()
                    .addElement(
                        new Input().setType("RADIO")
                    .setName(this.FIELDSPOSITION)
                    .setValue(0)
                    .setChecked(form.isFieldsInLeft())
                      )
                    .addElement(" "+getLabel("left",lang))
                    .addElement(
                        new Input().setType("RADIO")
                    .setName(this.FIELDSPOSITION)
                    .setValue(1)
                    .setChecked(!form.isFieldsInLeft())
                      )
                    .addElement(" "+getLabel("right",lang))
                 )
            .addElement(
                    new TR()
                      .addElement(
                              new TD()
                                .setColSpan(2)
                                .addElement(getLabel("order_instruction_info",lang))
                                .addElement(new BR())
                                .addElement(
                                        new TextArea()
                                          .setCols(60)
                                          .setRows(10)
                                          .setName(CONFIRM_HTML)
                                          .addElement(
                                                  Utils.htmlentities(form.getConfirmHtml())
                                                  )
                                         )
                               )
                )
                 
        );  
        // The main tab ends with the shared button table.
        content.addElement(getButtonTable(lang));
      } else {
        // The style flag is carried as a hidden field so that the POST from this tab passes
        // wasGiven(STYLE_PAGE) and saves only background colour and font.
        content.addElement(pm.getInput("HIDDEN", STYLE_PAGE));
        content.addElement(style_table);
        content.addElement(getButtonTable(lang));
      }

      // Tab index for the card table: 1 for the main tab, 2 when the style parameter is present.
      int page = 1;
      // Query fragment handed to getCardTable together with the tab index.
      String parameter = "=" + "&" + "elementID" + "=" + elementID;

      // Presence is what counts, so an empty value such as style= still selects tab 2;
      // handlePost's redirect uses exactly that form.
      if ((req.getParameter(STYLE_PAGE) != null)) {
        page = 2;
      }

      // Create page html
      Html html =
        new Html()
          .addElement(getHead())
          .addElement(
              getBody().addElement(
                  new Form("P410", "POST", 
                          "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("P410").addElement
                  (FormToken.getTokenParameterHtml(req))
                  .addElement(
                      new Input().setType("HIDDEN").setName(
                          "elementID").setValue(elementID)).addElement(
                      getCardTable(session, 410,
                                     page, parameter, content, "visual"))
                  .addElement(new Input("hidden", "action", ""))));

      // The doctype is printed before the page, then the timestamp, and the writer is flushed and
      // closed.
      Doctype doctype = new Doctype.Html40Transitional();

      res.setContentType(this.getContentType());

      PrintWriter out = res.getWriter();

      out.println(doctype.toString());
      out.println(html.toString());
      out.println(timestamp());
      out.flush();
      out.close();      
        
        
    }
    catch(Exception e) {
      // Any exception, including one from loading the model or the database, is rethrown wrapped
      // in WorkspaceExceptionWrapper.
      throw new WorkspaceExceptionWrapper(e);
    }

  }
  /**
   * @see WAESettingsServlet#handlePost(Long, Element, HttpServletRequest,
   *      HttpServletResponse)
   */
  public void handlePost(Long elementId, Element elem,
                         HttpServletRequest req, HttpServletResponse res) throws
          IOException, ServletException {
    HttpSession session = getSession(req, res);
    String database = (String) session.getAttribute("sse.admin.database");
    String elementID = String.valueOf(elementId); 
 
    res.setContentType(this.getContentType());
    ParameterManager pm = new ParameterManager(this, req);

    try {
      // Only url-encoded posts are processed; any other content type skips the save and goes
      // straight to the redirect. A request with no content type makes getContentType return null,
      // and the resulting NullPointerException is wrapped by the catch below.
      if (req.getContentType().equals(
          "application/x-www-form-urlencoded")) {
        // The hidden action field is rendered empty by handleGet; only the value 1 triggers a
        // save, and any other value just redirects.
        if (req.getParameter("action") != null
            && req.getParameter("action").equals("1")) {
              OrderFormModel form = OrderFormModel.getModel(elementID, 
                      DBModel.getInstance(database));
              // The style tab writes only background colour and font, leaving the main-tab fields
              // as stored; the main tab leaves colour and font as stored.
              if(pm.wasGiven(STYLE_PAGE)){
                     form.setBgColor(req.getParameter("bgColor"));
                  form.setFont(getFont(req));                
            }else{
                form.setOrderPicture(req.getParameter("button_image_src_1"));
                // Checkbox state is taken from presence alone: an unchecked box is not submitted,
                // so wasGiven returns false and the flag is cleared.
                form.setBold(pm.wasGiven(USE_BOLD));
                form.setAsterisk(pm.wasGiven(USE_ASTERISK));
                form.setshowDelAndPayCost(false);
                // ALIGN_LEFT 1 stores left alignment; 0 or any other value stores right.
                form.setLeftAlign((pm.getInt(ALIGN_LEFT)==1));
                form.setConfirmHtml(pm.getString(this.CONFIRM_HTML));
                // FORMPOSITION 0 sets left only, 1 sets center only, and 2 clears both flags.
                // These are the same combinations handleGet reads back to check the radios.
                form.setFormInLeft(pm.getInt(this.FORMPOSITION)==0);
                form.setFormInCenter(pm.getInt(this.FORMPOSITION)==1);
                form.setFieldsInLeft(pm.getInt(this.FIELDSPOSITION)==0);
                // The chosen image URL is also passed to setUserMemory under the URL key.
                setUserMemory(req.getParameter("button_image_src_1"),"URL");
                
            }
            // Saving happens only inside the action check; otherwise the stored model is left
            // unchanged.
            OrderFormModel.saveModel(elementID, DBModel.getInstance(database), form);

        }
      }
      // The redirect returns the browser to the tab it came from; the style tab's URL carries an
      // empty style value.
      if (!pm.wasGiven(STYLE_PAGE)) {
        res.sendRedirect(AdminRoot + "P410?" + "elementID" +
                         "=" + elementID);
      }
      else {
        res.sendRedirect(AdminRoot + "P410?" + STYLE_PAGE +
                       "=&" + "elementID" + "=" +
                       elementID);
      }

    }
    catch(Exception e) {
      throw new WorkspaceExceptionWrapper(e);
    }

  }

  /**
   * Builds a FontDefinitionParser from the style tab's font fields. Missing fields become empty
   * strings, so the colour, size and face setters never receive null. Each style flag is switched
   * on when its field is non-empty: fontStyleBold=on sets bold, while an absent or empty value
   * leaves it off.
   */
  private FontDefinitionParser getFont(HttpServletRequest req) {
    String fontColor = req.getParameter("fontColor");
    String fontSize = req.getParameter("fontSize");
    String fontFace = req.getParameter("fontType");
    String fontBold =  req.getParameter("fontStyleBold");
    String fontItalic = req.getParameter("fontStyleItalic");
    String fontUnderline = req.getParameter("fontStyleUnderline");
      
    if (fontColor == null) {
      fontColor = "";
    }
    if (fontSize == null) {
      fontSize = "";
    }
    if (fontFace == null) {
      fontFace = "";
    }
    if (fontBold == null) {
      fontBold = "";
    }
    if (fontItalic == null) {
      fontItalic = "";
    }
    if (fontUnderline == null) {
      fontUnderline = "";
    }

    FontDefinitionParser parse = new FontDefinitionParser();
    FontAttributes attribs = new FontAttributes();
    attribs.setColor(fontColor);
    attribs.setSize(fontSize);
    attribs.setFace(fontFace);

    if (!fontUnderline.equals("")) {
      parse.setFontStyleUnderline();
    }
    if (!fontItalic.equals("")) {
      parse.setFontStyleItalic();
    }
    if (!fontBold.equals("")) {
      parse.setFontStyleBold();
    }
    // The attributes are attached after the style flags are set, and the parser is returned
    // without being stored; handlePost hands it to the model.
    parse.setAttributes(attribs);
    return parse;
  }
  /**
   * @see HttpServlet#destroy()
   */
  public void destroy() {
    super.destroy();

  }

  /**
   * @see WAESettingsServlet#getElementType()
   */
  public int getElementType() {
    // Reports the order-form element type to WAESettingsServlet.
    return ElementData.MOD_ORDER_FORM;
  }
}
