/*
 * Provides a second tab for the same wishlist template. It inherits WishlistEditor's loading,
 * saving, tab set, module and link handling, and replaces only the field list and the tab id.
 * getContext exposes six button properties and the quantity field size of the loaded template,
 * each edited in a single-line text field.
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
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Editor for the wishlist button and field settings of an element.
 */
public class WishlistEditorSettings extends WishlistEditor
{
	
    /* (non-Javadoc)
     * @see jalnotia.sse.util.SimpleWAEAdminGUIServlet#getContext(java.lang.Object, jalnotia.util.ParameterManager, javax.servlet.http.HttpServletRequest, jalnotia.sse.DBModel, jalnotia.util.LabelResource)
     */
    public GUIContext getContext(final Object object, final ParameterManager parameters, final HttpServletRequest req, final DBModel model,
            LabelResource labels) throws Exception
    {
        // As in the parent, one string serves as id, label and property for each field, so
        // renaming a field changes its label and the property it writes at the same time.
        GUIContext context = new GUIContext();
        // The setter is built from the runtime class of the object that getModifiedObject
        // returned, which is the same wishlist template the first tab edits.
        PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

        String id = "deleteAllButton";
        String label = id;
        String property = id;
        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor editor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // The list-level buttons come first, followed by the per-item buttons, in the order of the
        // addFieldInfo calls.
        String addAllButtonId = "addAllButton";
        String addAllButtonLabel = addAllButtonId;
        String addAllButtonProperty = addAllButtonId;
        ModelModifier addAllButtonModifier = new PropertyBasedModelModifier(addAllButtonProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor addAllButtonEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo addAllButtonFieldInfo = new FieldInfo(addAllButtonId, addAllButtonLabel, addAllButtonModifier, addAllButtonEditor);
        context.addFieldInfo(addAllButtonFieldInfo);

        String orderButtonId = "orderButton";
        String orderButtonLabel = orderButtonId;
        String orderButtonProperty = orderButtonId;
        ModelModifier orderButtonModifier = new PropertyBasedModelModifier(orderButtonProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor orderButtonEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo orderButtonFieldInfo = new FieldInfo(orderButtonId, orderButtonLabel, orderButtonModifier, orderButtonEditor);
        context.addFieldInfo(orderButtonFieldInfo);

        // The three per-item buttons follow the same id, label and property pattern with plain
        // text editors.
        String addItemButtonId = "addItemButton";
        String addItemButtonLabel = addItemButtonId;
        String addItemButtonProperty = addItemButtonId;
        ModelModifier addItemButtonModifier = new PropertyBasedModelModifier(addItemButtonProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor addItemButtonEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo addItemButtonFieldInfo = new FieldInfo(addItemButtonId, addItemButtonLabel, addItemButtonModifier, addItemButtonEditor);
        context.addFieldInfo(addItemButtonFieldInfo);

        String updateItemButtonId = "updateItemButton";
        String updateItemButtonLabel = updateItemButtonId;
        String updateItemButtonProperty = updateItemButtonId;
        ModelModifier updateItemButtonModifier = new PropertyBasedModelModifier(updateItemButtonProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor updateItemButtonEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo updateItemButtonFieldInfo = new FieldInfo(updateItemButtonId, updateItemButtonLabel, updateItemButtonModifier, updateItemButtonEditor);
        context.addFieldInfo(updateItemButtonFieldInfo);
        
        String deleteItemButtonId = "deleteItemButton";
        String deleteItemButtonLabel = deleteItemButtonId;
        String deleteItemButtonProperty = deleteItemButtonId;
        ModelModifier deleteItemButtonModifier = new PropertyBasedModelModifier(deleteItemButtonProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor deleteItemButtonEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        FieldInfo deleteItemButtonFieldInfo = new FieldInfo(deleteItemButtonId, deleteItemButtonLabel, deleteItemButtonModifier, deleteItemButtonEditor);
        context.addFieldInfo(deleteItemButtonFieldInfo);

        String quantityFieldSizeId = "quantityFieldSize";
        String quantityFieldSizeLabel = quantityFieldSizeId;
        String quantityFieldSizeProperty = quantityFieldSizeId;
        ModelModifier quantityFieldSizeModifier = new PropertyBasedModelModifier(quantityFieldSizeProperty, propertySetter);
        jalnotia.gui.html.fieldbased.editor.TextEditor quantityFieldSizeEditor = new jalnotia.gui.html.fieldbased.editor.TextEditor();
        // quantityFieldSize is the only numeric field in this tab. IntegerFormatter converts its
        // text to an integer, and setSize(3) keeps the input narrow.
        jalnotia.gui.html.fieldbased.formatter.IntegerFormatter formatter = new jalnotia.gui.html.fieldbased.formatter.IntegerFormatter();
        quantityFieldSizeEditor.setSize(3);
        quantityFieldSizeEditor.setFormatter(formatter);
        FieldInfo quantityFieldSizeFieldInfo = new FieldInfo(quantityFieldSizeId, quantityFieldSizeLabel, quantityFieldSizeModifier, quantityFieldSizeEditor);
        context.addFieldInfo(quantityFieldSizeFieldInfo);

        return context;
    }

    
    /**
     * This is tab 2 of set 429. Because getModifiedObject and saveObject are inherited, both tabs
     * load and save the same template through the theme manager.
     */
    public int getTabId()
    {
        return 2;
    }

}
