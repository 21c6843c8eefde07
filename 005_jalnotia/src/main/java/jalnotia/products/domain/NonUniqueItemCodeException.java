package jalnotia.products.domain;

/**
 * <p>Exception that signals a non-unique itemCode.</p>
 * 
 */
public class NonUniqueItemCodeException extends Exception {

    private String itemCode;
    private Long conflictingProductId;
    /**
     * null when the conflict is with a product's own item code.
     */
    private Long conflictingChoiceId;

    /**
     * The problem is that a product is already using that itemcode.
     * @param itemCode
     * @param productId
     */
    public NonUniqueItemCodeException(String itemCode, Long productId) {
        super("" +itemCode+ " is used by product #"+productId);
        this.itemCode = itemCode;
        this.conflictingProductId = productId;
    }

    /**
     * The problem is that a product has already an option choice using that itemcode.
     * @param itemCode
     * @param productId
     * @param choiceId
     */
    public NonUniqueItemCodeException(String itemCode, Long productId, Long choiceId) {
        super("" + itemCode +" is used by product option choice #"+choiceId+" in product #"+productId);
        this.itemCode = itemCode;
        // For a choice conflict, productId is the product that owns the choice.
        this.conflictingProductId = productId;
        this.conflictingChoiceId = choiceId;
    }
    
    /**
     * null unless the conflict came from an option choice.
     */
    public Long getConflictingChoiceId() {
        return this.conflictingChoiceId;
    }

    /**
     * @return the conflictingProductId
     */
    public Long getConflictingProductId() {
        return conflictingProductId;
    }
    
    /**
     * @return the itemCode
     */
    public String getItemCode() {
        return itemCode;
    }
    
}
