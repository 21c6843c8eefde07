/*
 * Produces item codes that no Product itemCode and no ProductOptionChoice itemCodeChange in the
 * Hibernate session already uses, and checks a given code against both. Generation appends a
 * growing number to a prefix and retries until checkItemCodeUniqueness stops throwing. Default
 * codes use "product-" with a counter that persists across calls on this instance. Codes built
 * from a preference first try the preference itself, then the preference followed by 1, 2 and so
 * on. Clones use the original code plus "-copy" as the preference.
 */
package jalnotia.products.domain;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import jalnotia.workspace.plugin.OrganizationAware;

/**
 * This is the default ItemCodeManager implementation. This is 
 * reasonable solution for producing unique itemcodes.
 * <p>
 * All other ItemCodeManager implementation should implement 
 * workspace.plugin.OrganizationAware if makes sense due some 
 * organization-specific rules
 * 
 */
public class DefaultItemCodeManager implements ItemCodeManager, OrganizationAware {
    
    private static Logger logger = Logger.getLogger(DefaultItemCodeManager.class);
    
    
    protected String organization;

    /**
     * Advanced only when a candidate conflicts, so a successful call leaves it unchanged. Example:
     * "product-1" is free and returned with the counter still 1; once that code is saved, the next
     * call conflicts on it and moves to 2.
     */
    private int uniqueItemCodeSequence = 1;

    public DefaultItemCodeManager(String organization){
        this.organization = organization;
    }
    
    public String generateUniqueItemCode(ProductSession psession) {
        return generateUniqueItemCode(psession,"product-",true);
    }


    private String generateUniqueItemCode(ProductSession psession ,String prefix,boolean useInstanceSequence) {
        // Preference search restarts at 1 with no separator: if "abc" is taken, the loop tries
        // "abc1", then "abc2".
        int number = useInstanceSequence?uniqueItemCodeSequence:1;
        for (;;) {
            String itemCode = prefix + number;
            {
                try {
                    // With a null forObject no record is excluded, so any existing use of the code
                    // counts as a conflict.
                    checkItemCodeUniqueness(psession,itemCode,null);
                    return itemCode;
                } catch (NonUniqueItemCodeException damn) {
                    // ok, we will continue the loop
                }               
            }
            ++number;
            if (useInstanceSequence) {
                ++uniqueItemCodeSequence;
            }
        }
    }
    
    public String generateUniqueItemCode(ProductSession psession,String preference) {
        try {
            checkItemCodeUniqueness(psession,preference,null);
            return preference;
        } catch (NonUniqueItemCodeException nuice) {
            return generateUniqueItemCode(psession,preference,false);
        }
    }

    public String generateUniqueItemCodeForClone(ProductSession psession,Product product) {
        return generateUniqueItemCode(psession,product.getItemCode() + "-copy");
    }
    
    
    public void checkItemCodeUniqueness(ProductSession psession,String itemCode, Object forObject) throws NonUniqueItemCodeException {
        
        Session session = psession.getSession();
        Criteria productCrit = session.createCriteria(Product.class)
        .add(Restrictions.eq("itemCode",itemCode))
        .setMaxResults(1);
        // Excludes the object's own row, so checking a saved product against its current code is
        // not a conflict; unsaved objects with a null id exclude nothing.
        if (forObject!=null && forObject instanceof Product) {
            Long productId = ((Product) forObject).getId();
            if (productId!=null) {
                productCrit.add(Restrictions.not(Restrictions.idEq(productId)));
            }
        }
        // setMaxResults(1) keeps uniqueResult from failing when several rows already share the
        // code.
        Product p = (Product) productCrit.uniqueResult();
        if (p!=null) {
            logger.debug("Conflicting product:" + p.getId());
            throw new NonUniqueItemCodeException(itemCode,p.getId());
        }
        
        // Choices are checked after products, so a code used by both is reported as a product
        // conflict.
        Criteria choiceCrit = session.createCriteria(ProductOptionChoice.class)
        .add(Restrictions.eq("itemCodeChange",itemCode))
        .setMaxResults(1);
        if (forObject!=null && forObject instanceof ProductOptionChoice) {
            Long choiceId = ((ProductOptionChoice) forObject).getId();
            if (choiceId!=null) {
                choiceCrit.add(Restrictions.not(Restrictions.idEq(choiceId)));
            }
        }
        ProductOptionChoice poc = (ProductOptionChoice) choiceCrit.uniqueResult();
        if (poc!=null) {
            logger.debug("Conflicting choice:" + poc.getId());
            // The choice's grandparent id is passed as the conflicting product id.
            throw new NonUniqueItemCodeException(itemCode,poc.getParent().getParent().getId(),poc.getId());
        }
    }

    public String generateUniqueItemCodeChange(ProductSession productSession,ProductOptionChoice poc,boolean clone) {
        if (clone) {
            return generateUniqueItemCode(productSession,poc.getItemCodeChange() + "-copy");
        } else {
            // Outside cloning an empty string is returned without any uniqueness check.
            return "";
        }
    }

}
