/*
 * Builds the field layout for an admin appearance form by describing properties of the object it
 * is given as editable fields. getContext creates one introspection-based property setter for that
 * object's runtime class and shares it across every PropertyBasedModelModifier it creates. Each
 * modifier is paired with a text editor and collected in a fresh GUIContext in the order added.
 * Button-text properties use plain text editors, while the quantity field size and name length
 * properties use three-character editors with an integer formatter.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Overrides only the field layout and the tab number; everything else comes from P423.
 */
public class P4232 extends P423 {

    public P4232() {
    }

    /**
     * Returns a new context on every call, so no field state carries over between calls.
     * modifiedDetailsObject must not be null, because its runtime class is read at once.
     */
    @Override
    public GUIContext getContext(Object modifiedDetailsObject,
            ParameterManager p, HttpServletRequest req, DBModel m,
            LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // The setter is built from the concrete runtime class, so the property names below are
        // resolved on that object's actual class.
        PropertySetter p2p = new IntrospectionPropertySetter(modifiedDetailsObject.getClass());
        
        String id, label, property;
        ModelModifier modifier;
        TextEditor editor;
        FieldInfo fieldInfo;
        
        // deleteAllButton
        id = "deleteAllButton";
        label = "deleteAllButton";
        property = "deleteAllButton";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        // The field id, label and property share one name for every field in this form.
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);        

        // saveButton
        id = "saveButton";
        label = "saveButton";
        property = "saveButton";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);        

        // restoreButton
        id = "restoreButton";
        label = "restoreButton";
        property = "restoreButton";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // updateButton
        id = "updateButton";
        label = "updateButton";
        property = "updateButton";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // deleteItemButton
        id = "deleteItemButton";
        label = "deleteItemButton";
        property = "deleteItemButton";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);        

        // quantityFieldSize
        id = "quantityFieldSize";
        label = "quantityFieldSize";
        property = "quantityFieldSize";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        // The numeric properties pair the editor with an IntegerFormatter and a size of 3, while
        // the button-text fields above keep the editor defaults.
        IntegerFormatter formatter = new IntegerFormatter();
        editor.setSize(3);
        editor.setFormatter(formatter);
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);

        // quantityFieldSize
        id = "quantityFieldSize";
        label = "quantityFieldSize";
        property = "quantityFieldSize";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        // A new formatter is created for each numeric field, so no formatter instance is shared
        // between editors.
        formatter = new IntegerFormatter();
        editor.setSize(3);
        editor.setFormatter(formatter);
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);

        // nameMaxLength
        id = "nameMaxLength";
        label = "nameMaxLength";
        property = "nameMaxLength";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextEditor();
        formatter = new IntegerFormatter();
        editor.setSize(3);
        editor.setFormatter(formatter);
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);

        // Fields come back in insertion order: the five button texts first, then the numeric
        // fields.
        return context;
    }

    /**
     * Identifies this form as tab 2 of its tab set.
     */
    @Override
    public int getTabId() { return 2; }

}
