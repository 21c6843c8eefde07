package jalnotia.workspace.customer.domain;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;

/**
 * One product configuration on a wishlist. The item code and the ordered choices identify it;
 * quantity and the owning list take no part in equals or hashCode.
 */
public class WishlistItem extends AbstractIdentifiable {
    
    /**
     * Delimiter between choices in the persisted string. A choice containing this sequence would
     * be read back as several choices.
     */
    private static final String SEPARATOR = "\u00a4\u00a4";
    
    private final static Logger logger = Logger.getLogger(WishlistItem.class);
    private Wishlist wishlist;
    private String productItemCode;
    private int quantity;
    private List<String> selectedChoices;

    /**
     * Leaves every field unset: selectedChoices stays null and quantity 0 until a setter or
     * setSelectedChoicesString fills them.
     */
    protected WishlistItem() {
    }

    /**
     * Constructor for WishlistItem.
     */
    public WishlistItem(String productItemCode, List<String> selectedChoices, int quantity) {
        // Fields are validated in this order: code, quantity, then choices. The first invalid one
        // throws.
        this();
        setProductItemCode(productItemCode);
        setQuantity(quantity);
        setSelectedChoices(selectedChoices);
    }

    /**
     * Setter for WishListItems wishlist.
     *
     * @param w the wishlist this item belongs to
     */
    public void setWishlist(Wishlist w) {
        this.wishlist = w;
    }

    public Wishlist getWishlist() {
        return wishlist;
    }

    /**
     * Setter for WishListItem's product itemCode.
     *
     * @param productItemCode the stock number of the product
     * @throws NullPointerException     if <code>productItemCode</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>productItemCode</code> equals ""
     */
    private void setProductItemCode(String productItemCode) {
        if (productItemCode == null) {
            String msg = "WishlistItem's product itemCode cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } else if (productItemCode.equals("")) {
            String msg = "WishlistItem's product itemCode cannot be empty string";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } else {
            this.productItemCode = productItemCode;
        }
    }

    /**
     * Getter for WishListItem's product itemCode.
     *
     * @see #setProductItemCode(String)
     * @return Product itemCode
     */
    public String getProductItemCode() {
        return productItemCode;
    }

    /**
     * Setter for WishListItem's quantity.
     *
     * @param q the quantity of product
     * @throws IllegalArgumentException if <code>q</code> is less than or equal to 0
     */
    public void setQuantity(int q) {
        // Zero and negative values are rejected, so once set, the quantity is always at least 1.
        if (q <= 0) {
            String msg = "WishlistItem accepts only positive values for quantity therefore it cannot be: " + q;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        this.quantity = q;
    }

    /**
     * Getter for WishlistItem's quantity.
     *
     * @return quantity of Product
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Set the selected choices as an ordered list.
     *
     * @param sc List containing the selected Product choices.
     * @throws NullPointerException when <code>sc</code> is null
     */
    private void setSelectedChoices(List<String> sc) {
        if (sc == null) {
            String msg = "The List of poduct choices to be added cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        // The list is stored as given. Changing it while the item is in a Wishlist set changes its
        // hash code and its equality.
        this.selectedChoices = sc;
    }

    /**
     * Getter for WishlistItem's selected choices.
     *
     * @return a List of the Strings describing the selected choices.
     */
    public List<String> getSelectedChoices() {
        return selectedChoices;
    }

    /**
     * Default hash code implementation.
     */
    @Override
    public int hashCode() {
        int hash = 7;

        // We let the hash code calculation NPE if the props are null
        hash = 31 * hash + getProductItemCode().hashCode();
        // Empty choices hash as 0, matching equals, which treats any two empty lists as equal.
        // With no choices the result is 31 * (217 + code hash).
        hash = 31 * hash + (getSelectedChoices().isEmpty() ? 0 : getSelectedChoices().hashCode());
        return hash;
    }

    /**
     * Default equals implementation for WishListItem to compare them and avoid equal WishListItems in the
     * WishList
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        WishlistItem other = (WishlistItem) obj;

        // The choices must be equal element by element and in order, so [red, large] and [large,
        // red] are different items. The item codes must also be equal.
        return
                (this.getSelectedChoices() == other.getSelectedChoices()
                        || getSelectedChoices().isEmpty() && other.getSelectedChoices().isEmpty()
                        || this.getSelectedChoices().equals(other.getSelectedChoices()))
                        &&
                        (this.getProductItemCode() == other.getProductItemCode()
                                || (this.getProductItemCode() != null && this.getProductItemCode().equals(other.getProductItemCode())));
    }

    /**
     * Getter to support persistance mechanism. Serializes the selected choices into a single
     * String (which can be saved into a database field).  Use setSelectedChoicesString to parse
     * the string back into the selected choices list.<BR>
     * The choices appear in the string in the same order as in the selected choices list,
     * and are delimited with SEPARATOR.
     *
     * @return selected choices as a single String
     */
    private String getSelectedChoicesString() {
        // Example: [red, large] becomes "red" + SEPARATOR + "large". An empty list gives an empty
        // string.
        StringBuffer result = new StringBuffer();
        boolean first = true;
        for (String choice : getSelectedChoices()) {
            if (!first)
                result.append(SEPARATOR);
            else {
                first = false;
            }
            result.append(choice);
        }
        return result.toString();
    }

    /**
     * Setter to support persistance mechanism. Parse the selected choices string into
     * the selected choices list.
     *
     * @param selectedChoicesString a serialized String containig all the choices as delimited with SEPARATOR
     */
    private void setSelectedChoicesString(String selectedChoicesString) {
        // An existing list is reused and cleared; otherwise a new LinkedList is started. A null or
        // empty string leaves the list empty.
        if (getSelectedChoices() != null)
            getSelectedChoices().clear();
        else
            setSelectedChoices(new LinkedList<String>());

        if (selectedChoicesString != null && selectedChoicesString.length() > 0) {
            // Choices are added in the order returned by Utils.split.
            for (String choice : Utils.split(selectedChoicesString, WishlistItem.SEPARATOR)) {
                addChoice(choice);
            }
        }
    }

    /**
     * Adds the given product choice to the selected choices of this item.<br>
     * <br>
     * Used when converting <code>selectedChoicesString</code> back into the
     * <code>selectedChoices</code> list.
     *
     * @param choice the chosen choice
     */
    private void addChoice(String choice) {
        // Relies on selectedChoices already existing, which setSelectedChoicesString ensures
        // before calling this.
        if (choice == null) {
            String msg = "The choice cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } else {
            selectedChoices.add(choice);
        }
    }

}
