/*
 * Renders the blacklist. It loads the blacklist through the group letter manager and writes one
 * error line for each blackListForm error. It then shows either a no-entries message or one page
 * of blacklisted addresses with pagination links. The page number comes from the page request
 * parameter and stays 0 when that parameter is missing, blank or unparsable.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.data.Page;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.domain.Blacklist;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.Restriction;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.Pagination;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class BlacklistView extends TemplateView {
	public static final String PAGE = "page";

	public static final String EMAIL_SEPARATOR = "\n";

	public static final String UPLOAD_ENCODING = "multipart/form-data";

	public static final String FILENAME = "fileupload";

	public static final String BLACKLISTFIELD_UP = "blacklistFieldUp";

	public static final String BLACKLISTFIELD = "blacklistField";

	public static final String CHECKBOX_NAME = "emailsToDelete";

	public static final String ACTION_ADD = "add";

	public static final String ACTION_DELETE = "delete";

	public static final String ACTION_ADD_FILE = "addFile";

	public static final String ACTION_SWITCH = "actionToExecute";

	/**
	 * Static, so a single Pagination object serves every request and every instance of this view.
	 */
	private final static Pagination pagination = new Pagination();

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		LabelValueSource labels = LabelValueSource.create(request);
		labels.fillTemplate(template);

		GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(
				request).getGroupLetterManager();
		
		Blacklist blacklist = manager.loadBlacklist();

		FormErrors fileUploadErrors = getController().getErrors(request,
				"blackListForm");
		Template uploadErrors = template.getBlock("emailErrors");
		for (Message errorMessage : fileUploadErrors.getErrors()) {
			uploadErrors.setVariable("emailErrorMessage", labels
					.getValue(errorMessage.getKey()));
			uploadErrors.write();
		}
		
		int pageNumber = 0;
		// Example: a missing parameter or "  " keeps page 0. For " 2" the trimmed check passes,
		// but parseInt gets the untrimmed text and throws, so the page is also 0.
		if (request.getParameter(PAGE) != null && request.getParameter(PAGE).trim().length() > 0) {
			try {
				pageNumber = Integer.parseInt(request.getParameter(PAGE));
			} catch (NumberFormatException e) {
				//OK
			}
		}
		
		// With an empty blacklist loadPage is never called and no pagination is written.
		if (blacklist.size() == 0) {
			Template noEntries = template.getBlock("noEntries");
			noEntries.setVariable("noEntries", labels.getValue("label.marketingmenu_blacklist_noEntries"));
			noEntries.write();
		} else {
			Page<Restriction>page = blacklist.loadPage(pageNumber);
			Template hasEntries = template.getBlock("hasEntries");
			labels.fillTemplate(hasEntries);
			// Echoes the page number used, which is 0 after any fallback.
			hasEntries.setVariable(PAGE, pageNumber + "");
			hasEntries.setGlobalVariable("pagination", pagination.getPaginationLinks(page, LabelValueSource.create(request)));
			displayPage(hasEntries.getBlock("page"), page.iterator());
			hasEntries.write();
		}
		
	}
	
	/**
	 * Writes one copy of the given block for each restriction, filled with its id and email, in
	 * the iterator's order.
	 */
	private void displayPage(Template template, Iterator<Restriction> iterator) {
		while (iterator.hasNext()) {
			Restriction entry = iterator.next();	
			template.setVariable("id", entry.getId().toString());
			template.setVariable("emailAddress", entry.getEmail().toString());
			template.write();
		}
	}

}
