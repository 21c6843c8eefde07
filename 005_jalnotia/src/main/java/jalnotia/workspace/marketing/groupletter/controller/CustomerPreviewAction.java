/*
 * Looks up one recipient in the session's source container for a preview and stores it in the
 * session under customer_preview. Input that parses strictly as an email address is searched by
 * address, using the container's own customer-check and blacklist settings. Any other text is
 * trimmed and passed to the string lookup. SUCCESS means a recipient was stored; FAILURE means
 * there was no container or no match.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;

/**
 * Looks up the recipient given by email address or other customer info in the
 * SourceContainer of this session's mailing list and puts it into the session.
 */
public class CustomerPreviewAction extends Action<GroupLetterForm> {

    public static final String CUSTOMER_PREVIEW = "customer_preview";

    public ActionResult perform(GroupLetterForm form, HttpServletRequest request) {
        SourceContainer container = null;
        try {
            container = GenericWizardView.getSourceContainer(request);
        } catch (IllegalStateException isa) {
            return ActionResult.FAILURE;
        }

        // init session attribute "customer preview" 
        request.getSession().setAttribute(CUSTOMER_PREVIEW, null);
        
        String customerInfo = form.getCustomerInfo();
        if (customerInfo != null && customerInfo.trim().length()>0) {

            InternetAddress address = null;
            try {
                // Strict parsing; if it fails, address stays null and the input is treated as
                // other customer data rather than as an error.
                address = new InternetAddress(customerInfo, true);
            } catch (AddressException ae) {}
            
            if (address != null) {
                AbstractRecipient rec = container.getRecipient(
                        address,
                        true,
                        container.isCustomerCheckOn(),
                        container.isBlacklistOn());

                if (rec != null) {
                    request.getSession().setAttribute(CUSTOMER_PREVIEW, rec);
                    return ActionResult.SUCCESS;
                }
            } else {
                AbstractRecipient recipient = container.getRecipient(customerInfo.trim());

                if (recipient != null) {
                    request.getSession().setAttribute(CUSTOMER_PREVIEW, recipient);
                    return ActionResult.SUCCESS;
                }
            }
        }

        // nothing found
        return ActionResult.FAILURE;
    }

}
