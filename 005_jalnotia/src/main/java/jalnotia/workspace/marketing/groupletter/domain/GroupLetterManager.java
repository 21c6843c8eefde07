/*
 * Gives the group-letter code one object for loading, saving and deleting source containers,
 * address sources, restriction sources, mailing lists, queued email messages and the blacklist.
 * Each method hands its work to one of six DAOs that the constructor takes from the
 * WorkspaceDAOFactory. Apart from deleteEmailMessages and deleteContainer, each method is a single
 * call. Callers such as MailSenderOrganization rely on this class to read the mailing-list queue,
 * fetch a round of messages and clear finished lists and containers.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.List;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.domain.Manager;
import jalnotia.workspace.marketing.groupletter.data.BlacklistDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailMessageDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.MailingListDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.SourceContainerDAO;

public class GroupLetterManager extends Manager {
    private SourceContainerDAO containerDAO;
    private EmailSourceDAO emailSourceDAO;
    private RestrictionSourceDAO restrictionSourceDAO;
    private BlacklistDAO blacklistDAO;
    private MailingListDAO mailingListDAO;
    private EmailMessageDAO emailMessageDAO;

    /**
     * Each DAO is fetched from the factory once, here. The setters are private and only the
     * constructor calls them, so the DAO fields do not change after construction.
     */
    public GroupLetterManager(WorkspaceDAOFactory daoFactory) {
        super(daoFactory);

        setEmailSourceDAO(daoFactory.getEmailSourceDAO());
        setSourceContainerDAO(daoFactory.getSourceContainerDAO());
        setRestrictionSourceDAO(daoFactory.getRestrictionSourceDAO());
        setMailingListDAO(daoFactory.getMailingListDAO());
        setBlacklistDAO(daoFactory.getBlacklistDAO());
        setEmailMessageDAO(daoFactory.getEmailMessageDAO());
    }

    public void save(SourceContainer container) {
        getSourceContainerDAO().save(container);
    }

    public void save(MailingList mailingList) {
        getMailingListDAO().save(mailingList);
    }

    public void delete(MailingList mailingList) {
        getMailingListDAO().delete(mailingList);
    }

    public List<SourceContainer> loadSourceContainers() {
        return getSourceContainerDAO().load();
    }

    public List<SourceContainer> loadSourceContainersByUserId(Long userId) {
        return getSourceContainerDAO().loadByUserId(userId);
    }

    /**
     * emailMessagesNum is passed to the DAO as the most messages to return for this round.
     * MailSenderOrganization passes the thread's emails-per-round value here.
     */
    public List<EmailMessage> loadRoundEmailMessages(Long mailingListId, int emailMessagesNum) {
        return getEmailMessageDAO().loadEmailMessages(mailingListId, emailMessagesNum);
    }

    /**
     * Deletes one message at a time through the DAO, in list order. An empty list makes no DAO
     * calls.
     */
    public void deleteEmailMessages(List<EmailMessage> emailMessages) {
        for (EmailMessage message : emailMessages) {
            getEmailMessageDAO().delete(message);
        }
    }

    /**
     * Returns the count the DAO reports. MailSenderOrganization reads zero here, together with an
     * empty round, as the sign that a list never got going.
     */
    public int removeSentMessages(Long mailingListId) {
        return getEmailMessageDAO().removeSentMessages(mailingListId);
    }

    public Blacklist loadBlacklist() {
        return getBlacklistDAO().loadBlacklist();
    }

    public void save(Blacklist blacklist) {
        getBlacklistDAO().save(blacklist);
    }

    public List<MailingList> loadMailingLists() {
        return getMailingListDAO().load();
    }

    /**
     * Returns a single MailingList for the container, not a list, despite the plural in the name.
     */
    public MailingList loadMailingListsByContainerId(Long containerId) {
        return getMailingListDAO().loadByContainerId(containerId);
    }

    public MailingList loadMailingList(Long id) {
        return getMailingListDAO().load(id);
    }

    public void delete(AbstractInternetAddressCollection src) {
        getEmailSourceDAO().delete(src);
    }

    public void delete(RestrictionSource restr) {
        getRestrictionSourceDAO().delete(restr);
    }

    public SourceContainer loadSourceContainer(Long id) {
        return getSourceContainerDAO().load(id);
    }

    public RestrictionSource loadRestrictionSource(Long id) {
        return getRestrictionSourceDAO().load(id);
    }

    public AbstractInternetAddressCollection loadEmailSource(Long id) {
        return getEmailSourceDAO().load(id);
    }

    /**
     * Loads the container first and deletes it only if one is found, so an id with no stored
     * container does nothing.
     */
    public void deleteContainer(long sourceContainerId) {
        SourceContainer container = getSourceContainerDAO().load(sourceContainerId);
        if (container != null) {
            getSourceContainerDAO().delete(container);
        }
    }

    private void setSourceContainerDAO(SourceContainerDAO containerDAO) {
        this.containerDAO = containerDAO;
    }

    private SourceContainerDAO getSourceContainerDAO() {
        return containerDAO;
    }

    private void setEmailSourceDAO(EmailSourceDAO sourceDAO) {
        this.emailSourceDAO = sourceDAO;
    }

    private EmailSourceDAO getEmailSourceDAO() {
        return emailSourceDAO;
    }

    private void setRestrictionSourceDAO(RestrictionSourceDAO restrictionDAO) {
        this.restrictionSourceDAO = restrictionDAO;
    }

    private RestrictionSourceDAO getRestrictionSourceDAO() {
        return restrictionSourceDAO;
    }

    private void setMailingListDAO(MailingListDAO mailingListDAO) {
        this.mailingListDAO = mailingListDAO;
    }

    private MailingListDAO getMailingListDAO() {
        return this.mailingListDAO;
    }

    private void setEmailMessageDAO(EmailMessageDAO emailMessageDAO) {
        this.emailMessageDAO = emailMessageDAO;
    }

    private EmailMessageDAO getEmailMessageDAO() {
        return this.emailMessageDAO;
    }

    private void setBlacklistDAO(BlacklistDAO blacklistDAO) {
        this.blacklistDAO = blacklistDAO;
    }

    private BlacklistDAO getBlacklistDAO() {
        return this.blacklistDAO;
    }
}
