package jalnotia.domain;

/**
 * Defines a contract for a domain Object to be used
 * in conjunction with the DAO architecture.
 * 
 * 
 * 
 */
public interface Identifiable {

    /**
     * Returns the <code>Id</code> of this Object.
     * 
     * @return the id of this Object.
     */
    Long getId();

    /**
     * Sets the <code>Id</code> of this Object.
     * 
     * @param id the id to set.
     */
    void setId(Long id);

}
