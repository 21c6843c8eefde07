/*
 * Collects and checks the input of a five-page group letter wizard, one page per request. populate
 * reads the page number from the request and then only that page's fields: pages 1 and 2 rewrite
 * the additional email and restriction sources in the mailing list's source container and save it,
 * page 3 keeps raw product item codes, page 4 the letter settings and texts, and page 5 the test
 * recipient. validate(page) turns page 3's item codes into product blocks and reports entries
 * dropped for being too long on pages 1 and 2. reset supplies the starting values that validate
 * and productsFound rely on, such as the empty item code and product block lists.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.Product;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;
import jalnotia.workspace.marketing.groupletter.domain.EmailSource;
import jalnotia.workspace.marketing.groupletter.domain.FileSourceParser;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.InternetAddressContainer;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.ProductBlock;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class GroupLetterForm extends Form {
	private static final String PARAM_NEXT_PAGE = "nextPage";
	private static final String PARAM_PAGE = "page";
	private static final String PARAM_ADDITIONAL_EMAILS = "additionalEmails";
	private static final String PARAM_CHECKUSERS = "checkusers";
	private static final String PARAM_BLACKLIST = "blacklist";
	private static final String PARAM_ADDITIONAL_RESSTRICTIONS = "additionalRestrictions";
	private static final String PARAM_TEMPLATE = "template";
	private static final String PARAM_FROM = "from";
	private static final String PARAM_ERRORSTO = "errorsTo";
	private static final String PARAM_REPLYTO = "replyTo";
	private static final String PARAM_RETURNPATH = "returnPath";
	private static final String PARAM_SUBJECT = "subject";
	private static final String PARAM_PLAINTEXT = "plaintext";
	private static final String PARAM_HTMLTEXT = "htmltext";
	private static final String PARAM_PRODUCTS = "products";	
	private static final String PARAM_ATTACHMENTNAME = "attachmentName";
	private static final String PARAM_HTMLATTACHMENTCHANGED = "htmlAttachmentChanged";	
	private static final String PARAM_TEXT_EMAIL ="customerEmail";
	private static final String PARAM_CUSTOMER_INFO ="customerInfo";

	/**
	 * Number of wizard pages. populate accepts page numbers from 1 to PAGES and next page numbers
	 * up to PAGES + 1, and validate() checks each page in that range.
	 */
	public static int PAGES = 5;
	/**
	 * Number of product item code fields on page 3, read as the parameters products1 through
	 * products6, and so the number of product blocks that validate(3) builds.
	 */
	public static final int productBlocksNum = 6;
	private int nextPage;
	private int page;
	private String additionalEmails;
	private boolean checkUsers;
	private boolean blacklistActive;
	private String additionalRestrictions;
	private Long template;
	/**
	 * Set by populate on page 4 only when the submitted template id differs from the stored one;
	 * false when they match, or when no id is sent while the stored template is 0 or more.
	 */
	private boolean templateChanged;
	private InternetAddress from;
	private InternetAddress errorsTo;
	private InternetAddress replyTo;
	private InternetAddress returnPath;
	private String subject;
	private String plaintext;
	private String htmltext;
	private List<String> productItemCodes;
	private String attachmentName;
	private List<ProductBlock> productBlocks;
	private InternetAddress testEmail;
	private String customerInfo;
	
	/**
	 * Raised during populate when an additional email longer than 150 characters was dropped on
	 * page 1; validate(1) turns it into an error.
	 */
	private boolean someAdditionalEmailsAreInvalid;
	
	/**
	 * Raised during populate when a restriction entry longer than 150 characters was dropped on
	 * page 2; validate(2) reports it.
	 */
	private boolean someAdditionalRestrictionAreInvalid;
	

	/**
	 * @return the productBlocks
	 */
	public List<ProductBlock> getProductBlocks() {
		return productBlocks;
	}

	/**
	 * @return the productItemCodes
	 */
	public List<String> getProductItemCodes() {
		return productItemCodes;
	}

	/**
	 * @return the additionalEmails
	 */
	public String getAdditionalemails() {
		return additionalEmails;
	}

	/**
	 * @return the additionalRestrictions
	 */
	public String getAdditionalRestrictions() {
		return additionalRestrictions;
	}

	/**
	 * @return the attachmentName
	 */
	public String getAttachmentName() {
		return attachmentName;
	}

	/**
	 * @return the blacklistActive
	 */
	public boolean getBlacklistActive() {
		return blacklistActive;
	}

	/**
	 * @return the checkUsers
	 */
	public boolean getCheckUsers() {
		return checkUsers;
	}
	
	/**
	 * @return the customerInfo
	 */
	public String getCustomerInfo() {
		return customerInfo;
	}

	/**
	 * @return the errorsTo
	 */
	public InternetAddress getErrorsTo() {
		return errorsTo;
	}

	/**
	 * @return the from
	 */
	public InternetAddress getFrom() {
		return from;
	}

	/**
	 * @return the htmltext
	 */
	public String getHtmltext() {
		return htmltext;
	}

	/**
	 * @return the nextPage
	 */
	public int getNextPage() {
		return nextPage;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @return the plaintext
	 */
	public String getPlaintext() {
		return plaintext;
	}

	/**
	 * @return the replyTo
	 */
	public InternetAddress getReplyTo() {
		return replyTo;
	}

	/**
	 * @return the returnPath
	 */
	public InternetAddress getReturnPath() {
		return returnPath;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the template
	 */
	public Long getTemplate() {
		return template;
	}

	/**
	 * @return the templateChanged
	 */
	public boolean getTemplateChanged() {
		return templateChanged;
	}

	public InternetAddress getTestEmail() {
		return testEmail;
	}

	/**
	 * @see jalnotia.mvc.domain.Form#populate(HttpServletRequest)
	 */
	public void populate(HttpServletRequest request) {

		// Cleared first so that these flags, and the errors validate derives from them, reflect
		// only entries dropped in this request.
		setSomeAdditionalEmailsAreInvalid(false);
		setSomeAdditionalRestrictionAreInvalid(false);
		
		// A missing or non-numeric page parameter falls back to 1, as does any value outside
		// 1..PAGES; for example "7" and "abc" both give page 1.
		int page = 1;
		if (request.getParameter(PARAM_PAGE) != null) {
			try {
				page = Integer.parseInt(request.getParameter(PARAM_PAGE));
			} catch (NumberFormatException exc) {}
		}
		if (page < 1 || page > GroupLetterForm.PAGES)
			page = 1;
		setPage(page);

		int nextPage = 1;
		if (request.getParameter(PARAM_NEXT_PAGE) != null) {
			try {
				nextPage = Integer.parseInt(request.getParameter(PARAM_NEXT_PAGE));
			} catch (NumberFormatException exc) {}
		}
		// The next page may be one past the last page, so 6 is accepted here while page 6 is not;
		// any other value out of range becomes 1.
		if (nextPage < 1 || nextPage > GroupLetterForm.PAGES + 1) 
			nextPage = 1;
		setNextPage(nextPage);

		MailingList mailingList;
		// Without a mailing list for the request, getMailingList throws IllegalStateException; the
		// form then points back to page 1 and reads no page fields.
		try {
			mailingList = GenericWizardView.getMailingList(request);
		} catch (IllegalStateException ex) {
			setPage(1);
			setNextPage(1);
			return;
		}

		// Only the fields of the submitted page are read, so values from other pages stay as
		// earlier requests or reset left them.
		if (getPage() == 1) { // Email source page
			String additionalEmails = request.getParameter("additionalEmails");
			GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();
			Long containerId = GenericWizardView.getMailingList(request).getContainerId();
			SourceContainer container = manager.loadSourceContainer(containerId);
			EmailSource src = container.getAdditionalEmails();

			// The earlier additional email source is detached from the container and deleted
			// before the new text is parsed, so each submit replaces the list instead of adding to
			// it; an empty text area therefore leaves no additional emails.
			if (src != null && src.getId() != null) {
				Long id = src.getId();
				container.setAdditionalEmails(null);
				manager.delete(manager.loadEmailSource(id));
			}

			if (additionalEmails != null && additionalEmails.trim().length() > 0) {
				setAdditionalemails(additionalEmails);
				// The trimmed text is parsed one address per line, while the untrimmed text is
				// kept in the form so that removeInvalidEmailFromList can strip dropped addresses
				// from it.
				src = FileSourceParser.parseEmailAddressList(
						additionalEmails.trim(), "additional_emails", "\n");
				
				if (src != null) {
					 // Over-long entries are removed from the parsed source and from the stored
					 // text, and the page 1 flag is raised.
					 src = (EmailSource) controlSourceForInvalidEmails(src, true);
						container.setAdditionalEmails(src);
				}
			} else {
				 setAdditionalemails("");
			}

			// The mailing list's infobox values are cleared because the sources behind them
			// changed on this page.
			mailingList.setInfoboxValueContainer(null); // reset 

			// The container is saved on every page 1 submit, including when the old source was
			// only deleted and nothing new was parsed.
			manager.save(container);
		} else if (getPage() == 2) { // Customer restrictions page

			GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();
			Long containerId = GenericWizardView.getMailingList(request).getContainerId();
			SourceContainer container = manager.loadSourceContainer(containerId);

			// An unchecked checkbox sends no parameter, so absence means off; container and form
			// get the same value so the page shows what was stored.
			if (request.getParameter(PARAM_BLACKLIST) != null) { // Check Blacklist
				container.setBlacklistOn(true);
				setBlacklistActive(true);
			} else { // Check Blacklist
				container.setBlacklistOn(false);
				setBlacklistActive(false);
			}
			if (request.getParameter(PARAM_CHECKUSERS) != null) { // restriction
				container.setCustomerCheckOn(true);
				setCheckUsers(true);
			} else {
				container.setCustomerCheckOn(false);
				setCheckUsers(false);
			}

			long id;
			String textAreaText = request.getParameter("additionalRestrictions");
			RestrictionSource src = container.getAdditionalRestrictions();
			// Same replace-not-append handling as page 1, for the restriction text: the old source
			// is detached from the container first and then deleted by its id.
			if (src != null && src.getId() != null) {
				id = src.getId().longValue();
				container.setAdditionalRestrictions(null);

				manager.delete(manager.loadRestrictionSource(Long.valueOf(id)));
			}

			if (textAreaText != null && textAreaText.trim().length() > 0) {
				setAdditionalRestrictions(textAreaText);
				src = FileSourceParser.parseEmailRestrictionList(textAreaText
						.trim(), "additional_restrictions", "\n");				
				if (src != null) {
					 
					// Passing false makes over-long entries update the restriction text and the
					// page 2 flag rather than the email ones.
					src = (RestrictionSource)controlSourceForInvalidEmails(src ,false);		
								
					 container.setAdditionalRestrictions(src);
				}
			} else
				 setAdditionalRestrictions("");

			mailingList.setInfoboxValueContainer(null); // reset 

			manager.save(container);
		} else if (getPage() == 3) { // Product search page

			// Exactly productBlocksNum entries are added in field order, null for a field that was
			// not sent, so block positions in validate(3) match the fields on the page.
			List<String> itemCodes = new LinkedList<String>();
			for (int i = 0; i < productBlocksNum; i++) 
				itemCodes.add(request.getParameter(PARAM_PRODUCTS + (i + 1)));

			setProductItemCodes(itemCodes); 

		} else if (getPage() == 4) { // Create letter page
			try{
				// A new template id sets templateChanged only when it differs from the stored one;
				// a non-numeric id is ignored and leaves template and flag as they were. With no
				// id sent, the flag is cleared only when the stored template is 0 or more, so
				// after reset's -1 it stays as it is.
				if (request.getParameter(PARAM_TEMPLATE) != null) {
					long currentTemplateId = Long.parseLong(request.getParameter(PARAM_TEMPLATE));
					boolean templateChanged = getTemplate().longValue() !=  currentTemplateId;
					if (templateChanged) {
						setTemplate(currentTemplateId);
						setTemplateChanged(true);						
					}
					else 
						 setTemplateChanged(false);
				}
				else if (getTemplate() >= 0L) {
					setTemplateChanged(false);
				}
			}catch(NumberFormatException e) {
			}

			InternetAddress from = null;
			// Each address is parsed strictly; a value that fails parsing leaves null, which
			// replaces any address kept from an earlier submit of this page.
			try { from = new InternetAddress(request.getParameter(PARAM_FROM), true);
			} catch (AddressException e) {}
			setFrom(from);

			InternetAddress replyTo = null;
			try { replyTo = new InternetAddress(request.getParameter(PARAM_REPLYTO), true);
			} catch (AddressException e) {}
			setReplyTo(replyTo);

			InternetAddress errorsTo = null;
			try { errorsTo = new InternetAddress(request.getParameter(PARAM_ERRORSTO), true);
			} catch (AddressException e) {}
			setErrorsTo(errorsTo);

			InternetAddress returnPath = null;
			try { returnPath = new InternetAddress(request.getParameter(PARAM_RETURNPATH), true);
			} catch (AddressException e) {}
			setReturnPath(returnPath);


			// Texts and subject are stored as sent, so a missing parameter sets the field to null.
			setHtmltext(request.getParameter(PARAM_HTMLTEXT));			
			setPlaintext(request.getParameter(PARAM_PLAINTEXT));
			setSubject(request.getParameter(PARAM_SUBJECT));

			// The attachment name is taken only when htmlAttachmentChanged is exactly "1";
			// otherwise the name from earlier requests or from reset stays.
			if(request.getParameter(PARAM_HTMLATTACHMENTCHANGED) != null &&
					request.getParameter(PARAM_HTMLATTACHMENTCHANGED).equals("1"))
				setAttachmentName(request.getParameter(PARAM_ATTACHMENTNAME));

		} else if (getPage() == 5) {

			InternetAddress testEmail = null;
			// As on page 4, a test address that fails strict parsing is stored as null.
			try { testEmail = new InternetAddress(request.getParameter(PARAM_TEXT_EMAIL), true);
			} catch (AddressException e) {}
			setTestEmail(testEmail);
			setCustomerInfo(request.getParameter(PARAM_CUSTOMER_INFO));
		}
	}

	/**
	 * @see jalnotia.mvc.domain.Form#reset(HttpServletRequest)
	 */
	public void reset(HttpServletRequest request) {
		// Puts the wizard on page 1 with next page 2, both sender checks on, template -1, empty
		// texts and lists and no addresses; the empty item code and product block lists let
		// validate and productsFound iterate before page 3 was ever submitted.
		setSomeAdditionalEmailsAreInvalid(false);
		setSomeAdditionalRestrictionAreInvalid(false);
		
		setNextPage(2);
		setPage(1);
		setAdditionalemails("");
		setProductItemCodes(new LinkedList<String>());
		setCheckUsers(true);
		setBlacklistActive(true);
		setAdditionalRestrictions("");
		setTemplate(-1L);
		setTemplateChanged(false);
		setErrorsTo(null);
		setFrom(null);
		setHtmltext("");
		setPlaintext("");
		setReplyTo(null);
		setReturnPath(null);
		setSubject("");
		setAttachmentName(null);
		
		setProductBlock(new LinkedList<ProductBlock>());
		setTestEmail(null);
		setCustomerInfo(null);
			
	}

	/**
	 * @param productItemCodes the productItemCodes to set
	 */
	private void setProductItemCodes(List<String> productItemCodes) {
		this.productItemCodes = productItemCodes;
	}

	/**
	 * @param additionalEmails the additionalEmails to set
	 */
	private void setAdditionalemails(String additionalEmails) {
		this.additionalEmails = additionalEmails;
	}

	/**
	 * @param additionalRestrictions the additionalRestrictions to set
	 */
	private void setAdditionalRestrictions(String additionalRestrictions) {
		this.additionalRestrictions = additionalRestrictions;
	}

	/**
	 * @param attachmentName the attachmentName to set
	 */
	private void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	/**
	 * @param blacklictActive the blacklistActive to set
	 */
	private void setBlacklistActive(boolean blacklictActive) {
		this.blacklistActive = blacklictActive;
	}

	/**
	 * @param checkUsers the checkUsers to set
	 */
	private void setCheckUsers(boolean checkUsers) {
		this.checkUsers = checkUsers;
	}
	
	/**
	 * @param customerInfo the customerInfo to set
	 */
	
	private void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * @param errorsTo the errorsTo to set
	 */
	private void setErrorsTo(InternetAddress errorsTo) {
		this.errorsTo = errorsTo;
	}

	/**
	 * @param from the from to set
	 */
	private void setFrom(InternetAddress from) {
		this.from = from;
	}

	/**
	 * @param htmltext the htmltext to set
	 */
	private void setHtmltext(String htmltext) {
		this.htmltext = htmltext;
	}
	/**
	 * @param nextPage the nextPage to set
	 */

	private void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}
	/**
	 * @param page the page to set
	 */

	private void setPage(int page) {
		this.page = page;
	}

	/**
	 * @param plaintext the plaintext to set
	 */
	private void setPlaintext(String plaintext) {
		this.plaintext = plaintext;
	}

	/**	 
	 * @param replyTo the replyTo to set
	 * */

	private void setReplyTo(InternetAddress replyTo) {
		this.replyTo = replyTo;
	}

	/**	 
	 * @param returnPath the returnPath to set
	 */

	private void setReturnPath(InternetAddress returnPath) {
		this.returnPath = returnPath;
	}

	/**	 
	 * @param subject the subject to set
	 */
	private void setSubject(String subject) {
		this.subject = subject;
	}

	/**	 
	 * @param template the template to set
	 */	
	private void setTemplate(Long template) {
		this.template = template;
	}

	/**	 
	 * @param templateChanged the templateChanged to set
	 */
	private void setTemplateChanged(boolean templateChanged) {
		this.templateChanged = templateChanged;
	}

	private void setTestEmail(InternetAddress testEmail) {
		this.testEmail = testEmail;
	}

	private void setProductBlock(List<ProductBlock> productBlocks) {
		this.productBlocks = productBlocks;
	}

	/**
	 * 	
	 * @see jalnotia.mvc.domain.Form#validate()
	 */
	public FormErrors validate() {
		// Runs validate(page) for pages 1 to PAGES and merges their errors, so it also rebuilds
		// the product blocks through page 3.
		FormErrors errors = new FormErrors();
		for (int page = 1; page <= PAGES; page++) 
			errors.addAll(validate(page)); 

		return errors;

	}

	/**
	 * Validates the given wizard page; on page 3 also builds the product blocks.
	 * 
	 * @param page the page to validate
	 * @return the errors found
	 */
	public FormErrors validate(int page) {
		FormErrors errors = new FormErrors();

		if (page == 3) { 
			// Each item code field becomes one block; codes inside a field are split on CRLF, and
			// the LinkedHashSet keeps their first order while dropping repeated products.
			List<ProductBlock> productBlocks = new LinkedList<ProductBlock>();

			ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
			for (String itemCodes : getProductItemCodes()) {

				Set<Product> products = new LinkedHashSet<Product>(); 

				// An empty or missing field still gives a block, just one with no products.
				if (itemCodes != null && itemCodes.length() > 0) {
					for (String itemCode : itemCodes.split("\r\n")) {
						Product product = manager.getProduct(itemCode);
						// The first unknown item code ends validation with a single error and
						// returns before the new blocks are stored, so the blocks from the last
						// successful run remain.
						if (product == null){
							Message message = new Message(
							"label.customer_groupmail_wrong_product_itemcode");
							errors.reject(message);
							return errors;
						}
						products.add(product);
					}

				}
				productBlocks.add(new ProductBlock(products));
			}
			// Save productBlocks
			setProductBlock(productBlocks); 
		}
		// The flags set by populate become one general error for page 1 or page 2, however many
		// entries were dropped.
		if ((page == 1  && isSomeAdditionalEmailsAreInvalid()) || (page == 2  && isSomeAdditionalRestrictionAreInvalid()))   {
			Message message = new Message(
			"label.customer_groupmail_uploaded_emails_error");
			errors.reject(message);			
		}
			
		return errors;
	}

	/**
	 * @return true if any product block contains products
	 */
	public boolean productsFound() {
		// Returns true as soon as one block holds a product; an empty list or only empty blocks
		// give false.
		boolean productsFound = false;
		List<ProductBlock> productBlocks = getProductBlocks();
		if (productBlocks.size() != 0)			
			for (ProductBlock productBlock : productBlocks)
				if (!productBlock.getProducts().isEmpty()) 
					return (productsFound = true); // Some products found.

		return productsFound;
	}
	
	/**
	 * Removes entries with addresses longer than 150 characters and flags the current page as having invalid emails.
	 */
	private AbstractInternetAddressCollection controlSourceForInvalidEmails(AbstractInternetAddressCollection src, boolean isListAdditionalEmails) {
		// Entries are removed through the iterator while looping, which changes the given source
		// in place; a source with a null entry list is returned unchanged.
		if (src.getEntries() != null) { 
				
				Iterator it = src.getEntries().iterator();
				while(it.hasNext()) {
					InternetAddressContainer container = (InternetAddressContainer)it.next();
					
					// The limit applies to the address string alone: an address of 151 characters
					// is removed, one of 150 stays. Entries without an email are kept.
					if (container.getEmail() != null && container.getEmail().getAddress().length() > 150) {
						it.remove();
						removeInvalidEmailFromList(isListAdditionalEmails, container.getEmail().getAddress());
						 
						 // A flag is raised only when the list kind matches the page being
						 // populated, so page 1 never sets the restriction flag and page 2 never
						 // sets the email flag.
						 if (getPage() == 1 && isListAdditionalEmails) { 
							 setSomeAdditionalEmailsAreInvalid(true);
						 }
						 
						 if (getPage() == 2 && !isListAdditionalEmails) { 
							 setSomeAdditionalRestrictionAreInvalid(true);
						 }				 
					}
				}
		}
		return src;
	}

	/**
	 * Removes the given address from the additional emails or additional restrictions text.
	 */
	private void removeInvalidEmailFromList(boolean isListAdditionalEmails, String emailToRemove) {
		// Takes the text matching the list kind, drops every line equal to the address after
		// trimming both, and stores the rest joined by "\n"; a null text is left as it is.
		String emailList;				
		if (isListAdditionalEmails) 
			emailList = getAdditionalemails();	
		else
			emailList = getAdditionalRestrictions();
		
		StringBuffer updatedList = new StringBuffer();
		 if (emailList != null) {
				String[] emailFields = emailList.trim().split("\n");
				
				for(String email : emailFields) {
					if (email != null && !email.trim().equals(emailToRemove.trim())) {						
						updatedList.append(email);
						updatedList.append("\n"); //rebuild list
					}
				}
				
				String finalList = "";
				// The trailing "\n" is cut before trimming; if every line was removed the stored
				// text becomes the empty string.
				if(updatedList.length() > 0)
					finalList = updatedList.substring(0, updatedList.length() -1).trim();
					
				if (isListAdditionalEmails)  
					setAdditionalemails(finalList);				
				else
					setAdditionalRestrictions(finalList);				 
		 }			
	}

	/**
	 * @return the someAdditionalEmailsAreInvalid
	 */
	public boolean isSomeAdditionalEmailsAreInvalid() {
		return someAdditionalEmailsAreInvalid;
	}

	/**
	 * @param someEmailsAreInvalid the someAdditionalEmailsAreInvalid to set
	 */
	public void setSomeAdditionalEmailsAreInvalid(boolean someEmailsAreInvalid) {
		this.someAdditionalEmailsAreInvalid = someEmailsAreInvalid;
	}

	/**
	 * @return the someAdditionalRestrictionAreInvalid
	 */
	public boolean isSomeAdditionalRestrictionAreInvalid() {
		return someAdditionalRestrictionAreInvalid;
	}
	
	/**
	 * @param someAdditionalRestrictionAreInvalid the someAdditionalRestrictionAreInvalid to set
	 */
	public void setSomeAdditionalRestrictionAreInvalid(
			boolean someAdditionalRestrictionAreInvalid) {		
		this.someAdditionalRestrictionAreInvalid = someAdditionalRestrictionAreInvalid;
	}	
}
