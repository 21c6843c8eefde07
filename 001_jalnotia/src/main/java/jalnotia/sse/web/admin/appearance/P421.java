/*
 * Serves the admin form for editing the order history list template of one theme element.
 * getModifiedObject reads the elementID request parameter, looks the element up through the theme
 * manager and returns its order history list template. getContext builds one form field per
 * editable template property, and saveObject hands the edited object back to the theme manager to
 * store. The tab, module and link methods place the form in tab 1 of tab set 421 and carry the
 * element id in tab links, so other tabs of the set open for the same element.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.OrderHistoryListTemplate;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class P421 extends SimpleWAEAdminGUIServlet{

	/**
	 * Request parameter naming the element whose template is edited; getModifiedObject reads it,
	 * getTabLinkParameters writes it back into links and getIdParameterName reports it.
	 */
	public static final String ELEMENT_ID = "elementID";

	public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		long elementId = parameters.getLong(ELEMENT_ID); 
		ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		Element element = themeMng.getElementById(elementId);
		// The element is only used to find its template; the returned template is the object that
		// getContext binds fields to and saveObject receives.
		return themeMng.getOrderHistoryListTemplateWAE(element);
	}
	
	public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		GUIContext context = new GUIContext();
		// One setter, built from the runtime class of the object being edited, is shared by every
		// field below, so each property name in the blocks has to exist on that class.
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

        {
        	// In each block the same string is the field id, the label and the template property
        	// name, so renaming one without the others separates the form field from the property
        	// it edits.
        	String startId = "startHtml";
        	String startLabel = "startHtml";
        	String startProperty = "startHtml";
        	ModelModifier startModifier = new PropertyBasedModelModifier(startProperty, propertySetter);
        	TextAreaEditor startEditor = new TextAreaEditor();
        	// The start and end fragments get five-row text areas, and the order fragment gets ten
        	// rows.
        	startEditor.setRows(5);
        	FieldInfo startFieldInfo = new FieldInfo(startId, startLabel, startModifier, startEditor);
        	context.addFieldInfo(startFieldInfo);
        }
        {
        	String orderId = "orderHtml";
        	String orderLabel = "orderHtml";
        	String orderProperty = "orderHtml";
        	ModelModifier orderModifier = new PropertyBasedModelModifier(orderProperty, propertySetter);
        	TextAreaEditor orderEditor = new TextAreaEditor();
        	orderEditor.setRows(10);
        	FieldInfo orderFieldInfo = new FieldInfo(orderId, orderLabel, orderModifier, orderEditor);
        	context.addFieldInfo(orderFieldInfo);
        }
        {
        	String groupingId = "groupingHtml";
        	String groupingLabel = "groupingHtml";
        	String groupingProperty = "groupingHtml";
        	ModelModifier groupingModifier = new PropertyBasedModelModifier(groupingProperty, propertySetter);
        	TextEditor groupingEditor = new TextEditor();
        	FieldInfo groupingFieldInfo = new FieldInfo(groupingId, groupingLabel, groupingModifier, groupingEditor);
        	context.addFieldInfo(groupingFieldInfo);
        }
        {
        	String groupSizeId = "groupSize";
        	String groupSizeLabel = "groupSize";
        	String groupSizeProperty = "groupSize";
        	ModelModifier groupSizeModifier = new PropertyBasedModelModifier(groupSizeProperty, propertySetter);
        	TextEditor groupSizeEditor = new TextEditor();
        	// groupSize is numeric: the integer formatter converts between the entered text and
        	// the property, and the box is sized for three characters.
        	IntegerFormatter formatter = new IntegerFormatter();
        	groupSizeEditor.setSize(3);
        	groupSizeEditor.setFormatter(formatter);
        	FieldInfo groupSizeFieldInfo = new FieldInfo(groupSizeId, groupSizeLabel, groupSizeModifier, groupSizeEditor);
        	context.addFieldInfo(groupSizeFieldInfo);
        }
        {
        	String endId = "endHtml";
        	String endLabel = "endHtml";
        	String endProperty = "endHtml";
        	ModelModifier endModifier = new PropertyBasedModelModifier(endProperty, propertySetter);
        	TextAreaEditor endEditor = new TextAreaEditor();
        	endEditor.setRows(5);
        	FieldInfo endFieldInfo = new FieldInfo(endId, endLabel, endModifier, endEditor);
        	context.addFieldInfo(endFieldInfo);
        }
		return context;
	}

	public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		// The cast requires an OrderHistoryListTemplate; any other object fails here with a
		// ClassCastException before anything is saved.
		OrderHistoryListTemplate ohlt = (OrderHistoryListTemplate)object;
		ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE(ohlt);
	}

	public int getTabSetId() {
		// P4212 extends this class and keeps this tab set id while returning tab id 2, so both
		// forms sit in set 421.
		return 421;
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
		// Builds the query string for tab links from the current element id; for example,
		// elementID 42 gives "?elementID=42".
		return "?" + ELEMENT_ID + "=" + parameters.getLong(ELEMENT_ID);
	}

	public String getIdParameterName() {
		return ELEMENT_ID;
	}

	// element type of the order history list template
	public int getElementType() {
		return ElementData.MOD_ORDERHISTORY_ORDERLIST;
	}

}
