/*
 * Holds the editable data of one product (prices, VAT category, dimensions, amount limits,
 * supplier and manufacturer data, numbered text, picture, file, price-group and open-field slots)
 * together with its options, inventory status, parent associations and quantity pricing rules. The
 * VAT-category constructor gives every field a starting value, while the no-argument one leaves
 * them at Java defaults for setters to fill. Most methods are plain accessors, and a few setters
 * reject null with a NullPointerException. isVisible is the one computed read: it can rewrite the
 * stored visible flag using option choice amounts or inventory stock, so settings must be set
 * first. getParents turns the stored association set into a new set of product groups.
 */
package jalnotia.products.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.product.domain.VatCategory;

public class ProductFields {
    /**
     * Used only by setItemCode and setVatCategory, which log the error message before throwing.
     */
    private static Logger logger = Logger.getLogger(ProductFields.class);

    /**
     * Left null by both constructors, so a product has no id until setId is called.
     */
    protected Long id;

    /**
     * Read by the visibility checks whenever the stored flag is true; both constructors leave it
     * null, and only the protected setSettings assigns it.
     */
    protected ProductSettings settings;

    /**
     * The VAT constructor creates a fresh status and setInventory refuses null, but the
     * no-argument constructor leaves it null until set.
     */
    protected InventoryStatus inventory;

    /**
     * Ordered list walked by determineVisibilityByOptionAmounts; setOptions stores the caller's
     * list itself, not a copy.
     */
    protected List<ProductOption> options;

    /**
     * Associations to parent groups; add and remove change it in place, and getParents maps it to
     * groups on each call.
     */
    protected Set<ProductAssociation> parents;

    /**
     * Neither constructor assigns this, so it stays null until setProductType is called.
     */
    private ProductType productType;

    //product codes
    protected String itemCode;

    /**
     * Starts as an empty string in the VAT constructor, unlike most other text fields, which start
     * null.
     */
    protected String name;

    protected double price;

    /**
     * Private and kept non-null by setVatCategory; getVat reads the rate through it.
     */
    private VatCategory vatCategory;

    /**
     * The four size fields start at 0.0 and their setters store any double, negatives included.
     */
    protected double weight;

    protected double height;

    protected double width;

    protected double depth;

    // PURCHASE PRICE
    protected double purchasePrice;

    // UNIT PRICE
    protected double unitPrice;

    protected String unitType;

    // PACKET
    protected int packetSize;

    protected String packetType;

    // AMOUNTS
    protected int defaultAmount;

    /**
     * Starts at 0 like maxAmount, while defaultAmount starts at 1; none of the amount setters
     * compares min, max and default with each other.
     */
    protected int minAmount;

    protected int maxAmount;

    /**
     * Starts at 0; stored and returned as given, with no use inside this class.
     */
    protected int amountFactor;

    // PRODUCT INFO

    protected Date created;

    /**
     * Set to the current time at construction; no setter in this class updates it, so callers must
     * set it when they change the product.
     */
    protected Date lastModified;

    protected String modifier;

    /**
     * Stored flag that isVisible may turn from true to false. Once it is false the checks are
     * skipped, so it stays false until setVisible(true).
     */
    protected boolean visible;

    // SUPPLIER INFO
    protected String supplierId;

    protected String supplierName;

    /**
     * Supplier and manufacturer fields start null and their setters take any value, null included.
     */
    protected String supplierItemCode;

    // MANUFACTURER INFO
    protected String manufacturerId;

    protected String manufacturerName;

    protected String manufacturerItemCode;

    // TITLES
    protected String title1;

    protected String title2;

    protected String title3;

    /**
     * The four title, slogan and text-info slots start null and are stored untrimmed, unlike
     * itemCode.
     */
    protected String title4;

    // SLOGANS
    protected String slogan1;

    protected String slogan2;

    protected String slogan3;

    protected String slogan4;

    // TEXT INFO
    protected String textInfo1;

    protected String textInfo2;

    protected String textInfo3;

