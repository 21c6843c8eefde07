/*
 * Parses uploaded text into address collections. The content is cut into records at a separator
 * and blank records are skipped. Each remaining record is strictly parsed as an address, and
 * failures are counted into the result's error total rather than thrown.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class FileSourceParser {

    /**
     * Builds a restriction source named after the file. Each valid record becomes a Restriction,
     * and duplicates collapse as Restriction's equality decides.
     */
    public static RestrictionSource parseEmailRestrictionList(String fileContent,
                                                              String filename,
                                                              String separator) {

        final RestrictionSource restrSource = new RestrictionSource(filename);

        int errorCounter = 0;

        final Set<Restriction> restrictions = new HashSet<Restriction>();

        // String.split treats the separator as a regular expression, so characters such as "." or
        // "|" act as regex syntax unless escaped.
        final String[] potentialEmails = fileContent.split(separator);

        for (final String email : potentialEmails) {
            if (email.trim().length() == 0) {
                continue;
            }

            InternetAddress emailAddress = null;
            try {
                emailAddress = new InternetAddress(email.trim(), true);
            } catch (AddressException ignored) {
            }

            if (emailAddress == null) {
                errorCounter++;
            } else {
                Restriction restr = new Restriction(emailAddress);
                restrictions.add(restr);
            }
        }

        restrSource.addEntries(restrictions);
        restrSource.setErrors(errorCounter);

        return restrSource;
    }

    /**
     * Builds a recipient source named after the file. A record may carry extra values after its
     * first comma, and these are kept as the recipient's CSV variables.
     */
    public static EmailSource parseEmailAddressList(String fileContent,
                                                    String filename,
                                                    String separator) {

        final String[] potentialEmails = fileContent.split(separator);

        final EmailSource src = new EmailSource(filename);

        final Set<FileEmailRecipient> recipients = new HashSet<FileEmailRecipient>();

        int errorCounter = 0;

        for (final String email : potentialEmails) {
            if (email.trim().length() == 0) {
                continue;
            }
            boolean hasParameters = false;

            String[] emailFields = email.split(",");
            String emailString = "";

            // For a record made of an address followed by ",Anna,Berlin", the text before the
            // first comma is parsed as the address and "Anna,Berlin" becomes the variables. A
            // record with no comma is parsed whole and gets null variables.
            if (emailFields.length != 1 && (emailFields[0].trim().length() != email.trim().length())) {
                emailString = emailFields[0].trim();
                hasParameters = true;
            } else {
                emailString = email.trim();
            }

            InternetAddress emailAddress = null;
            try {
                emailAddress = new InternetAddress(emailString, true);
            } catch (AddressException ignored) {
            }

            if (emailAddress == null) {
                errorCounter++;
            } else {
                FileEmailRecipient rec = new FileEmailRecipient(emailAddress,
                                                                (hasParameters ? email.trim().substring(email.trim()
                                                                        .indexOf(",") + 1) : null));

                recipients.add(rec);
            }
        }

        src.addEntries(recipients);
        src.setErrors(errorCounter);

        return src;
    }
}
