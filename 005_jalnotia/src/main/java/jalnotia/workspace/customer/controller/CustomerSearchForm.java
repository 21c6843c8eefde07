/*
 * Binds customer search criteria from the request into nullable fields and can copy them back from
 * a CustomerFilter kept in the HTTP session. init must run first: it reads the "filterAttribute"
 * config value, which getFilter uses to choose between two session keys, so one form class can
 * serve two separate filters. populate clears every field and then sets it again only from
 * present, non-blank, parseable parameters. reset does the reverse and copies the stored filter's
 * values into the form. validate never reports errors, so bad input simply leaves a field null.
 */
package jalnotia.workspace.customer.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Config;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.workspace.customer.data.CustomerFilter;

public class CustomerSearchForm extends Form {
    /**
     * Session keys for the two filters; getFilter picks exactly one of them for each call, based
     * on filterAttribute.
     */
    public static final String CUSTOMER_FILTER_NAME = "jalnotia.workspace.customer.controller.CustomerSearchForm.customerFilter";
    public static final String ORDER_FILTER_NAME = "jalnotia.workspace.customer.controller.CustomerSearchForm.orderFilter";

    private static final String PARAM_ANSWER = "answer";
    private static final String PARAM_CONTACT_PERSON_ID = "contactPersonId";
    private static final String PARAM_GROUP_ID = "groupId";
    private static final String PARAM_NUMBER = "number";
    private static final String PARAM_ACCOUNT_LOGIN = "accountLogin";
    private static final String PARAM_ORDER_ASCENDING = "orderAscending";
    private static final String PARAM_ORDER_PROPERTY = "orderProperty";
    private static final String PARAM_TOTAL_SUM = "totalSum";

    private String answer;
    private Long contactPersonId;
    /**
     * Set from configuration in init, not from the request; the value "customerFilter" selects
     * CUSTOMER_FILTER_NAME and any other non-null value selects ORDER_FILTER_NAME.
     */
    private String filterAttribute;
    private Long groupId;
    private Boolean noContactPerson;
    private String number;
    private String accountLogin;
    private Boolean orderAscending;
    private String orderProperty;
    /**
     * Parsed form of totalSum; populate sets both fields together, or leaves both null.
     */
    private List<Expression> totalSumSearch;
    private String totalSum;

    public String getAnswer() {
        return answer;
    }

    public Long getContactPersonId() {
        return contactPersonId;
    }

    /**
     * Returns the CustomerFilter stored in the session, storing an empty one on first use, so
     * later calls in the same session see the state already stored.
     */
    public CustomerFilter getFilter(HttpServletRequest request) {
        String attribute = null;
        // Throws NullPointerException if init has not set filterAttribute; for example "orders"
        // falls through to ORDER_FILTER_NAME.
        if (getFilterAttribute().equals("customerFilter")) {
            attribute = CUSTOMER_FILTER_NAME;
        } else {
            attribute = ORDER_FILTER_NAME;
        }
        if (request.getSession().getAttribute(attribute) == null) {
            request.getSession().setAttribute(attribute, new CustomerFilter());
        }
        return (CustomerFilter) request.getSession().getAttribute(attribute);
    }

