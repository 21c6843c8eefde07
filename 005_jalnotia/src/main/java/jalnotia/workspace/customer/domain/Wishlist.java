package jalnotia.workspace.customer.domain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;

/**
 * A customer's named wishlist. Items are unique by WishlistItem.equals (item code plus selected
 * choices), so one product configuration never appears twice; adding it again raises its quantity
 * instead.
 */
public class Wishlist extends AbstractIdentifiable implements Iterable<WishlistItem> {
    
    private final static Logger logger = Logger.getLogger(Wishlist.class);
    private Customer customer;
    private String name;
    private Set<WishlistItem> wishlist;

    /**
     * Starts with an empty set, so adding, counting and iterating work without further setup.
     */
    protected Wishlist() {
        setWishlist(new HashSet<WishlistItem>());
    }

    public Wishlist(String name, Customer customer) {
        this();
        setCustomer(customer);
        setName(name);
    }

    /**
     * Add item to the list.
     * item shouldnt belong to any Wishlist yet and it cannot be null.
     * Also if item is already in this Wishlist, item's quantity is added to the
     * one of the existing WishlistItem.
     *
     * @param item product item to be added to WishList
     * @throws NullPointerException     when <code>item</code> is null
     * @throws IllegalArgumentException when <code>item</code> already belongs to a Wishlist
     */
    public void addItem(WishlistItem item) {
        if (item == null) {
            String msg = "The WishlistItem to be added cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        // An item may join only one list; it is linked to this list in the else branch below.
        if (item.getWishlist() != null) {
            String msg = "WishlistItem already belongs to wishlist";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        WishlistItem existingItem = null;
        //See if the item with the same product item code and same choices already exists.
        for (WishlistItem i : getWishlist()) {
            // Quantity takes no part in equals, so an item with the same code and choices is
            // merged rather than added a second time.
            if (i.equals(item)) {
                existingItem = i;
                break;
            }
        }
        if (existingItem != null) {
            // in that case, we just add the quantity issue to the existing item
            int q = existingItem.getQuantity();
            // Example: existing quantity 2 plus incoming 3 gives 5. The incoming item is not
            // attached here and its wishlist stays null. A sum that wraps past Integer.MAX_VALUE
            // becomes negative and setQuantity rejects it.
            q += item.getQuantity();
            existingItem.setQuantity(q);
        } else {
            // The back-reference is what lets removeItem accept this item later.
            item.setWishlist(this);
            getWishlist().add(item);
        }
    }

    /**
     * Setter for WishList's customer.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Getter for WishList's customer.
     *
     * @return customer, which WishList holds
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Setter for WishList's item set.
     */
    private void setWishlist(Set<WishlistItem> list) {
        this.wishlist = list;
    }

    /**
     * returns this.WishList.
     *
     * @return the wishlist.
     */
    private Set<WishlistItem> getWishlist() {
        return wishlist;
    }

    /**
     * Returns an iterator over this WishList.
     *
     * @return an iterator.
     */
    public Iterator<WishlistItem> iterator() {
        // Read-only view, so items can only be added or removed through addItem and removeItem and
        // their checks; calling remove on this iterator throws UnsupportedOperationException.
        return Collections.unmodifiableSet(getWishlist()).iterator();
    }

    /**
     * Getter for visible Products which are in wishlist.
     *
     * @param pSession ProductSession needed to load products.
     * @return List of Products in wishlist
     */
    public List<Product> getWishListVisibleProducts(ProductSession pSession) {
        List<Product> prods = new LinkedList<>();
        Product product;
        for (WishlistItem item : this) {
            product = pSession.loadProductByItemCode(item.getProductItemCode());
            // Items whose code loads no product, or whose product is hidden, are skipped. The
            // order follows set iteration, and two items for the same code with different choices
            // add that product twice.
            if (product != null && product.isVisible()) {
                prods.add(product);
            }
        }
        return prods;
    }

    /**
     * Getter for telling whether the WishList has any items.
     *
     * @return true if the wishlist has items.
     */
    public boolean hasWishlistItems() {
        return !getWishlist().isEmpty();
    }

    /**
     * Setter for WishList's name.
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for total amount of items in wishlist.
     *
     * @return total amount of items in wishlist
     */
    public int getTotalItems() {
        int total = 0;
        // Sums quantities rather than counting entries: items with quantities 2 and 3 give 5.
        if (this.wishlist.isEmpty()) return total;
        for (WishlistItem item : this.wishlist)
            total += item.getQuantity();
        return total;
    }

    /**
     * Getter for WishList's name.
     *
     * @return name of this Wishlist
     */
    public String getName() {
        return name;
    }

    /**
     * Removes a WishlistItem from the Wishlist.
     *
     * @param item the WishlistItem which is to be removed
     * @throws NullPointerException     if <code>item</code> is <code>null</code>
     * @throws IllegalArgumentException if the <code>WishlistItem</code> is not in (this)Wishlist
     */
    public void removeItem(WishlistItem item) {
        if (item == null) {
            String msg = "The WishlistItem to be removed cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        // Identity check: only items attached by addItem pass. An item whose quantity was merged
        // into another has a null wishlist and is rejected.
        if (item.getWishlist() != this) {
            String msg = "The WishlistItem to be removed does not belong to me: " + item;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // The set finds the item by hashCode and equals, which ignore the wishlist field, so
        // clearing the back-reference afterwards does not affect the lookup.
        getWishlist().remove(item);
        item.setWishlist(null);
    }

    /**
     * Removes all elements from the Wishlist.
     */
    public void removeAll() {
        // Each removed item is detached so it can be added to a list again.
        for (WishlistItem item : this.wishlist) {
            item.setWishlist(null);
        }
        this.wishlist.clear();
    }

}
