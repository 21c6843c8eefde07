/*
 * Serves the admin page for editing the current theme's name, three display options, main product
 * root group, shop title and style sheet URL. doGet reads the theme chosen by EditThemeResolver
 * and escapes its text values. It renders them into a POST form that carries a form token and a
 * hidden action field set to 0. doPost changes the theme only for a URL-encoded post whose action
 * equals "1". In that case it checks the token, copies the posted values onto the theme and saves
 * it through the ThemeManager, then redirects back to the GET view.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Visual theme properties page.
 */
public class P1402 extends Adminhouse {

	/**
	 * doGet uses these names to build the checkboxes and doPost uses the same names to read them,
	 * so one constant keeps both sides in step. Browsers omit an unchecked checkbox from the post,
	 * so doPost turns a parameter's presence into true and its absence into false.
	 */
	private final String PROTECTEDCHECKBOX = "ThemeProtectedCheckBox";
	private final String ACTIVECHECKBOX = "ThemeActiveCheckBox";
	private final String TREECHECKBOX = "TreeOptionCheckbox";
	private final String GOTOBASKETCHECKBOX = "GotoBasketCheckbox";
	private final String GOTOWISHLISTCHECKBOX = "GotoWishlistCheckbox";
	/**
	 * Names the root-group select list; doPost stores its posted value under the theme key
	 * "mainRootGroup".
	 */
	private final String ROOTGROUP = "PoorTuroG";


	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}


	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// The database and language both come from admin session attributes set elsewhere; lang
		// picks the localized labels throughout the page.
		HttpSession session = getSession(req, res, "visual", "appearance");
		String database = (String)session.getAttribute("sse.admin.database");
		String lang = (String)(session.getAttribute("sse.admin.lang"));
		res.setContentType(getContentType());

		try {

			DBModel model = DBModel.getInstance(database);

			// doPost resolves the theme from the request in the same way, so the GET form and the
			// POST handler act on whichever theme the resolver returns for that request.
			Theme editTheme = EditThemeResolver.getEditTheme(req);

			String shopTitle = editTheme.getValue("shop_title");
			String styleSheetURL = editTheme.getValue("style_sheet_url");
			String frontPageHTML = editTheme.getValue("front_page_html");

			// escape html
			shopTitle = Utils.htmlentities(shopTitle);
			// Escaping happens before the values go into value attributes, so quotes or angle
			// brackets in stored text are shown as text and do not end the attribute early.
			styleSheetURL = Utils.htmlentities(styleSheetURL);
			frontPageHTML = Utils.htmlentities(frontPageHTML);

			// build history of style sheet urls
			Element userMemoryCSS = getUserMemory("URL", "document.form.styleSheetURL", lang);

			//create treecheckbox
			Input treecheckbox = (new Input()).setType("CHECKBOX").setName(TREECHECKBOX);
			// Each checkbox starts with the theme's current flag, so submitting the form unchanged
			// writes back the same three flags.
			treecheckbox.setChecked(editTheme.isShowOneGroupAtTime());

			//create goto basket checbox
			Input gotoBasket = (new Input()).setType("CHECKBOX").setName(GOTOBASKETCHECKBOX);
			gotoBasket.setChecked(editTheme.isGoToBasket());


			//create goto wishlist checbox
			Input gotoWishlist = (new Input()).setType("CHECKBOX").setName(GOTOWISHLISTCHECKBOX);
			gotoWishlist.setChecked(editTheme.isGoToWishlist());


			//create rootlist
			Long mainRootGroup = null;
			ProductGUITool guiTool = new ProductGUITool();
			// If getMainRootGroupId throws NumberFormatException, mainRootGroup stays null. That
			// null is passed to productRootGroups, which then builds the select list without a
			// stored group to mark.
			try{
			  mainRootGroup = ProductGUITool.getMainRootGroupId(model, editTheme.getId().intValue());
			}catch(NumberFormatException ne){}


			// The theme name is escaped inline here. Like the title and URL fields, it is limited
			// to 100 characters in the browser only.
			ElementContainer content = (new ElementContainer())
				.addElement(getModifiedThemeInfo(editTheme, lang))
 				.addElement((new BR()))
				.addElement(getLabel("theme_name", lang))
				.addElement(new BR())
				.addElement(new Input().setType("text").setName("themeName").setValue("" + Utils.htmlentities(editTheme.getName())).setMaxlength(100).setSize(60))
				.addElement(new BR())
				.addElement((new Table())
						.addElement(new TR()
							.addElement(new TD().setVAlign("top")
								.addElement(new BR())
								.addElement(treecheckbox)
								.addElement("&#160;")
								.addElement(getLabel("if_show_one_group_by_time", lang))
								.addElement(new BR())
								.addElement(gotoBasket)
								.addElement("&#160;")
								.addElement(getLabel("goto_basket_after_adding_products", lang))
								.addElement(new BR())
								.addElement(gotoWishlist)
								.addElement("&#160;")
								.addElement(getLabel("goto_wishlist_after_adding_products_to_wishlist", lang))
								.addElement(new BR()))
							)
						.addElement(new TR()
							.addElement( new TD()
								.addElement(new BR())
								.addElement(getLabel("select_main_product_group_for_theme", lang))
								.addElement(new BR())
								.addElement(guiTool.productRootGroups(getLabel("choose_product_root_group", lang), mainRootGroup , model.getDatabaseName(), lang).setName(ROOTGROUP)))))
				.addElement(new BR())
				.addElement(getLabel("shop_title", lang))
				.addElement(new BR())
				.addElement(new Input().setType("text").setName("shopTitle").setValue("" + shopTitle).setMaxlength(100).setSize(60))
				.addElement(new BR())
				.addElement(new BR())
				.addElement(getLabel("style_sheet_url", lang))
				.addElement(new BR())
				.addElement(new Input().setType("text").setName("styleSheetURL").setValue("" + styleSheetURL).setMaxlength(100).setSize(60))
				.addElement(userMemoryCSS)
				.addElement(new HR())
				.addElement(getButtonTable(lang));

			// The form posts back to P1402. The hidden action starts at 0, and doPost saves only
			// when it arrives as "1", so a submit that leaves it at 0 just redirects.
			Html html = (new Html())
				.addElement(getHead())
				.addElement(getBody()
						.addElement((new Form("P1402", "POST", "application/x-www-form-urlencoded"))
							.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
							.setName("form")
							.addElement(FormToken.getTokenParameterHtml(req))
							.addElement((new Input()).setType("hidden").setName("action").setValue(0))
								.addElement(getCardTable(session, 1, 2, content, "visual"))
					));

			Doctype doctype = new Doctype.Html40Transitional();
			PrintWriter out = res.getWriter();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
			out.flush();
			out.close();
		}catch (Exception e) {
			// Any failure while building or writing the page, including a null theme value, is
			// rethrown as a WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
	}


	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		getSession(req, res, "visual", "appearance");
		res.setContentType(getContentType());

		// This is an exact string match. A content type such as
		// "application/x-www-form-urlencoded; charset=UTF-8" does not match, so nothing is saved
		// and only the redirect runs.
		if (req.getContentType().equals("application/x-www-form-urlencoded")) {
			if (req.getParameter("action") != null) {
				if (req.getParameter("action").equals("" + 1)) {

					// The token is checked before the theme is read or changed.
					FormToken.controlForm(req,res);

					ThemeManager manager = ManagerFactoryLocator.getManagerFactory(req).getThemeManager();
					Theme editTheme = EditThemeResolver.getEditTheme(req);

					// update name
					String themeName = req.getParameter("themeName");
					// An empty or missing name leaves the name as it is. If manager.getTheme finds
					// a theme under the posted name, the rename is skipped too. A rename is saved
					// at once, and the later saveTheme call stores the remaining fields.
					if (themeName != null && !themeName.equals("")) {
						if (manager.getTheme(themeName) == null) {
							editTheme.setName(themeName);
							manager.saveTheme(editTheme);
						}
					}




					//set checkboxes

					//set show one group at time
					editTheme.setShowOneGroupAtTime(req.getParameter(TREECHECKBOX) != null);

					//set goto basket
					editTheme.setGoToBasket(req.getParameter(GOTOBASKETCHECKBOX) != null);

					//set gotoWishlist
					editTheme.setGoToWishlist(req.getParameter(GOTOWISHLISTCHECKBOX) != null);

					//set mainrootgroup
					if(req.getParameter(ROOTGROUP)!=null)
						editTheme.setValue("mainRootGroup", req.getParameter(ROOTGROUP));




					// These values are stored as posted, without escaping; doGet escapes them only
					// when it renders them. A missing field gives null, which is passed to
					// setValue unchanged.
					String shop_title = req.getParameter("shopTitle");
					String style_sheet_url = req.getParameter("styleSheetURL");

					//update URL userMemory
					setUserMemory(style_sheet_url, "URL");

					editTheme.setValue("shop_title", shop_title);
					editTheme.setValue("style_sheet_url", style_sheet_url);

					// This save stores the checkbox flags, the root group, the title and the style
					// sheet URL set above.
					manager.saveTheme(editTheme);
				}
			}
		}

		// Redirecting after the POST means reloading the page repeats the GET rather than the form
		// submission.
		res.sendRedirect(AdminRoot + "P1402?");
	}



}
