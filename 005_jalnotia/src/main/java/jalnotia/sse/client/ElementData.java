package jalnotia.sse.client;

/**
 * The interface for the javascript interface creation.
 */
public interface ElementData {
	/**
	 * This string is used for different kind of separator.
	 */
	public static final String SEPARATOR = "¤¤";
	/**
	 * This integer is the amount.
	 */
	public static final int AMOUNT = 1;
	/**
	 * This integer is the unit label.
	 */
	public static final int UNITLABEL = 2;
	/**
	 * This integer is the product name.
	 */
	public static final int PRODNAME = 3;
	/**
	 * This integer is the product options.
	 */
	public static final int PRODOPTIONS = 4;
	/**
	 * This integer is the product price.
	 */
	public static final int PRICE = 5;
	/**
	 * This string is used for the product options separator.
	 */
	public static final String CART_PRODUCT_OPTIONS_SEPARATOR = "/";

	/**
	 * ModuleID, free link element
	 */
	public static final int MOD_FREE_HTML = 0;
	/**
	 * ModuleID, search element
	 */
	public static final int MOD_SEARCH = 1;
	/**
	 * ModuleID, drop down list element
	 */
	public static final int MOD_DROPDOWN = 4;
	/**
	 * ModuleID, treelist element
	 */
	public static final int MOD_TREELIST = 5;
	/**
	 * ModuleID, product list element
	 */
	public static final int MOD_PRODUCTLIST = 7;
	/**
	 * ModuleID, order form element
	 */
	public static final int MOD_ORDER_FORM = 10;
	/**
	 * ModuleID, order form confirm element
	 */
	public static final int MOD_ORDER_CONFIRM = 11;
	/**
	 * ModuleID, customer registration element
	 */
	public static final int MOD_CUSTOMER_REGISTRATION = 13;
	/**
	 * ModuleID, order confirmation element
	 */
	public static final int MOD_ORDERFORM_CONFIRM = 14;
	/**
	 * ModuleID, product promotion element
	 */
	public static final int MOD_PRODUCT_PROMOTION = 16;
	/**
	 * ModuleID, Product Card Element
	 */
	public static final int MOD_PRODUCT_CARD = 17;
	/**
	 * ModuleID, Link Element
	 */
	public static final int MOD_LINK_ELEMENT = 18;
	/**
	 * ModuleID, Customer Registration Confirm Element
	 */
	public static final int MOD_CUSTOMER_REGISTRATION_CONFIRM = 19;
	/**
	 * ModuleID, Customer Registration Approval Element
	 */
	public static final int MOD_CUSTOMER_REGISTRATION_APPROVAL = 20;
	/**
	 * ModuleID, Order History Order List Element
	 */
	public static final int MOD_ORDERHISTORY_ORDERLIST = 21;
	/**
	 * ModuleID, Order History Order Element
	 */
	public static final int MOD_ORDERHISTORY_SINGLEORDER = 22;
	/**
	 * ModuleID, Saveable Basket Element
	 */
	public static final int MOD_SAVEABLE_BASKET = 23;
	/**
	 * ModuleID, Quick Order Element
	 */
	public static final int MOD_QUICK_ORDER = 24;
	/**
	 * ModuleID, Quick Order Confirm Element
	 */
	public static final int MOD_QUICK_ORDER_CONFIRM = 25;

	/**
	 * ModuleID, Shopping Cart Element
	 */
	public static final int MOD_SHOPPING_CART = 26;

	/**
	 * ModuleID, Password Form Element
	 */
	public static final int MOD_PASSWORD = 27;

	/**
	 * ModuleID, Password Recovery Action Element
	 */
	public static final int MOD_PASSWORD_RECOVERY_ACTION = 28;
	/**
	 * ModuleID, Wishlist element
	 */
	public static final int MOD_WISHLIST = 29;
	/**
	 * ModuleID, Password Sent Notification Element
	 */
	public static final int MOD_PASSWORD_SENT = 30;
	/**
	 * ModuleID, Plugin Element
	 */
	public static final int MOD_PLUGIN_ELEMENT = 31;

