/*
 * Builds the fourth product admin page, which has two groups of fields bound to different beans.
 * The first group writes InventoryStatus properties under the bean id "status". Two of these
 * fields parse input through Product's stock amount and limit rule formatters. The local setter is
 * then replaced with one over Product, and the second group registers supplier and manufacturer
 * fields under the bean id "product". Each modifier keeps the setter it was built with, so
 * replacing the local variable does not affect fields that were already added.
 */
package jalnotia.sse.web.admin.product.p024;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;

/**
 * fourth page in product admin pages p024
 *
 */
public class View4 extends View {

    /**
     * constructor
     *
     * @throws Exception if anything goes wrong
     */
    public View4() throws Exception {

        // This setter is built for InventoryStatus, not Product, so every field in the first block
        // must name an InventoryStatus property.
        PropertySetter setter = new IntrospectionPropertySetter(InventoryStatus.class);
        if (true) {

            // The inventory fields use the bean id "status", unlike the "product" beans on the
            // other pages. Their second keys add an "inventory" segment to the usual prefix.
            addFieldInfo(new FieldInfo("inventoryName",
                                       "product_inventory_inventoryName",
                                       new PropertyBasedModelModifier("inventoryName", setter),
                                       (new TextEditor()))
                         .setBeanId("status")
                         );

            addFieldInfo(new FieldInfo("section",
                                       "product_inventory_section",
                                       new PropertyBasedModelModifier("section", setter),
                                       (new TextEditor()))
                         .setBeanId("status")
                         );

            addFieldInfo(new FieldInfo("shelf",
                                       "product_inventory_shelf",
                                       new PropertyBasedModelModifier("shelf", setter),
                                       (new TextEditor()))
                         .setBeanId("status")
                         );

            // The amount is typed as text but parsed through Product.STOCK_AMOUNT_FORMATTER before
            // the InventoryStatus setter receives it.
            addFieldInfo(new FieldInfo("amount",
                                       "product_inventory_amount",
                                       new PropertyBasedModelModifier("amount", setter),
                                       (new TextEditor()).setFormatter(Product.STOCK_AMOUNT_FORMATTER))
                         .setBeanId("status")
                         );

            // The alarm limit goes through Product.LIMIT_RULE_FORMATTER, so the value set on the
            // status bean is whatever that formatter produces from the typed text.
            addFieldInfo(new FieldInfo("alarmLimit",
                                       "product_inventory_alarmLimit",
                                       new PropertyBasedModelModifier("alarmLimit", setter),
                                       (new TextEditor()).setFormatter(Product.LIMIT_RULE_FORMATTER))
                         .setBeanId("status")
                         );

            // Alarm text is the only multi-line field on this page, and it has no formatter.
            addFieldInfo(new FieldInfo("alarmText",
                                       "product_inventory_alarmText",
                                       new PropertyBasedModelModifier("alarmText", setter),
                                       (new TextAreaEditor()))
                         .setBeanId("status")
                         );
        }

        // Reassigning the variable leaves the six modifiers above holding the InventoryStatus
        // setter. Only the fields created after this line use the Product setter.
        setter = new IntrospectionPropertySetter(Product.class);
        if (true) {
            // Supplier and manufacturer ids and item codes set their text editors to size 10. The
            // name fields keep the editor's default size.
            addFieldInfo(new FieldInfo("supplierId",
                                       "product_supplierId",
                                       new PropertyBasedModelModifier("supplierId", setter),
                                       (new TextEditor()).setSize(10))
                         .setBeanId("product")
                         );

            // The supplier name has no formatter or size, so it is stored as typed through the
            // Product setter.
            addFieldInfo(new FieldInfo("supplierName",
                                       "product_supplierName",
                                       new PropertyBasedModelModifier("supplierName", setter),
                                       (new TextEditor()))
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("supplierItemCode",
                                       "product_supplierItemCode",
                                       new PropertyBasedModelModifier("supplierItemCode", setter),
                                       (new TextEditor()).setSize(10))
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("manufacturerId",
                                       "product_manufacturerId",
                                       new PropertyBasedModelModifier("manufacturerId", setter),
                                       (new TextEditor()).setSize(10))
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("manufacturerName",
                                       "product_manufacturerName",
                                       new PropertyBasedModelModifier("manufacturerName", setter),
                                       (new TextEditor()))
                         .setBeanId("product")
                         );

            // The last field registered. Like the rest of this block it targets the "product"
            // bean, so it is written to a different bean from the inventory fields above.
            addFieldInfo(new FieldInfo("manufacturerItemCode",
                                       "product_manufacturerItemCode",
                                       new PropertyBasedModelModifier("manufacturerItemCode", setter),
                                       (new TextEditor()).setSize(10))
                         .setBeanId("product")
                         );

        }
    }
}
