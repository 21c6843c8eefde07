/*
 * Plain mutable holder of a buyer's address fields. Each field starts null and is read and written
 * only through its getter and setter pair, with no checks or conversion.
 */
package jalnotia.workspace.payment.gcheckout.message;

/**
 * A buyer's billing or shipping address in a Google Checkout notification.
 */
public class Address {

    /**
     * All eleven fields are strings kept exactly as set, so null and empty stay distinct and
     * nothing is trimmed.
     */
    private String contactName;
    private String companyName;
    private String address1;
    private String address2;
    private String city;
    private String region;
    private String postalCode;
    /**
     * Kept as given; nothing here checks its length or case.
     */
    private String countryCode;
    private String email;
    private String phone;
    private String fax;

    public String getContactName() {
        return contactName;
    }

    /**
     * Like every setter here, this accepts null and overwrites the previous value without checks.
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
