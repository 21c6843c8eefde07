/*
 * Handles a sign-in arriving from ProCountor, either logging in the matching shop customer or
 * registering one and then logging them in. doGet checks the required request parameters, loads
 * the ProCountor settings of the shop database, and compares the shop id and an MD5 checksum built
 * by getHash and hashOk. A customer is found by an id that getCustomerId builds from the e-invoice
 * address and username. If there is no such customer, doLoginPage shows a form whose hidden fields
 * repeat the request, so the resubmitted request passes the same checks and adds a user id and
 * password. Each step runs only while the shared ok flag is true, so the first failing step sends
 * its response and later steps are skipped.
 */
package jalnotia.integrations.procountor.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.event.CustomerCreatedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.integrations.procountor.ProcountorConfiguration;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.tools.template.Template;
import jalnotia.util.MD5;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This page is used when logging in through ProCountor.
 *
 */
public class ProcountorLogin extends HttpServlet implements ParameterInitializer {
    
    /**
     * Records failed session logins and any exception that ends request processing with a 500
     * response.
     */
    private static Logger logger = Logger.getLogger(ProcountorLogin.class);
    
    /**
     * Names of the parameters ProCountor must send; doGet rejects the request with 400 when any of
     * these or the shop id is missing.
     */
    private static String ORGANIZATION = "organization";
    private static String E_INVOICE_ADDRESS = "e_invoice_address";
    private static String USERNAME = "username";
    private static String HASH = "hash";
    
    /**
     * Compared with the ProCountor id stored in the shop's configuration.
     */
    private static String PROCOUNTOR_SHOP_ID = "id";
    
    /**
     * Optional profile fields, copied into the answers of a newly created customer and carried
     * through the login form as hidden inputs.
     */
    private static String COMPANY = "company";
    private static String LAST_NAME = "last_name";
    private static String FIRST_NAME = "first_name";
    private static String STREET = "street";
    private static String POSTAL_CODE = "postal_code";
    private static String CITY = "city";
    private static String COUNTRY = "country";
    private static String PHONE = "phone";
    private static String GSM = "gsm";
    private static String FAX = "fax";
    private static String EMAIL = "email";
    private static String DIRECT_MARKETING = "direct_marketing";
    
    /**
     * Credentials the user types on the login page; they are present only after that form has been
     * submitted.
     */
    private static String USER_ID = "user_id";
    private static String USER_PASSWORD = "user_password";
    
    /**
     * (non-Javadoc)
     * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
     */
    public void initParameters(ParameterManager pm) {
        // Every name is registered with type code 0 and an empty-string default, except
        // direct_marketing, so a missing optional field reads as empty rather than failing.
        pm.addParameter(ORGANIZATION, 0, "");
        pm.addParameter(E_INVOICE_ADDRESS, 0, "");
        pm.addParameter(USERNAME, 0, "");
        pm.addParameter(HASH, 0, "");
        
        pm.addParameter(PROCOUNTOR_SHOP_ID, 0, "");
        
        pm.addParameter(COMPANY, 0, "");
        pm.addParameter(LAST_NAME, 0, "");
        pm.addParameter(FIRST_NAME, 0, "");
        pm.addParameter(STREET, 0, "");
        pm.addParameter(POSTAL_CODE, 0, "");
        pm.addParameter(CITY, 0, "");
        pm.addParameter(COUNTRY, 0, "");
        pm.addParameter(PHONE, 0, "");
        pm.addParameter(GSM, 0, "");
        pm.addParameter(FAX, 0, "");
        pm.addParameter(EMAIL, 0, "");
        // Registered with type code 1 and an Integer 0 default because doGet reads it with getInt
        // and compares it to 1.
        pm.addParameter(DIRECT_MARKETING, 1, new Integer(0));
        
        pm.addParameter(USER_ID, 0, "");
        pm.addParameter(USER_PASSWORD, 0, "");
    }
    
