package jalnotia.workspace.payment.identification.view;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.identification.domain.IdentificationHistory;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Shows the details of individual transaction event from transaction event log. 
 */
public class IdentificationEventDetailsView extends SimpleAdminServlet implements ParameterInitializer {

	private static Logger logger = Logger.getLogger(IdentificationEventDetailsView.class);
	
	/**
	 * Servlet init
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}

	/**
	 * Add parameters to workspace parameter object
	 * @param pm ParameterManager object
	 * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
	 */
	public void initParameters(ParameterManager pm) {
		// Defaults to 0 when no identificationId has been given.
		pm.addParameter("identificationId", 4,new Long(0));		
	}	
	
	/**
	 * Get parameters of the servlet form session data
	 * @see jalnotia.sse.util.SimpleAdminServlet#getParameters(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, jalnotia.sse.DBModel, int)
	 */
	public ParameterManager getParameters(HttpServletRequest req,
			HttpServletResponse res, DBModel model, int method) throws Exception {

		// Parameters are kept in the session under "IdentificationEventDetailsView", not read
		// fresh from each request.
		ParameterManager pm = ParameterManager.fromSession(req.getSession(), "IdentificationEventDetailsView", this, req);
		return pm;
	}

	/**
	 * Get identification transaction event
	 * @param pm Parameters
	 * @param req Servlet request
	 * @return Transaction event
	 */
	private IdentificationHistory getEvent(ParameterManager pm, HttpServletRequest req) {
		
		IdentificationManager im = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
		IdentificationTransaction event;
		try {
			// Any failure ends in null: a missing or non-numeric "index", an unknown transaction,
			// or an index outside the history. The page then shows the not-found label.
			Long transId = pm.getLong("identificationId");
			Integer eventIndex = new Integer(req.getParameter("index"));
			event = im.loadTransaction(transId);
			return event.getHistory().get(eventIndex);
		}
		catch (Exception e) {
			logger.warn("Identification transaction event requested but not found, could be because of invalid parameters.", e);
			return null;
		}
	}	

	/**
	 * Returns the tabset this servlet uses
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabSetId()
	 */
	public int getTabSetId() {
		return 12;
	}
	
	/**
	 * Returns the id of the tab this servlet uses
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabId()
	 */
	public int getTabId() {
		return 3;
	}

	/**
	 * Make the page to show the details of a transaction event
	 * @see jalnotia.sse.util.SimpleAdminServlet#makeThePage(jalnotia.util.ParameterManager, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, DBModel, java.lang.String)
	 */
	public ConcreteElement makeThePage(ParameterManager pm, HttpServletRequest req,
			HttpServletResponse res, DBModel model, String lang) throws Exception {
		ElementContainer cnt = new ElementContainer();
		
		// Get transaction event
		IdentificationHistory event = getEvent(pm, req);
		
		// Check event existance
		String detailStr = getLabel("identification_event_not_found", lang);
		if (event != null) {
			detailStr = event.getDetails();
			detailStr = (detailStr == null ? "" : detailStr);
			// Escaping must come before the <br> inserts, or the added tags would be escaped too.
			// "<a><b>" becomes "&lt;a&gt;<br>&lt;b&gt;<br>", with one line break after each tag.
			detailStr = Utils.htmlentities(detailStr);
			detailStr = Utils.replace(detailStr, "&gt;", "&gt;<br>");
			detailStr = Utils.nl2br(detailStr);
		}
		cnt.addElement(detailStr);
		return cnt;
	}

}
