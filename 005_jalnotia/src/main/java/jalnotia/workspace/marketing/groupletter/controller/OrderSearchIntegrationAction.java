/*
 * Runs the order search with the parameters kept in the session and adds its result, as one email
 * source, to the source container of the current group letter mailing list, creating the mailing
 * list first when none is set. A failed query or a missing container ends the action with FAILURE
 * and nothing saved; otherwise the container is saved and SUCCESS returned.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.sse.web.admin.order.OrderListParameterInitializer;
import jalnotia.sse.web.admin.order.P106;
import jalnotia.util.DataSet;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.marketing.groupletter.domain.OrderSearchResult;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderSearchIntegrationAction extends Action {	
	
	public OrderSearchIntegrationAction() {}

	public ActionResult perform(Form form, HttpServletRequest request) {
		
	    // ParameterManager.fromSession looks up the search parameters in the session under the key
	    // "P106", given an OrderListParameterInitializer and the request; the parser is built with
	    // "and", "or" and "no" as its words.
	    ParameterManager parameters = ParameterManager.fromSession(request.getSession(), "P106", new OrderListParameterInitializer(), request);
	    SearchStringParser ssp = new SearchStringParser("and", "or", "no");
	    DBModel model = ManagerFactoryLocator.getManagerFactory().getPersister().getModel();
		
	    DataSet orders = null;
	    try{
	    	orders = P106.getOrderList(parameters, model, ssp);
	    }catch (SQLException ex) {
	    	Logger.getLogger(OrderSearchIntegrationAction.class).error("Order search query failed", ex);
	    }
		if(orders == null) return ActionResult.FAILURE;
		
		OrderSearchResult searchResult = new OrderSearchResult(orders);
		
		// Creating the mailing list here lets the search result be added even when the wizard was
		// never opened in this session.
		if(!GenericWizardView.isMailingListSet(request))
			GenericWizardView.initMailingList(request);
		
		SourceContainer container = null;
		try {
			container = GenericWizardView.getSourceContainer(request);
		} catch (IllegalStateException ex) {
			return ActionResult.FAILURE;
		}
		
		container.addEmailSource(searchResult);
		
		
		ManagerFactoryLocator.getManagerFactory().getGroupLetterManager().save(container);
		
		return ActionResult.SUCCESS;
	}
	
}
