/*
 * Edits the stored blacklist in one of three ways and then saves it. When the actionToExecute
 * parameter is present, the value add blacklists the addresses typed into two form fields, and the
 * value delete removes entries by id. Without that parameter, a multipart request is read as an
 * uploaded text file with one address per line. Every path goes through parseEmail and the same
 * 150-character limit, and addresses over the limit are only reported, through a single error on
 * blackListForm. The list is saved on every request, and the result is always SUCCESS.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.marketing.groupletter.domain.Blacklist;
import jalnotia.workspace.marketing.groupletter.domain.FileInformation;
import jalnotia.workspace.marketing.groupletter.domain.FileUploadFactory;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.Restriction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class BlacklistUpdateAction extends Action {

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {

        // an entry to be added to the blacklist
        Restriction blacklistEntry = null;

        // Load blacklist
        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager();
        // Loaded once and changed by every branch, so the single save at the end stores all
        // additions and removals together.
        Blacklist blacklist = manager.loadBlacklist();

        // Set by any branch that meets an address over 150 characters; those addresses are
        // skipped, not shortened.
        boolean someEmailsAreInvalid = false;
        if (request.getParameter("actionToExecute") != null) {

            // Values other than add and delete fall through without touching the list, which is
            // still saved below.
            String action = request.getParameter("actionToExecute");

            // add single entries
            if (action.equals("add")) {
                
                // test for both Form fields
                String blacklistFieldUp = request.getParameter("blacklistFieldUp");
                String blacklistField = request.getParameter("blacklistField");

                // Both fields are checked on their own, so one submit can add two entries; an
                // empty or unparseable field is simply skipped.
                if (parseEmail(blacklistField) != null) {
                    blacklistEntry = new Restriction(parseEmail(blacklistField));
                    
                    if (blacklistEntry != null) {
                        if (blacklistEntry.getEmail() != null && blacklistEntry.getEmail().getAddress().length() > 150) {
                            someEmailsAreInvalid = true;
                        } else {
                            blacklist.addEntry(blacklistEntry);
                        }
                        
                        blacklistEntry = null;
                    }
                }
                
                if (parseEmail(blacklistFieldUp) != null) {
                    blacklistEntry = new Restriction(parseEmail(blacklistFieldUp));
                    
                    // add valid email to the Blacklist
                    if (blacklistEntry != null) {
                        if (blacklistEntry.getEmail() != null && blacklistEntry.getEmail().getAddress().length() > 150) {
                            someEmailsAreInvalid = true;
                        } else {
                            blacklist.addEntry(blacklistEntry);
                        }
                        
                        blacklistEntry = null;
                    }
                }

            // delete entries from blacklistEntry overview
            } else if (action.equals("delete")) {
                if (request.getParameter("emailsToDelete") != null) {
                    String[] values = request.getParameterValues("emailsToDelete");
                    for (String entryId : values) {
                        Long id=null;
                        try {
                            // Ids that are not numbers are skipped silently, so one bad checkbox
                            // value does not stop the others from being removed.
                            id = new Long(entryId);
                        } catch (NumberFormatException nfe) {}
                        
                        if (id != null) blacklist.removeEntry(id);
                    }
                }
            }

        // else, we have to deal with a file upload
        } else if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {

            // retrieves file object from request
            FileInformation uploadedFile = FileUploadFactory.getFile(request, "fileupload");

            // An absent or empty upload leaves the list as it was.
            if (uploadedFile != null && !uploadedFile.isEmpty()) {

                // parse file
                String[] mails = uploadedFile.getFileContent().split("\n");
                InternetAddress address;

                for (String email : mails) {
                    address = parseEmail(email);
                    if (address != null) {
                        if (address.getAddress() != null && address.getAddress().length()>150) {
                            someEmailsAreInvalid = true;
                        } else {
                            blacklist.addEntry(new Restriction(address));
                        }
                    }
                }
            }
        }

        if (someEmailsAreInvalid) {
            FormErrors errors = new FormErrors();
            errors.reject(new Message("label.customer_groupmail_uploaded_emails_error"));
            // The error is attached under the form name blackListForm so the page can show it,
            // while the valid addresses are still saved.
            getController().setErrors(request, "blackListForm", errors);            
        }
            
        // save new (updated) list
        manager.save(blacklist);

        return ActionResult.SUCCESS;
    }

    /**
     * Parses the given String and returns a valid InternetAddress Object
     * if the String was a valid email. Returns null in case of an invalid email.
     *
     * @param email the email to verify
     * @return null | InternetAddress
     */
    private InternetAddress parseEmail(String email) {

        InternetAddress address = null;
        if (email == null || email.trim().length()==0) return null;

        try {
            // The second argument turns on strict parsing, so bad syntax raises AddressException,
            // which is swallowed to give null; this lets a file with junk lines still yield its
            // valid addresses.
            address = new InternetAddress(email.trim(), true);
        } catch (AddressException ae) {
            // dont throw the AE, we try to extract valid addresses in any case
            // so, just throw away the not parseable junk.
        }
        return address;
    }
    
}