	/**
	 * The name of the moduleID in a moduleParameters path. Used in all client interface modules.
	 */
	public static final String MOD_NAME_PARAMETER = "formName"; // one name for all modules
	/**
	 * Form names. getForm uses the given name both as the HTML form name and as the value of the
	 * hidden MOD_NAME_PARAMETER field. Each posted form therefore reports which module built it,
	 * and the receiving side has to match these exact strings.
	 */
	public static final String MOD_SEARCH_NAME = "search";
	public static final String MOD_TO_BASKET_NAME = "toBasket";
	public static final String MOD_TO_ORDER_NAME = "toOrder";
	public static final String MOD_DROPDOWN_NAME = "dropDown";
	public static final String MOD_PRODUCTLIST_NAME = "productList";
	/**
	 * This is separate from MOD_SHOPPING_CART_NAME below. clearBasketButton posts under
	 * "shoppingCart", not under this name.
	 */
	public static final String MOD_CART_NAME = "cart";
	public static final String MOD_ORDER_FORM_NAME = "orderForm";
	public static final String MOD_CUSTOMER_LOGIN_FORM_NAME = "customerLoginForm";
	public static final String MOD_CUSTOMER_LOGOUT_FORM_NAME = "customerLogoutForm";
	public static final String MOD_CUSTOMER_REGISTRATION_FORM_NAME = "customerRegistrationForm";
	/**
	 * The value does not follow the constant's wording. It is the string that ends up in the form,
	 * so a change must be made on the receiving side as well.
	 */
	public static final String MOD_PRODUCT_PROMOTION_NAME = "productSpotForm";
	public static final String MOD_PRODUCT_CARD_NAME = "productCard";
	public static final String MOD_ORDERHISTORY_ORDERLIST_NAME = "orderHistoryList";
	public static final String MOD_ORDERHISTORY_SINGLEORDER_NAME = "orderHistoryOrder";
	/**
	 * saveBasketButton's text link runs the script call saveableBasket.submit(), which finds the
	 * form by this exact name. Changing the value without that script stops the link from
	 * submitting.
	 */
	public static final String MOD_SAVEABLE_BASKET_NAME = "saveableBasket";
	public static final String MOD_QUICK_ORDER_NAME = "quickOrder";
	public static final String MOD_QUICK_ORDER_CONFIRM_NAME = "quickOrderConfirm";

	public static final String MOD_DIRECT_ADD = "directAdd";

	public static final String MOD_WISHLIST_NAME = "wishlistForm";

	/**
	 * clearBasketButton names its form with this value, and its text link looks elements up by the
	 * literal 'shoppingCart'. The two have to stay equal.
	 */
	public static final String MOD_SHOPPING_CART_NAME = "shoppingCart";

	public static final String MOD_PASSWORD_NAME = "passwordForm";

	/**
	 * Frame name for Subindex users
	 */
	public final static String FRAME_SUBINDEX = "subIndex";

	/**
	 * Frame name for the left frame
	 */
	public final static String FRAME_LEFT = "left";

	/**
	 * Frame name for the top frame
	 */
	public final static String FRAME_TOP = "top";

	/**
	 * Frame name for the bottom frame
	 */
	public final static String FRAME_BOTTOM = "bottom";

	/**
	 * Frame name for the main frame
	 */
	public final static String FRAME_MAIN = "main";

	/**
	 * FrameID for left frame
	 */
	public final static int FRAMEID_LEFT = 0;

	/**
	 * FrameID for top frame
	 */
	public final static int FRAMEID_TOP = 1;

	/**
	 * FrameID for bottom frame
	 */
	public final static int FRAMEID_BOTTOM = 2;

	/**
	 * FrameID for main frame
	 */
	public final static int FRAMEID_MAIN = 3;

