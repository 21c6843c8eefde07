package jalnotia.workspace.product.data.hibernate;

import org.hibernate.Criteria;

/**
 * Wraps a Hibernate Criteria so each alias is created at most once, letting the property accessors
 * be called any number of times.
 */
class ProductCriteria {

    private static final String GROUP_ASSOCIATION_ALIAS = "pH";
    private static final String GROUP_ALIAS = "g";
    private static final String VAT_ALIAS = "vat";
    private Criteria criteria;

    private boolean groupAssociationAliasCreated = false;
    private boolean groupAliasCreated = false;
    private boolean vatAliasCreated = false;

    public ProductCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() { return criteria; }

    /**
     * Call this when you need a group association property.
     * Method creates necessary aliases if needed.
     */
    public String getGroupAssociationProperty(String property) {
        createGroupAssociationAlias();
        return GROUP_ASSOCIATION_ALIAS + "." + property;
    }

    /**
     * Call this method when you need a group property
     */
    public String getGroupProperty(String property) {
        createGroupAlias();
        return GROUP_ALIAS + "." + property;
    }

    /**
     * Easy way to access the region vats of the vat category
     */
    public String getVatProperty(String property) {
        createVatAlias();
        return VAT_ALIAS + "." + property;
    }

    /**
     * Aliases product group associations to GROUP_ASSOCIATION_ALIAS
     */
    private void createGroupAssociationAlias() {
        if (!groupAssociationAliasCreated) {
            criteria.createAlias("parentsHibernate", GROUP_ASSOCIATION_ALIAS);
            groupAssociationAliasCreated = true;
        }
    }

    /**
     * Aliases ProductGroup to GROUP_ALIAS
     */
    private void createGroupAlias() {
        if (!groupAliasCreated) {
            // The group alias joins through the association alias, which is created first, giving
            // createAlias("pH.productGroup", "g").
            criteria.createAlias(getGroupAssociationProperty("productGroup"), GROUP_ALIAS);
            groupAliasCreated = true;
        }
    }

    private void createVatAlias() {
        if (!vatAliasCreated) {
            // Joins product to its vat category and then to that category's region vats. The
            // "category" alias has no flag of its own and depends on vatAliasCreated.
            criteria.createAlias("vatCategory", "category")
                    .createAlias("category.regionVats", VAT_ALIAS);
            vatAliasCreated = true;
        }
    }
}
