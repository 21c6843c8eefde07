/*
 * Copies the search criteria from a CustomerSearchForm into the CustomerFilter the form supplies
 * for the request. It also applies the system option that decides whether answers are matched only
 * at their start, and it always returns SUCCESS.
 */
package jalnotia.workspace.customer.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * ConfigureCustomerFilterAction configures the CustomerFilter from the <code>CustomerSearchForm</code> before
 * loading a List of Customers.
 *
 */
public class ConfigureCustomerFilterAction extends Action<CustomerSearchForm> {
    private static Logger logger = Logger.getLogger(ConfigureCustomerFilterAction.class);
	
    private static final String ANSWER_PREFIX_SEARCH_OPTION = "customer_answer_prefix_search";
    
	public ActionResult perform(CustomerSearchForm form, HttpServletRequest request) {
		CustomerFilter filter = form.getFilter(request);
		filter.setAnswer(form.getAnswer());
        
	    SystemManager sMng = ManagerFactoryLocator.getManagerFactory().getSystemManager();
        Option answerPrefixSearchOption = sMng.getOption(ANSWER_PREFIX_SEARCH_OPTION);
        // When the option is not defined, the filter's matchOnlyAnswerStart setting is left
        // untouched.
        if(answerPrefixSearchOption != null) {
            logger.debug("Setting CustomerFilter's matchOnlyAnswerStart to " 
                    + answerPrefixSearchOption.getBooleanValue());
            filter.setMatchOnlyAnswerStart(answerPrefixSearchOption.getBooleanValue());
        }		
        // These criteria are copied as they are, null values included, while the ordering below is
        // overwritten only when the form supplies it.
        filter.setContactPersonId(form.getContactPersonId());
        filter.setNoContactPerson(form.isNoContactPerson());
		filter.setGroupId(form.getGroupId());
		filter.setNumber(form.getNumber());
		filter.setAccountLogin(form.getAccountLogin());
		if(form.getOrderProperty() != null) 
			filter.setOrderProperty(form.getOrderProperty());
		// isOrderAscending returns an object that can be null, meaning the form chose no
		// direction, so the filter keeps its current one.
		if(form.isOrderAscending() != null)
			filter.setOrderAscending(form.isOrderAscending());
        filter.setTotalSumSearch(form.getTotalSumSearch());
		return ActionResult.SUCCESS;
	}
}
