/*
 * Defines the editable fields of one admin product page: a nested table of product options with
 * their choices, a table of quantity pricing rules, ten price group rule inputs and ten read-only
 * group price displays. Each field pairs two identifiers with a PropertyBasedModelModifier and an
 * editor. The modifier reads or writes one named property through a PropertySetter, and the
 * editor's formatter converts between the submitted text and the property value. Item code changes
 * go through a custom formatter that asks the ProductSession found in the HTTP request whether the
 * code is unique for the choice being edited. Every field definition is added in the constructor,
 * in the order written below.
 */
package jalnotia.sse.web.admin.product.p024;

import java.text.ParseException;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.ContainerEditor;
import jalnotia.gui.html.fieldbased.ContainerFieldInfo;
import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.ReadOnlyTextEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.web.admin.product.P024;
import jalnotia.tools.template.Template;

/**
 * Adds no methods of its own; everything it contributes is the field list built in the constructor
 * plus the shared item code formatter.
 */
public class View5 extends View {

	/**
	 * Static, so it is shared by all instances; it is used only by the item code formatter to log
	 * a missing session just before failing.
	 */
	private static Logger logger = Logger.getLogger(View5.class);

	/**
	 * Formatter for product option choice "Item code change".
	 */
	protected static final Formatter ITEM_CODE_CHANGE_FORMATTER = new Formatter() {

		// The same label is handed to the FormatterException below, so the error reported for a
		// duplicate item code is tied to this key.
		public String getErrorLabel() {
			return "itemcode_not_unique";
		}

		// Converts submitted text to the stored value without changing it: the only effect is the
		// uniqueness check, which can reject the input.
		public Object stringToValue(String string, EditorResources editorResources)
				throws FormatterException {
			// A null or empty string skips the check entirely and is returned as is, so clearing
			// the field never triggers a uniqueness error.
			if (string != null && string.length() > 0) {
				ProductSession pSession = P024.getProductSessionFromRequest(editorResources.getRequest());
				// Without a session the uniqueness check cannot run. A plain RuntimeException is
				// thrown rather than a FormatterException, so this case propagates instead of
				// being shown as a field error.
				if (pSession == null) {
					String msg = "Cannot find ProductSession from the HTTP request.";
					logger.error(msg);
					throw new RuntimeException(msg);
				}
				try {
					// The cast requires the edited model to be a ProductOptionChoice, which holds
					// because this formatter is attached only to the itemCodeChange column of the
					// option choices table. Any other model gives a ClassCastException.
					pSession.checkItemCodeUniqueness(string, (ProductOptionChoice)editorResources.getModel());
				} catch (NonUniqueItemCodeException nuice) {
					// Turns the domain exception into a formatter failure under the
					// "itemcode_not_unique" label. The ParseException offset 0 points at the start
					// of the input.
					throw new FormatterException(
							editorResources.getResource(), getErrorLabel(),
							new ParseException("Itemcode already in use", 0));
				}
			}
			// No trimming takes place, so the string that was checked is exactly the string
			// stored; "AB1 " is checked and stored with its trailing space.
			return string;
		}

		public String valueToString(Object value, EditorResources editorResources)
				throws FormatterException {
			// Null is displayed as an empty field, matching the way an empty submission is
			// accepted unchecked.
			return (value == null ? "" : value.toString());
		}

	};