    /**
     * (non-Javadoc)
     * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // Wraps the request so that values are read against the names and defaults set in
            // initParameters.
            ParameterManager parameters = new ParameterManager(this, req);
            
            // check that organization, e_invoice_address, username, hash and procountor id were given in request
            boolean ok = true;
            // Only the first missing parameter is reported; once ok is false the later checks are
            // skipped, so sendError is not called twice.
            if (ok && !parameters.wasGiven(ORGANIZATION)) {
                ok = false;
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, ORGANIZATION + " parameter required.");
            }
            if (ok && !parameters.wasGiven(E_INVOICE_ADDRESS)) {
                ok = false;
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, E_INVOICE_ADDRESS + " parameter required.");
            }
            if (ok && !parameters.wasGiven(USERNAME)) {
                ok = false;
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, USERNAME + " parameter required.");
            }
            if (ok && !parameters.wasGiven(HASH)) {
                ok = false;
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, HASH + " parameter required.");
            }
            if (ok && !parameters.wasGiven(PROCOUNTOR_SHOP_ID)) {
                ok = false;
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, PROCOUNTOR_SHOP_ID + " parameter required.");
            }
            
            // determine domain by organization
            String dbName = null;
            if (ok) {
                // A null database name gives a 404.
                dbName = getDBName(parameters.getString(ORGANIZATION));
                if (dbName == null) {
                    ok = false;
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, "organization not found, check organization name.");
                }
            }
            
            // get org_id and secret key
            DBModel model = null;
            ProcountorConfiguration configuration = null;
            if (ok) {
                // The model is kept for the event and the final redirect; the configuration
                // supplies the ProCountor id, secret key, login template and texts.
                model = DBModel.getInstance(dbName);
                configuration = new ProcountorConfiguration(model);
            }
            
            // then check the hash and our id (procountor shop id gotten from doGet parameters)
            if (ok && (configuration.getProcountorId().equals("") || configuration.getSecretKey().equals(""))) {
                ok = false;
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "This organization doesn't have the required ProCountor information filled.");
            }
            // An empty stored id or key was already rejected above, so from here the request must
            // carry exactly the stored shop id.
            if (ok) {
                String ourId = configuration.getProcountorId();
                ok = ourId.equals(parameters.getString(PROCOUNTOR_SHOP_ID));
                if (!ok) {
                    res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Procountor Shop id values don't match.");
                }
            }
            if (ok) {
            	String secretKey = configuration.getSecretKey();
                // Recomputes the checksum from organization, e-invoice address, username and the
                // secret key and compares it with the hash parameter.
                ok = hashOk(parameters, secretKey);
                if (!ok) {
                	String errorMsg = "checksum doesn't match. ";
                    res.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
                }
            }
            
            // check if we are on the address, redirect if not
            if (ok) {
                // If the request did not arrive under the shop's client URL, the same query is
                // re-sent there and the later steps, including the session login, run on that
                // redirected request.
                String uri = req.getRequestURL().toString();
                String client_url = ShopEngine.getClientURL(dbName);
                if (!uri.startsWith(client_url)) {
                    ok = false;
                    res.sendRedirect(client_url + "ProcountorLogin" + "?" + req.getQueryString());
                }
            }
            
            // check if customer exists, try creating new customer
            CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            Customer customer = null;
            if (ok) {
                // The customer number is the e-invoice address, an underscore and the username, so
                // the same ProCountor user always maps to the same customer.
                customer = customerManager.getCustomerByNumber(getCustomerId(parameters));
            }
            // An unknown customer with no user id yet gets the empty login form; after the form is
            // submitted, user_id is present and the else branch runs.
            if (ok && customer == null && !parameters.wasGiven(USER_ID)) {
                ok = false;
                doLoginPage(parameters, configuration, res, false);
            } else if (ok && customer == null && parameters.wasGiven(USER_ID)) {
                // check that login is free
                String userId = parameters.getString(USER_ID);
                String password = parameters.getString(USER_PASSWORD);
                if (password == null) password = "";
                
                // An empty user id or password, or a login already taken by another customer,
                // shows the form again with the in-use message.
                if (userId.equals("") || password.equals("") || customerManager.getCustomerByLogin(userId) != null) {
                    ok = false;
                    doLoginPage(parameters, configuration, res, true);
                } else {
                    // create customer
                    customer = new Customer(getCustomerId(parameters), new Account(userId, password));
                    // The new customer is saved before its answers are added.
                    customerManager.save(customer);
                    
                    // fill the answers
                    QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
                    QuestionCollection questions = questionManager.getQuestions();
                    Question firstNameQuestion = questions.getQuestionByType("first_name");
                    // This flag decides how the single name question is filled below.
                    boolean hasFirstNameQuestion = (firstNameQuestion != null) && firstNameQuestion.isCustomerEnabled();
                                
                    // Only customer-enabled questions get answers, and a question whose name
                    // matches no branch leaves value null and gets no answer.
                    for (Question question : questions) {
                        if (!question.isCustomerEnabled()) { continue; }
                        String value = null;
                        // With an enabled first_name question, name holds only the last name;
                        // otherwise both are joined, e.g. first "Ann" and last "Lee" give "Ann
                        // Lee".
                        if (question.getName().equals("name")) {
                            if (hasFirstNameQuestion) {
                                value = parameters.getString(LAST_NAME);
                            } else {
                                value = parameters.getString(FIRST_NAME)+" "+parameters.getString(LAST_NAME);
                            }
                        } else if (question.getName().equals("first_name")) {
                            value = parameters.getString(FIRST_NAME);
                        } else if (question.getName().equals("company")) {
                            value = parameters.getString(COMPANY);
                        } else if (question.getName().equals("e_invoice_address")) {
                            value = parameters.getString(E_INVOICE_ADDRESS);
                        } else if (question.getName().equals("street")) {
                            value = parameters.getString(STREET);
                        } else if (question.getName().equals("postal_code")) {
                            value = parameters.getString(POSTAL_CODE);
                        } else if (question.getName().equals("city")) {
                            value = parameters.getString(CITY);
                        } else if (question.getName().equals("country")) {
                            value = parameters.getString(COUNTRY);
                        } else if (question.getName().equals("phone")) {
                            value = parameters.getString(PHONE);
                        } else if (question.getName().equals("gsm")) {
                            value = parameters.getString(GSM);
                        } else if (question.getName().equals("fax")) {
                            value = parameters.getString(FAX);
                        } else if (question.getName().equals("email")) {
                            value = parameters.getString(EMAIL);
                        } else if (question.getName().equals("direct_marketing")) {
                            // Only the value 1 becomes "true"; 0, the default, or any other number
                            // becomes "false".
                            if (parameters.getInt(DIRECT_MARKETING) == 1) {
                                value = (Boolean.valueOf(true)).toString();
                            } else {
                                value = (Boolean.valueOf(false)).toString();
                            }
                        }
                        if (value != null) {
                            customer.addAnswer(new CustomerAnswer(question, value));
                        }
                    }
                    
                    // Announces the new customer, identified by database name and customer number,
                    // once its answers have been added.
                    EventInvoker.getInstance().invokeEvent(
                        new CustomerCreatedEvent(model.getDatabaseName(), customer.getNumber())
                    );
                }
            }
            
            // log in
            if (ok) {
                try {
                    // Binds the customer to the session; a failure here gives a 500 and skips the
                    // redirect.
                    PasswordTemplate.logCustomer(req.getSession(), customer);
                } catch (Exception e) {
                    logger.error("Problem when logging in a customer", e);
                    ok = false;
                    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not log in.");
                }
            }
            
            // redirect to the right place
            if (ok) {
                ThemeManager themeManager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
                // Built from the default theme, not the customer's, to decide whether the shop
                // runs inside a frameset.
                ClientTypeBean cType = new ClientTypeBean(themeManager, themeManager.getDefaultTheme());
                
                if (cType.isInFrameset()) {
                    res.sendRedirect(cType.getFramesetURL());
                } else {
                    Theme theme = null;
                    
                    // The theme is chosen in order: the customer's own theme id, then the primary
                    // group's theme, then none.
                    Long themeId = customer.getThemeId();
                    if (themeId != null) {
                        theme = themeManager.getTheme(themeId);
                    }
                    
                    if (theme == null && customer.getPrimaryGroup() != null) {
                        theme = customer.getPrimaryGroup().getTheme();
                    }
                    
                    // With no theme found, the theme parameter is sent empty.
                    res.sendRedirect(ShopEngine.getClientURL(model) + "PublishedService?theme=" + (theme == null ? "" : theme.getId().toString()));
                }
            }
        } catch (Exception e) {
            logger.error("Some problem during page processing", e);
            // Any exception not caught earlier ends the request with a generic 500 response.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "internal server error.");
        }
    }

    /**
     * (non-Javadoc)
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(req, res);
    }


    /**
     * Display the login/register page.
     *
     * @param parameters ParameterManager with parameter values to use
     * @param configuration ProCountor configuration providing the template and texts
     * @param res HttpServletResponse
     * @param userIdInUseError true if displaying error about user id being already in use
     * @throws IOException
     */
    private void doLoginPage(ParameterManager parameters, ProcountorConfiguration configuration, HttpServletResponse res, boolean userIdInUseError) throws IOException {
        
        // get template file and construct and display page
        ElementContainer formstart = new ElementContainer()
            .addElement("<form action=\"ProcountorLogin\" method=\"get\">\n")
            .addElement(parameters.getInput("hidden", ORGANIZATION))
            .addElement(parameters.getInput("hidden", E_INVOICE_ADDRESS))
            .addElement(parameters.getInput("hidden", USERNAME))
            .addElement(parameters.getInput("hidden", HASH))
            .addElement(parameters.getInput("hidden", PROCOUNTOR_SHOP_ID))
            .addElement(parameters.getInput("hidden", COMPANY))
            .addElement(parameters.getInput("hidden", LAST_NAME))
            .addElement(parameters.getInput("hidden", FIRST_NAME))
            .addElement(parameters.getInput("hidden", STREET))
            .addElement(parameters.getInput("hidden", POSTAL_CODE))
            .addElement(parameters.getInput("hidden", CITY))
            .addElement(parameters.getInput("hidden", COUNTRY))
            .addElement(parameters.getInput("hidden", PHONE))
            .addElement(parameters.getInput("hidden", GSM))
            .addElement(parameters.getInput("hidden", FAX))
            .addElement(parameters.getInput("hidden", EMAIL))
            .addElement(parameters.getInput("hidden", DIRECT_MARKETING));
        
        // The page layout comes from the login template stored in the ProCountor configuration.
        Template template = Template.createTemplate(configuration.getLoginTemplate());
        
        // The template names its variables without the surrounding dollar signs, so each tag is
        // stripped by rmTag first.
        template.setVariable(rmTag("$FORM_START$"), formstart.toString());
        template.setVariable(rmTag("$FORM_END$"), "</form>");
        // These inputs are built from the submitted values, so a rejected user id reappears in the
        // form.
        template.setVariable(rmTag("$NAME$"), parameters.getInput("text", USER_ID).toString());
        template.setVariable(rmTag("$PASSWORD$"), parameters.getInput("password", USER_PASSWORD).toString());
        
        // Without an error the in-use variable is never set.
        if (userIdInUseError) {
            template.setVariable(rmTag("$IN_USE_MESSAGE$"), configuration.getUserIdInUseMessage());
        }
        
        template.setVariable(rmTag("$SUBMIT$"), (new Input()).setType("submit").setValue(configuration.getSubmitLabel()).toString());
        
        template.write();
        
        res.setContentType(ShopEngine.getContentType());
        
        // The writer is flushed and closed after the page, ending the response.
        PrintWriter out = res.getWriter();
        out.println(template.toString());
        out.flush();
        out.close();
    }
    
