/*
 * Admin page that edits the settings of a customer registration form element, stored as a
 * RegistrationFormModel in the database named by the session. A GET loads the model and renders
 * one of two cards. Without the "style" parameter it shows a settings card with the field labels,
 * the customer group, the register button image, how required fields are marked, and the alignment
 * and position options. With "style" present it shows a background colour and font card instead. A
 * POST whose action is "1" copies the submitted values into the model and saves it, and every POST
 * then redirects back to the same card through a GET. The ParameterManager that both handlers
 * create reads names, types and defaults registered by initParameters.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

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
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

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
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P413 extends WAESettingsServlet implements ParameterInitializer  {

	/**
	 * Request parameter names shared by the rendered inputs, initParameters and handlePost;
	 * renaming one changes both what the browser submits and what the handlers read back.
	 */
	private static final String STYLE_PAGE = "style";
	private static final String ALIGN_LEFT = "align";
	private static final String USE_BOLD = "use_bold";
	private static final String USE_ASTERISK = "use_asterisk";
	private static final String CONFIRM_HTML = "confirm_html";
	private static final String FORMPOSITION = "formPosition";
	private static final String FIELDSPOSITION = "fieldsPosition";

	/**
	 * Registers each parameter with a type code and a default; the codes pair with the default's
	 * class here: 3 with Boolean, 1 with Integer and 0 with String.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(STYLE_PAGE, 3, new Boolean(false));
		pm.addParameter(ALIGN_LEFT, 1, new Integer(1));
		pm.addParameter(USE_BOLD, 3, new Boolean(false));
		pm.addParameter(USE_ASTERISK, 3, new Boolean(true));
		pm.addParameter(CONFIRM_HTML, 0, "");
		pm.addParameter(FORMPOSITION, 1, new Integer(1));
		pm.addParameter(FIELDSPOSITION, 1, new Integer(1));
	}
	
	@Override
	public void handleGet (Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		HttpSession session = getSession(req, res);
		String database = (String) session.getAttribute("sse.admin.database");
		String lang = (String) session.getAttribute("sse.admin.lang");
		
		try {
			ParameterManager pm = new ParameterManager(this, req);

			String elementID = String.valueOf(elementId);
			RegistrationFormModel form = RegistrationFormModel.getModel(elementID, DBModel.getInstance(database));

			// Seeds the checkbox and confirm parameters from the stored model, so inputs later
			// built through pm start from saved values rather than the registered defaults.
			pm.setParameter(USE_BOLD, form.useBold());
			pm.setParameter(USE_ASTERISK, form.useAsterisk());
			pm.setParameter(CONFIRM_HTML, form.getConfirmHtml());

			// The settings card reads indices 0, 1 and 2 as the username, password and confirm
			// labels, so the stored text must split into at least three segments.
			String[] texts = Utils.split(form.getTexts(), "¤¤");

			ElementContainer content = new ElementContainer();
			Table send_table = null;
			Table style_table = null;

			// Index 1 builds the register image selector; handlePost reads the chosen image back
			// from button_image_src_1.
			send_table = getButtonImageSelectTable(lang, "register", form.getRegisterPicture(), 1);

			FontDefinitionParser font = form.getFont();
			String bgColor = form.getBgColor();
			style_table = getStyleTable(lang, "P413", bgColor, font);

			Select menu = new Select().setName("CUSTOMER_GROUP_NAME_PARAMETER");

			CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

			// The empty "choose group" option is added and preselected only when no group is
			// stored; submitting it stores an empty group name.
			if (form.getCustomersGroup() == null || form.getCustomersGroup().equals("")) {
				menu.addElement(new Option().setSelected(true).setValue("").addElement(getLabel("choose_group", lang)));
			}

			Iterator groupList = manager.getGroups().iterator();
			while (groupList.hasNext()) {
				boolean selected = false;
				CustomerGroup group = (CustomerGroup) groupList.next();
				// Groups are matched by name, so the stored group's option is preselected and all
				// others stay unselected.
				if (form.getCustomersGroup() != null && form.getCustomersGroup().equals(group.getName())) {
					selected = true;
				}
				menu.addElement(new Option().setSelected(selected).setValue(group.getName()).addElement(group.getName()));
			}
			
			// Absence of "style" selects the settings card; the style card is only reached through
			// the "style" query or hidden field.
			if (!pm.wasGiven(STYLE_PAGE)) {

				// Form position radios submit 0 for left, 2 for centre and 1 for right. Right is
				// checked when neither flag is set, for example a new form with both flags false.
				// If both flags were true, none of the three radios would be checked.
				content
					.addElement(new Table()
						.addElement(new TR().addElement(new TD().addElement(getLabel("position_of_order_form", lang))))
						.addElement(new TR().addElement(new TD().addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(0).setChecked(form.isFormInLeft() && !form.isFormInCenter())).addElement(" " + getLabel("position_in_left", lang)).addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(2).setChecked(form.isFormInCenter() && !form.isFormInLeft())).addElement(" " + getLabel("position_in_center", lang)).addElement(new Input().setType("RADIO").setName(FORMPOSITION).setValue(1).setChecked(!form.isFormInLeft() && !form.isFormInCenter())).addElement(" " + getLabel("position_in_right", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("" + getLabel("registration_user_name", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("&#160;").addElement(new Input("TEXT", "registration_username_input", Utils.htmlentities(texts[0])))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("" + getLabel("registration_user_password", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("&#160;").addElement(new Input("TEXT", "registration_password_input", Utils.htmlentities(texts[1])))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("" + getLabel("registration_password_confirm", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("&#160;").addElement(new Input("TEXT", "registration_passconfirm_input", Utils.htmlentities(texts[2])))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("" + getLabel("choose_group_for_registered", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("&#160;").addElement(menu)))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement("" + getLabel("register_picture_url", lang))))
						.addElement(new TR().addElement(new TD().setColSpan(2).addElement(send_table)))
						.addElement(new TR().addElement(new TD().addElement("" + getLabel("necessary_fields", lang))))
						.addElement(new TR().addElement(new TD()
							.addElement(pm.getInput("CHECKBOX", USE_BOLD))
							.addElement(" " + getLabel("bold", lang)).addElement(new BR())
							.addElement(pm.getInput("CHECKBOX", USE_ASTERISK))
							.addElement(" " + getLabel("marked_by_asterisk", lang))
						))
						.addElement(new TR().addElement(new TD().addElement("" + getLabel("questions_align", lang))))
						.addElement(new TR().addElement(new TD()
							.addElement(new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(1).setChecked(form.isLeftAlign())).addElement(" " + getLabel("left", lang))
							.addElement(new Input().setType("RADIO").setName(ALIGN_LEFT).setValue(0).setChecked(!form.isLeftAlign())).addElement(" " + getLabel("right", lang))
						))
						.addElement(new TR().addElement(new TD().addElement("" + getLabel("form_fields_align", lang))))
						.addElement(new TR().addElement(new TD()
							.addElement(new Input().setType("RADIO").setName(FIELDSPOSITION).setValue(0).setChecked(form.isFieldsInLeft())).addElement(" " + getLabel("left", lang))
							.addElement(new Input().setType("RADIO").setName(FIELDSPOSITION).setValue(1).setChecked(!form.isFieldsInLeft())).addElement(" " + getLabel("right", lang))
						))
					);

				content.addElement(getButtonTable(lang));

			} else {

				// Carries the style flag into the POST, so handlePost takes its style branch and
				// redirects back to this card.
				content.addElement(pm.getInput("HIDDEN", STYLE_PAGE));
	
				content.addElement(style_table);

				content.addElement(getButtonTable(lang));

			}

			// page selects the tab passed to getCardTable: 1 for settings, 2 for style. For
			// element 42, parameter becomes "=&elementID=42".
			int page = 1;
			String parameter = "=&elementID=" + elementID;
			if (req.getParameter(STYLE_PAGE) != null) {
				page = 2;
			}

			// The hidden action field is rendered empty. handlePost saves only when action equals
			// "1", so a submit that leaves it empty just redirects back without saving.
			Html html = new Html()
				.addElement(getHead())
					.addElement(getBody()
						.addElement(new Form("P413", "POST", "application/x-www-form-urlencoded")

							.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
							.setName("P413")
							.addElement(FormToken.getTokenParameterHtml(req))
							.addElement(new Input().setType("HIDDEN").setName("elementID").setValue(elementID))
							.addElement(getCardTable(session, 413, page, parameter, content, "visual"))
							.addElement(new Input("hidden", "action", ""))
						)
					);

			// Writes the doctype, then the page, then the timestamp line, and closes the writer,
			// so nothing can be written to the response afterwards.
			Doctype doctype = new Doctype.Html40Transitional();
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			out.println(doctype.toString());
			html.output(out);
			out.println(timestamp());
			out.flush();
			out.close();
		} catch (Exception e) {
			// Any failure, including a missing model or a short texts array, reaches the container
			// as a WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	@Override
	public void handlePost (Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		HttpSession session = getSession(req, res);
		String database = (String) session.getAttribute("sse.admin.database");

		String elementID = String.valueOf(elementId);
		res.setContentType(getContentType());
		ParameterManager pm = new ParameterManager(this, req);
		try {
			// Saving requires an exact content type match and action "1". A content type carrying
			// a suffix such as "; charset=UTF-8" does not match, so the request only redirects.
			if (req.getContentType().equals("application/x-www-form-urlencoded") && req.getParameter("action") != null && req.getParameter("action").equals("1")) {
				RegistrationFormModel form = RegistrationFormModel.getModel(elementID, DBModel.getInstance(database));

				// The style card submits only colour and font fields. Colours are also kept
				// through setUserMemory under FONT_COLOR and BG_COLOR.
				if (pm.wasGiven(STYLE_PAGE)) {
					form.setBgColor(req.getParameter("bgColor"));
					form.setFont(this.getFont(req));
					setUserMemory(req.getParameter("fontColor"), "FONT_COLOR");
					setUserMemory(req.getParameter("bgColor"), "BG_COLOR");
				} else {
					// Settings branch: every field of the settings card is overwritten from the
					// request, including the group, which may be the empty placeholder value.
					form.setUserIdLabel(req.getParameter("registration_username_input"));
					form.setPasswordLabel(req.getParameter("registration_password_input"));
					form.setPasswordConfirmLabel(req.getParameter("registration_passconfirm_input"));
					form.setCustomersGroup(req.getParameter("CUSTOMER_GROUP_NAME_PARAMETER"));
					// Missing image parameters are stored as empty strings. setModifyPicture below
					// receives the raw value, which may be null.
					form.setOrderPicture(req.getParameter("button_image_src_1") == null ? "" : req.getParameter("button_image_src_1"));
					form.setConfirmPicture(req.getParameter("button_image_src_2") == null ? "" : req.getParameter("button_image_src_2"));
					// Browsers omit unchecked checkboxes, so wasGiven is false exactly when a box
					// was unchecked, and the flag is cleared.
					form.setBold(pm.wasGiven(USE_BOLD));
					form.setAsterisk(pm.wasGiven(USE_ASTERISK));
					// ALIGN_LEFT value 1 means left alignment; the radios submit 1 for left and 0
					// for right.
					form.setLeftAlign(pm.getInt(ALIGN_LEFT) == 1);
					// The stored confirm HTML is replaced only when the parameter arrives;
					// otherwise the saved value is kept.
					if (pm.wasGiven(CONFIRM_HTML)) {
						form.setConfirmHtml(pm.getString(CONFIRM_HTML));
					}
					form.setModifyPicture(req.getParameter("button_image_src_1"));
					// Decodes the three-way radio into two flags. 0 gives left=true, centre=false;
					// 2 gives left=false, centre=true; 1 clears both, which the GET renders as
					// right.
					form.setFormInLeft(pm.getInt(FORMPOSITION) == 0);
					form.setFormInCenter(pm.getInt(FORMPOSITION) == 2);
					form.setFieldsInLeft(pm.getInt(FIELDSPOSITION) == 0);
				}
				RegistrationFormModel.saveModel(elementID, DBModel.getInstance(database), form);
			}
			// The redirect keeps the user on the card they submitted from; the style card is
			// identified by the empty "style=" query parameter.
			if (!pm.wasGiven(STYLE_PAGE)) {
				res.sendRedirect(AdminRoot + "P413?elementID=" + elementID);
			} else {
				res.sendRedirect(AdminRoot + "P413?" + STYLE_PAGE + "=&elementID=" + elementID);
			}
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	 * Builds a font from the style card's fields, turning each missing parameter into an empty
	 * string so the checks below cannot meet null.
	 */
	private FontDefinitionParser getFont (HttpServletRequest req) {
		String fontColor = req.getParameter("fontColor");
		String fontSize = req.getParameter("fontSize");
		String fontFace = req.getParameter("fontType");
		String fontBold = req.getParameter("fontStyleBold");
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
		// A style is set when its parameter has any non-empty value, for example fontStyleBold=on.
		// An absent or empty value leaves that style unset on the new parser.
		if (!fontUnderline.equals("")) {
			parse.setFontStyleUnderline();
		}
		if (!fontItalic.equals("")) {
			parse.setFontStyleItalic();
		}
		if (!fontBold.equals("")) {
			parse.setFontStyleBold();
		}

		parse.setAttributes(attribs);
		return parse;
	}

	@Override
	public void destroy () {
		super.destroy();
	}

	@Override
	public int getElementType () {
		// Reports the element type this page edits, MOD_CUSTOMER_REGISTRATION.
		return ElementData.MOD_CUSTOMER_REGISTRATION;
	}

}
