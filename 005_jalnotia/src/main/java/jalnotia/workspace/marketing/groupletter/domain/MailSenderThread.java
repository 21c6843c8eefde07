/*
 * Background thread that keeps cycling through the organization databases that have queued group
 * mail. For each one it runs a sending round inside that database's transaction, then sleeps.
 * addSendingOrganization and waitForWork share the synchronized set of database names. Adding a
 * name wakes the thread when it is waiting, and a name is removed once its organization has
 * nothing left to send.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class MailSenderThread extends Thread {
    private static Logger logger = Logger.getLogger(MailSenderThread.class);
    /**
     * Defaults: 30 emails per round and a 10 000 ms sleep after each organization's round. Both
     * can be overridden through the setters before the thread starts.
     */
    private final static int DEFAULT_EMAILS_PER_ROUND = 30;
    private final static long DEFAULT_SLEEP_BETWEEN_SENDS = 10000L;
    private int emailsPerRound;
    private long sleepBetweenSends;
    private Set<String> sendingOrganizations = new HashSet<String>();

    public MailSenderThread() {
        emailsPerRound = DEFAULT_EMAILS_PER_ROUND;
        sleepBetweenSends = DEFAULT_SLEEP_BETWEEN_SENDS;
        setName("MailSenderThread WS " + BuildConstants.getProductEdition() + " " +
                BuildConstants.getProductVersion() + " " + BuildConstants.getProductBuildNumber());
    }

    public void setEmailsPerRound(int emailsPerRound) {
        if (emailsPerRound < 1) {
            throw new IllegalArgumentException("At least one email must be send per round!");
        }
        this.emailsPerRound = emailsPerRound;
    }

    public void setSleepBetweenSends(long sleepBetweenSends) {
        if (sleepBetweenSends < 0) {
            throw new IllegalArgumentException("The current state of time-travelling technology does not allow negative sleep times!");
        }
        this.sleepBetweenSends = sleepBetweenSends;
    }

    /**
     * A database already in the set is ignored. notifyAll wakes a waitForWork call blocked on an
     * empty set.
     */
    public synchronized void addSendingOrganization(String database) {
        if (!sendingOrganizations.contains(database)) {
            sendingOrganizations.add(database);
            notifyAll();
        }
    }

    private synchronized void removeSendingOrganization(String database) {
        sendingOrganizations.remove(database);
    }

    /**
     * Waits only once. After an interrupt or a spurious wakeup it can return an empty set, and run
     * then simply loops and waits again. It returns a copy, so adds and removes during the round
     * don't disturb the loop in run.
     */
    private synchronized Set<String> waitForWork() {
        if (sendingOrganizations.isEmpty()) {
            logger.debug("Nothing to do, waiting...");
            try {
                wait();
            } catch (InterruptedException e) {
                // Ignore
            }
            logger.debug("Wait is over, resuming work");
        }
        return new HashSet<String>(sendingOrganizations);
    }

    @Override
    public void run() {
        logger.info("MailSenderThread now running. Emails per round: " + emailsPerRound + ", " +
                "Sleep between sends: " + sleepBetweenSends + " ms");
        // Never ends; any exception is logged and the loop goes back to waiting for work.
        while (true) {
            try {
                Set<String> organizationsForThisRound = waitForWork();
                for (String database : organizationsForThisRound) {
                    sendRoundOfEmails(database);
                }
            } catch (Exception e) {
                // Log and try again
                logger.error("Exception in MailSenderThread.", e);
            }
        }
    }

    /**
     * Commits only when the round and the removal check finish without an exception; otherwise it
     * rolls back. The sleep runs either way. With three organizations and the default 10 s sleep,
     * one pass therefore takes at least 30 s.
     */
    private void sendRoundOfEmails(String database) {
        logger.debug("Sending emails for organization " + database);
        DatabaseTransactionManager.setupTransaction(database);
        try {
            ManagerFactory mngFactory = ManagerFactoryLocator.getManagerFactory();
            MailSenderOrganization mailOrg = new MailSenderOrganization(mngFactory.getGroupLetterManager());
            mailOrg.sendEmails(emailsPerRound);
            // Checked after the round, so an organization whose queue has emptied is dropped from
            // the set. If a later doWork call finds new work, the organization is added again.
            if (!mailOrg.hasWorkToDo()) {
                logger.debug("No more emails for organization " + database + ", removing it.");
                this.removeSendingOrganization(database);
            }
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            // Log, sleep, and continue with next
            logger.error("Error sending group mail in organization " + database, e);
            DatabaseTransactionManager.rollback();
        }
        try {
            sleep(sleepBetweenSends);
        } catch (InterruptedException e) {
            // Ignore
        }
    }
}
