/*
 * Renders the content of the shop's frames as HTML strings for a template engine. getValue maps a
 * frame name to a page id, and getPage either reads a file from the database's html directory or
 * builds a workspace element page. While a page is built, the client info's current page is
 * switched to the requested one and then set back. Element pages walk the page object's elements,
 * pass each element by type to a printer or theme template, and gather the output in an ECS
 * container that is printed at the end. Main pages also get notifications taken from the session.
 */
package jalnotia.sse.client;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.IMG;
import org.apache.log4j.Logger;

import jalnotia.file.FileKeeper;
import jalnotia.file.FileManagerException;
import jalnotia.file.SmileFile;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.templatewae.OrderHistoryListTemplate;
import jalnotia.sse.client.templatewae.OrderHistorySingleOrderTemplate;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.client.templatewae.ProductPromotionTemplate;
import jalnotia.sse.client.templatewae.QuickOrderConfirmTemplate;
import jalnotia.sse.client.templatewae.QuickOrderTemplate;
import jalnotia.sse.client.templatewae.SaveableBasketTemplate;
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.sse.util.Notification;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.ValueSource;
import jalnotia.util.ECSElementPrinter;
import jalnotia.util.MimeTypeResolver;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/** Loads a page (either workspace element page or some arbitrary file from the html -directory) to the main frame/top frame etc.*/
public class PageFactory implements ElementData, ValueSource {

    /**
     * Used only to log failures while adding notifications, which are not passed on.
     */
    private static Logger logger = Logger.getLogger(PageFactory.class);
    
    /**
     * Per-client state: current page, page object, database, session, theme and stored request
     * parameters.
     */
    private ClientInfo info;
    /**
     * Frame targets passed to the printers that produce links.
     */
    private TargetInfo targetInfo;
    private CurrencyFormat format;
    /**
     * Current request, read only for form flags such as OrderApproved and modifyCustomerData.
     */
    private HttpServletRequest req;

    /** Creates a page factory for the given client, targets, currency format and request. */
    public PageFactory(ClientInfo info, TargetInfo targetInfo, CurrencyFormat format, HttpServletRequest req) {
        this.info = info;
        this.targetInfo = targetInfo;
        this.format = format;        
        this.req = req;
    }

    /** Returns the content of the named frame (left, top, bottom or main), or an empty string for other names. */
    public String getValue(String variable) throws Exception {
        // The three fixed frames map to page ids "0", "1" and "2". The main frame uses whatever
        // page the client info names. A null variable throws NullPointerException.
        if (variable.equals("left")) {
            return getPage("0");
        } else if (variable.equals("top")) {
            return getPage("1");
        } else if (variable.equals("bottom")) {
            return getPage("2");
        } else if (variable.equals("main")) {
            return getPage(info.getMainFramePage());
        } else {
            return "";
        }
    }

    /** Returns the wanted file/element from the theme and/or from the html -directory as a string. */
    public String getPage(String page) throws Exception {
        // The previous page is restored only on normal return. An exception from either branch
        // leaves the client info on the requested page.
        String previousPage = info.getPage();
        info.setPage(page);
        StringBuffer content = new StringBuffer();

        // Element page ids go through Long.parseLong, so a non-numeric id in that branch throws
        // NumberFormatException.
        if (!info.isWorkspaceElementPage(page)) {
            content.append(readTheFile(page));
        } else {
            content.append(makeThePage(Long.parseLong(page)));
        }

        info.setPage(previousPage);
        return content.toString();
    }

