/*
 * Serves the storefront pages and processes its form posts as a servlet built on ResourcedClient.
 * Each page request goes through showPage, which tries automatic cookie login, lets page plugins
 * claim the response, and otherwise renders a frameset, a frame-free template or an HTML page
 * built from ECS elements. Each form post goes through doAction, which first offers the request to
 * action plugins and then dispatches on the formName parameter to update logins, baskets,
 * wishlists, registrations and orders. Both entry points wrap the request in a ClientInfo and use
 * res.isCommitted() to decide whether a later step may still write. doAction ends by redirecting
 * with the parameters it has gathered, unless a branch has already redirected.
 */
package jalnotia.sse.web.client;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Style;
import org.apache.ecs.html.Title;
import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.Basket;
import jalnotia.orders.NonPositiveBasketQuantityException;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.CustomerDataModification;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.FrameSetFactory;
import jalnotia.sse.client.FrameSetInfo;
import jalnotia.sse.client.PageFactory;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.sse.client.RegistrationFormPrinter;
import jalnotia.sse.client.ResourcedClient;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.actionplugin.ActionPlugin;
import jalnotia.sse.client.pageplugin.PagePlugin;
import jalnotia.sse.client.templatewae.OrderHistorySingleOrderTemplate;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.client.templatewae.QuickOrderConfirmTemplate;
import jalnotia.sse.client.templatewae.QuickOrderTemplate;
import jalnotia.sse.client.templatewae.SaveableBasketTemplate;
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.LoggerConf;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.domain.Wishlist;
import jalnotia.workspace.customer.domain.WishlistItem;
import jalnotia.workspace.marketing.groupletter.controller.BlacklistEmailAddAction;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.Vat;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.CheckboxInput;
import jalnotia.workspace.question.domain.input.MultiSelectInput;
import jalnotia.workspace.statistics.controller.StatisticsController;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The class has no instance fields. All request data lives in a new ClientInfo, and plugins are
 * looked up per organization on every request through the PluginServiceLocator singleton.
 */
public class PublishedService extends ResourcedClient implements ElementData {

    /**
     * Logger for this class
     */
    private static Logger logger = Logger.getLogger(PublishedService.class);

    /**
     * Request parameter prefix for selected product options.
     */
    private static final String OPTION_PARAMETER = "option";

    public static final String CUSTOMER_LOGIN_COOKIE = "customer.login";


