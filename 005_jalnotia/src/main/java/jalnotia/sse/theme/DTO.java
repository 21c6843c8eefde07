package jalnotia.sse.theme;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jalnotia.domain.Identifiable;

/**
 * One row of a theme table (Theme, Page, Elements, Settings, ProductListTemplates) as named
 * attributes, with its child rows as List attributes. Theme backups are DTO trees written with
 * Java serialization, so the fields and serialVersionUID must not change.
 */
public class DTO implements Identifiable, Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Map<String, Object> attributes = new HashMap<String, Object>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Null when the attribute is not set. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
