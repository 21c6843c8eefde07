package jalnotia.sse.util;

import http.utils.multipartrequest.MultipartRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * A Wizard consists of pages which are shown one after another.
 * The current page number is carried in the "page" parameter; when it
 * goes past the last page, <i>doTheThing(...)</i> is called.
 */

public abstract class Wizard extends Adminhouse implements ParameterInitializer {

	public Wizard() { 
		super();
	}

	/**
	 * When this servlet is initialized, the card table, card, module and
	 * pages are read from the implementing subclass.
	 */
	public void init(ServletConfig config) throws ServletException {
		// Ids and pages are read once here, so the page set stays fixed for the servlet's
		// lifetime. pages is null until init has run.
		super.init(config);
		cardTableId = this.getCardTableId();
		cardId = this.getCardId();
		moduleId = this.getModuleId();
		pages = this.getPages();
	}
	
	private String moduleId = null;
	private int cardTableId = 0;
	private int cardId = 0;
	private Page[] pages = null;
	
	public static final String PAGE = "page";
	public static final String CUSTOM_BUTTON = "custom_button";
	public static final String CUSTOM_BACK_BUTTON = "custom_back_button";
	public static final String CUSTOM_PAGE = "custom_page";
		
	/** 
	 * Adds the "page" parameter and then the parameters of the subclass.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(PAGE, 1, new Integer(1));
		subClassParameters(pm);
	}
	
	/**
	 * Shows the page selected by the "page" parameter, or calls
	 * <i>doTheThing(...)</i> when the page number is outside the pages.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = getSession(req, res, moduleId, null);
		String lang = (String)session.getAttribute("sse.admin.lang");
		String database = (String)session.getAttribute("sse.admin.database");
		MultipartRequest multi = null;
		// Parameters come through the session, keyed with getServletName(), so values carry over
		// between wizard pages.
		ParameterManager parameters = ParameterManager.fromSession(session, this.getServletName(), this, req);

		// A request without a page number starts at page 1.
		if (!parameters.wasGiven(PAGE)) parameters.setParameter(PAGE, 1);

		HttpServletRequestProxy proxy = null;
		try {
			// For multipart forms, the page number read from the multipart request overrides the
			// one in parameters. The proxy is kept so that finally can remove its temporary
			// directory.
			if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
				proxy = new HttpServletRequestProxy(req);
				multi = proxy.getMultipartRequest();
				req = proxy.getProxy();
				parameters.setParameter(PAGE, multi.getURLParameter(PAGE));
			}
			DBModel model = DBModel.getInstance(database);
			// With 3 pages, values 1 to 3 show pages[0] to pages[2]. A value of 4 (sent from the
			// last page), 0 or a negative number calls doTheThing instead.
			if (parameters.getInt(PAGE) > 0 && parameters.getInt(PAGE) <= pages.length) {
				res.setContentType(getContentType());
				PrintWriter out = res.getWriter();
				printPage(
					parameters.getInt(PAGE),
					pages[parameters.getInt(PAGE)-1].getContent(
						session, 
						parameters, 
						multi,
						req,
						res,
						model,
						lang
					),
					out,
					session,
					parameters,
					lang,
					multi
				);
				// The writer is closed only here. doTheThing writes its own response.
				out.close();
			} else {
				doTheThing(
					session, res, req,
					parameters, model, lang
				);
			}
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		} finally {
			if (proxy != null) {
				proxy.cleanUpTmpDir();
			}
		}
	}
	
	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}
	

	/**
	 * Prints the given page with page numbers and navigation buttons.
	 */
	private void printPage(
		int pageNr,
		Form content,
		PrintWriter out,
		HttpSession session,
		ParameterManager parameters,
		String lang,
		MultipartRequest multi
	) throws Exception {
		String customNextButton = "";
		String customPrevButton = "";
		String customPageToGo = "";
		
		// Custom button labels and the custom back target are read only from multipart requests.
		// Otherwise the defaults are used.
		if(multi != null){
			customNextButton = multi.getURLParameter(CUSTOM_BUTTON) != null ? multi.getURLParameter(CUSTOM_BUTTON) : "";
			customPrevButton = multi.getURLParameter(CUSTOM_BACK_BUTTON) != null ? multi.getURLParameter(CUSTOM_BACK_BUTTON) : "";
			customPageToGo = multi.getURLParameter(CUSTOM_PAGE) != null ? multi.getURLParameter(CUSTOM_PAGE) : "";
		}
		
		
		TD pageDisplay = new TD().setAlign("right");
		// Renders "1 | 2 | 3" with the current page in bold.
		for (int i=1 ; i <= pages.length ; i++) {
			if (i != 1) pageDisplay.addElement(" | ");
			if (i == pageNr) {
				pageDisplay.addElement(new B(String.valueOf(i)));
			} else {
				pageDisplay.addElement(String.valueOf(i));
			}
		}
		
		TD buttonCell = new TD().setAlign("right");
		// The back button appears only from page 2 on. The custom back button goes to the
		// URL-encoded CUSTOM_PAGE value, and the default goes to page - 1. location.replace
		// navigates without a new history entry and without sending form data.
		if (parameters.getInt(PAGE) > 1) {
			Input backButton = null;
			if(!customPrevButton.equals("")){
				backButton = new Input("BUTTON", "back_btn", customPrevButton);
				backButton.setOnClick("document.location.replace('"+this.getServletName()+"?"+PAGE+"=" + URLEncoder.encode(customPageToGo, "UTF-8") + "');"+
						"statusIndicator_setStatus('"+ getLabel("status_loading",lang) +"');");
			}else{
				backButton = new Input("BUTTON", "back_btn", "<< "+getLabel("previous",lang));
				backButton.setOnClick("document.location.replace('"+this.getServletName()+"?"+PAGE+"=" + (parameters.getInt(PAGE) - 1) + "');"+
						"statusIndicator_setStatus('"+ getLabel("status_loading",lang) +"');");
			}
			buttonCell.addElement(backButton);
			
			// The spacer is added only when a Next button will follow.
			if (parameters.getInt(PAGE) < pages.length) buttonCell.addElement("&#160;");
		}
		// The last page gets no Next button.
		if (parameters.getInt(PAGE) < pages.length) {
			if(!customNextButton.equals("")){
				buttonCell.addElement(new Input("SUBMIT", "next_btn", customNextButton));
			}else{
				buttonCell.addElement(new Input("SUBMIT", "next_btn", getLabel("next",lang)+" >>"));
			}
		}

		// The hidden page field holds current + 1, so submitting advances. On the last page it
		// sends pages.length + 1, which triggers doTheThing.
		ElementContainer allContent= new ElementContainer()
		.addElement(new Table().setWidth("100%").addElement(new TR().addElement(pageDisplay)))
		.addElement(
				content.addElement(
						new Input(
								"HIDDEN",
								PAGE,
								parameters.getInt(PAGE) + 1
						)
				).addElement(
						new HR()
				).addElement(
						new Table().setWidth("100%").addElement(new TR().addElement(buttonCell))
				)
		);

		// The script's set(n) sets checked on every element of the first form in the document.
		Document document = new Document()
			.setDoctype(new Doctype.Html40Transitional())
			.setHtml(new Html()
				.addElement(getHead()
					.addElement(new Script()
						.setType("text/javascript")
						.setLanguage("JavaScript1.2")
						.setSrc(BuildConstants.getHTMLRoot()+"OpenDateSelect.js")
					)
					.addElement(new Script()
						.setType("text/javascript")
						.setLanguage("JavaScript")
						.addElement(
							//Code to select and deselect all checkboxes in a form
							"function set(n){\n" +
							" temp = document.forms[0].elements.length;\n" +
							" for(i=0; i < temp; i++){\n" +
							"  document.forms[0].elements[i].checked=n;\n" +
							" }\n" +
							"}\n"
						)
					)
					)
				.addElement(getBody()
						.addElement(this.getCardTable(session, cardTableId, cardId, allContent, moduleId))
				)
		);
		document.output(out);
		
		//Add timer 
		out.println(this.timestamp());
		out.flush();
	}


