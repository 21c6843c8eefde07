/*
 * Updates a plugin element in place from request parameters. initParameters registers the accepted
 * parameter names with a ParameterManager, and perform builds a ParameterManager over this action
 * and the request, so the names registered must match the names perform reads. perform requires an
 * element id and a plugin type, and looks the element up through the theme manager. It then
 * overwrites each field whose parameter was given and leaves the other fields unchanged.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.element.PluginElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyPluginElementAction extends Action implements ParameterInitializer{

	private static final Logger logger = Logger.getLogger(ModifyPluginElementAction.class);
	
	private static final String PARAM_CURR_ELEMENT 						= "elementID";
	private static final String PARAM_PLUGIN_CLASS 						= "pluginType";
	private static final String PARAM_HTML 								= "elementHtml";
	private static final String PARAM_TEXT 								= "elementText";
	private static final String PARAM_PICTURES 							= "elementPictures";
	private static final String PARAM_STYLE 							= "elementStyle";
	private static final String PARAM_STRUCTURE 						= "elementStructure";
	
	@Override
	public void initParameters(ParameterManager pm) {
		pm.addParameter(PARAM_CURR_ELEMENT, 	4);
		pm.addParameter(PARAM_PLUGIN_CLASS, 	0);
		pm.addParameter(PARAM_HTML, 			0);
		pm.addParameter(PARAM_TEXT, 			0);
		pm.addParameter(PARAM_PICTURES, 		0);
		pm.addParameter(PARAM_STYLE, 			0);
		pm.addParameter(PARAM_STRUCTURE, 		0);
	}
	public ActionResult perform( Form form, HttpServletRequest request) {

		String pluginClassName;
		PluginElement element;
		
		ParameterManager pm = new ParameterManager(this, request);
		
		//Did we get required parameters
		if(!pm.wasGiven(PARAM_CURR_ELEMENT) || !pm.wasGiven(PARAM_PLUGIN_CLASS)){
			// If either required parameter is missing, the request ends before any lookup, so
			// nothing on the element changes.
			return ActionResult.FAILURE;
		}
		
		//Find the requested element
		Long elementId = pm.getLong(PARAM_CURR_ELEMENT);
		// The result is cast to PluginElement, so the id must name a plugin element; an unknown id
		// yields null and is handled just below.
		element = (PluginElement)ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById(elementId);
		if(element==null){
			logger.error("Could not find element with id "+elementId);
			return ActionResult.FAILURE;
		}
		
		//Update plugin className if needed
		if(pm.wasGiven(PARAM_PLUGIN_CLASS)){
			pluginClassName = pm.getString(PARAM_PLUGIN_CLASS);
			// An empty value, or one equal to the element's current class name, leaves the class
			// name untouched; for example pluginType "" keeps the existing plugin.
			if( pluginClassName.length()>0 && !pluginClassName.equals(element.getPluginClassName()) ){
				//New plugin!
				element.setPluginClassName(pluginClassName);
			}
		}
		
		//Update html
		if(pm.wasGiven(PARAM_HTML))
			element.setHtml(pm.getString(PARAM_HTML));
				
		//Update text
		if(pm.wasGiven(PARAM_TEXT))
			element.setText(pm.getString(PARAM_TEXT));
		
		//Update pictures
		if(pm.wasGiven(PARAM_PICTURES))
			element.setPictures(pm.getString(PARAM_PICTURES));
		
		//Update style
		if(pm.wasGiven(PARAM_STYLE))
			element.setStyle(pm.getString(PARAM_STYLE));
		
		//Update structure
		if(pm.wasGiven(PARAM_STRUCTURE))
			element.setStructure(pm.getString(PARAM_STRUCTURE));
		
		return ActionResult.SUCCESS;
	}

	
}
