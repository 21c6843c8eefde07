/*
 * Builds HTML fragments as strings for the shop client's navigation links and small forms, using
 * the ECS HTML classes. The link builders split their picture, text and style arguments on
 * SEPARATOR. The first picture becomes an image link, and a second picture is swapped in on
 * mouse-over. The first text follows as a text link wrapped in font tags parsed from the first
 * style entry, placed after a line break when an image is present. The form builders start from
 * getForm and add hidden page type and page number fields. getPageType and getPageNumber translate
 * a frame target name into those parameter values; all members are static and no state is shared.
 */
package jalnotia.sse.client;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Implements ElementData so its parameter names, page codes and frame names can be used
 * unqualified; no instance is ever needed.
 */
public class ElementPrinter implements ElementData, ClientCSSTags {


    /**
     * Returns a POST form using the workspace web charset, whose action is the base URL passed
     * through encodeUrl; the hidden MOD_NAME_PARAMETER field carries formName so the posted
     * request names its form, and callers add fields and a target afterwards.
     */
    public static Form getForm(ClientInfo clientInfo,String formName) {
	return (new Form()).setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setMethod("POST").setName(formName).setAction( clientInfo.encodeUrl( clientInfo.getBaseURL() ) ).addElement(new Input()
					     .setType("hidden")
					     .setName(MOD_NAME_PARAMETER)
					     .setValue(formName));
    }

  /**
   * Maps "subIndex" to PAGE_TYPE_SUBINDEX, and "main", "top", "left" or "bottom" to "page"; any
   * other target yields the empty string, and a null target throws NullPointerException because
   * equals is called on it.
   */
  public static String getPageType(String target) {
		String pageType = "";
		if (target.equals(FRAME_SUBINDEX)) {
			pageType = PAGE_TYPE_SUBINDEX;
		} else if ( target.equals(FRAME_MAIN) || target.equals(FRAME_TOP) ||
			  target.equals(FRAME_LEFT)|| target.equals(FRAME_BOTTOM) ) {
			pageType = PAGE_TYPE_SINGLE;
		}
		return pageType;
	}
	
	/**
	 * Returns the page code as a string, e.g. "main" gives "3" (PRODUCT_PAGE) and "left" gives
	 * "0"; "subIndex" and unknown targets give null.
	 */
	public static String getPageNumber(String target) {
		if (target.equals(FRAME_SUBINDEX)) {
			return null; // subIndex page is not known
		} else if (target.equals(FRAME_MAIN)) {
			return ""+PRODUCT_PAGE;
		} else if (target.equals(FRAME_TOP)) {
			return ""+TOP_PAGE;
		} else if (target.equals(FRAME_LEFT)) {
			return ""+LEFT_PAGE;
		} else if (target.equals(FRAME_BOTTOM)) {
			return ""+BOTTOM_PAGE;
		} else {
			return null;
		}
	}
	

    /**
     * tableWidth is the text field size in characters, and defaults to 15 when it is null or
     * empty; the hidden fields send the group, page type "page", page number SEARCH_RESULTS_PAGE
     * (20) and action "search", and the image input named submit_search submits the form.
     */
    public static String search(String picture, String tableWidth, String text, String target, String group, ClientInfo clientInfo) {
	// tablewidth is in character
	if ((tableWidth == null) || tableWidth.equals("")){
	  tableWidth = ""+DEFAULT_SEARCH_FIELD_SIZE;
	}
	// A null group becomes empty so the hidden groupToSearch field still has a value.
	if (group == null) group = "";

	Form formElement = getForm(clientInfo, MOD_SEARCH_NAME).setTarget(target);

	formElement.addElement(new Table()
			       .setBorder(0)
			       .addElement(new TR()
					   .addElement( new TD()
							.addElement (new Input()
								     .setType("HIDDEN") 
								     .setName(GROUP_TO_SEARCH)
								     .setValue(group))
							.addElement(new Input().setType("HIDDEN").setName(PAGE_TYPE_PARAMETER).setValue(PAGE_TYPE_SINGLE))
							.addElement(new Input().setType("HIDDEN").setName(PAGE_NUMBER_PARAMETER).setValue(SEARCH_RESULTS_PAGE))
							.addElement (new Input()
								     .setType("TEXT")
								     .setName(SEARCH_PARAMETER)
								     .setSize(""+tableWidth)
								     .setClass("ProductSearchParameter"))
							.addElement(new Input().setType("HIDDEN").setName(PRODUCTLIST_ACTION).setValue(ACTION_SEARCH)))
					   .addElement(new TD()
						       .addElement(new Input()
								   .setType("IMAGE")
								   .setSrc(TextUtils.getNullAsEmpty(picture))
								   .setName(SEARCH_BUTTON_NAME)
								   .setClass("ProductSearchButton"))
						       )));
			return formElement.toString();
	}


