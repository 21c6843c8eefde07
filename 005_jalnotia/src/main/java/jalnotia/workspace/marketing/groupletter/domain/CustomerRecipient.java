/*
 * Wraps a customer as a letter recipient. The constructor parses the customer's e-mail into the
 * inherited address, and the returned fillers combine default, customer and date values for the
 * templates.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.marketing.groupletter.view.CustomerRecipientTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.DateTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.GroupLetterDefaultTemplateFiller;
import jalnotia.workspace.view.util.TemplateFiller;

public class CustomerRecipient extends AbstractRecipient implements Serializable{

    private Customer customer;

    protected CustomerRecipient() {
    }

    public CustomerRecipient(Customer customer) {
        // The customer must be stored first because setEmail reads its e-mail from it.
        this.setCustomer(customer);
        setEmail();
    }

    /**
     * Parses strictly, so a missing or unparseable customer e-mail leaves the recipient's address
     * null instead of throwing.
     */
    private void setEmail() {
        InternetAddress email = null;
        String customerEmail = customer.getEMail();
        if (customerEmail == null) {
            this.email = null;
            return;
        } else {
            try {
                email = new InternetAddress(customerEmail, true);
            } catch (AddressException ignored) {
                ;
            }
            this.email = email;
        }

    }

    public Customer getCustomer() {
        return customer;
    }

    private void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Builds a new set on every call, so a caller can add to it without affecting this recipient.
     */
    public Set<TemplateFiller> getTemplateFillers() {
        Set<TemplateFiller> fillers = new HashSet<TemplateFiller>();
        fillers.add(new GroupLetterDefaultTemplateFiller(this.getEmail()));
        fillers.add(new CustomerRecipientTemplateFiller(this.customer));
        fillers.add(new DateTemplateFiller());

        return fillers;
    }
}
