package jalnotia.workspace.plugin.domain;

import jalnotia.domain.AbstractIdentifiable;

/**
 * A named setting of a plugin, editable in the admin. The description tells what it does.
 */
public class PluginOption extends AbstractIdentifiable {

    private String name;

    private String value;

    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