    private String getFilterAttribute() {
        return filterAttribute;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getNumber() {
        return number;
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public String getOrderProperty() {
        return orderProperty;
    }

    public List<Expression> getTotalSumSearch() {
        return totalSumSearch;
    }

    @Override
    public void init(Config config) {
        super.init(config);
        setFilterAttribute(config.getParameter("filterAttribute"));
    }

    public Boolean isNoContactPerson() {
        return noContactPerson;
    }

    public Boolean isOrderAscending() {
        return orderAscending;
    }

    @Override
    public void populate(HttpServletRequest request) {
        // Each field is nulled before it is read, so a parameter missing from this request clears
        // the value rather than keeping the one from an earlier request.
        setAnswer(null);
        if (request.getParameter(PARAM_ANSWER) != null)
            if (!request.getParameter(PARAM_ANSWER).equals(""))
                setAnswer(request.getParameter(PARAM_ANSWER));
        setContactPersonId(null);
        setNoContactPerson(null);
        if (request.getParameter(PARAM_CONTACT_PERSON_ID) != null) {
            // The sentinel value stands for "customers without a contact person": it sets
            // noContactPerson to TRUE and leaves contactPersonId null.
            if (request.getParameter(PARAM_CONTACT_PERSON_ID).equals("\u00a4nobody\u00a4")) {
                setNoContactPerson(Boolean.TRUE);
            } else
                try {
                    // A non-numeric id such as "abc" is swallowed, so contactPersonId stays null
                    // and noContactPerson is not set either.
                    setContactPersonId(Long.parseLong(request.getParameter(PARAM_CONTACT_PERSON_ID)));
                } catch (NumberFormatException e) {
                    // No action required.
                }
        }
        setGroupId(null);
        if (request.getParameter(PARAM_GROUP_ID) != null)
            try {
                // As with the contact person, an unparseable group id leaves groupId null.
                setGroupId(Long.parseLong(request.getParameter(PARAM_GROUP_ID)));
            } catch (NumberFormatException e) {
                // No action required.
            }
        setNumber(null);
        if (request.getParameter(PARAM_NUMBER) != null)
            if (!request.getParameter(PARAM_NUMBER).equals(""))
                setNumber(request.getParameter(PARAM_NUMBER));

        setAccountLogin(null);
        if (request.getParameter(PARAM_ACCOUNT_LOGIN) != null)
            if (!request.getParameter(PARAM_ACCOUNT_LOGIN).equals(""))
                setAccountLogin(request.getParameter(PARAM_ACCOUNT_LOGIN));

        setOrderAscending(null);
        // Boolean.parseBoolean yields TRUE only for "true" in any letter case; any other value
        // that is present, including "", gives FALSE rather than null.
        if (request.getParameter(PARAM_ORDER_ASCENDING) != null)
            setOrderAscending(Boolean.parseBoolean(request.getParameter(PARAM_ORDER_ASCENDING)));
        setOrderProperty(null);
        if (request.getParameter(PARAM_ORDER_PROPERTY) != null)
            if (!request.getParameter(PARAM_ORDER_PROPERTY).equals(""))
                if (getFilter(request).isOrderingPossible(request.getParameter(PARAM_ORDER_PROPERTY)))
                    setOrderProperty(request.getParameter(PARAM_ORDER_PROPERTY));

        setTotalSum(null);
        setTotalSumSearch(null);
        // Both totalSum fields are set only after parsing finishes; a NumberFormatException leaves
        // both of them null.
        if (request.getParameter(PARAM_TOTAL_SUM) != null) {
            try {
                SearchStringParser parser = new SearchStringParser(request.getParameter(PARAM_TOTAL_SUM));
                parser.parse();
                setTotalSumSearch(parser.getExpressions());
                setTotalSum(request.getParameter(PARAM_TOTAL_SUM));
            } catch (NumberFormatException e) {
                // No action required.
            }
        }
    }

    @Override
    public void reset(HttpServletRequest request) {
        // Copies values in the reverse direction to populate, from the session filter into the
        // form, so the form shows the criteria last stored there.
        CustomerFilter filter = getFilter(request);

        setAnswer(filter.getAnswer());
        setContactPersonId(filter.getContactPersonId());
        setGroupId(filter.getGroupId());
        setNoContactPerson(filter.isNoContactPerson());
        setNumber(filter.getNumber());
        setAccountLogin(filter.getAccountLogin());
        setOrderAscending(filter.isOrderAscending());
        setOrderProperty(filter.getOrderProperty());
        setTotalSum(getTotalSum());
        setTotalSumSearch(filter.getTotalSumSearch());
    }

    private void setAnswer(String answer) {
        this.answer = answer;
    }

    private void setContactPersonId(Long contactPersonId) {
        this.contactPersonId = contactPersonId;
    }

    private void setFilterAttribute(String filterAttribute) {
        this.filterAttribute = filterAttribute;
    }

    private void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    private void setNoContactPerson(Boolean noContactPerson) {
        this.noContactPerson = noContactPerson;
    }

    private void setNumber(String number) {
        this.number = number;
    }

    private void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }

    private void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    private void setOrderProperty(String orderProperty) {
        this.orderProperty = orderProperty;
    }

    private void setTotalSumSearch(List<Expression> totalSumSearch) {
        this.totalSumSearch = totalSumSearch;
    }

    @Override
    public FormErrors validate() {
        // Always returns an empty FormErrors, so no input is ever rejected here.
        return new FormErrors();
    }

    public String getTotalSum() {
        return totalSum;
    }

    private void setTotalSum(String totalSum) {
        this.totalSum = totalSum;
    }

}
