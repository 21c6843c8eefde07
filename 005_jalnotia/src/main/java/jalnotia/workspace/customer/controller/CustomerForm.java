/*
 * Backs the customer edit screen. populate copies request parameters into typed fields and into a
 * map of question answers keyed by input name. reset fills the same fields in one of two ways: for
 * a new customer it proposes the next number and copies answers from an order; otherwise it loads
 * an existing customer found by id, list index, session-stored id or the first customer. validate
 * checks that login and number are not taken and that the password matches its confirmation. The
 * "new" config parameter read in init decides which branch reset and validate take, so init must
 * run before them.
 */
package jalnotia.workspace.customer.controller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.data.Page;
import jalnotia.mvc.domain.Config;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerForm extends Form {
    /**
     * Session key under which reset stores the id of the customer it loaded; reset reads it back
     * as a fallback when neither the request id nor an index yields a customer.
     */
    private static final String ATTR_STORED_ID = "jalnotia.workspace.customer.controller.CustomerForm.id";
    /**
     * Session key for the index that last located the customer in the filtered search result;
     * reset reuses it when the request carries no index.
     */
    private static final String ATTR_STORED_INDEX = "jalnotia.workspace.customer.controller.CustomerForm.index";
    private static final String ACCOUNT_LOGIN = "accountLogin";
    private static final String ACCOUNT_PASSWORD = "accountPassword";
    private static final String ACCOUNT_PASSWORD_CONFIRM = "accountPasswordConfirm";
    private static final String CONTACT_PERSON_ID = "contactPersonId";
    private static final String GROUP_IDS = "groupIds";
    private static final String ID = "id";
    private static final String INDEX = "index";
    private static final String NUMBER = "number";
    private static final String ORDER_ID = "orderId";
    private static final String PRIMARY_GROUP_ID = "primaryGroupId";
    private String accountLogin;
    private String accountPassword;
    private String accountPasswordConfirm;
    private Long contactPersonId;
    /**
     * One set instance, created in the constructor and cleared and refilled in place by populate
     * and reset.
     */
    private Set<Long> groupIds;
    private Long id;
    /**
     * Set from the "new" config parameter; true selects the new-customer branches of reset and
     * validate.
     */
    private boolean newCustomer;
    private String number;
    private Long orderId;
    /**
     * Answers keyed by question input name; only customer-enabled questions are written into it.
     */
    private Map<String, String> properties;
    private Long primaryGroupId;

    /**
     * The map and set are created here because populate and reset only clear and refill them and
     * never replace them.
     */
    public CustomerForm() {
        set(new HashMap<String, String>());
        setGroupIds(new HashSet<Long>());
    }
    private void addGroupId(Long groupId) {
        groupIds.add(groupId);
    }
    private Map<String, String> get() {
        return properties;
    }
    /**
     * Returns null for any input name that has no entry, including questions that are not
     * customer-enabled.
     */
    public String get(String property) {
        return get().get(property);
    }
    public String getAccountLogin() {
        return accountLogin;
    }
    public String getAccountPassword() {
        return accountPassword;
    }
    private String getAccountPasswordConfirm() {
        return accountPasswordConfirm;
    }
    public Long getContactPersonId() {
        return contactPersonId;
    }
    public Set<Long> getGroupIds() {
        return groupIds;
    }
    public Long getId() {
        return id;
    }
    public String getNumber() {
        return number;
    }
    public Long getOrderId() {
        return orderId;
    }
    public Long getPrimaryGroupId() {
        return primaryGroupId;
    }
    public static Long getStoredId(HttpServletRequest request) {
        return (Long)request.getSession().getAttribute(ATTR_STORED_ID);
    }
    public static Integer getStoredIndex(HttpServletRequest request) {
        return (Integer)request.getSession().getAttribute(ATTR_STORED_INDEX);
    }
    public void init(Config config) {
        super.init(config);
        // parseBoolean yields false for a missing value or anything other than "true" in any
        // letter case, so editing an existing customer is the default.
        setNewCustomer(Boolean.parseBoolean(config.getParameter("new")));
    }
    protected boolean isNewCustomer() {
        return newCustomer;
    }
    /**
     * Rebuilds every field from the request. A blank login or password becomes null, and an id
     * that fails to parse stays null. Group ids keep only parseable values, so submitted values
     * ["3", "x", "5"] give {3, 5}.
     */
    public void populate(HttpServletRequest request) {
        get().clear();
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question question : manager.getQuestions()) {
            if (! question.isCustomerEnabled()) {
                continue;
            }
            set(question.getInputName(), question.format(request.getParameterValues(question.getInputName()), null));
        }
        setAccountLogin(null);
        if (request.getParameter(ACCOUNT_LOGIN) != null
        && ! request.getParameter(ACCOUNT_LOGIN).equals("")) {
            setAccountLogin(request.getParameter(ACCOUNT_LOGIN));
        }
        setAccountPassword(null);
        if (request.getParameter(ACCOUNT_PASSWORD) != null
        && ! request.getParameter(ACCOUNT_PASSWORD).equals("")) {
            setAccountPassword(request.getParameter(ACCOUNT_PASSWORD));
        }
        // Unlike the password, the confirmation keeps empty strings, so validate compares a
        // non-null password with exactly what was sent.
        setAccountPasswordConfirm(request.getParameter(ACCOUNT_PASSWORD_CONFIRM));
        setContactPersonId(null);
        if (request.getParameter(CONTACT_PERSON_ID) != null) {
            try {
                setContactPersonId(Long.parseLong(request.getParameter(CONTACT_PERSON_ID)));
            } catch (NumberFormatException exception) {
                // expected if invalid id
            }
        }
        // Cleared in place so that groups deselected on the form are dropped.
        getGroupIds().clear();
        if (request.getParameter(GROUP_IDS) != null) {
            for (String groupIdString : request.getParameterValues(GROUP_IDS)) {
                try {
                    addGroupId(Long.parseLong(groupIdString));
                } catch (NumberFormatException exception) {
                    // expected if invalid id
                }
            }
        }
        setId(null);
        if (request.getParameter(ID) != null) {
            try {
                setId(Long.parseLong(request.getParameter(ID)));
            } catch (NumberFormatException exception) {
                // expected if invalid id
            }
        }
        setNumber(request.getParameter(NUMBER));
        setOrderId(null);
        if (request.getParameter(ORDER_ID) != null) {
            try {
                setOrderId(Long.parseLong(request.getParameter(ORDER_ID)));
            } catch (NumberFormatException ignored) {
            }
        }
        setPrimaryGroupId(null);
        if (request.getParameter(PRIMARY_GROUP_ID) != null) {
            try {
                setPrimaryGroupId(Long.parseLong(request.getParameter(PRIMARY_GROUP_ID)));
            } catch (NumberFormatException exception) {
                // expected if invalid id
            }
        }
    }
    /**
     * Prepares the form before display. In new mode it fills only the number and, from an order,
     * the answers. In edit mode it picks a customer, records its id and index in the session, and
     * copies the customer's values into every field.
     */
    public void reset(HttpServletRequest request) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (isNewCustomer()) {
            // A number already set is kept; a proposed number is still checked for uniqueness
            // later in validate.
            if (getNumber() == null) {
                setNumber(manager.peekNextCustomerNumber().toString());
            }
            // Without a parseable orderId that loads an order, the new-customer form carries only
            // the number.
            if (request.getParameter(ORDER_ID) == null) {
                return;
            }
            Long orderId = null;
            try {
                orderId = Long.parseLong(request.getParameter(ORDER_ID));
            } catch (NumberFormatException exception) {
                // expected if invalid id
            }
            if (orderId == null) {
                return;
            }
            OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
            Order order = orderManager.loadOrder(orderId);
            if (order == null) {
                return;
            }
            setOrderId(order.getId());
            QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            for (Question question : questionManager.getQuestions()) {
                if (! question.isCustomerEnabled()) {
                    continue;
                }
                String value = null;
                // Built-in questions take their answer from the order by type id and custom
                // questions by Answer object. Only non-null values are put, so other map entries
                // remain.
                if (! question.isCustom()) {
                    value = order.getAnswer(question.getTypeId());
                } else {
                    Answer answer = order.getAnswer(question);
                    if (answer != null) {
                        value = answer.getValue();
                    }
                }
                if (value != null) {
                    set(question.getInputName(), value);
                }
            }
            return;
        }
        // Lookup order: request id, request index, session index, session id, then the first of
        // all customers. For example, index=4 with no id queries the filtered search with the
        // values 1 and 4 and takes the single customer returned only if the result's page number
        // is 4.
        Long id = null;
        if (request.getParameter(ID) != null) {
            try {
                id = Long.parseLong(request.getParameter(ID));
            } catch (NumberFormatException exception) {
                // expected if invalid id
            }
        }
        Integer index = null;
        if (request.getParameter(INDEX) != null) {
            try {
                index = Integer.parseInt(request.getParameter(INDEX));
            } catch (NumberFormatException ignored) {}
        }
        Customer customer = null;
        if (id != null) {
            customer = manager.getCustomer(id);
        }
        if (customer == null) {
            // The request id did not resolve to a customer, so it must not be stored.
            id = null;
            if (index == null) {
                index = getStoredIndex(request);
            }
            if (index != null) {
                CustomerSearchForm searchForm = (CustomerSearchForm)getController().getForm(request, "customerSearchForm");
                Page<Customer> customers = manager.getCustomers(searchForm.getFilter(request), 1, index);
                // A customer is taken only when the returned page number equals the requested
                // index, so a different page returned by the manager is not used.
                if (customers.iterator().hasNext() && index == customers.getPage()) {
                    customer = customers.iterator().next();
                }
            }
        }
        if (customer == null) {
            // Cleared so the session does not keep an index that yielded no customer.
            index = null;
            id = getStoredId(request);
            if (id != null) {
                customer = manager.getCustomer(id);
            }
        }
        if (customer == null) {
            id = null;
            List<Customer> customers = manager.getCustomers();
            if (! customers.isEmpty()) {
                customer = customers.iterator().next();
            }
        }
        if (customer == null) {
            id = null;
        } else {
            id = customer.getId();
        }
        // Both are stored even when null; under the servlet API, storing null removes the
        // attribute.
        setStoredId(request, id);
        setStoredIndex(request, index);
        // When no customer exists at all, every field keeps the value it had before this call.
        if (customer != null) {
            get().clear();
            QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            for (Question question : questionManager.getQuestions()) {
                if (! question.isCustomerEnabled()) {
                    continue;
                }
                Answer answer = customer.getAnswer(question);
                if (answer != null) {
                    set(question.getInputName(), answer.getValue());
                }
            }
            setAccountLogin(customer.getAccount().getLogin());
            // Both password fields are emptied, so validate finds no password to confirm unless
            // the user types one.
            setAccountPassword(null);
            setAccountPasswordConfirm(null);
            setContactPersonId(customer.getContactPerson() == null ? null : customer.getContactPerson().getId());
            getGroupIds().clear();
            for (CustomerGroup group : customer.getGroups()) {
                addGroupId(group.getId());
            }
            setId(customer.getId());
            setNumber(customer.getNumber());
            setPrimaryGroupId(customer.getPrimaryGroup() == null ? null : customer.getPrimaryGroup().getId());
        }
    }
    private void set(Map<String, String> properties) {
        this.properties = properties;
    }
    private void set(String property, String value) {
        get().put(property, value);
    }
    private void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }
    private void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }
    private void setAccountPasswordConfirm(String accountPasswordConfirm) {
        this.accountPasswordConfirm = accountPasswordConfirm;
    }
    private void setContactPersonId(Long contactPersonId) {
        this.contactPersonId = contactPersonId;
    }
    private void setGroupIds(Set<Long> groupIds) {
        this.groupIds = groupIds;
    }
    protected void setId(Long id) {
        this.id = id;
    }
    private void setNewCustomer(boolean newCustomer) {
        this.newCustomer = newCustomer;
    }
    private void setNumber(String number) {
        this.number = number;
    }
    private void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
    private void setPrimaryGroupId(Long primaryGroupId) {
        this.primaryGroupId = primaryGroupId;
    }
    private static void setStoredId(HttpServletRequest request, Long id) {
        request.getSession().setAttribute(ATTR_STORED_ID, id);
    }
    private static void setStoredIndex(HttpServletRequest request, Integer index) {
        request.getSession().setAttribute(ATTR_STORED_INDEX, index);
    }
    /**
     * Validation depends on the mode. For an existing customer, a missing id or missing customer
     * gives one general failure and stops. Otherwise the login and number count as taken only when
     * they differ from the customer's own values. For example, keeping number "1007" unchanged
     * passes even though getCustomerByNumber would find the customer itself.
     */
    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (! isNewCustomer()) {
            if (getId() == null) {
                errors.reject(new Message("label.mvc_action_failure"));
                return errors;
            }
            Customer customer = manager.getCustomer(getId());
            if (customer == null) {
                errors.reject(new Message("label.mvc_action_failure"));
                return errors;
            }
            if (getAccountLogin() != null
            && ! getAccountLogin().equals(customer.getAccount().getLogin())
            && manager.getCustomerByLogin(getAccountLogin()) != null) {
                errors.rejectValue(ACCOUNT_LOGIN, new Message("label.customer_in_use", getAccountLogin()));
            }
            if (getNumber() == null || getNumber().equals("")) {
                errors.rejectValue(NUMBER, new Message("label.customer_nr_cant_be_empty"));
            } else if (! getNumber().equals(customer.getNumber())
            && manager.getCustomerByNumber(getNumber()) != null) {
                errors.rejectValue(NUMBER, new Message("label.customer_nr_in_use", getNumber()));
            }
        } else {
            // A null login, which populate makes from a blank one, skips the uniqueness lookup.
            if (getAccountLogin() != null
            && manager.getCustomerByLogin(getAccountLogin()) != null) {
                errors.rejectValue(ACCOUNT_LOGIN, new Message("label.customer_in_use", getAccountLogin()));
            }
            if (getNumber() == null || getNumber().equals("")) {
                errors.rejectValue(NUMBER, new Message("label.customer_nr_cant_be_empty"));
            } else if (manager.getCustomerByNumber(getNumber()) != null) {
                errors.rejectValue(NUMBER, new Message("label.customer_nr_in_use", getNumber()));
            }
        }
        // Runs in both modes. A null password skips the check, so a confirmation sent without a
        // password is accepted.
        if (getAccountPassword() != null
        && ! getAccountPassword().equals(getAccountPasswordConfirm())) {
            errors.rejectValue(ACCOUNT_PASSWORD_CONFIRM, new Message("label.passwords_dont_match"));
        }
        return errors;
    }
}
