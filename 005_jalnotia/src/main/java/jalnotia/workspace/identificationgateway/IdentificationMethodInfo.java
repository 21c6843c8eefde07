/*
 * A plain bean holding one identification method's provider id, name, description and icon URL,
 * set and read through its accessors; each field is null until set.
 */
package jalnotia.workspace.identificationgateway;

/**
 * An identification method as GetIdentificationProviders lists it to outside callers.
 */
public class IdentificationMethodInfo {

    /**
     * Each field is a String with no checks, so any value, null included, is stored as given.
     */
    private String providerID;
    private String name;
    private String description;
    private String iconURL;

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
