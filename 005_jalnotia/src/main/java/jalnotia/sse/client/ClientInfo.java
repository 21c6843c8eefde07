package jalnotia.sse.client;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductVariation;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Collection of useful info on an ongoing client request,
 * gathered together for the needs of TagLibs and other controller logic that
 * needs the data but does not have direct access to it.
 *
 */
public class ClientInfo implements ElementData
{
    private static Logger logger = Logger.getLogger( ClientInfo.class );

    // Startup info    

    /**
     * Persister to be used to access the database
     */
    private Persister persister;

    /**
     * Current HttpSession
     */
    private HttpSession session;

    /**
     * Current client request
     */
    private HttpServletRequest req;

    /**
     * The above producer request's Response.
     */
    private HttpServletResponse res;

    /**
     * Combined parameter store from request and persistent session
     */
    private ParameterStore stored;

    /**
     * The customer logged in this session
     */
    private Customer customer;

    // Generic info
    
    /**
     * Current theme id
     */
    private int theme;

    /**
     * Current page pointer
     * (value used by presentation controller for determining what to display)
     */
    private String page;

    /**
     * Base of all URLs (the beginning of the PublishedService URL)
     */
    private String baseURL;

    // Info aggregates

    /**
     * Infos about the theme frameset and its frames
     */
    private FrameSetInfo frameSetInfo;

    /**
     * Infos about the type of client view we are currently operating in
     */
    private ClientTypeBean clientType;

    /**
     * Infos about the target frames of the editable clickable elements in the current page
     */
    private TargetInfo targetInfo;

    // -------------

    public final static String STORED_KEY =
            "jalnotia.workspace.PublishedService";

    /**
     * Product variation currently viewed in Client
     */
    private ProductVariation currentProduct;

    /**
     * Product group currently viewed in Client
     */
    private ProductGroup currentGroup;

    /**
     * Object for formatting currencies according to current locale
     */
    private CurrencyFormat currency;

    /**
     * Products in shopping cart.
     */
    private List<Basket> baskets;

    private FreeHtmlTemplateContent freeHtmlTemplateContentWriter;

    private Theme themeObject;

    /**
     * System options of current organization
     */
    private Map<String, Option> options;

    /**
     * Holder object for VariationProperty based dynamic bindings
     * of ProductVariations
     */
    private ProductVariator productVariatorHolder;

    /**
     * Current page object (can be null!)
     */

    private Page pageObject;

    // -------------------------------

