/*
 * Base for letter recipients: adds a sent flag to the address container and makes each subclass
 * supply the template fillers that personalise its letter.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Set;

import jalnotia.workspace.view.util.TemplateFiller;

public abstract class AbstractRecipient extends InternetAddressContainer{

    
    private boolean sent;

    protected AbstractRecipient() {
    }

    public abstract Set<TemplateFiller> getTemplateFillers();
    
    public void setSent(boolean sent) {
        this.sent = sent;
    }
    
    public boolean isSent() {
        return sent;
    }
}
