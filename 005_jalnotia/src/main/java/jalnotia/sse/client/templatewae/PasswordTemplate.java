/*
 * Renders a customer login or logout form as a page element and runs the customer session
 * lifecycle: checking a submitted password, remember-me cookie login, password recovery requests,
 * logout, and moving session baskets into the customer's account. Login state is a session
 * attribute named LOGGED_IN_SESSION_KEY plus "." plus a database name, holding the customer
 * number, while ClientInfo separately carries the current Customer object. checkCustomer is the
 * login entry point; it calls logCustomer, which may log out a different customer first, then
 * applies the customer's theme, merges baskets and may issue a login cookie. The getters and
 * setters store their values in the inherited settings object's generic slots.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.event.EventInvoker;
import jalnotia.event.ForgottenPasswordEvent;
import jalnotia.orders.Basket;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.valuesource.PasswordValueSource;
import jalnotia.sse.client.valuesource.RestorableBasketValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.customer.domain.AccountCookie;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Template element for the login and logout box; its HTML and button texts live in the inherited
 * settings, and its static methods handle login, logout and cookie state for a request.
 */
public class PasswordTemplate extends TemplateWAE implements ElementData,
        ClientCSSTags {
    /**
     * Shared by the instance and static methods; the cookie and template lookup paths report their
     * failures here.
     */
    private static Logger logger = Logger.getLogger(PasswordTemplate.class);

    /**
     * Resolved by getResourceAsStream relative to this class's package, not the classpath root.
     */
    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_password.properties";

    /**
     * Request parameter names read by checkCustomer and sendCustomerPassword.
     */
    public static final String CUSTOMER_USER_NAME = "customerUserName";
    public static final String CUSTOMER_PASSWD = "customerPassword";
    public static final String CUSTOMER_LOGIN_FAIL_URL = "customerLoginFailedURL";
    /**
     * Prefix only; the session attribute name adds "." and a database name, so each database keeps
     * its own login.
     */
    public static final String LOGGED_IN_SESSION_KEY = "customer.logged.in";
    public static final String PASSWORD_SEND_BUTTON = "password_send_button";
    public static final String LOGIN_BUTTON = "login_button";
    public static final String CUSTOMER_REMEMBER = "customer_automatic_login";
    /**
     * Session attribute holding one notification code; the constants below it are its possible
     * values.
     */
    public static final String LOGIN_NOTIFICATIONS = "login_notifications";
    public static final String CUSTOMER_LOGIN_FAILED = "customer_login_failed";
    public static final String PASSWORDRECOVERY_USERNAME_NEEDED = "password_recovery_username_needed";
    public static final String USERNAME_NEEDED = "username_needed";
    public static final String NON_EXISTING_USERNAME = "non_existing_username";
    public static final String PASSWORD_REQUEST_FAILED = "password_request_failed";
    public static final String PASSWORD_REQUESTED_SENT = "password_requested_sent";

    /**
     * Session attribute set by sendCustomerPassword to SENT_OK or SENT_FAILED, apart from the
     * LOGIN_NOTIFICATIONS code.
     */
    public static final String PASSWORD_SENT = "password_sent_result";

    public static final String SENT_OK = "sent_ok";
    public static final String SENT_FAILED = "sent_failed";

    /**
     * Inits this template with default values.
     * 
     * @throws IOException
     *             If an exception occurred during initialisation.
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        Properties defaults = new Properties();
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream(
                    DEFAULT_TEMPLATE_RESOURCE);
            // The finally block closes the stream even if load throws, and skips close when no
            // stream was opened.
            defaults.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // A key missing from the resource yields null, which is passed straight to the setter.
        this.setLoginHtml(defaults.getProperty("login.html"));
        this.setLogoutHtml(defaults.getProperty("logout.html"));
        this.setLoginButton(defaults.getProperty("login.button"));
        this.setLogoutButton(defaults.getProperty("logout.button"));
        this.setRestoreButton(defaults.getProperty("passwordrecovery.button"));
    }

    /**
     * Picks the view from the Customer held in ClientInfo, not from the session attribute: logout
     * form when one is set, login form otherwise.
     */
    public String printLogger(ClientInfo info, TargetInfo targetInfo,
            CurrencyFormat cFormat) throws Exception {

        Customer customer = getLoggedCustomer(info);
        if (customer != null) {
            return printLogout(info, targetInfo, cFormat, customer);
        } else {
            return printLogin(info, targetInfo, cFormat);
        }
    }

    /**
     * Builds the login form: a hidden "file" field with the page type of the target, and a hidden
     * "login_waeid" with this element's id, which getTemplate reads on the next request to find
     * this template again.
     */
    private String printLogin(ClientInfo info, TargetInfo targetInfo,
            CurrencyFormat cFormat) throws Exception {

        Form form = ElementPrinter.getForm(info, "customerLoginForm").addElement(
                new Input().setType("hidden").setName("file").setValue(
                        ElementPrinter.getPageType(targetInfo.getAllTarget())));
        form.setClass("LoginForm");

        form.addElement(new Input().setType("HIDDEN").setName("login_waeid")
                .setValue(String.valueOf(getElement().getId())));
        form.setTarget(targetInfo.getAllTarget());
        form.setTarget(targetInfo.getAllTarget());

        // The login markup is the settings' start HTML, filled first with free HTML content and
        // then with variables from a PasswordValueSource that has no customer.
        Template logger = Template.createTemplate(this.settings.getStartHtml());

        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(logger,
                cFormat);

        PasswordValueSource pvSource = new PasswordValueSource(this.getElement(),
                info, this, null);
        logger.setVariablesFromSource(pvSource);
        // write must run before toString so the filled markup, not the raw template, is added to
        // the form.
        logger.write();
        form.addElement(logger.toString());

        return form.toString();
    }

    /**
     * Same form layout as printLogin, but it uses the end HTML and passes the logged customer to
     * the value source so customer data can be shown.
     */
    private String printLogout(ClientInfo info, TargetInfo targetInfo,
            CurrencyFormat cFormat, Customer customer) throws Exception {

        Form form = ElementPrinter.getForm(info, "customerLogoutForm").addElement(
                new Input().setType("hidden").setName("file").setValue(
                        ElementPrinter.getPageType(targetInfo.getAllTarget())));
        form.setClass("LogoutForm");
        form.addElement(new Input().setType("HIDDEN").setName("login_waeid")
                .setValue(String.valueOf(getElement().getId())));
        form.setTarget(targetInfo.getAllTarget());

        Template logger = Template.createTemplate(this.settings.getEndHtml());
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(logger,
                cFormat);
        PasswordValueSource pvSource = new PasswordValueSource(this.getElement(),
                info, this, customer);
        logger.setVariablesFromSource(pvSource);
        logger.write();
        form.addElement(logger.toString());

        return form.toString();
    }

    /**
     * Each accessor pair maps a login setting onto a generic settings slot: personal data text is
     * the save button, registration text the delete item button, logout URL the add button, login
     * URL the search query.
     */
    public String getPersonalDataLinkText() {
        return this.settings.getSaveButton();
    }

    public void setPersonalDataLinkText(String text) {
        this.settings.setSaveButton(text);
    }

    public String getRegistrationLinkText() {
        return this.settings.getDeleteItemButton();
    }

    public void setRegistrationLinkText(String text) {
        this.settings.setDeleteItemButton(text);
    }

    public String getLogoutRedirectUrl() {
        return this.settings.getAddButton();
    }

    public void setLogoutRedirectUrl(String url) {
        this.settings.setAddButton(url);
    }

    public String getLoginRedirectUrl() {
        return this.settings.getSearchQuery();
    }

    public void setLoginRedirectUrl(String url) {
        this.settings.setSearchQuery(url);
    }

    /**
     * Kept as a string; isLoginDontRedirect treats only "true", in any case, as enabled and
     * anything else or null as false.
     */
    public String getLoginDontRedirect() {
        return this.settings.getAddAllButton();
    }

    public void setLoginDontRedirect(String isRedirectDisabled) {
        this.settings.setAddAllButton(isRedirectDisabled);
    }

    public String getLogoutButton() {
        return this.settings.getDeleteAllButton();
    }

    public void setLogoutButton(String logoutButton) {
        this.settings.setDeleteAllButton(logoutButton);
    }

    public String getRestoreButton() {
        return this.settings.getRestoreButton();
    }

    public void setRestoreButton(String restoreButton) {
        this.settings.setRestoreButton(restoreButton);
    }

    public String getLoginButton() {
        return this.settings.getUpdateButton();
    }

    public void setLoginButton(String loginButton) {
        this.settings.setUpdateButton(loginButton);
    }

    public String getLoginHtml() {
        return this.settings.getStartHtml();
    }

    public void setLoginHtml(String loginHtml) {
        this.settings.setStartHtml(loginHtml);
    }

    public String getLogoutHtml() {
        return this.settings.getEndHtml();
    }

    public void setLogoutHtml(String logoutHtml) {
        this.settings.setEndHtml(logoutHtml);
    }

    /**
     * Empties the current session's basket and refreshes ClientInfo's baskets, then removes the
     * remember-me cookie both in the browser (max age 0, sent back on the response) and on the
     * account, and finally drops the session login attribute.
     */
    public static void logoutCustomer(ClientInfo info) throws Exception {
        OrderSession oSession = info.getPersister().getOrderSession();
        oSession.emptyBasket(info.getSessionID());
        info.refreshBaskets();
        Cookie loginCookie = getLoginCookie(info.getHttpServletRequest());
        if (loginCookie != null) {
            loginCookie.setMaxAge(0);
            info.getHttpServletResponse().addCookie(loginCookie);
            CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            // The cookie value identifies the account; the matching AccountCookie is removed so
            // the old value can no longer log anyone in.
            Customer customer = manager.getCustomerByCookie(loginCookie.getValue());
            if (customer != null) {
                customer.getAccount().removeCookie(customer.getAccount().getAccountCookie(loginCookie.getValue()));
            }
        }
        info.getSession().removeAttribute(
                LOGGED_IN_SESSION_KEY + "." + info.getDatabase());
    }

    /**
     * Only checks whether the attribute exists; it does not load the customer or check that the
     * number is still valid.
     */
    public static boolean customerLoggedIn(ClientInfo info) {
        if (info.getSession().getAttribute(
                LOGGED_IN_SESSION_KEY + "." + info.getDatabase()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the session holds no customer number; otherwise the customer manager looks
     * the number up, and its result is returned unchanged.
     */
    public static Customer getLoggedCustomer(HttpSession session) {
        String customerNumber = (String) session.getAttribute(LOGGED_IN_SESSION_KEY
                + "."
                + ManagerFactoryLocator.getManagerFactory().getDatabaseName());
        if (customerNumber == null) {
            return null;
        }
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        return manager.getCustomerByNumber(customerNumber);
    }

    /**
     * Reads only ClientInfo; logCustomer(ClientInfo, Customer) sets both this and the session
     * attribute so the two lookups agree.
     */
    public static Customer getLoggedCustomer(ClientInfo info) {
        return info.getCustomer();
    }

    /**
     * Stores the customer number rather than the object and records a visit on the account each
     * time it is called.
     */
    public static void logCustomer(HttpSession session, Customer customer) {
        session.setAttribute(LOGGED_IN_SESSION_KEY + "."
                + ManagerFactoryLocator.getManagerFactory().getDatabaseName(),
                customer.getNumber());
        customer.getAccount().reportVisit();
    }

    /**
     * Compares by id with equals, so two loaded copies of one customer count as the same; null on
     * either side throws.
     */
    private static boolean sameCustomer(Customer first, Customer second)
            throws Exception {
        if ((first == null) || (second == null)) {
            throw new IllegalArgumentException("null customers aren't customers");
        } else
            return first.getId().equals(second.getId());
    }

    /**
     * Logs a customer in for the request and session; a null customer is rejected before any state
     * changes.
     */
    public static void logCustomer(ClientInfo info,
            Customer identifiedCustomer) throws Exception {

        if (identifiedCustomer == null) {
            throw new IllegalArgumentException(
                    "logCustomer cannot be called with null customer reference");
        }
        Customer loggedCustomer = getLoggedCustomer(info);

        // Logging in again as the same customer returns here, so the visit, theme, baskets and
        // cookie are not processed twice.
        if (loggedCustomer != null) {
            if (sameCustomer(loggedCustomer, identifiedCustomer)) {
                // already logged in as this customer
                return;
            } else {
                // logging out previous user first, don't leave theme or basket
                // to show private information to another customer
                logoutCustomer(info);
            }
        }

        // Session attribute first, then ClientInfo, so both getLoggedCustomer variants return this
        // customer from here on.
        logCustomer(info.getSession(), identifiedCustomer);
        info.setCustomer(identifiedCustomer);
        // Theme choice: the customer's own theme id, else the primary group's theme, else none.
        // themeId stays 0 without a theme, and only a positive id is stored; theme id 7 gives
        // stored parameter "theme" = "7".
        int themeId = 0;

        Theme theme = null;

        if (identifiedCustomer.getThemeId() != null) {
            ThemeManager manager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
            theme = manager.getTheme(identifiedCustomer.getThemeId());
        }
        if (theme == null) {
            theme = (identifiedCustomer.getPrimaryGroup() != null) ? identifiedCustomer.getPrimaryGroup().getTheme()
                    : null;
        }

        if (theme != null) {
            themeId = theme.getId().intValue();
        }

        if (themeId > 0) {
            info.setStoredParameter("theme", themeId + "");
            info.setThemeObject(theme);
        }

        // move the baskets of the anonymous session over to the customer
        processCustomerBaskets(info, identifiedCustomer);

        // A cookie is issued only when the remember parameter is present, with any value, even
        // empty, and the request has no login cookie yet.
        if (info.getHttpServletRequest().getParameter(CUSTOMER_REMEMBER) != null
                && getLoginCookie(info.getHttpServletRequest()) == null) {
            CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();

            AccountCookie accCookie = manager.generateCookie(identifiedCustomer.getAccount());
            if (accCookie != null) {
                Cookie loginCookie = new Cookie(
                        "customer.login",
                        accCookie.getCookie());
                // Max age is in seconds, so Integer.MAX_VALUE keeps the cookie in the browser for
                // practical purposes indefinitely.
                loginCookie.setMaxAge(Integer.MAX_VALUE);
                info.getHttpServletResponse().addCookie(loginCookie);
                // The generated value is recorded on the account and saved, so getCustomerByCookie
                // can later resolve the browser's cookie.
                identifiedCustomer.getAccount().addCookie(accCookie);
                manager.save(identifiedCustomer);
            } else {
                logger.warn("failed to create unique cookie for customer automatic login");
            }
        }
    }

    /**
     * Runs only when the customer manager allows automatic login. A valid login cookie logs the
     * customer in and is rotated: the old value is removed from the account, a newly generated one
     * replaces it in the browser and the account, and the client is redirected to the base URL.
     */
    public static void logCustomerByCookie(ClientInfo info) throws Exception {

        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (manager.isAutomaticLoginAllowed()) {
            Cookie loginCookie = getLoginCookie(info.getHttpServletRequest());
            if (loginCookie != null) {
                Customer customer = manager.getCustomerByCookie(loginCookie.getValue());
                if (customer != null) {
                    AccountCookie accCookie = manager.generateCookie(customer.getAccount());
                    // If no new cookie value can be generated the customer is not logged in at
                    // all; only a warning is logged.
                    if (accCookie != null) {
                        logCustomer(info, customer);
                        customer.getAccount().removeCookie(
                                customer.getAccount().getAccountCookie(
                                        loginCookie.getValue()));
                        // The rotated cookie is added before sendRedirect because response headers
                        // can no longer be changed once the redirect commits the response.
                        loginCookie.setValue(accCookie.getCookie());
                        loginCookie.setMaxAge(Integer.MAX_VALUE);
                        info.getHttpServletResponse().addCookie(loginCookie);
                        info.getHttpServletResponse().sendRedirect(
                                info.encodeRedirectUrl(info.getBaseURL()));
                        customer.getAccount().addCookie(accCookie);
                        manager.save(customer);
                    } else {
                        logger.warn("failed to create unique cookie for customer auto-login");
                    }
                }
            }
        }
    }

    /**
     * Merges session baskets with the customer's stored baskets. When orders can be saved, saved
     * baskets are copied into a non-empty session or restored into an empty one, then saved,
     * restored and saved again; otherwise each session basket is recalculated against current
     * product data and saved.
     */
    private static void processCustomerBaskets(ClientInfo info, Customer customer)
            throws Exception {
        OrderSession oSession = info.getPersister().getOrderSession();
        ProductSession pSession = info.getPersister().getProductSession();
        ProductVariator variator = new ProductVariator(info);
        OrderManager omanager = ManagerFactoryLocator.getManagerFactory(
                info.getHttpServletRequest()).getOrderManager();
        boolean isSaveable = omanager.isSaveable();
        if (isSaveable) {
            if (!info.getBaskets().isEmpty()) {
                // copy the customer's restorable saved baskets into the
                // current session
                if (!oSession.findBasketsByCustomer(customer.getNumber()).isEmpty()) {
                    for (Basket orig : oSession.findBasketsByCustomer(customer.getNumber())) {
                        // Saved baskets whose product is no longer visible, or changed in a way
                        // that cannot be restored, are skipped rather than copied.
                        if (!RestorableBasketValueSource.productVisible(orig,
                                pSession, info)) {
                            continue;
                        }

                        if (RestorableBasketValueSource.productUnrestorablyChanged(
                                orig, pSession, info)) {
                            continue;
                        }
                        // The copy is rebuilt from the current product found by item code: id,
                        // name, VAT and the current theme are refreshed before its properties are
                        // recomputed.
                        Basket item = orig.unorderedClone();
                        Product p = pSession.findWithItemCode(
                                item.getItemCode()).getProduct();
                        item.setProductId(p.getId());
                        item.setProductName(p.getName());
                        item.setVat(p.getVat());
                        item.setTheme(new Integer(info.getTheme()));
                        // Clearing customer and parent and setting the session id turns the copy
                        // into a basket of this session, leaving the stored original untouched.
                        item.setCustomerId(null);
                        item.setParent(null);
                        item.setSessionId(info.getSessionID());
                        item.recomputeProperties(p, variator);
                        oSession.save(item);
                    }
                }
            } else {
                // no anonymous baskets => saved baskets must be restored
                ShoppingCartTemplate.restoreBaskets(customer, info);
            }
            // This save, restore, save sequence runs for both the empty and non-empty session
            // cases.
            oSession.saveBaskets(customer, info.getSessionID());
            ShoppingCartTemplate.restoreBaskets(customer, info);
            oSession.saveBaskets(customer, info.getSessionID());
        } else {
            for (Basket basket : info.getBaskets()) {
                // The product is reloaded by id so prices and variants reflect current data before
                // the basket is saved.
                basket.recomputeProperties(pSession.loadProduct(basket.getProductId()),
                        variator);
                oSession.save(basket);
            }
        }
    }

    /**
     * Handles a forgotten password request. Empty or missing user name sets
     * PASSWORDRECOVERY_USERNAME_NEEDED, an unknown login sets NON_EXISTING_USERNAME, and a known
     * one sets PASSWORD_REQUESTED_SENT. Only in the last case are SENT_OK and a
     * ForgottenPasswordEvent with database and customer number produced, and true returned;
     * otherwise SENT_FAILED is set and false returned.
     */
    public static boolean sendCustomerPassword(ClientInfo info) {
        String userid = info.getHttpServletRequest().getParameter(
                CUSTOMER_USER_NAME);
        Customer customer = null;
        
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (userid != null && !userid.equals("")) {
            customer = manager.getCustomerByLogin(userid);
            if (customer != null) {
                info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                        PASSWORD_REQUESTED_SENT);
            } else {
                info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                        NON_EXISTING_USERNAME);
            }
        } else {
            info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                    PASSWORDRECOVERY_USERNAME_NEEDED);
        }
        if (customer != null) {
            info.getSession().setAttribute(PASSWORD_SENT, SENT_OK);
            EventInvoker.getInstance().invokeEvent(
                    new ForgottenPasswordEvent(info.getDatabase(), customer.getNumber()));
            return true;
        }
        info.getSession().setAttribute(PASSWORD_SENT, SENT_FAILED);
        return false;
    }

    /**
     * Processes a login submission; the lookup runs with the raw user name parameter, which may be
     * null or empty.
     */
    public static void checkCustomer(ClientInfo info) throws Exception {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        Customer customer = manager.getCustomerByLogin(info.getHttpServletRequest().getParameter(
                PasswordTemplate.CUSTOMER_USER_NAME));
        // An empty, present user name sets USERNAME_NEEDED; later steps may still overwrite this
        // notification.
        if (info.getHttpServletRequest().getParameter(
                PasswordTemplate.CUSTOMER_USER_NAME) != null
                && info.getHttpServletRequest().getParameter(
                        PasswordTemplate.CUSTOMER_USER_NAME).equals("")) {
            info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                    USERNAME_NEEDED);
        }
        if (customer != null) {
            // Login needs a stored password, a non-empty submitted password matching it byte for
            // byte in UTF-8 via MessageDigest.isEqual, and a non-empty user name; any other case
            // sets CUSTOMER_LOGIN_FAILED.
            if (customer.getAccount().getPassword() != null
                    && info.getHttpServletRequest().getParameter(
                            PasswordTemplate.CUSTOMER_PASSWD) != null
                    && MessageDigest.isEqual(customer.getAccount().getPassword().getBytes(
                            StandardCharsets.UTF_8), info.getHttpServletRequest().getParameter(
                                    PasswordTemplate.CUSTOMER_PASSWD).getBytes(StandardCharsets.UTF_8))
                    && !info.getHttpServletRequest().getParameter(
                            PasswordTemplate.CUSTOMER_PASSWD).equals("")
                    && !info.getHttpServletRequest().getParameter(
                            PasswordTemplate.CUSTOMER_USER_NAME).equals("")) {

                PasswordTemplate.logCustomer(info, customer);
            } else {
                info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                        CUSTOMER_LOGIN_FAILED);
            }
            // The fail URL redirect happens whenever the parameter is present and isLocalUrl
            // accepts it, after either outcome of the password check.
            if (info.getHttpServletRequest().getParameter(
                    CUSTOMER_LOGIN_FAIL_URL) != null
                    && isLocalUrl(info.getHttpServletRequest(),
                            info.getHttpServletRequest().getParameter(
                                    CUSTOMER_LOGIN_FAIL_URL))) {
                info.getHttpServletResponse().sendRedirect(
                        info.getHttpServletRequest().getParameter(
                                CUSTOMER_LOGIN_FAIL_URL));
            }

        } else {
            // With no matching login, a remember-me cookie may still log the customer in; a
            // non-empty but unknown user name then sets CUSTOMER_LOGIN_FAILED.
            PasswordTemplate.logCustomerByCookie(info);
            if (info.getHttpServletRequest().getParameter(
                    PasswordTemplate.CUSTOMER_USER_NAME) != null
                    && !info.getHttpServletRequest().getParameter(
                            PasswordTemplate.CUSTOMER_USER_NAME).equals("")) {
                info.getSession().setAttribute(LOGIN_NOTIFICATIONS,
                        CUSTOMER_LOGIN_FAILED);
            }
            if (info.getHttpServletRequest().getParameter(
                    CUSTOMER_LOGIN_FAIL_URL) != null
                    && isLocalUrl(info.getHttpServletRequest(),
                            info.getHttpServletRequest().getParameter(
                                    CUSTOMER_LOGIN_FAIL_URL))) {
                info.getHttpServletResponse().sendRedirect(
                        info.getHttpServletRequest().getParameter(
                                CUSTOMER_LOGIN_FAIL_URL));
            }
        }
    }

    /**
     * Accepts relative URLs ("/shop/page": no scheme, no authority) and http or https URLs whose
     * host equals the request's server name case-insensitively; the port is not compared.
     * "//host/x" falls through to the host check, any other scheme such as "mailto:" is rejected,
     * and unparsable input returns false.
     */
    private static boolean isLocalUrl(HttpServletRequest req, String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            if (uri.getScheme() != null
                    && !"http".equalsIgnoreCase(uri.getScheme())
                    && !"https".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            return uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(req.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Reads the logout URL from the template named by the request's login_waeid; null when that
     * template cannot be found.
     */
    public static String getLogoutRedirectUrl(HttpServletRequest req,
            ClientInfo info) {
        PasswordTemplate template = getTemplate(req, info);
        if (template != null) {
            return template.getLogoutRedirectUrl();
        }
        return null;
    }

    public static String getLoginRedirectUrl(HttpServletRequest req,
            ClientInfo info) {
        PasswordTemplate template = getTemplate(req, info);
        if (template != null) {
            return template.getLoginRedirectUrl();
        }
        return null;
    }

    /**
     * Looks up the template the same way and parses its stored string; false when the template or
     * value is missing.
     */
    public static boolean isLoginDontRedirect(HttpServletRequest req,
            ClientInfo info) {
        PasswordTemplate template = getTemplate(req, info);
        if (template != null) {
            String value = template.getLoginDontRedirect();
            if (value != null) {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }

    /**
     * Finds the template element from the hidden login_waeid field written by the print methods. A
     * missing field returns null at once, a non-numeric id logs a warning and any other failure
     * logs an error; both return null.
     */
    private static PasswordTemplate getTemplate(HttpServletRequest req,
            ClientInfo info) {
        PasswordTemplate template = null;
        try {
            String waeID = req.getParameter("login_waeid");
            if (waeID == null)
                return null;
            ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
            Element element = themeMng.getElementById(Long.parseLong(waeID));
            template = themeMng.getPasswordTemplateWAE(element);
        } catch (NumberFormatException nfe) {
            logger.warn(
                    "logout request didn't contain a correct wae id", nfe);
        } catch (Exception sqle) {
            logger.error(
                    "Problem retrieving redirect url.", sqle);
        }
        return template;
    }

    /**
     * Returns the first cookie named "customer.login", or null when there is none; getCookies
     * returns null when the request carries no cookies, hence the check.
     */
    public static Cookie getLoginCookie(HttpServletRequest req) {
        if (req.getCookies() != null) {
            for (Cookie cookie : req.getCookies()) {
                if (cookie.getName().equals(
                        "customer.login")) {
                    return cookie;
                }
            }
        }
        return null;
    }
}
