/*
 * Saves system settings posted from a form. The error report recipient is handled in every
 * edition. Depending on BuildConstants.getProductEdition, the action then saves either the webshop
 * domain names with a primary domain or a client URL. Invalid recipient or URL values are skipped
 * silently and the action still returns SUCCESS; only domain names rejected by setDomainNames
 * produce a message result.
 */
package jalnotia.workspace.system.controller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.system.domain.DomainNameReservedException;
import jalnotia.workspace.system.domain.MalformedDomainNameException;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class UpdateSettingsAction extends Action {
    Logger logger = Logger.getLogger(UpdateSettingsAction.class);
    private final String ERROR_RECIPIENT_FIELDNAME = "errorRecipient";
    private final String CLIENT_URL_FIELDNAME = "clientUrl";
    private static final String DOMAIN = "domain";
    private static final String PRIMARY_DOMAIN_INDEX = "primaryDomainIndex";

    public static final String ERROR_RECIPIENT = "error_recipient";
    private static final int MAX_DOMAINS = 3;

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        SystemManager manager = ManagerFactoryLocator.getManagerFactory(request).getSystemManager();

        Option errorRecipient = null;

        String recipient = request.getParameter(ERROR_RECIPIENT_FIELDNAME);
        if (recipient != null) {

            // e-mail address must be valid or empty address
            if (isValidEmail(recipient) || recipient.trim().equals("")) {
                errorRecipient = manager.getOption("error_report_receiver");
                errorRecipient.setValue(recipient);
            }
        }

        // Different on System editions
        if (BuildConstants.getProductEdition().equals("wosbee")) {
            // These domain settings are for WOSBEE

            final String[] domainArray = request.getParameterValues(DOMAIN);
            if (domainArray != null) {
                Set<String> domainSet = new HashSet<String>();

                String defaultDomain = manager.getDefaultWebshopPathForWosbee();
                // The default webshop path is always in the set. Posted entries are trimmed,
                // blanks are dropped, only the first MAX_DOMAINS are looked at, and the HashSet
                // merges duplicates.
                domainSet.add(defaultDomain);

                for (int i = 0; i < domainArray.length && i < MAX_DOMAINS; i++) {
                    final String domain = domainArray[i].trim();
                    if (domain.length() > 0) {
                        domainSet.add(domain);
                    }
                }

                logger.debug("domainSet: " + domainSet.toString());

                String primaryDomain = null;
                try {
                    // Index 0 picks the default path, and 1 to MAX_DOMAINS pick the posted entry
                    // at index - 1; for example, domains a and b with index 2 give b. A missing,
                    // non-numeric or negative index, or one past the posted array, is caught and
                    // logged, leaving primaryDomain null. An index above MAX_DOMAINS leaves it
                    // null without logging.
                    int index = Integer.parseInt(request.getParameter(PRIMARY_DOMAIN_INDEX));
                    if (index == 0) {
                        primaryDomain = defaultDomain;
                    } else if (index <= MAX_DOMAINS) {
                        primaryDomain = domainArray[index - 1].trim();
                    }
                } catch (Exception ignored) {
                    logger.warn("Exception trying to get the primary domain.", ignored);
                }

                logger.debug("Primary domain: " + primaryDomain);

                try {
                    // Domain validation happens inside setDomainNames, and its two exceptions
                    // become messages carrying the exception text.
                    manager.setDomainNames(domainSet, primaryDomain);
                } catch (MalformedDomainNameException mdne) {
                    return new ActionResult(new Message("label.webshop_settings_malformed_domain_name",
                            mdne.getMessage()));
                } catch (DomainNameReservedException dnre) {
                    return new ActionResult(new Message("label.webshop_settings_domain_name_reserved",
                            dnre.getMessage()));
                }
            }

        } else {
            // Other editions use a client URL
            String clientUrl = request.getParameter(CLIENT_URL_FIELDNAME);

            Option currentClientUrl = null;
            // The java.net.URL constructor only checks that the string parses with a known
            // protocol.
            if (clientUrl != null && isValidURL(clientUrl)) {
                currentClientUrl = manager.getOption("client_url");
                currentClientUrl.setValue(clientUrl);
            }
        }

        return ActionResult.SUCCESS;
    }

    private boolean isValidEmail(String email) {
        InternetAddress address = null;
        try {
            // The second argument turns on strict syntax checking. On AddressException, address
            // stays null and the method returns false.
            address = new InternetAddress(email, true);
        } catch (AddressException e) {
            // DO NOTHING
        }
        return (address != null);
    }

    private boolean isValidURL(String uri) {
        try {
            new URL(uri);
            return true;
        } catch (MalformedURLException e) {
            // DO NOTHING
        }
        return false;
    }
}
