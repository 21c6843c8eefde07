package jalnotia.products.domain;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;

import jalnotia.util.TextUtils;
import jalnotia.util.Utils;

/**
 * @hibernate.class table="PRODUCT_GROUP" lazy="false"
 * @hibernate.cache usage="read-write"
 *
 * ProductGroup is used to group products together. A product group can contain products or other product
 * groups as children.
 *
 * The method getPath() returns a path string to the ProductGroup with '/' separators. When a ProductGroup name
 * contains a '/' character it will be escaped with '\'. An '\' in a groupname is also escaped with '\'.
 *
 * ********************************************************************************************
 * A encode example, tag Senaattori goes inside tag Elektroniik
 *
 *    Elektroniik
 *       |
 *       |
 *    Senaattori
 *
 * /Elektroniik/Senaattori
 *
 * ********************************************************************************************
 */
public class ProductGroup implements Cloneable{
    private static Logger logger = Logger.getLogger(ProductGroup.class);
    public static final char PATH_SEPARATOR = '/';
    protected Long id = null;
    protected boolean visible = true;
    protected String name = new String();
    protected String groupCode = new String();
    protected String infoText = new String();
    protected boolean infoTextVisible = false;
    protected String picture1Upload = new String();
    protected String picture1URL = new String();
    protected String picture1Alt = new String();
    protected ProductGroup parent = null;
    protected List childGroups = new LinkedList();
    private int productAmount;
    private Integer position;

    protected List productAssociations = new LinkedList();


    /**
     * Only the separator is passed to Utils.escape, with PATH_ESCAPE_CHAR as the escape.
     */
    private static final char[] PATH_SPECIAL_CHARS = { PATH_SEPARATOR };
    protected static final char PATH_ESCAPE_CHAR = '\\';



    public ProductGroup() {
        productAmount = 0;
        position = null;

    }

      /**
       * Before an id is assigned this is the identity hash, and it changes once the group is
       * saved. An unsaved group kept in a hashed collection will not be found there after saving.
       */
      public int hashCode(){
        if(id == null){
           return super.hashCode();
        }
        return id.intValue();
    }


    public boolean equals(Object o) {
                if(o==null)
                    return false;
            if(o instanceof ProductGroup == false) {
                return false;
            }
            if(this == o) {
                return true;
            }
            // Groups are equal when their hash codes match, i.e. the same id once persisted, or
            // the identity hash before that.
            return hashCode() == o.hashCode();
    }

    /**
     * Deep copy that saves as a new root: id and parent are cleared, children are cloned
     * recursively, and each product is linked again through addProduct. That gives every product
     * one more association, to the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        ProductGroup copy = (ProductGroup)super.clone();
        copy.id = null;
        copy.parent = null;
        copy.childGroups = new LinkedList();

        Iterator iter = childGroups.iterator();
        while(iter.hasNext()) {
            ProductGroup child = (ProductGroup)iter.next();
            try {
                // Child names are already unique in this group, so a clash here is not expected.
                copy.addChildGroup((ProductGroup)child.clone());
            } catch(NonUniqueGroupPathException whatThe) {
                throw new RuntimeException("Cloned group had child groups with identical group paths.",
                        whatThe);
            }
        }

        copy.productAssociations = new LinkedList();

        iter = productAssociations.iterator();
        while(iter.hasNext()){
            ProductAssociation pa =(ProductAssociation)iter.next();
            Product productFromPA=null;
            try{
                if(pa != null) {
                    productFromPA = pa.getProduct();
                    // toString forces the product to load. ObjectNotFoundException means its row no
                    // longer exists.
                    productFromPA.toString();
                }
            }catch(ObjectNotFoundException onfe){
               // iter.remove drops the association safely during iteration. remove(pa) then finds
               // nothing left to drop but refreshes productAmount. Note that this changes the
               // source group, not only the copy.
               iter.remove();
               remove(pa);
               logger.warn("Found a not existing product in association. Invalid association is removed.");
            }
            // A product that failed to load stays null and is skipped.
            if(pa==null || productFromPA==null){
              logger.warn("found a null productAssociation in group "+this.getId());
            }else{
                try{
                    copy.addProduct(productFromPA);
                }catch(DuplicateGroupAssociationException dgae){
                    logger.warn("unexpected error happened with dublicate group association" +dgae.getMessage() +dgae.getStackTrace());
                }
            }
        }

        return copy;
    }


    /**
     * @hibernate.id generator-class="native"
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * @hibernate.property column="IS_VISIBLE" type="yes_no"
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * @hibernate.property column="PG_NAME"
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @hibernate.property column="PG_NAME"
     */
    public String getName() {
        return name;
    }