    protected String textInfo4;

    // PICTURES
    protected String picture1Upload;

    protected String picture1ReferenceURL;

    /**
     * Each picture slot is a triple of upload, reference URL and alt text; nothing keeps the three
     * values of a slot in step.
     */
    protected String picture1Alt;

    protected String picture2Upload;

    protected String picture2ReferenceURL;

    protected String picture2Alt;

    protected String picture3Upload;

    protected String picture3ReferenceURL;

    protected String picture3Alt;

    protected String picture4Upload;

    protected String picture4ReferenceURL;

    protected String picture4Alt;

    protected String picture5Upload;

    protected String picture5ReferenceURL;

    protected String picture5Alt;

    // FILES
    protected String file1Upload;

    protected String file1ReferenceURL;

    /**
     * Each of the five file slots pairs an upload and a reference URL with link text, all null by
     * default and set independently.
     */
    protected String file1LinkText;

    protected String file2Upload;

    protected String file2ReferenceURL;

    protected String file2LinkText;

    protected String file3Upload;

    protected String file3ReferenceURL;

    protected String file3LinkText;

    protected String file4Upload;

    protected String file4ReferenceURL;

    protected String file4LinkText;

    protected String file5Upload;

    protected String file5ReferenceURL;

    protected String file5LinkText;

    // PRICE GROUPS
    protected PriceRule priceGroupRule1;

    /**
     * Ten price-group slots; the VAT constructor gives each its own new PriceRule, but the setters
     * accept null and replace it.
     */
    protected PriceRule priceGroupRule2;

    protected PriceRule priceGroupRule3;

    protected PriceRule priceGroupRule4;

    protected PriceRule priceGroupRule5;

    protected PriceRule priceGroupRule6;

    protected PriceRule priceGroupRule7;

    protected PriceRule priceGroupRule8;

    protected PriceRule priceGroupRule9;

    protected PriceRule priceGroupRule10;

    // QUANTITY PRICING
    protected List<QuantityPricingRule> quantityPricingRules;

    // OPENFIELDS
    protected String openField1;

    /**
     * Twenty free text slots, all null by default, with no meaning or checks applied in this
     * class.
     */
    protected String openField2;

    protected String openField3;

    protected String openField4;

    protected String openField5;

    protected String openField6;

    protected String openField7;

    protected String openField8;

    protected String openField9;

    protected String openField10;

    protected String openField11;

    protected String openField12;

    protected String openField13;

    protected String openField14;

    protected String openField15;

    protected String openField16;

    protected String openField17;

    protected String openField18;

    protected String openField19;

    protected String openField20;

    /**
     * Sets nothing: references stay null (inventory, options, parents, vatCategory included),
     * numbers stay 0 and visible stays false, so isVisible skips its checks until visible is set
     * true.
     */
    protected ProductFields() {

    }

