/*
 * Before each test, a new organization gets the customer group "News". Matti is created in that
 * group and Pekka outside it. manager opens a database transaction and each caller commits it
 * after use, so every step that reads the queue works in its own transaction. The first test walks
 * the letter wizard through six pages, reads the queue and runs two sending rounds. The other
 * tests send a group mail to an empty group and follow an unsubscribe link.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.marketing.groupletter.CustomerGroupMail;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailSenderOrganization;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.view.GroupLetterDefaultTemplateFiller;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The group letter (module Marketing_, groupletter.xml): the wizard puts a letter to a customer
 * group and added addresses, less the restricted ones, in the sending queue, which MailSender's
 * rounds empty; the unsubscribe link of a letter puts its address on the blacklist.
 */
public class GroupLetterModuleTest {

    private AdminSession admin;
    private ControllerServlet controller;
    private String group;

    @Before
    public void organizationWithACustomerGroup() throws Exception {
        admin = new AdminSession("grouplettertest");
        controller = admin.controller();
        // The new group's id is read from the "group_<id>" field name on the page that adding the
        // group returns; the regex takes the digits.
        Matcher m = Pattern.compile("name=\"group_(\\d+)\"").matcher(post("Customer_createModifyCustomerGroup.do",
            "action", "addGroup", "name", "News"));
        assertTrue(m.find());
        group = m.group(1);
        // Only Matti gets groupIds, so Pekka must not receive the letter.
        post("Customer_createCustomer.do", "number", "1", "accountLogin", "matti", "first_name", "Matti",
            "email", "matti@example.com", "groupIds", group);
        post("Customer_createCustomer.do", "number", "2", "accountLogin", "pekka", "first_name", "Pekka",
            "email", "pekka@example.com");
    }

    @After
    public void drop() throws Exception {
        admin.drop();
    }

    private String post(String path, String... pairs) throws Exception {
        return admin.request(controller, "POST", path, pairs).toString();
    }

    /**
     * Each call opens a new transaction on the organization's database. The caller must commit it,
     * as each use below does.
     */
    private GroupLetterManager manager() {
        DatabaseTransactionManager.setupTransaction(admin.database);
        return ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();
    }

    @Test
    public void letterIsQueuedForTheGroupAndAddedAddressesLessRestrictedOnesAndSent() throws Exception {
        admin.request(controller, "GET", "Marketing_chooseGroup.do");
        post("Marketing_processSelectedGroups.do", "param", "add", "avGroups", group);
        // The two added addresses are separated by CRLF, as a textarea sends them.
        post("Marketing_saveLetter.do", "page", "1", "nextPage", "2",
            "additionalEmails", "extra@example.com\r\nno@example.com");
        post("Marketing_saveLetter.do", "page", "2", "nextPage", "3", "blacklist", "on",
            "additionalRestrictions", "no@example.com");
        post("Marketing_saveLetter.do", "page", "3", "nextPage", "4");
        // The subject's $customer_answer_first_name$ is filled per recipient, which is why Matti's
        // preview shows "News for Matti".
        post("Marketing_saveLetter.do", "page", "4", "nextPage", "5", "template", "-1", "from", "shop@example.com",
            "replyTo", "", "errorsTo", "errors@example.com", "returnPath", "", "subject", "News for $customer_answer_first_name$",
            "plaintext", "Hello", "htmltext", "");
        String page = post("Marketing_customerPreview.do", "page", "5", "customerInfo", "matti@example.com",
            "customerEmail", "");
        assertTrue(page, page.contains("News for Matti") && page.contains("E-mails to send</b></td><td><b>2"));
        page = post("Marketing_saveLetter.do", "page", "5", "nextPage", "6", "customerEmail", "");
        assertTrue(page, page.contains("E-mails will be sent: 2"));

        GroupLetterManager manager = manager();
        List<MailingList> lists = manager.loadMailingLists();
        Set<String> queued = new TreeSet<String>();
        // Up to 10 messages of the first mailing list are read. A TreeSet sorts the addresses, so
        // the comparison does not depend on queue order.
        for (EmailMessage message : manager.loadRoundEmailMessages(lists.get(0).getId(), 10)) {
            queued.add(message.getEmail().getAddress());
        }
        DatabaseTransactionManager.commit();
        assertEquals("[extra@example.com, matti@example.com]", queued.toString());

        // MailSender's rounds: the first sends the queue, the next reports to errorsTo and removes the list
        for (int round = 0; round < 2; round++) {
            // Each round gets its own manager and transaction from manager() and is committed
            // before the next round starts.
            new MailSenderOrganization(manager()).sendEmails(10);
            DatabaseTransactionManager.commit();
        }
        // After the second round, no mailing list is left.
        assertTrue(manager().loadMailingLists().isEmpty());
        DatabaseTransactionManager.commit();
    }

    @Test
    public void groupMailToAGroupWithoutMembersGoesToNoOne() throws Exception {
        post("Customer_createModifyCustomerGroup.do", "action", "addGroup", "name", "Nobody");
        CustomerGroupMail mail = AdminSession.init(new CustomerGroupMail());
        // The group is named by its name, "Nobody", which was created just above with no members.
        admin.request(mail, "POST", "CustomerGroupMail", "page", "2", "groups", "Nobody");
        admin.request(mail, "POST", "CustomerGroupMail", "page", "3", "from", "shop@example.com", "subject", "News",
            "mailtext", "Hello");
        String page = admin.request(mail, "POST", "CustomerGroupMail", "page", "4").toString();
        // An empty group gives zero sent e-mails rather than an error page.
        assertTrue(page, page.contains("0 e-mails sent."));
    }

    @Test
    public void unsubscribeLinkPutsTheAddressOnTheBlacklist() throws Exception {
        // The filler builds the link for Matti's address; only the part after "unsubscribe=" is
        // passed on as the parameter.
        String link = new GroupLetterDefaultTemplateFiller(new InternetAddress("matti@example.com"))
            .getValue("unsubscribe_link");
        assertTrue(link, link.startsWith("unsubscribe="));
        // what the shop's PublishedService does with the link's parameter
        admin.request((req, res) -> new BlacklistEmailAddAction().perform(null, req), "GET", "PublishedService",
            "unsubscribe", link.substring("unsubscribe=".length()));
        // Matti's address must then appear on the admin's blacklist page.
        assertTrue(admin.request(controller, "GET", "Marketing_blacklist.do").toString().contains("matti@example.com"));
    }
}
