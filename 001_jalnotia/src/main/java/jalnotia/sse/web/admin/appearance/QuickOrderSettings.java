/*
 * Loads and saves the quick-order template behind a theme element for the admin settings pages.
 * getModifiedObject turns the elementID request parameter into an element and asks the theme
 * manager for that element's template. The page edits that object, and saveObject hands it back to
 * the same manager. Subclasses such as QuickOrderTemplateSettings supply the field layout, tab
 * number and element type.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.sse.DBModel;
import jalnotia.sse.client.templatewae.QuickOrderTemplate;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Element Property Settings Page<br>
 * Quick Order Template
 */

public abstract class QuickOrderSettings extends SimpleWAEAdminGUIServlet
{
    /** The URL parameter name for the element ID. */
    public static final String ELEMENT_ID = "elementID";

	
    /** {@inheritDoc} */
    public Object getModifiedObject(ParameterManager params,
    		HttpServletRequest req,
    		DBModel model,
    		LabelResource lang)
    throws Exception
    {        
		// getTabLinkParameters writes this same elementID parameter back into the tab links, so
		// every tab of this set keeps editing one element.
		long elementId = params.getLong(ELEMENT_ID);
		ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		Element element = themeMng.getElementById(elementId);

        return themeMng.getQuickOrderTemplateWAE(element);
    }

    
    /** {@inheritDoc} */
    public void saveObject(Object template,
    		ParameterManager params,
    		HttpServletRequest req,
    		DBModel model, LabelResource lang)
    throws Exception
    {
    	ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
    	// The cast expects the object that getModifiedObject returned; an object of any other type
    	// throws ClassCastException before the save is reached.
    	themeMng.saveTemplateWAE((QuickOrderTemplate) template);
    }
    

    /** {@inheritDoc} */
    public int getTabSetId() { return 424; }
    
    
    /** {@inheritDoc} */
    public String getModule(HttpServletRequest req) { return "visual"; }
    
    
    /** {@inheritDoc} */ 
    public boolean isInMainPage(){ return false; }

    
    /** {@inheritDoc} */
    public String getTabLinkParameters(ParameterManager params, DBModel model, HttpServletRequest req)
    {
        // For elementID 42 this gives ?elementID=42.
        return "?" + ELEMENT_ID + "=" + params.getLong(ELEMENT_ID);
    }

    
    /** {@inheritDoc} */ 
    public String getIdParameterName()
    {
        return ELEMENT_ID;
    }
}