	/**
	 * Builds the link shared by the to*Button methods; the image is named id+type, which the
	 * rollover script uses to find it. Only the first style entry is read, and the base URL is
	 * joined directly to the parameters.
	 */
	private static String buttonElement(String id,String picture, String type, String html, String text, String style, int page, String target, ClientInfo clientInfo) {
		String[] pictures = Utils.split(TextUtils.getNullAsEmpty(picture),SEPARATOR );
		String[] texts = Utils.split(TextUtils.getNullAsEmpty(text),SEPARATOR );
		String[] styleInfo = Utils.split(TextUtils.getNullAsEmpty(style),SEPARATOR);
		FontDefinitionParser font = new FontDefinitionParser(styleInfo[0]);

	

		// Example: target "main" and page 4 give baseURL + "file=page&pageID=4"; an unknown target
		// gives an empty file value.
		String url =clientInfo.getBaseURL() + PAGE_TYPE_PARAMETER + "=" + getPageType(target) + "&" + PAGE_NUMBER_PARAMETER + "=" + page;
		// Modify mode always uses page type "page" whatever the target, and appends an empty
		// modifyCustomerData parameter so the registration page opens for editing.
		if (type.equals("toModifyCustomerData")){ //Needs to go toRegister page structure but in modify mode
		  url =clientInfo.getBaseURL() + PAGE_TYPE_PARAMETER + "=" + PAGE_TYPE_SINGLE + "&" + PAGE_NUMBER_PARAMETER + "=" + page + "&" + MODIFY_CUSTOMER + "=" + "&";
		}
		// The front page URL replaces the whole URL with baseURL + "&frontpage=true", so the page
		// number passed in is not used.
		if (type.equals("frontpage")) {
		  url = clientInfo.getBaseURL() + "&" + FRONTPAGE_PARAMETER + "=" + "true";
		}
			


		A pictureElement = new A().setHref( clientInfo.encodeUrl(url)).setTarget(target);
		A textElement = new A().setHref(clientInfo.encodeUrl(url)).setTarget(target);
		ElementContainer linkContainer = new ElementContainer();
		// With no first picture there is no image link; pictureElement becomes null so the text
		// link is not preceded by a line break.
		if (!(pictures[0].equals(""))) {
			pictureElement.addElement(new IMG().setSrc(pictures[0]).setName(id + type).setBorder(0).setAlt(TextUtils.getNullAsEmpty(html)));
			// The rollover is added only when a non-empty second picture exists; mouse-out
			// restores the first picture.
			if (pictures.length > 1 ) {
				if (!(pictures[1]).equals("")) {
					pictureElement.setOnMouseOver("document.images['"+ id + type +"'].src='"+ pictures[1] +"'; return true;");
					pictureElement.setOnMouseOut("document.images['"+ id + type +"'].src='"+ pictures[0] +"'; return true;");
				}
			}
			linkContainer.addElement(pictureElement);
		} else {
			pictureElement = null;
		}
		// If both the first picture and the first text are empty, the result is the empty
		// container's string.
		if (!(texts[0].equals(""))) {
			textElement.addElement(font.getFontStartTags()).addElement(texts[0]).addElement(font.getFontEndTags());
			if (pictureElement != null) {
				linkContainer.addElement(new BR()).addElement(textElement);
			} else {
				linkContainer.addElement(textElement);
			}
		}
		return linkContainer.toString();
	}
	public static String frontPageLink(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		return buttonElement(id, picture, "frontpage", html, text, style, 0, target, clientInfo);
	}
	/**
	 * Here text carries both the label and the target, e.g. "Help¤¤help.html" gives label "Help"
	 * and href "help.html"; without a second part the href is the encoded empty string. The image
	 * is named "free"+id for its rollover script.
	 */
	public static String freeLink(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		String url = "";
		ElementContainer linkContainer = new ElementContainer();
		String[] texts = Utils.split(TextUtils.getNullAsEmpty(text), SEPARATOR);
		String[] styleInfo = Utils.split(TextUtils.getNullAsEmpty(style), SEPARATOR);
		String[] pictures = Utils.split(TextUtils.getNullAsEmpty(picture), SEPARATOR);
		if (texts.length > 1) { // texts[0] is label text
			url = texts[1];
		} 
		FontDefinitionParser font = new FontDefinitionParser(styleInfo[0]);
		A textElement = new A().setHref(clientInfo.encodeUrl(url)).setTarget(target);
		A pictureElement = new A().setHref(clientInfo.encodeUrl(url)).setTarget(target);
		if (!(pictures[0].equals(""))) {
			pictureElement.addElement(new IMG().setSrc(pictures[0]).setName("free"+id).setBorder(0).setAlt(html));
			if (pictures.length > 1) {
				if (!(pictures[1]).equals("")) {
					pictureElement.setOnMouseOver("document.images['free" + id + "'].src='" + pictures[1] + "'; return true;");
					pictureElement.setOnMouseOut("document.images['free" + id + "'].src='" + pictures[0] + "'; return true;");
				}
			}
			linkContainer.addElement(pictureElement);
		} else {
			pictureElement = null;
		}
		if (!(texts[0].equals(""))) {
			textElement.addElement(font.getFontStartTags()).addElement(texts[0]).addElement(font.getFontEndTags());
			if (pictureElement != null) {
				linkContainer.addElement(new BR()).addElement(textElement);
			} else {
				linkContainer.addElement(textElement);
			}
		}
		return linkContainer.toString();
	}

