/*
 * Builds the admin form for editing one product by registering field definitions. Each definition
 * pairs a form field id, a label key, a model modifier that reads and writes one named property
 * through a PropertySetter, and an editor. Its bean id picks the model object the field binds to:
 * "product", "status", "labels", "prev" or "next". Three static formatters convert between form
 * strings and values: item codes are checked for uniqueness against the ProductSession found in
 * the request, VAT categories are looked up by id, and names are cut to 255 characters. The
 * constructor queries the ProductManager, so a manager factory must be reachable when the view is
 * created.
 */
package jalnotia.sse.web.admin.product.p024;

import java.text.ParseException;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.ContainerEditor;
import jalnotia.gui.html.fieldbased.ContainerFieldInfo;
import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.FileEditor;
import jalnotia.gui.html.fieldbased.editor.ReadOnlyTextEditor;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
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
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductProperty;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.web.admin.product.P024;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The form is assembled entirely in the constructor. Every entry is registered through
 * addFieldInfo on the View base class, so the subclass keeps no per-request state of its own.
 */
public class View7 extends View {
    
    /**
     * Used in this class only when the item code formatter cannot find a ProductSession in the
     * request, just before it throws.
     */
    private static Logger logger = Logger.getLogger(View7.class);

    /**
     * Converts the submitted item code and validates it in two steps. Null or empty input is
     * rejected first. Then the code is checked against the ProductSession, passing the product
     * being edited along with it. On success the submitted string is returned unchanged, so
     * surrounding spaces are kept as typed.
     */
    private static final Formatter ITEM_CODE_FORMATTER = new Formatter() {

        @Override
        public String getErrorLabel() {
            // Both failures in stringToValue report this one label: an empty code and a code
            // already in use.
            return "itemcode_not_unique";
        }
        
        @Override
        public Object stringToValue(String string,
                EditorResources editorResources) throws FormatterException {
            // Checked before the session lookup, so an empty field fails validation even when no
            // ProductSession is present.
            if (string == null || string.length() == 0) {
                throw new FormatterException(
                        editorResources.getResource(),
                        getErrorLabel(),
                        new ParseException("Empty item code is not allowed", 0));
            }            
            // The session is not held by the formatter; it is fetched from the current request on
            // every conversion. The static, shared formatter therefore checks against whichever
            // session belongs to the request being processed.
            ProductSession pSession = P024.getProductSessionFromRequest(
                    editorResources.getRequest());
            // A missing session is logged and thrown as a RuntimeException rather than a
            // FormatterException. It therefore does not come back as a field error under the label
            // above.
            if (pSession == null) {
                String msg = "Cannot find ProductSession from the HTTP request.";
                logger.error(msg);
                throw new RuntimeException(msg);
            }            
            // The edited model is cast to Product. The formatter therefore only works on fields
            // whose bean is a Product, as with the "itemCode" field registered below.
            try {
                pSession.checkItemCodeUniqueness(
                        string, (Product) editorResources.getModel());
            }
            catch (NonUniqueItemCodeException nuice) {
                // The NonUniqueItemCodeException is turned into a field-level FormatterException.
                // The user then sees the item code error instead of the request failing.
                throw new FormatterException(
                        editorResources.getResource(),                                 
                        getErrorLabel(),
                        new ParseException("Itemcode already in use", 0));
            }
            // Returns the raw string; no trimming or case change happens here.
            return string;
        }

        @Override
        public String valueToString(Object value,
                EditorResources editorResources) throws FormatterException {
            // Renders the stored item code with toString, so the value must be non-null when the
            // form is drawn.
            return value.toString();
        }
    };
    