	/**
	 * Initializes the object by inserting the definitions of all editable fields.
	 */
    public View5() throws Exception {
		// One introspection setter on Product serves every Product-bound field until it is
		// replaced before the group price fields.
		PropertySetter productAccessor = new IntrospectionPropertySetter(Product.class);
		{
			// These setters are declared inside a block, which limits their scope to the options
			// table definition.
			PropertySetter optionAccessor = new IntrospectionPropertySetter(ProductOption.class);
			PropertySetter optionChoiceAccessor = new IntrospectionPropertySetter(ProductOptionChoice.class);
	    	// Builds a two-level table. Each option row has a name column and a nested choices
	    	// table, and each choice row has value, price change, item code change and amount
	    	// columns. Both levels allow add, delete and up/down move, and only the outer
	    	// container is bound to the "product" bean.
	    	this.addFieldInfo(new ContainerFieldInfo(
					"options",
					"product_options",
					new PropertyBasedModelModifier("options", productAccessor),
					new ContainerEditor()
							.enableAdd(ProductOption.class, "add")
							.enableDelete("delete")
							.enableMove("move", "sse.html/pics/arrow_up_button.gif",
									"move", "sse.html/pics/arrow_down_button.gif", "move"))
				.addColumn(new FieldInfo(
						"optionName",
						"product_option_name",
						new PropertyBasedModelModifier("name", optionAccessor),
						new TextEditor().setSize(15)))
				.addColumn(new ContainerFieldInfo(
						"optionChoices",
						"product_option_choices",
						new PropertyBasedModelModifier("choices", optionAccessor),
						new ContainerEditor()
								.enableAdd(ProductOptionChoice.class, "add")
								.enableDelete("delete")
								.enableMove("move", "sse.html/pics/arrow_up_button.gif",
										"move", "sse.html/pics/arrow_down_button.gif", "move"))
					.addColumn(new FieldInfo(
							"optionValue",
							"product_option_value",
							new PropertyBasedModelModifier("value", optionChoiceAccessor),
							new TextEditor().setSize(10)))
					.addColumn(new FieldInfo(
							"optionPriceChange",
							"product_option_priceChange",
							new PropertyBasedModelModifier("priceChange", optionChoiceAccessor),
							new TextEditor().setSize(10).setFormatter(PriceRule.FORMATTER)))
					.addColumn(new FieldInfo(
							"optionItemCodeChange",
							"product_option_itemCodeChange",
							new PropertyBasedModelModifier("itemCodeChange", optionChoiceAccessor),
							new TextEditor().setSize(10).setFormatter(ITEM_CODE_CHANGE_FORMATTER)))
					.addColumn(new FieldInfo(
							"optionAmount",
							"product_option_amount",
							new PropertyBasedModelModifier("optionAmount", optionChoiceAccessor),
							new TextEditor().setSize(10).setFormatter(Product.PRODUCT_OPTION_AMOUNT_FORMATTER)))
				).setBeanId("product"));
		}
		{
			// Quantity pricing rules form a single-level table with the same add, delete and move
			// controls. A threshold is accepted only as a positive integer, otherwise the error
			// label "integer_must_be_positive" is raised; the price rule column uses the same
			// PriceRule formatter as the option price change.
			PropertySetter quantityPricingRuleAccessor = new IntrospectionPropertySetter(QuantityPricingRule.class);
			this.addFieldInfo(new ContainerFieldInfo(
					"quantityPricingRules",
					"product_quantityPricingRules",
					new PropertyBasedModelModifier("quantityPricingRules", productAccessor),
					new ContainerEditor()
							.enableAdd(QuantityPricingRule.class, "add")
							.enableDelete("delete")
							.enableMove("move", "sse.html/pics/arrow_up_button.gif", "move",
									"sse.html/pics/arrow_down_button.gif", "move"))
					.addColumn(new FieldInfo(
							"threshold",
							"product_quantityPricingRule_threshold",
							new PropertyBasedModelModifier("threshold", quantityPricingRuleAccessor),
							new TextEditor().setSize(10).setFormatter(
									new IntegerFormatter().acceptOnlyPositive("integer_must_be_positive"))))
					.addColumn(new FieldInfo(
							"priceRule",
							"product_quantityPricingRule_priceRule",
							new PropertyBasedModelModifier("priceRule", quantityPricingRuleAccessor),
							new TextEditor().setSize(10).setFormatter(PriceRule.FORMATTER)))
			.setBeanId("product"));
		}
		// Ten price group rules, numbered 1 to 10, are edited as plain text fields that are parsed
		// by PriceRule.FORMATTER; each field name equals its property name.
		this.addFieldInfo(new FieldInfo("priceGroupRule1", "product_priceGroupRule1",
				new PropertyBasedModelModifier("priceGroupRule1", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule2", "product_priceGroupRule2",
				new PropertyBasedModelModifier("priceGroupRule2", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule3", "product_priceGroupRule3",
				new PropertyBasedModelModifier("priceGroupRule3", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule4", "product_priceGroupRule4",
				new PropertyBasedModelModifier("priceGroupRule4", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule5", "product_priceGroupRule5",
				new PropertyBasedModelModifier("priceGroupRule5", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule6", "product_priceGroupRule6",
				new PropertyBasedModelModifier("priceGroupRule6", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule7", "product_priceGroupRule7",
				new PropertyBasedModelModifier("priceGroupRule7", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule8", "product_priceGroupRule8",
				new PropertyBasedModelModifier("priceGroupRule8", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule9", "product_priceGroupRule9",
				new PropertyBasedModelModifier("priceGroupRule9", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("priceGroupRule10", "product_priceGroupRule10",
				new PropertyBasedModelModifier("priceGroupRule10", productAccessor),
				new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
		// The template is loaded once from a resource resolved relative to View5's package,
		// decoded as ISO-8859-1, and shared by all ten read-only editors below.
		Template template = Template.load(View5.class.getResourceAsStream("View5GroupPrice.html"), "ISO-8859-1");
		// Reassigning the local variable does not affect the modifiers created earlier, because
		// they already hold the introspection setter. Only the group price fields below go through
		// ProductAccessor.
		productAccessor = new ProductAccessor();
		// Group prices 1 to 10 are displayed through the template with ReadOnlyTextEditor instead
		// of an input, mirroring the ten price group rules above.
		this.addFieldInfo(new FieldInfo("groupPrice1", "product_groupPrice1",
				new PropertyBasedModelModifier("groupPrice1", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice2", "product_groupPrice2",
				new PropertyBasedModelModifier("groupPrice2", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice3", "product_groupPrice3",
				new PropertyBasedModelModifier("groupPrice3", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice4", "product_groupPrice4",
				new PropertyBasedModelModifier("groupPrice4", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice5", "product_groupPrice5",
				new PropertyBasedModelModifier("groupPrice5", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice6", "product_groupPrice6",
				new PropertyBasedModelModifier("groupPrice6", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice7", "product_groupPrice7",
				new PropertyBasedModelModifier("groupPrice7", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice8", "product_groupPrice8",
				new PropertyBasedModelModifier("groupPrice8", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice9", "product_groupPrice9",
				new PropertyBasedModelModifier("groupPrice9", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
		this.addFieldInfo(new FieldInfo("groupPrice10", "product_groupPrice10",
				new PropertyBasedModelModifier("groupPrice10", productAccessor),
				new ReadOnlyTextEditor(template)).setBeanId("product"));
    }

}
