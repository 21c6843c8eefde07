/*
 * Describes the editable fields of the quick-order template page as a GUIContext. Each block pairs
 * one template property with an editor and a PropertyBasedModelModifier. All blocks write through
 * one IntrospectionPropertySetter built from the template's runtime class. Loading and saving come
 * from QuickOrderSettings, so this class only decides which properties show and how they are
 * edited.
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
 * Element Property Settings Page<br>
 * Quick Order Template
 */

public class QuickOrderTemplateSettings extends QuickOrderSettings
{
	/** {@inheritDoc} */
    public GUIContext getContext(Object template,
            									ParameterManager params,
                                                HttpServletRequest req,
                                                DBModel model,
                                                LabelResource labels)
    throws Exception
    {
        GUIContext context = new GUIContext();
        // The setter is built from the runtime class, so each property name below must match a
        // property of whatever object getModifiedObject returned.
        PropertySetter propertySetter = new IntrospectionPropertySetter(template.getClass());
        
        {
	        // start html editor
        	String id = "startHtml";
	        String label = "startHtml";
	        String property = "startHtml";
	        // Id, label and property are the same string in every block, which ties the form field
	        // and the template property it sets to one name.
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextAreaEditor editor = new TextAreaEditor();
	        // Five rows; the end HTML block below uses the same height.
	        editor.setRows(5);
	        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
	        context.addFieldInfo(fieldInfo);
        }
        
        {
	        // code input html editor
        	String id = "codeInputHtml";
	        String label = "codeInputHtml";
	        String property = "codeInputHtml";
	        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	        TextAreaEditor editor = new TextAreaEditor();
	        // Ten rows here, against five for the start and end parts, gives the code input part
	        // the largest area.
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
	        // A single-line TextEditor, unlike the text areas used for the other HTML parts.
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
	        IntegerFormatter formatter = new IntegerFormatter();
	        // This call with integer_must_be_strictly_positive is the one difference from the
	        // group size field in ShoppingCart, whose IntegerFormatter gets no such setting.
	        formatter.acceptOnlyStrictlyPositive("integer_must_be_strictly_positive");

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
        
        // The fields are added in the order start, code input, grouping, group size, end.
        return context;
    }

	
	/** {@inheritDoc} */
    public int getTabId() { return 1; }

    /** {@inheritDoc} */
    public int getElementType() { return ElementData.MOD_QUICK_ORDER; }
}