	/**
	 * structure is the pageID to link to; when it is null or empty no link is built and the empty
	 * container is returned. Unlike the other link builders, this method does not turn null
	 * arguments into empty strings before splitting. The link target comes from
	 * target.getAllTarget(), and the image is named "file"+id.
	 */
	public static String fileLink(String id, String picture, String html, String text, String style,String structure,TargetInfo target,ClientInfo clientInfo) throws Exception {
		ElementContainer linkContainer = new ElementContainer();
		String[] texts = Utils.split(text, SEPARATOR);
		String[] styleInfo = Utils.split(style, SEPARATOR);
		String[] pictures = Utils.split(picture,SEPARATOR );
		String url = "";
		FontDefinitionParser font = new FontDefinitionParser(styleInfo[0]);

		if (structure !=null && !structure.equals("") ) {
			url = clientInfo.getBaseURL() + PAGE_NUMBER_PARAMETER + "=" + structure;
		} else {
	  		return linkContainer.toString(); // no page selected
		}
		A textElement = new A().setHref(clientInfo.encodeUrl(url)).setTarget(target.getAllTarget());
		A pictureElement = new A().setHref(clientInfo.encodeUrl(url)).setTarget(target.getAllTarget());
		
		if (!(pictures[0].equals(""))) {
		  pictureElement.addElement(new IMG().setSrc(pictures[0]).setName("file" + id).setBorder(0).setAlt(html));
		  if (pictures.length > 1) {
		    if (!(pictures[1]).equals("")) {
		      pictureElement.setOnMouseOver("document.images['file" + id + "'].src='" + pictures[1] + "'; return true;");
		      pictureElement.setOnMouseOut("document.images['file" + id + "'].src='" + pictures[0] + "'; return true;");
		    }
		  }
		  linkContainer.addElement(pictureElement);
		} else {
		  pictureElement = null;
		}
		
		if (!(texts[0].equals(""))) {
		  textElement.addElement(font.getFontStartTags()).addElement(texts[0]).addElement(font.getFontEndTags());
		  if (pictureElement != null) {
		    linkContainer.addElement(new BR()).addElement(textElement);
		  } else {
		    linkContainer.addElement(textElement);
		  }
		}
		return linkContainer.toString();
	}
	