    /**
     * Transforms a template style variable into form that the template parser can process.
     *
     * @param tag tag to transform
     * @return transformed tag
     */
    private String rmTag(String tag) {
        // Drops the first and last character, e.g. "$NAME$" (length 6) becomes substring(1, 5),
        // "NAME".
        return tag.substring(1, tag.length()-1);
    }
    
    
    /**
     * Returns customer id as E-Invoice address + "_" + username.
     *
     * @param parameters ParameterManager containing the needed values
     * @return id
     */
    private String getCustomerId(ParameterManager parameters) {
        // For example e-invoice address "123" and username "bob" give "123_bob".
        return parameters.getString(E_INVOICE_ADDRESS)+"_"+parameters.getString(USERNAME);
    }
    
    /**
     * Builds MD5 hash from passed parameters and secret key.
     *
     * @param parameters The passed parameters.
     * @param secretKey The procountor shared secret key.
     * @return upper case MD5 hash
     */
    private String getHash(ParameterManager parameters, String secretKey) {
        // Null arguments fail fast with a message instead of an exception inside the string
        // building.
        if (parameters == null) { throw new NullPointerException("parameters were null."); }
        if (secretKey == null) { throw new NullPointerException("secretKey was null."); }
        StringBuffer valueString = new StringBuffer();
        
        // Each value is trimmed and the four parts are joined with "&" in this order, e.g.
        // "acme&123&bob&k" for organization "acme", address "123", username "bob" and key "k".
        valueString.append(parameters.getString(ORGANIZATION).trim());
        valueString.append("&"+parameters.getString(E_INVOICE_ADDRESS).trim());
        valueString.append("&"+parameters.getString(USERNAME).trim());
        valueString.append("&"+secretKey.trim());
        
        // Upper-cased so that the comparison in hashOk matches an upper-case hex checksum.
        return MD5.getAsString(valueString.toString()).toUpperCase();
    }
    
    /**
     * Checks that hash that was included in the request is the one ProCountor is expected to
     * send, returns true if seems to be, otherwise false.
     *
     * @param parameters The passed parameters.
     * @param secretKey The procountor shared secret key.
     * @return true if hash matched, false otherwise.
     */
    private boolean hashOk(ParameterManager parameters, String secretKey) {
        // The hash is computed before the null checks, so getHash runs on every call.
        String hash = parameters.getString(HASH);
        String result = getHash(parameters, secretKey);
        if (hash == null) { return false; }
        if (result == null) { return false; }
        // The comparison is exact and case-sensitive, so a lower-case hash from the request does
        // not match.
        return hash.equals(result);
    }
    
    /**
     * Returns the db name for the organization.
     *
     * @param organization The ProCountor "organization" string
     * @return db name
     */
    private String getDBName(String organization) {
        
        // the shop's own database (the one this shop application serves)
        return ManagerFactoryLocator.getManagerFactory().getDatabaseName();
    }

}
