package jalnotia.workspace.marketing.groupletter.domain;

import org.apache.log4j.Logger;

import jalnotia.workspace.background.BackgroundJob;
import jalnotia.workspace.domain.ManagerFactory;

/**
 * BackgroundJob that hands organizations with queued mailing lists to the MailSenderThread,
 * which sends the emails in blocks; for the actual work for an organization see {@link MailSenderOrganization}.
 */
public class MailSender implements BackgroundJob {
    private static final Logger logger = Logger.getLogger(MailSender.class);
    private MailSenderThread mailSenderThread;

    /**
     * Creates and starts the MailSenderThread.
     *
     * @param emailsPerRound No of emails to send per round.
     * @param sleepBetweenSends Sleep between rounds, milliseconds.
     */
    public MailSender(Integer emailsPerRound, Long sleepBetweenSends) {
        logger.debug("Creating and starting the MailSenderThread");
        // Each MailSender starts its own thread. The thread is a daemon, so it does not keep the
        // JVM alive.
        mailSenderThread = new MailSenderThread();
        // A null argument keeps the thread defaults of 30 emails and 10000 ms. Values below 1, or
        // a negative sleep, throw IllegalArgumentException before the thread starts.
        if (emailsPerRound != null) {
            mailSenderThread.setEmailsPerRound(emailsPerRound.intValue());
        }
        if (sleepBetweenSends != null) {
            mailSenderThread.setSleepBetweenSends(sleepBetweenSends.longValue());
        }
        mailSenderThread.setDaemon(true);
        mailSenderThread.start();
    }

    /**
     * Adds the organization database to the MailSenderThread's list of organizations that have emails to send.
     * This method does not do any sending for the organization itself.
     *
     * @param mngFactory The ManagerFactory of an organization.
     */
    public void doWork(ManagerFactory mngFactory) throws Exception {
        logger.debug("doWork() called for " + mngFactory.getDatabaseName());
        MailSenderOrganization org = new MailSenderOrganization(mngFactory.getGroupLetterManager());
        // Only organizations with at least one mailing list are queued. The thread ignores a
        // database that is already queued.
        if (org.hasWorkToDo()) {
            logger.debug("Organization " + mngFactory.getDatabaseName() + " has emails to send, informing the MailSenderThread");
            mailSenderThread.addSendingOrganization(mngFactory.getDatabaseName());
        }
    }
}
