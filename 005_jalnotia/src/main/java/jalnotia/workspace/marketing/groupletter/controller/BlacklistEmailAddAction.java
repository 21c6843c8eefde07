package jalnotia.workspace.marketing.groupletter.controller;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.marketing.groupletter.domain.Blacklist;
import jalnotia.workspace.marketing.groupletter.domain.BlacklistLinkGenerator;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.Restriction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * When a user of groupmail clicks on the "unsubscribe" link of a groupmail,
 * an url is accessed that contains the encrypted email address of the 
 * respective customer. 
 * 
 * This action will add that email address to the blacklist.
 */
public class BlacklistEmailAddAction extends Action {

    public static final String UNSUBSCRIBE_STATUS = "unsubscribeStatus";
    public static final String UNSUBSCRIBE_SUCCESSFUL = "unsubscribeSuccess";
    public static final String URLPARAMETER = "unsubscribe";
    
    /**
     * Adds the decrypted email address of the request to the blacklist.
     */
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {

        // get the encrypted email address
        String cryptedEmail = request.getParameter(URLPARAMETER);
        if (cryptedEmail == null) {
            return ActionResult.FAILURE;
        }

        // DeCrypt!
        InternetAddress test = BlacklistLinkGenerator.decryptEmail(cryptedEmail);
        if (test == null) {
            return ActionResult.FAILURE;
        }
        if (test != null) {
            GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();
            Blacklist blacklist = manager.loadBlacklist();
            blacklist.addEntry(new Restriction(test));
            manager.save(blacklist);
        }
        
        request.getSession().setAttribute(UNSUBSCRIBE_STATUS, UNSUBSCRIBE_SUCCESSFUL);
        return ActionResult.SUCCESS;
    }
}
