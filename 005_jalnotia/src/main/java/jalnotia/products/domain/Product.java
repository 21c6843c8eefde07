/*
 * Models one shop product on top of its inherited fields and adds the derived values that editors
 * and shop pages read: VAT-adjusted and group prices, volume price rules, profit margin, allowed
 * order amounts, and picture and file URLs built from uploads, reference URLs and defaults. Most
 * derived getters read the settings object, which the session constructor loads, so settings must
 * be in place before those getters run. Static formatters convert between form text and property
 * values for the field-based editors. A static block introspects the class once to record the Java
 * type of each searchable property. Cloning deep-copies options, price rules and inventory, and
 * the session variant also gives the copy fresh item codes.
 */
package jalnotia.products.domain;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.domain.Identifiable;
import jalnotia.file.ThumbPicture;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.formatter.FileFormatter;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.ShopEngine;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * A single product.
 * 
 */
public class Product extends ProductFields implements Cloneable, Identifiable, Serializable {
	/**
	 * Class-wide log4j logger; the stock and option formatters use it to report introspection
	 * failures, and getNearestAllowedAmount logs its working limits at debug level.
	 */
	private static Logger logger = Logger.getLogger(Product.class);

	/**
	 * Helper formatter for handling amount restriction rules: minimum and maximum value and multiplication.
	 * If string is empty, it is transformed to Integer(0); otherwise the result is a non-negative Integer
	 * instance, or a FormatterException is thrown.
	 */
	public static final Formatter LIMIT_RULE_FORMATTER = new Formatter() {
		public String getErrorLabel() {
			return "invalid_limit_rule_format";
		}

		// An empty string maps to 0, which isAllowedAmount and getNearestAllowedAmount treat as
		// "no limit". "7" gives 7, "0" gives 0, and "-3" or non-numeric text raise the
		// FormatterException. A null value skips the first branch and reaches new Integer(null),
		// which throws NumberFormatException, so it also ends in the FormatterException.
		public Object stringToValue(String value, EditorResources editorResources) throws FormatterException {
			if (value != null && value.equals("")) {
				return new Integer(0); // All eternity
			} else {
				try {
					Integer i = new Integer(value);
					if (i.intValue() < 0) {
						throw new NumberFormatException();
					} else if (i.intValue() <= 0) {
						i = new Integer(0); // All eternity
					}
					return i;
				} catch (NumberFormatException e) {
					throw new FormatterException(editorResources.getResource(), getErrorLabel(),
							new ParseException("not a positive integer", 0));
				}
			}
		}

		// Inverse of stringToValue: 0 or less renders as an empty field, so the "no limit" state
		// round-trips as "", and any other value renders as its decimal text. A non-Integer fails
		// the cast and a null fails on intValue; both are reported as a FormatterException.
		public String valueToString(Object value, EditorResources editorResources) throws FormatterException {
			try {
				Integer i = (Integer) value;
				if (i.intValue() <= 0) {
					return "";
				} else {
					return i.toString();
				}
			} catch (Exception e) {
				throw new FormatterException(editorResources.getResource(), getErrorLabel(),
						new ParseException("Not a integer", 0));
			}
		}
	};

	/**
	 * Helper formatter for handling direct links. Converts the current itemCode to an URL with
	 * <clientURL>/ShowProduct/<itemCode>.
	 */
	public static final Formatter DIRECT_LINK_FORMATTER = new Formatter() {
		// The shop database name comes from the admin session attribute, and ShopEngine turns it
		// into the client base URL. The item code is URL-encoded as UTF-8 and appended after
		// "ShowProduct/". Any exception raised while building the link is wrapped in a
		// FormatterException with an empty label.
		public String valueToString(Object value, EditorResources editorResources) throws FormatterException {
			String database = (String) editorResources.getRequest().getSession().getAttribute("sse.admin.database");
			try {
				return ShopEngine.getClientURL(database) + "ShowProduct/"
						+ URLEncoder.encode((String) value, "UTF-8");
			} catch (Exception e) {
				throw new FormatterException(editorResources.getResource(), "", e);
			}
		}

		// The edited text is stored unchanged; only valueToString does any conversion in this
		// formatter.
		public Object stringToValue(String string, EditorResources editorResources) throws FormatterException {
			return string;
		}
	};
	/**
	 * The directory names passed here are the same literals as PRODUCT_FILE_DIR and
	 * PRODUCT_PICTURE_DIR below, so renaming a directory means changing both places.
	 */
	public static final Formatter FILE_FORMATTER = new FileFormatter("productfiled");
	public static final Formatter PICTURE_FORMATTER = new FileFormatter("productpics");

	/**
	 * A product with an id hashes to that id's int value, so separate instances carrying id 42
	 * share a hash. A product with a null id falls back to the inherited hashCode. clone() clears
	 * the id, so a fresh copy uses the fallback until an id is assigned.
	 */
	public int hashCode() {
		if (id == null) {
			return super.hashCode();
		} else {
			return id.intValue();
		}
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!(o instanceof Product)) {
			return false;
		}