    /** Reads the given file from the html -directory. Images are returned as an img tag. */
    private String readTheFile(String page) throws Exception, IOException {
        String includeFilename = page;

        // Any ".." segment is rejected before the file store is touched.
        if (hasParentSegment(includeFilename)) {
            return "<h1>File not found</h1>";
        }

        try {
            FileKeeper fileKeeper = FileKeeper.getInstance(info.getDatabase());

            String fileName = null;
            String fileDir = null;

            // The path is split at the last slash. "shop/img/logo.gif" gives fileName "logo.gif"
            // and fileDir "/shop/img", looked up under "html/shop/img". A name without a slash is
            // looked up directly under "html".
            if (includeFilename.lastIndexOf("/") != -1) {
                fileName = includeFilename.substring(includeFilename.lastIndexOf("/") + 1);
                fileDir = "/" + includeFilename.substring(0, includeFilename.lastIndexOf("/"));
            } else {
                fileName = includeFilename;
                fileDir = "";
            }

            SmileFile smileFile = fileKeeper.getFile("html" + fileDir, fileName);

            // An empty page name counts as not found, as do directories.
            if (!smileFile.exists() || smileFile.isDirectory() || page.length() == 0) {
                return "<h1>File not found</h1>";
            }

            // Image files are not inlined. They become an img tag whose src is the bare file name,
            // so it resolves relative to the served page.
            String mimeType = MimeTypeResolver.resolveByFullName(smileFile.getName());
            if(mimeType != null && mimeType.startsWith("image")) {
                return "<img alt='" + smileFile.getName() + "' border='0' src='" 
                    + smileFile.getName() + "'>";
            }
            // Any other file is returned as its raw text.
            return Utils.readerToString(smileFile.getReader());

        } catch (FileManagerException fme) {
            // Only lookup failures of this type become the not-found heading; other exceptions
            // propagate.
            return "<h1>File not found</h1>";
        }
    }

