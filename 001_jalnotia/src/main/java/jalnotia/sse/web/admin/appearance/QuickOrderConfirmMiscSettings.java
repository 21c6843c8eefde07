/*
 * Defines the misc tab (tab 2) of the quick order confirm settings. getContext builds a GUIContext
 * of field descriptions. Each description binds a form field to a named property of the template
 * object through an IntrospectionPropertySetter built on that object's class. Numeric fields use
 * formatters to convert between text and Integer; NameLengthFormatter lets the product name length
 * be left empty. Loading and saving the template object and the shared tab set come from
 * QuickOrderConfirmSettings.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Servlet for misc. quick order confirm template settings. 
 */
public class QuickOrderConfirmMiscSettings extends QuickOrderConfirmSettings {
    
    /**
     * Formatter for name max length field. Unlike IntegerFormatter, this
     * accepts negative values and stores them as 0. 
     */
    static class NameLengthFormatter implements Formatter {
        
        /**
         * Label key passed to FormatterException both for a null value and for text that is not an
         * integer.
         */
        private static final String ERROR_CODE = "not_valid_integer";
        
        public NameLengthFormatter() {
        }
        
        /**
         * Converts the field text to an Integer. Blank text (after trimming) gives 0, a parsed
         * negative number gives 0, and a non-negative number is returned as is. For example, ""
         * and "-5" both give 0, "40" gives 40, and "abc" throws. Only the blank test trims, so "
         * 40" reaches the Integer constructor with its spaces and is rejected.
         */
        public Object stringToValue(String value, 
                EditorResources editorResources) throws FormatterException {
            
            LabelResource labels = editorResources.getResource();
            // A null value is an error here, not an empty entry.
            if (value == null) 
                throw new FormatterException(labels, ERROR_CODE);
            
            // Allow emtpy values
            if (value.trim().length() == 0) {
                return new Integer(0);
            }
            
            // Parse as integer
            try {
                Integer integer = new Integer(value);
                // allow negative values, but return 0 
                if (integer.intValue() >= 0)
                    return integer;
                return new Integer(0);
            } catch (NumberFormatException e) {
                throw new FormatterException(labels, ERROR_CODE);
            }
        }
        
        /**
         * The inverse of stringToValue, used for display. Positive values print as digits, while 0
         * or less prints as an empty field, so a stored 0 comes back as a blank. The value must be
         * an Integer, or the cast throws ClassCastException.
         */
        public String valueToString(Object value, 
                EditorResources editorResources) throws FormatterException {
            
            Integer integer = (Integer) value;
            
            if (integer.intValue() > 0)
                return integer.toString();
            else
                return "";
        }
    }
    
    /**
     * Builds one FieldInfo per editable property. Each block pairs a label key, a
     * PropertyBasedModelModifier that writes the named property through the shared propertySetter,
     * and an editor that renders and parses the field. The fields are added to the context in the
     * order the blocks appear.
     */
    public GUIContext getContext(Object object, ParameterManager parameters,
            HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {

        GUIContext context = new GUIContext();
        
        // the object to modify      
        PropertySetter propertySetter = 
            new IntrospectionPropertySetter(object.getClass());
        
        // Quantity entry field size
        {
            // label id/message
            String labelId = "quantityFieldSize";
            
            // model modifier
            String propertyName = "quantityFieldSize";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            // set constraints for editor
            IntegerFormatter formatter = new IntegerFormatter();
            // Values of 0 or below are rejected with this label key; "0" fails and "1" passes.
            formatter.acceptOnlyStrictlyPositive(
            "integer_must_be_strictly_positive");
            editor.setSize(3);
            editor.setFormatter(formatter);
            
            // The same key serves as both label id and message for this field.
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        // Product name max length
        {
            // label id/message
            String labelId = "nameMaxLength";
            
            // model modifier
            String propertyName = "nameMaxLength";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            // set constraints for editor
            NameLengthFormatter formatter = new NameLengthFormatter();
            editor.setSize(3);
            editor.setFormatter(formatter);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
        // Product page link text
        {
            // label id/message
            String labelId = "productPageLinkText";
            String labelMessage = "product_page_link_text";
            
            // model modifier
            String propertyName = 
                "productPageLinkText";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            
            // The message key differs from the id, so this field's display text comes from its own
            // label key.
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
        // Item name should link to product page
        {
            // label id/message
            String labelId = "nameLink";
            String labelMessage = "product_name_link_to_product_page";
            
            // model modifier
            String propertyName = "nameLink";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            BooleanEditor editor = new BooleanEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
        // Product picture should link to product page
        {
            // label id/message
            String labelId = "pictureLink";
            String labelMessage = "product_picture_link_to_product_page";
            
            // model modifier
            String propertyName = "pictureLink";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            BooleanEditor editor = new BooleanEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
        // Product code should link to product page
        {
            // label id/message
            String labelId = "idLink";
            String labelMessage = "product_itemcode_link_to_product_page";
            
            // model modifier
            String propertyName = "idLink";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            BooleanEditor editor = new BooleanEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        // Order button text
        {
            // label id/message
            String labelId = "orderButtonText";
            
            // model modifier
            String propertyName = 
                "orderButtonText";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }

        return context;
    }
    
    /**
     * Places this page on the second tab of the set defined in QuickOrderConfirmSettings.
     */
    public int getTabId() {
        return 2;
    }

    public int getElementType() {
        return ElementData.MOD_QUICK_ORDER_CONFIRM;
    }
    
}
