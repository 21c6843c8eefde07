package jalnotia.domain;

import java.io.Serializable;

/**
 * Base class for domain Objects identified by a <code>Long</code> id, which stays null until the
 * Object is stored.
 */
public abstract class AbstractIdentifiable implements Identifiable, Serializable {

    private Long id;

    protected AbstractIdentifiable() {
    }

    protected AbstractIdentifiable(Long id) {
        setId(id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