    /**
     * Constructor.
     * @param resolveNewTheme should we try to set the theme based on request
     * @param persister
     * @param session
     * @param req
     * @param res
     * @throws Exception
     */
    public ClientInfo(
            boolean resolveNewTheme,
            Persister persister,
            HttpSession session,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        this.persister = persister;
        this.session = session;
        this.req = req;
        this.res = res;
        // The store combines the request with the session entry under STORED_KEY. It must exist
        // before anything below reads the previous theme or frame page.
        stored = new ParameterStore(req,session,STORED_KEY);

        // perform session tracking
        SessionListener.doSessionTracking(session, persister.getDatabase());

        DBModel model = persister.getModel();

        customer = PasswordTemplate.getLoggedCustomer(session);
        ThemeManager themeManager =
                ManagerFactoryLocator.getManagerFactory(req).getThemeManager();

        // This is read before stored.update(req) so that it holds the theme stored by the previous
        // request, not a "theme" parameter of this one. It is 0 when nothing usable was stored.
        int oldTheme = oldTheme(stored,model);
        // The theme is chosen in this order: the requested theme, then the previous one, then the
        // default. Each candidate must pass themeAvailable, which rejects 0, so "nothing
        // requested" falls through.
        if (resolveNewTheme)
        {
            int newTheme = newTheme(req,themeManager);
            if (themeAvailable(customer,newTheme)) theme = newTheme;
            else
            if (themeAvailable(customer,oldTheme)) theme = oldTheme;
            else theme = themeManager.getDefaultTheme().getId().intValue();
        }
        else
        {
            if (themeAvailable(customer,oldTheme)) theme = oldTheme;
            else theme = themeManager.getDefaultTheme().getId().intValue();
        }
        // If using a different theme, begin from the frontpage on
        if (theme != oldTheme)
        {
            stored.clear();
            setMainFramePage( "10" );
        }

        // -----------------

        themeObject = themeManager.getTheme(new Long(theme));

        // Parameter inheritance: Either we clear all stored parameters when a new page is requested
        // (for clean slate, zero remnants from last page) or we inherit parameters from earlier pages
        // according to a complex predicament that sometimes makes things work as one might expect
        
        // If requested frontpage, don't mind the previous page
        if (req.getParameter("frontpage") != null)
        {
            stored.clear();
            setMainFramePage( "10" );
        }
        else
        // !clear and then update: If !frontpage and parameters don't clash, inherit
        {
            // Merging runs after the theme check, so a theme change or frontpage request starts
            // from an emptied store instead of merging into old values.
            stored.update(req);
        }

        // Construct the page pointer
        // Default to current main page or if that bombs, frontpage
        page = req.getParameter("pageID");
        // Fallback chain: the "pageID" request parameter, then the stored frame page, then "10".
        // An empty string counts as missing.
        if (page == null || page.equals("")) page = getMainFramePage();
        if (page == null || page.equals("")) page = "10";

        // Remember the page (for calcs)
        setStoredParameter("pageID",page);

        // this is the base URL for all URL construction
        StringBuffer sb = new StringBuffer();
        sb.append(ShopEngine.getClientURL(model));
        sb.append("PublishedService?");
        baseURL = sb.toString();

        // Only pages outside 0-2 become the main frame page. For example, "shoppingcart" or "25"
        // map to frame 3 and are remembered, while "1" is not. This must run before TargetInfo
        // below reads getMainFramePage().
        if (getFrameId(page) == FRAMEID_MAIN)
        {
            setMainFramePage(page);
        }
        // end using stored content

        //Store the theme definition to parameterstore, manipulate it for the use of the templates
        stored.setParameter("theme", "" + theme);

        clientType = new ClientTypeBean(themeManager, getThemeObject());

        frameSetInfo = new FrameSetInfo(clientType, getThemeObject());

        targetInfo = new TargetInfo(
                getThemeObject(),
                getMainFramePage(),
                clientType,
                frameSetInfo);

        options = ManagerFactoryLocator.getManagerFactory().getSystemManager().getOptions();
        currency = new CurrencyFormat(options);

        // Baskets must be loaded before the loop below iterates them.
        refreshBaskets();
        currentProduct = ClientVisibilities.getCurrentProduct(persister.getProductSession(), this);
        currentGroup = ClientVisibilities.getCurrentGroup(currentProduct, persister.getProductSession(), this);

        ProductVariator productVariator = new ProductVariator(this);
        this.productVariatorHolder = productVariator;

        List<Product> prodsInBasket = new LinkedList<Product>();

        // One product is loaded per basket, in basket order. Two baskets with the same product id
        // add that product twice.
        for (Basket b : baskets)
        {
            prodsInBasket.add(persister.getProductSession()
                .loadProduct(b.getProductId()));
        }

        productVariatorHolder.initProducts(prodsInBasket);
    }

    /**
     * Overloaded super constructor, default rundown in most cases
     * @param persister
     * @param session
     * @param req
     * @param res
     * @throws Exception
     */
    public ClientInfo(
            Persister persister,
            HttpSession session,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        this(true,persister,session,req,res);
    }

    /**
     * Page group the system is currently in (navigation)
     */
    public String getMainFramePage()
    {
        return stored.getParameter("framepage");
    }


    /**
     * Only the basket list is replaced. The products given to the ProductVariator in the
     * constructor are not reloaded.
     */
    public void refreshBaskets()
    {
        baskets = persister.getOrderSession().findBasketsBySession(session.getId());
    }