    /** Reads the correct sub-elements from the theme with the original object/class. Returns the content in formated form. The information comes from the webstore -headtags/parameters. */
    private String makeThePage(long requestedPageTypeId) throws Exception {
        // A product page viewed without a group is rendered as the front page. For example,
        // PRODUCT_PAGE with stored action "view" and an empty groupID gives FRONT_PAGE. The
        // substituted id drives isMainPage and is passed to tree lists, but the page object below
        // still comes from the client info.
        long pageTypeID = requestedPageTypeId;
        if (pageTypeID == PRODUCT_PAGE 
          && "view".equals(info.getStoredParameter("action")) 
          && !TextUtils.hasValue(info.getStoredParameter("groupID"))) {
            
            pageTypeID = FRONT_PAGE;
        }

        ElementContainer content = new ElementContainer();

        if (isMainPage(pageTypeID)) {
            try {//adding notifications is needed only on main page
               // Notifications are added first, so they appear above all element output.
               addNotifications(content);
            } catch (Exception e) {
               logger.error("Problem adding user notifications to webshop", e);
            }
        }

        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory();
        ThemeManager themeMng = factory.getThemeManager();

        // A null page object adds no elements, so the result holds only the notifications.
        Page page = info.getPageObject();

      if (page != null && page.getTypeId() == WysiwygFreePage.TYPE_ID) {
        // A free WYSIWYG page returns its stored content alone, dropping any notifications already
        // gathered.
        return ((WysiwygFreePage) page).getContent();
      }
      if (page != null) {
            for (Element element : page.getElements()) {

                switch (element.getTypeId().intValue()) {
                case(MOD_FREE_HTML)://Free html                	
                	
                	// A non-empty structure names a file in the html directory. A missing file
                	// adds nothing.
                	if(TextUtils.hasValue(element.getStructure())){ //this freehtml is a reference to a file in the html directory
                    	FileKeeper fileKeeper = FileKeeper.getInstance(info.getDatabase());
                		SmileFile include = fileKeeper.getFile("html", element.getStructure());
                    	if(include.exists()){                    		
                    		// Images are detected by suffix here, unlike readTheFile, which uses
                    		// the MIME type.
                    		boolean isImage = isImage(include);                    	                    		
                    		if(isImage){                    			                    			
                    			// The image URL is absolute: the client URL, then "files/", the
                    			// database name, "html" and the file name.
                    			String src = ShopEngine.getClientURL(info.getDBModel()) + "files/" + info.getDatabase()+"/"+"html"+"/"+include.getName();
                    			
                    			content.addElement(new IMG().setSrc(src));
                    		}else {
                    			content.addElement(Utils.readerToString(include.getReader()));
                    		}
                    	}                    	
                	}else{
                		// Without a structure, the element's own html is treated as a template and
                		// filled by the free-html writer with the currency format.
                		Template template = Template.createTemplate(element.getHtml());                		
                		String freeHtml = info.getFreeHtmlTemplateContentWriter().getContent(template, format);                		
                		content.addElement(freeHtml); 
                	}                                       
                   break;                                   
                case(MOD_SEARCH):
                    content.addElement(ElementPrinter.search(element.getPictures(), element.getStructure(), element.getText(), targetInfo.getMainTarget(), element.getCustomerData(), info));
                    break;
                case(MOD_DROPDOWN):
                    content.addElement(DropDownPrinter.dropDown(element.getCustomerData(), element.getPictures(), element.getStructure(), element.getText(), targetInfo.getMainTarget(), info));
                    break;
                case(MOD_TREELIST):
                    String group  = element.getCustomerData();
                    // An empty customer-data group falls back to "-1".
                    if(!TextUtils.hasValue(group)) group  = "-1";

					// The first part of the text, split on "¤¤", is read as a length. For example,
					// "5¤¤…" gives 5, and a non-numeric or missing first part leaves -1.
					String text = element.getText(); int length = -1;
					String[] texts = Utils.split(text,"¤¤");
					if(texts.length > 0 && texts[0] != null) {
						try {
							length = Integer.parseInt(texts[0]);
						} catch(NumberFormatException ignored) { }

					}
					content.addElement(
						TreeListPrinter.treeList(
							element.getPictures(),
							element.getStyle(),
							element.getStructure(),
							length,
							element.getHtml(),
							targetInfo.getTreeTarget(),
							targetInfo.getMainTarget(),
							group,
							pageTypeID+"",
							info));
					break; 
                case(MOD_PRODUCTLIST):
                    content.addElement(ProductListPrinter.productList(element, targetInfo, format, info));
                    break;
                case(MOD_ORDER_FORM):
                    OrderFormModel oModel = new OrderFormModel(element.getPictures(), element.getStructure(), element.getStyle(), element.getHtml(), element.getCheckboxAnswers());
                    // Any OrderApproved parameter, whatever its value, marks the order as
                    // approved.
                    content.addElement(OrderFormPrinter.orderForm(oModel ,req.getParameter("OrderApproved")!=null, info));
                    break;
                case(MOD_ORDER_CONFIRM):
                    content.addElement(OrderConfirmPrinter.orderConfirm(element.getText(),  element.getStyle(), info));
                    break;
                case(MOD_CUSTOMER_REGISTRATION):
                    // Direct login is enabled only when customer data is exactly "1".
                    boolean directLogin = "1".equals(element.getCustomerData());
                    RegistrationFormModel rmodel = new RegistrationFormModel(element.getPictures(), element.getStructure(), element.getStyle(), element.getHtml(), element.getText(),  directLogin,
                                    element.getId(), element.getTypeId(), element.getCheckboxAnswers());
                    // If modifyCustomerData is "true", the data-modified notification is shown.
                    // Any other value shows the modification form. Without the parameter, the
                    // registration form is shown.
                    if(req.getParameter("modifyCustomerData") != null){
                        if(req.getParameter("modifyCustomerData").equals("true")){
                            Notification dataModified = new Notification("notification_customer_data_modified",info.getThemeObject());
                            content.addElement(dataModified.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
                        }else{
                            content.addElement(CustomerDataModification.modificationForm(rmodel,element.getPageId()+"" , info));
                        }
                    }else{
                        if(req.getParameter("registerFormSent") == null){
                            // Stored registration parameters are cleared before the form is
                            // printed unless registerFormSent is present.
                            RegistrationFormPrinter.clearRegistrationParameters(info, rmodel);
                        }
                        content.addElement(RegistrationFormPrinter.registerForm(rmodel, req.getParameter("RegistrationApproved")!=null, info, element.getPageId()+""));
                    }
                    break;
                case(MOD_ORDERFORM_CONFIRM):
                	OrderFormModel confirmModel = new OrderFormModel(element.getPictures(), element.getStructure(), element.getStyle(), element.getHtml(), element.getCheckboxAnswers());
                    content.addElement(OrderFormPrinter.orderForm(confirmModel,req.getParameter("OrderApproved")!=null, info));
                    break;
                case(MOD_PRODUCT_PROMOTION):
                      ProductPromotionTemplate plTemplate = themeMng.getProductPromotionTemplateWAE(element);
                      content.addElement(plTemplate.decidePromotion(info, targetInfo,format));
                      break;
                case(MOD_PRODUCT_CARD):
                     // The template is fetched before the product checks, so a lookup failure here
                     // throws even when the product is missing.
                     ProductCardWAE pcTemplate = ProductCardWAE.getTemplateForElement(element.getId().intValue(), info.getDBModel());

                    ProductSession pSession = info.getPersister().getProductSession();
                    //is there requested product
                    ProductVariation productVariation = ClientVisibilities.getRequestedProduct(pSession, info);
                    if(productVariation == null){//no, show the not found notification
                        Notification productNotFound = new Notification("product_or_group_not_found",info.getThemeObject());
                        // Returning here makes the notification the whole page output, discarding
                        // elements and notifications already gathered. The permission check below
                        // does the same.
                        return productNotFound.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
                    }

                    //is the requested product visible
                    if(!ClientVisibilities.isProductVisible(pSession, info, productVariation)){
                        Notification noAccess = new Notification("permission_denied",info.getThemeObject());
                        return noAccess.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
                    }
                    //add the product data to result
                    content.addElement(pcTemplate.getProductPage(info, targetInfo,format,productVariation, pSession));
                     break;
                case(MOD_LINK_ELEMENT):
                    content.addElement(LinkElementPrinter.printLink(element.getCustomerData(), element.getId()+"", element.getPictures(), element.getHtml(), element.getText(), element.getStyle(), element.getStructure(), targetInfo, info));
                    break;
                case(MOD_CUSTOMER_REGISTRATION_CONFIRM):
                    // This reuses the directLogin variable declared in the registration case,
                    // since all switch cases share one scope.
                    directLogin = false;
                    //RC type element is needed for getting login parameters
                    Element registrationApprovalElement = themeMng.findElement(page.getThemeId(), 12L, 20L);
                    // If the theme has no such element, direct login stays false.
                    if(registrationApprovalElement != null){
                        directLogin = "1".equals(registrationApprovalElement.getCustomerData());
                    }
                	RegistrationFormModel rconfirmModel = new RegistrationFormModel(element.getPictures(), element.getStructure(), element.getStyle(), element.getHtml(), element.getText(),  directLogin, element.getId(), element.getTypeId(), element.getCheckboxAnswers());
                    content.addElement(RegistrationFormPrinter.registerForm(rconfirmModel, req.getParameter("RegistrationApproved")!=null, info, element.getPageId()+""));
                	break;
            	case(MOD_CUSTOMER_REGISTRATION_APPROVAL):
                    directLogin = "1".equals(element.getCustomerData());
                	content.addElement(RegistrationConfirmPrinter.registrationConfirm(element.getText(), element.getStyle(), info, directLogin));
                	break;
                case(MOD_ORDERHISTORY_ORDERLIST):
                    
                    // These template cases take frame targets from info.getTargetInfo(), while the
                    // quick order confirm case uses the targetInfo field.
                    OrderHistoryListTemplate oht = themeMng.getOrderHistoryListTemplateWAE(element);
                    content.addElement(oht.printOrderHistory(info , info.getTargetInfo(), format));
                    break;
                case(MOD_ORDERHISTORY_SINGLEORDER):
                    OrderHistorySingleOrderTemplate ohsot = themeMng.getOrderHistorySingleOrderTemplateWAE(element);
                    content.addElement(ohsot.printOrderHistoryOrder(info, info.getTargetInfo(), format));
                    break;
                case(MOD_SAVEABLE_BASKET):
                    SaveableBasketTemplate sbt = themeMng.getSaveableBasketTemplateWAE(element);
                    content.addElement(sbt.printBasket(info , info.getTargetInfo(), format));
                    break;
                case(MOD_QUICK_ORDER):
                    QuickOrderTemplate qot = themeMng.getQuickOrderTemplateWAE(element);
                    content.addElement(qot.print(info, info.getTargetInfo()));
                    break;
                case(MOD_QUICK_ORDER_CONFIRM):
                    QuickOrderConfirmTemplate qoct = themeMng.getQuickOrderConfirmTemplateWAE(element);
                    content.addElement(qoct.print(info, targetInfo, format));
                    break;
                case(MOD_SHOPPING_CART):
                    ShoppingCartTemplate sct = themeMng.getShoppingCartTemplateWAE(element);
                    content.addElement(sct.printBasket(info , info.getTargetInfo(), format));
                    break;
                case(MOD_PASSWORD):
                    PasswordTemplate pwt = themeMng.getPasswordTemplateWAE(element);
                    content.addElement(pwt.printLogger(info, info.getTargetInfo(), format));
                    break;
                case(MOD_PASSWORD_RECOVERY_ACTION):
                    // These element types render themselves from the client info.
                    content.addElement(element.render(info));
                    break;
                case(MOD_WISHLIST):
                    content.addElement(element.render(info));
                    break;
                case(MOD_PASSWORD_SENT):
                    content.addElement(element.render(info));
                    break;
                case(MOD_PLUGIN_ELEMENT):
                    content.addElement(element.render(info));
                    break;
                default:
                    // Unknown element types put a visible error text into the page instead of
                    // throwing.
                    content.addElement("ERROR: ELEMENT NOT FOUND. ( Element TYPE=" + element.getTypeId() + ").");
                }
            }
        }

        		     
        // All gathered parts are printed in insertion order into one string.
        return ECSElementPrinter.elementToString(content);
    }            

	/** Add the needed notifications such as registration needed, login failed etc. If empty, then don't do anything. */
	private void addNotifications(ElementContainer content) {

    	Notification note;
        // Session attributes are cast to String. A null session or a non-String value throws, and
        // makeThePage catches and logs it.
        HttpSession session = info.getSession();

        // The unsubscribe status is not removed here, so its notification repeats on every main
        // page while it stays in the session.
        if (session.getAttribute("unsubscribeStatus") != null) {

            if (((String) session.getAttribute("unsubscribeStatus")).equals("unsubscribeSuccess")) {
            	note = new Notification("notification_blacklist_unsubscribe",info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
        }

        // Each known code adds the matching theme notification and unknown codes add nothing. The
        // attribute is removed afterwards, so each login notification is shown once.
        if (session.getAttribute("login_notifications") != null) {
            if (((String) session.getAttribute("login_notifications")).equals("customer_login_failed")) {
            	note = new Notification("login_failed", info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
            if (((String) session.getAttribute("login_notifications")).equals("username_needed")) {
            	note = new Notification("username_and_password_missing", info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
            if (((String) session.getAttribute("login_notifications")).equals("password_requested_sent")) {
            	note = new Notification("password_requested_sent", info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
            if (((String) session.getAttribute("login_notifications")).equals("password_recovery_username_needed")) {
            	note = new Notification("password_recovery_username_needed", info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
            if (((String) session.getAttribute("login_notifications")).equals("non_existing_username")) {
            	note = new Notification("non_existing_username", info.getThemeObject());
            	content.addElement(note.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }
            session.removeAttribute("login_notifications");
        }
    }

    /**
     * Splits on "/" or "\" and compares trimmed segments. "a/../b" and "a\ ..\b" are true, "a/..b"
     * is false, and null is false.
     */
    private boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every id except the left, top and bottom frames counts as main, including the front page
     * substituted for a product view.
     */
    private boolean isMainPage(long pageID) {
        return pageID != LEFT_PAGE && pageID != TOP_PAGE && pageID != BOTTOM_PAGE;
    }

    private boolean isImage(SmileFile include) {
    	// The suffix match ignores case, so "PNG" matches. A null or empty suffix is never an
    	// image.
    	final String[] imageSuffixes =  new String[]{"gif","jpg","jpeg","png","tiff","bmp","svg"};
    	String suf = include.getSuffix();
		if (suf== null || suf.length() == 0) return false;
		for (int i = 0; i < imageSuffixes.length; i++)
			if (suf.equalsIgnoreCase(imageSuffixes[i]))
				return true;
		return false;
	}
}