    /**
     * Form values for the VAT select have the shape "<id>_<rate>", which valueToString produces.
     * stringToValue reads only the piece before the underscore. For a category with id 3, the
     * string is "3_" followed by its default rate. Parsing that string yields 3L, and the category
     * is loaded with getVatCategory(3), so the rate part never affects which category is chosen.
     */
    private static final Formatter VAT_CATEGORY_FORMATTER = new Formatter() {
        @Override
        public Object stringToValue(String value,
                EditorResources editorResources) throws FormatterException {            
            // Both locals start as null, so a null value, a non-numeric id and an unknown id all
            // end at the same "required" error below.
            VatCategory vatCategory = null;
            Long id = null;
            if (value != null) {
                try {
                    // The value is split at "_" and the first piece is parsed as a long. A value
                    // without an underscore is parsed whole, and a non-numeric piece leaves id
                    // null.
                    id =  Long.parseLong(Utils.split(value, "_")[0]);
                }
                catch (NumberFormatException nfe) {
                    // a non-numeric id is reported as missing below
                }
            }
            // The database lookup runs only when an id was parsed, so malformed input costs no
            // manager call.
            if (id != null) {
                // The manager is fetched from the locator on each conversion rather than kept in a
                // field, because this formatter is a static instance shared by every view.
                ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
                vatCategory = manager.getVatCategory(id);
            }
            // A null category covers every failure path above, so the user gets one "required"
            // error whether the field was empty, garbled or named a category that no longer
            // exists.
            if (vatCategory == null) {
                throw new FormatterException(editorResources.getResource(), "required");
            }
            return vatCategory;
        }
        @Override
        public String valueToString(Object value,
                EditorResources editorResources) {
            // Expects a non-null VatCategory that has a default VAT. The id comes first so that
            // stringToValue can recover it by splitting at "_"; the rate suffix is carried along
            // but ignored on the way back.
            return ((VatCategory) value).getId().toString() + "_" + ((VatCategory) value).getDefaultVat().getRate();
        }        
    };
    
    /**
     * Normalises the product name. Null becomes "", and anything longer than NAME_MAX_LENGTH is
     * cut rather than rejected, so this formatter never throws a validation error.
     */
    private static final Formatter NAME_FORMATTER = new Formatter() {
    	// Matches setMaxLength(255) on the name TextEditor registered in the constructor. The cut
    	// therefore only matters for input that bypasses the browser limit.
    	private int NAME_MAX_LENGTH = 255;
        @Override
        public Object stringToValue(String value,
                EditorResources editorResources) throws FormatterException {
		    if (value != null) {
                // A 300-character submission keeps characters 0 to 254 and silently drops the last
                // 45.
                if (value.length() > NAME_MAX_LENGTH) {
                	value = value.substring(0, NAME_MAX_LENGTH);
                }
		    	return value;
            } else {
                // Null input is stored as an empty string, so this formatter never writes null
                // into the name property.
                return "";
            }
        }

        @Override
        public String valueToString(Object value, EditorResources editorResources)
                throws FormatterException {
            // A product with no name renders as an empty field rather than the text "null".
            if (value == null) {
                return "";
            } else {
                return value.toString();
            }
        }

    };
    
