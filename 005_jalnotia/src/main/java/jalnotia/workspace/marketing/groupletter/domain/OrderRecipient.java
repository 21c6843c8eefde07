/*
 * Recipient built from an order. Its address is parsed once, at construction, from the order's
 * e-mail string, and its template fillers are built from that address and the order.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jalnotia.orders.Order;
import jalnotia.workspace.marketing.groupletter.view.DateTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.GroupLetterDefaultTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.OrderRecipientTemplateFiller;
import jalnotia.workspace.view.util.TemplateFiller;

public class OrderRecipient extends AbstractRecipient implements Serializable{
    private Order order;
    
    /**
     * Leaves order and email null.
     */
    protected OrderRecipient(){}
    
    public OrderRecipient(Order order) {
        // The order must be stored first because setEmail reads it; a null order throws
        // NullPointerException there.
        setOrder(order);
        setEmail();
    }
    
    /**
     * Uses strict parsing. A missing or unparseable e-mail leaves email null instead of failing,
     * because the AddressException is swallowed.
     */
    private void setEmail() {
        InternetAddress email = null;
        String orderEmail = getOrder().getEMail();
        
        if(orderEmail == null) {
           this.email = null;
           return;
        }
        
        try {
            email = new InternetAddress(orderEmail,true);
        } catch(AddressException ae) {};

        this.email = email;    
    }

    private void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Builds a new HashSet of three fillers on each call, so the order they come back in is not
     * defined.
     */
    @Override
    public Set<TemplateFiller> getTemplateFillers() {
        Set<TemplateFiller> fillers = new HashSet<TemplateFiller>();
        fillers.add(new GroupLetterDefaultTemplateFiller(getEmail()));
        fillers.add(new OrderRecipientTemplateFiller(getOrder()));
        fillers.add(new DateTemplateFiller());
        return fillers;
    }

}
