/*
 * A single address wrapped so it can be removed from recipient lists.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import javax.mail.internet.InternetAddress;

public class Restriction extends InternetAddressContainer {
    protected Restriction(){};
    
    public Restriction(InternetAddress email) {
        setEmail(email);
    }
}
