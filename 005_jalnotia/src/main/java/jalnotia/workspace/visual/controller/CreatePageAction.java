package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action class for basicaly what it says. New page creation is also a way to
 * select default page.
 */
public class CreatePageAction extends Action {
    /**
     * Name of the request parameter containing the desired page title for the new page.
     */
    private static final String REQUEST_PARAMETER_PAGENAME = "pageName";

    /** Name of the request parameter containing the Theme ID */
    private static final String REQUEST_PARAM_THEME_ID = "theme";

    /** Name of the request parameter containing the new page type ID */
    public static final String REQUEST_PARAM_TYPE_ID = "pageType";

    private static final Logger logger = Logger.getLogger(CreatePageAction.class);

    /**
     *  @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request) {
        // Get the theme id
        if (request.getParameter(REQUEST_PARAM_THEME_ID) == null
                || request.getParameter(REQUEST_PARAM_THEME_ID).equals(
                        "")) {
            String msg = "The request did not contain the required parameter: " + REQUEST_PARAM_THEME_ID;
            logger.warn(msg);
            return ActionResult.FAILURE;
        }

        Long themeId;
        try {
            themeId = Long.parseLong(request.getParameter(REQUEST_PARAM_THEME_ID));
        } catch (NumberFormatException nfe) {
            String msg = "The required parameter is not Long: " + REQUEST_PARAM_THEME_ID;
            logger.warn(msg, nfe);
            return ActionResult.FAILURE;
        }

        // Get the new page type id
        if (request.getParameter(REQUEST_PARAM_TYPE_ID) == null
                || request.getParameter(REQUEST_PARAM_TYPE_ID).equals(
                        "")) {
            String msg = "The request did not contain the required parameter: " + REQUEST_PARAM_TYPE_ID;
            logger.warn(msg);
            return ActionResult.FAILURE;
        }

        Long typeId;
        try {
            typeId = Long.parseLong(request.getParameter(REQUEST_PARAM_TYPE_ID));
        } catch (NumberFormatException nfe) {
            String msg = "The required parameter is not Long: " + REQUEST_PARAM_TYPE_ID;
            logger.warn(msg);
            return ActionResult.FAILURE;
        }

        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Theme theme = factory.getThemeManager().getTheme(themeId);
        if(theme == null){
            logger.warn("Theme not found with given themeId");
            return ActionResult.FAILURE;
        }
        
        Page page = theme.getOrCreatePage(PageFactory.getFactory(typeId));
        // set page name, cut to at most 255 characters
        String pageName = request.getParameter(REQUEST_PARAMETER_PAGENAME);
        if (pageName != null && pageName.length() > Page.MAX_PAGE_NAME_LENGTH) {
            pageName = pageName.substring(0, Page.MAX_PAGE_NAME_LENGTH);
        }
        page.setName(pageName);        
        
        
        factory.getThemeManager().saveTheme(theme);
        
        request.setAttribute("page", page.getId());
        return ActionResult.SUCCESS;
    }
}
