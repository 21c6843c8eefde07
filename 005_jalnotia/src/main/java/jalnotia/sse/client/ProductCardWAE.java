/*
 * Loads, saves and renders the configuration of one product-card page element, kept as a row of
 * the Elements table. The row holds an HTML template, the add-to-cart and add-to-wishlist button
 * image URLs, and the size of the quantity field. getTemplateForElement reads the row through a
 * shared loader; when no template HTML is stored, it falls back to a bare instance and then to
 * classpath defaults. saveToDatabase writes the same columns back, packing both URLs into one
 * column with a separator that the loader splits again. getProductPage fills the template from a
 * value source and the registered product-variable plugins and wraps it in an add-to-cart form,
 * while the static fillProductInfo populates product, group and option blocks of any template
 * passed in.
 */
package jalnotia.sse.client;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.products.domain.GroupValueSource;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductOptionChoiceValueSource;
import jalnotia.products.domain.ProductOptionValueSource;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.DBModel;
import jalnotia.sse.SQL;
import jalnotia.sse.client.productvariableplugin.ProductVariablePlugin;
import jalnotia.sse.client.valuesource.ProductCardValueSource;
import jalnotia.tools.template.Template;
import jalnotia.util.DatabaseObjectExtractor;
import jalnotia.util.DatabaseObjectLoader;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class ProductCardWAE implements ElementData {

	private static Logger logger = Logger.getLogger(ProductCardWAE.class);

    public static final String TABLE = "Elements";
    /**
     * Base row for saveToDatabase. Each save starts from these values, so Style, Structure and
     * CustomerData are written as empty strings and Name as SQL.NULL. Only the columns the card
     * owns are replaced with its own values.
     */
    public static final Map<String, Object> ELEMENT_TABLE_DEFAULTS = new HashMap<String, Object>();
    public static final String ELEMENT_ID_COLUMN = "ID";
    public static final String TEMPLATE_HTML_COLUMN = "Html";
    /**
     * Both button URLs share this column: saveToDatabase joins them with a two-character separator
     * and getButtonURL splits them again.
     */
    public static final String BUTTON_URL_COLUMN = "Pictures";
    /**
     * Holds the quantity field size as text; the loader parses it back to an int.
     */
    public static final String QUANTITY_SIZE_COLUMN = "Text";

    public static final String DEFAULT_TEMPLATE_RESOURCE = "default_productcard.properties";

    static {
        ELEMENT_TABLE_DEFAULTS.put(TEMPLATE_HTML_COLUMN, "");
        ELEMENT_TABLE_DEFAULTS.put("Style", "");
        ELEMENT_TABLE_DEFAULTS.put("Structure", "");
        ELEMENT_TABLE_DEFAULTS.put(QUANTITY_SIZE_COLUMN, "");
        ELEMENT_TABLE_DEFAULTS.put(BUTTON_URL_COLUMN, "");
        ELEMENT_TABLE_DEFAULTS.put("CustomerData", "");
        ELEMENT_TABLE_DEFAULTS.put("Name", SQL.NULL);
    }

    protected int elementId;
    protected String addButtonUrl;
    protected String addWishlistButtonUrl;
    protected int quantityFieldSize;
    /**
     * Set to true by the public constructor and by the loader; the private constructor leaves it
     * false.
     */
    private boolean inserted;
    private String templateHtml;
    private DBModel model;
    
    /**
     * Shared by all instances; turns one Elements row into a ProductCardWAE through the extractor
     * below.
     */
    private static DatabaseObjectLoader loader = new DatabaseObjectLoader(
    		TABLE,
    		ELEMENT_ID_COLUMN,
    		ELEMENT_ID_COLUMN,
    		new DatabaseObjectExtractor() {
    			public Object extract(final ResultSet rs, final DBModel model) throws SQLException {
    				String quantitySizeString = rs.getString(QUANTITY_SIZE_COLUMN);
    				// Kept when the Text column is null or not an integer, since Integer.parseInt
    				// throws NumberFormatException in both cases.
    				int quantitySize = 5;
    				try {
    					quantitySize = Integer.parseInt(quantitySizeString);
    				} catch (NumberFormatException nfe) {
    					// no big deal, use the default value
    				}
    				
    				String[] pictures = getButtonURL(rs.getString(BUTTON_URL_COLUMN));
    				String addWishlistURL = "", addButtonUrl = "";
    				
    				// One part means only an add-to-cart URL was stored, and two parts give
    				// add-to-cart then wishlist. For example, "a.gif", the separator and "b.gif"
    				// yields those two URLs. Any other count leaves both URLs empty.
    				if (pictures.length == 1) {
    					addButtonUrl = pictures[0];
    				} else if (pictures.length == 2) {
    					addButtonUrl = pictures[0];
    					addWishlistURL = pictures[1];
    				}
    				
    				ProductCardWAE pct = new ProductCardWAE(
    						rs.getInt(ELEMENT_ID_COLUMN),
    						addButtonUrl,
                            addWishlistURL,
    						quantitySize,
    						rs.getString(TEMPLATE_HTML_COLUMN),
    						model);
    				pct.inserted = true;
    				return pct;
    			}
    	});
    
    public ProductCardWAE(
    		int elementId, 
    		String addButtonUrl, 
            String addWishlistButtonUrl, 
            int quantityFieldSize, 
            String templateHtml,
            DBModel model) {
        this.elementId = elementId;
        this.templateHtml = templateHtml;
        this.addButtonUrl = addButtonUrl;
        this.addWishlistButtonUrl = addWishlistButtonUrl;
        this.quantityFieldSize = quantityFieldSize;
        this.templateHtml = templateHtml;
        this.inserted = true;
        this.model = model;
    }
    
    /**
     * Used by getTemplateForElement when the loader finds no row. Template, URLs and size stay
     * unset until initWithDefaultValues fills them.
     */
    private ProductCardWAE(int elementId, DBModel model) {
        this.elementId = elementId;
        this.model = model;
    }


    /**
     * Overwrites the template HTML, both button URLs and the quantity size with values from a
     * properties resource resolved relative to this class's package. A key missing from the
     * resource sets its field to null. A non-numeric quantity.field.size is logged and leaves the
     * current size unchanged.
     */
    public void initWithDefaultValues() throws java.io.IOException {
        Properties defaults = new Properties();
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        }
        finally {
            // The stream is closed even when loading fails; the load exception still propagates to
            // the caller.
            if (in != null) {
                in.close();
            }
        }

        this.templateHtml = defaults.getProperty("template.html");
        try {
            this.setQuantityFieldSize(Integer.parseInt(defaults.getProperty("quantity.field.size")));
        }
        catch (NumberFormatException nfe){
        	logger.error("Quantity.field.size is not an integer", nfe);
        }
        this.setAddButtonUrl(defaults.getProperty("add.button.url"));
        this.setAddWishlistButtonUrl(defaults.getProperty("add.wishlist.button.url"));
    }

    /**
     * Return a ProductCardWAE stored in the database, or else the default one.
     */
    public static ProductCardWAE getTemplateForElement(int elementId, DBModel model) throws java.sql.SQLException, java.io.IOException {
        ProductCardWAE t = getFromDatabase(elementId, model);
        if (t == null) {
            t = new ProductCardWAE(elementId, model);
        }
        // A stored row with null or empty HTML is treated like a missing one.
        // initWithDefaultValues then replaces its button URLs and quantity size too, not only the
        // template.
        if (t.getTemplateHtml() == null || t.getTemplateHtml().equals("")) {
            t.initWithDefaultValues();
        }
        return t;
    }

    
    public static ProductCardWAE getFromDatabase(int elementId, DBModel model) throws java.sql.SQLException {
    	// Returns whatever the loader yields for the id, cast to this type; getTemplateForElement
    	// treats null as no stored row.
    	return (ProductCardWAE) loader.loadOne(elementId, model);
    }

    public void saveToDatabase() throws java.sql.SQLException {
        Hashtable data = new Hashtable(ELEMENT_TABLE_DEFAULTS);
        // Both URLs go into one column when at least one is set, add-to-cart first. The loader
        // depends on that order when it splits the column.
        if (this.getAddButtonUrl() != null || this.getAddWishlistButtonUrl() != null) {
            String pictures = this.getAddButtonUrl()+"\u00a4\u00a4"+this.getAddWishlistButtonUrl();
            data.put(BUTTON_URL_COLUMN, pictures);
        }
                 
        // A null template keeps the empty-string default from ELEMENT_TABLE_DEFAULTS.
        if (this.templateHtml != null)
            data.put(TEMPLATE_HTML_COLUMN, this.templateHtml);

        // Always written as text, e.g. size 5 becomes "5", which the loader parses back.
        data.put(QUANTITY_SIZE_COLUMN, String.valueOf(this.getQuantityFieldSize()));

        model.sql.updateTable(TABLE, data, SQL.whereEquals(ELEMENT_ID_COLUMN, this.getElementId()));
    }

    public String getTemplateHtml() {
        return templateHtml;
    }

    public void setTemplateHtml(String templateHtml) {
        this.templateHtml = templateHtml;
    }

    /**
     * Renders the card as HTML. The template is filled from a ProductCardValueSource built from
     * this card's button URLs and quantity size. Each registered product-variable plugin can then
     * set more variables before the template is written into an add-to-cart form.
     */
    public String getProductPage(ClientInfo info,
            TargetInfo targetInfo,
            CurrencyFormat cFormat,
            ProductVariation productVariation,
            ProductSession pSession) throws Exception {
        Template cardTemplate = Template.createTemplate(this.templateHtml);
        ProductValueSource pvs = new ProductCardValueSource(cFormat, info, this.getAddButtonUrl(),
                this.getAddWishlistButtonUrl(), this.getQuantityFieldSize());
                
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(cardTemplate, pvs, cFormat);
                
        // Plugins run after the free-HTML fill and before write(), so their variables are the last
        // ones set on the template.
        Iterator<ProductVariablePlugin> pVarPlugins = PluginServiceLocator.getInstance().getProductVariablePlugins().iterator();
        
        while (pVarPlugins.hasNext()) {
            pVarPlugins.next().setVariables(productVariation, cardTemplate, info);    
        }
                
        cardTemplate.write();

        // The hidden file field and the form target come from targetInfo, so the submitted
        // add-to-cart request goes to the configured page type and target.
        Form form = ElementPrinter.getForm(info, "productCard").addElement(
                new Input().setType("hidden").setName("file").setValue(targetInfo.getPageTypeForAddToCart()));

        form.setTarget(targetInfo.getTargetForAddToCart());
        String pageNumber = targetInfo.getPageNumberForAddToCart();
        // pageID is added only when targetInfo supplies a page number.
        if (pageNumber != null) {
            form.addElement(new Input().setType("hidden").setName("pageID").setValue(pageNumber));
        }
        form.addElement(cardTemplate.toString());
        return ProductListPrinter.elementToString(form);
    }

    /**
     * Fills a template for one product or, when productVariation is null, for one group only.
     * Group, option and choice blocks are filled only if the template contains them and a product
     * is given.
     */
    public static void fillProductInfo(ProductValueSource pvs,
            ProductVariation productVariation,
            ProductGroup group,
            ClientInfo info,
            Template template,
            CurrencyFormat cFormat) throws Exception {
        // With no group passed in, the first parent group of the product that is visible to this
        // client is used. The loop stops at the first match, and group stays null if no parent is
        // visible.
        if (group == null && productVariation != null) {
            Iterator iter = productVariation.getProduct().getParents().iterator();
            while (iter.hasNext() && group == null) {
                ProductGroup pg = (ProductGroup) iter.next();
                if (ClientVisibilities.isGroupVisible(info.getPersister().getProductSession(), info, pg)) {
                    group = pg;
                }
            }
        }

        pvs.setCurrentGroup(group);
        pvs.setProduct(productVariation);

        template.setVariablesFromSource(pvs);

        // Without a product, only the group's variables are set on the template.
        if (productVariation == null) {
            GroupValueSource gvs = new GroupValueSource(info);
            gvs.setNextGroup(group);
            template.setVariablesFromSource(gvs);
        }

        Template block = template.getBlockOnlyIfExist("product_groups");
        // Writes the product_groups block once per visible parent group, reusing one
        // GroupValueSource with the next group set each time. For example, a product in three
        // visible groups produces three copies.
        if (block != null && productVariation != null) {
            GroupValueSource gvs = new GroupValueSource(info);
            Set visibleParents = ClientVisibilities.getProductVisibleParents(info.getPersister().getProductSession(), info,
                    productVariation.getProduct());
            Iterator iterator = visibleParents.iterator();

            while (iterator.hasNext()) {
                ProductGroup parent = (ProductGroup) iterator.next();
                gvs.setNextGroup(parent);
                block.setVariablesFromSource(gvs);
                block.write();
            }
        }

        // The blocks are nested. For each option, the inner product_option_choices block is
        // written once per choice, and only then is the outer product_options block written for
        // that option.
        Template block1 = template.getBlockOnlyIfExist("product_options");
        if (block1 != null && productVariation != null) {
            Template block2 = block1.getBlockOnlyIfExist("product_option_choices");
            List pro = productVariation.getProduct().getOptions();

            Iterator iter = pro.iterator();
            while (iter.hasNext()) {
                ProductOption po = (ProductOption) iter.next();
                ProductOptionValueSource povs = new ProductOptionValueSource(po);
                block1.setVariablesFromSource(povs);

                List options = po.getChoices();
                // If the template has no choice block, options are still written but their choices
                // are skipped.
                if (block2 != null) {
                    for (Iterator iterator = options.iterator(); iterator.hasNext();) {
                        ProductOptionChoice poc = (ProductOptionChoice) iterator.next();
                        ProductOptionChoiceValueSource pocvs = new ProductOptionChoiceValueSource(poc, cFormat);
                        block2.setVariablesFromSource(pocvs);
                        block2.write();
                    }
                }
                block1.write();
            }
        }
    }

    /**
     * Splits the stored Pictures column on the same separator that saveToDatabase joins with.
     */
    private static String[] getButtonURL(String pictures){
        return Utils.split(pictures, "\u00a4\u00a4");
    }
    
    public int getElementId() {
        return elementId;
    }
    
    //	Getters and setters
    
    public String getAddButtonUrl() {
		return addButtonUrl;
	}

	public void setAddButtonUrl(String addButtonUrl) {
		this.addButtonUrl = addButtonUrl;
	}

	public String getAddWishlistButtonUrl() {
		return addWishlistButtonUrl;
	}

	public void setAddWishlistButtonUrl(String addWishlistButtonUrl) {
		this.addWishlistButtonUrl = addWishlistButtonUrl;
	}

	public int getQuantityFieldSize() {
		return quantityFieldSize;
	}

	public void setQuantityFieldSize(int quantityFieldSize) {
		this.quantityFieldSize = quantityFieldSize;
	}
}
