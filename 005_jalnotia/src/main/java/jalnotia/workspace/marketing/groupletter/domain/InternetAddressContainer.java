/*
 * Wraps one javax.mail InternetAddress as an identifiable entity. Two containers count as equal
 * when the addresses' string forms match, ignoring case.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import javax.mail.internet.InternetAddress;

import jalnotia.domain.AbstractIdentifiable;

public class InternetAddressContainer extends AbstractIdentifiable {

    protected InternetAddress email;

    protected InternetAddressContainer() {

    }

    public InternetAddressContainer(InternetAddress email) {
        setEmail(email);
    }

    public InternetAddress getEmail() {
        return email;
    }

    public void setEmail(InternetAddress email) {
        this.email = email;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InternetAddressContainer)) {
            return false;
        } else {
            // Compares the full toString() forms, personal name included, case-insensitively.
            return email.toString().equalsIgnoreCase(((InternetAddressContainer) object).getEmail().toString());
        }
    }

    @Override
    public int hashCode() {
        return email.hashCode();
    }
}