    /**
     * Fills defaults in declaration order; a null vatCategory makes setVatCategory log and throw,
     * which aborts construction.
     */
    protected ProductFields(VatCategory vatCategory) {
        this.id = null;
        this.settings = null;

        // Each product gets its own status object, so setInventory never has to handle a null
        // here.
        this.inventory = new InventoryStatus();

        this.options = new LinkedList<ProductOption>();

        this.parents = new HashSet<ProductAssociation>();

        this.itemCode = null;

        this.name = "";

        this.price = 0.0;

        // Goes through the setter so the null check and error log also apply at construction.
        setVatCategory(vatCategory);

        this.purchasePrice = 0.0;

        this.weight = 0.0;

        this.height = 0.0;

        this.width = 0.0;

        this.depth = 0.0;

        this.unitPrice = 0.0;

        this.unitType = null;

        this.packetSize = 0;

        this.packetType = null;

        // Default order amount is 1 while the minimum and maximum stay 0.
        this.defaultAmount = 1;

        this.minAmount = 0;

        this.maxAmount = 0;

        this.amountFactor = 0;

        // Two separate Date calls, so created and lastModified can differ by the milliseconds
        // between them.
        this.created = new Date();

        this.lastModified = new Date();

        this.modifier = null;

        // Starting as true means the first isVisible call runs the option and stock checks.
        this.visible = true;

        this.supplierId = null;

        this.supplierName = null;

        this.supplierItemCode = null;

        this.manufacturerId = null;

        this.manufacturerName = null;

        this.manufacturerItemCode = null;

        this.title1 = null;

        this.title2 = null;

        this.title3 = null;

        this.title4 = null;

        this.slogan1 = null;

        this.slogan2 = null;

        this.slogan3 = null;

        this.slogan4 = null;

        this.textInfo1 = null;

        this.textInfo2 = null;

        this.textInfo3 = null;

        this.textInfo4 = null;

        this.picture1Upload = null;

        this.picture1ReferenceURL = null;

        this.picture1Alt = null;

        this.picture2Upload = null;

        this.picture2ReferenceURL = null;

        this.picture2Alt = null;

        this.picture3Upload = null;

        this.picture3ReferenceURL = null;

        this.picture3Alt = null;

        this.picture4Upload = null;

        this.picture4ReferenceURL = null;

        this.picture4Alt = null;

        this.picture5Upload = null;

        this.picture5ReferenceURL = null;

        this.picture5Alt = null;

        this.file1Upload = null;

        this.file1ReferenceURL = null;

        this.file1LinkText = null;

        this.file2Upload = null;

        this.file2ReferenceURL = null;

        this.file2LinkText = null;

        this.file3Upload = null;

        this.file3ReferenceURL = null;

        this.file3LinkText = null;

        this.file4Upload = null;

        this.file4ReferenceURL = null;

        this.file4LinkText = null;

        this.file5Upload = null;

        this.file5ReferenceURL = null;

        this.file5LinkText = null;

        // Each slot gets a distinct PriceRule, so changing one rule does not affect another.
        this.priceGroupRule1 = new PriceRule();

        this.priceGroupRule2 = new PriceRule();

        this.priceGroupRule3 = new PriceRule();

        this.priceGroupRule4 = new PriceRule();

        this.priceGroupRule5 = new PriceRule();

        this.priceGroupRule6 = new PriceRule();

        this.priceGroupRule7 = new PriceRule();

        this.priceGroupRule8 = new PriceRule();

        this.priceGroupRule9 = new PriceRule();

        this.priceGroupRule10 = new PriceRule();

        // Starts empty; callers add rules to the returned list or replace it through the setter.
        this.quantityPricingRules = new LinkedList<QuantityPricingRule>();

        this.openField1 = null;

        this.openField2 = null;

        this.openField3 = null;

        this.openField4 = null;

        this.openField5 = null;

        this.openField6 = null;

        this.openField7 = null;

        this.openField8 = null;

        this.openField9 = null;

        this.openField10 = null;

        this.openField11 = null;

        this.openField12 = null;

        this.openField13 = null;

        this.openField14 = null;

        this.openField15 = null;

        this.openField16 = null;

        this.openField17 = null;

        this.openField18 = null;

        this.openField19 = null;

        this.openField20 = null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    protected void setSettings(ProductSettings settings) {
        this.settings = settings;
    }

    public ProductSettings getSettings() {
        return settings;
    }

    /**
     * Ignores its argument, so the settings reference is never changed through an id.
     */
    protected void setSettingsId(Long id) {
        // no-op
    }

    /**
     * Always returns the ProductSettings.ID constant, whatever object the settings field holds.
     */
    protected Long getSettingsId() {
        return ProductSettings.ID;
    }

    /**
     * Throws before assigning, so a null argument leaves the old status in place.
     */
    public void setInventory(InventoryStatus inventory) {
        if (inventory == null)
            throw new NullPointerException("inventory cannot be null.");

        this.inventory = inventory;
    }

    public InventoryStatus getInventory() {
        return inventory;
    }

    /**
     * Stores the caller's list itself; later changes made through either reference are seen by
     * both.
     */
    public void setOptions(List<ProductOption> options) {
        if (options == null)
            throw new NullPointerException("options cannot be null.");

        this.options = options;
    }

    public List<ProductOption> getOptions() {
        return options;
    }

    /**
     * Changes only this side's set; an association equal to one already present is not added
     * again.
     */
    protected void add(ProductAssociation pa) {
        parents.add(pa);
    }

    protected void remove(ProductAssociation pa) {
        parents.remove(pa);
    }

    /**
     * Replaces the whole set with no null check, unlike add and remove, which work on the current
     * set.
     */
    protected void setParentsHibernate(Set<ProductAssociation> parents) {
        this.parents = parents;
    }

    public Set<ProductAssociation> getParentsHibernate() {
        return parents;
    }

    /**
     * Builds a new set on each call, so changes to the result do not reach the stored
     * associations.
     */
    public Set<ProductGroup> getParents() {
        return removeProductWrapper(getParentsHibernate());
    }

    /**
     * Two associations whose groups are equal give one entry, so the result can be smaller than
     * the input.
     */
    private static Set<ProductGroup> removeProductWrapper(Set<ProductAssociation> pAssociations) {
        Set<ProductGroup> p = new HashSet<ProductGroup>();
        for (ProductAssociation pa : pAssociations) {
            p.add(pa.getProductGroup());
        }
        return p;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the stored flag without running any checks; after isVisible it may read false where
     * it read true before.
     */
    public boolean getVisible() {
        return visible;
    }

    /**
     * Runs the checks first, so this getter can change state: it may set the flag to false before
     * returning it.
     */
    public boolean isVisible() {
        determineVisibility();

        return visible;
    }

    /**
     * Only a true flag is re-examined, and every path either keeps it true or sets it false. An
     * option-based answer, when there is one, wins over stock; otherwise a non-null stock amount
     * is checked against the settings' hide policy.
     */
    private void determineVisibility() {
        if (visible) {
            Boolean optionBasedVisibility = determineVisibilityByOptionAmounts();
            if (optionBasedVisibility != null) {
                setVisible(optionBasedVisibility.booleanValue());
            } else if (inventory.getAmount() != null) {
                // Any policy value other than the two handled cases leaves the flag unchanged.
                // Example: amount 3 with alarm limit 5 hides under the alarm-limit policy but
                // stays visible under the sold-out policy.
                switch (settings.getStockHidePolicy()) {
                case ProductSettings.POLICY_ON_ALARMLIMIT:
                    // The comparison is inclusive, so an amount equal to the alarm limit already
                    // hides the product.
                    if (inventory.getAmount().intValue() <= inventory.getAlarmLimit()) {
                        setVisible(false);
                    }
                    break;
                case ProductSettings.POLICY_ON_SOLD_OUT:
                    // An amount of 0 or a negative amount hides the product.
                    if (inventory.getAmount().intValue() <= 0) {
                        setVisible(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null, meaning no answer, when the setting is off or when the number of stock-aware
     * options is not exactly one. An option is stock-aware when each of its choices has a non-null
     * amount; an option with no choices counts as stock-aware with no visible choices. The answer
     * is whether that single option has a visible choice.
     */
    private Boolean determineVisibilityByOptionAmounts() {

        if (!settings.isUseOptionBasedVisibility())
            return null;

        int stockAwareOptions = 0;
        boolean stockAwareOptionHasVisibleChoices = false;
        for (Iterator<ProductOption> optIt = getOptions().iterator(); optIt.hasNext();) {
            boolean isStockAware = true;
            boolean hasVisibleChoices = false;

            ProductOption option = optIt.next();
            // Stops at the first choice without an amount; a visible choice seen before that point
            // no longer matters because the option is not stock-aware.
            for (Iterator choiceIt = option.getChoices().iterator(); choiceIt.hasNext();) {
                ProductOptionChoice choice = (ProductOptionChoice) choiceIt.next();
                Integer amount = choice.getOptionAmount();
                if (amount == null) {

                    isStockAware = false;
                    break;
                } else if (choice.isVisible()) {
                    hasVisibleChoices = true;
                }
            }

            if (isStockAware) {
                // A second stock-aware option ends the scan at once with no answer. Example:
                // options with all amounts set, A and B, return null even if A has visible
                // choices.
                if (++stockAwareOptions > 1) {

                    return null;
                }
                if (hasVisibleChoices) {
                    stockAwareOptionHasVisibleChoices = true;
                }
            }
        }

        // Covers the case with no stock-aware option, so stock then decides. Example: A with
        // amounts 2 and 0 (the first visible) and B with one null amount gives a count of 1 and
        // returns true.
        if (stockAwareOptions != 1)
            return null;

        return new Boolean(stockAwareOptionHasVisibleChoices);
    }

    /**
     * Logs and throws on null, otherwise stores the trimmed value: "  A1 " is kept as "A1". An
     * empty string is accepted.
     */
    public void setItemCode(String itemCode) {
        if (itemCode == null) {
            String msg = "The Product's itemCode cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        this.itemCode = itemCode.trim();
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores any double without checks; the VAT rate is kept apart from the price, in the
     * category.
     */
    public void setPrice(double price) {
        this.price = price;

    }

    public double getPrice() {
        return price;
    }

    public void setVatCategory(VatCategory vatCategory) {
        if (vatCategory == null) {
            String msg = "The VatCategory cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        this.vatCategory = vatCategory;
    }

    /**
     * Reads the rate through the category's default VAT on every call; nothing is cached in this
     * class.
     */
    public double getVat() {
        return getVatCategory().getDefaultVat().getRate();
    }

    public VatCategory getVatCategory() {
        return vatCategory;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getDepth() {
        return depth;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public String getPacketType() {
        return packetType;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public int getAmountFactor() {
        return amountFactor;
    }

    public void setAmountFactor(int factor) {
        this.amountFactor = factor;
    }

    /**
     * Throws on null like setInventory, without the logging that setItemCode and setVatCategory
     * do.
     */
    public void setCreated(Date created) {
        if (created == null)
            throw new NullPointerException("created cannot be null.");

        this.created = created;
    }


    public Date getCreated() {
        return created;
    }

    /**
     * Same null rule as setCreated; a null argument leaves the previous time in place.
     */
    public void setLastModified(Date lastModified) {
        if (lastModified == null)
            throw new NullPointerException("lastModified cannot be null.");

        this.lastModified = lastModified;
    }


    public Date getLastModified() {
        return lastModified;
    }

    /**
     * Free text with no checks, left null by the constructor.
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getModifier() {
        return modifier;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierItemCode(String supplierItemCode) {
        this.supplierItemCode = supplierItemCode;
    }

    public String getSupplierItemCode() {
        return supplierItemCode;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerItemCode(String manufacturerItemCode) {
        this.manufacturerItemCode = manufacturerItemCode;
    }

    public String getManufacturerItemCode() {
        return manufacturerItemCode;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public String getTitle3() {
        return title3;
    }

    public void setTitle4(String title4) {
        this.title4 = title4;
    }

    public String getTitle4() {
        return title4;
    }

    public void setSlogan1(String slogan1) {
        this.slogan1 = slogan1;
    }

    public String getSlogan1() {
        return slogan1;
    }

    public void setSlogan2(String slogan2) {
        this.slogan2 = slogan2;
    }

    public String getSlogan2() {
        return slogan2;
    }

    public void setSlogan3(String slogan3) {
        this.slogan3 = slogan3;
    }

    public String getSlogan3() {
        return slogan3;
    }

    public void setSlogan4(String slogan4) {
        this.slogan4 = slogan4;
    }

    public String getSlogan4() {
        return slogan4;
    }

    public void setTextInfo1(String textInfo1) {
        this.textInfo1 = textInfo1;
    }

    public String getTextInfo1() {
        return textInfo1;
    }

    public void setTextInfo2(String textInfo2) {
        this.textInfo2 = textInfo2;
    }

    public String getTextInfo2() {
        return textInfo2;
    }

    public void setTextInfo3(String textInfo3) {
        this.textInfo3 = textInfo3;
    }

    public String getTextInfo3() {
        return textInfo3;
    }

    public void setTextInfo4(String textInfo4) {
        this.textInfo4 = textInfo4;
    }

    public String getTextInfo4() {
        return textInfo4;
    }

    public void setPicture1Upload(String picture1Upload) {
        this.picture1Upload = picture1Upload;
    }

    public String getPicture1Upload() {
        return picture1Upload;
    }

    public void setPicture1ReferenceURL(String picture1ReferenceURL) {
        this.picture1ReferenceURL = picture1ReferenceURL;
    }

    public String getPicture1ReferenceURL() {
        return picture1ReferenceURL;
    }

    public void setPicture1Alt(String picture1Alt) {
        this.picture1Alt = picture1Alt;
    }

    public String getPicture1Alt() {
        return picture1Alt;
    }

    public void setPicture2Upload(String picture2Upload) {
        this.picture2Upload = picture2Upload;
    }

    public String getPicture2Upload() {
        return picture2Upload;
    }

    public void setPicture2ReferenceURL(String picture2ReferenceURL) {
        this.picture2ReferenceURL = picture2ReferenceURL;
    }

    public String getPicture2ReferenceURL() {
        return picture2ReferenceURL;
    }

    public void setPicture2Alt(String picture2Alt) {
        this.picture2Alt = picture2Alt;
    }

    public String getPicture2Alt() {
        return picture2Alt;
    }

    public void setPicture3Upload(String picture3Upload) {
        this.picture3Upload = picture3Upload;
    }

    public String getPicture3Upload() {
        return picture3Upload;
    }

    public void setPicture3ReferenceURL(String picture3ReferenceURL) {
        this.picture3ReferenceURL = picture3ReferenceURL;
    }

    public String getPicture3ReferenceURL() {
        return picture3ReferenceURL;
    }

    public void setPicture3Alt(String picture3Alt) {
        this.picture3Alt = picture3Alt;
    }

    public String getPicture3Alt() {
        return picture3Alt;
    }

    public void setPicture4Upload(String picture4Upload) {
        this.picture4Upload = picture4Upload;
    }

    public String getPicture4Upload() {
        return picture4Upload;
    }

    public void setPicture4ReferenceURL(String picture4ReferenceURL) {
        this.picture4ReferenceURL = picture4ReferenceURL;
    }

    public String getPicture4ReferenceURL() {
        return picture4ReferenceURL;
    }

    public void setPicture4Alt(String picture4Alt) {
        this.picture4Alt = picture4Alt;
    }

    public String getPicture4Alt() {
        return picture4Alt;
    }

    public void setPicture5Upload(String picture5Upload) {
        this.picture5Upload = picture5Upload;
    }

    public String getPicture5Upload() {
        return picture5Upload;
    }

    public void setPicture5ReferenceURL(String picture5ReferenceURL) {
        this.picture5ReferenceURL = picture5ReferenceURL;
    }

    public String getPicture5ReferenceURL() {
        return picture5ReferenceURL;
    }

    public void setPicture5Alt(String picture5Alt) {
        this.picture5Alt = picture5Alt;
    }

    public String getPicture5Alt() {
        return picture5Alt;
    }

    public void setFile1Upload(String file1Upload) {
        this.file1Upload = file1Upload;
    }

    public String getFile1Upload() {
        return file1Upload;
    }

    public void setFile1ReferenceURL(String file1ReferenceURL) {
        this.file1ReferenceURL = file1ReferenceURL;
    }

    public String getFile1ReferenceURL() {
        return file1ReferenceURL;
    }

    public void setFile1LinkText(String file1LinkText) {
        this.file1LinkText = file1LinkText;
    }

    public String getFile1LinkText() {
        return file1LinkText;
    }

    public void setFile2Upload(String file2Upload) {
        this.file2Upload = file2Upload;
    }

    public String getFile2Upload() {
        return file2Upload;
    }

    public void setFile2ReferenceURL(String file2ReferenceURL) {
        this.file2ReferenceURL = file2ReferenceURL;
    }

    public String getFile2ReferenceURL() {
        return file2ReferenceURL;
    }

    public void setFile2LinkText(String file2LinkText) {
        this.file2LinkText = file2LinkText;
    }

    public String getFile2LinkText() {
        return file2LinkText;
    }

    public void setFile3Upload(String file3Upload) {
        this.file3Upload = file3Upload;
    }

    public String getFile3Upload() {
        return file3Upload;
    }

    public void setFile3ReferenceURL(String file3ReferenceURL) {
        this.file3ReferenceURL = file3ReferenceURL;
    }

    public String getFile3ReferenceURL() {
        return file3ReferenceURL;
    }

    public void setFile3LinkText(String file3LinkText) {
        this.file3LinkText = file3LinkText;
    }

    public String getFile3LinkText() {
        return file3LinkText;
    }

    public void setFile4Upload(String file4Upload) {
        this.file4Upload = file4Upload;
    }

    public String getFile4Upload() {
        return file4Upload;
    }

    public void setFile4ReferenceURL(String file4ReferenceURL) {
        this.file4ReferenceURL = file4ReferenceURL;
    }

    public String getFile4ReferenceURL() {
        return file4ReferenceURL;
    }

    public void setFile4LinkText(String file4LinkText) {
        this.file4LinkText = file4LinkText;
    }

    public String getFile4LinkText() {
        return file4LinkText;
    }

    public void setFile5Upload(String file5Upload) {
        this.file5Upload = file5Upload;
    }

    public String getFile5Upload() {
        return file5Upload;
    }

    public void setFile5ReferenceURL(String file5ReferenceURL) {
        this.file5ReferenceURL = file5ReferenceURL;
    }

    public String getFile5ReferenceURL() {
        return file5ReferenceURL;
    }

    public void setFile5LinkText(String file5LinkText) {
        this.file5LinkText = file5LinkText;
    }

    public String getFile5LinkText() {
        return file5LinkText;
    }

    /**
     * Accepts null, after which the getter returns null in place of the constructor's default
     * rule.
     */
    public void setPriceGroupRule1(PriceRule priceGroupRule1) {
        this.priceGroupRule1 = priceGroupRule1;
    }

    public PriceRule getPriceGroupRule1() {
        return priceGroupRule1;
    }

    public void setPriceGroupRule2(PriceRule priceGroupRule2) {
        this.priceGroupRule2 = priceGroupRule2;
    }

    public PriceRule getPriceGroupRule2() {
        return priceGroupRule2;
    }

    public void setPriceGroupRule3(PriceRule priceGroupRule3) {
        this.priceGroupRule3 = priceGroupRule3;
    }

    public PriceRule getPriceGroupRule3() {
        return priceGroupRule3;
    }

    public void setPriceGroupRule4(PriceRule priceGroupRule4) {
        this.priceGroupRule4 = priceGroupRule4;
    }

    public PriceRule getPriceGroupRule4() {
        return priceGroupRule4;
    }

    public void setPriceGroupRule5(PriceRule priceGroupRule5) {
        this.priceGroupRule5 = priceGroupRule5;
    }

    public PriceRule getPriceGroupRule5() {
        return priceGroupRule5;
    }

    public void setPriceGroupRule6(PriceRule priceGroupRule6) {
        this.priceGroupRule6 = priceGroupRule6;
    }

    public PriceRule getPriceGroupRule6() {
        return priceGroupRule6;
    }

    public void setPriceGroupRule7(PriceRule priceGroupRule7) {
        this.priceGroupRule7 = priceGroupRule7;
    }

    public PriceRule getPriceGroupRule7() {
        return priceGroupRule7;
    }

    public void setPriceGroupRule8(PriceRule priceGroupRule8) {
        this.priceGroupRule8 = priceGroupRule8;
    }

    public PriceRule getPriceGroupRule8() {
        return priceGroupRule8;
    }

    public void setPriceGroupRule9(PriceRule priceGroupRule9) {
        this.priceGroupRule9 = priceGroupRule9;
    }

    public PriceRule getPriceGroupRule9() {
        return priceGroupRule9;
    }

    public void setPriceGroupRule10(PriceRule priceGroupRule10) {
        this.priceGroupRule10 = priceGroupRule10;
    }

    public PriceRule getPriceGroupRule10() {
        return priceGroupRule10;
    }

    /**
     * Open-field setters store any string, null included, untrimmed.
     */
    public void setOpenField1(String openField1) {
        this.openField1 = openField1;
    }

    public String getOpenField1() {
        return openField1;
    }

    public void setOpenField2(String openField2) {
        this.openField2 = openField2;
    }

    public String getOpenField2() {
        return openField2;
    }

    public void setOpenField3(String openField3) {
        this.openField3 = openField3;
    }

    public String getOpenField3() {
        return openField3;
    }

    public void setOpenField4(String openField4) {
        this.openField4 = openField4;
    }

    public String getOpenField4() {
        return openField4;
    }

    public void setOpenField5(String openField5) {
        this.openField5 = openField5;
    }

    public String getOpenField5() {
        return openField5;
    }

    public void setOpenField6(String openField6) {
        this.openField6 = openField6;
    }

    public String getOpenField6() {
        return openField6;
    }

    public void setOpenField7(String openField7) {
        this.openField7 = openField7;
    }

    public String getOpenField7() {
        return openField7;
    }

    public void setOpenField8(String openField8) {
        this.openField8 = openField8;
    }

    public String getOpenField8() {
        return openField8;
    }

    public void setOpenField9(String openField9) {
        this.openField9 = openField9;
    }

    public String getOpenField9() {
        return openField9;
    }

    public void setOpenField10(String openField10) {
        this.openField10 = openField10;
    }

    public String getOpenField10() {
        return openField10;
    }

    public void setOpenField11(String openField11) {
        this.openField11 = openField11;
    }

    public String getOpenField11() {
        return openField11;
    }

    public void setOpenField12(String openField12) {
        this.openField12 = openField12;
    }

    public String getOpenField12() {
        return openField12;
    }

    public void setOpenField13(String openField13) {
        this.openField13 = openField13;
    }

    public String getOpenField13() {
        return openField13;
    }

    public void setOpenField14(String openField14) {
        this.openField14 = openField14;
    }

    public String getOpenField14() {
        return openField14;
    }

    public void setOpenField15(String openField15) {
        this.openField15 = openField15;
    }

    public String getOpenField15() {
        return openField15;
    }

    public void setOpenField16(String openField16) {
        this.openField16 = openField16;
    }

    public String getOpenField16() {
        return openField16;
    }

    public void setOpenField17(String openField17) {
        this.openField17 = openField17;
    }

    public String getOpenField17() {
        return openField17;
    }

    public void setOpenField18(String openField18) {
        this.openField18 = openField18;
    }

    public String getOpenField18() {
        return openField18;
    }

    public void setOpenField19(String openField19) {
        this.openField19 = openField19;
    }

    public String getOpenField19() {
        return openField19;
    }

    public void setOpenField20(String openField20) {
        this.openField20 = openField20;
    }

    public String getOpenField20() {
        return openField20;
    }

    /**
     * Returns the live list, so callers can add or remove rules directly.
     */
    public List<QuantityPricingRule> getQuantityPricingRules() {
        return quantityPricingRules;
    }

    /**
     * Stores the given list as is, with no null check, unlike setOptions.
     */
    public void setQuantityPricingRules(List<QuantityPricingRule> quantityPricingRules) {
        this.quantityPricingRules = quantityPricingRules;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Plain assignment with no null check; this is the only way the field gets a value.
     */
    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

}
