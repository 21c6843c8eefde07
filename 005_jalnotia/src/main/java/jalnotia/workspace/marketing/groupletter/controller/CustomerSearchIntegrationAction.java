/*
 * Turns the customer filter that the customer search stored in the session into a search-result
 * email source. That source is appended to the source container of the session's mailing list, and
 * the container is saved afterwards. The action fails when no filter is stored or when the
 * container cannot be reached.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.marketing.groupletter.domain.CustomerSearchResult;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Adds the result of the customer search in the session as email source
 * to the source container of the mailing list.
 */
public class CustomerSearchIntegrationAction extends Action {

    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request) {
        CustomerFilter filter = (CustomerFilter) request.getSession().getAttribute("jalnotia.workspace.customer.controller.CustomerSearchForm.customerFilter");

        if (filter == null) {
            return ActionResult.FAILURE;
        }

        CustomerSearchResult searchResultSource = new CustomerSearchResult(filter);

        // return if no result was found
        if (searchResultSource.size() == 0) {
            // An empty result is not an error, and returning here means no mailing list is started
            // for it.
            return ActionResult.SUCCESS;
        }

        // init wizard
        if (! GenericWizardView.isMailingListSet(request)) {
            // A new mailing list is set up only when the result is non-empty, so the container
            // lookup below can find one.
            GenericWizardView.initMailingList(request);
        }
        SourceContainer container = null;
        try {
            container = GenericWizardView.getSourceContainer(request);
        } catch (IllegalStateException isa) {
            return ActionResult.FAILURE;
        }
        container.addEmailSource(searchResultSource);
        ManagerFactoryLocator.getManagerFactory().getGroupLetterManager().save(container);

        return ActionResult.SUCCESS;
    }

}
