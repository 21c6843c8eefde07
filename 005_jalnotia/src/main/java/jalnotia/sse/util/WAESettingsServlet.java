/*
 * Front controller for element settings pages: GET and POST both go to handleRequest. That method
 * reads the elementID parameter, loads the element and checks its type, then dispatches to the
 * subclass's handleGet or handlePost. Each failed check writes a notification page with a
 * localized message and returns without dispatching. A POST first passes FormToken.controlForm.
 */
package jalnotia.sse.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.sse.Adminhouse;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * WAESettingsServlet is a basis for WAE elementtitype GUIs. 
 * Subclasses should implement the corresponding abstract methods. These
 * methods allow the subclass to control the page that is being built.
 */
public abstract class WAESettingsServlet extends Adminhouse {

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		handleRequest(req, res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		handleRequest(req, res);
	}
	
	/**
	 * Both handlers receive the parsed id together with the element already loaded and
	 * type-checked by handleRequest.
	 */
	protected abstract void handleGet(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
	protected abstract void handlePost(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
	public abstract int getElementType();
	
	protected void handleRequest(HttpServletRequest req, HttpServletResponse res) throws IOException,ServletException {

		//Set UTF-8 mode
		req.setCharacterEncoding("UTF-8");
		// A missing parameter makes the Long constructor throw NumberFormatException, just as a
		// non-numeric value does, and every exception here leads to the illegal-id page.
		Long elementId;
		try {
			elementId = new Long(req.getParameter("elementID"));
		} catch (Exception e){
			DisplayNotifications.displaySpanNotification(res,LabelValueSource.create(req),"label.illegal_elementid_parameter",getHead(),getBody());
			return;
		}

		// A null result means no element has this id, and the page reports it as removed while
		// editing.
		Element elem = ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById(elementId);
		if (elem == null) {
			DisplayNotifications.displaySpanNotification(res,LabelValueSource.create(req),"label.page_was_removed_while_editing",getHead(),getBody());
			return;
		}
		// Rejects an element whose type id differs from the subclass's getElementType.
		if (elem.getTypeId().longValue() != getElementType()) {
			DisplayNotifications.displaySpanNotification(res,LabelValueSource.create(req),"label.illegal_element_type",getHead(),getBody());
			return;
		}
		
		// A method other than POST or GET passes every check but gets no response written here.
		if (req.getMethod().equals("POST")) {
			// Runs before handlePost, so every POST is checked against the form token before the
			// subclass handles it.
			FormToken.controlForm(req, res);
			handlePost(elementId, elem, req, res);
		} else if (req.getMethod().equals("GET")) {
			handleGet(elementId, elem, req, res);
		}
		
	}
	
}
