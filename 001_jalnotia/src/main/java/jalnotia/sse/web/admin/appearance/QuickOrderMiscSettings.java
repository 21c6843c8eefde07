/*
 * Defines the misc tab (tab 2) for quick order elements. It has four fields on the template object
 * supplied through QuickOrderSettings: a product amount, an accept button text and two field
 * sizes. Each field is bound by property name through an IntrospectionPropertySetter on the
 * object's class. The three numeric fields accept only strictly positive integers.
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
import jalnotia.sse.client.ElementData;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Servlet for misc. quick order template settings. 
 */
public class QuickOrderMiscSettings extends QuickOrderSettings {

    /**
     * Each block yields one FieldInfo, and in all four the label id and message key are the same
     * string.
     */
    public GUIContext getContext(Object object, ParameterManager parameters,
            HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {

        GUIContext context = new GUIContext();
        
        // the object to modify      
        PropertySetter propertySetter = 
            new IntrospectionPropertySetter(object.getClass());
        
        // Product amount field        
        {   
            // label id/message
            String labelId = "fieldAmount";
            
            // model modifier
            String propertyName = "fieldAmount";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            // set constraints for editor
            IntegerFormatter formatter = new IntegerFormatter();
            // A fieldAmount of 0 or less is rejected, so "0" fails with this key while "1" passes.
            formatter.acceptOnlyStrictlyPositive(
                "integer_must_be_strictly_positive");
            editor.setSize(3);
            editor.setFormatter(formatter);
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        // Accept button text        
        {
            // label id/message
            String labelId = "acceptButtonText";
            
            // model modifier
            String propertyName = "acceptButtonText";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);        
        }
        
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
            // Three characters wide. Like fieldAmount, the size must be 1 or more.
            editor.setSize(3);
            editor.setFormatter(formatter);
            formatter.acceptOnlyStrictlyPositive(
                "integer_must_be_strictly_positive");
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        // Product code field size
        {
            // label id/message
            String labelId = "itemCodeFieldSize";
            
            // model modifier
            String propertyName = "itemCodeFieldSize";
            ModelModifier modifier = new PropertyBasedModelModifier(
                    propertyName, propertySetter);
            
            // the editor to use
            TextEditor editor = new TextEditor();
            // set constraints for editor
            IntegerFormatter formatter = new IntegerFormatter();
            // The item code field size follows the same positive-integer rule as the quantity
            // field size.
            editor.setSize(3);
            editor.setFormatter(formatter);
            formatter.acceptOnlyStrictlyPositive(
                "integer_must_be_strictly_positive");
            
            FieldInfo fieldInfo = new FieldInfo(labelId, labelId, modifier, 
                    editor);
            context.addFieldInfo(fieldInfo);
        }
        
        return context;
    }
    
    public int getTabId() {
        return 2;
    }

    /**
     * Ties this page to quick order elements rather than to the quick order confirm type used by
     * the confirm tabs.
     */
    public int getElementType() {
        return ElementData.MOD_QUICK_ORDER;
    }
    
}
