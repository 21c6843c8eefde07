/*
 * Admin page for the settings of a product list or product promotion element, which the elementID
 * request parameter identifies. getTemplate chooses the promotion template for promotion elements
 * and the list template for all others, and both the save path and the render path use it. On a
 * save POST, getParameters copies every submitted field into that template, clamps or defaults the
 * numeric ones, and saves it through the ThemeManager. makeThePage validates the element and
 * builds one table. A promotion element gets an extra section for choosing between a product group
 * and a search query; every element gets button image, length, link and paging fields prefilled
 * from the template.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.ProductListTemplateWAE;
import jalnotia.sse.client.templatewae.ProductPromotionTemplate;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductListMiscSettings extends SimpleAdminServlet implements
		ParameterInitializer {

    public static final String INDENT_INCREMENT = "&#160;&#160;&#160;";
	/**
	 * Request parameter names. Each serves as both the rendered form field name and the key read
	 * back in getParameters.
	 */
	public static final String ELEMENT_ID = "elementID";
	public static final String ADD_BUTTON_URL = "button_image_src_0";
	public static final String ADD_WISHLIST_BUTTON_URL = "button_image_src_1";
	public static final String NAME_MAX_LENGTH = "namemaxlen";
    public static final String DESCRIPTION_MAX_LENGTH = "descriptionmaxlen";
	public static final String NAME_LINK = "namelink";
	
	public static final String QUANTITY_FIELD_SIZE = "qntyfldsize";
	public static final String PRODUCT_PAGE_LINK_TEXT = "prodlinktxt";

	public static final String ACTION = "frmact";

	/**
	 * Holds the product group chosen in the promotion section; getParameters reads it as a long,
	 * where -1 means no group.
	 */
	public static final String PROMOTION_GROUP_ID = "dropdown_parameter";
	public static final String USE_PAGING = "usepaging";
	public static final String PRODUCTS_PER_PAGE = "prodsperpage";

	public static final String PREV_PAGE_LINK_TEXT = "prevpagelink";
	public static final String NEXT_PAGE_LINK_TEXT = "nextpagelink";

	public static final String PICTURE_LINK = "piclink";
	public static final String ID_LINK = "idlink";

	public static final String PROMOTION_CRITERIA = "promotion_criteria";
	public static final String SEARCH_QUERY = "search_query";
	
	/**
	 * Values of the two PROMOTION_CRITERIA radio buttons. makeThePage treats any other stored
	 * value as PROMOTE_BASED_ON_GROUP.
	 */
	public static final int PROMOTE_BASED_ON_GROUP = 1;
	public static final int PROMOTE_BASED_ON_SEARCH = 2;
	
	/**
	 * Values of the hidden ACTION field: the form renders ACTION_CANCEL, and the save button's
	 * script sets ACTION_SAVE before it submits.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_SAVE = 1;

	public ProductListMiscSettings() {
	}

	/**
	 * Registers each parameter with its type code. PROMOTION_CRITERIA defaults to group-based
	 * promotion when the radio value is absent.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(ELEMENT_ID, 4);
		pm.addParameter(ADD_BUTTON_URL, 0);
		pm.addParameter(ADD_WISHLIST_BUTTON_URL, 0);
		pm.addParameter(QUANTITY_FIELD_SIZE, 1);
		pm.addParameter(PRODUCT_PAGE_LINK_TEXT, 0);
		pm.addParameter(PROMOTION_GROUP_ID, 4);
		pm.addParameter(NAME_MAX_LENGTH, 1);
		pm.addParameter(DESCRIPTION_MAX_LENGTH, 1);
		pm.addParameter(NAME_LINK, 3);
		pm.addParameter(USE_PAGING, 3);
		pm.addParameter(PRODUCTS_PER_PAGE, 1);
		pm.addParameter(PREV_PAGE_LINK_TEXT, 0);
		pm.addParameter(NEXT_PAGE_LINK_TEXT, 0);
		pm.addParameter(PICTURE_LINK, 3);
		pm.addParameter(ID_LINK, 3);
		pm.addParameter(PROMOTION_CRITERIA, 1,
				Integer.valueOf(PROMOTE_BASED_ON_GROUP));
		pm.addParameter(SEARCH_QUERY, 0);
		pm.addParameter(ACTION, 1);
	}

	@Override
	public String getModule(HttpServletRequest req) {
		return "visual";
	}

	@Override
	public String getZone(HttpServletRequest req) {
		return "appearance";
	}

	@Override
	public int getTabSetId() {
		return 14101;
	}

	@Override
	public int getTabId() {
		return 2;
	}

	@Override
	public String getTabLinkParameters(ParameterManager parameters,
			DBModel model, HttpServletRequest req) {
		// Carries the current element onto tab links, for example elementID=7 gives
		// "?elementID=7".
		return "?" + ELEMENT_ID + "=" + parameters.getString(ELEMENT_ID);
	}

	@Override
	public boolean isInMainPage() {
		return false;
	}

	@Override
	public ParameterManager getParameters(HttpServletRequest req,
			HttpServletResponse res, DBModel model, int requestType)
			throws Exception {
		ParameterManager parameters = new ParameterManager(this, req);
		// All four conditions must hold before anything is saved; otherwise the parsed parameters
		// are only returned for rendering.
		if (requestType == POST_REQUEST
				&& parameters.getInt(ACTION) == ACTION_SAVE
				&& parameters.wasGiven(ELEMENT_ID)
				&& parameters.getLong(ELEMENT_ID) > 0) {
			// The token check comes before any lookup or change, so a POST without the token
			// embedded by makeThePage never reaches the save.
			FormToken.controlForm(req, res);
			ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory()
					.getThemeManager();
			Element element = themeMng.getElementById(parameters
					.getLong(ELEMENT_ID));
			// If the element was deleted in the meantime, nothing is saved and makeThePage later
			// reports the removal.
			if (element == null) {
				return parameters;
			}
			// getTemplate decides by the element's type whether the promotion or the plain list
			// template is loaded, and so whether the promotion group below applies.
			ProductListTemplateWAE plTemplate = getTemplate(element);

			plTemplate.setAddButtonUrl(parameters.getString(ADD_BUTTON_URL));
			plTemplate.setAddWishlistButtonUrl(parameters.getString(ADD_WISHLIST_BUTTON_URL));

			// An unparseable quantity size keeps the template's current value.
			if (!parameters.wasIllegal(QUANTITY_FIELD_SIZE)) {
				plTemplate.setQuantityFieldSize(parameters
						.getInt(QUANTITY_FIELD_SIZE));
			}
			plTemplate.setProductPageLinkText(parameters
			        .getString(PRODUCT_PAGE_LINK_TEXT));
			
			// An unparseable name length stores 0, which makeThePage shows as an empty field
			// because it prints only values above 0.
			if (!parameters.wasIllegal(NAME_MAX_LENGTH)) {
			    plTemplate.setNameMaxLength(parameters.getInt(NAME_MAX_LENGTH));
			} else {
			    plTemplate.setNameMaxLength(0);
			}
			
			// The description length follows the same rule as the name length: unparseable input
			// stores 0.
			if (!parameters.wasIllegal(DESCRIPTION_MAX_LENGTH)) {
			    plTemplate.setDescriptionMaxLength(parameters.getInt(DESCRIPTION_MAX_LENGTH));
			} else {
			    plTemplate.setDescriptionMaxLength(0);
			}
			
			// The checkbox fields send "true" only when they are ticked, so each boolean here
			// comes from whether that value arrived.
			plTemplate.setNameLink(parameters.getBoolean(NAME_LINK));

			plTemplate.setUsePaging(parameters.getBoolean(USE_PAGING));
			// Products per page: a negative entry is clamped to 0, for example -5 stores 0; an
			// unparseable entry stores the default of 10; any other number is stored as given.
			if (!parameters.wasIllegal(PRODUCTS_PER_PAGE)) {
			    if (parameters.getInt(PRODUCTS_PER_PAGE) < 0) {
			        plTemplate.setProductsPerPage(0);
			    } else {
			        plTemplate.setProductsPerPage(parameters.getInt(PRODUCTS_PER_PAGE));
			    }
			} else {
				plTemplate.setProductsPerPage(10); //Default
			}

			plTemplate.setNextPageLinkText(parameters
			        .getString(NEXT_PAGE_LINK_TEXT));
			plTemplate.setPrevPageLinkText(parameters
					.getString(PREV_PAGE_LINK_TEXT));

			plTemplate.setPictureLink(parameters.getBoolean(PICTURE_LINK));
			plTemplate.setIdLink(parameters.getBoolean(ID_LINK));
			
            // The criteria and search query are written for both template types, not just
            // promotion templates.
            plTemplate.setPromotionCriteria(parameters.getInt(PROMOTION_CRITERIA));
            plTemplate.setSearchQuery(parameters.getString(SEARCH_QUERY));

			// Only promotion templates store a group. The -1 sentinel becomes null, so no group is
			// stored; for example 12 is stored as 12, and -1 is stored as null.
			if (plTemplate instanceof ProductPromotionTemplate){
				long groupId = parameters.getLong(PROMOTION_GROUP_ID);
				// -1 means no group selected
				Long groupIdLong = groupId == -1 ? null : Long.valueOf(groupId);		
				((ProductPromotionTemplate) plTemplate).setPromotionGroupId(groupIdLong);
			}		 
			
			// One save persists every field set above in a single call.
			themeMng.saveTemplateWAE(plTemplate);
		}

		return parameters;
	}

	@Override
	public ConcreteElement makeThePage(ParameterManager parameters,
			HttpServletRequest req, HttpServletResponse res, DBModel model,
			String lang) throws Exception {

		// Rejects a missing, unparseable or zero element ID before any lookup.
		if (!parameters.wasGiven(ELEMENT_ID)
				|| parameters.wasIllegal(ELEMENT_ID)
				|| parameters.getLong(ELEMENT_ID) == 0) {
			return new Span().addElement(LabelValueSource.create(req).getValue(
					"label.illegal_elementid_parameter"));
		}

		Element elem = ManagerFactoryLocator.getManagerFactory()
				.getThemeManager().getElementById(parameters.getLong(ELEMENT_ID));
		// Only promotion and product list elements can be edited here; any other type, or a
		// missing element, gets the removal message.
		if (elem == null || (elem.getTypeId().longValue() != ElementData.MOD_PRODUCT_PROMOTION && elem.getTypeId().longValue() != ElementData.MOD_PRODUCTLIST)) {
			return new Span().addElement(LabelValueSource.create(req).getValue(
					"label.page_was_removed_while_editing"));
		}

		ProductListTemplateWAE plTemplate = getTemplate(elem);

		Table table = new Table();
		// The group and search section appears only for promotion templates, because only those
		// hold a promotion group.
		if (plTemplate instanceof  ProductPromotionTemplate){
	        ProductPromotionTemplate ppTemplate = (ProductPromotionTemplate) plTemplate;

	        ProductGUITool guiTool = new ProductGUITool();
        	Long mainRootGroupId = null;
        	
			// The element's own theme is preferred, and the theme being edited is used when the
			// element has none. The main root group of that theme limits the group drop-down.
			int themeId;
			try {
				Theme theme = elem.getTheme();
				if (theme == null) {
					theme = EditThemeResolver.getEditTheme(req);
				}
				themeId = theme.getId().intValue();
				mainRootGroupId = ProductGUITool.getMainRootGroupId(model,
						themeId);				
			} catch (NumberFormatException num_ex) {
				// Continue without a root group
			}
	        
	        Long selectedGroupId = ppTemplate.getPromotionGroupId();          
		
			
            // A stored criteria value other than 1 or 2 is shown as group-based, so exactly one
            // radio button is checked.
            int promotionCriteria = ppTemplate.getPromotionCriteria();
            if (promotionCriteria != PROMOTE_BASED_ON_GROUP && promotionCriteria != PROMOTE_BASED_ON_SEARCH) {
            	promotionCriteria = PROMOTE_BASED_ON_GROUP;
            }
            String searchQuery = ppTemplate.getSearchQuery();		
            
			ElementContainer ec = new ElementContainer();
			// The two radio buttons share the PROMOTION_CRITERIA name and carry values 1 and 2, so
			// the browser submits only the chosen one. The search query is escaped with
			// Utils.htmlentities so that the textarea shows it literally.
			ec.addElement(new TR()
					.addElement(new TD().setAlign("right")
							.addElement(new B(
									getLabel("promotion_criteria", lang))).addElement(new BR())
					.addElement(new TR().addElement(new TD()
					.setAlign("right")
					.addElement(new Input().setType("radio").setName(PROMOTION_CRITERIA).setValue(PROMOTE_BASED_ON_GROUP).setChecked(promotionCriteria == PROMOTE_BASED_ON_GROUP))
					.addElement(new TD()
					        .addElement(guiTool.productGroupsDropDown(
									5,
									getLabel("select_group",lang),
									mainRootGroupId, selectedGroupId, model
											.getDatabaseName(),false,lang)).addElement(new BR())
			.addElement(new TR().addElement(new TD()
					.setAlign("right")
					.setVAlign("top")
					.addElement(new Input().setType("radio").setName(PROMOTION_CRITERIA).setValue(PROMOTE_BASED_ON_SEARCH).setChecked(promotionCriteria == PROMOTE_BASED_ON_SEARCH))
					.addElement(new TD()
							.addElement(new TextArea()
									.setCols(55)
									.setRows(15)
									.setName(
											SEARCH_QUERY)
									.addElement(
											Utils.htmlentities(searchQuery)))))))))));
			
			table.addElement(ec);
		}
		
		String text = elem.getText();

		table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
				new B(getLabel("editor_add_button_picture", lang))))
				.addElement(new TD().addElement(
						getButtonImageSelectTable(lang,"add_button", plTemplate
								.getAddButtonUrl(), 0))));

		table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
				new B(getLabel("editor_wishlist_add_button_picture", lang))))
				.addElement(new TD().addElement(
						getButtonImageSelectTable(lang,"wishlist_add_button",
								plTemplate.getAddWishlistButtonUrl(), 1))));

		
		
			int length = -1;
			String[] texts = Utils.split(text, "\u00A4\u00A4");
			try{			
				if (texts.length > 0 && texts[0] != null) {
					length = Integer.parseInt(texts[0]);
				}
			}catch(NumberFormatException nfe){}	
			

		// The quantity size field is prefilled with the template's current value.
		table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
				new B(getLabel("quantity_field_size", lang)))).addElement(
				new TD().addElement(new Input("TEXT", QUANTITY_FIELD_SIZE,
						plTemplate.getQuantityFieldSize()).setSize(6))));

			// The link text is concatenated with "" before escaping, so a null value appears as
			// the text "null" instead of throwing.
			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
					new B(getLabel("product_page_link_text", lang)))).addElement(
					new TD().addElement(new Input("TEXT", PRODUCT_PAGE_LINK_TEXT,
							Utils.htmlentities("" + plTemplate.getProductPageLinkText())).setSize(30))));
			
			// A stored length of 0 or below is shown as an empty field, which matches how
			// getParameters stores an unparseable length as 0.
			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
					new B(getLabel("product_name_max_length", lang))))
					.addElement(new TD().addElement(new Input("TEXT", NAME_MAX_LENGTH, 
	                        plTemplate.getNameMaxLength() > 0 ? String.valueOf(plTemplate.getNameMaxLength()) : "")))); 
            
            table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
                    new B(getLabel("product_description_max_length", lang))))
                    .addElement(new TD().addElement(new Input("TEXT", DESCRIPTION_MAX_LENGTH, 
                            plTemplate.getDescriptionMaxLength() > 0 ? String.valueOf(plTemplate.getDescriptionMaxLength()) : "")))); 
            
			// Each checkbox posts the value "true", which getParameters reads back with
			// getBoolean; its checked state mirrors the template.
			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
			        new Input("CHECKBOX", NAME_LINK, "true").setChecked(plTemplate.isNameLink())))
			        .addElement(new TD()
					        .addElement(new B(getLabel("product_name_link_to_product_page",
									lang)))));

			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
			        new Input("CHECKBOX", ID_LINK, "true").setChecked(plTemplate.isIdLink())))
			        .addElement(new TD()
					        .addElement(new B(getLabel("product_itemcode_link_to_product_page",
									lang)))));

            
            table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
                    new Input("CHECKBOX", PICTURE_LINK, "true").setChecked(plTemplate.isPictureLink())))
                    .addElement(new TD()
                            .addElement(new B(getLabel("product_picture_link_to_product_page",
                                    lang)))));

            table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
			        new Input("CHECKBOX", USE_PAGING, "true").setChecked(plTemplate.isUsePaging())))
			        .addElement(new TD()
					        .addElement(new B(getLabel("use_product_paging",
									lang)))));
            
			// Shows the stored page size, which is 0 after a negative entry and 10 after an
			// unparseable one.
			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
					new B(getLabel("products_per_page", lang)))).addElement(
					new TD().addElement(new Input("TEXT", PRODUCTS_PER_PAGE, plTemplate.getProductsPerPage()).setSize(6))));

			// Previous and next link texts use the same null-to-text concatenation and escaping as
			// the product page link text.
			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
					new B(getLabel("prev_page_link_text", lang)))).addElement(
					new TD().addElement(new Input("TEXT", PREV_PAGE_LINK_TEXT,
							Utils.htmlentities("" + plTemplate.getPrevPageLinkText())).setSize(30))));

			table.addElement(new TR().addElement(new TD().setAlign("right").addElement(
					new B(getLabel("next_page_link_text", lang)))).addElement(
					new TD().addElement(new Input("TEXT", NEXT_PAGE_LINK_TEXT,
							Utils.htmlentities("" + plTemplate.getNextPageLinkText())).setSize(30))));
			
		// The form posts back to this page and carries the token, the element ID and the ACTION
		// field. Because ACTION starts at ACTION_CANCEL, the plain submit from the cancel button
		// never saves.
		Form form = new Form("ProductListMiscSettings", "POST",
				"application/x-www-form-urlencoded")
				.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
				.addElement(FormToken.getTokenParameterHtml(req))
				.addElement(table)
				.addElement(new HR())
				.addElement(
						getButtonTable("document.forms[0]." + ACTION + ".value="
								+ ACTION_SAVE + ";document.forms[0].submit()",
								"document.forms[0].submit()", lang))
				.addElement(parameters.getInput("HIDDEN", ELEMENT_ID))
				.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));

		return form;
	}

	/**
	 * Picks the template class from the element type: MOD_PRODUCT_PROMOTION loads a promotion
	 * template, and every other type, in practice MOD_PRODUCTLIST after the checks in makeThePage,
	 * loads a plain list template.
	 */
	private ProductListTemplateWAE getTemplate(Element element)
			throws SQLException, IOException {
		ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory()
				.getThemeManager();
		if (element.getTypeId().longValue() == ElementData.MOD_PRODUCT_PROMOTION) {
			return themeMng.getProductPromotionTemplateWAE(element);
		} else {
			return themeMng.getProductListTemplateWAE(element);
		}
	}	
}
