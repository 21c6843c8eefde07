/*
 * One named string value belonging to a template; the name is fixed at construction and the owning
 * template is set from inside the package.
 */
package jalnotia.workspace.order.domain;

import jalnotia.domain.AbstractIdentifiable;

public class PrinettiTemplateSetting extends AbstractIdentifiable {

    private String name;
    private PrinettiTemplate template;
    private String value;

    @SuppressWarnings("unused")
    protected PrinettiTemplateSetting() {
    }

    public PrinettiTemplateSetting(String name) {
        this();
        setName(name);
    }

    public String getName() {
        return this.name;
    }

    public String getString() {
        return getValue();
    }

    /**
     * Protected access lets PrinettiTemplate in the same package read and set the owner during
     * addSetting.
     */
    protected PrinettiTemplate getTemplate() {
        return this.template;
    }

    private String getValue() {
        return this.value;
    }

    private void setName(String name) {

        // Null names are refused because the name is the template's map key.
        if (name == null) {
            String msg = "The name cannot be null";
            throw new NullPointerException(msg);
        }

        this.name = name;
    }

    /**
     * Returns this so creation and value can be chained.
     */
    public PrinettiTemplateSetting setString(String value) {

        setValue(value);
        return this;
    }

    protected void setTemplate(PrinettiTemplate template) {
        this.template = template;
    }

    private void setValue(String value) {
        this.value = value;
    }

}