	/**
	 * Posts the saveableBasket form with save=true to SAVEABLE_BASKET_PAGE (15); the image input
	 * submits the form directly.
	 */
	public static String saveBasketButton(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		Form form = getForm(clientInfo, MOD_SAVEABLE_BASKET_NAME).setTarget(target);
		form.addElement(new Input().setType("HIDDEN").setName(PAGE_TYPE_PARAMETER).setValue(getPageType(target)));
		form.addElement(new Input().setType("HIDDEN").setName(PAGE_NUMBER_PARAMETER).setValue(SAVEABLE_BASKET_PAGE));
		// a value needs to be set so that the saveableForm will be recognized
		form.addElement(new Input().setType("HIDDEN").setName("save").setValue("true"));
		
		Input img = null;
		String[] pics = Utils.split(picture, SEPARATOR);
		if (!(pics[0].equals(""))) {
			img = new Input().setType("IMAGE").setAlt(html).setSrc(pics[0]);
			img.setClass("SaveableBasketSave");
			img.setName(id+"saveableBasket");
			if (pics.length > 1) {
				if (!(pics[1].equals(""))) {
					img.setOnMouseOver("this.src='" + pics[1] + "'; return true;");
					img.setOnMouseOut("this.src='" + pics[0] + "'; return true;");
				}
			}
			form.addElement(img);
		}
		String[] texts = Utils.split(text, SEPARATOR);
		if (texts != null && !(texts[0].equals(""))) {
			String[] styleInfo = Utils.split(style, SEPARATOR);
			FontDefinitionParser font = new FontDefinitionParser(styleInfo[0]);
			A textElement = new A();
			textElement.setHref("#");
			// The script refers to the form by the name saveableBasket, which is
			// MOD_SAVEABLE_BASKET_NAME set by getForm, so the two must stay equal.
			textElement.setOnClick("saveableBasket.submit();return true;");
			textElement.addElement(font.getFontStartTags()).addElement(texts[0]).addElement(font.getFontEndTags());
			if (img != null) {
				form.addElement(new BR()).addElement(textElement);
			} else {
				form.addElement(textElement);
			}
		}
		return form.toString();
	}

	/**
	 * Posts the shoppingCart form with Empty=1 to BASKET_PAGE (4); the image input is named
	 * id+"shoppingCart", so it does not share the form's exact name.
	 */
	public static String clearBasketButton(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		Form form = getForm(clientInfo, MOD_SHOPPING_CART_NAME).setTarget(target);
		form.addElement(new Input().setType("HIDDEN").setName(PAGE_TYPE_PARAMETER).setValue(getPageType(target)));
		form.addElement(new Input().setType("HIDDEN").setName(PAGE_NUMBER_PARAMETER).setValue(BASKET_PAGE));
		// a value needs to be set so that the shoppingCartForm will be recognized
		form.addElement(new Input().setType("HIDDEN").setName("Empty").setValue("1"));
		Input img = null;
		String[] pics = Utils.split(picture, SEPARATOR);
		if (!(pics[0].equals(""))) {
			img = new Input().setType("IMAGE").setAlt(html).setSrc(pics[0]);
			img.setName(id+"shoppingCart");
			img.setClass("ShoppingCartRemoveAll");
			if (pics.length > 1) {
				if (!(pics[1].equals(""))) {
					img.setOnMouseOver("this.src='" + pics[1] + "'; return true;");
					img.setOnMouseOut("this.src='" + pics[0] + "'; return true;");
				}
			}
			form.addElement(img);
		}
		String[] texts = Utils.split(text, SEPARATOR);
		if (texts != null && !(texts[0].equals(""))) {
			String[] styleInfo = Utils.split(style, SEPARATOR);
			FontDefinitionParser font = new FontDefinitionParser(styleInfo[0]);
			A textElement = new A();
			textElement.setHref("#");
			// The script submits the element at index 1 among those named shoppingCart, so its
			// effect depends on the order of such elements on the rendered page.
			textElement.setOnClick("javascript: document.getElementsByName('shoppingCart')[1].submit(); return true;");
			textElement.addElement(font.getFontStartTags()).addElement(texts[0]).addElement(font.getFontEndTags());
			if (img != null) {
				form.addElement(new BR()).addElement(textElement);
			} else {
				form.addElement(textElement);
			}
		}
		return form.toString();
	}


