/*
 * Gathers everything that decides who gets a group letter: recipient collections, selected
 * customer groups, an extra set of typed-in addresses, restriction sources, and blacklist and
 * customer-check switches. getAllRecipients merges these sources, drops people who answered no to
 * direct marketing, and then removes restrictions and optionally the blacklist. getInfoboxValues
 * reports how many addresses each filter removes. Customers and the blacklist are loaded through
 * ManagerFactoryLocator on every such call rather than cached, so results follow the current
 * stored data.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.question.DirectMarketingQuestion;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SourceContainer extends AbstractIdentifiable{
    
    private static Logger logger = Logger.getLogger(SourceContainer.class);
    
    /**
     * Names given to the two built-in sources that the constructor creates.
     */
    public static final String ADDITIONAL_EMAILS = "additional_emails";
    public static final String ADDITIONAL_RESTRICTIONS = "additional_restrictions";
    private EmailSource additionalEmails;
    private RestrictionSource additionalRestrictions;
    /**
     * Raw-typed so it can hold any address collection, whether a file source or a search result;
     * containsFileEmailSource and getTotalErrors tell the kinds apart with instanceof.
     */
    private Set<AbstractInternetAddressCollection> emailSources;
    private Set<RestrictionSource> restrictionSources;
    private Set<CustomerGroup> selectedGroups;

    private User user;
    private boolean blacklistOn;
    private boolean customerCheckOn;
    private long creationTimestamp;
    
    /**
     * Both switches default to on. The additional sources start non-null, but their public setters
     * accept null, which is why later code checks for it.
     */
    public SourceContainer() {
        setCreationTimestamp(  new Date().getTime());
        setEmailSources(new HashSet<AbstractInternetAddressCollection>()); 
        setRestrictionSources(new HashSet<RestrictionSource>());
        setSelectedGroups(new HashSet<CustomerGroup>());
        setAdditionalEmails(new EmailSource(ADDITIONAL_EMAILS));
        setAdditionalRestrictions(new RestrictionSource(ADDITIONAL_RESTRICTIONS));
        setBlacklistOn(true);
        setCustomerCheckOn(true);
    }
    
    public void addEmailSource(AbstractInternetAddressCollection src) {
        emailSources.add(src);
    }
    
    /**
     * Chosen over the general overload when the argument's static type is EmailSource; both add to
     * the same set, where equal entries collapse.
     */
    public void addEmailSource(EmailSource src) {
        emailSources.add(src);
    }
    
    public void addCustomerGroup(CustomerGroup group){
        selectedGroups.add(group);
    }
    
    /**
     * Removes the first equal group and returns at once. Returning straight after remove is what
     * avoids a ConcurrentModificationException from the for-each loop. Throws
     * IllegalArgumentException when no group matches.
     */
    public void deleteCustomerGroup(CustomerGroup group) {
        for(CustomerGroup selected : selectedGroups) {
            if(selected.equals(group)) {
               selectedGroups.remove(selected);
               return;
            }
        }
        throw new IllegalArgumentException("cannot delete customer group, "
                + " it's not in the set of selected groups");
    }
    
    public boolean containsRestrictionSource(Long id)
    {
        for (RestrictionSource res:restrictionSources)
        {
            // Compares primitive values because comparing the Long objects with == would test
            // identity. A source with a null id, or a null argument, throws NullPointerException.
            if (res.getId().longValue()==id.longValue())
                return true;
        }
        return false;
    }

    public boolean containsEmailSource(Long id)
    {
        for (AbstractInternetAddressCollection es: emailSources)
        {
            if (es.getId().longValue()==id.longValue())
                return true;
        }
        return false;
    }
    
    /**
     * Matches by source name, which for file sources is the file name.
     */
    public boolean containsFileRestrictionSource(String filename)
    {
        for (RestrictionSource res:restrictionSources)
        {
            if (res.getName().equals(filename))
                return true;
        }
        return false;
    }

    public boolean containsFileEmailSource(String filename)
    {
        for (AbstractInternetAddressCollection es: emailSources)
        { 
            // Only file-backed EmailSource entries count, so a search result with the same name
            // does not match.
            if (es.getName().equals(filename)&&(es instanceof EmailSource))
                return true;
        }
        return false;
    }
    
    public void addRestrictionSource(RestrictionSource src) {
        restrictionSources.add(src);
    }
    
    /**
     * Counts on the unique recipients, with direct-marketing filtering following customerCheckOn.
     * Example: 100 unique addresses, 90 left after restrictions and 85 after the blacklist give
     * total 100, restrictions 10 and blacklisted 5. How entries match depends on the equals
     * methods of the recipient and restriction types.
     */
    public InfoboxValueContainer getInfoboxValues() {
        int tempErrors = 0;
        int tempTotal = 0;
        int tempRestrictions = 0;
        int tempBlacklisted = 0;
        Set<AbstractRecipient> unique = getUniqueRecipients(); 
        // False keeps blacklist entries out of this set, so addresses only on the blacklist are
        // not counted as restrictions.
        Set<Restriction> restrictions = getAllRestrictions(false);

        tempTotal = unique.size();
        unique.removeAll(restrictions);
        tempRestrictions = tempTotal - unique.size();

        if(isBlacklistOn()) {
           Set<Restriction> blacklisted = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager().loadBlacklist().getEntries();
           unique.removeAll(blacklisted);
           // Only computed when the blacklist switch is on; otherwise the blacklisted count stays
           // 0.
           tempBlacklisted = tempTotal-tempRestrictions-unique.size();
        }

        tempErrors = getTotalErrors();

        return new InfoboxValueContainer(tempTotal,tempRestrictions,tempErrors, tempBlacklisted);
    }
  
    /**
     * Checks the cheapest sources first and stops at the first hit: non-empty collections, then
     * any selected customer with an address, which loads customers, then the additional emails.
     */
    public boolean hasEmails() {
        for(AbstractInternetAddressCollection src : emailSources) {
            if(src.size() > 0) {
               return true;
            }
        }  

        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        
        for(CustomerGroup cg : getSelectedGroups()) {
            for(Customer c : manager.getCustomers(cg)) {
                if(c.getInternetAddress() != null) {
                   return true;
                }
            }
        } 

        return (getAdditionalEmails()!=null)&&(getAdditionalEmails().size()>0);
    }
    
    public boolean hasRestrictions(){
        for(RestrictionSource src : getRestrictionSources()){
            if(src.size() > 0) return true;
        }
        return (getAdditionalRestrictions()!= null)&&(getAdditionalRestrictions().size()>0);
    }
    
    /**
     * Picks from the fully filtered list, with restrictions, direct marketing and the blacklist
     * all applied. Math.random is below 1, so the index stays in range; for 4 recipients a value
     * of 0.99 gives index 3. Returns null when nothing is left.
     */
    public AbstractRecipient getRandomRecipient() {
        AbstractRecipient recipient = null;

        List<AbstractRecipient> emailList = new LinkedList<AbstractRecipient>(getAllRecipients(true,true,true));
        
        if (emailList != null && emailList.size()>0) {
              int index = (int) (Math.random()*emailList.size());
              recipient = emailList.get(index);
        }

        return recipient;
    }

    public Set<AbstractInternetAddressCollection> getEmailSources() {
        return emailSources;
    }

    public Set<RestrictionSource> getRestrictionSources() {
        return restrictionSources;
    }

    private void setEmailSources(Set<AbstractInternetAddressCollection> emailSources) {
        this.emailSources = emailSources;
    }

    private void setRestrictionSources(Set<RestrictionSource> restrictionSources) {
        this.restrictionSources = restrictionSources;
    }

    public void setAdditionalRestrictions(RestrictionSource additionalRestrictions) {
        this.additionalRestrictions = additionalRestrictions;
    }

    public RestrictionSource getAdditionalRestrictions() {
        return additionalRestrictions;
    }

    public void setAdditionalEmails(EmailSource additionalEmails) {
        this.additionalEmails = additionalEmails;
    }

    public EmailSource getAdditionalEmails() {
        return additionalEmails;
    }

    /**
     * Builds the whole filtered list on every call and returns the first recipient whose email
     * equals the address, or null. A recipient with a null email throws NullPointerException here.
     */
    public AbstractRecipient getRecipient(InternetAddress address, boolean excludeRestrictions, boolean checkDirectMarketing, boolean excludeBlacklist) {
        List<AbstractRecipient> recipients = getAllRecipients(excludeRestrictions, checkDirectMarketing, excludeBlacklist);
        if(recipients == null) return null;

        for(AbstractRecipient recipient : recipients) {
            if(recipient.getEmail().equals(address)) {
               return recipient;
            }
        }

        return null;
    }
    
    /**
     * Return all recipients. If supplied param 
     * removeRestrictions equals true then
     * all recipients that are in the restriction list and/or in the 
     * blacklist (if removeBlacklistEntries is true) are 
     * removed.
     * @param removeRestrictions
     * @param checkDirectMarketing
     * @param removeBlacklistEntries
     * @return List of Recipients, empty if none
     */    
    public List<AbstractRecipient> getAllRecipients(boolean removeRestrictions, boolean checkDirectMarketing, boolean removeBlacklistEntries) {
        // A list, not a set, so one address reached through several sources appears once for each
        // source; getUniqueRecipients removes the duplicates.
        List<AbstractRecipient> recipients = new LinkedList<AbstractRecipient>();
        
        // With no emails anywhere this returns the empty list without touching restrictions or the
        // blacklist.
        if(hasEmails()) {
            if(emailSources != null) {
               for(AbstractInternetAddressCollection<AbstractRecipient> src : emailSources) {
                   recipients.addAll(src.getEntries());
               }
            }

            if(additionalEmails != null) {
               recipients.addAll(additionalEmails.getEntries());
            }


            if(selectedGroups != null) {
               CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
               for(CustomerGroup group : selectedGroups) {
                   for(Customer customer : customerManager.getCustomers(group)) {
                       if(customer.getInternetAddress() != null) {
                          logger.debug("Adding customer's email "
                                + customer.getInternetAddress() +
                                " to mailing list");
                          CustomerRecipient rec = new CustomerRecipient(customer);
                          recipients.add(rec);
                       }
                   }
               }
            } 


            logger.debug("checkDirectMarketing="+checkDirectMarketing);
            
            //removes recipient that do NOT want direct marketing
            if(checkDirectMarketing) {
               List<AbstractRecipient> noDirectMarketingRecipients = new LinkedList<AbstractRecipient>();
               for(AbstractRecipient recipient : recipients) {
                   if(recipient instanceof OrderRecipient) {
                     OrderRecipient orec = (OrderRecipient) recipient;
                     
                     String directMarketing = orec.getOrder().getAnswer(DirectMarketingQuestion.TYPE_ID);
                     logger.debug("Order recipient accepted direct marketing? - " + directMarketing);

                     // Only the exact answer "no" removes a recipient. A missing or different
                     // answer keeps them, and recipients that are neither order nor customer
                     // recipients are never removed here.
                     if (directMarketing != null && directMarketing.equals("no")) {
                        logger.debug("Removing order recipient : " + recipient.getEmail());
                        noDirectMarketingRecipients.add(recipient);
                     }
                   } else if(recipient instanceof CustomerRecipient){
                     CustomerRecipient crec = (CustomerRecipient) recipient;

                     String directMarketing = crec.getCustomer().getAnswer(DirectMarketingQuestion.TYPE_ID);
                     logger.debug("Customer recipient accepted direct marketing? - " + directMarketing);

                     if (directMarketing != null && directMarketing.equals("no")) {
                        logger.debug("Removing customer recipient : " + recipient.getEmail());
                        noDirectMarketingRecipients.add(recipient);
                     }
                   }
                }

                // Opt-outs are collected first and removed after the loop, because removing during
                // the for-each would throw ConcurrentModificationException. removeAll also drops
                // every equal copy from other sources.
                recipients.removeAll(noDirectMarketingRecipients);
            }

            
            if(removeRestrictions) {
               // The blacklist flag only matters when removeRestrictions is true, because it is
               // applied by folding the blacklist into the restriction set.
               Set<Restriction> restrictions = getAllRestrictions(removeBlacklistEntries);
               recipients.removeAll(restrictions);
            }
        }
        
        return recipients;
    }
    
    /**
     * The direct-marketing check follows customerCheckOn, while restrictions and the blacklist are
     * left in so getInfoboxValues can count them.
     */
    private Set<AbstractRecipient> getUniqueRecipients(){
        //Creating recipients as a set makes the content unique
        Set<AbstractRecipient> recipients = new HashSet<AbstractRecipient>();
        recipients.addAll(getAllRecipients(false,isCustomerCheckOn(), false));
        
        return recipients;
    }
    
    /**
     * Sums errors from file-backed EmailSource collections, the two additional sources and every
     * restriction source; search results carry no error count.
     */
    private int getTotalErrors(){
        int errors = 0;
        for(AbstractInternetAddressCollection src : emailSources) {
            if (src instanceof EmailSource) errors += ((EmailSource)src).getErrors();
        }
        if(getAdditionalEmails() != null) {
           errors += getAdditionalEmails().getErrors();
        }
        
        if(getAdditionalRestrictions() != null) {
           errors += getAdditionalRestrictions().getErrors();
        }
        
        for(RestrictionSource src : getRestrictionSources()){
            errors += src.getErrors();
        }
        return errors;
    }
    
    /**
     * The parameter, not the field of the same name, decides whether the blacklist is added. The
     * blacklist is loaded even when there are no restriction sources.
     */
    public Set<Restriction> getAllRestrictions(boolean blacklistOn) {
        Set<Restriction> restrictions = new HashSet<Restriction>();

        if(hasRestrictions()) {
            if(restrictionSources != null) {
               for(RestrictionSource restr : restrictionSources) {
                   restrictions.addAll(restr.getEntries());
               }
            }
            
            if(additionalRestrictions != null) {
               restrictions.addAll(additionalRestrictions.getEntries());
            }
        }
        
        if(blacklistOn) {
           Set<Restriction> blacklistEntries = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager().loadBlacklist().getEntries();
           restrictions.addAll(blacklistEntries);
        }
        
        return restrictions;
    }

    private void setSelectedGroups(Set<CustomerGroup> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    public Set<CustomerGroup> getSelectedGroups() {
        return selectedGroups;
    }
    
    public void setBlacklistOn(boolean blacklistOn) {
        this.blacklistOn = blacklistOn;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isBlacklistOn() {
        return blacklistOn;
    }

    public User getUser() {
        return user;
    }

    public void setCustomerCheckOn(boolean customerCheckOn) {
        this.customerCheckOn = customerCheckOn;
    }

    public boolean isCustomerCheckOn() {
        return customerCheckOn;
    }
    
    public AbstractRecipient getRecipient(String customerNumber) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        
        // Searches only the selected groups and returns a new CustomerRecipient for each call.
        // Only the argument is trimmed, so a customer number with surrounding spaces never
        // matches, and a null argument throws NullPointerException.
        for(CustomerGroup group : selectedGroups) {
            for(Customer customer : manager.getCustomers(group)) {
                if(customer.getNumber().equals(customerNumber.trim())) {
                   return new CustomerRecipient(customer);
                }
            }
        }
        
        return null;
    }

    /**
     * Milliseconds since the epoch, set once by the constructor.
     */
    private void setCreationTimestamp(long timestamp) {
        this.creationTimestamp = timestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
