/*
 * Defines an admin form, built on SimpleWAEAdminGUIServlet, for the wishlist template of a theme
 * element. getModifiedObject loads the template for the element whose id arrives in the elementID
 * parameter. getContext describes the editable properties, and saveObject hands the edited object
 * back to the theme manager. The remaining methods return the tab set, tab, module, element type
 * and link parameters that identify this page.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Editor for the wishlist template of an element.
 */
public class WishlistEditor extends SimpleWAEAdminGUIServlet
{
	/**
	 * Request parameter holding the element id; both loading and tab links read it as a long.
	 */
	public static final String ELEMENT_ID = "elementID";

    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, final DBModel model,
            LabelResource labels) throws Exception
    {
    	long elementId = parameters.getLong(ELEMENT_ID);
    	jalnotia.workspace.visual.domain.ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
    	// Looks up the element by id, then asks the theme manager again for that element's
    	// wishlist template, which becomes the object edited by the form.
    	Element element = themeMng.getElementById(elementId);
    	
        // Load the wishlist template of the element.
        return ((ManagerFactoryLocator.getManagerFactory().getThemeManager().getWishlistTemplateWAE(element)));
    }

    /**
     * Each field uses one string as its id, label and property name. PropertyBasedModelModifier
     * writes the form value into that property through an introspection setter built from the
     * loaded object's runtime class, so each name must match a property on that class.
     */
    public GUIContext getContext(final Object object, final ParameterManager parameters, final HttpServletRequest req, final DBModel model,
            LabelResource labels) throws Exception
    {
        GUIContext context = new GUIContext();
        PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

        String id = "startHtml";
        String label = "startHtml";
        String property = "startHtml";
        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextAreaEditor  editor = new jalnotia.gui.html.fieldbased.editor.TextAreaEditor();
        // Row counts only set the display height: 5 rows for startHtml and endHtml, and 10 for
        // wishlistHtml.
        editor.setRows(5);
        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);

        context.addFieldInfo(fieldInfo);
        
        
        String wishlistHtmlId = "wishlistHtml";
        String wishlistHtmlLabel = "wishlistHtml";
        String wishlistHtmlProperty = "wishlistHtml";
        ModelModifier wishlistHtmlModifier = new PropertyBasedModelModifier(wishlistHtmlProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextAreaEditor wishlistHtmlEditor = new jalnotia.gui.html.fieldbased.editor.TextAreaEditor();
        wishlistHtmlEditor.setRows(10);
        FieldInfo wishlistHtmlFieldInfo = new FieldInfo(wishlistHtmlId, wishlistHtmlLabel, wishlistHtmlModifier, wishlistHtmlEditor);
        context.addFieldInfo(wishlistHtmlFieldInfo);
        
        String groupingHtmlId = "groupingHtml";
        String groupingHtmlLabel = "groupingHtml";
        String groupingHtmlProperty = "groupingHtml";
        ModelModifier groupingHtmlModifier = new PropertyBasedModelModifier(groupingHtmlProperty, propertySetter);
        // groupingHtml is edited in a single-line text field rather than a textarea.
        jalnotia.gui.html.fieldbased.editor.TextEditor groupingHtmlEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo groupingHtmlFieldInfo = new FieldInfo(groupingHtmlId, groupingHtmlLabel, groupingHtmlModifier, groupingHtmlEditor);
        context.addFieldInfo(groupingHtmlFieldInfo);
        
        String groupSizeId = "groupSize";
        String groupSizeLabel = "groupSize";
        String groupSizeProperty = "groupSize";
        ModelModifier groupSizeModifier = new PropertyBasedModelModifier(groupSizeProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor groupSizeEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        // groupSize is the only numeric field here. IntegerFormatter converts between its text and
        // an integer, and setSize(3) sets the input width.
        jalnotia.gui.html.fieldbased.formatter.IntegerFormatter formatter = new jalnotia.gui.html.fieldbased.formatter.IntegerFormatter();
        groupSizeEditor.setSize(3);
        groupSizeEditor.setFormatter(formatter);
        FieldInfo groupSizeFieldInfo = new FieldInfo(groupSizeId, groupSizeLabel, groupSizeModifier, groupSizeEditor);
        context.addFieldInfo(groupSizeFieldInfo);

        String endHtmlId = "endHtml";
        String endHtmlLabel = "endHtml";
        String endHtmlProperty = "endHtml";
        ModelModifier endHtmlModifier = new PropertyBasedModelModifier(endHtmlProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextAreaEditor endHtmlEditor = new jalnotia.gui.html.fieldbased.editor.TextAreaEditor();
        endHtmlEditor.setRows(5);
        FieldInfo endHtmlFieldInfo = new FieldInfo(endHtmlId, endHtmlLabel, endHtmlModifier, endHtmlEditor);
        context.addFieldInfo(endHtmlFieldInfo);

        
        return context;
    }

    public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model,
            LabelResource labels) throws Exception
    {
    	// An object other than a WishlistTemplate would fail this cast with a ClassCastException;
    	// the edited template is stored through saveTemplateWAE.
    	jalnotia.sse.client.templatewae.WishlistTemplate sbt = (jalnotia.sse.client.templatewae.WishlistTemplate)object;
        ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE(sbt);
    }

    public int getTabSetId()
    {
    	// WishlistEditorSettings keeps tab set 429 and changes only the tab id to 2, so both
    	// editors appear as tabs of one set.
    	return 429;
    }
    
    public int getTabId()
    {
        return 1;
    }

    /**
     * Get module name.
     * @param req
     * @return
     */
    public String getModule(HttpServletRequest req)
    {
        return "visual";
    }
    
    public boolean isInMainPage()
    {
        // Returns false, unlike a main-page editor, for this element-specific page.
        return false;
    }


    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req)
    {
        // Example: elementID 42 gives ?elementID=42, so switching tabs keeps the same element.
        return "?" + ELEMENT_ID + "=" + parameters.getLong(ELEMENT_ID);
    }

    
    public String getIdParameterName()
    {
    	return ELEMENT_ID;
    }
    
    public int getElementType()
    {
    	// Ties this editor to the wishlist module element type defined in ElementData.
    	return ElementData.MOD_WISHLIST;
    }
    
}