	/**
	 * Links to REGISTRATION_PAGE (7) in modify mode.
	 */
	public static String toModifyCustomerDataButton(String id, String picture, String html, String text, String style, String target,  ClientInfo clientInfo) {
		return buttonElement(id, picture, "toModifyCustomerData", html, text, style, REGISTRATION_PAGE, target, clientInfo);
	}
	
	/**
	 * Links to SAVEABLE_BASKET_PAGE (15); the image name is id+"toSaveableBasket".
	 */
	public static String toSaveableBasketButton(String id, String picture, String html, String text, String style, String target,  ClientInfo clientInfo) {
		return buttonElement(id, picture, "toSaveableBasket", html, text, style, SAVEABLE_BASKET_PAGE, target, clientInfo);
	}
	
	/**
	 * Links to REGISTRATION_PAGE (7) without modify mode, so it differs from
	 * toModifyCustomerDataButton only in the URL and image name.
	 */
	public static String toRegisterButton(String id, String picture, String html, String text, String style, String target,  ClientInfo clientInfo) {
		return buttonElement(id, picture, "toRegister", html, text, style, REGISTRATION_PAGE, target, clientInfo);
	}
	/**
	 * Links to BASKET_PAGE (4) with the page type taken from the target.
	 */
	public static String toBasketButton(String id, String picture, String html, String text, String style, String target,  ClientInfo clientInfo) {
		return buttonElement(id, picture, "toBasket", html, text, style, BASKET_PAGE, target, clientInfo);
	}
	
	/**
	 * Links to WISHLIST_PAGE (21); the image name is id+"toWishlist".
	 */
	public static String toWishlistButton(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		return buttonElement(id, picture, "toWishlist", html, text, style, WISHLIST_PAGE, target, clientInfo);
	}
	
	/**
	 * Links to ORDERHISTORY_ORDERS_PAGE (13), the list of past orders.
	 */
	public static String toOrderHistoryButton(String id, String picture, String html, String text, String style, String target, ClientInfo clientInfo) {
		return buttonElement(id, picture, "toOrderHistory", html, text, style, ORDERHISTORY_ORDERS_PAGE, target, clientInfo);
	}
	
	/**
	 * Links to ORDER_PAGE (5) but passes type "toBasket", so its image name is id+"toBasket", the
	 * same as toBasketButton's for the same id.
	 */
	public static String toOrderButton(String id, String picture, String html, String text, String style, String target,  ClientInfo clientInfo) {
	  return buttonElement(id, picture, "toBasket", html, text, style, ORDER_PAGE, target, clientInfo);
	}

  /**
   * Links to QUICK_ORDER_PAGE (16), with the page type taken from the target as in the other
   * buttons.
   */
  public static String toQuickOrderButton(String id,
                                          String picture, 
                                          String html, 
                                          String text, 
                                          String style, 
                                          String target,
                                          ClientInfo clientInfo) { 
    return buttonElement(id,
                  picture,
                  "toQuickOrder",
                  html,
                  text,
                  style,
                  QUICK_ORDER_PAGE,
                  target,
                  clientInfo);
  }
}
