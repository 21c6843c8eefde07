package jalnotia.products.domain;

/**
 * Generates and checks item codes. Uniqueness covers both product item codes and option choice
 * item code changes, so a code used by either counts as taken. A conflict is reported as
 * NonUniqueItemCodeException.
 */
public interface ItemCodeManager {

    /**
     * makes product's item code unique
     * 
     * @param psession - hibernate session to use for thourough product item code check
     * @return String - unique item
     */
    public abstract String generateUniqueItemCode(ProductSession psession);

    /**
     * Check product's itemCode for uniqueness. Throws an exception in case of
     * itemCode not unique
     * 
     * @param itemCode -
     *            new itemcode
     * @param forObject -
     *            product itemcode is being changed, null to ignore
     * @throws NonUniqueItemCodeException
     */
    public abstract void checkItemCodeUniqueness(ProductSession psession,String itemCode, Object forObject)
            throws NonUniqueItemCodeException;

    /**
     * @param psession - hibernate session
     * @param preference -
     *            given item code that we try to generate from. if proves to be
     *            not unique, then a new one is generated from it.
     * @return generated uniqe item code (may match preference)
     */
    public abstract String generateUniqueItemCode(ProductSession psession,String preference);

    /**
     * @param psession - hibernate session
     * @param product -
     *            product to clone
     * @return generated unique item code for the clone of the product
     */
    public abstract String generateUniqueItemCodeForClone(ProductSession psession,Product product);
    
    /**
     *
     * @param poc choice that we need itemcode change for
     * @param forClone - to be carried out on product clone method
     * @return generated itemCodeChange
     */
    public abstract String generateUniqueItemCodeChange(ProductSession productSession,ProductOptionChoice poc,boolean forClone);


    
}