    /**
     * Registers every form field, with each one bound to a property on one of several beans. It
     * throws Exception because it loads templates from class resources and asks the ProductManager
     * for VAT categories. A missing resource or an unavailable manager therefore prevents the view
     * from being created at all.
     */
    public View7() throws Exception {

        // Serves the "labels" bean. The three label entries below read their text through it under
        // their own property names, and they pass null as the label key.
        LabelAccessor labelAccessor = new LabelAccessor();
        // Serves the product properties that are not plain introspected getters: directLink,
        // pricesContainVat and the ten groupPrice values. Every other product field goes through
        // the introspecting productAccessor.
        PropertySetter specialProductAccessor = new ProductAccessor();
        
        // Reads and writes Product bean properties by name through introspection. Each property
        // name passed with it must exist on Product.
        PropertySetter productAccessor
        = new IntrospectionPropertySetter(Product.class);
        // The prev, next and namevalue rows all use the "name" property but are bound to three
        // different beans. The same accessor therefore yields the previous product's name, the
        // next product's name and the current product's name.
        addFieldInfo(new FieldInfo("prev", "notused", new PropertyBasedModelModifier("name", productAccessor), new UneditingEditor()).setBeanId("prev"));
        addFieldInfo(new FieldInfo("next", "notused", new PropertyBasedModelModifier("name", productAccessor), new UneditingEditor()).setBeanId("next"));
        addFieldInfo(new FieldInfo("namevalue", "notused", new PropertyBasedModelModifier("name", productAccessor), new UneditingEditor()).setBeanId("product"));        
        // The created, lastModified and modifier entries use UneditingEditor and the "notused"
        // label key, like the three name rows above.
        addFieldInfo(new FieldInfo("created", "notused", new PropertyBasedModelModifier("created", productAccessor), new UneditingEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("lastModified", "notused", new PropertyBasedModelModifier("lastModified", productAccessor), new UneditingEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("modifier", "notused", new PropertyBasedModelModifier("modifier", productAccessor), new UneditingEditor()).setBeanId("product"));
		// Reads directLink through the special accessor and renders it with the "$value$"
		// template. DIRECT_LINK_FORMATTER produces the text that is shown.
		addFieldInfo(new FieldInfo("directLink", "product_general_direct_link", new PropertyBasedModelModifier("directLink", specialProductAccessor), new ReadOnlyTextEditor(Template.createTemplate("$value$")).setFormatter(Product.DIRECT_LINK_FORMATTER)).setBeanId("product"));

        // These three label entries bind to the "labels" bean rather than the product, so they
        // take no part in editing product properties.
        addFieldInfo(new FieldInfo("label.product_fillformfields", null, new PropertyBasedModelModifier("product_fillformfields", labelAccessor), new UneditingEditor()).setBeanId("labels"));
        addFieldInfo(new FieldInfo("label.product_incorrectprofit", null, new PropertyBasedModelModifier("product_incorrectprofit", labelAccessor), new UneditingEditor()).setBeanId("labels"));
        addFieldInfo(new FieldInfo("label.product_calculate_price", null, new PropertyBasedModelModifier("product_calculate_price", labelAccessor), new UneditingEditor()).setBeanId("labels"));        

        // Read through the special accessor, not by introspection, and paired with UneditingEditor
        // like the other display-side entries.
        addFieldInfo(new FieldInfo("pricesContainVat", null, new PropertyBasedModelModifier("pricesContainVat", specialProductAccessor), new UneditingEditor()).setBeanId("product"));        

        // The only field that uses ITEM_CODE_FORMATTER. Uniqueness is therefore enforced whenever
        // the item code is submitted through this form.
        addFieldInfo(new FieldInfo("itemCode", "product_itemCode", new PropertyBasedModelModifier("itemCode", productAccessor), new TextEditor().setSize(20).setFormatter(ITEM_CODE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("name", "product_name", new PropertyBasedModelModifier("name", productAccessor), new TextEditor().setSize(50).setMaxLength(255).setFormatter(NAME_FORMATTER)).setBeanId("product"));
        // Price is parsed with a DoubleFormatter. The weight and dimension fields below use the
        // same setup with their own formatter instances.
        addFieldInfo(new FieldInfo("price", "product_price", new PropertyBasedModelModifier("price", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));
        // The select template is loaded once from SelectEditor's resource folder as ISO-8859-1 and
        // belongs to this one editor.
        SelectEditor vatCategoryEditor = new SelectEditor(Template.load(SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html"), "ISO-8859-1"));
        // A manager is needed here at construction time to fill the VAT options. This is separate
        // from the lookups VAT_CATEGORY_FORMATTER makes on each request.
        ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        // The option list is built once from the categories known when the view is created. A
        // category added later does not show up in this instance's select.
        for (VatCategory vatCategory : manager.getVatCategories()) {
            // Each option wraps the VatCategory object itself, labelled with its name, and passes
            // false as the third argument to DefaultSelectOption.
            vatCategoryEditor.addOption(new DefaultSelectOption(vatCategory, vatCategory.getName(), false));
        }
        // The formatter is attached after all options are added. Submitted values then go through
        // the id lookup in VAT_CATEGORY_FORMATTER.
        vatCategoryEditor.setFormatter(VAT_CATEGORY_FORMATTER);
        // The form field is called "vat", but it writes the Product property "vatCategory".
        addFieldInfo(new FieldInfo("vat", "vatsettings_vatcategory", new PropertyBasedModelModifier("vatCategory", productAccessor), vatCategoryEditor).setBeanId("product"));
        addFieldInfo(new FieldInfo("weight", "product_weight", new PropertyBasedModelModifier("weight", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("height", "product_height", new PropertyBasedModelModifier("height", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("width", "product_width", new PropertyBasedModelModifier("width", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("depth", "product_depth", new PropertyBasedModelModifier("depth", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));

        // Unit price is numeric, while unitType below has no formatter and is stored as the raw
        // text entered.
        addFieldInfo(new FieldInfo("unitPrice", "product_unitPrice", new PropertyBasedModelModifier("unitPrice", productAccessor), new TextEditor().setSize(8).setFormatter(new DoubleFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("unitType", "product_unitType", new PropertyBasedModelModifier("unitType", productAccessor), new TextEditor().setSize(12)).setBeanId("product"));
        // packetSize and defaultAmount are parsed as integers; the sizes only set the width of the
        // text box.
        addFieldInfo(new FieldInfo("packetSize", "product_packetSize", new PropertyBasedModelModifier("packetSize", productAccessor), new TextEditor().setSize(8).setFormatter(new IntegerFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("packetType", "product_packetType", new PropertyBasedModelModifier("packetType", productAccessor), new TextEditor().setSize(12)).setBeanId("product"));
        addFieldInfo(new FieldInfo("defaultAmount", "product_defaultAmount", new PropertyBasedModelModifier("defaultAmount", productAccessor), new TextEditor().setSize(5).setFormatter(new IntegerFormatter())).setBeanId("product"));
        // minAmount, maxAmount and amountFactor share Product.LIMIT_RULE_FORMATTER, which the
        // inventory alarmLimit field also uses.
        addFieldInfo(new FieldInfo("minAmount", "product_minAmount", new PropertyBasedModelModifier("minAmount", productAccessor), new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("maxAmount", "product_maxAmount", new PropertyBasedModelModifier("maxAmount", productAccessor), new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("amountFactor", "product_amountFactor", new PropertyBasedModelModifier("amountFactor", productAccessor), new TextEditor().setSize(5).setFormatter(Product.LIMIT_RULE_FORMATTER)).setBeanId("product"));
        // The visibility flag pairs a BooleanEditor with a BooleanFormatter to convert between the
        // form value and the property.
        addFieldInfo(new FieldInfo("visible", "product_visible", new PropertyBasedModelModifier("visible", productAccessor), new BooleanEditor().setFormatter(new BooleanFormatter())).setBeanId("product"));
        
        // Profit goes through a PercentFormatter, while purchasePrice goes through a plain
        // DoubleFormatter.
        addFieldInfo(new FieldInfo("profit", "product_profit", new PropertyBasedModelModifier("profit", productAccessor), new TextEditor().setSize(6).setFormatter(new PercentFormatter())).setBeanId("product"));
        addFieldInfo(new FieldInfo("purchasePrice", "product_purchasePrice", new PropertyBasedModelModifier("purchasePrice", productAccessor), new TextEditor().setSize(6).setFormatter(new DoubleFormatter())).setBeanId("product"));
        
        // The title and slogan fields use a TextEditor with no formatter, so they store exactly
        // what is typed.
        addFieldInfo(new FieldInfo("title1", "product_title1", new PropertyBasedModelModifier("title1", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("title2", "product_title2", new PropertyBasedModelModifier("title2", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("title3", "product_title3", new PropertyBasedModelModifier("title3", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("title4", "product_title4", new PropertyBasedModelModifier("title4", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("slogan1", "product_slogan1", new PropertyBasedModelModifier("slogan1", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("slogan2", "product_slogan2", new PropertyBasedModelModifier("slogan2", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("slogan3", "product_slogan3", new PropertyBasedModelModifier("slogan3", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("slogan4", "product_slogan4", new PropertyBasedModelModifier("slogan4", productAccessor), new TextEditor()).setBeanId("product"));
        // The four textInfo fields use a TextAreaEditor for multi-line text and have no formatter.
        addFieldInfo(new FieldInfo("textInfo1", "product_textInfo1", new PropertyBasedModelModifier("textInfo1", productAccessor), new TextAreaEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("textInfo2", "product_textInfo2", new PropertyBasedModelModifier("textInfo2", productAccessor), new TextAreaEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("textInfo3", "product_textInfo3", new PropertyBasedModelModifier("textInfo3", productAccessor), new TextAreaEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("textInfo4", "product_textInfo4", new PropertyBasedModelModifier("textInfo4", productAccessor), new TextAreaEditor()).setBeanId("product"));
        // Picture uploads take their field id from the ProductProperty constant and write through
        // a fresh ProductUploadedPictureSetter instead of productAccessor. Their file content goes
        // through Product.PICTURE_FORMATTER. The matching reference URL and alt fields are plain
        // text bound to productAccessor.
        addFieldInfo(new FieldInfo(ProductProperty.PICTURE1_UPLOAD.getPropertyName(), "product_picture1Upload", new PropertyBasedModelModifier("picture1Upload",new ProductUploadedPictureSetter()), new FileEditor().setFormatter(Product.PICTURE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture1ReferenceURL", "product_picture1ReferenceURL", new PropertyBasedModelModifier("picture1ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));

        addFieldInfo(new FieldInfo("picture1Alt", "product_picture1Alt", new PropertyBasedModelModifier("picture1Alt", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo(ProductProperty.PICTURE2_UPLOAD.getPropertyName(), "product_picture2Upload", new PropertyBasedModelModifier("picture2Upload",new ProductUploadedPictureSetter()), new FileEditor().setFormatter(Product.PICTURE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture2ReferenceURL", "product_picture2ReferenceURL", new PropertyBasedModelModifier("picture2ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture2Alt", "product_picture2Alt", new PropertyBasedModelModifier("picture2Alt", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo(ProductProperty.PICTURE3_UPLOAD.getPropertyName(), "product_picture3Upload", new PropertyBasedModelModifier("picture3Upload",new ProductUploadedPictureSetter()), new FileEditor().setFormatter(Product.PICTURE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture3ReferenceURL", "product_picture3ReferenceURL", new PropertyBasedModelModifier("picture3ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture3Alt", "product_picture3Alt", new PropertyBasedModelModifier("picture3Alt", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo(ProductProperty.PICTURE4_UPLOAD.getPropertyName(), "product_picture4Upload", new PropertyBasedModelModifier("picture4Upload",new ProductUploadedPictureSetter()), new FileEditor().setFormatter(Product.PICTURE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture4ReferenceURL", "product_picture4ReferenceURL", new PropertyBasedModelModifier("picture4ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture4Alt", "product_picture4Alt", new PropertyBasedModelModifier("picture4Alt", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo(ProductProperty.PICTURE5_UPLOAD.getPropertyName(), "product_picture5Upload", new PropertyBasedModelModifier("picture5Upload",new ProductUploadedPictureSetter()), new FileEditor().setFormatter(Product.PICTURE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture5ReferenceURL", "product_picture5ReferenceURL", new PropertyBasedModelModifier("picture5ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("picture5Alt", "product_picture5Alt", new PropertyBasedModelModifier("picture5Alt", productAccessor), new TextEditor()).setBeanId("product"));
        // File uploads, unlike picture uploads, use literal field ids and write through the
        // introspecting productAccessor. Their content is converted by Product.FILE_FORMATTER.
        addFieldInfo(new FieldInfo("file1Upload", "product_file1Upload", new PropertyBasedModelModifier("file1Upload", productAccessor), new FileEditor().setFormatter(Product.FILE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("file1ReferenceURL", "product_file1ReferenceURL", new PropertyBasedModelModifier("file1ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file1LinkText", "product_file1LinkText", new PropertyBasedModelModifier("file1LinkText", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file2Upload", "product_file2Upload", new PropertyBasedModelModifier("file2Upload", productAccessor), new FileEditor().setFormatter(Product.FILE_FORMATTER)).setBeanId("product"));        
        addFieldInfo(new FieldInfo("file2ReferenceURL", "product_file2ReferenceURL", new PropertyBasedModelModifier("file2ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file2LinkText", "product_file2LinkText", new PropertyBasedModelModifier("file2LinkText", productAccessor), new TextEditor()).setBeanId("product"));        
        addFieldInfo(new FieldInfo("file3Upload", "product_file3Upload", new PropertyBasedModelModifier("file3Upload", productAccessor), new FileEditor().setFormatter(Product.FILE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("file3ReferenceURL", "product_file3ReferenceURL", new PropertyBasedModelModifier("file3ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file3LinkText", "product_file3LinkText", new PropertyBasedModelModifier("file3LinkText", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file4Upload", "product_file4Upload", new PropertyBasedModelModifier("file4Upload", productAccessor), new FileEditor().setFormatter(Product.FILE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("file4ReferenceURL", "product_file4ReferenceURL", new PropertyBasedModelModifier("file4ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file4LinkText", "product_file4LinkText", new PropertyBasedModelModifier("file4LinkText", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file5Upload", "product_file5Upload", new PropertyBasedModelModifier("file5Upload", productAccessor), new FileEditor().setFormatter(Product.FILE_FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("file5ReferenceURL", "product_file5ReferenceURL", new PropertyBasedModelModifier("file5ReferenceURL", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("file5LinkText", "product_file5LinkText", new PropertyBasedModelModifier("file5LinkText", productAccessor), new TextEditor()).setBeanId("product"));

        // Inventory fields bind to the "status" bean, so their property names must exist on
        // InventoryStatus, not on Product.
        PropertySetter statusAccessor = new IntrospectionPropertySetter(InventoryStatus.class);

        addFieldInfo(new FieldInfo("inventoryName", "product_inventory_inventoryName", new PropertyBasedModelModifier("inventoryName", statusAccessor), new TextEditor().setSize(35)).setBeanId("status"));
        addFieldInfo(new FieldInfo("section", "product_inventory_section", new PropertyBasedModelModifier("section", statusAccessor), new TextEditor().setSize(35)).setBeanId("status"));
        addFieldInfo(new FieldInfo("shelf", "product_inventory_shelf", new PropertyBasedModelModifier("shelf", statusAccessor), new TextEditor().setSize(15)).setBeanId("status"));
        // The stock amount has its own formatter, Product.STOCK_AMOUNT_FORMATTER, while alarmLimit
        // below reuses the limit rule formatter.
        addFieldInfo(new FieldInfo("amount", "product_inventory_amount", new PropertyBasedModelModifier("amount", statusAccessor), new TextEditor().setSize(10).setFormatter(Product.STOCK_AMOUNT_FORMATTER)).setBeanId("status"));
        addFieldInfo(new FieldInfo("alarmLimit", "product_inventory_alarmLimit", new PropertyBasedModelModifier("alarmLimit", statusAccessor), new TextEditor().setSize(10).setFormatter(Product.LIMIT_RULE_FORMATTER)).setBeanId("status"));
        addFieldInfo(new FieldInfo("alarmText", "product_inventory_alarmText", new PropertyBasedModelModifier("alarmText", statusAccessor), new TextAreaEditor()).setBeanId("status"));
        
        // Supplier and manufacturer fields are free text on the product, with only the box width
        // varying.
        addFieldInfo(new FieldInfo("supplierId", "product_supplierId", new PropertyBasedModelModifier("supplierId", productAccessor), new TextEditor().setSize(10)).setBeanId("product"));
        addFieldInfo(new FieldInfo("supplierName", "product_supplierName", new PropertyBasedModelModifier("supplierName", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("supplierItemCode", "product_supplierItemCode", new PropertyBasedModelModifier("supplierItemCode", productAccessor), new TextEditor().setSize(10)).setBeanId("product"));
        addFieldInfo(new FieldInfo("manufacturerId", "product_manufacturerId", new PropertyBasedModelModifier("manufacturerId", productAccessor), new TextEditor().setSize(10)).setBeanId("product"));
        addFieldInfo(new FieldInfo("manufacturerName", "product_manufacturerName", new PropertyBasedModelModifier("manufacturerName", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("manufacturerItemCode", "product_manufacturerItemCode", new PropertyBasedModelModifier("manufacturerItemCode", productAccessor), new TextEditor().setSize(10)).setBeanId("product"));

        // Two more introspecting setters serve the nested rows below: one for each option and one
        // for each choice within an option.
        PropertySetter optionAccessor = new IntrospectionPropertySetter(ProductOption.class);
        
        PropertySetter optionChoiceAccessor = new IntrospectionPropertySetter(ProductOptionChoice.class);
        
        // The "options" field is an editable table of ProductOption rows with add, delete and move
        // actions; move uses up and down arrow images. Each row has a name column and a nested
        // table of ProductOptionChoice rows, read from the option's "choices" property. The nested
        // rows carry value, price change, item code change and amount columns. The item code
        // change column reuses View5's formatter.
        addFieldInfo(new ContainerFieldInfo(
                "options", 
                "product_options", 
                new PropertyBasedModelModifier("options", productAccessor), 
                new ContainerEditor().enableAdd(ProductOption.class, "add")
                    .enableDelete("delete")
                    .enableMove("move", "sse.html/pics/arrow_up_button.gif", "move", "sse.html/pics/arrow_down_button.gif", "move")).
                    addColumn(new FieldInfo("optionName", "product_option_name", new PropertyBasedModelModifier("name", optionAccessor), new TextEditor().setSize(15))).
                    addColumn(new ContainerFieldInfo("optionChoices", "product_option_choices", new PropertyBasedModelModifier("choices", optionAccessor), 
                            new ContainerEditor()
                                .enableAdd(ProductOptionChoice.class, "add")
                                .enableDelete("delete")
                                .enableMove("move", "sse.html/pics/arrow_up_button.gif", "move", "sse.html/pics/arrow_down_button.gif", "move"))
                         .addColumn(new FieldInfo("optionValue", "product_option_value", new PropertyBasedModelModifier("value", optionChoiceAccessor), new TextEditor().setSize(10)))
                         .addColumn(new FieldInfo("optionPriceChange", "product_option_priceChange", new PropertyBasedModelModifier("priceChange", optionChoiceAccessor), new TextEditor().setSize(10).setFormatter(PriceRule.FORMATTER)))
                         .addColumn(new FieldInfo("optionItemCodeChange", "product_option_itemCodeChange", new PropertyBasedModelModifier("itemCodeChange", optionChoiceAccessor), new TextEditor().setSize(10).setFormatter(View5.ITEM_CODE_CHANGE_FORMATTER)))
                         .addColumn(new FieldInfo("optionAmount", "product_option_amount", new PropertyBasedModelModifier("optionAmount", optionChoiceAccessor), new TextEditor().setSize(10).setFormatter(Product.PRODUCT_OPTION_AMOUNT_FORMATTER)))
                ).setBeanId("product"));

        // Setter for the rows of the quantity pricing table; threshold and priceRule must be
        // properties of QuantityPricingRule.
        PropertySetter quantityPricingRuleAccessor = new IntrospectionPropertySetter(QuantityPricingRule.class);
        
        // The threshold column accepts only positive integers and reports
        // "integer_must_be_positive" otherwise. The price rule column is parsed with the same
        // PriceRule.FORMATTER used for option price changes and group rules.
        addFieldInfo(new ContainerFieldInfo(
                "quantityPricingRules", 
                "product_quantityPricingRules", 
                new PropertyBasedModelModifier("quantityPricingRules", productAccessor), 
                new ContainerEditor().enableAdd(QuantityPricingRule.class, "add")
                    .enableDelete("delete")
                    .enableMove("move", "sse.html/pics/arrow_up_button.gif", "move", "sse.html/pics/arrow_down_button.gif", "move")).
                    addColumn(new FieldInfo("threshold", "product_quantityPricingRule_threshold", new PropertyBasedModelModifier("threshold", quantityPricingRuleAccessor), new TextEditor().setSize(10).setFormatter(new IntegerFormatter().acceptOnlyPositive("integer_must_be_positive")))).
                    addColumn(new FieldInfo("priceRule", "product_quantityPricingRule_priceRule", new PropertyBasedModelModifier("priceRule", quantityPricingRuleAccessor), new TextEditor().setSize(10).setFormatter(PriceRule.FORMATTER))).setBeanId("product"));

        // The ten price group rules are plain text fields parsed by PriceRule.FORMATTER. Each
        // writes the Product property with the same number.
        addFieldInfo(new FieldInfo("priceGroupRule1", "product_priceGroupRule1", new PropertyBasedModelModifier("priceGroupRule1", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule2", "product_priceGroupRule2", new PropertyBasedModelModifier("priceGroupRule2", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule3", "product_priceGroupRule3", new PropertyBasedModelModifier("priceGroupRule3", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule4", "product_priceGroupRule4", new PropertyBasedModelModifier("priceGroupRule4", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule5", "product_priceGroupRule5", new PropertyBasedModelModifier("priceGroupRule5", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule6", "product_priceGroupRule6", new PropertyBasedModelModifier("priceGroupRule6", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule7", "product_priceGroupRule7", new PropertyBasedModelModifier("priceGroupRule7", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule8", "product_priceGroupRule8", new PropertyBasedModelModifier("priceGroupRule8", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule9", "product_priceGroupRule9", new PropertyBasedModelModifier("priceGroupRule9", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));
        addFieldInfo(new FieldInfo("priceGroupRule10", "product_priceGroupRule10", new PropertyBasedModelModifier("priceGroupRule10", productAccessor), new TextEditor().setFormatter(PriceRule.FORMATTER)).setBeanId("product"));

        // The template comes from View5's class resources as ISO-8859-1. This one instance is
        // shared by all ten groupPrice editors below.
        Template template = Template.load(View5.class.getResourceAsStream("View5GroupPrice.html"), "ISO-8859-1");
        
        // Each groupPrice value is read through the special accessor and shown with a
        // ReadOnlyTextEditor built on the shared template.
        addFieldInfo(new FieldInfo("groupPrice1", "product_groupPrice1", new PropertyBasedModelModifier("groupPrice1", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice2", "product_groupPrice2", new PropertyBasedModelModifier("groupPrice2", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice3", "product_groupPrice3", new PropertyBasedModelModifier("groupPrice3", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice4", "product_groupPrice4", new PropertyBasedModelModifier("groupPrice4", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice5", "product_groupPrice5", new PropertyBasedModelModifier("groupPrice5", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice6", "product_groupPrice6", new PropertyBasedModelModifier("groupPrice6", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice7", "product_groupPrice7", new PropertyBasedModelModifier("groupPrice7", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice8", "product_groupPrice8", new PropertyBasedModelModifier("groupPrice8", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice9", "product_groupPrice9", new PropertyBasedModelModifier("groupPrice9", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));
        addFieldInfo(new FieldInfo("groupPrice10", "product_groupPrice10", new PropertyBasedModelModifier("groupPrice10", specialProductAccessor), new ReadOnlyTextEditor(template)).setBeanId("product"));

        // Twenty generic text properties, openField1 to openField20, are bound one to one with no
        // formatter.
        addFieldInfo(new FieldInfo("openField1", "product_openField1", new PropertyBasedModelModifier("openField1", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField2", "product_openField2", new PropertyBasedModelModifier("openField2", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField3", "product_openField3", new PropertyBasedModelModifier("openField3", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField4", "product_openField4", new PropertyBasedModelModifier("openField4", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField5", "product_openField5", new PropertyBasedModelModifier("openField5", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField6", "product_openField6", new PropertyBasedModelModifier("openField6", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField7", "product_openField7", new PropertyBasedModelModifier("openField7", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField8", "product_openField8", new PropertyBasedModelModifier("openField8", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField9", "product_openField9", new PropertyBasedModelModifier("openField9", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField10", "product_openField10", new PropertyBasedModelModifier("openField10", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField11", "product_openField11", new PropertyBasedModelModifier("openField11", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField12", "product_openField12", new PropertyBasedModelModifier("openField12", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField13", "product_openField13", new PropertyBasedModelModifier("openField13", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField14", "product_openField14", new PropertyBasedModelModifier("openField14", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField15", "product_openField15", new PropertyBasedModelModifier("openField15", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField16", "product_openField16", new PropertyBasedModelModifier("openField16", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField17", "product_openField17", new PropertyBasedModelModifier("openField17", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField18", "product_openField18", new PropertyBasedModelModifier("openField18", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField19", "product_openField19", new PropertyBasedModelModifier("openField19", productAccessor), new TextEditor()).setBeanId("product"));
        addFieldInfo(new FieldInfo("openField20", "product_openField20", new PropertyBasedModelModifier("openField20", productAccessor), new TextEditor()).setBeanId("product"));
        
    }

    /**
     * Always reports false to the View base class, whatever the product or request.
     */
    @Override
    public boolean usesCardTables() {
        return false;
    }
}