    /**
     * setName with check, throws NonUniqueGroupPathException if name isn't unique , dosen't set name
     */
     public void  setNameWithCheck(String name,ProductSession pSession) throws NonUniqueGroupPathException,Exception{
         // The check runs first, so a rejected name leaves the current name unchanged.
         pSession.checkGroupName(name,this);
         setName(name);
    }

    /**
     * @hibernate.property column="GROUP_CODE"
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * @hibernate.property column="GROUP_CODE"
     */
    public String getGroupCode() {
        return groupCode;
    }

    /**
     * @hibernate.property column="INFO_TEXT" type="text"
     */
    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * @hibernate.property column="INFO_TEXT" type="text"
     */
    public String getInfoText() {
        return infoText;
    }

    /**
     * @hibernate.property column="IS_INFO_TEXT_VISIBLE" type="yes_no"
     */
    public void setInfoTextVisible(boolean infoTextVisible) {
        this.infoTextVisible = infoTextVisible;
    }

    public boolean isInfoTextVisible() {
        return infoTextVisible;
    }

    /**
     * @hibernate.property column="PICTURE_1_UPLOAD"
     */
    public void setPicture1Upload(String picture1Upload) {
        this.picture1Upload = picture1Upload;
    }

    /**
     * @hibernate.property column="PICTURE_1_UPLOAD"
     */
    public String getPicture1Upload() {
        return picture1Upload;
    }

    /**
     * @hibernate.property column="PICTURE_1_URL"
     */
    public void setPicture1URL(String picture1URL) {
        this.picture1URL = picture1URL;
    }

    /**
     * @hibernate.property column="PICTURE_1_URL"
     */
    public String getPicture1URL() {
        return picture1URL;
    }

    /**
     * This must not be null.
     * @hibernate.property column="PICTURE_1_ALT" not-null="true"
     */
    public void setPicture1Alt(String picture1Alt) {
        this.picture1Alt = picture1Alt;
    }

    /**
     * This must not be null.
     * @hibernate.property column="PICTURE_1_ALT"
     */
    public String getPicture1Alt() {
        return picture1Alt;
    }




    /**
     * Cached count. updateProductCount resets it to the list size, while unsafeButFastCreate bumps
     * it without touching the list.
     */
    public void setProductAmount(int productAmount) {
        this.productAmount = productAmount;
    }

    public int getProductAmount() {
        return productAmount;
    }

    /**
     * @throws DuplicateGroupAssociationException if <code>product</code> already belongs to this group.
     */
    public void addProduct(Product product) throws DuplicateGroupAssociationException {
        // Passing the current size appends at the end.
        addProduct(product, productAssociations.size());
    }

    /**
     * @throws DuplicateGroupAssociationException if <code>product</code> already belongs to this group.
     */
    public void addProduct(Product product, int inputPosition) throws DuplicateGroupAssociationException {
        if(findPA(product) != null) {
            throw new DuplicateGroupAssociationException("Tried to add duplicate product to group.");
        }
        // create returns null when the product can't be loaded. Nothing is added in that case and
        // no error is raised.
        ProductAssociation.create(this, product, inputPosition);
    }

    public void removeProduct(Product product) {

        logger.debug("removing "+product +" from group "+this );
        logger.debug("before remove group associations are "+productAssociations);
        ProductAssociation pa = findPA(product);

        if(pa != null) {

            pa.remove();

        }
        logger.debug("Remove done, groups associations are "
                +productAssociations);
    }