	/**
	 * ElementID, free link element
	 */
	public final static int FREE_LINK = 0;
	/**
	 * ElementID, front page link element
	 */
	public final static int FRONT_PAGE_LINK = 1;
	/**
	 * ElementID, display basket link element
	 */
	public final static int DISPLAY_BASKET_LINK = 2;
	/**
	 * ElementID, clear basket element
	 */
	public final static int CLEAR_BASKET_LINK = 3;
	/**
	 * ElementID, register element
	 */
	public final static int REGISTER_LINK = 4;
	/**
	 * ElementID, order link element
	 */
	public final static int ORDER_LINK = 5;
	/**
	 * ElementID, modify data link element
	 */
	public final static int MODIFY_DATA_LINK = 6;
	/**
	 * ElementID, file link element
	 */
	public final static int FILE_LINK = 7;
	/**
	 * ElementID, order history link element
	 */
	public static final int ORDERHISTORY_ORDERLIST_PAGE_LINK = 8;
	/**
	 * ElementID, saveable baskets link element
	 */
	public static final int SAVEABLE_BASKET_PAGE_LINK = 9;
	/**
	 * ElementID, save cart link element
	 */
	public static final int SAVE_CART_LINK = 10;
	/**
	 * ElementID, quick order link element
	 */
	public static final int QUICK_ORDER_LINK = 11;
	/**
	 * ElementID, free page link element
	 */
	public static final int FREEPAGE_LINK = 12;
	/**
	 * ElementID, WYSIWYG page link element
	 */
	public static final int WYSIWYG_PAGE_LINK = 13;

	/**
	 * ElementID, Google checkout link element
	 */
	public static final int GOOGLE_CHECKOUT_LINK = 14;
	/**
	 * ElementID, wishlist page link element
	 */
	public static final int WISHLIST_PAGE_LINK = 15;

	/**
	 * The parameterName for the itemCode, amount and options. These are given via html page using GET
	 * method.
	 */
	public static final String ITEMCODE_PARAMETER = "itemcode";

	/**
	 * The parameterName for the return from payment package. This parameter is automatically attached in
	 * shoppingcart page structure, so the user can return to the shopping cart with that link.
	 */
	public static final String PAYMENT_RETURN_PARAMETER = "payment_return";

	/**
	 * The parameterName for the Wireless Application Environment device id given to some OMA devices
	 * automatically to identify the device. This parameter is automatically attached in hidden field in WAE
	 * login form.
	 */
	public static final String LOGIN_WAE_ID_PARAMETER = "login_waeid";

	/**
	 * The parameterName for the frontpage. If the parameter has been given in the link, the frontpage is
	 * searched from the database and displayed into the browser screen.
	 */
	public static final String FRONTPAGE_PARAMETER = "frontpage";
	/**
	 * The parameterName for the pagetype. This parameter is used when demo is started. It tells the demo
	 * page number, where it begins or where to continue after login and clearpreview form. When demo and
	 * normal using is mixed, this one can not be used?
	 */
	public static final String PAGE_TYPE_PARAMETER = "file";

	/**
	 * The parameterValue for the pagetype. The demo happens in one page.
	 */
	public static final String PAGE_TYPE_SINGLE = "page";
	/**
	 * The parameterValue for the pagetype. The demo happens in the subindex frame.
	 */
	public static final String PAGE_TYPE_SUBINDEX = "subIndex";

	/**
	 * The parameterName for the themeID. With this parameter the new theamID could be changed. Same way as
	 * the language. These are used primarily in login and clearpreview page.
	 */
	public static final String THEME_PARAMETER = "theme";

	/**
	 * The parameterValue, value for clear theme to revert the theme back to the original one.
	 */
	public static final String CLEAR_PREVIEW = "clear";

	/**
	 * The parameterName for the pageID. With that user can change the page to be displayed in his browser.
	 */
	public static final String PAGE_NUMBER_PARAMETER = "pageID";

	/**
	 * The parameterName for the freepage ID.
	 */
	public static final String FREE_PAGE_PARAMETER = "freePage";

	/**
	 * Pagecode for the left frame
	 */
	public static final int LEFT_PAGE = 0;

	/**
	 * Pagecode for the top frame
	 */
	public static final int TOP_PAGE = 1;

	/**
	 * Pagecode for the bottom frame
	 */
	public static final int BOTTOM_PAGE = 2;

	/**
	 * Pagecode for the product page
	 */
	public static final int PRODUCT_PAGE = 3;