    /**
     * Set the system current page group (navigation).
     * Note: You may very well wish to save the previous page
     * before changing the pagegroup, since that information is
     * used in navigation quite a lot.
     * @param s A page ID
     */
    public void setMainFramePage(String s)
    {
        stored.setParameter("framepage",s);
    }

    /**
     * Returns 0 when no theme is stored or the stored value is not an integer. The bad value is
     * only logged.
     */
    private static int oldTheme(ParameterStore stored,DBModel model)
    {
        int oldTheme = 0;
        String oldThemeStr = stored.getParameter("theme");
        if (oldThemeStr != null)
        {
            try
            {
                oldTheme = Integer.parseInt(oldThemeStr);
            }
            catch (NumberFormatException isThisReallyNecessary)
            {
                logger.error("For some reason there was this kind of weird value for theme in the session: " + oldThemeStr);
            }
        }
        return oldTheme;
    }

    /**
    * Read the theme number out of the request and return it.
    * Failing to note a theme number returns 0.
     */
    private static int newTheme(HttpServletRequest req,ThemeManager themeManager)
    {
        int newTheme = 0;
        String parameterThemeString = readRequestedTheme(req);
        if (parameterThemeString != null)
        {
            if (parameterThemeString.equals("clear"))
            {
                newTheme = themeManager.getDefaultTheme().getId().intValue();
            }
            else
            {
                try
                {
                    newTheme = Integer.parseInt(parameterThemeString);
                }
                catch (Exception e) {}
            }
        }
        return newTheme;
    }

    /**
     * A theme is usable only if it is nonzero, exists and is active. If it is password protected,
     * a logged-in customer who can access it is also required.
     */
    private static boolean themeAvailable(Customer customer,int themeId)
    {
        if (themeId == 0) return false;
        ThemeManager manager =
                ManagerFactoryLocator.getManagerFactory().getThemeManager();
        Theme theme = manager.getTheme(new Long(themeId));
        if (theme == null) return false;
        if (!theme.isActive()) return false;
        if (!theme.isPasswordProtected()) return true;
        if (customer == null) return false;
        if (!customer.canAccessTheme(theme)) return false;
        return true;
    }

    /**
     * Get theme id given in http request.
     * Request parameter "theme" takes precedence over
     * semi-theme number in trailing path info.
     */
    private static String readRequestedTheme(HttpServletRequest req)
    {
        String parameterThemeString = req.getParameter("theme");
        if (parameterThemeString == null)
        {
            String path = req.getPathInfo();
            if (path != null)
            {
                String[] dirs = Utils.split(path,"/");
                for (int i=0; i<dirs.length && parameterThemeString == null; i++)
                {
                    String d = dirs[dirs.length - 1 - i];
                    try
                    {
                        int theme = Integer.parseInt(d);
                        parameterThemeString = "" + theme;
                    }
                    catch (NumberFormatException nfe)
                    {
                        continue;  // d was not parseable as an integer.
                    }

                }
            }
        }
        return parameterThemeString;
    }

    /**
     * Current page, if any
     */
    public Page getPageObject()
    {
        if (pageObject != null) return pageObject;

        if (!isWorkspaceElementPage(getPage())) return null;

        // Create the Long key for looking up the page, type id == page id, simple, no?
        Long typeId = Long.parseLong(getPage());
        PageFactory pf = PageFactory.getFactory(typeId);
        if (pf == null) return null;

        ThemeManager themeMng =
                ManagerFactoryLocator.getManagerFactory().getThemeManager();

        // Free pages are the major difference in this method
        if (pf.isMultipleAllowed())
        {
            // Factories that allow multiple pages are resolved through the freePage id. The found
            // page is rejected unless its type matches the factory's.
            if (getFreePageId() == null) return null;

            Page p;
            p = themeMng.getPage(getFreePageId());

            if (p != null && pf.getPageTypeId() == p.getTypeId()) {
                pageObject = p;
            } else {
                return null;
            }

            return p;
        }
        else
        {
            Page p;
            // Other page types have at most one page per theme, found by theme id and type id.
            p = themeMng.findPage(getThemeObject().getId(), typeId);
            pageObject = p;
            return p;
        }
    }

