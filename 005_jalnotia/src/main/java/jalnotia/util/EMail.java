package jalnotia.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

import jalnotia.workspace.WorkspaceDefaults;

/**
 * Static mail helpers. Every sendEMail and sendMultipartEMail overload ends in the eleven-argument
 * sendMultipartEMail, which builds the message and sends it with one SMTP session per call.
 */
public class EMail
{

    /**
     * log4j logger.
     */
    private static Logger logger = Logger.getLogger(EMail.class);

    public static final String MAIL_SEPARATOR = ",";

    /**
     * Sends a multipart message with both text and html parts in it
     */
    public static void sendMultipartEMail(
            InternetAddress from,
            InternetAddress to,
            String subject,
            String htmlMessage,
            String textMessage,
            String smtpHost)
            throws MessagingException {

            // A single recipient is wrapped in a one-element array. A null recipient becomes
            // {null}, which removeNullValues later drops, so the message then has no To header.
            sendMultipartEMail(from,
                               new InternetAddress[] {to},
                               subject,
                               htmlMessage,
                               textMessage,
                               smtpHost);
    }

    /**
     * Removes null valued elements from a InternetAddress array.
     */
    private static InternetAddress[] removeNullValues(InternetAddress[] array) {
        // Null passes through as null rather than becoming an empty array, so callers must check
        // for both null and length zero.
        if (array == null)
            return null;

        // Order of the non-null entries is kept, so header order follows the caller's array.
        Vector tempArray = new Vector();
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                tempArray.add(array[i]);
            }
        }

        // An array of only nulls gives a zero-length array, not null.
        return (InternetAddress[])tempArray.toArray(new InternetAddress[tempArray.size()]);
    }

    /*
     * These sendEMail* methods should be unified with the aid of multipart
     * methods so that multipart methods call non-multipart methods
     * if html part is not provided.
     */

    /**
     * Use this method if you want to send only one recipient's address
     * in the header's to-field.
     */
    public static void sendEMail(
            InternetAddress from,
            InternetAddress to,
            String subject,
            String bodyText,
            String smtpHost)
            throws MessagingException {

        sendEMail(from, new InternetAddress[] { to }, subject, bodyText, smtpHost);
    }

    /**
     * Use this method if you want to send several recipient's addresses
     * in the header's to-field.
     */
    public static void sendEMail(
            InternetAddress from,
            InternetAddress[] to,
            String subject,
            String bodyText,
            String smtpHost)
            throws MessagingException {

        // No reply-to and no bcc for this form.
        sendEMail(from, null, to, null, subject, bodyText, smtpHost);
    }

    /**
     * Sends email.
     * <p>
     * If you are using smtp connection on this workstation (e.g. sms-server) please
     * use "localhost" in smtpHost parameter.
     * @param from email's from field
     * @param replyTo reply-to field in mail's header, not mandatory
     * @param to to-field on header. Email must have at least one To,
	 *        Cc or Bcc recipient, otherwise message won't be sent.
     * @param bcc bcc-field on header, not mandatory
     * @param subject subject
     * @param text mail's body text.
     * @param smtpHost SMTP host.
     * @throws MessagingException
     */
    public static void sendEMail(
            InternetAddress from,
            InternetAddress[] replyTo,
            InternetAddress[] to,
            InternetAddress[] bcc,
            String subject,
            String text,
            String smtpHost
            )
            throws MessagingException {

        // A null html part makes the eleven-argument method take its plain-text branch.
        sendMultipartEMail(from,
                           replyTo,
                           to,
                           bcc,
                           subject,
                           null, // no html, only text
                           text,
                           smtpHost);
    }

    /**
     * Sends multipart message (text + html).
     * If htmlMessage is null, then body contains only
     * the text part.
     */
    public static void sendMultipartEMail(
            InternetAddress from,
            InternetAddress[] to,
            String subject,
            String htmlMessage,
            String textMessage,
            String smtpHost) throws MessagingException {

        sendMultipartEMail (
            from,
            null, // no reply-to
            to,
            null, // no bcc
            subject,
            htmlMessage,
            textMessage,
            smtpHost);
    }

    /**
     * Sends a multipart message - if htmlMessage is not null then it will
     * contain both text and html parts. If it is null oply text part will
     * be included.
     */
    public static void sendMultipartEMail(
            InternetAddress from,
            InternetAddress[] replyTo,
            InternetAddress[] to,
            InternetAddress[] cc,
            String subject,
            String htmlMessage,
            String textMessage,
            String smtpHost)
            throws MessagingException {

            // Attatch no file and default MIME
            sendMultipartEMail(from, replyTo, to, cc, subject, htmlMessage, textMessage, false, null, smtpHost);
    }

    /**
     * Sends a multipart message - if htmlMessage is not null then it will
     * contain both text and html parts. If it is null oply text part will
     * be included. Also, htmlMessage can be attached to the mail.
     */
    public static void sendMultipartEMail(
            InternetAddress from,
            InternetAddress[] replyTo,
            InternetAddress[] to,
            InternetAddress[] cc,
            String subject,
            String htmlMessage,
            String textMessage,
            boolean attachHtml,
            String attachedFilename,
            String smtpHost)
            throws MessagingException {

        // Pass this for default MIME definition
        sendMultipartEMail(from, replyTo, to, cc, subject, htmlMessage, textMessage, attachHtml, attachedFilename, "text/html" + "; charset=" + WorkspaceDefaults.getCharsetMail(), smtpHost);
    }

    /**
     * Sends a multipart message - if htmlMessage is not null then it will
     * contain both text and html parts. If it is null oply text part will
     * be included. Also, htmlMessage can be attached to the mail.
     * secondPartMIME argument defines secondpart's MIME definition.
     */
    public static void sendMultipartEMail(
            InternetAddress from,
            InternetAddress[] replyTo,
            InternetAddress[] to,
            InternetAddress[] cc,
            String subject,
            String secondPartText,
            String textMessage,
            boolean attachHtml,
            String attachedFilename,
            String secondPartMIME,
            String smtpHost)
            throws MessagingException {

        // Create mail properties
        Properties properties = new Properties();

        // Setup mail server
        properties.setProperty("mail.smtp.host", smtpHost);

        // Get session
        Session session = Session.getInstance(properties, null);

        // Define message
        MimeMessage message = new MimeMessage(session);

        // Set mail's attributes
        message.setFrom(from);
        // Null entries are removed before any header is set. Each list is then applied only if
        // something is left, so an empty list never clears or writes a header.
        to = removeNullValues(to);
        replyTo = removeNullValues(replyTo);
        cc = removeNullValues(cc);
        if (to != null && to.length > 0) {
            message.setRecipients(Message.RecipientType.TO, to);
        }
        if (replyTo != null && replyTo.length > 0) {
            message.setReplyTo(replyTo);
        }
        if (cc != null && cc.length > 0) {
            // The cc argument is written as BCC recipients, so these addresses do not appear in
            // the headers other recipients see.
            message.setRecipients(Message.RecipientType.BCC, cc);
        }
        // The subject is encoded with the same mail charset as the body parts.
        message.setSubject(subject, WorkspaceDefaults.getCharsetMail());

        // The sent date is the local clock at the moment of building, not the moment of delivery.
        message.setSentDate(new Date());

        // Set MultiPart Mime String if no other provided
        if (secondPartMIME == null || secondPartMIME.equals("")) {
            // Null or empty falls back to "text/html; charset=" plus the mail charset, the same
            // value the ten-argument overload passes.
            secondPartMIME = "text/html" + "; charset=" + WorkspaceDefaults.getCharsetMail();
        }

        // If both text and html parts exist -> make alternament html attachment
        if (textMessage != null && textMessage.length() > 0 && secondPartText != null && secondPartText.length() > 0) {
            // Create MimeMultipart
            MimeMultipart mp;
            // With "related", the html part is carried as a named file beside the text. With
            // "alternative", clients pick one part to show. MIME treats the last alternative as
            // preferred, so text must be added before html.
            if (attachHtml) {
                mp = new MimeMultipart ("related");
            } else {
                mp = new MimeMultipart ("alternative");
            }

            // Create the text body
            BodyPart bodyPart = new MimeBodyPart();
            // The plain-text part is always the first part, which keeps it as the fallback in the
            // alternative case.
            bodyPart.setContent(textMessage, "text/plain" +
                "; charset=" + WorkspaceDefaults.getCharsetMail());

            // Adding order is the part order in the message; swapping these would make text the
            // preferred alternative.
            mp.addBodyPart(bodyPart);

            // Create the html body
            bodyPart = new MimeBodyPart();

            // Set custom filename if html will be attached
            if (attachHtml) {
                // Default attachment name
                if (attachedFilename == null || attachedFilename.length() == 0)
                    attachedFilename = "unnamed.html";

                // The filename is set only when attaching, so in the alternative case the html
                // stays inline body content.
                bodyPart.setFileName(attachedFilename);
            }

            // secondPartMIME is used as given here; the default already carries the charset.
            bodyPart.setContent(secondPartText, secondPartMIME);

            mp.addBodyPart(bodyPart);

            message.setContent(mp);
        } else if (secondPartText != null && secondPartText.length() > 0) {
            // Html exists, but text not (just like in e-postcards)

            // Check if attachment is needed
            if (!attachHtml) {
                // This shouldn't be needed because missing mime type gives the
                // same result in mail clients just like set the mime type, but it
                // doesn't hurt
                message.setContent(secondPartText, secondPartMIME.toLowerCase().indexOf("charset=") != -1 ? secondPartMIME :
                                   secondPartMIME + "; charset=" + WorkspaceDefaults.getCharsetMail());
            } else {
                // A lone html part that must be attached is still wrapped in a multipart so it can
                // carry a filename.
                MimeMultipart mp = new MimeMultipart ("related");

                BodyPart bodyPart = new MimeBodyPart();

                // Set custom filename
                // Default attachment name
                if (attachedFilename == null || attachedFilename.length() == 0)
                    attachedFilename = "unnamed.html";

                // An empty or missing filename was replaced by "unnamed.html" just above.
                bodyPart.setFileName(attachedFilename);

                // Set contents
                bodyPart.setContent(secondPartText, secondPartMIME.toLowerCase().indexOf("charset=") != -1 ? secondPartMIME :
                                    secondPartMIME + "; charset=" + WorkspaceDefaults.getCharsetMail());

                mp.addBodyPart(bodyPart);

                // Add this mp to message
                message.setContent(mp);
            }
        // If there exists only a text part
        } else if (textMessage != null && textMessage.length() > 0) {
             // Text only: a single text/plain body in the mail charset, with no multipart wrapper.
             message.setText(textMessage, WorkspaceDefaults.getCharsetMail());
        } else {
            // In case of no text and no html (nothing or attachments)
            message.setText("",                     WorkspaceDefaults.getCharsetMail());
        }

        // Send the message
        Transport.send(message);
    }

	/**
	 * Checks if the email address is in correct syntax. Enforces pattern:
	 * [characters]@[characters][.-][characters] - spaces are disallowed
	 */
	public static boolean isCorrectEmailAddressSyntax(String email) {
        // Cut the name from the email address
        email = cutNameFromAddress(email);

        // Null input, or a '<' without any '>', ends here as invalid.
        if (email == null)
            return false;

        // Check for spaces
        StringCharacterIterator i = new StringCharacterIterator(email.trim());
        for (char c = i.first(); c != CharacterIterator.DONE; c = i.next()) {
            if (Character.isSpaceChar(c))
                return false;
        }

		String[] parts = Utils.split(email, "@");
		if (parts.length != 2)
			return false;
		String name = parts[0];
		String server = parts[1];
		// An empty local part fails, e.g. "@foo.com".
		if (name.length() < 1)
			return false;

		parts = Utils.split(server, ".");
		// The domain needs at least one dot, so "erkki@foo" fails.
		if (parts.length < 2)
			return false;

		for (int j = 0; j < parts.length; j++) {
			if (parts[j].length() < 1)
				return false;
		}

		int tldIndex = parts.length - 1;
		if (parts[tldIndex].length() < 1)
			return false;

        // Last form of comprehensive check is to use internetaddress.
        // Unfortunately it throws an exception instead of return value,
        // so that exception must be caught and return false.
        try {
            // The InternetAddress constructor applies RFC 822 parsing. Any exception it throws
            // counts as invalid syntax.
            new InternetAddress(email);
        } catch (Exception ex) {
            return false;
        }

        return true;
	}

    /**
     * Cuts the name from the beginning of email address.
     * Usually it should be in following format:
     * Erkki Esimerkki<erkki.esimerkki@example.com> or
     * <erkki.esimerkki@example.com>
     */
    public static String cutNameFromAddress(String email) {
        // Null in, null out.
        if (email == null) {
            return null;
        }
        // Check if contains < -> cut everything before that
        int index1 = email.lastIndexOf('<');
        if (index1 != -1) {
            // And ends with > -> cut everything after that
            int index2 = email.lastIndexOf('>');
            // An opening '<' with no '>' after it yields null, which the syntax check treats as invalid.
            if(index2 == -1 || index2 < index1) {
                return null;
            }

            email = email.substring(index1+1, index2);
        }

        return email;
    }

	/**
	 * Checks whether all the email addresses are in correct syntax.
     * @return false if one or more addresses are invalid or if array argument is null.
     *         true if all are ok.
	 */
	public static boolean isCorrectEmailAddressSyntax(String emails[]) {
        // A null array is invalid, but an empty array passes because the loop never runs.
        if (emails == null) {
            return false;
        }

		for (int i = 0; i < emails.length; i++) {
			if (!isCorrectEmailAddressSyntax(emails[i]))
				return false;
		}
		return true;
	}


	/**
	 * Self-check of the syntax rules. It throws on the first case that disagrees and logs only
	 * when all pass.
	 */
	public static void main(String[] args) {
		test("erkki@foo.com", true);
		test("erkki&foo.com", false);
		test("erkki@foo@dot.com", false);
		test("@foo.com", false);
		test("a@foo.com", true);
		test("erkki@foo", false);
		test("erkki@foo.foo.foo", true);
		test("erkki@foo.", false);
		test("errki@foo.foo.foo.", false);
		test("erkki@.foo.com", false);
		test("erkki@foo.foo..foo", false);
		test("erkk i @foo .foo.com", false);
		test(" erkki@foo.com ", true);
		logger.debug("Email check seems to be ok");
	}

	/**
	 * Throws RuntimeException naming the address and the expected result.
	 */
	private static void test(String addr, boolean isCorrect) {
		if (isCorrectEmailAddressSyntax(addr) != isCorrect) {
			throw new RuntimeException(addr + " failed to be " + isCorrect);
		}
	}
}