	/**
	 * This method must be implemented in the subclass.
	 * It must return which card tablefield is being constructed.
	 */
	public abstract int getCardTableId();
	/**
	 * This method must be implemented in the subclass.
	 * It must return the card shown in the card table.
	 */
	public abstract int getCardId();
	/**
	 * This method must be implemented in the subclass.
	 * It must return a String specific to the module 
	 */
	public abstract String getModuleId();
	/**
	 * This method must be implemented in the subclass.
	 * It must return the name of the servletname, which is 
	 * implementing this Wizard.
	 */
	public abstract String getServletName();
	/**
	 * This method must be implemented in the subclass.
	 * It must return an array containing all the Pages.
	 */
	public abstract Page[] getPages();
	/**
	 * This method must be implemented in the subclass.
	 * It must contain all the addings of parameters required
	 * by a subclass.
	 * @param pm the ParameterManager
	 */
	public abstract void subClassParameters(ParameterManager pm);
	/**
	 * This method is called when the page number is past the last page
	 * of the wizard, to perform the wizard's action.
	 * @param model the DBModel
	 * @param session the session
	 * @param parameters the set ParameterManager
	 * @param req the HttpServletRequest
	 * @param res the HttpServletResponse
	 * @param lang the language in this session
	 * @throws Exception
	 */
	public abstract void doTheThing(
		HttpSession session,
		HttpServletResponse res,
		HttpServletRequest req,
		ParameterManager parameters,
		DBModel model,
		String lang
	) throws Exception;


	/**
	 * Interface used when constructing each Page in the wizard. 
	 */
	public static interface Page {
		/**
		 * multi is null unless the request was multipart. The returned Form gets the hidden page
		 * field and the buttons appended to it.
		 */
		public Form getContent(
			HttpSession session, 
			ParameterManager parameters,
			MultipartRequest multi,
			HttpServletRequest req,
			HttpServletResponse res,
			DBModel model,
			String lang
		) throws Exception;
	}
}
