package jalnotia.openinterface;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Search criteria for customers, where every field starts as null. The setters store references as
 * given, so arrays and Calendar objects stay shared with the caller and are not copied. Later
 * changes the caller makes to them show through.
 */
public class CustomerCriteria implements Serializable {

    String customerId;
    /**
     * A null array differs from an empty one. Null is the unset default described in setIdIn.
     */
    String[] idIn;
    /**
     * idGreaterThan and idLessThan are plain strings. Their order is whatever the query compares,
     * not a numeric order.
     */
    String idGreaterThan;
    String idLessThan;
    String customerGroup;
    String primaryCustomerGroup;
    /**
     * The Calendar bounds come in After/Before pairs. Per their javadoc the first and last visit
     * bounds are exclusive, and any of them may be left null on its own.
     */
    Calendar firstVisitDateAfter;
    Calendar firstVisitDateBefore;
    Calendar lastVisitDateAfter;
    Calendar lastVisitDateBefore;
    Calendar customerModifiedAfter;
    Calendar customerModifiedBefore;
    Calendar adminModifiedAfter;
    Calendar adminModifiedBefore;
    /**
     * Null means operations of every type are returned.
     */
    String modifyOperation;
    
    /**
     * Sets customer id to select.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    /** 
     * Returns customer id to select.
     */
    public String getCustomerId() {
        return this.customerId;
    }
    
    /**
     * Sets selecting customers with customer ids in listed in input array.
     * By default all ids are selected.
     */
    public void setIdIn(String[] idIn) {
        this.idIn = idIn;
    }
    /** 
     * Returns set in which customer ids are searched.
     */
    public String[] getIdIn() {
        return idIn;
    }
    
    /**
     * Sets selecting customer with ids greater than given string.
     * Useful for iterating through all customers in batches.
     * By default all ids are selected. 
     */
    public void setIdGreaterThan(String idGreaterThan) {
        this.idGreaterThan = idGreaterThan;
    }
    /**
     * Returns what input string should be greater than.
     */
    public String getIdGreaterThan() {
        return idGreaterThan;
    }

    /**
     * Sets selecting customer with ids less than given string.
     * Useful for iterating through all customers in batches.
     * By default all ids are selected. 
     */
    public void setIdLessThan(String idLessThan) {
        this.idLessThan = idLessThan;
    }
    /**
     * Returns what input string should be less than.
     */
    public String getIdLessThan() {
        return idLessThan;
    }
    
    /**
     * Sets the customer group to which selected customers should belong.
     */
    public void setCustomerGroup(String customerGroup) {
        this.customerGroup = customerGroup;
    }
    /**
     * Returns customer group to which selected customers should belong.
     */
    public String getCustomerGroup() {
        return this.customerGroup;
    }
    
    /**
     * Sets the customer group to which selected customers should have as their
     * primary customer group.
     */
    public void setPrimaryCustomerGroup(String primaryCustomerGroup) {
        this.primaryCustomerGroup = primaryCustomerGroup;
    }
    /**
     * Returns customer group to which selected customers should have as their
     * primary customer group.
     */
    public String getPrimaryCustomerGroup() {
        return this.primaryCustomerGroup;
    }
    
    /**
     * Sets first visit date start date (exclusive).
     */
    public void setFirstVisitDateAfter(Calendar firstVisitDateAfter) {
        this.firstVisitDateAfter = firstVisitDateAfter;
    }
    /**
     * Returns first visit date start date (exclusive).
     */
    public Calendar getFirstVisitDateAfter() {
        return this.firstVisitDateAfter;
    }
    /**
     * Sets first visit date end date (exclusive).
     */
    public void setFirstVisitDateBefore(Calendar firstVisitDateBefore) {
        this.firstVisitDateBefore = firstVisitDateBefore;
    }
    /**
     * Returns first visit date end date (exclusive).
     */
    public Calendar getFirstVisitDateBefore() {
        return this.firstVisitDateBefore;
    }
    
    /**
     * Sets last visit date start date (exclusive).
     */
    public void setLastVisitDateAfter(Calendar lastVisitDateAfter) {
        this.lastVisitDateAfter = lastVisitDateAfter;
    }
    /**
     * Returns last visit date start date (exclusive).
     */
    public Calendar getLastVisitDateAfter() {
        return this.lastVisitDateAfter;
    }
    /**
     * Sets last visit date end date (exclusive).
     */
    public void setLastVisitDateBefore(Calendar lastVisitDateBefore) {
        this.lastVisitDateBefore = lastVisitDateBefore;
    }
    /**
     * Returns last visit date end date (exclusive).
     */
    public Calendar getLastVisitDateBefore() {
        return this.lastVisitDateBefore;
    }
    
    /**
     * Returns the adminModifiedAfter property. By default this property
     * is not used to set any search criteria.
     */
    public Calendar getAdminModifiedAfter() {
        return adminModifiedAfter;
    }
    /**
     * Sets adminModifiedAfter property. By default this property is not
     * used to set any search criteria.
     */
    public void setAdminModifiedAfter(Calendar adminModifiedAfter) {
        this.adminModifiedAfter = adminModifiedAfter;
    }
    /**
     * Returns the adminModifiedBefore property. By default this property
     * is not used to set any search criteria.
     */
    public Calendar getAdminModifiedBefore() {
        return adminModifiedBefore;
    }
    /**
     * Sets adminModifiedBefore property. By default this property is not
     * used to set any search criteria.
     */
    public void setAdminModifiedBefore(Calendar adminModifiedBefore) {
        this.adminModifiedBefore = adminModifiedBefore;
    }

    /**
     * Returns the customerModifiedAfter property. By default this property
     * is not used to set any search criteria.
     */
    public Calendar getCustomerModifiedAfter() {
        return this.customerModifiedAfter;
    }
    /**
     * Sets the customerModifiedAfter property. By default this property is not
     * used to set any search criteria.
     */
    public void setCustomerModifiedAfter(Calendar customerModifiedAfter) {
        this.customerModifiedAfter = customerModifiedAfter;
    }

    /**
     * Returns the customerModifiedBefore property. By default this property
     * is not used to set any search criteria.
     */
    public Calendar getCustomerModifiedBefore() {
        return this.customerModifiedBefore;
    }
    /**
     * Sets the customerModifiedBefore property. By default this property is not
     * used to set any search criteria.
     */
    public void setCustomerModifiedBefore(Calendar customerModifiedBefore) {
        this.customerModifiedBefore = customerModifiedBefore;
    }

    /**
     * Sets the type of modify operation that are returned.
     *
     * @param type either ExportCriteria.MODIFY_OPERATION_INSERT,
     *                   ExportCriteria.MODIFY_OPERATION_UPDATE or
     *                   ExportCriteria.MODIFY_OPERATION_DELETE.
     */
    public void setModifyOperation(String type) {
        this.modifyOperation = type;
    }

    /**
     * Returns the type of modify operation that are returned.
     * By default this property is not used to set any search
     * criteria.
     *
     * @return either ExportCriteria.MODIFY_OPERATION_INSERT,
     *                ExportCriteria.MODIFY_OPERATION_UPDATE or
     *                ExportCriteria.MODIFY_OPERATION_DELETE or
     *                null if all are returned (default).
     */
    public String getModifyOperation() { return this.modifyOperation; }
}
