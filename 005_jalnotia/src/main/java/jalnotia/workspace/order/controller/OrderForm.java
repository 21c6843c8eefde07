package jalnotia.workspace.order.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.orders.Order;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Holds order question answers keyed by question input name, together with the customer number and
 * IP address. Only order-enabled questions are filled.
 */
public class OrderForm extends Form {

    private static final String PARAM_CUSTOMER_NUMBER = "customerNumber";
    /**
     * The IP address is kept in the same map as the answers, under this key.
     */
    private static final String IPADDRESS = "ipAddress";

    /** Map of question input name as key and answer as value. */
    private Map<String, String> properties = new HashMap<>();

    /** Get the internally formatted order question properties. */
    private Map<String, String> get() {
        return properties;
    }

    /**
     * Returns an order question by inputName.
     * 
     * @param questionInputName
     * @return the order question's value
     */
    public String get(String questionInputName) {
        // Returns null both for an unknown name and for a stored null value.
        return get().get(questionInputName);
    }

    public String getCountryCode() {
        return get("country");
    }

    public String getCouponCode() {
       return get("coupon_code");
    }

    /** Returns the customer number. */
    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getDeliveryMethodId() {
        return get("delivery_method");
    }

    public String getPaymentMethodId() {
        return get("payment_method");
    }

    private void setIpAddress(String info) {
        set(IPADDRESS, info);
    }

    /**
     * Returns the order IP address.
     * 
     * @return IP address.
     */
    public String getIpAddress() {
        return get(IPADDRESS);
    }