	/**
	 * Pagecode for the basket
	 */
	public static final int BASKET_PAGE = 4;

	/**
	 * Pagecode for the order form
	 */
	public static final int ORDER_PAGE = 5;

	/**
	 * Pagecode for the confirm page
	 */
	public static final int CONFIRM_PAGE = 6;

	/**
	 * Pagecode for the registration page
	 */
	public static final int REGISTRATION_PAGE = 7;

	/**
	 * Pagecode for the order confirmation page
	 */
	public static final int ORDER_CONFIRM_PAGE = 8;

	/**
	 * Pagecode for a single product page
	 */
	public static final int SINGLE_PRODUCT_PAGE = 9;

	/**
	 * Pagecode for the front page
	 */
	public static final int FRONT_PAGE = 10;

	/**
	 * Pagecode for the registration confirm page
	 */
	public static final int REGISTRATION_CONFIRM_PAGE = 11;
	/**
	 * Pagecode for the registration approval page
	 */
	public static final int REGISTRATION_APPROVAL_PAGE = 12;
	/**
	 * Pagecode for the order history page: list of orders
	 */
	public static final int ORDERHISTORY_ORDERS_PAGE = 13;
	/**
	 * Pagecode for the order history page: single order
	 */
	public static final int ORDERHISTORY_ORDER_PAGE = 14;

	/**
	 * Pagecode for the saveable basket page.
	 */
	public static final int SAVEABLE_BASKET_PAGE = 15;

	/**
	 * Pagecode for the quick order page.
	 */
	public static final int QUICK_ORDER_PAGE = 16;

	/**
	 * Pagecode for the quick order confirmation page.
	 */
	public static final int QUICK_ORDER_CONFIRM_PAGE = 17;

	/**
	 * Pagecode for the generic "free page".
	 */
	public static final int FREE_PAGE = 18;

	/**
	 * Page code 19. Page codes travel as the pageID parameter in links and hidden fields, so each
	 * value must stay unique among the page codes.
	 */
	public static final int PASSWORD_RECOVERY_PAGE = 19;

	/**
	 * search() always sends this code as pageID, so every search form lands on page 20 whatever
	 * its target frame is.
	 */
	public static final int SEARCH_RESULTS_PAGE = 20;

	/**
	 * Pagecode for the wish list page.
	 */
	public static final int WISHLIST_PAGE = 21;

	/**
	 * Pagecode for the "password sent" notification page.
	 */
	public static final int PASSWORD_SENT_PAGE = 22;

	/**
	 * The label at index i belongs to page code i for codes 0 (LEFT_PAGE) through 17
	 * (QUICK_ORDER_CONFIRM_PAGE); for example, index 4 is "page_cart" for BASKET_PAGE. Adding or
	 * removing an entry shifts every later index.
	 */
	public static final String[] PAGE_LABELS = { "page_left", "page_top", "page_bottom", "page_product",
			"page_cart", "page_order", "page_confirm", "page_registration", "page_orderconfirm",
			"page_productpage", "page_front", "page_registrationconfirm", "page_registrationapproval",
			"page_orderhistory_orders", "page_orderhistory_order", "page_saveable_basket", "page_quick_order",
			"page_quick_order_confirm", "page_wishlist" };

	/**
	 * The parameterName for the orderSend. With this parameter the new orderform could be changed.
	 */
	public static final String ORDER_SENT_PARAMETER = "order_sent";

	/**
	 * The parameterName for the orderConfirmation. With this parameter, the order approve or modify page
	 * could be returned.
	 */
	public static final String ORDERFORM_APPROVED_PARAMETER = "OrderApproved";

	/**
	 * The parameterName for the orderConfirmation. With this parameter, the order approve or modify page
	 * could be returned.
	 */
	public static final String ORDER_CONFIRM_PARAMETER = "order_confirmed";

	/**
	 * Name for the order confirmation -form
	 */
	public static final String ORDER_CONFIRMATION_FORM_NAME = "orderConfirm";

	/**
	 * The parameterName for the approval of the registration form. With this parameter, the registration
	 * approve or modify page could be returned.
	 */
	public static final String REGISTERFORM_APPROVED_PARAMETER = "RegistrationApproved";

