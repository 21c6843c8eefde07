package jalnotia.products.domain;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;

/**
 * @hibernate.class table = "PRODUCT_OF_PRODUCT_GROUP" lazy = "false"
 * @hibernate.compositeid unsaved-value="any"
 * @hibernate.key-property property-ref="id" name="id" type="long" column="PG_ID"
 * @hibernate.key-property name="position" type="int" column="POSITION"
 * @hibernate.key-many-to-one name="product" class="jalnotia.products.domain.Product" column="P_ID" update="true" insert="true" no-proxy="false" lazy="false" 
 * @hibernate.key-many-to-one name="group" class="jalnotia.products.domain.ProductGroup" column="PG_ID" update="true" insert="true" no-proxy="false" lazy="false" 
 */
class ProductAssociation {

    private static Logger logger = Logger.getLogger(ProductAssociation.class);

    private Long id = null;
    private Integer position = 0;

    private Product product = null;
    private ProductGroup group = null;

    /**
     * Two associations are equal when product and group match. id and position are ignored. A
     * product that can no longer be loaded counts as not equal.
     */
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(o instanceof ProductAssociation == false) {
            return false;
        }
        if(this == o) {
            return true;
        }
        ProductAssociation other = (ProductAssociation)o;

        boolean productEqualsOtherProduct = false;
        try {
            productEqualsOtherProduct = product.equals(other.product);
        } catch (ObjectNotFoundException onfe) {
            // doesn't matter, this should be a product that can be deleted here.
        }
        return productEqualsOtherProduct &&
               group.equals(other.group);
    }

    protected ProductAssociation() {

    }

    public String toString() {
        return "ProductAssociation{ " +
            "id=" + id + "" +
            ", group=" + group + "" +
            ", product=" + product + "" +
            ", position=" + position + "" +
            "}";
    }

    /**
     * @hibernate.id generator-class="native"
     * @hibernate.column name="FAKE_COL_TO_BE_SKIPPED"
     */
    protected void setId(Long id) {
        this.id = id;
    }
    protected Long getId() {
        return id;
    }

    /**
     * @hibernate.many-to-one lazy="false"
     */
    protected Product getProduct() {
        return product;
    }

    /**
     * Be careful, you might have to call Product.remove(ProductAssociation) on the previous
     * product explicitly. If you don't, you may have duplicate associations.
     */
    protected void setProduct(Product product) {
        this.product = product;
    }

    protected void setPosition(Integer position) {
        this.position = position;
    }
    protected Integer getPosition() {
        return position;
    }

    /**
     * @hibernate.many-to-one lazy="false"
     */
    protected ProductGroup getProductGroup() {
        return group;
    }

    /**
     * Be careful, you might have to call ProductGroup.remove(ProductAssociation) on the previous
     * group explicitly. If you don't, you may have duplicate associations.
     */
    protected void setProductGroup(ProductGroup g) {
        group = g;
    }

    /**
     * These two are not hibernate properties, getProduct().getProductAssociations() is. Call remove
     * on each product and remove from the list hibernate also uses when this is called.
     */
    public void remove() {
        // Both sides are unlinked before the fields are cleared. The list removals find this
        // association through equals, which needs product and group still set.
        group.remove(this);
        product.remove(this);
        setProduct(null);
        setProductGroup(null);
    }

    /**
     * This will not check for duplicates, use responsibly.
     */
    public static ProductAssociation create(ProductGroup g, Product p, int position) {
        ProductAssociation pa = new ProductAssociation();
        pa.setProductGroup(g);
        pa.setProduct(p);
        pa.setPosition(position);
        // If the product can't be loaded, null is returned before the group is touched, so the
        // group's list stays unchanged.
        try {
            p.add(pa);
        } catch (ObjectNotFoundException onfe) {
            return null;
        }
        // The group clamps the position: an out-of-range value appends.
        g.add(position, pa);
        return pa;
    }

    /**
     * This is slightly less idiot proof than the above create method. The association is appended
     * to the end of the group without adding it to the group's list, so extra care is required
     * to make sure correct values are passed to this method.
     *
     * NOTE: this is now called unsafeButFast -> no check for duplicates.
     */
    protected static ProductAssociation unsafeButFastCreate(ProductGroup g, Product p) {
        // Nothing is added to the group's list. Only the cached product count moves, so it stays
        // ahead of the list size until updateProductCount runs.
        ProductAssociation pa = new ProductAssociation();

        pa.setProductGroup(g);
        pa.setProduct(p);
        int productAmount = g.getProductAmount();
        // The position is the count before the increment: with 5 products the new association gets
        // position 5 and the count becomes 6.
        pa.setPosition(productAmount );
        g.setProductAmount(productAmount+1);

        p.add(pa);

        logger.debug("Created product association between group #" +
                g.getId() + " and Product " + p.getItemCode()
                + ". Product amount in group now "+g.getProductAmount());
        return pa;
    }
}
