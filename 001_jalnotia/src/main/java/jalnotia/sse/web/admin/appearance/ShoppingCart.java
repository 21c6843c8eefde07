/*
 * Admin settings servlet for a shopping-cart element's template, handling load, field layout and
 * save in one class. getModifiedObject reads the elementID parameter, finds the element and
 * fetches its ShoppingCartTemplate through the theme manager. getContext lists the five properties
 * the page edits, and saveObject stores the edited object back through the same manager. The page
 * is tab 1 of tab set 426, the set that ShoppingCartSettings draws as tab 2, and
 * getTabLinkParameters keeps the element ID on every tab link.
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
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Element Property Settings Page
 */

public class ShoppingCart extends SimpleWAEAdminGUIServlet
{
	private static final long serialVersionUID = -8438291325707615798L;


	/** The URL parameter name for the element ID. */
    public static final String ELEMENT_ID = "elementID";

	
    /** {@inheritDoc} */
    public Object getModifiedObject(ParameterManager params,
    		HttpServletRequest req,
    		DBModel model,
    		LabelResource lang)
    throws Exception
    {
		ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		// The element is looked up first because the theme manager returns the template for an
		// element object, not for a bare ID.
		Element element = themeMng.getElementById(params.getLong(ELEMENT_ID));

        return themeMng.getShoppingCartTemplateWAE(element);
    }

    
    /** {@inheritDoc} */
    public GUIContext getContext(Object template,
            									ParameterManager params,
                                                HttpServletRequest req,
                                                DBModel model,
                                                LabelResource labels)
    throws Exception
    {
        GUIContext context = new GUIContext();
        // One setter from the template's runtime class serves all five fields, so every property
        // name below must exist on that class.
        PropertySetter propertySetter = new IntrospectionPropertySetter(template.getClass());
        
        {
	        // start html editor
        	String id = "startHtml";
	        String label = "startHtml";
	        String property = "startHtml";
	        // Each block uses one string as id, label and property, so renaming a template
	        // property means changing all three together.
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextAreaEditor editor = new TextAreaEditor();
	        editor.setRows(5);
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }
        
        {
	        // basket html editor
        	String id = "basketHtml";
	        String label = "basketHtml";
	        String property = "basketHtml";
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextAreaEditor editor = new TextAreaEditor();
	        // Ten rows for the basket part, twice the five used for the start and end parts.
	        editor.setRows(10);
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }
        
        
        {
	        // grouping html editor
        	String id = "groupingHtml";
	        String label = "groupingHtml";
	        String property = "groupingHtml";
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        // Grouping HTML is a one-line text field, not a text area.
	        TextEditor editor = new TextEditor();
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }
        
        {
	        // group size editor
        	String id = "groupSize";
	        String label = "groupSize";
	        String property = "groupSize";
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextEditor editor = new TextEditor();
	        // Unlike the quick-order page, this formatter gets no acceptOnlyStrictlyPositive call,
	        // so the code here puts no lower bound on the group size.
	        IntegerFormatter formatter = new IntegerFormatter();

	        editor.setSize(3);
	        editor.setFormatter(formatter);
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }

        {
	        // end html editor
        	String id = "endHtml";
	        String label = "endHtml";
	        String property = "endHtml";
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextAreaEditor editor = new TextAreaEditor();
	        editor.setRows(5);
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }
        
        // Field order: start, basket, grouping, group size, end.
        return context;
    }
    
    
    /** {@inheritDoc} */
    public void saveObject(Object template,
    		ParameterManager params,
    		HttpServletRequest req,
    		DBModel model, LabelResource lang)
    throws Exception
    {
    	// The cast assumes the object from getModifiedObject; an object of another type throws
    	// ClassCastException and nothing is saved.
    	ShoppingCartTemplate sct = (ShoppingCartTemplate) template;
    	ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
    	themeMng.saveTemplateWAE(sct);	
    }
    
    

    /** {@inheritDoc} */
    public int getTabSetId() { return 426; }

	
	/** {@inheritDoc} */
    public int getTabId() { return 1; }
    
    
    /** {@inheritDoc} */
    public String getModule(HttpServletRequest req) { return "visual"; }
    
    
    /** {@inheritDoc} */ 
    public boolean isInMainPage(){ return false; }

    
    /** {@inheritDoc} */
    public String getTabLinkParameters(ParameterManager params, DBModel model, HttpServletRequest req)
    {
        // Element 7 yields ?elementID=7, the same query that ShoppingCartSettings builds for its
        // card table.
        return "?" + ELEMENT_ID + "=" + params.getLong(ELEMENT_ID);
    }

    
    /** {@inheritDoc} */ 
    public String getIdParameterName()
    {
        // Names the request parameter that carries the element ID, the same elementID that
        // getModifiedObject reads.
        return ELEMENT_ID;
    }


    /** {@inheritDoc} */
    public int getElementType()
    {
        // ShoppingCartSettings returns this same type, so both pages apply to shopping-cart
        // elements.
        return ElementData.MOD_SHOPPING_CART;
    }
}