	/**
	 * The parameterName for the registration confirm. With this parameter, the confirmation page can return
	 * to the user, if needed.
	 */
	public static final String REGISTER_CONFIRM_PARAMETER = "register_confirm";

	/**
	 * The parameterName for indicating that the registeration requeest was sent successfully.
	 */
	public static final String REGISTER_REQ_SENT = "register_req_sent";

	/**
	 * The parameterName for indicating that the request came from a Wireless Application Environment device
	 */
	public static final String REGISTER_HIDDEN_REQUEST = "register_hidden_request";

	/**
	 * The parameterName when modifying customer data.
	 */
	public static final String MODIFY_CUSTOMER = "modifyCustomerData";

	/**
	 * The group parameter for treelist and dropdown elements.
	 */
	public static final String GROUP_PARAMETER = "groupID";
	/**
	 * The openGroups parameter for treelist element. It tells which groups need to be
	 * opened under the current open group.
	 */
	public static final String OPEN_GROUPS_PARAMETER = "OpenGroups";

	/**
	 * This is the separator used for separating openGroup IDs. This needs to be the same
	 * in the javascriptIface.js
	 */
	public static final String OPEN_GROUPS_SEPARATOR = ",";

	/**
	 * The search parameter for product page.
	 */
	public static final String SEARCH_PARAMETER = "searchPattern";

	/**
	 * The search parameter for the group in which the search will be done. especially created for search all.
	 */
	public static final String GROUP_TO_SEARCH = "groupToSearch";

	/**
	 * The name of the search button. Part of the search form, with this both groupID and searchPattern are used.
	 */
	public static final String SEARCH_BUTTON_NAME = "submit_search";

	/**
	 * The action parameter name for the productList action. The used actions are view, viewSingle,
	 * categorySearch and search.
	 */
	public static final String PRODUCTLIST_ACTION = "action";

	/**
	 * The search group parameter to search under certain group ID. Used only in categorySearch.
	 */
	public static final String PRODUCTLIST_SEARCH_GROUP_PARAMETER = "underGroup";

	/**
	 * Indicates a normal listing view for the product list or order history element.
	 */
	public static final String ACTION_VIEW = "view";
	/**
	 * Name of the productList action, which is used for showing a single product and history
	 * element.
	 */
	public static final String ACTION_VIEW_SINGLE = "view_single";

	/**
	 * Part of search functionality. Used by search button to do the search.
	 */
	public static final String ACTION_SEARCH = "search";

	/**
	 * Part of search functionality. Used in categorytree structure, when recursive search in all sub groups under
	 * category X.
	 */
	public static final String ACTION_CATEGORYSEARCH = "categorySearch";

	/**
	 * The product id parameter name for the productList action. It is used for action= view_single, when
	 * user want to display one product.
	 */
	public static final String SINGLE_ITEM_ID_PARAMETER = "pid";

	/**
	 * Name of the parameter that indicates the number of page to be displayed in a paged list.
	 * This is used in page changing while on older order history listed orders.
	 *
	 */
	public static final String PAGED_LIST_CURRENT_PAGE = "pagenr";

	/**
	 * This parameter is used to identify a single order in order history from the client side.
	 */
	public static final String SINGLE_ORDER_ID_PARAMETER = "oid";

	/**
	 * Action value used when viewing a promotion page in the product list element.
	 */
	public static final String ACTION_VIEW_PROMOTION = "viewPromotion";

	/**
	 * default size of the search field size.
	 */
	public static final int DEFAULT_SEARCH_FIELD_SIZE = 15;

	/**
	 * The default size for the dropDownIndentLevel, for the case this information is missing.
	 */
	public static final int DEFAULT_DROPDOWN_INDENT = 2;

	/**
	 * The default pixels the text is moved forward in the treelist, for the case this is missing in
	 * the page structure.
	 */
	public static final int DEFAULT_TREELIST_INDENT = 15;

	/**
	 * The name of the directory, where client html files are located. Used in demo cases
	 */
	public static final String FILE_DIRECTORY = "html";

}
