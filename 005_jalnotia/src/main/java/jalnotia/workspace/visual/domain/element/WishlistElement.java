/*
 * Renders a logged-in customer's wishlist as an HTML form. When nobody is logged in or the
 * wishlist is empty, it returns a notification instead. Otherwise it builds a template from the
 * theme's wishlist settings, fills and writes one item block per visible product, and then fills
 * the outer template with wishlist-wide values. Item values come from ProductValueSource and
 * WishlistItemValueSource, and wishlist values come from WishlistValueSource. A failure while
 * setting variables is logged and rethrown unchecked, which aborts the whole render.
 */
package jalnotia.workspace.visual.domain.element;

import java.util.Iterator;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.sse.client.templatewae.WishlistTemplate;
import jalnotia.sse.util.Notification;
import jalnotia.tools.template.Template;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.Wishlist;
import jalnotia.workspace.customer.domain.WishlistItem;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

@SuppressWarnings("serial")
public class WishlistElement extends Element
{

    private final static Logger logger = Logger.getLogger(WishlistElement.class);
    
    public static final String EDITOR = "WishlistEditor";
    public static final String NAME = "wishlist";
    public static final Long TYPE_ID = 29L;
    /**
     * Holds the template source built by the latest render call; each call overwrites it.
     */
    private String templateString;
    
    public String getEditor() {
        return EDITOR;
    }

    public Long getTypeId() {
        return TYPE_ID;
    }

    public String getTypeName() {
        return NAME;
    }

    public boolean isCart() {
        return false;
    }
    
    public String render(ClientInfo info) {
        Customer customer = info.getCustomer();
        
        // No customer
        if (customer == null) {
            Notification notification = new Notification("notification_wishlist_not_logged_in",info.getThemeObject());
            return notification.getHtml(info.getFreeHtmlTemplateContentWriter(),info.getCurrencyFormat());
        } 
        Wishlist wishlist = customer.getWishlist();

        // Empty wishlist
        if (!wishlist.hasWishlistItems()) {
            Notification notification = new Notification("notification_empty_wishlist",info.getThemeObject());
            return notification.getHtml(info.getFreeHtmlTemplateContentWriter(),info.getCurrencyFormat());
        }
        
        // Load wishlist template
        WishlistTemplate sbTemplate = ManagerFactoryLocator.getManagerFactory().getThemeManager().getWishlistTemplateWAE(this);
        TemplateWAESettings settings = sbTemplate.getSettings();
        
        // Write html template
        String formStartHtml =
            (new StringBuilder()).append("<form accept-charset=\"UTF-8\" target=\"\" method=\"POST\" action=\"").append(info.getBaseURL()).append("\" ").append("name=\"").append("wishlistForm").append("\"")
                .append(" enctype=\"application/x-www-form-urlencoded\"> ").append("<input name=\"formName\" type=\"hidden\" value=\"").append("wishlistForm").append("\"> ")
                .append("<input name=\"file\" type=\"hidden\" value=\"\">").toString();
        // Closes the form opened above, which posts to info.getBaseURL() with a hidden formName of
        // wishlistForm; the per-item buttons written by WishlistItemValueSource, named
        // delete.<id>, update.<id> and add.<id>, end up inside it.
        String formEndHtml = "</form>";
        
        // Puts the item HTML in a #block named wishlistitem_block with a #breakpoint line carrying
        // the group size and grouping HTML, between the start and end HTML and inside the form.
        // The block name must match the getBlock call below. For group size 3 the line reads
        // "#breakpoint 3 " followed by the grouping HTML.
        templateString =  formStartHtml + settings.getStartHtml() + "\n#block " + "wishlistitem_block\n" + settings.getItemHtml() + "\n#breakpoint "
            + settings.getGroupSize() + " " + settings.getGroupingHtml() + "\n#endblock\n" + settings.getEndHtml() + formEndHtml;
        Template template = Template.createTemplate(templateString);
        
        // Write wishlist properties
        WishlistValueSource wSource = new WishlistValueSource(wishlist, info, settings, info.getCurrencyFormat());
        
        // Write wishlistitem properties
        Iterator<WishlistItem> it = wishlist.iterator();
        while (it.hasNext()) {
            WishlistItem item = it.next();
            // Each item is looked up by its stored item code; a null result or an invisible
            // product skips the item and writes nothing for it.
            Product product = info.getPersister().getProductSession().loadProductByItemCode(item.getProductItemCode());
            
            // If the product exists and is marked visible
            if (product != null && product.isVisible()) {
                // The block is fetched, filled and written once for each item that is shown.
                Template wishlistItemBlock = template.getBlock("wishlistitem_block");
                WishlistItemValueSource wISource = new WishlistItemValueSource(item, product, info, settings, info.getCurrencyFormat());
                
                // Write product properties.
                try {
            		// A new ProductValueSource per item supplies product variables; the product
            		// values are set on the block before the wishlist item values.
            		ProductValueSource pSource = new ProductValueSource(info.getCurrencyFormat(), info);
            		pSource.setProduct(product);
            		wishlistItemBlock.setVariablesFromSource(pSource);
            		wishlistItemBlock.setVariablesFromSource(wISource);
            		} catch (Exception e) {
            			String msg = "Error setting variables from source";
                        logger.error(msg, e);
                        // Rethrowing here stops rendering of the whole wishlist, not just this
                        // item.
                        throw new RuntimeException(msg, e);
                    }
            		
                wishlistItemBlock.write();
            }
        }
        
        try {
            // Wishlist-wide variables are set on the outer template only after every item block
            // has been written; then the template is written and returned as a string.
            template.setVariablesFromSource(wSource);
        } catch (Exception e) {
        	String msg = "Error setting variables from source";
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        template.write();
        return template.toString();
    }
}