    /**
     * Inits the servlet.
     *
     * @param config The configuration of servlet.
     * @throws ServletException If there was an error initializing the servlet.
     * @copy.link javax.servlet.Servlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        // Superclass initialization runs first, before logging is configured and the plugin
        // locator is created.
        super.init(config);

        // Logging is configured once here, at servlet start, not on each request.
        LoggerConf.initLoggerConf();

        PluginServiceLocator.getInstance(); // dummy call, just to force initialization of plugin service
    }

    @Override
    public void showPage(HttpServletRequest req, HttpServletResponse res, HttpSession session, Persister persister) throws Exception {
        // One ClientInfo wraps the persister, session, request and response for the whole request.
        // It is passed to every page plugin and to the private showPage, so they all see the same
        // customer, page and organization.
        ClientInfo info = new ClientInfo(persister, session, req, res);
        // Handle unsubscribe before anything else
        if (req.getParameter("unsubscribe") != null) {
            // The action runs with a null controller. A non-success result answers 404 while the
            // response is still uncommitted. In every other case the visitor is sent to the shop's
            // base URL.
            final BlacklistEmailAddAction action = new BlacklistEmailAddAction();
            final ActionResult result = action.perform(null, req); // null as a Controller
            if (result != ActionResult.SUCCESS && !res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                res.sendRedirect(info.getBaseURL());
            }
        }
        // Automatic login is tried only when the session has no customer yet, the customer manager
        // allows it, a login cookie is present and its value maps to a customer. If any of these
        // steps fails, the visitor stays anonymous.
        Customer customer = info.getCustomer();
        if (customer == null) {
            CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            if (manager.isAutomaticLoginAllowed()) {         
                Cookie loginCookie = PasswordTemplate.getLoginCookie(info.getHttpServletRequest());
                if (loginCookie != null) {
                    customer = manager.getCustomerByCookie(loginCookie.getValue());
                    if (customer != null)
                        PasswordTemplate.logCustomerByCookie(info);
                }
            }
        }

        // Page plugins registered for this organization and page run in list order. An exception
        // from one is logged and the next plugin still runs. The first plugin that commits the
        // response ends the loop, so later plugins and the default page printing are skipped.
        PluginServiceLocator pluginLocator = PluginServiceLocator.getInstance();
        List pagePlugins = pluginLocator.getPagePlugins(info.getOrganization(), info.getPage());
        if (pagePlugins != null) {           
            for (Iterator it = pagePlugins.iterator(); it.hasNext();) {
                PagePlugin plugin = (PagePlugin) it.next();
                try {
                    plugin.act(info);
                }
                catch (Exception e) {
                    logger.error("PagePlugin " + plugin.getClass().getName() +
                        " threw exception! organization: "+info.getOrganization(), e);
                }
                if (res.isCommitted()) {
                    logger.info("PagePlugin " + plugin.getClass().getName() +
                        " committed response. Overriding default page printing. " +
                        "Organization: "+info.getOrganization());
                    if (it.hasNext()) {
                        logger.info("Other PagePlugins has also been registered! Skipping them. Organization " +
                            info.getOrganization());
                    }
                    // we have confidence that plugin has printed something.
                    // we won't access the response anymore here.
                    break;
                }
            }
        }

        // The built-in page is rendered only when no plugin has committed the response.
        if (!res.isCommitted()) {
            showPage(info);
        }
    }

    /**
     * Renders the default page. It records statistics and saves the page URL, then builds a shared
     * HTML head and writes one of three outputs to the response writer, closing the writer
     * afterwards.
     */
    private void showPage(ClientInfo info) throws Exception {
        HttpServletRequest req = info.getHttpServletRequest();
        HttpServletResponse res = info.getHttpServletResponse();

        // Every page rendered here counts as a visit, frameset pages included.
        new StatisticsController().reportVisit(info);

        // A promotion visit is counted only when action is viewPromotion and groupID is present. A
        // groupID that does not parse as a long, such as "abc", leaves groupId null, and no group
        // visit is reported.
        if (info.getParameter("action") != null && info.getParameter("action").equals("viewPromotion") &&
                info.getParameter("groupID") != null && info.getParameter("groupID") != "") {
            // The product session comes from the manager factory's persister, not from the
            // persister held by info.
            Persister p = ManagerFactoryLocator.getManagerFactory().getPersister();
            ProductSession pSession = p.getProductSession();
            Long groupId = null;
            try {
                groupId = Long.parseLong(info.getParameter("groupID"));
            } catch (NumberFormatException e1) {}

            if (groupId != null) {
                ProductGroup promotionGroup = pSession.loadGroup(groupId);
                new StatisticsController().reportGroupVisit(promotionGroup, info);
            }
        }

        // save current page url.
        info.saveCurrentPageURL();

        // create site head for all page types.
        Html html = new Html();

        // The head gets a content-type meta tag and uses the shop_title theme setting as its
        // title. The frameset and HTML branches write this head; the frame-free branch writes only
        // its template content and ignores html.
        final Head head = new Head().addElement(new Meta().setContent(getContentType()))
            .addElement(new Title(info.getThemeSetting("shop_title")));
        html.addElement(head);

        // The transitional doctype is the default. The frameset branch replaces it with the
        // frameset doctype before writing.
        Doctype doctype = new Doctype.Html40Transitional().setUri("");
        // Framesets are built only for clients that are not frame-free and whose request
        // FrameSetInfo marks as a frameset request.
        if (!info.getClientType().isFrameFree() && FrameSetInfo.isFrameSet(req)) {
            FrameSetInfo frameInfo = info.getFrameSetInfo();
            FrameSet index = null;

            // If a request matches both the top and the sub frameset check, the sub frameset wins
            // because it is assigned second. If it matches neither, index stays null and this
            // method writes nothing.
            if (FrameSetInfo.isTopFrameSet(req)) {
                index = FrameSetFactory.makeTopFrameSet(res, frameInfo, info);
            }
            if (FrameSetInfo.isSubFrameSet(req)) {
                index = FrameSetFactory.makeSubFrameSet(res, frameInfo, info);
            }
            if (index != null) {
                // The noframes block follows the frameset, so browsers without frame support still
                // show a message.
                NoFrames noframes = makeNoFrames();
                doctype = new Doctype.Html40Frameset();
                html.addElement(index);
                html.addElement(noframes);
                // Output order is doctype, page, then timestamp(). The writer is closed in finally
                // even if printing throws.
                PrintWriter out = res.getWriter();
                try {
                    out.println(doctype.toString());
                    out.println(html.toString());
                    out.println(timestamp());
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } else {
            // Requests reach this branch when they are not frameset requests: frame-free clients,
            // and frame pages requested inside a frameset.
            ClientTypeBean clientType = info.getClientType();
            TargetInfo targetInfo = info.getTargetInfo();

            CurrencyFormat cFormat = info.getCurrencyFormat();
            // PageFactory gets the target info, currency format and request. It supplies both the
            // template variables and the HTML page content.
            PageFactory pageFactory = new PageFactory(info, targetInfo, cFormat, req);

            if (clientType.isFrameFree()) {
                // Frame-free clients get their own template, with variables filled from the page
                // factory. The resulting content is written as is, without doctype, head or
                // timestamp.
                Template template = Template.createTemplate(clientType.getFrameFreeTemplate());
                template.setVariablesFromSource(pageFactory);

                String content = info.getFreeHtmlTemplateContentWriter().getContent(template, cFormat);
                PrintWriter out = res.getWriter();
                try {
                    out.println(content);
                    out.flush();
                } finally {
                    out.close();
                }

            } else { // HTML

                // Only the HTML branch adds the link-underline reset and the theme stylesheet to
                // the shared head, before the body is built.
                removeLinkDecorations(head);
                addCSSLink(head, info.getThemeSetting("style_sheet_url"));

                Body body = makeBody(info);
                // The body content is the string the page factory produces for info.getPage(). It
                // is added to the body as raw markup.
                String content = pageFactory.getPage(info.getPage());

                body.addElement(content);
                html.addElement(body);

                PrintWriter out = res.getWriter();
                try {
                    out.println(doctype.toString());
                    // html.output streams the element tree straight to the writer, while the
                    // frameset branch converts it to a string first.
                    html.output(out);
                    out.println(timestamp());
                    out.flush();
                } finally {
                    out.close();
                }
            }
        }
    }

    /**
     * Picks the body background image and color from theme settings keyed by the current frame ID.
     * For example, FRAMEID_TOP reads top_bg_image and top_bg_color, and any frame ID not listed
     * falls back to the shop_bg_* settings. The four margin attributes are always set to zero.
     */
    private Body makeBody(ClientInfo info) throws Exception {
        String pageBackground = "";
        String pageBgColor = "";

        switch (info.getFrameId()) {
        case FRAMEID_LEFT: // left frame
            pageBackground = info.getThemeSetting("left_bg_image");
            pageBgColor = info.getThemeSetting("left_bg_color");
            break;

        case FRAMEID_TOP: // top frame
            pageBackground = info.getThemeSetting("top_bg_image");
            pageBgColor = info.getThemeSetting("top_bg_color");
            break;

        case FRAMEID_BOTTOM: // bottom frame
            pageBackground = info.getThemeSetting("bottom_bg_image");
            pageBgColor = info.getThemeSetting("bottom_bg_color");
            break;

        default:
            pageBackground = info.getThemeSetting("shop_bg_image");
            pageBgColor = info.getThemeSetting("shop_bg_color");
            break;
        }

        Body body = new Body();
        // An empty theme value means the attribute is left off rather than written with an empty
        // value.
        if (!pageBackground.equals("")) {
            body.setBackground(pageBackground);
        }
        if (!pageBgColor.equals("")) {
            body.addAttribute("bgcolor", pageBgColor);
        }

        // Both attribute pairs (marginheight/marginwidth and leftmargin/topmargin) are written, so
        // the zero margin is given under each naming.
        body.addAttribute("marginheight", "0");
        body.addAttribute("marginwidth", "0");
        body.addAttribute("leftmargin", "0");
        body.addAttribute("topmargin", "0");
        return body;
    }

    /**
     * Builds the fallback for browsers without frame support: a white body with a bold heading and
     * a fixed English message. It is public and static so it can be used without an instance.
     */
    public static NoFrames makeNoFrames() {

      NoFrames noframes = new NoFrames().addElement(new Body().setBgColor("#FFFFFF").setText("#000000")
            .addElement(new B().addElement("Online Store Client")).addElement(new P())
            .addElement("This website requires a browser that supports frames. Please update your browser!"));

      return noframes;
  }


    /**
     * A stylesheet link is added only for a non-null, non-empty URL. A blank style_sheet_url theme
     * setting therefore leaves the head without one.
     */
    private static void addCSSLink(Head head, String url) {
      if (url != null && !url.equals("")) {
        head.addElement(new Link().setRel("stylesheet").setType("text/css").setHref(url));
      }
    }

    /**
     * Adds an inline style that turns off underlining for all anchors. A null head is ignored.
     */
    private static void removeLinkDecorations(Head head) {
      if (head != null) {
        head.addElement(new Style().addElement("A { TEXT-DECORATION: none }"));
      }
    }

    /**
     * @copy.inheritedDoc
     * @see ElementData
     */
    @Override
    public void doAction(HttpServletRequest req,
            HttpServletResponse res, HttpSession session, Persister persister) throws Exception {

        // Uses the same plugin protocol as page requests, but action plugins are looked up by
        // organization alone, not by page.
        final ClientInfo info = new ClientInfo(persister, session, req, res);

        PluginServiceLocator pluginLocator = PluginServiceLocator.getInstance();
        List actionPlugins = pluginLocator.getActionPlugins(info.getOrganization());
        // Each plugin runs in list order, and failures are logged and skipped. The first plugin to
        // commit the response stops the loop.
        if (actionPlugins != null) {
            for (Iterator it = actionPlugins.iterator(); it.hasNext();) {
                ActionPlugin plugin = (ActionPlugin) it.next();

                try {
                    plugin.act(info);
                }
                catch (Exception e) {
                    logger.error("ActionPlugin " + plugin.getClass().getName() +
                        " threw exception! organization: "+info.getOrganization(), e);
                }
                if (res.isCommitted()) {
                    logger.info("ActionPlugin " + plugin.getClass().getName() +
                            " committed response. Overriding default page printing. " +
                            "Organization: "+info.getOrganization());
                    if (it.hasNext()) {
                        logger.info("Other ActionPlugins has also been registered! Skipping them. Organization " +
                            info.getOrganization());
                    }
                    // we have confidence that plugin has printed something.
                    // we won't access the response anymore here.
                    break;
                }
            }
        }
        // The built-in form handling runs only when no plugin committed the response.
        if (!res.isCommitted()) {
            doAction(info);
        }
    }

    /**
     * Implementation of doAction.
     */
    public void doAction(ClientInfo info) throws Exception {

        // Dispatches on the formName parameter. Each branch updates customer, basket or wishlist
        // state and may redirect on its own. Branches that do not redirect append name=value&
        // pairs to parameters, which the final redirect appends to the base URL.
        HttpServletRequest req = info.getHttpServletRequest();
        HttpServletResponse res = info.getHttpServletResponse();

        OrderManager omanager = ManagerFactoryLocator.getManagerFactory(req).getOrderManager();
        // When the order manager reports baskets as saveable, basket changes made for a logged-in
        // customer are also stored for that customer with saveBaskets.
        final boolean isSaveable = omanager.isSaveable();

        ProductSession pSession = info.getPersister().getProductSession();
        OrderSession oSession = info.getPersister().getOrderSession();

        // The parameters for the redirect.
        String parameters = "";

        // Without a formName no branch runs, and the method only performs the final redirect.
        String modId = req.getParameter("formName");
        if (modId != null) {

            /** customer logs in */
            if (modId.equals("customerLoginForm")) {

                // An image submit button sends its name with .x and .y coordinates, so the .x
                // parameter shows which button was pressed.
                if (req.getParameter("login_button.x") != null) {
                    PasswordTemplate.checkCustomer(info);
                    // frontpage=& is queued before the redirect handling. It is used only if
                    // neither redirect below commits the response.
                    parameters += "frontpage=&";
                    // When login should not redirect elsewhere, the browser is sent back to the
                    // same request URL. This commits the response and skips the final redirect.
                    boolean dontRedirect = PasswordTemplate.isLoginDontRedirect(req, info); 

                    if (dontRedirect) {
                        res.sendRedirect(req.getRequestURL().toString());
                    }
                    else {
                		//Normaali käsittely
                        String loginRedirectURL = PasswordTemplate.getLoginRedirectUrl(req, info);
                        if (loginRedirectURL != null && !loginRedirectURL.equals("")) {
                            logger.debug("Redirecting after login to URL " + loginRedirectURL);
                            res.sendRedirect(loginRedirectURL);
                            }
                      }
                  }

                // This is checked independently of the login button, so a request carrying both
                // buttons runs both actions and queues both sets of parameters.
                if (req.getParameter("password_send_button.x") != null) {                 	 
                    PasswordTemplate.sendCustomerPassword(info);
                    parameters += "pageID=22&";
                 }
            }

            /** customer logs out */
            else if (modId.equals("customerLogoutForm")) {
                // The stored theme parameter is removed on logout, so the logged-out visitor no
                // longer carries it.
                PasswordTemplate.logoutCustomer(info);
                info.removeStoredParameter("theme");  	
                parameters += "frontpage=&";
            	  // A non-empty logout redirect URL replaces the final redirect. Otherwise the
            	  // visitor goes to the front page through the final redirect.
            	  String logoutRedirectURL = PasswordTemplate.getLogoutRedirectUrl(req, info);
            	  if (logoutRedirectURL != null && !logoutRedirectURL.equals("")) {
            		  res.sendRedirect(logoutRedirectURL);
            	  }
            }
            /** product update */
            else if (modId.equals("productList") ||
                     modId.equals("productCard") ||
                     modId.equals("productSpotForm") ) {

                // A product found in the request is added to the basket with its options and
                // quantity. If no product is found, the else branch below handles wishlist add
                // buttons instead.
                Product product = ProductListPrinter.getAddedProduct(req, pSession);
                if (product != null) {
                  String[] options = ProductListPrinter.getProductOptions(req, product);
                  int quantity = ProductListPrinter.getProductQuantity(req, product);
                  ProductGroup parent = null;
                  // The basket line records the product group the visitor was browsing, taken from
                  // the stored action and groupID parameters. After a search, parent stays null.
                  String productListAction = info.getStoredParameter("action");
                  String groupP = info.getStoredParameter("groupID");
                    if (groupP != null && productListAction != null && !productListAction.equals("search")) {
                      parent = ClientVisibilities.getGroup(pSession, groupP);
                    }
                  oSession.addToBasket(product, info.getSessionID(), options, quantity, info.getTheme(), parent, new ProductVariator(info));
                  // Baskets are saved only for a logged-in customer, and only when the order
                  // manager allows saving.
                  if (isSaveable && info.getCustomer() != null) {
                     oSession.saveBaskets(info.getCustomer(), info.getSessionID());
                  }
          }else{
              // Anonymous visitors cannot add to a wishlist. Their request falls through to the
              // final redirect.
              if(info.getCustomer() != null) {
                  //Product is added to the wishlist if a wishlistadd button was pressed
                  Enumeration allparam = req.getParameterNames();
                  while (allparam.hasMoreElements()) {
                      String paramName = (String) allparam.nextElement();
                      Long id = null;
                      if (paramName.startsWith("wishlistadd") && !req.getParameter(paramName).equals("0")) {
                          // An image button named wishlistadd.<id> sends both wishlistadd.<id>.x
                          // and wishlistadd.<id>.y. Only the name containing x is handled, so one
                          // press adds one item. The id is the second dot-separated part:
                          // wishlistadd.42.x gives 42.
                          if(paramName.contains("x")){
                                  String[] ids = Utils.split(paramName, ".");
                                  id = new Long(ids[1]);
                                  
                                  // The product is loaded by the parsed id, but the wishlist item
                                  // stores the product's item code.
                                  Product product1 = pSession.loadProduct(new Long(id.longValue()));
                                  Customer c = info.getCustomer();
                                  Wishlist wish = c.getWishlist();
                                  int quantity = ProductListPrinter.getProductQuantity(req, product1);
                                  List<String> selectedChoices = new LinkedList<String>();
                                  List options = product1.getOptions();
                                  // For each option index i, the request parameter
                                  // <productId>option<i> is read, for example 42option0. A
                                  // submitted value is kept only if some option of the product has
                                  // a choice with that value.
                                  for(int i=0; i<options.size();i++) {
                                      String value = req.getParameter(product1.getId().toString()+OPTION_PARAMETER+i);
                                      //If an option was selected, keep it when it is a valid choice
                                      if(value != null) {                                  
                                          for (Iterator it = options.iterator(); it.hasNext();) {
                                              ProductOption po = (ProductOption) it.next();
                                              if(po.getChoice(value) != null) {
                                                  selectedChoices.add(value);
                                                  break;
                                              }
                                          }                                                                         
                                      
                                      }
                                      
                                  }
                                  
                                  // The quantity is made positive: -3 becomes 3 and 0 becomes 1,
                                  // so the new item holds at least 1.
                                  if (quantity < 0) {
                                      quantity = 0 - quantity;
                                  } else if (quantity == 0) {
                                      quantity = 1;
                                  }

                                  WishlistItem newItem = new WishlistItem(product1.getItemCode(),selectedChoices,quantity);
                                  wish.addItem(newItem);

                                  // The redirect target depends on the goto-wishlist target
                                  // setting: page ID 21 when it is enabled, page ID 9 otherwise.
                                  // The redirect commits the response, so the final redirect is
                                  // skipped.
                                  TargetInfo targetInfo = info.getTargetInfo();
                                  if (targetInfo.isGotoWishlistEnabled()) {
                                      res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file" + "=" + "page" +
                                                       "&" + "pageID" + "=" + String.valueOf(21)));
                                  } else {
                                      res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file" + "=" + "page" +
                                              "&" + "pageID" + "=" + String.valueOf(9)));
                                  }                                                                    
                          }
                        }
                  }
              }
          }
                /** handle shopping cart */
            } else if (modId.equals("shoppingCart")) {

                // All cart edits are delegated to ShoppingCartTemplate, which works on the
                // session's current baskets.
                List baskets = info.getBaskets();

                ShoppingCartTemplate.modifyBasket(info, baskets, oSession, pSession);

                /** handle registration */
            } else if (modId.equals("customerRegistrationForm")) {

                // approved is set by whichever sub-path runs. It stays false when the request
                // carries none of modifyCustomerData, regNewCustomer or register_hidden_request.
                boolean approved = false;
                /** modify the existing user data (or not) */
                if (req.getParameter("modifyCustomerData") != null) {

                    // Existing data is changed only after the input checks pass. The modification
                    // date is then set and modifyCustomerData=true is queued, whatever
                    // modifyCustomerData returns.
                    if (CustomerDataModification.checkInputFields(info)) {
                        approved = CustomerDataModification.modifyCustomerData(info);
                        parameters += "modifyCustomerData=true&";

                        // Update the modification date
                        info.getCustomer().setModifiedByCustomer(new Date());
                    } else {
                        parameters += "modifyCustomerData=&";
                    }

                    /** register a new user (or not) */
                } else {
                    if (req.getParameter("regNewCustomer") != null) {
                        // A failed registration redirects to page ID 11 with
                        // registerFormSent=true. That commits the response, which blocks the page
                        // ID 7 redirect below.
                        approved = RegistrationFormPrinter.registerNewCustomer(info);
                        if (!approved) {
                            res.sendRedirect(info.getBaseURL() + "pageID" + "=" + 11 + "&" +
                                    "registerFormSent" + "=" + "true" + "&");
                        }
                    }
                    /*
                     * The "register_hidden_request" parameter "tells" us this is filled registration form OR
                     * someone filled a registeration form incorrectly
                     */
                    if (req.getParameter("register_hidden_request") != null) {
                        // When register_hidden_request is present, approved is recomputed from the
                        // input checks and replaces the result of registerNewCustomer.
                        approved = RegistrationFormPrinter.checkInputFields(info);
                    }
                    // Success queues RegistrationApproved=true for the final redirect. Failure
                    // redirects to page ID 7 with registerFormSent=true, unless a redirect was
                    // already sent.
                    if (approved) {
                        parameters += "RegistrationApproved=true&";
                    } else if (!res.isCommitted()) {
                        res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=" + 7 + "&" +
                                  "registerFormSent" + "=" + "true"));
                    }
                }

                /** move old basket to new shopping cart */
            } else if (modId.equals("orderHistoryOrder")) {
                // The whole step is delegated to OrderHistorySingleOrderTemplate, and the final
                // redirect follows.
                OrderHistorySingleOrderTemplate.restoreBaskets(oSession, info);

            }

            /** wishlist update*/else if (modId.equals("wishlistForm")) {
                // Every wishlist action needs a logged-in customer; without one nothing changes.
                // parent is computed the same way as for product list adds.
                Customer c = info.getCustomer();
                Wishlist wishlist = null;
                if (c != null) {
                    ProductGroup parent = null;
                    String productListAction = info.getStoredParameter("action");
                    String groupP = info.getStoredParameter("groupID");
                    if (groupP != null && productListAction != null
                            && !productListAction.equals("search")) {
                        parent = ClientVisibilities.getGroup(pSession, groupP);
                    }
                    wishlist = c.getWishlist();
                    // Only one action runs, checked in this order: clear, addall, order, then the
                    // per-item buttons. addall is checked before the add prefix below, so it never
                    // reaches the per-item branch.
                    if (req.getParameter("clear") != null) {
                        // clear the list
                        wishlist.removeAll();
                    } else if (req.getParameter("addall") != null) {
                        // Init basket and products.
                        ProductVariator variator = new ProductVariator(info);
                        // The variator is primed with the wishlist's visible products before any
                        // addToBasket call receives it.
                        variator.initProducts(wishlist
                                .getWishListVisibleProducts(pSession));

                        // Each wishlist item is looked up by item code. Missing or invisible
                        // products are skipped, and the rest are added with their stored choices
                        // and quantity. Existing basket contents are kept.
                        for (Iterator<WishlistItem> it = wishlist.iterator(); it
                                .hasNext();) {
                            WishlistItem item = it.next();
                            Product product = pSession.loadProductByItemCode(item
                                    .getProductItemCode());
                            if (product != null
                                    && product.isVisible()) {
                                oSession.addToBasket(product, info
                                        .getSessionID(), item
                                        .getSelectedChoices().toArray(
                                                new String[0]), item
                                        .getQuantity(),
                                        new Integer(info
                                                .getTheme()), parent,
                                        variator);
                            }
                        }
                        if (isSaveable && info.getCustomer() != null) {
                            oSession.saveBaskets(info
                                    .getCustomer(), info
                                    .getSessionID());
                        }
                    } else if (req.getParameter("order")!= null) {
                        // delete existing basket
                        Basket[] baskets = info.getBaskets().toArray(new Basket[info.getBaskets().size()]);
                        for (int i = 0; i < baskets.length; i++) {
                            oSession.delete(baskets[i]);
                        }
                        // Init basket and products.
                        ProductVariator variator = new ProductVariator(info);
                        variator.initProducts(wishlist.getWishListVisibleProducts(pSession));

                        for (Iterator<WishlistItem> it = wishlist.iterator(); it
                                .hasNext();) {

                            WishlistItem item = it.next();
                            Product product = pSession
                                    .loadProductByItemCode(item.getProductItemCode());
                            if (product != null
                                    && product.isVisible()) {

                                oSession.addToBasket(product, info
                                        .getSessionID(), item
                                        .getSelectedChoices().toArray(
                                                new String[0]), item
                                        .getQuantity(),
                                        new Integer(info
                                                .getTheme()), parent,
                                        variator);
                            }
                        }
                        if (isSaveable && info.getCustomer() != null) {
                            oSession.saveBaskets(info.getCustomer(), info.getSessionID());
                        }
                        // Once the cart has been replaced by the wishlist contents, the visitor is
                        // sent to page ID 5, which skips the final redirect.
                        res.sendRedirect(info.encodeRedirectUrl(info
                                .getBaseURL()
                                + "file"
                                + "="
                                + "page"
                                + "&"
                                + "pageID"
                                + "="
                                + String
                                        .valueOf(5)));
                    } else {
                        // Per-item buttons are named prefix.<itemId>, such as delete.7 or
                        // update.7. A parameter whose value is 0 is ignored. Each matching name
                        // acts on the wishlist item whose ID equals the parsed number.
                        Enumeration allparam = req.getParameterNames();
                        while (allparam.hasMoreElements()) {
                            String paramName = (String) allparam.nextElement();
                            Long id = null;
                            Iterator<WishlistItem> iter = null;
                            if (paramName.startsWith("delete")
                                    && !req.getParameter(paramName).equals("0")) {
                                String[] ids = Utils.split(paramName, ".");
                                id = new Long(ids[1]);
                                for (iter = wishlist.iterator(); iter.hasNext();) {
                                    WishlistItem item = iter.next();
                                    if (id.equals(item.getId())) {
                                        wishlist.removeItem(item);
                                        break;
                                    }
                                }
                            } else if (paramName.startsWith("update")
                                    && !req.getParameter(paramName).equals("0")) {
                                String[] ids = Utils.split(paramName, ".");
                                id = new Long(ids[1]);
                                for (iter = wishlist.iterator(); iter.hasNext();) {
                                    WishlistItem item = iter.next();
                                    if (id.equals(item.getId())) {
                                        int amount;
                                        // The new amount is read from quantity.<itemId>. An
                                        // unparsable value keeps the current quantity. The sign is
                                        // normalized as for wishlist adds, so -2 becomes 2 and 0
                                        // becomes 1.
                                        String q = req.getParameter("quantity."
                                                + item.getId().toString());
                                        try {
                                            amount = Integer.parseInt(q);
                                        } catch (NumberFormatException e) {
                                            amount = item.getQuantity();
                                        }
                                        if (amount < 0) {
                                            amount = 0 - amount;
                                        } else if (amount == 0) {
                                            amount = 1;
                                        }
                                        item.setQuantity(amount);
                                        break;
                                    }
                                }
                            } else if (paramName.startsWith("add")
                                    && !req.getParameter(paramName).equals("0")) {
                                String[] ids = Utils.split(paramName, ".");
                                id = new Long(ids[1]);
                                // Init basket and products.
                                ProductVariator variator = new ProductVariator(info);
                                variator.initProducts(wishlist.getWishListVisibleProducts(pSession));

                                for (iter = wishlist.iterator(); iter.hasNext();) {

                                    WishlistItem item = iter.next();
                                    if (id.equals(item.getId())) {

                                        // Only the matching item is added, and only if its product
                                        // still loads and is visible.
                                        Product product = pSession.loadProductByItemCode(item.getProductItemCode());
                                        if (product != null && product.isVisible()) {
                                            oSession.addToBasket(product, info
                                                    .getSessionID(), item
                                                    .getSelectedChoices()
                                                    .toArray(new String[0]), item
                                                    .getQuantity(),
                                                    new Integer(
                                                            info.getTheme()),
                                                    parent, variator);
                                        }
                                        break;
                                    }
                                }

                                // Saving and the optional redirect to page ID 4 happen even when
                                // no item matched or nothing was added. Without goto-basket, the
                                // final redirect runs.
                                if (isSaveable && info.getCustomer() != null) {
                                    oSession.saveBaskets(info.getCustomer(), info.getSessionID());
                                }
                                TargetInfo targetInfo = info.getTargetInfo();
                                if (targetInfo.isGotoBasketEnabled()) {
                                    res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=" + String.valueOf(4)));
                                }

                            }
                        }
                    }
                }
            }
            /** saveablebasket-update */else if (modId.equals("saveableBasket")) {
                // Saved baskets are handled only for a logged-in customer found through
                // PasswordTemplate. The action is chosen in this order: clear, restore, save or
                // save.x, update, and otherwise the per-basket delete buttons.
                Customer customer = PasswordTemplate.getLoggedCustomer(info);
                if (customer != null) {
                    if (req.getParameter("clear") != null) {    
                        // Clear deletes every basket stored under the customer's number.
                        List baskets = oSession.findBasketsByCustomer(customer.getNumber());
                        for (Iterator iter = baskets.iterator(); iter.hasNext();) {
                            Basket item = (Basket) iter.next();        
                            oSession.delete(item);
                        }
                    } else if ((req.getParameter("restore") != null) ) {
                       // Restore brings the saved baskets back. With goto-basket enabled, it sets
                       // the main frame page to page ID 4 instead of redirecting.
                       SaveableBasketTemplate.restoreBaskets(customer, info);
                       TargetInfo targetInfo = info.getTargetInfo();
                       if (targetInfo.isGotoBasketEnabled()) {
                           info.setMainFramePage(String.valueOf(4));
                       }
                   } else  if (req.getParameter("save") != null || req.getParameter("save.x") != null ) {
                       oSession.saveBaskets(customer, info.getSessionID());
                   } else  if (req.getParameter("update") != null ) {
                       // Each saved basket reads its new quantity from quantity<basketId>, with no
                       // dot, for example quantity15. A missing or unparsable value skips that
                       // basket.
                       ProductVariator variator = new ProductVariator(info);
                       List baskets = oSession.findBasketsByCustomer(customer.getNumber());
                       for (Iterator iter = baskets.iterator(); iter.hasNext();) {
                           Basket item = (Basket) iter.next();

                           int quantity;
                           String q = req.getParameter("quantity" + item.getId().toString());

                           try {
                               quantity = Integer.parseInt(q);
                           } catch (NumberFormatException e) {
                               continue;
                           }
                           // Non-positive quantities are ignored.
                           try {
                               // setQuantityWithCheck throws for a non-positive amount, so update
                               // is reached only when the quantity was accepted.
                               item.setQuantityWithCheck(quantity, pSession
                                       .loadProduct(item.getProductId()),
                                       variator);
                               oSession.update(item);
                           } catch (NonPositiveBasketQuantityException e) {
                           }
                       }
                   } else {
                       // Delete buttons are named delete.<basketId>. When several are present,
                       // only the last one enumerated is kept. With none, id stays empty and
                       // matches no basket ID.
                       List baskets = oSession.findBasketsByCustomer(customer.getNumber());
                       String id = "";
                       Enumeration allparam = req.getParameterNames();
                       while (allparam.hasMoreElements()) {
                           String paramName = (String) allparam.nextElement();
                           if (paramName.startsWith("delete")
                                   && !req.getParameter(paramName).equals("0")) {
                               String[] ids = Utils.split(paramName, ".");
                               id = ids[1];
                           }
                       }
                       for (Iterator iter = baskets.iterator(); iter.hasNext();) {
                           Basket item = (Basket) iter.next();        
                           if (id.equals(item.getId().toString())) {
                               oSession.delete(item);
                           }
                       }
                   }
                }

                /** order form */
            } else if (modId.equals("orderForm")) {


                // Order form handling first normalizes the question answers, then populates and
                // validates the form.
                OrderForm orderForm = new OrderForm();


                // Order questions come from the question manager. Only checkbox and multi-select
                // inputs need the step below.
                QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
                List<Question> questions = manager.getOrderQuestions();
                for (Question question : questions) {
                    // Unchecked checkboxes are absent from a form post, so each checkbox answer is
                    // stored explicitly as yes or no. An absent multi-select answer is stored as
                    // an empty string, which overwrites any earlier stored selection.
                    if (question.getInputTypeId().equals(
                            CheckboxInput.TYPE_ID)) {
                        if (req.getParameter(question.getInputName()) == null) {
                            info.setStoredParameter(question.getInputName(), "no");
                        } else {
                            info.setStoredParameter(question.getInputName(), "yes");
                        }
                    } else if (question.getInputTypeId().equals(MultiSelectInput.TYPE_ID)) {
                        if (req.getParameter(question.getInputName()) == null) {
                            info.setStoredParameter(question.getInputName(), "");
                        }
                    }
                }

                orderForm.populate(info);
                // The form is approved when validate returns an empty collection.
                boolean approved = orderForm.validate(info).isEmpty();

                if (approved) {
                    // Form OK. Now update VAT to basket
                    ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();

                    // The VAT region comes from the order's country code. It falls back to the
                    // default region when there is no code or no region for that code.
                    VatRegion vatRegion = null;
                    if (orderForm.getCountryCode() != null) {
                       vatRegion = productManager.getVatRegionByCountryCode(orderForm.getCountryCode());
                    }
                    if (vatRegion == null) {
                       vatRegion = productManager.getDefaultVatRegion();
                    }

                    ProductVariator productVariator = new ProductVariator(info);
                    // Loop the baskets and set product VAT to each one.
                    for (Basket basket : info.getBaskets()) {
                        // Each basket gets its product's VAT rate for that region. Baskets whose
                        // product does not load keep their current VAT.
                        Product product = productManager.getProduct(basket.getProductId());
                        if (product != null) {
                            Vat vat = product.getVatCategory().getVat(vatRegion);
                            basket.setVat(vat.getRate(), product, productVariator);
                        }
                    }

                    // Approval queues OrderApproved=true. A failed validation redirects to page ID
                    // 5 instead.
                    parameters += "OrderApproved=true&";

                } else {
                    res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file" + "=" + "page" +
                            "&" + "pageID" + "=" + 5));
                }

            } else if (modId.equals("quickOrder")) {
                // The result of searchProducts picks the target: page ID 17 when it returns true,
                // page ID 16 otherwise.
                int goToPage = QuickOrderTemplate.searchProducts(info) ? 17
                        : 16;
                res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + "file"
                        + "=" + "page" + "&" + "pageID" + "=" + goToPage));
                /* handle quick order confirm */
            } else if (modId.equals("quickOrderConfirm")) {

                // Adds the products from the quick order confirmation to the cart, and the final
                // redirect follows.
                QuickOrderConfirmTemplate.addProductsToCart(info);

            } else if (modId.equals("directAdd")) {
                // directAdd runs the search and the cart add in one request, with no confirmation
                // page in between.
                QuickOrderTemplate.searchProducts(info);
                QuickOrderConfirmTemplate.addProductsToCart(info);
            }

        }

        // Runs only if no branch has redirected. The incoming pageID, file and pagenr parameters
        // are appended after the queued ones. For example, a logout posted with pageID=3 redirects
        // to the base URL followed by frontpage=&pageID=3&.
        if (!res.isCommitted()) {
            /** pass the page navigation parameters on to the redirect */
            Enumeration allparam = req.getParameterNames();
            while (allparam.hasMoreElements()) {
                String paramName = (String) allparam.nextElement();
                String value = req.getParameter(paramName);
                if (paramName.equals("pageID") || paramName.equals("file") ||
                    paramName.equals("pagenr")) {
                    parameters += paramName + "=" + value + "&";
                }
            }

            res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + parameters));
        }
    }

}
