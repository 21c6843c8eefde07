/*
 * Defines the template tab (tab 1) of the quick order confirm settings as fields on the quick
 * order confirm template object. These are start, product, missing-product, grouping and end HTML,
 * plus a group size. getContext binds each field to the property of the same name through an
 * IntrospectionPropertySetter on the object's class. QuickOrderConfirmSettings loads and saves the
 * object itself.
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
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Template module for quick order confirm plugin.
 */
public class QuickOrderConfirmTemplateSettings extends QuickOrderConfirmSettings {

    /**
     * Builds the six fields in the order listed above. Each field shares one propertySetter, so
     * all the property names must exist on the runtime class of object.
     */
    public GUIContext getContext(Object object, ParameterManager parameters,
            HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {

        GUIContext context = new GUIContext();
        
        // the object to modify      
        PropertySetter propertySetter = 
            new IntrospectionPropertySetter(object.getClass());
        
        // start html
        {
            // label id/message
            String labelId = "startHtml";
            // The label id doubles as the message key for this field.
            String labelMessage = labelId;
            
            // model modifier
            String propertyName = "startHtml";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextAreaEditor editor = new TextAreaEditor();
            // Start HTML gets five rows; product HTML below gets ten.
            editor.setRows(5);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);            
        }
        
        // product html
        {
            // label id/message
            String labelId = "productHtml";
            // Uses the same label key as the product HTML box on the product list template page.
            String labelMessage = "productlist_product_html";
            
            // model modifier
            String propertyName = "productHtml";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextAreaEditor editor = new TextAreaEditor();
            editor.setRows(10);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        // missing product html
        {
            // label id/message
            String labelId = "missingProductHtml";
            String labelMessage = labelId;
            
            // model modifier
            String propertyName = "missingProductHtml";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextAreaEditor editor = new TextAreaEditor();
            // Five rows, the same as start and end HTML.
            editor.setRows(5);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        // grouping html
        {
            // label id/message
            String labelId = "groupingHtml";
            String labelMessage = labelId;
            
            // model modifier
            String propertyName = "groupingHtml";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
        // group size
        {
            // label id/message
            String labelId = "groupSize";
            String labelMessage = labelId;
            
            // model modifier
            String propertyName = "groupSize";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            
            // set constraints for editor
            IntegerFormatter formatter = new IntegerFormatter();
            // The group size must be at least 1; 0 or a negative number is rejected with this key.
            formatter.acceptOnlyStrictlyPositive(
            "integer_must_be_strictly_positive");
            editor.setSize(3);
            editor.setFormatter(formatter);
        
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);    
        }
        
        // end html
        {
            // label id/message
            String labelId = "endHtml";
            String labelMessage = labelId;
            
            // model modifier
            String propertyName = "endHtml";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextAreaEditor editor = new TextAreaEditor();
            editor.setRows(5);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelMessage, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }

        return context;
    }

    /**
     * Places this page on the first tab of the quick order confirm tab set.
     */
    public int getTabId() {
        return 1;
    }

    public int getElementType() {
        return ElementData.MOD_QUICK_ORDER_CONFIRM;
    }
    
}
