/*
 * Renders the shopping-cart pieces a template asks for by name: item delete and quantity inputs,
 * cart clear, update and order controls, wishlist buttons and the item group id. The constructor
 * reads button pictures and alt texts from the element once into buttonData. getValue then maps
 * each template variable to a tag index through the shared indexer and builds HTML for it.
 * setBasket must be called before getValue, which reads the current basket for item-specific names
 * such as "Trash" plus its id.
 */
package jalnotia.sse.client.valuesource;

import org.apache.ecs.html.A;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.visual.domain.Element;

public class ShoppingCartValueSource implements ValueSource {
	Logger logger = Logger.getLogger(ShoppingCartValueSource.class);
	
	/**
	 * Template variable names; a name's position here is the tag index that the TAG_ constants
	 * below use and that the indexer returns.
	 */
	private static final String[] TAGS = new String[] {
		"item_delete_action",
		"cart_clear_action",
		"cart_update_action",
		"cart_order_action",
		"item_quantity_field",
		"item_group_id",
		"cart_add_wishlist",
		"cart_addall_wishlist"
	};
	
	/**
	 * Fallback images indexed by button row from parseButtonData, not by tag index: 0 clear, 1
	 * update, 2 order, 3 delete, 4 add to wishlist, 5 add all to wishlist.
	 */
	private static final String[] DEFAULT_PICTURES = new String[] {
		"/workspace.admin/sse.html/pics/example_themes/set3/clear.gif",
		"/workspace.admin/sse.html/pics/example_themes/set3/update.gif",
		"/workspace.admin/sse.html/pics/example_themes/set3/send_order.gif",
		"/workspace.admin/sse.html/pics/example_themes/set3/delete.gif",
		"/workspace.admin/sse.html/pics/example_themes/set3/wishlist_add.gif",
		"/workspace.admin/sse.html/pics/example_themes/set3/wishlist_add_all.gif",
	};
	
	/**
	 * Fallback alt texts, in the same row order as DEFAULT_PICTURES.
	 */
	private static final String[] DEFAULT_ALTS = new String[] {
		"Clear",
		"Update",
		"Order",
		"Delete",
		"Add to wishlist",
		"Add all to wishlist"
	};
	
	private static final int TAG_DELETE_ACTION = 0;
	private static final int TAG_CART_CLEAR_ACTION = 1;
	private static final int TAG_CART_UPDATE_ACTION = 2;
	private static final int TAG_CART_ORDER_ACTION = 3;
	private static final int TAG_BASKET_QUANTITY_FIELD = 4;
	private static final int TAG_BASKET_GROUPID = 5;
	private static final int TAG_CART_ADD_WISHLIST = 6;
	private static final int TAG_CART_ADDALL_WISHLIST = 7;
	