		if (this == o) {
			return true;
		}
		// Equality rests entirely on hashCode once the null, type and identity checks pass. A
		// Product with id 42 equals any other Product whose hashCode is 42.
		return hashCode() == o.hashCode();
	}

	public static final Formatter STOCK_AMOUNT_FORMATTER = new Formatter() {
		public String getErrorLabel() {
			return "not_valid_integer";
		}

		// Blank input means "no stock amount". Besides returning null, it writes null straight
		// into the editor model's "amount" property through an introspecting setter built for
		// InventoryStatus, so the model must be an InventoryStatus. If the setter cannot be built,
		// the failure is only logged and null is still returned. Non-blank text is parsed as any
		// int, negative values included; non-numeric text becomes a FormatterException.
		public Object stringToValue(String value, EditorResources editorResources) throws FormatterException {
			if (value == null || value.equals("")) {
				PropertySetter statusAccessor = null;
				try {
					statusAccessor = new IntrospectionPropertySetter(InventoryStatus.class);
				} catch (IntrospectionException e) {
					logger.warn("Error while creating IntrospectionPropertySetter", e);
					return null;
				}
				statusAccessor.setValue(editorResources.getModel(), "amount", null);
				return null;
			} else {
				try {
					return new Integer(value);
				} catch (NumberFormatException e) {
					throw new FormatterException(editorResources.getResource(), getErrorLabel(),
							new ParseException("not a positive integer", 0));
				}
			}
		}

		// null renders as an empty field, matching the blank case of stringToValue; any other
		// value must be an Integer, and a failed cast becomes a FormatterException.
		public String valueToString(Object value, EditorResources editorResources) throws FormatterException {
			if (value == null) {
				return "";
			}

			try {
				Integer i = (Integer) value;
				return i.toString();
			} catch (Exception e) {
				throw new FormatterException(editorResources.getResource(), getErrorLabel(),
						new ParseException("Not an integer", 0));
			}
		}
	};
	
	public static final Formatter PRODUCT_OPTION_AMOUNT_FORMATTER = new Formatter() {

		public String getErrorLabel() {
			return "not_valid_integer";
		}

		// Same contract as STOCK_AMOUNT_FORMATTER, except that the blank case clears
		// "optionAmount" on a ProductOptionChoice model instead of "amount" on an InventoryStatus.
		public Object stringToValue(String value, EditorResources editorResources) throws FormatterException {
			if (value == null || value.equals("")) {
				PropertySetter statusAccessor = null;
				try {
					statusAccessor = new IntrospectionPropertySetter(ProductOptionChoice.class);
				} catch (IntrospectionException e) {
					logger.warn("Error while creating IntrospectionPropertySetter", e);
					return null;
				}
				statusAccessor.setValue(editorResources.getModel(), "optionAmount", null);
				return null;
			} else {
				try {
					return new Integer(value);
				} catch (NumberFormatException e) {
					throw new FormatterException(editorResources.getResource(), getErrorLabel(),
							new ParseException("not a positive integer", 0));
				}
			}			
		}

		// Mirrors the stock formatter's rendering: null becomes empty text and an Integer becomes
		// its digits.
		public String valueToString(Object value, EditorResources editorResources) throws FormatterException {
			if (value == null) {
				return "";
			}

			try {
				Integer i = (Integer) value;
				return i.toString();
			} catch (Exception e) {
				throw new FormatterException(editorResources.getResource(), getErrorLabel(),
						new ParseException("Not an integer", 0));
			}
		}
		
	};
	
	/**
	 * Properties offered for product search. The static block below records a type only for
	 * entries whose property name matches a bean property of Product, so an entry with no such
	 * property drops out silently and isSearchableProperty reports it as not searchable.
	 */
	public static final ProductProperty[] SEARCHABLE_PROPERTIES = new ProductProperty[]{ProductProperty.ITEM_CODE,
			ProductProperty.NAME, ProductProperty.PRICE, ProductProperty.VAT_CATEGORY, ProductProperty.WEIGHT,
			ProductProperty.HEIGHT, ProductProperty.WIDTH, ProductProperty.DEPTH, ProductProperty.UNIT_PRICE,
			ProductProperty.UNIT_TYPE, ProductProperty.PACKET_SIZE, ProductProperty.CREATED,
			ProductProperty.PACKET_TYPE, ProductProperty.SUPPLIER_ID, ProductProperty.SUPPLIER_NAME,
			ProductProperty.SUPPLIER_ITEM_CODE, ProductProperty.MANUFACTURER_ID, ProductProperty.MANUFACTURER_NAME,
			ProductProperty.MANUFACTURER_ITEM_CODE,
			ProductProperty.PICTURE1_ALT, ProductProperty.PICTURE2_ALT, ProductProperty.PICTURE3_ALT,
			ProductProperty.PICTURE4_ALT, ProductProperty.PICTURE5_ALT, ProductProperty.FILE1_LINK_TEXT,
			ProductProperty.FILE2_LINK_TEXT, ProductProperty.FILE3_LINK_TEXT, ProductProperty.FILE4_LINK_TEXT,
			ProductProperty.FILE5_LINK_TEXT, ProductProperty.TITLE1, ProductProperty.TITLE2, ProductProperty.TITLE3,
			ProductProperty.TITLE4, ProductProperty.SLOGAN1, ProductProperty.SLOGAN2, ProductProperty.SLOGAN3,
			ProductProperty.SLOGAN4, ProductProperty.TEXT_INFO1, ProductProperty.TEXT_INFO2, ProductProperty.TEXT_INFO3,
			ProductProperty.TEXT_INFO4,
			ProductProperty.OPEN_FIELD1, ProductProperty.OPEN_FIELD2, ProductProperty.OPEN_FIELD3,
			ProductProperty.OPEN_FIELD4, ProductProperty.OPEN_FIELD5, ProductProperty.OPEN_FIELD6,
			ProductProperty.OPEN_FIELD7, ProductProperty.OPEN_FIELD8, ProductProperty.OPEN_FIELD9,
			ProductProperty.OPEN_FIELD10, ProductProperty.OPEN_FIELD11, ProductProperty.OPEN_FIELD12,
			ProductProperty.OPEN_FIELD13, ProductProperty.OPEN_FIELD14, ProductProperty.OPEN_FIELD15,
			ProductProperty.OPEN_FIELD16, ProductProperty.OPEN_FIELD17, ProductProperty.OPEN_FIELD18,
			ProductProperty.OPEN_FIELD19, ProductProperty.OPEN_FIELD20 };

	/**
	 * Properties whose labels can be renamed; unlike the searchable list it includes the upload
	 * and reference-URL fields of each picture and file slot.
	 */
	public static final ProductProperty[] RELABELABLE_PROPERTIES = new ProductProperty[]{ProductProperty.TITLE1, ProductProperty.TITLE2, ProductProperty.TITLE3, ProductProperty.TITLE4, ProductProperty.SLOGAN1, ProductProperty.SLOGAN2, ProductProperty.SLOGAN3, ProductProperty.SLOGAN4, ProductProperty.TEXT_INFO1, ProductProperty.TEXT_INFO2, ProductProperty.TEXT_INFO3, ProductProperty.TEXT_INFO4, ProductProperty.PICTURE1_UPLOAD,  ProductProperty.PICTURE1_REFERENCE_URL,  ProductProperty.PICTURE1_ALT, ProductProperty.PICTURE2_UPLOAD,  ProductProperty.PICTURE2_REFERENCE_URL,  ProductProperty.PICTURE2_ALT, ProductProperty.PICTURE3_UPLOAD,  ProductProperty.PICTURE3_REFERENCE_URL,  ProductProperty.PICTURE3_ALT, ProductProperty.PICTURE4_UPLOAD,  ProductProperty.PICTURE4_REFERENCE_URL,  ProductProperty.PICTURE4_ALT, ProductProperty.PICTURE5_UPLOAD,  ProductProperty.PICTURE5_REFERENCE_URL,  ProductProperty.PICTURE5_ALT, ProductProperty.FILE1_UPLOAD,  ProductProperty.FILE1_REFERENCE_URL,  ProductProperty.FILE1_LINK_TEXT,ProductProperty.FILE2_UPLOAD,  ProductProperty.FILE2_REFERENCE_URL,  ProductProperty.FILE2_LINK_TEXT, ProductProperty.FILE3_UPLOAD,  ProductProperty.FILE3_REFERENCE_URL,  ProductProperty.FILE3_LINK_TEXT, ProductProperty.FILE4_UPLOAD,  ProductProperty.FILE4_REFERENCE_URL,  ProductProperty.FILE4_LINK_TEXT,ProductProperty.FILE5_UPLOAD,  ProductProperty.FILE5_REFERENCE_URL,  ProductProperty.FILE5_LINK_TEXT, ProductProperty.SUPPLIER_ID, ProductProperty.SUPPLIER_NAME, ProductProperty.SUPPLIER_ITEM_CODE, ProductProperty.MANUFACTURER_ID, ProductProperty.MANUFACTURER_NAME, ProductProperty.MANUFACTURER_ITEM_CODE, ProductProperty.OPEN_FIELD1, ProductProperty.OPEN_FIELD2, ProductProperty.OPEN_FIELD3, ProductProperty.OPEN_FIELD4, ProductProperty.OPEN_FIELD5, ProductProperty.OPEN_FIELD6, ProductProperty.OPEN_FIELD7, ProductProperty.OPEN_FIELD8, ProductProperty.OPEN_FIELD9, ProductProperty.OPEN_FIELD10, ProductProperty.OPEN_FIELD11, ProductProperty.OPEN_FIELD12, ProductProperty.OPEN_FIELD13, ProductProperty.OPEN_FIELD14, ProductProperty.OPEN_FIELD15, ProductProperty.OPEN_FIELD16,ProductProperty.OPEN_FIELD17, ProductProperty.OPEN_FIELD18, ProductProperty.OPEN_FIELD19, ProductProperty.OPEN_FIELD20};

	/**
	 * Filled once by the static initializer and only read afterwards; maps each searchable
	 * property to the Java type of its matching bean property.
	 */
	private static Map<ProductProperty, Class<?>> searchPropertyTypes;
	static {
		// An IntrospectionException is rethrown as ExceptionInInitializerError, so the class fails
		// to load instead of running with a partly filled map.
		try {
			searchPropertyTypes = new HashMap<ProductProperty, Class<?>>();
			BeanInfo beanInfo;
			// Bean introspection includes inherited accessors, so properties from ProductFields
			// count alongside the derived getters declared here, such as priceWithVat or
			// groupPrice1.
			beanInfo = Introspector.getBeanInfo(Product.class);

			for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
				for (ProductProperty searchProp : SEARCHABLE_PROPERTIES) {
					// For each bean property, the inner loop stops at the first searchable entry
					// with the same name. The outer loop visits every descriptor, so every
					// searchable property with a matching bean property gets its type recorded.
					if (searchProp.getPropertyName().equals(pd.getName())) {
						searchPropertyTypes.put(searchProp, pd.getPropertyType());
						break;
					}
				}
			}

		} catch (IntrospectionException e) {
			// We should never get here
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Returns null for a property with no recorded type, meaning it is not in
	 * SEARCHABLE_PROPERTIES or has no matching bean property.
	 */
	public static Class<?> getSearchPropertyType(ProductProperty property) {
		return searchPropertyTypes.get(property);
	}

	public static boolean isSearchableProperty(String propertyName) {
		// A name that yields no ProductProperty, or one with no recorded type, is reported as not
		// searchable.
		ProductProperty property = ProductProperty.forPropertyName(propertyName);
		return property != null && searchPropertyTypes.keySet().contains(property);
	}

	/**
	 * Plain bean property names, unlike the ProductProperty arrays above.
	 */
	public static final String[] SEARCHED_PROPERTIES_DEFAULT = new String[]{"itemCode", "name", "title1",
			"textInfo1", "textInfo2"};

	/**
	 * getCorrectURL places these directory names between settings.getFileBaseURL() and the file
	 * name. Thumbnails of uploads are looked up in PRODUCT_THUMBNAIL_DIR under the name
	 * ThumbPicture.getThumbnailName returns.
	 */
	public static final String PRODUCT_PICTURE_DIR = "productpics";
	public static final String PRODUCT_THUMBNAIL_DIR = "productpicsthumb";
	public static final String PRODUCT_FILE_DIR = "productfiled";

	public static final Comparator PRODUCT_ITEMCODE_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			Product p1 = (Product) o1;
			Product p2 = (Product) o2;
			// Both arguments are cast to Product and ordered by String natural order of the item
			// code, which is case-sensitive; a product with a null item code cannot be compared.
			return p1.getItemCode().compareTo(p2.getItemCode());
		}

		// Delegates to Object.equals, so a comparator equals only itself.
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	};

	public static final Comparator PRODUCT_NAME_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			Product p1 = (Product) o1;
			Product p2 = (Product) o2;
			// Same approach as the item-code comparator, applied to the product name.
			return p1.getName().compareTo(p2.getName());
		}

		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	};

	public static final Comparator PRODUCT_PRICE_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			Product p1 = (Product) o1;
			Product p2 = (Product) o2;
			// Prices are boxed to Double so that compareTo gives a total order; for example, 9.5
			// sorts before 10.0.
			return new Double(p1.getPrice()).compareTo(new Double(p2.getPrice()));
		}

		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	};

	/**
	 * Builds a new list on each call, pairing each ProductSettings policy constant (boxed as
	 * Integer) with its label, in the order the select editor shows them.
	 */
	public static Collection getStockRemovalPolicyOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_NEVER), "stockpolicy_never"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_RECEIVED_ORDER), "stockpolicy_onReceivedOrder"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_RECEIVED_OR_UPDATED_ORDER), "stockpolicy_onReceivedOrUpdatedOrder"));
		return col;
	}

	/**
	 * Return-to-stock choices; same shape as the removal options, with POLICY_NEVER first.
	 */
	public static Collection getStockReturnPolicyOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_NEVER), "stockpolicy_never"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_REMOVED_ORDER), "stockpolicy_onRemovedOrder"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_REMOVED_OR_UPDATED_ORDER), "stockpolicy_onRemovedOrUpdatedOrder"));
		return col;
	}

	/**
	 * Hide-product choices, keyed to the alarm limit or to selling out.
	 */
	public static Collection getStockHidePolicyOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_NEVER), "stockpolicy_never"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_ALARMLIMIT), "stockpolicy_onAlarmLimit"));
		col.add(new DefaultSelectOption(new Integer(ProductSettings.POLICY_ON_SOLD_OUT), "stockpolicy_onSoldOut"));
		return col;
	}

	protected Product() {
	}

	public Product(VatCategory vatCategory) {
		super(vatCategory);
	}

	/**
	 * Settings drive VAT conversion, profit, amount rules and every URL getter, and this is the
	 * constructor in this class that loads them, from the given session.
	 */
	public Product(VatCategory vatCategory, ProductSession pSession) {
		this(vatCategory);
		this.settings = pSession.loadSettings();
	}

	public void addOption(ProductOption option) {
		// The parent is set before the option is added, so each option points at the product that
		// holds it; clone() relies on this so that copied options point at the copy.
		option.setParent(this);
		options.add(option);
	}

	/**
	 * Create a new product with the same contents as this.
	 * @param pSession  product session to be used to create a unique item code for the new product
	 * @return the cloned product
	 * @throws CloneNotSupportedException
	 */
	public Product clone(ProductSession pSession) throws CloneNotSupportedException {
		// clone() has already cleared the id and deep-copied the options, so the item-code changes
		// below touch only the copy.
		Product copy = (Product) clone();
		// A clone should not have the same item code!
		copy.setItemCode(pSession.generateUniqueItemCodeForClone(this));
		List options = copy.getOptions();
		if (options != null) {
			for (Iterator optIt = copy.getOptions().iterator(); optIt.hasNext();) {
				ProductOption option = (ProductOption) optIt.next();
				List choices = option.getChoices();
				if (choices != null) {
					for (Iterator choiceIt = option.getChoices().iterator(); choiceIt.hasNext();) {
						ProductOptionChoice choice = (ProductOptionChoice) choiceIt.next();
						String itemCodeChange = choice.getItemCodeChange();
						// Only choices that override the item code receive a new one; null or
						// empty overrides stay as they are.
						if (itemCodeChange != null && itemCodeChange.length() > 0) {
							choice.setItemCodeChange(pSession.generateUniqueItemCodeChange(choice, true));
						}
					}
				}
			}
		}
		return copy;
	}

	public Object clone() throws CloneNotSupportedException {
		// Fields not reassigned below keep whatever super.clone produced, so a new mutable field
		// added to the class needs its own copy line here.
		Product copy = (Product) super.clone();
		copy.id = null; // Clear ID: the copy should not be associated with the old product!
		// The copy starts in no product group, and both timestamps are set to the moment of
		// cloning.
		copy.parents = new HashSet<ProductAssociation>();
		copy.created = new Date();
		copy.lastModified = new Date();
		// inventory is cloned without a null check, so a product being cloned must have its
		// inventory set.
		copy.inventory = (InventoryStatus) this.inventory.clone();
		// Options are re-added through addOption so that each cloned option's parent becomes the
		// copy rather than the original.
		copy.options = new LinkedList<ProductOption>();
		for (Iterator iter = options.iterator(); iter.hasNext();) {
			ProductOption option = (ProductOption) iter.next();
			copy.addOption((ProductOption) option.clone());
		}
		// Each of the ten group rules is cloned when present and stays null otherwise, so editing
		// a rule on the copy leaves the original's group prices unchanged.
		copy.priceGroupRule1 = priceGroupRule1 != null ? (PriceRule) priceGroupRule1.clone() : null;
		copy.priceGroupRule2 = priceGroupRule2 != null ? (PriceRule) priceGroupRule2.clone() : null;
		copy.priceGroupRule3 = priceGroupRule3 != null ? (PriceRule) priceGroupRule3.clone() : null;
		copy.priceGroupRule4 = priceGroupRule4 != null ? (PriceRule) priceGroupRule4.clone() : null;
		copy.priceGroupRule5 = priceGroupRule5 != null ? (PriceRule) priceGroupRule5.clone() : null;
		copy.priceGroupRule6 = priceGroupRule6 != null ? (PriceRule) priceGroupRule6.clone() : null;
		copy.priceGroupRule7 = priceGroupRule7 != null ? (PriceRule) priceGroupRule7.clone() : null;
		copy.priceGroupRule8 = priceGroupRule8 != null ? (PriceRule) priceGroupRule8.clone() : null;
		copy.priceGroupRule9 = priceGroupRule9 != null ? (PriceRule) priceGroupRule9.clone() : null;
		copy.priceGroupRule10 = priceGroupRule10 != null ? (PriceRule) priceGroupRule10.clone() : null;
		copy.quantityPricingRules = new LinkedList<QuantityPricingRule>();
		
		// Iterates the original's rules while the copy gets a new list, so both hold separate rule
		// objects in the same order; getQuantityPriceRule depends on that order to break ties.
		for (QuantityPricingRule qpr : getQuantityPricingRules()) {
			copy.quantityPricingRules.add((QuantityPricingRule) qpr.clone());
		}
		
		return copy;
	}

	/**
	 * Returns the bare item code; DIRECT_LINK_FORMATTER turns it into the full product link when
	 * the field is rendered.
	 */
	public String getDirectLink() {
		return getItemCode();
	}

	public double getGroupPrice1() {
		// Group price N is the base price passed through that group's rule, or the base price
		// itself when the group has no rule. The result stays in whatever VAT basis prices are
		// stored in; the WithVat and WithoutVat variants convert it.
		return getPriceGroupRule1() == null ? getPrice() : getPriceGroupRule1().applyRule(getPrice());
	}

	public double getGroupPrice2() {
		return getPriceGroupRule2() == null ? getPrice() : getPriceGroupRule2().applyRule(getPrice());
	}

	public double getGroupPrice3() {
		return getPriceGroupRule3() == null ? getPrice() : getPriceGroupRule3().applyRule(getPrice());
	}

	public double getGroupPrice4() {
		return getPriceGroupRule4() == null ? getPrice() : getPriceGroupRule4().applyRule(getPrice());
	}

	public double getGroupPrice5() {
		return getPriceGroupRule5() == null ? getPrice() : getPriceGroupRule5().applyRule(getPrice());
	}

	public double getGroupPrice6() {
		return getPriceGroupRule6() == null ? getPrice() : getPriceGroupRule6().applyRule(getPrice());
	}

	public double getGroupPrice7() {
		return getPriceGroupRule7() == null ? getPrice() : getPriceGroupRule7().applyRule(getPrice());
	}

	public double getGroupPrice8() {
		return getPriceGroupRule8() == null ? getPrice() : getPriceGroupRule8().applyRule(getPrice());
	}

	public double getGroupPrice9() {
		return getPriceGroupRule9() == null ? getPrice() : getPriceGroupRule9().applyRule(getPrice());
	}

	public double getGroupPrice10() {
		return getPriceGroupRule10() == null ? getPrice() : getPriceGroupRule10().applyRule(getPrice());
	}

	public PriceRule getPriceGroupRule(int groupNumber) {
		// Numeric access to the ten group rules; a number outside 1 to 10 gives null, the same
		// result as a group without a rule.
		switch (groupNumber) {
			case 1:
				return getPriceGroupRule1();
			case 2:
				return getPriceGroupRule2();
			case 3:
				return getPriceGroupRule3();
			case 4:
				return getPriceGroupRule4();
			case 5:
				return getPriceGroupRule5();
			case 6:
				return getPriceGroupRule6();
			case 7:
				return getPriceGroupRule7();
			case 8:
				return getPriceGroupRule8();
			case 9:
				return getPriceGroupRule9();
			case 10:
				return getPriceGroupRule10();
			default:
				return null;
		}
	}

	/**
	 * Get the applicable pice rule based on the given quantity purchased
	 * (worded as 'volume price' in the GUI).
	 *  <p>
	 *  The discount rule with applicable threshold which is closest to the
	 *  quantity purchased will be chosen! 
	 *  
	 * @param quantity
	 * @return the applicable discount rule, <code>null</code> if no rule with
	 * applicable threshold exist.
	 */
	public PriceRule getQuantityPriceRule(int quantity) {
		// assume rules are set up in such a way that no thresholds are duplicated...
		// if they are, last one in List is always chosen.
		// (List preserves order it is initialized with)
		int greatestApplicableThreshold = 0;
		// Traced with thresholds 1, 10 and 50: quantity 25 picks the rule at 10, quantity 50 picks
		// the rule at 50, and quantity 0 matches none, so null is returned. The running maximum
		// starts at 0, so a rule with a negative threshold is never chosen, while a threshold of 0
		// applies to every non-negative quantity.
		PriceRule rule = null;
		for (Iterator it = quantityPricingRules.iterator(); it.hasNext();) {
			QuantityPricingRule vpRule = (QuantityPricingRule) it.next();
			int threshold = vpRule.getThreshold();
			// The >= lets a later rule replace an earlier one with an equal threshold.
			if (threshold <= quantity && threshold >= greatestApplicableThreshold) {
				greatestApplicableThreshold = threshold;
				rule = vpRule.getPriceRule();
			}
		}
		return rule;
	}

	/**
	 * Get the price including vat.
	 * @return the price with vat
	 */
	public double getPriceWithVat() {
		// Converts the stored price to gross. With net storage and 24 % VAT, 100 becomes 124; with
		// gross storage, the price is returned as is.
		return withVat(getPrice());
	}

	/**
	 * @param priceWithVat
	 */
	public void setPriceWithVat(double priceWithVat) {
		// The entered gross price is converted to the storage basis before being set. With net
		// storage and 24 % VAT, 124 is stored as 100; with gross storage it is stored unchanged.
		setPrice(withVatInput(priceWithVat));
	}

	/**
	 * Get the price excluding vat.
	 * @return the price without vat
	 */
	public double getPriceWithoutVat() {
		// With gross storage and 24 % VAT, a stored 124 gives 100; with net storage, the price is
		// returned as is.
		return noVat(getPrice());
	}

	/**
	 * @param priceWithoutVat
	 */
	public void setPriceWithoutVat(double priceWithoutVat) {
		// With gross storage and 24 % VAT, an entered net 100 is stored as 124; with net storage
		// it is stored unchanged.
		setPrice(noVatInput(priceWithoutVat));
	}

	public double getGroupPrice1WithVat() {
		// The rule is applied to the stored price before the VAT conversion. With net storage, 24
		// % VAT and a rule that yields 90, the result is 111.6.
		return withVat(getPriceGroupRule1() == null ? getPrice() : getPriceGroupRule1().applyRule(getPrice()));
	}

	public double getGroupPrice1WithoutVat() {
		return noVat(getPriceGroupRule1() == null ? getPrice() : getPriceGroupRule1().applyRule(getPrice()));
	}

	public double getGroupPrice2WithVat() {
		return withVat(getPriceGroupRule2() == null ? getPrice() : getPriceGroupRule2().applyRule(getPrice()));
	}

	public double getGroupPrice2WithoutVat() {
		return noVat(getPriceGroupRule2() == null ? getPrice() : getPriceGroupRule2().applyRule(getPrice()));
	}

	public double getGroupPrice3WithVat() {
		return withVat(getPriceGroupRule3() == null ? getPrice() : getPriceGroupRule3().applyRule(getPrice()));
	}

	public double getGroupPrice3WithoutVat() {
		return noVat(getPriceGroupRule3() == null ? getPrice() : getPriceGroupRule3().applyRule(getPrice()));
	}

	public double getGroupPrice4WithVat() {
		return withVat(getPriceGroupRule4() == null ? getPrice() : getPriceGroupRule4().applyRule(getPrice()));
	}

	public double getGroupPrice4WithoutVat() {
		return noVat(getPriceGroupRule4() == null ? getPrice() : getPriceGroupRule4().applyRule(getPrice()));
	}

	public double getGroupPrice5WithVat() {
		return withVat(getPriceGroupRule5() == null ? getPrice() : getPriceGroupRule5().applyRule(getPrice()));
	}

	public double getGroupPrice5WithoutVat() {
		return noVat(getPriceGroupRule5() == null ? getPrice() : getPriceGroupRule5().applyRule(getPrice()));
	}

	public double getGroupPrice6WithVat() {
		return withVat(getPriceGroupRule6() == null ? getPrice() : getPriceGroupRule6().applyRule(getPrice()));
	}

	public double getGroupPrice6WithoutVat() {
		return noVat(getPriceGroupRule6() == null ? getPrice() : getPriceGroupRule6().applyRule(getPrice()));
	}

	public double getGroupPrice7WithVat() {
		return withVat(getPriceGroupRule7() == null ? getPrice() : getPriceGroupRule7().applyRule(getPrice()));
	}

	public double getGroupPrice7WithoutVat() {
		return noVat(getPriceGroupRule7() == null ? getPrice() : getPriceGroupRule7().applyRule(getPrice()));
	}

	public double getGroupPrice8WithVat() {
		return withVat(getPriceGroupRule8() == null ? getPrice() : getPriceGroupRule8().applyRule(getPrice()));
	}

	public double getGroupPrice8WithoutVat() {
		return noVat(getPriceGroupRule8() == null ? getPrice() : getPriceGroupRule8().applyRule(getPrice()));
	}

	public double getGroupPrice9WithVat() {
		return withVat(getPriceGroupRule9() == null ? getPrice() : getPriceGroupRule9().applyRule(getPrice()));
	}

	public double getGroupPrice9WithoutVat() {
		return noVat(getPriceGroupRule9() == null ? getPrice() : getPriceGroupRule9().applyRule(getPrice()));
	}

	public double getGroupPrice10WithVat() {
		return withVat(getPriceGroupRule10() == null ? getPrice() : getPriceGroupRule10().applyRule(getPrice()));
	}

	public double getGroupPrice10WithoutVat() {
		return noVat(getPriceGroupRule10() == null ? getPrice() : getPriceGroupRule10().applyRule(getPrice()));
	}

	protected double withVat(double amount) {
		// isPricesContainVat tells whether stored prices already include VAT, and getVat is used
		// as a percentage; only net amounts are scaled up.
		if (settings.isPricesContainVat()) {
			// no changes to amount
			return amount;
		}
		return amount * (1 + getVat() / 100.0);
	}

	protected double noVat(double amount) {
		if (settings.isPricesContainVat()) {
			// Strips VAT only from gross-stored amounts; for example, 124 at 24 % gives 100.
			return amount / (1 + getVat() / 100.0);
		} else {
			// no changes to amount
			return amount;
		}
	}

	protected double withVatInput(double amount) {
		// Input-side counterpart of withVat: the caller supplies a gross amount and gets it back
		// in the storage basis, so the arithmetic runs in the opposite direction to withVat.
		if (settings.isPricesContainVat()) {
			// no changes to amount
			return amount;
		}
		return amount / (1 + getVat() / 100.0);
	}

	protected double noVatInput(double amount) {
		// Input-side counterpart of noVat: a net amount entered by the user is grossed up only
		// when prices are stored with VAT.
		if (settings.isPricesContainVat()) {
			return amount * (1 + getVat() / 100.0);
		} else {
			// no changes to amount
			return amount;
		}
	}

	public double getProfit() {
		// Margin as a percentage of the net selling price, with purchasePrice treated as net. With
		// net storage, purchase 60 and price 100 give 100 - 6000/100 = 40. With gross storage and
		// 24 % VAT, price 124 and purchase 60 give 100 - 60*124/124 = 40. A zero price returns 0
		// instead of dividing by zero.
		if (price == 0.0) {
			return 0.0;
		} else if (settings.isPricesContainVat()) {
			return 100 - (purchasePrice * (100 + getVat())) / price;
		} else {
			return 100 - (purchasePrice * 100) / price;
		}
	}

	/**
	 * Any value passed in is discarded, so getProfit always recomputes from the two prices.
	 */
	public void setProfit(double profit) {
		// unsettable property
	}

	/**
	 * Check if the given product amount is allowed by the amount restriction rules
	 * of this product.
	 * @param amount
	 * @return <code>false</code> if the given amount is not allowed
	 */
	public boolean isAllowedAmount(int amount) {
		// With restrictions switched off in settings, every amount is allowed, negative ones
		// included.
		if (!settings.isUseAmountRestrictions()) {
			return true;
		}
		
		// Amount must be at least minimum
		if (minAmount > 0 && amount < minAmount) {
			return false;
		}
		// Amount must be at most maximum
		if (maxAmount > 0 && amount > maxAmount) {
			return false;
		}

		// Amount is automatically correct if increment is not set or is set so 0,1,2,3,..
		if (amountFactor > 0) {
			// Amount must be multiple of increment
			if (amount % amountFactor != 0) {
				return false;
			}
		}
		// Example with min 5, max 20 and factor 5: 12 fails the multiple check, 25 fails the
		// maximum, and 15 passes. A value of 0 for any limit disables that check, which is what
		// LIMIT_RULE_FORMATTER produces from an empty field.
		return true;
	}

	/**
	 * Get the nearest allowed product amount if the given product amount is beyond
	 * the constraints set with the amount restriction rules.
	 * <p>
	 * If the given amount is zero or negative, return 0 as sensible default.
	 * @param amount
	 * @return nearest allowed amount if this.isAllowedAmount(amount) returns
	 * <code>false</code>; otherwise simply <code>amount</code>.
	 */
	public int getNearestAllowedAmount(int amount) {
		// Without restrictions, the amount passes through unchanged, even when negative.
		if (!settings.isUseAmountRestrictions()) {
			return amount;
		}

		// If amount is zero or negative, return 0
		if (amount <= 0) {
			return 0;
		}
		// The limits are copied into locals because they are tightened below without touching the
		// product's own minAmount and maxAmount.
		int min = minAmount;
		int max = maxAmount;
		logger.debug("in getNearestAllowedAmount('" + amount + "') -> min" + min + ",max" + max + ",factor"
				+ amountFactor);
		// Limits are adjusted to multiples of the increment
		if (amountFactor > 0) {
			if (min % amountFactor != 0) {
				// The minimum rounds up and the maximum rounds down to a multiple of the factor,
				// so min 5, max 23 and factor 4 become 8 and 20. A max of 0 stays 0 and still
				// means no upper limit.
				min += amountFactor - min % amountFactor;
			}
			max -= max % amountFactor;
		}

		// If rules never allow any amount it's not possible to find the nearest alloweb amount,
		// return 0
		if (min > 0 && !isAllowedAmount(min)) {
			// The rounded limits are checked against the original rules. With min 5, max 6 and
			// factor 4, min becomes 8, which exceeds the real maximum of 6; no amount can satisfy
			// the rules, so 0 is returned.
			return 0;
		}
		if (max > 0 && !isAllowedAmount(max)) {
			return 0;
		}

		logger.debug("in getNearestAllowedAmount('" + amount + "') -> min" + min + ",max" + max + ",factor"
				+ amountFactor);
		// The given amount might be correct...
		// If the given amount is not correct, round it...
		if (amountFactor > 0 && amount % amountFactor != 0) {
			// based on the product rounding policy is there different outcomes
			if (settings.getProductRoundingPolicy() == ProductSettings.ROUND_FACTOR_DOWN) {
				// With min 8, max 20 and factor 4, amount 10 rounds down to 8 under
				// ROUND_FACTOR_DOWN; any other policy rounds it up to 12.
				amount = amount - amount % amountFactor;
			} else { // round up
				amount = amount + amountFactor - amount % amountFactor;
			}
			logger.debug("in getNearestAllowedAmount('" + amount + "') -> min" + min + ",max" + max + ",factor"
					+ amountFactor);
		}

		logger.debug("in getNearestAllowedAmount('" + amount + "') -> min" + min + ",max" + max + ",factor"
				+ amountFactor);
		// Amount is to be adjusted to include the lower and upper limits if explicitly set
		if (min > 0 && amount < min) {
			// based on the product rounding policy is there different outcomes
			if (settings.getProductRoundingPolicy() == ProductSettings.ROUND_FACTOR_DOWN) {
				// Below the adjusted minimum, rounding down gives 0 rather than an amount under
				// the minimum, while rounding up lifts the amount to the minimum. With the limits
				// above, amount 3 becomes 0 then returns 0, or becomes 4 then returns 8.
				return 0;
			} else { // round up
				return min;
			}
		} else if (max > 0 && amount > max) {
			// Above the adjusted maximum, both policies clamp to it; for example, 30 rounds up to
			// 32 and 20 is returned.
			return max;
		}

		return amount;
	}

	private String getCorrectURL(String givenURL, String uploadedFile, String commonURL, String filemanagerdir) {
		String url = null;
		// first choice is the "upload file", available from file manager
		if (uploadedFile != null && !uploadedFile.equals("")) {
			url = settings.getFileBaseURL() + filemanagerdir + '/' + uploadedFile;
		} else if (givenURL != null && !givenURL.equals("")) {
			url = givenURL;
			// if has a commonURL an not starts with http
			if (commonURL != null && !commonURL.equals("") && !url.startsWith("http://") && !url.startsWith("https://")) {
				url = commonURL + url;
			}
		}
		return url;
	}

	/**
	 * The given alt text (or "" when null) is returned only when the slot's own picture is set by
	 * upload or URL. When neither is set, the default alt from settings is used, matching the
	 * default picture the URL getters fall back to.
	 */
	private String getCorrectPictureAlt(String givenAlt, String givenURL, String uploadedFile) {
		String alt = "";
		if (givenAlt != null) {
			alt = givenAlt;
		}
		// first choice is the "upload file", available from file manager
		if (uploadedFile != null && !uploadedFile.equals("")) {
			return alt;
		} else if (givenURL != null && !givenURL.equals("")) {
			return alt;
		}

		// not set
		return settings.getDefaultPictureAlt();
	}

	private String getCorrectPictureURL(String givenURL, String uploadedFile) {
		String url;
		// ProductPictures
		url = getCorrectURL(givenURL, uploadedFile, settings.getCommonPictureURL(), PRODUCT_PICTURE_DIR);
		// second choice is the "default setting picture"
		if (url == null || url.trim().length() == 0) {
			// When the product has no picture of its own, the URL falls back to the default
			// picture from settings, whose uploads live in "productsettingspics"; the result can
			// still be null if no default is configured.
			url = getCorrectURL(settings.getDefaultPictureReferenceURL(), settings.getDefaultPictureUpload(), settings
					.getCommonPictureURL(), "productsettingspics");
		}
		return url;
	}

	/**
	 * Four fallbacks, tried in order: the product upload's thumbnail, the product reference URL
	 * unscaled, the thumbnail of the default upload, and the default reference URL. In the third
	 * step, every "0" in the default upload name is replaced by the picture number, so a default
	 * named default0.jpg is looked up as default3.jpg for picture 3.
	 */
	private String getCorrectThumbPictureURL(String uploadedFile, String referenceURL, int pictureNumber) {
		String url = null;
		// first: custom uploaded picture
		if (uploadedFile != null && uploadedFile.trim().length() != 0) {
			// custom and scaled
			String defaultPictureFileName = ThumbPicture.getThumbnailName(uploadedFile);
			// Only the upload's thumbnail name is resolved in this step, inside the thumbnail
			// directory; the reference URL is not consulted yet.
			url = getCorrectURL(null, defaultPictureFileName, settings.getCommonPictureURL(), PRODUCT_THUMBNAIL_DIR);
		}

		// second: picture reference url
		if (url == null || url.trim().length() == 0) {
			// A reference URL is used at full size because no thumbnail exists for it.
			url = getCorrectURL(referenceURL, null, settings.getCommonPictureURL(), PRODUCT_PICTURE_DIR);
		}

		// third: default(settings) uploaded picture
		if (url == null || url.trim().length() == 0) {
			// default setting uploaded file and scaled
			url = getCorrectDefaultPictureThumbnailURL(settings.getDefaultPictureUpload().replace("0",
					String.valueOf(pictureNumber)));
		}

		// fourth: default(settings) picture reference url
		if (url == null || url.trim().length() == 0) {
			url = getCorrectURL(settings.getDefaultPictureReferenceURL(), null, settings.getCommonPictureURL(),
					"productsettingspics");
		}
		return url;
	}

	private String getCorrectDefaultPictureThumbnailURL(String defaultUploadedPicture) {
		String url;
		String defaultPictureFileName = null;
		// A null or blank default name leaves the file name null, so getCorrectURL returns null
		// and the caller moves on to the default reference URL.
		if (defaultUploadedPicture != null && defaultUploadedPicture.trim().length() != 0) {
			defaultPictureFileName = ThumbPicture.getThumbnailName(defaultUploadedPicture);
		}
		url = getCorrectURL(null, defaultPictureFileName, settings.getCommonPictureURL(),
				PRODUCT_THUMBNAIL_DIR);
		return url;
	}

	private String getCorrectFileURL(String givenURL, String uploadedFile) {
		String url;
		// ProductFiles
		url = getCorrectURL(givenURL, uploadedFile, settings.getCommonFileURL(), PRODUCT_FILE_DIR);
		return url;
	}

	public String getPicture1URL() {
		// A thumbnail URL is returned only when scaling is on for this slot and its configured
		// thumbnail size passes ThumbPicture.isSizeValid; otherwise the full-size chain is used.
		// The other four picture getters repeat this with their own slot's settings.
		if (settings.isUseScalingPicture1()
				&& ThumbPicture.isSizeValid(settings.getThumbnailHeightPicture1(), settings.getThumbnailWidthPicture1())) {
			return getCorrectThumbPictureURL(getPicture1Upload(), getPicture1ReferenceURL(), 1);
		} else {
			return getCorrectPictureURL(getPicture1ReferenceURL(), getPicture1Upload());
		}
	}

	public String getPicture2URL() {
		if (settings.isUseScalingPicture2()
				&& ThumbPicture.isSizeValid(settings.getThumbnailHeightPicture2(), settings.getThumbnailWidthPicture2())) {
			return getCorrectThumbPictureURL(getPicture2Upload(), getPicture2ReferenceURL(), 2);
		} else {
			return getCorrectPictureURL(getPicture2ReferenceURL(), getPicture2Upload());
		}
	}

	public String getPicture3URL() {
		if (settings.isUseScalingPicture3()
				&& ThumbPicture.isSizeValid(settings.getThumbnailHeightPicture3(), settings.getThumbnailWidthPicture3())) {
			return getCorrectThumbPictureURL(getPicture3Upload(), getPicture3ReferenceURL(), 3);
		} else {
			return getCorrectPictureURL(getPicture3ReferenceURL(), getPicture3Upload());
		}
	}

	public String getPicture4URL() {
		if (settings.isUseScalingPicture4()
				&& ThumbPicture.isSizeValid(settings.getThumbnailHeightPicture4(), settings.getThumbnailWidthPicture4())) {
			return getCorrectThumbPictureURL(getPicture4Upload(), getPicture4ReferenceURL(), 4);
		} else {
			return getCorrectPictureURL(getPicture4ReferenceURL(), getPicture4Upload());
		}
	}

	public String getPicture5URL() {
		if (settings.isUseScalingPicture5()
				&& ThumbPicture.isSizeValid(settings.getThumbnailHeightPicture5(), settings.getThumbnailWidthPicture5())) {
			return getCorrectThumbPictureURL(getPicture5Upload(), getPicture5ReferenceURL(), 5);
		} else {
			return getCorrectPictureURL(getPicture5ReferenceURL(), getPicture5Upload());
		}
	}

	public String getCorrectPicture1Alt() {
		// The alt text follows the same slot's reference URL and upload, so it switches to the
		// default alt exactly when the slot has no picture of its own.
		return getCorrectPictureAlt(getPicture1Alt(), getPicture1ReferenceURL(), getPicture1Upload());
	}

	public String getCorrectPicture2Alt() {
		return getCorrectPictureAlt(getPicture2Alt(), getPicture2ReferenceURL(), getPicture2Upload());
	}

	public String getCorrectPicture3Alt() {
		return getCorrectPictureAlt(getPicture3Alt(), getPicture3ReferenceURL(), getPicture3Upload());
	}

	public String getCorrectPicture4Alt() {
		return getCorrectPictureAlt(getPicture4Alt(), getPicture4ReferenceURL(), getPicture4Upload());
	}

	public String getCorrectPicture5Alt() {
		return getCorrectPictureAlt(getPicture5Alt(), getPicture5ReferenceURL(), getPicture5Upload());
	}

	public String getFile1URL() {
		// Resolves the slot's upload or reference URL through getCorrectFileURL; the other four
		// file getters do the same for their slots.
		return getCorrectFileURL(getFile1ReferenceURL(), getFile1Upload());
	}

	public String getFile2URL() {
		return getCorrectFileURL(getFile2ReferenceURL(), getFile2Upload());
	}

	public String getFile3URL() {
		return getCorrectFileURL(getFile3ReferenceURL(), getFile3Upload());
	}

	public String getFile4URL() {
		return getCorrectFileURL(getFile4ReferenceURL(), getFile4Upload());
	}

	public String getFile5URL() {
		return getCorrectFileURL(getFile5ReferenceURL(), getFile5Upload());
	}

	/**
	 * Based on the contents of the given array of selected options, validate
	 * and return an array where every element corresponds to the correspondingly
	 * numbered product option.
	 * <p>
	 * If none (= <code>null</code>) or only some of the product options have their
	 * choices selected, return (only, at least) the first possible choice for each
	 * missing option. If a selected values is not valid for the corresponding
	 * product option, return the first possible choice for that option.
	 * 
	 * @param selected an array of selected option values, or <code>null</code> if
	 * none
	 * @return an array of selected values for all options 
	 */
	public String[] validateSelectedOptions(String[] selected) {
		// A null selection is treated as empty, so every option gets its default choice.
		if (selected == null) {
			selected = new String[0];
		}
		// The result always has one entry per option, in option order, and any selected values
		// beyond options.size() are ignored. With three options and ["red"], the result is ["red",
		// first choice of option 2, first choice of option 3] if option 1 offers "red"; otherwise
		// option 1's first choice replaces "red".
		String[] validated = new String[options.size()];
		for (int i = 0; i < validated.length; i++) {
			ProductOption option = options.get(i);
			if (i >= selected.length) {
				validated[i] = getDefaultChoice(option);
			} else if (option.getChoice(selected[i]) != null) {
				validated[i] = selected[i];
			} else {
				validated[i] = getDefaultChoice(option);
			}
		}
		return validated;
	}

	/**
	 * Returns "" for a null option or one without choices, otherwise the value of the first choice
	 * in its list.
	 */
	private String getDefaultChoice(ProductOption option) {
		if (option == null) {
			return "";
		} else {
			List choices = option.getChoices();
			if (choices == null || choices.size() == 0) {
				return "";
			} else {
				return ((ProductOptionChoice) choices.get(0)).getValue();
			}
		}
	}

	protected ProductAssociation getAssociation(ProductGroup fromGroup) {
		// Scans this product's parent associations for the one whose group id matches the given
		// group's id. A group that is not a parent raises IllegalArgumentException rather than
		// returning null, so callers must pass a group this product belongs to.
		for (ProductAssociation pa : parents) {
			if (pa.getProductGroup().getId() == fromGroup.getId()) {
				return pa;
			}
		}
		throw new IllegalArgumentException("Given group (id:" + fromGroup.getId() + ") is not this product's (id:"
				+ id + ") parent group.");
	}

}