    /**
     * Current "page" of client.
     * Not necessarily one of the themes pages.
     * May be one of the workspace pages, like "shoppingcart",
     * "orderform" or whatnot. Some of the ids for these are positive,
     * some negative.
     */
    public String getPage()
    {
        return page;
    }

    /**
     * Used only for the Free Pages at the moment
     * (Normal pages get their object through PageFactory so we don't have
     * to care)
     */
    public Long getFreePageId()
    {
        // TODO Should this be always taken from the parameters? Here it's taken
        //      from both the request parameters and the stored ones.
        
        String idString = getParameter("freePage");
        if (idString == null || idString.trim().equals(""))
        {
            idString = getStoredParameter("freePage");
        }

        // If there's a number in idString game leads to swift end
        try
        {
            return Long.parseLong(idString);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Set "page" for current request
     * @param page
     */
    public void setPage(String page)
    {
        this.page = page;
        this.pageObject = null;
    }

    // ----------------------------------------



    /**
     * Tells whether the current page name is one of the
     * PageFactory supported Menix element pages
     * @param page
     * @return
     */
    public boolean isWorkspaceElementPage(String page)
    {
        boolean ret = true;
        try
        {
            Long.parseLong(page);
        }
        catch (NumberFormatException ne)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Page ids 0-2 map to the frame with the same id,
     * everything else to the main frame (3).
     */
    public static int getFrameId(String page)
    {
        int frameId = FRAMEID_MAIN;
        try
        {
            int pageId = Integer.parseInt(page);
            switch (pageId)
            {
                case LEFT_PAGE:
                    frameId = FRAMEID_LEFT;
                    break;
                case TOP_PAGE:
                    frameId = FRAMEID_TOP;
                    break;
                case BOTTOM_PAGE:
                    frameId = FRAMEID_BOTTOM;
                    break;
                default:
                    frameId = FRAMEID_MAIN;
                    break;
            }
        }
        catch (NumberFormatException ne)
        {
        }
        return frameId;
    }

    /**
     * Get the frame the current page is in.
     * This is always one of the main sections of the frameset,
     * instance method for convenience
     */
    public int getFrameId()
    {
        return getFrameId(getPage());
    }

    /**
     * Organization whose web site is being viewed
     * @return
     */
    public String getOrganization()
    {
        return persister.getDatabase();
    }

    /**
     * Get database connection, or rather, the DB model
     * which tells the database connection
     * @return
     */
    public DBModel getDBModel()
    {
        return persister.getModel();
    }

    /**
     * @return a fresh connection, CLOSE!!!
     */
    public Connection getConnection()
    {
        return getDBModel().getConnection();
    }


    public Persister getPersister()
    {
        return persister;
    }


    // ----------------------------------------

    /**
     * Encode given URL to be proper ampersanded HTML stylish.
     * @param uri
     * @return
     */
    public String encodeUrl(String uri)
    {
        return Utils.htmlentities(uri);
    }

    /**
     * Returns the given URL unchanged.
     * @param uri
     * @return
     */
    public String encodeRedirectUrl(String uri)
    {
        return uri;
    }

    /**
     * Get organization whose web site is currently being viewed
     * @return
     */
    public String getDatabase()
    {
        return getOrganization();
    }

    /**
     * Get current http session
     * @return
     */
    public HttpSession getSession()
    {
        return session;
    }

    /**
     * Session id of current session.
     * @return
     */
    public String getSessionID()
    {
        return session.getId();
    }

    /**
     * Current theme id
     * @return
     */
    public int getTheme()
    {
        return theme;
    }

    /**
     * The currently selected theme
     * @return
     */
    public Theme getThemeObject()
    {
        return themeObject;
    }

    /**
     * The beginning of all internal URLs for this site
     * (PublishedService).
     * @return
     */
    public String getBaseURL()
    {
        return baseURL;
    }

    /**
     * Get request parameter for current request
     * @param key
     * @return
     */
    public String getParameter(String key)
    {
        return req.getParameter(key);
    }

    /**
     * Get request parameter values for current request
     * @param key
     * @return
     */
    public String[] getParameterValues(String key)
    {
        return req.getParameterValues(key);
    }

    /**
     * Get unified parameter value from current request and earlier chain of parameters
     * @param key
     * @return
     */
    public String getStoredParameter(String key)
    {
        return stored.getParameter(key);
    }

    /**
     * Get parameter value(s) from current request and earlier chain of parameters
     * @param key
     * @return
     */
    public String[] getStoredParameterValues(String key)
    {
        return stored.getParameterValues(key);
    }

    /**
     * Set stored parameter. Sets them so they will be found in getParameter*
     * and cleared in next non-frontpage-based request.
     * @param key
     * @param value
     * @return
     */
    public void setStoredParameter(String key,String value)
    {
        stored.setParameter(key,value);
    }

    /**
     * Set stored parameter. Sets them so they will be found in getParameter*
     * and cleared in next non-frontpage-based request.
     * @param key
     * @param values
     * @return
     */
    public void setStoredParameterValues(String key,String[] values)
    {
        stored.setParameterValues(key,values);
    }

    public void removeStoredParameter(String key)
    {
        stored.removeParameter(key);
    }

    /**
     * Get the parameter store, complete
     * @return
     */
    public ParameterStore getStoredParameters()
    {
        return stored;
    }

    /**
    * Return the current page, how about that, the URL.
    * @return current page as a URL
    */
    public String getCurrentPageURL()
    {
        Enumeration e = req.getParameterNames();
        // this is the base URL for all URL construction
        StringBuffer pageURL = new StringBuffer(getBaseURL());

        while (e.hasMoreElements())
        {
            String parameter = e.nextElement().toString();
            pageURL.append(parameter);
            pageURL.append("=");
            pageURL.append(req.getParameter(parameter));
            pageURL.append("&");
        }

        return pageURL.toString();
    }

    /**
     * Adds the current page URL to session in a list (history)
     */
    public void saveCurrentPageURL()
    {
        // Get the current page URL where we come from
        String url = getCurrentPageURL();
        String pID = getMainFramePage();
        Object h = session.getAttribute("history");
        StringBuffer oldHistory = new StringBuffer("");
	if (h != null)
		oldHistory.append(h.toString());
        if (pID.equals(String.valueOf(10)) || pID.equals(String.valueOf(3)) )
        {
            oldHistory = new StringBuffer(url);
            if (!oldHistory.toString().contains("pageID=10") && !oldHistory.toString().contains("pageID="))
            {
                oldHistory.append("pageID=");
                oldHistory.append(10);
                oldHistory.append("&");
            }
            oldHistory.append("\n");
        } else {

            // The URL is appended only when the request carries more than one parameter.
            if (req.getParameterMap().size() > 1)
            {
                oldHistory.append(url);
                oldHistory.append("\n");
            }

            // When rebuilding, the first line is kept, followed by later lines up to and including
            // the first one equal to the current URL. For example, A,B,C with B appended again
            // becomes A,B, so revisiting a page cuts the history back to it.
            String[] temp = (oldHistory.toString().split("\n"));
            StringBuffer newHistory = new StringBuffer(temp[0]);
            if (!newHistory.toString().contains("pageID=10") && !oldHistory.toString().contains("pageID="))
            {
                newHistory.append("pageID=");
                newHistory.append(10);
                newHistory.append("&");
            }
            newHistory.append("\n");
            for (int i = 1; i < temp.length; i++)
            {
                    newHistory.append(temp[i]);
                    newHistory.append("\n");
                    if (temp[i].equals(url))
                    {
                        break;
                    }
            }
            oldHistory = newHistory;
        }
        session.setAttribute("history", oldHistory);
    }

    /**
     * Returns saved history URL
     * @return
     */
    public String getSavedPreviousPageURL()
    {
        String history = session.getAttribute("history").toString();
        String[] temp = (history.split("\n"));
        String url = getCurrentPageURL();
        String previousPage = "";

        /* If we come back to front page (from clicking logo or "home" for example): 2 lines inside temp array ==>
         * 1. URL to another page
         * 2. front page
         * We need to return the URL to another page (i.e. the previous page entry)
         */
        for (int i = 0; i < temp.length; i++)
        {
            if (temp[i].equals(url))
            {
                if (temp.length > 1 && i > 0)
                {
                    previousPage = temp[i - 1];
                }
            } else {
                if (temp.length == 2) // Let's assume here that this will get only "front page" and "one url entry"
                {
                    previousPage = temp[0];
                    break;
                } else {
                    previousPage = temp[i];
                }
            }
        }
        return previousPage;
    }

    /**
     * From where it all comes together.
     * @return
     */
    public HttpServletRequest getHttpServletRequest()
    {
        return req;
    }

    /**
    * @return the current response
    */
    public HttpServletResponse getHttpServletResponse()
    {
        return res;
    }

    /**
     * Get value of theme setting with given key.
     * @param key
     * @return the value of the theme setting with given key
     */

    public String getThemeSetting(String key)
    {
        return getThemeObject().getSetting(key).getValue();
    }

    /**
     * The key must be present among the options, because the Option is dereferenced without a
     * check.
     */
    public String getOption(String key)
    {
        return options.get(key).getValue();
    }

    public FrameSetInfo getFrameSetInfo()
    {
        return frameSetInfo;
    }


    public ClientTypeBean getClientType()
    {
        return clientType;
    }

    public TargetInfo getTargetInfo()
    {
        return targetInfo;
    }


    public ProductGroup getCurrentGroup()
    {
        return currentGroup;
    }

    public ProductVariation getCurrentProduct()
    {
        return currentProduct;
    }

    /**
     * Stores a message for a "usermessage" variable in the session,
     * to be read once by consumeFreeHTMLVariableMessage.
     */
    public void addFreeHTMLVariableMessage(String variableName, String s)
    {
        if (!variableName.startsWith("usermessage"))
        {
            throw new IllegalArgumentException("Variable names should begin with text 'usermessage'");
        }
        session.setAttribute(getVariableSessionKey(variableName), s);
    }

    /**
     * Read-once: a found message is removed from the session. Names without the "usermessage"
     * prefix always give null and leave the session untouched.
     */
    public String consumeFreeHTMLVariableMessage(String variableName)
    {
        if (variableName.startsWith("usermessage"))
        {
            String s = (String)session.getAttribute(getVariableSessionKey(variableName));
            if (s != null)
            {
                session.removeAttribute(getVariableSessionKey(variableName));
                return s;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private String getVariableSessionKey(String variableName)
    {
        return "ClientInfo.freeHTMLVariableMessage." + variableName;
    }

    public CurrencyFormat getCurrencyFormat()
    {
        return currency;
    }

    public List<Basket> getBaskets()
    {
        return baskets;
    }

    public Customer getCustomer()
    {
        return customer;
    }

    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }

    /**
     * Item for giving information of currently user selected paging element to the FreeHtmlTemplate
     * @return
     */
    public FreeHtmlTemplateContent getFreeHtmlTemplateContentWriter()
    {
        // Created lazily on first use and then reused for the rest of this request's ClientInfo.
        if (freeHtmlTemplateContentWriter == null)
        {
            freeHtmlTemplateContentWriter = new FreeHtmlTemplateContent(this);
        }
        return freeHtmlTemplateContentWriter;
    }

    public ProductVariator getProductVariator()
    {
        return productVariatorHolder;
    }

    /**
     * Only the object is replaced. getTheme() keeps the id resolved in the constructor, and
     * clientType, frameSetInfo and targetInfo keep the theme object they were built with.
     */
    public void setThemeObject(Theme theme)
    {
        this.themeObject = theme;
    }
}
