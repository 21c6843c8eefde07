/*
 * Defines twenty free-text product fields, openField1 to openField20. Each field is bound to the
 * Product property of the same name through one shared introspection setter, edited with a
 * TextEditor that has no formatter, and tied to the "product" bean, so submitted text is passed to
 * the setter without any parsing.
 */
package jalnotia.sse.web.admin.product.p024;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.Product;

/**
 * Holds no state of its own; its whole contribution is the list of field definitions added by the
 * constructor.
 */
public class View6 extends View {

	/**
	 * Initializes the object by inserting the definitions of all editable fields.
	 */
    public View6() throws Exception {
		// A single setter instance is reused for all twenty fields, because each modifier names
		// its own property.
		PropertySetter productAccessor = new IntrospectionPropertySetter(Product.class);
		// The field name, the property name and the suffix of the second identifier all follow the
		// pattern openFieldN, so adding a field means repeating this three-line block with the
		// next number.
		this.addFieldInfo(new FieldInfo("openField1", "product_openField1",
				new PropertyBasedModelModifier("openField1", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField2", "product_openField2",
				new PropertyBasedModelModifier("openField2", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField3", "product_openField3",
				new PropertyBasedModelModifier("openField3", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField4", "product_openField4",
				new PropertyBasedModelModifier("openField4", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField5", "product_openField5",
				new PropertyBasedModelModifier("openField5", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField6", "product_openField6",
				new PropertyBasedModelModifier("openField6", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField7", "product_openField7",
				new PropertyBasedModelModifier("openField7", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField8", "product_openField8",
				new PropertyBasedModelModifier("openField8", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField9", "product_openField9",
				new PropertyBasedModelModifier("openField9", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField10", "product_openField10",
				new PropertyBasedModelModifier("openField10", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField11", "product_openField11",
				new PropertyBasedModelModifier("openField11", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField12", "product_openField12",
				new PropertyBasedModelModifier("openField12", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField13", "product_openField13",
				new PropertyBasedModelModifier("openField13", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField14", "product_openField14",
				new PropertyBasedModelModifier("openField14", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField15", "product_openField15",
				new PropertyBasedModelModifier("openField15", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField16", "product_openField16",
				new PropertyBasedModelModifier("openField16", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField17", "product_openField17",
				new PropertyBasedModelModifier("openField17", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField18", "product_openField18",
				new PropertyBasedModelModifier("openField18", productAccessor),
				new TextEditor()).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("openField19", "product_openField19",
				new PropertyBasedModelModifier("openField19", productAccessor),
				new TextEditor()).setBeanId("product"));
		// The last of the twenty fields; the fields are added in numeric order, 1 to 20.
		this.addFieldInfo(new FieldInfo("openField20", "product_openField20",
				new PropertyBasedModelModifier("openField20", productAccessor),
				new TextEditor()).setBeanId("product"));
    }

}
