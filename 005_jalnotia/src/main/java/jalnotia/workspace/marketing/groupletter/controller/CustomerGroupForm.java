/*
 * Holds two lists of customer group ids, one available and one selected, plus an action value.
 * populate copies them straight from the param, avGroups and selGroups parameters. reset starts
 * with every group available and none selected, looking the groups up through the customer
 * manager. validate never reports an error.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerGroupForm extends Form {

    private static final String PARAM_ACTION = "param";
    private static final String AV_GROUPS = "avGroups";

    private static final String SEL_GROUPS = "selGroups";

    // customer group ids
    private String[] avGroups;
    private String[] selGroups;

    private String action;

    /**
     * Method getAvGroups
     *
     *
     * @return the avGroups
     *
     */
    public String[] getAvGroups() {
        return avGroups;
    }


    /**
     * Method getSelGroups
     *
     *
     * @return the selGroups
     *
     */
    public String[] getSelGroups() {
        return selGroups;
    }


    /**
     * Method getAction
     *
     *
     * @return the action
     *
     */
    public String getAction() {
        return action;
    }


    /**
     * Method setAvGroups
     *
     *
     * @param avGroups the avGroups to set
     *
     */
    private void setAvGroups(String[] avGroups) {
        this.avGroups = avGroups;
    }


    /**
     * Method setSetGroups
     *
     *
     * @param selGroups the selGroups to set
     *
     */
    private void setSetGroups(String[] selGroups) {
        this.selGroups = selGroups;
    }


    /**
     * Method setAction
     *
     *
     * @param action the action to set
     *
     */
    private void setAction(String action) {
        this.action = action;
    }


    public void populate(HttpServletRequest request) {
        setAction(request.getParameter(PARAM_ACTION));
        setAvGroups(request.getParameterValues(AV_GROUPS));
        setSetGroups(request.getParameterValues(SEL_GROUPS));
    }


    public void reset(HttpServletRequest request) {
        setAction(null);
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        // The array is sized from one getGroups call and filled from a second, so both calls are
        // expected to return the same groups in the same order.
        String[] groups = new String[customerManager.getGroups().size()];
        int i = 0;

        for (CustomerGroup group : customerManager.getGroups()) {
            // Each id becomes its string form, matching the strings a later populate reads back
            // from the request.
            groups[i] = group.getId().toString();
            i++;
        }

        setAvGroups(groups);
        setSetGroups(new String[] {});
    }


    public FormErrors validate() {
        FormErrors errors = new FormErrors();

        return errors;
    }
}