    /** Populates the questionnaire answers in the input fields from ClientInfo. */
    public void populate(ClientInfo clientInfo) {
        // Cleared first, so an anonymous client never keeps a customer number from an earlier
        // call.
        setCustomerNumber(null);

        Customer customer = clientInfo.getCustomer();
        if (customer != null) {
            setCustomerNumber(customer.getNumber());
        }

        // reset properties
        get().clear();

        QuestionManager qm = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question q : qm.getQuestions()) {
            if (!q.isOrderEnabled()) {
                continue;
            }
            String valueFromCustomer = null;
            if (customer != null && q.isCustomerEnabled()) {
                // if the customer is known, find his/her answer
                valueFromCustomer = customer.getAnswer(q.getTypeId());
            }
            String valueFromSession = q.format(clientInfo
                            .getStoredParameterValues(q.getInputName()), clientInfo);
            String value = null;
            // MODIFIABLE uses only the session value, VISIBLE uses only the customer's answer, and
            // HIDDEN prefers the session value and falls back to the customer's answer. Any other
            // mode stores null. E.g. for a HIDDEN question with no session value and customer
            // answer "A", "A" is stored.
            if (q.getClientMode() == Question.ClientMode.MODIFIABLE) {
                value = valueFromSession;
            } else if (q.getClientMode() == Question.ClientMode.VISIBLE) {
                value = valueFromCustomer;
            } else if (q.getClientMode() == Question.ClientMode.HIDDEN) {
                if (valueFromSession != null) {
                    value = valueFromSession;
                } else {
                        // If the customer has answer, use that
                    value = valueFromCustomer;
                }
            }
            set(q.getInputName(), value);
            setIpAddress(clientInfo.getHttpServletRequest().getRemoteAddr());
        }
    }

    /** Populates the questionnaire answer fields from the HttpServletRequest. */
    @Override
    public void populate(HttpServletRequest request) {
        // reset properties
        get().clear();

        // Each order-enabled question is formatted from the raw request values, with no
        // ClientInfo.
        QuestionManager qm = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question q : qm.getQuestions()) {
            if (!q.isOrderEnabled()) {
                continue;
            }
            set(q.getInputName(), q.format(request.getParameterValues(q.getInputName()), null));
        }
        // The posted customer number is stored as given, without a lookup.
        setCustomerNumber(request.getParameter(PARAM_CUSTOMER_NUMBER));
        setIpAddress(request.getRemoteAddr());
    }

    /** Resets the questionnaire answers from a ClientInfo object. */
    public void reset(ClientInfo clientInfo) {
        // Same sources as populate(ClientInfo), but with a different choice between them, shown
        // below.
        setCustomerNumber(null);

        Customer customer = clientInfo.getCustomer();
        if (customer != null) {
            setCustomerNumber(customer.getNumber());
        }

        // reset properties
        get().clear();

        QuestionManager qm = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question q : qm.getQuestions()) {
            if (!q.isOrderEnabled()) {
                continue;
            }
            String valueFromCustomer = null;
            if (customer != null && q.isCustomerEnabled()) {
                // if the customer is known, find his/her answer
                valueFromCustomer = customer.getAnswer(q.getTypeId());
            }
            String valueFromSession = q.format(clientInfo
                            .getStoredParameterValues(q.getInputName()), clientInfo);
            String value = null;
            // Only VISIBLE uses the customer's answer alone. Every other mode, including
            // MODIFIABLE, prefers the session value and falls back to the customer's answer.
            if (q.getClientMode() == Question.ClientMode.VISIBLE) {
                value = valueFromCustomer;
            } else {
                // If client has answer, use that otherwise
                // use the answer that exists in a customer
                if (valueFromSession != null) {
                    value = valueFromSession;
                } else {
                    value = valueFromCustomer;
                }
            }
            set(q.getInputName(), value);
        }
    }

    /** Resets the questionnaire answers from values stored in an order. */
    public void reset(Order order) {
        // reset properties
        get().clear();

        // Every answer stored in the order is copied, with no order-enabled check.
        for (OrderAnswer answer : order) {
            set(answer.getQuestion().getInputName(), answer.getValue());
        }
        setCustomerNumber(order.getCustomerId());
    }

    /** Resets answers from an HttpServletRequest. */
    @Override
    public void reset(HttpServletRequest request) {
        // reset properties
        get().clear();
        setCustomerNumber(null);

        // Answers are loaded only when the number matches an existing customer. Questions the
        // customer has not answered stay absent and read as null.
        if (request.getParameter(PARAM_CUSTOMER_NUMBER) != null) {
            CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
                            .getCustomerManager();
            Customer customer = manager.getCustomerByNumber(request
                            .getParameter(PARAM_CUSTOMER_NUMBER));
            if (customer != null) {
                setCustomerNumber(customer.getNumber());
                QuestionManager qm = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
                for (Question q : qm.getQuestions()) {
                    if (!q.isOrderEnabled()) {
                        continue;
                    }
                    Answer answer = customer.getAnswer(q);
                    if (answer != null) {
                        set(q.getInputName(), answer.getValue());
                    }
                }
            }
        }
    }

    /**
     * Sets the order question's value.
     * 
     * @param questionInputName
     * @param value
     */
    public void set(String questionInputName, String value) {
        get().put(questionInputName, value);
    }

    /**
     * Set only by the populate and reset methods; null when no customer is known.
     */
    private String customerNumber;

    /** Sets the customer number. */
    private void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }
    
    @Override
    public FormErrors validate() {
        // Always empty. Real checks need a ClientInfo, see validate(ClientInfo).
        FormErrors errors = new FormErrors();
        return errors;
    }

    /** Validates the answers stored in this object. */
    public FormErrors validate(ClientInfo clientInfo) {
        FormErrors errors = new FormErrors();

        QuestionManager qm = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question q : qm.getQuestions()) {
            if (!q.isOrderEnabled()) {
                continue;
            }
            String value = get(q.getInputName());
            // A present value, including an empty string, is checked by its question. Only a null
            // value on a required question adds "notification_necessary_field".
            if (value != null) {
                errors.addAll(q.getInputName(), q.validate(value, clientInfo));
            } else if (q.isRequired()) {
                // if value is null and a value is required, add error
                errors.rejectValue(q.getInputName(), new Message("notification_necessary_field"));
            }
        }
        return errors;
    }

}
