/*
 * Holds a price rule for one item code, optionally limited to exactly one scope: a customer, a
 * pricing contract group or a customer group. The public constructor enforces that rule and stores
 * absent keys as null. The no-argument constructor and the non-public setters let the persistence
 * layer fill in fields without those checks.
 */
package jalnotia.products.contractpricing;

import jalnotia.products.domain.PriceRule;
import jalnotia.util.TextUtils;

public class PricingContract {
    /**
     * The id is set only through the private setter and stays null until the contract has been
     * stored.
     */
    private Long id;
    private String itemCode;
    private String customerGroupId;
    private String pricingContractGroup;
    private String customerId;
    private PriceRule priceRule;

    public PricingContract() {

    }

    private void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Example: ("X1", "", "G", null, rule) is accepted, with pricingContractGroup "G" and the
     * other two keys null. ("X1", "CG", "G", null, rule) throws.
     */
    public PricingContract(String itemCode, String customerGroupId, String pricingContractGroup, String customerId, PriceRule priceRule) {
        if (!TextUtils.hasValue(itemCode)) {
            throw new IllegalArgumentException("itemCode must be specified");
        }
        if (priceRule == null) {
            throw new IllegalArgumentException("priceRule must be specified");
        }
        if (TextUtils.hasValue(customerId)) {
            if (TextUtils.hasValue(customerGroupId)) {
                throw new IllegalArgumentException("Both CustomerId and CustomerGroupId cannot be specified, just the other one");
            }
            if (TextUtils.hasValue(pricingContractGroup)) {
                throw new IllegalArgumentException("Both CustomerId and externalPriceListId cannot be specified, just the other one");
            }
        }

        if (TextUtils.hasValue(pricingContractGroup) && TextUtils.hasValue(customerGroupId)) {
            throw new IllegalArgumentException("Both ExternalPriceListId and CustomerGroupId cannot be specified, just the other one");
        }

        this.itemCode = itemCode;
        this.priceRule = priceRule;

        // Normalizing empty strings to null lets general contracts match the "is null" conditions
        // in the session's queries.
        if (TextUtils.hasValue(customerId)) {
            this.customerId = customerId;
        } else {
            this.customerId = null;
        }

        if (TextUtils.hasValue(pricingContractGroup)) {
            this.pricingContractGroup = pricingContractGroup;
        } else {
            this.pricingContractGroup = null;
        }

        if (TextUtils.hasValue(customerGroupId)) {
            this.customerGroupId = customerGroupId;
        } else {
            this.customerGroupId = null;
        }
    }

    public String getCustomerGroupId() {
        return customerGroupId;
    }

    public String getPricingContractGroup() {
        return pricingContractGroup;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public PriceRule getPriceRule() {
        return priceRule;
    }

    /**
     * This is the only public mutator. saveAllContracts uses it to replace the rule of an existing
     * contract while keeping its key.
     */
    public void setPriceRule(PriceRule priceRule) {
        this.priceRule = priceRule;
    }

    /**
     * These setters skip the constructor's checks, so anything that calls them must keep the
     * one-scope rule itself.
     */
    protected void setCustomerGroupId(String customerGroupId) {
        this.customerGroupId = customerGroupId;
    }

    protected void setPricingContractGroup(String pricingContractGroup) {
        this.pricingContractGroup = pricingContractGroup;
    }

    protected void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    protected void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
