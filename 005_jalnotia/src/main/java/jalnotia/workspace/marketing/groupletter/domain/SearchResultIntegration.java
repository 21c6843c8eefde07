/*
 * Recipient collection stamped with its creation time. The setter is private, so only subclasses,
 * through the protected field, can change the time.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Date;

public abstract class SearchResultIntegration extends AbstractInternetAddressCollection<AbstractRecipient> {

    protected Date created;
    
    protected SearchResultIntegration() {
        setCreated(new Date());
    }

    private void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }
    
}