    /**
     * Returns null if no PA is found.
     */
    private ProductAssociation findPA(Product product) {
        // A null product matches nothing. A product that can't be loaded is treated as no match.
        if(product == null) {
            return null;
        }
        Iterator iter = productAssociations.iterator();
        while(iter.hasNext()) {
            ProductAssociation pa = (ProductAssociation)iter.next();

            boolean productEquelsProductFromPA = false;
            try{
                productEquelsProductFromPA = pa != null && product.equals(pa.getProduct());
            }catch(ObjectNotFoundException onfe){}

            if(pa != null &&  productEquelsProductFromPA ) {
                return pa;
            }
            if(pa==null){
                logger.warn("Group has null productAssociations -> hibernate list positions incorrect in group "+this.getId()+".");
            }
        }
        return null;
    }

    /**
     * @hibernate.any-to-many id-type="long"
     * meta-value-column="CHASSES"
     * meta-def="common.yesno" list="true" order-by="POSITION" index-column="POSITION"
     * @hibernate.any-to-many-param column="P_ID" type="long"
     * @hibernate.any-to-many-id-col column="P_ID"
     * @hibernate.any-to-many-collection-param role="productAssociations"
     * @hibernate.any-to-many-alias class="jalnotia.products.domain.ProductAssociation"
     * value="jalnotia.products.domain.ProductAssociation"
     * @hibernate.any-to-many-alias class="jalnotia.products.domain.Product"
     * value="jalnotia.products.domain.Product"
     * lazy="false" cascade="all"
     */
    protected void add(int inputPosition, ProductAssociation pa) {
        // A position that is negative, or not less than the size, appends. With 3 entries,
        // position 7 becomes index 3.
        int pos = productAssociations.size();
        if(inputPosition >= 0 && inputPosition < productAssociations.size()) {
            pos = inputPosition;
        }
        productAssociations.add(pos, pa);
        updateProductCount();
    }

    protected void remove(ProductAssociation pa) {
        productAssociations.remove(pa);
        // Keeps productAmount equal to the list size after every removal.
        updateProductCount();
    }

    /**
     * @param up if true moves the product one position up, otherwise one position down, if possible.
     */
    protected void moveProduct(Product product, boolean up) {
        // Moves by one place. Moving up from the first entry or down from the last leaves the list
        // unchanged.
        ProductAssociation pa = findPA(product);
        int index = productAssociations.indexOf(pa);
        int newIndex;
        if(up) {
            newIndex = index - 1;
        } else {
            newIndex = index + 1;
        }
        if(index == newIndex || newIndex < 0 || newIndex >= productAssociations.size()) {
            // don't move anything.
        } else {
            // remove returns the entry and it is inserted again at its neighbour's index, swapping
            // the two. The size, and so productAmount, is unchanged.
            productAssociations.add(newIndex, productAssociations.remove(index));
        }
    }

    /**
     * @hibernate.list table="PRODUCT_OF_PRODUCT_GROUP" role="products"
     * lazy="false" cascade="all, delete-orphan" inverse="true" fetch="join"
     * @hibernate.collection-key column="PG_ID"
     * @hibernate.collection-index column="POSITION"
     * @hibernate.collection-many-to-many column="P_ID"
     * class="jalnotia.products.domain.Product"
     */
    public List<Product> getProducts() {
        // Returns a new list, so changing it doesn't change the group.
        return removeProductWrapper(productAssociations);
    }
    protected void setProductAssociations(List p) {
        productAssociations = p;
    }
    /**
     * @hibernate.list table="PRODUCT_OF_PRODUCT_GROUP" role="productAssociations"
     * lazy="false" cascade="all, delete-orphan" inverse="false" fetch="join"
     * @hibernate.collection-key column="PG_ID"
     * @hibernate.collection-index column="POSITION"
     * @hibernate.collection-one-to-many class="jalnotia.products.domain.ProductAssociation"
     */
    protected List getProductAssociations() {
        return productAssociations;
    }