	/**
	 * Lets templates use the basket_ names for three cart actions; each resolves to the tag index
	 * of its cart_ counterpart.
	 */
	private static final String[][] SYNONYMS = new String[][] {
		{ "basket_clear_action", TAGS[TAG_CART_CLEAR_ACTION] },
		{ "basket_update_action", TAGS[TAG_CART_UPDATE_ACTION] },
		{ "basket_order_action", TAGS[TAG_CART_ORDER_ACTION] },
	};

	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS, SYNONYMS);

	/**
	 * Current basket, null until setBasket; the same instance can render several items by swapping
	 * this between getValue calls.
	 */
	protected Basket basket;
	private TemplateWAESettings settings;
	private Element element;
	private ClientInfo info;
	/**
	 * Six rows of {picture, alt}, filled once by parseButtonData; an empty entry means the default
	 * for that row is used.
	 */
	private String[][] buttonData;

	/**
	 * @param settings template settings for the buttons
	 * @param element the element whose pictures configure the buttons
	 * @param info client info used for building links
	 */
	public ShoppingCartValueSource(TemplateWAESettings settings, Element element, ClientInfo info) {
		this.settings = settings;
		this.basket = null;
		this.element = element;
		this.info = info;
		// Runs in the constructor so buttonData is ready before any getValue call; element must
		// already be assigned.
		parseButtonData();
	}

	/**
	 * Sets the current Basket object for this value source.
	 *
	 * @param b the Basket object to set
	 */
	public void setBasket(Basket b) {
		basket = b;
	}

	/**
	 * @see jalnotia.tools.template.ValueSource#getValue(java.lang.String)
	 */
	public String getValue(String variable) throws Exception {
		// The check applies to every tag, including cart-wide ones such as clear or update that
		// never read the basket.
		if (basket==null)
			throw new IllegalArgumentException("Basket not set");
		switch (indexer.getTagIndex(variable)) {
			case TAG_DELETE_ACTION:
				// The input name carries the basket id, e.g. "Trash42" for id 42, so the submitted
				// image button identifies which item to remove.
				Input delete = new Input("IMAGE", "Trash" + basket.getId(), settings.getDeleteItemButton());
				delete.setClass("ShoppingCartRemoveButton");
				// Row 3 holds the delete configuration; an empty or "null" entry falls back to
				// DEFAULT_PICTURES[3] and DEFAULT_ALTS[3].
				if (!buttonData[3][0].equals("") && buttonData[3][0] != null && !buttonData[3][0].equals("null"))
					delete.setSrc(buttonData[3][0]);
				else
					delete.setSrc(DEFAULT_PICTURES[3]);
				if (!buttonData[3][1].equals("") && buttonData[3][1] != null && !buttonData[3][1].equals("null"))
					delete.setAlt(buttonData[3][1]);
				else
					delete.setAlt(DEFAULT_ALTS[3]);
				return delete.toString();
				
			case TAG_CART_CLEAR_ACTION:
				Input clear = new Input("IMAGE", "Empty", settings.getDeleteAllButton());
				clear.setClass("ShoppingCartRemoveAll");
				if (!buttonData[0][0].equals("") && buttonData[0][0] !=null && !buttonData[0][0].equals("null"))
					clear.setSrc(buttonData[0][0]);
				else
					clear.setSrc(DEFAULT_PICTURES[0]);
				if (!buttonData[0][1].equals("") && buttonData[0][1] != null && !buttonData[0][1].equals("null"))
					clear.setAlt(buttonData[0][1]);
				else
					clear.setAlt(DEFAULT_ALTS[0]);
				return clear.toString();

			case TAG_CART_UPDATE_ACTION:
				Input update = new Input("IMAGE", "Update", settings.getUpdateButton());
				update.setClass("ShoppingCartUpdate");
				if (!buttonData[1][0].equals("") && buttonData[1][0] != null && !buttonData[1][0].equals("null"))
					update.setSrc(buttonData[1][0]);
				else
					update.setSrc(DEFAULT_PICTURES[1]);
				if (!buttonData[1][1].equals("") && buttonData[1][1] != null && !buttonData[1][1].equals("null"))
					update.setAlt(buttonData[1][1]);
				else
					update.setAlt(DEFAULT_ALTS[1]);
				return update.toString();

			case TAG_CART_ORDER_ACTION:
				IMG orderIMG = null;
				TargetInfo targetInfo = info.getTargetInfo();
				// The link is the base URL plus "file=<page type>&pageID=5", passed through
				// info.encodeUrl; the page type comes from the link target, which is also set as
				// the anchor's target.
				A order = new A(info.encodeUrl(info.getBaseURL() + "file" + "=" + ElementPrinter.getPageType(targetInfo.getLinkTarget()) + "&" + "pageID" + "=" + 5));
				order.setTarget(targetInfo.getLinkTarget());
				// The image is created with border 0 and placed inside the anchor; the alt text
				// below is set on the image, not the anchor.
				if (!buttonData[2][0].equals("") && buttonData[2][0] != null && !buttonData[2][0].equals("null")) {
					orderIMG = new IMG(buttonData[2][0], 0);
					order.addElement(orderIMG);
				} else {
					orderIMG = new IMG(DEFAULT_PICTURES[2], 0);
					order.addElement(orderIMG);
				}
				if (!buttonData[2][1].equals("") && buttonData[2][1] != null && !buttonData[2][1].equals("null"))
					orderIMG.setAlt(buttonData[2][1]);
				else
					orderIMG.setAlt(DEFAULT_ALTS[2]);
				return order.toString();

			case TAG_BASKET_QUANTITY_FIELD:
				// The field name "amount" plus the basket id ties the submitted quantity to its
				// item; it starts with the current quantity.
				Input quantity = new Input("TEXT", "amount" + basket.getId(), basket.getQuantity()).setSize(settings.getQuantityFieldSize());
				quantity.setClass("ShoppingCartQuantityField");
				return quantity.toString();

			case TAG_BASKET_GROUPID:
				return basket.getGroupId().toString();
				
			case TAG_CART_ADD_WISHLIST:
				String buttonPic = "";
				String buttonAlt = "";
				
				if (!buttonData[4][0].equals("") && buttonData[4][0] != null && !buttonData[4][0].equals("null"))
					buttonPic = buttonData[4][0];
				else
					buttonPic = DEFAULT_PICTURES[4];
				if (!buttonData[4][1].equals("") && buttonData[4][1] != null && !buttonData[4][1].equals("null"))
					buttonAlt = buttonData[4][1];
				else
					buttonAlt = DEFAULT_ALTS[4];
				
				// Built as a raw string; the name "carttowishlist." plus the basket id identifies
				// the item to move.
				return "<input " +
				"src=\"" + buttonPic + "\" " +
				"alt=\"" + buttonAlt + "\" " +
				"value=\"Add to Wishlist\" class=\"" +
				"ShoppingCartItemAddToWishlist" +
				"\" name=\"carttowishlist." + basket.getId().toString() + "\" type=\"IMAGE\" >";
				
			case TAG_CART_ADDALL_WISHLIST:
				String buttonPic2 = "";
				String buttonAlt2 = "";
				
				if (!buttonData[5][0].equals("") && buttonData[5][0] != null && !buttonData[5][0].equals("null"))
					buttonPic2 = buttonData[5][0];
				else
					buttonPic2 = DEFAULT_PICTURES[5];
				if (!buttonData[5][1].equals("") && buttonData[5][1] != null && !buttonData[5][1].equals("null"))
					buttonAlt2 = buttonData[5][1];
				else
					buttonAlt2 = DEFAULT_ALTS[5];
				
				// The name "addallwishlist" holds no basket id, since it acts on the whole cart.
				return "<input " +
				"src=\"" + buttonPic2 + "\" " +
				"alt=\"" + buttonAlt2 + "\" " +
				"value=\"Add all to Wishlist\" class=\"" +
				"ShoppingCartAddAllToWishlist" +
				"\" name=\"addallwishlist\" type=\"IMAGE\" >";
				
			// Any index without a case, including names the indexer does not know, yields null.
			default:
				return null;
		}
	}
	
	/**
	 * Parses the button pictures and alt texts of this element
	 */
	private void parseButtonData() {
		// Every row starts as empty strings, so buttons without a configured picture use the
		// defaults.
		String[][] buttonProps = new String[6][2];
		for (int i = 0; i < buttonProps.length; i++) {
			buttonProps[i][0] = "";
			buttonProps[i][1] = "";
		}
		int imgCounter = 0;
		// Each piece between separators is one picture's attribute text.
		String[] pictures = Utils.split(this.element.getPictures(), "\u00a4\u00a4");
		for (int j = 0; j < pictures.length; j++) {
			boolean added = false;				
			// Splitting on a quote followed by a space turns src="a.gif" alt="Clear" into
			// src="a.gif and alt="Clear"; the value after the first '=' with quotes removed gives
			// a.gif and Clear.
			String[] pictureAtt = Utils.split(pictures[j], "\" ");
			for (int i = 0; i < pictureAtt.length; i++) {
				String[] tmpTab = Utils.split(pictureAtt[i], "=");
				if (tmpTab[0].equals("src")) {
					buttonProps[imgCounter][0] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf("=") + 1), "\"", "");
					added = true;
				}
				else if (tmpTab[0].equals("alt")) {
					buttonProps[imgCounter][1] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf("=") + 1), "\"", "");
					added = true;
				}
			}
			// Only pictures with a src or alt take a row, so the order of such pictures decides
			// which button each configures.
			if (added) {
				imgCounter++;
			}
		}
		buttonData = buttonProps;
	}
}
