/*
 * Holds the payer's name, street address, zip code, city, state, country code, phone and email as
 * plain strings, each with one getter and setter and no defaults, so every field stays null until
 * something sets it.
 */
package jalnotia.sse.payment.transaction;

/**
 * Contact details of the payer, stored as a component of the PaymentTransaction.
 */
public class PayerInfo {

    /**
     * Nothing here is checked, trimmed or normalised: each setter stores its argument exactly as
     * given, including null or an empty string, and each getter hands back that same value.
     */
    private String firstName;
    private String lastName;
    private String street;
    private String zipCode;
    private String city;
    private String state;
    private String countryCode;
    private String phone;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