    /**
     * Sort getProducts() with the given Comparator.
     */
    public void sortProducts(final Comparator productComparator) {
        // Sorts the associations by their products. The list order is what the mapping stores in
        // POSITION.
        Comparator paComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                ProductAssociation pa1 = (ProductAssociation)o1;
                ProductAssociation pa2 = (ProductAssociation)o2;
                return productComparator.compare(pa1.getProduct(), pa2.getProduct());
            }
        };
        Collections.sort(productAssociations, paComparator);
    }

    private static List removeProductWrapper(List pAssociations) {
        List products = new LinkedList();

        Iterator iter = pAssociations.iterator();
        while(iter.hasNext()) {
            ProductAssociation pa = (ProductAssociation)iter.next();
            products.add(pa.getProduct());
        }
        return products;
    }




    /**
     * @hibernate.bag table="PRODUCT_GROUP" lazy="false"
     * order-by="PG_NAME asc" cascade="all, delete-orphan"
     * inverse="true"
     * @hibernate.collection-index column="isPageElementOfPage"
     * type="java.lang.Integer"
     *
     * @hibernate.collection-key column="PARENT_GROUP_ID"
     *
     * @hibernate.collection-one-to-many class="jalnotia.products.domain.ProductGroup"
     */
    protected void setChildGroups(List childGroups) {
        this.childGroups = childGroups;
    }

    public List getChildGroups() {
        return childGroups;
    }

    /**
     * @hibernate.many-to-one column="PARENT_GROUP_ID" insert="false" update="false"
     * lazy="no-proxy" not-null="false"
     */
    protected void setParent(ProductGroup parent) {
        this.parent = parent;
    }

    /**
     * @hibernate.many-to-one column="PARENT_GROUP_ID" insert="false" update="false"
     * lazy="no-proxy" not-null="false"
     */
    public ProductGroup getParent() {
        return parent;
    }

    /**
     * @throws NonUniqueGroupPathException if <code>group</code>'s group name is not unique among existing child groups.
     */
    public void addChildGroup(ProductGroup group)
            throws NonUniqueGroupPathException {
        // Names are compared with equals, so case matters. The parent is set only after the check
        // passes.
        String name = group.getName();
        Iterator it = childGroups.iterator();
        while(it.hasNext()) {
            ProductGroup sibling = (ProductGroup)it.next();
            if(name.equals(sibling.getName())) {
                throw new NonUniqueGroupPathException(name);
            }
        }

        group.setParent(this);
        childGroups.add(group);
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    /**
     * Walks up to the root, inserting "/" plus each escaped name at the front. For Elektroniik
     * containing Senaattori this gives "/Elektroniik/Senaattori". A null name becomes an empty
     * segment.
     */
    public String getPath() {
        StringBuffer path = new StringBuffer();
        ProductGroup current = this;
        while(current != null) {
            String escapedPathSegment = Utils.escape(
                    TextUtils.getNullAsEmpty(current.getName()),
                    PATH_SPECIAL_CHARS, PATH_ESCAPE_CHAR);
            path.insert(0, PATH_SEPARATOR + escapedPathSegment);
            current = current.getParent();
        }
        return path.toString();
    }

    /**
     * Returns <code>true</code> if this group is a child of <code>group</code>, and <code>false</code> if not. Returns false
     * also if <code>group</code> is <code>this</code> or null.
     */
    public boolean isUnder(ProductGroup group) {
        // Ancestors are compared by identity, not by equals.
        if(group == null || group == this) {
            return false;
        }
        ProductGroup current = getParent();
        while(current != null) {
            if(current == group) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Returns <code>true</code> if both this group and <code>group</code> and all groups in between are visible, and this
     * group is a child of <code>group</code>. Returns <code>false</code> otherwise. Returns false also if
     * <code>group</code> is <code>this</code> or null.
     */
    public boolean isUnderAndVisible(ProductGroup group) {
        if(group == null || group == this) {
            return false;
        }
        // This group, group and every ancestor between them must be visible. Groups above group
        // are not checked.
        if(!isVisible() || !group.isVisible()) {
            return false;
        }
        ProductGroup current = getParent();
        while(current != null) {
            if(!current.isVisible()) {
                return false;
            }
            if(current == group) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Updates the product count cache for this class.
     */
    public void updateProductCount() {
        productAmount = productAssociations.size();

    }
    public Integer getPosition() {
        return position;
    }
    public void setPosition(Integer position) {
        this.position = position;
    }

    public String toString() {
        return "<gid:" + getId() + ">";
    }
}
