/*
 * Serves the admin form for the single-order template of an order history element, shown as tab 1
 * of tab set 422. getModifiedObject reads elementID, finds the element through the theme manager
 * and returns its single-order template. getContext binds two fields to that object's properties
 * by name, and saveObject casts the edited object back and stores it through the theme manager.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.OrderHistorySingleOrderTemplate;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class P422 extends SimpleWAEAdminGUIServlet{

	/**
	 * Request parameter carrying the element id; it is read when loading, written into tab links
	 * and reported as the id parameter name.
	 */
	public static final String ELEMENT_ID = "elementID";

	public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		long elementId = parameters.getLong(ELEMENT_ID); 
		ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		Element element = themeMng.getElementById(elementId);
		return themeMng.getOrderHistorySingleOrderTemplateWAE(element);
	}
	
	public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		GUIContext context = new GUIContext();
		// The shared setter is built from the loaded template's runtime class, so both property
		// names below must exist on it.
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

        {
        	String restoreId = "restoreButton";
			// The id, label and property reuse one string, so changing restoreId renames all three
			// together.
			String restoreLabel = restoreId;
			String restoreProperty = restoreId;
			ModelModifier restoreModifier = new PropertyBasedModelModifier(restoreProperty, propertySetter);
			TextEditor restoreEditor = new TextEditor();
			FieldInfo restoreFieldInfo = new FieldInfo(restoreId, restoreLabel, restoreModifier, restoreEditor);
			context.addFieldInfo(restoreFieldInfo);
        }
        {
        	String orderId = "orderHtml";
        	String orderLabel = "orderHtml";
        	String orderProperty = "orderHtml";
        	ModelModifier orderModifier = new PropertyBasedModelModifier(orderProperty, propertySetter);
        	TextAreaEditor orderEditor = new TextAreaEditor();
        	// The whole-order fragment gets a twenty-row area, twice the rows the list template
        	// gives its per-order fragment.
        	orderEditor.setRows(20);
        	FieldInfo orderFieldInfo = new FieldInfo(orderId, orderLabel, orderModifier, orderEditor);
        	context.addFieldInfo(orderFieldInfo);
        }
		return context;
	}

	public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		// This fails with a ClassCastException unless the object is an
		// OrderHistorySingleOrderTemplate.
		OrderHistorySingleOrderTemplate ohsot = (OrderHistorySingleOrderTemplate)object;
		ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE(ohsot);
	}

	public int getTabSetId() {
		return 422;
	}

	public int getTabId() {
		return 1;
	}

	public String getModule(HttpServletRequest req) {
		return "visual";
	}

	public boolean isInMainPage() {
		return false;
	}

	public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
		// For example, elementID 7 yields "?elementID=7", so links in this tab set keep pointing
		// at the same element.
		return "?" + ELEMENT_ID + "=" + parameters.getLong(ELEMENT_ID);
	}

	public String getIdParameterName() {
		return ELEMENT_ID;
	}

	// element type of the order history single order template
	public int getElementType() {
		return ElementData.MOD_ORDERHISTORY_SINGLEORDER;
	}

}
