/*
 * Defines the product card form. Its constructor registers every field, and each FieldInfo pairs a
 * property accessor for the 'product' or 'labels' bean with an editor and, where needed, a
 * formatter. Three static formatters handle the cases with extra rules: the item code is cleaned
 * and checked for uniqueness through the request's ProductSession, the VAT category is looked up
 * from an 'id_rate' option value, and the name is capped at 255 characters. The remaining fields
 * use the generic numeric, boolean and percent formatters or the Product ones.
 */
package jalnotia.sse.web.admin.product.p024;

import java.text.ParseException;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.ReadOnlyTextEditor;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.editor.UneditingEditor;
import jalnotia.gui.html.fieldbased.formatter.BooleanFormatter;
import jalnotia.gui.html.fieldbased.formatter.DoubleFormatter;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.formatter.PercentFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.web.admin.product.P024;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class View1 extends View {
	private static Logger logger = Logger.getLogger(View1.class);

	// formatter for validating and forming itemcode
	private static final Formatter ITEM_CODE_FORMATTER;
	/**
	 * Converts between a VatCategory and the select option value built from its id and default VAT
	 * rate.
	 */
	private static final Formatter VAT_CATEGORY_FORMATTER;

	//formatter for validating name
	private static final Formatter NAME_FORMATTER;

	// initialization of the formatter(s)
	static {
		ITEM_CODE_FORMATTER = new Formatter() {
				public String getErrorLabel() {
					// The empty-code error and the duplicate-code error both report this same
					// label.
					return "itemcode_not_unique";
				}

				public Object stringToValue(String string, EditorResources editorResources)
						throws FormatterException {
					// Null or empty input is rejected before any cleaning, so a code made only of
					// stripped characters such as '#&' passes this check and reaches the
					// uniqueness test as an empty string.
					if (string == null || string.length() == 0) {
						throw new FormatterException(
								editorResources.getResource(),
								getErrorLabel(),
								new ParseException("Empty item code is not allowed", 0));
					}
					// The characters #, %, & and + are removed, so 'AB#1+2' is stored as 'AB12'
					// and uniqueness is checked on the cleaned code.
					string = string.replaceAll("[#%&+]", "");

					// The ProductSession comes from the request through P024, and its absence is a
					// hard error rather than a validation message.
					ProductSession pSession = P024.getProductSessionFromRequest(editorResources.getRequest());
					if (pSession == null) {
						String msg = "Cannot find ProductSession from the HTTP request.";
						logger.error(msg);
						throw new RuntimeException(msg);
					}
					try {
						// The edited Product is passed along with the code. A
						// NonUniqueItemCodeException becomes a FormatterException so the form
						// reports itemcode_not_unique.
						pSession.checkItemCodeUniqueness(string, (Product)editorResources.getModel());
					} catch (NonUniqueItemCodeException nuice) {
						throw new FormatterException(
								editorResources.getResource(),
								getErrorLabel(),
								new ParseException("Itemcode already in use", 0));
					}
					return string;
				}

				public String valueToString(Object value, EditorResources editorResources)
						throws FormatterException {
					return value.toString();
				}
			};

		VAT_CATEGORY_FORMATTER = new Formatter() {

			public Object stringToValue(String value, EditorResources editorResources) throws FormatterException {
				VatCategory vatCategory = null;

				// Value should be split by an underscore -> "%ID%_%VATRATE%"
				Long id = null;

				if (value != null) {
					try {
						// Only the segment before the first underscore is used, so '12_24' gives
						// id 12. A non-numeric id is left null.
						String[] values = Utils.split(value, "_");
						id = Long.parseLong(values[0]);
					} catch (NumberFormatException nfe) {
						// ignore
					}
				}

				if (id != null) {
					ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
					vatCategory = manager.getVatCategory(id);
				}

				// An absent value, an unparsable id or an id the ProductManager does not know all
				// end here with the 'required' error.
				if (vatCategory == null) {
					throw new FormatterException(editorResources.getResource(), "required");
				}

				return vatCategory;
			}

			public String valueToString(Object value, EditorResources editorResources) {
				// Produces the same 'id_rate' shape that stringToValue parses, so category 12 with
				// rate 24 reads '12_24'.
				return (((VatCategory)value).getId().toString() + "_" + ((VatCategory)value).getDefaultVat().getRate());
			}

		};

		NAME_FORMATTER = new Formatter() {
				private int NAME_MAX_LENGTH = 255;

				public Object stringToValue(String value, EditorResources editorResources)
						throws FormatterException {
					if (value != null) {
						// Input longer than NAME_MAX_LENGTH is cut, so a 300-character name keeps
						// its first 255 characters. Null becomes an empty string.
						if (value.length() > NAME_MAX_LENGTH) {
							value = value.substring(0, NAME_MAX_LENGTH);
						}
						return value;
					}

					return "";
				}

				public String valueToString(Object value, EditorResources editorResources)
						throws FormatterException {
					// A null name is shown as an empty field.
					if (value == null) {
						return "";
					}

					return value.toString();
				}
			};
	}

	/**
	 * The three label fields are bound to the 'labels' bean through LabelAccessor, whose setValue
	 * ignores writes.
	 */
	public View1() throws Exception {
		LabelAccessor labelAccessor = new LabelAccessor();
		addFieldInfo(new FieldInfo(
				"label.product_fillformfields",
				null,
				new PropertyBasedModelModifier("product_fillformfields", labelAccessor),
				new UneditingEditor()
				).setBeanId("labels"));
		addFieldInfo(new FieldInfo(
				"label.product_incorrectprofit",
				null,
				new PropertyBasedModelModifier("product_incorrectprofit", labelAccessor),
				new UneditingEditor()
				).setBeanId("labels"));
		addFieldInfo(new FieldInfo(
				"label.product_calculate_price",
				null,
				new PropertyBasedModelModifier("product_calculate_price", labelAccessor),
				new UneditingEditor()
				).setBeanId("labels"));

		// ProductAccessor serves directLink and pricesContainVat. Its setValue drops directLink
		// writes and stores pricesContainVat in the product settings.
		PropertySetter productAccessor = new ProductAccessor();
		addFieldInfo(new FieldInfo(
				"directLink",
				"product_general_direct_link",
				new PropertyBasedModelModifier("directLink", productAccessor),
				new ReadOnlyTextEditor().setFormatter(Product.DIRECT_LINK_FORMATTER))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"pricesContainVat",
				null,
				new PropertyBasedModelModifier("pricesContainVat", productAccessor),
				new UneditingEditor()
				).setBeanId("product"));

		// The variable is reassigned here, so every later field is read and written by
		// introspection on Product under its property name.
		productAccessor = new IntrospectionPropertySetter(Product.class);

		addFieldInfo(new FieldInfo(
				"itemCode",
				"product_itemCode",
				new PropertyBasedModelModifier("itemCode", productAccessor),
				new TextEditor()
					.setSize(20)
					.setFormatter(ITEM_CODE_FORMATTER)
				).setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"name",
				"product_name",
				new PropertyBasedModelModifier("name", productAccessor),
				new TextEditor()
					.setMaxLength(255)
					.setFormatter(NAME_FORMATTER))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"price",
				"product_price",
				new PropertyBasedModelModifier("price", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));

		// The VAT options are read from the ProductManager once, when this view is built, so a
		// category added later appears only in views built afterwards.
		SelectEditor vatCategoryEditor = new SelectEditor(Template.load(SelectEditor.class.getResource(
						"defaulttemplates/selecteditor_simple.html"), "ISO-8859-1"));
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		for (VatCategory vatCategory : manager.getVatCategories()) {
			// Each option carries the VatCategory itself, which VAT_CATEGORY_FORMATTER turns into
			// its 'id_rate' value and back.
			vatCategoryEditor.addOption(new DefaultSelectOption(vatCategory, vatCategory.getName(), false));
		}
		vatCategoryEditor.setFormatter(VAT_CATEGORY_FORMATTER);
		addFieldInfo(new FieldInfo(
				"vat",
				"vatsettings_vatcategory",
				new PropertyBasedModelModifier("vatCategory", productAccessor),
				vatCategoryEditor)
				.setBeanId("product"));

		addFieldInfo(new FieldInfo(
				"weight",
				"product_weight",
				new PropertyBasedModelModifier("weight", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"height",
				"product_height",
				new PropertyBasedModelModifier("height", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"width",
				"product_width",
				new PropertyBasedModelModifier("width", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"depth",
				"product_depth",
				new PropertyBasedModelModifier("depth", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"unitPrice",
				"product_unitPrice",
				new PropertyBasedModelModifier("unitPrice", productAccessor),
				new TextEditor().setSize(8).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"unitType",
				"product_unitType",
				new PropertyBasedModelModifier("unitType", productAccessor),
				new TextEditor().setSize(20))	
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"packetSize",
				"product_packetSize",
				new PropertyBasedModelModifier("packetSize", productAccessor),
				new TextEditor().setSize(8).setFormatter(new IntegerFormatter()))	
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"packetType",
				"product_packetType",
				new PropertyBasedModelModifier("packetType", productAccessor),
				new TextEditor().setSize(20))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"defaultAmount",
				"product_defaultAmount",
				new PropertyBasedModelModifier("defaultAmount", productAccessor),
				new TextEditor().setSize(5).setFormatter(new IntegerFormatter()))
				.setBeanId("product"));
		// The minimum, maximum and amount-factor fields use Product.LIMIT_RULE_FORMATTER instead
		// of the plain IntegerFormatter used for packet size and default amount.
		addFieldInfo(new FieldInfo(
				"minAmount",
				"product_minAmount",
				new PropertyBasedModelModifier("minAmount", productAccessor),
				new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"maxAmount",
				"product_maxAmount",
				new PropertyBasedModelModifier("maxAmount", productAccessor),
				new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"amountFactor",
				"product_amountFactor",
				new PropertyBasedModelModifier("amountFactor", productAccessor),
				new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"visible",
				"product_visible",
				new PropertyBasedModelModifier("visible", productAccessor),
				new BooleanEditor().setFormatter(new BooleanFormatter()))
				.setBeanId("product"));
		// created, lastModified and modifier use ReadOnlyTextEditor and carry no formatter.
		addFieldInfo(new FieldInfo(
				"created",
				"product_created",
				new PropertyBasedModelModifier("created", productAccessor),
				new ReadOnlyTextEditor())
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"lastModified",
				"product_lastModified",
				new PropertyBasedModelModifier("lastModified", productAccessor),
				new ReadOnlyTextEditor())
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"modifier",
				"product_modifier",
				new PropertyBasedModelModifier("modifier", productAccessor),
				new ReadOnlyTextEditor())
				.setBeanId("product"));
		// profit uses PercentFormatter, while purchasePrice next to it uses a plain
		// DoubleFormatter.
		addFieldInfo(new FieldInfo(
				"profit",
				"product_profit",
				new PropertyBasedModelModifier("profit", productAccessor),
				new TextEditor().setSize(6).setFormatter(new PercentFormatter()))
				.setBeanId("product"));
		addFieldInfo(new FieldInfo(
				"purchasePrice",
				"product_purchasePrice",
				new PropertyBasedModelModifier("purchasePrice", productAccessor),
				new TextEditor().setSize(6).setFormatter(new DoubleFormatter()))
				.setBeanId("product"));
	}

}
