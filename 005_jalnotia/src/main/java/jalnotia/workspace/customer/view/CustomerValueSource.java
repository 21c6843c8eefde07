/*
 * Turns one customer's data into template values: getValue resolves a tag name, or one of its
 * synonyms through the shared indexer, to a string read from the Customer given to setCustomer or
 * from calendars built there. replaceCustomerTags(Template) feeds getValue to the template, then
 * adds question labels, registration answers and one filled copy of each comment and group block
 * per comment or group. The String overload wraps this and then substitutes the login and password
 * into fixed placeholders. setCustomer must run first: getValue throws IllegalStateException
 * without a customer, and the fill methods read the customer directly.
 */
package jalnotia.workspace.customer.view;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.log4j.Logger;

import jalnotia.tools.template.HtmlEscapeValueFilter;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerComment;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.view.AnswerValueSource;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Holds one customer at a time and four calendars derived from it in setCustomer; the indexer and
 * date format are static and shared by every instance.
 */
public class CustomerValueSource implements ValueSource {
	private static final Logger logger = Logger.getLogger(CustomerValueSource.class);

	/**
	 * Each name's position is its tag index and must equal the matching TAG_ constant, e.g.
	 * "customer_answer_fax" sits at 32 = TAG_CUSTOMER_FAX; inserting a name in the middle shifts
	 * every later index and breaks the switch in getValue.
	 */
	private static final String[] CUSTOMER_TAGS = {
		"customer_id",
		"customer_password",
		"customer_contact_person",
		"customer_primary_group",
		"customer_latest_visit_day",
		"customer_latest_visit_month",
		"customer_latest_visit_year",
		"customer_latest_visit_hour",
		"customer_latest_visit_minute",
		"customer_first_visit_day",
		"customer_first_visit_month",
		"customer_first_visit_year",
		"customer_first_visit_hour",
		"customer_first_visit_minute",
		"customer_times_visited",
		"customer_sum_of_all_orders",
		"customer_average_sum",
		"customer_average_products",
		"customer_answer_first_name",
		"customer_answer_name",
		"customerFirstVisitDate",
		"customer_answer_street",
		"customer_answer_postal_code",
		"customer_answer_city",
		"customer_answer_country",
		"customer_answer_phone",
		"customer_answer_state",
		"customer_answer_zip",
		"customer_answer_e_invoice_address",
		"customer_answer_company",
		"customer_answer_email",
		"customer_answer_gsm",
		"customer_answer_fax",
		"customerGroups",
		"customer_number",
		"customer_latest_modification_by_customer_day",
		"customer_latest_modification_by_customer_month",
		"customer_latest_modification_by_customer_year",
		"customer_latest_modification_by_customer_hour",
		"customer_latest_modification_by_customer_minute",
		"customer_latest_modification_by_admin_day",
		"customer_latest_modification_by_admin_month",
		"customer_latest_modification_by_admin_year",
		"customer_latest_modification_by_admin_hour",
		"customer_latest_modification_by_admin_minute",
		"customer_modified_by_admin",
		"customer_answer_name_and_surname",
		"customer_answer_direct_marketing"
	};
	
	/**
	 * Checked before the indexer lookup; the rest of the name is parsed as a question type id,
	 * e.g. "customer_answer_user_question_12" reads the answer for 12.
	 */
	private static final String USER_QUESTION_START = "customer_answer_user_question_";
	
	/**
	 * getValue switches on these values, so each must stay equal to its name's position in
	 * CUSTOMER_TAGS.
	 */
	private static final int TAG_CUSTOMER_ID = 0;
	private static final int TAG_CUSTOMER_PASSWORD = 1;
	private static final int TAG_CUSTOMER_CONTACT_PERSON = 2;
	private static final int TAG_CUSTOMER_PRIMARY_GROUP = 3;	
	private static final int TAG_CUSTOMER_LATEST_VISIT_DAY = 4;	
	private static final int TAG_CUSTOMER_LATEST_VISIT_MONTH = 5;	
	private static final int TAG_CUSTOMER_LATEST_VISIT_YEAR = 6;	
	private static final int TAG_CUSTOMER_LATEST_VISIT_HOUR = 7;	
	private static final int TAG_CUSTOMER_LATEST_VISIT_MINUTE = 8;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_DAY = 9;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_MONTH = 10;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_YEAR = 11;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_HOUR = 12;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_MINUTE = 13;	
	private static final int TAG_CUSTOMER_TIMES_VISITED = 14;	
	private static final int TAG_CUSTOMER_SUM_OF_ALL_ORDERS = 15;	
	private static final int TAG_CUSTOMER_AVERAGE_SUM = 16;	
	private static final int TAG_CUSTOMER_AVERAGE_PRODUCTS = 17;	

	private static final int TAG_CUSTOMER_FIRSTNAME = 18;	
	private static final int TAG_CUSTOMER_NAME = 19;	
	private static final int TAG_CUSTOMER_FIRST_VISIT_DATE = 20;	

	private static final int TAG_CUSTOMER_STREET = 21;	
	private static final int TAG_CUSTOMER_POSTAL_CODE = 22;	
	private static final int TAG_CUSTOMER_CITY = 23;	
	private static final int TAG_CUSTOMER_COUNTRY = 24;	
	private static final int TAG_CUSTOMER_PHONE = 25;	
	private static final int TAG_CUSTOMER_STATE = 26;	
	private static final int TAG_CUSTOMER_ZIP = 27;	
	private static final int TAG_CUSTOMER_E_INVOICE_ADDRESS = 28;	
	private static final int TAG_CUSTOMER_COMPANY = 29;	
	private static final int TAG_CUSTOMER_EMAIL = 30;	
	private static final int TAG_CUSTOMER_GSM = 31;	
	private static final int TAG_CUSTOMER_FAX = 32;	
	private static final int TAG_CUSTOMER_GROUPS = 33;	
	private static final int TAG_CUSTOMER_NUMBER = 34;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_DAY = 35;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_MONTH = 36;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_YEAR = 37;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_HOUR = 38;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_MINUTE = 39;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_DAY = 40;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_MONTH = 41;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_YEAR = 42;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_HOUR = 43;	
	private static final int TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_MINUTE = 44;	
	private static final int TAG_CUSTOMER_MODIFIED_BY_ADMIN = 45;	
	private static final int TAG_CUSTOMER_NAME_AND_SURNAME = 46;	
	private static final int TAG_CUSTOMER_DIRECT_MARKETING = 47;	

	/**
	 * Variable names set inside each customer_comment block copy.
	 */
	private static final String TAG_CUSTOMER_COMMENT_COMMENT = "comment";
	private static final String TAG_CUSTOMER_COMMENT_CREATOR = "creator";

	/**
	 * Set inside each customer_group block, but filled with the group's name.
	 */
	private static final String TAG_CUSTOMER_GROUP_ID = "id";

	private static final String BLOCK_CUSTOMER_COMMENT = "customer_comment";
	private static final String BLOCK_CUSTOMER_GROUP = "customer_group";
	
	/**
	 * Not template variables: the String overload replaces these literally in the rendered text
	 * after the template has been written.
	 */
	private static final String CUSTOMER_ID_TAG = "#CUSTOMER_ID#";
	private static final String CUSTOMER_PASSWORD_TAG = "#CUSTOMER_PASSWORD#";
	
	/**
	 * Question label variables are named "question_" plus the question name, or
	 * "question_user_question_" plus the type id for custom questions.
	 */
	private static final String PREFIX_TAG_QUESTION = "question";
	private static final String SUFFIX_TAG_USER_QUESTION = "user_question";

	/**
	 * Each pair maps an alternative name to a canonical tag, e.g. "customerPostalOffice" resolves
	 * to "customer_answer_city". Static fields initialise in textual order, so this array must
	 * stay below CUSTOMER_TAGS and the indexer below both.
	 */
	private static final String[][] SYNONYMS = {
		{"customerFax", CUSTOMER_TAGS[TAG_CUSTOMER_FAX]},
		{"customerGsm", CUSTOMER_TAGS[TAG_CUSTOMER_GSM]},
		{"customerEmail", CUSTOMER_TAGS[TAG_CUSTOMER_EMAIL]},
		{"customerCompany", CUSTOMER_TAGS[TAG_CUSTOMER_COMPANY]},
		{"customerEinvoiceAddress", CUSTOMER_TAGS[TAG_CUSTOMER_E_INVOICE_ADDRESS]},
		{"customerZip", CUSTOMER_TAGS[TAG_CUSTOMER_ZIP]},
		{"customerState", CUSTOMER_TAGS[TAG_CUSTOMER_STATE]},
		{"customerPhone", CUSTOMER_TAGS[TAG_CUSTOMER_PHONE]},
		{"customerCountry", CUSTOMER_TAGS[TAG_CUSTOMER_COUNTRY]},
		{"customerPostalOffice", CUSTOMER_TAGS[TAG_CUSTOMER_CITY]},
		{"customerPostalCode", CUSTOMER_TAGS[TAG_CUSTOMER_POSTAL_CODE]},
		{"customerStreet", CUSTOMER_TAGS[TAG_CUSTOMER_STREET]},
		{"customerFirstName", CUSTOMER_TAGS[TAG_CUSTOMER_FIRSTNAME]},
		{"customerLastName", CUSTOMER_TAGS[TAG_CUSTOMER_NAME]},
		{"loggedCustomer", CUSTOMER_TAGS[TAG_CUSTOMER_ID]},
		{"customerTimesVisited", CUSTOMER_TAGS[TAG_CUSTOMER_TIMES_VISITED]}
	};
	
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(CUSTOMER_TAGS, SYNONYMS);

	/**
	 * DateFormat is not thread-safe and this one is shared, so getValue formats under a lock on
	 * it; the locale is fixed when the class loads.
	 */
	private static final DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

	public static final String PREFIX_TAG_CUSTOMER_ANSWER = "customer_answer";

	private CurrencyFormat cFormat;
	private Customer customer;

	/**
	 * Each calendar is null when its source date is null, except firstVisitCal, which setCustomer
	 * always fills from the creation date.
	 */
	private Calendar latestVisitCal;
	private Calendar firstVisitCal;
	private Calendar latestModifByCustomerCal;
	private Calendar latestModifByAdminCal;

	public CustomerValueSource(CurrencyFormat cFormat) {
		this.cFormat = cFormat;
	}

	/**
	 * Pads to two digits, e.g. minute 7 gives "07" and 42 gives "42"; hours, days and months are
	 * not padded.
	 */
	private String formatMinute(Calendar cal) {
		return (cal.get(Calendar.MINUTE) < 10 ? "0" : "") +
				cal.get(Calendar.MINUTE);
	}
	
	/**
	 * Returns null for names with no case, for a user question id that is not a number, and
	 * wherever the source value is null; throws only when no customer is set or a getter fails.
	 */
	@Override
    public String getValue(String variable) throws Exception, IllegalStateException {
		if (customer == null) {
			String msg = "Customer not set";
			logger.error(msg);
			throw new IllegalStateException("Customer not set");
		}
		
		if(variable.startsWith(USER_QUESTION_START)) {
			String questionTypeStr = variable.substring(USER_QUESTION_START.length());
			try {
				// "customer_answer_user_question_abc" fails Long.valueOf and yields null instead
				// of an exception.
				return customer.getAnswer(Long.valueOf(questionTypeStr));
			} catch(NumberFormatException nfe) {
				return null;
			}			
		}

		// Any index without a case here ends at the final return null.
		switch (indexer.getTagIndex(variable)) {
			case TAG_CUSTOMER_ID:
				return customer.getAccount().getLogin();
			case TAG_CUSTOMER_PASSWORD:
				return customer.getAccount().getPassword();
			case TAG_CUSTOMER_CONTACT_PERSON:
				return customer.getContactPerson() != null ? customer.getContactPerson().getUserId() : null;
			case TAG_CUSTOMER_PRIMARY_GROUP:
				return customer.getPrimaryGroup() != null ? customer.getPrimaryGroup().getName() : null;
			case TAG_CUSTOMER_LATEST_VISIT_DAY:
			    return latestVisitCal != null ? String.valueOf(latestVisitCal.get(Calendar.DAY_OF_MONTH)) : null;
			case TAG_CUSTOMER_LATEST_VISIT_MONTH:
			    // Calendar months count from zero, so March is 2 and the +1 gives "3".
			    return latestVisitCal != null ? String.valueOf(latestVisitCal.get(Calendar.MONTH)+1) : null;
			case TAG_CUSTOMER_LATEST_VISIT_YEAR:
			    return latestVisitCal != null ? String.valueOf(latestVisitCal.get(Calendar.YEAR)) : null;
			case TAG_CUSTOMER_LATEST_VISIT_HOUR:
			    // HOUR_OF_DAY is 0 to 23, so 3 pm gives "15".
			    return latestVisitCal != null ? String.valueOf(latestVisitCal.get(Calendar.HOUR_OF_DAY)) : null;
			case TAG_CUSTOMER_LATEST_VISIT_MINUTE:
				return latestVisitCal != null ? formatMinute(latestVisitCal) : null;
			case TAG_CUSTOMER_FIRST_VISIT_DAY:
			    return firstVisitCal != null ? String.valueOf(firstVisitCal.get(Calendar.DAY_OF_MONTH)) : null;
			case TAG_CUSTOMER_FIRST_VISIT_MONTH:
			    return firstVisitCal != null ? String.valueOf(firstVisitCal.get(Calendar.MONTH)+1) : null;
			case TAG_CUSTOMER_FIRST_VISIT_YEAR:
			    return firstVisitCal != null ? String.valueOf(firstVisitCal.get(Calendar.YEAR)) : null;
			case TAG_CUSTOMER_FIRST_VISIT_HOUR:
			    return firstVisitCal != null ? String.valueOf(firstVisitCal.get(Calendar.HOUR_OF_DAY)) : null;
				case TAG_CUSTOMER_FIRST_VISIT_MINUTE:
					return firstVisitCal != null ? formatMinute(firstVisitCal) : null;
			case TAG_CUSTOMER_TIMES_VISITED:
				return String.valueOf(customer.getAccount().getTimesVisited());
			case TAG_CUSTOMER_SUM_OF_ALL_ORDERS:
				// Both money tags go through the CurrencyFormat passed to the constructor, using
				// its client-side format.
				return cFormat.format(CurrencyFormat.SIDE_CLIENT, customer.getStatistics().getTotalSum());
			case TAG_CUSTOMER_AVERAGE_SUM:
				return cFormat.format(CurrencyFormat.SIDE_CLIENT, customer.getStatistics().getAverageSum());
			case TAG_CUSTOMER_AVERAGE_PRODUCTS:
				return String.valueOf(customer.getStatistics().getAverageProducts());
			case TAG_CUSTOMER_FIRSTNAME:
				return customer.getFirstName();
			case TAG_CUSTOMER_NAME:
				return customer.getSurname();
			case TAG_CUSTOMER_FIRST_VISIT_DATE:
				// Uses the creation date directly, not firstVisitCal, and formats it in the short
				// default-locale style.
				synchronized (df) {
					return df.format(customer.getCreated());
				}
			case TAG_CUSTOMER_STREET:
				return customer.getStreet();
			case TAG_CUSTOMER_POSTAL_CODE:
				return customer.getPostalCode();
			case TAG_CUSTOMER_CITY:
				return customer.getCity();
			case TAG_CUSTOMER_COUNTRY:
				return customer.getCountryCode();
			case TAG_CUSTOMER_PHONE:
				return customer.getPhone();
			case TAG_CUSTOMER_STATE:
				return customer.getState();
			case TAG_CUSTOMER_ZIP:
				return customer.getZIPCode();
			case TAG_CUSTOMER_E_INVOICE_ADDRESS:
				return customer.getEInvoiceAddress();
			case TAG_CUSTOMER_COMPANY:
				return customer.getCompany();
			case TAG_CUSTOMER_EMAIL:
				return customer.getEMail();
			case TAG_CUSTOMER_GSM:
				return customer.getGsm();
			case TAG_CUSTOMER_FAX:
				return customer.getFax();
			case TAG_CUSTOMER_GROUPS:
				// Joins group names with ", " and no trailing separator: groups A, B, C give "A,
				// B, C"; the suffix is skipped when index reaches the group count; no groups give
				// "".
				StringBuffer buffer = new StringBuffer();
				int index = 1;
				for(CustomerGroup group : customer.getGroups()) {
					String suffix = "";
					if(index < customer.getGroups().size())
						suffix = ", ";
					buffer.append(group.getName() + suffix);
					++index;
				}
				return buffer.toString();
			case TAG_CUSTOMER_NUMBER:
				return customer.getNumber();
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_DAY:
			    return latestModifByCustomerCal != null ? String.valueOf(latestModifByCustomerCal.get(Calendar.DAY_OF_MONTH)) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_MONTH:
			    return latestModifByCustomerCal != null ? String.valueOf(latestModifByCustomerCal.get(Calendar.MONTH)+1) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_YEAR:
			    return latestModifByCustomerCal != null ? String.valueOf(latestModifByCustomerCal.get(Calendar.YEAR)) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_HOUR:
			    return latestModifByCustomerCal != null ? String.valueOf(latestModifByCustomerCal.get(Calendar.HOUR_OF_DAY)) : null;
				case TAG_CUSTOMER_LATEST_MODIFICATION_BY_CUSTOMER_MINUTE:
					return latestModifByCustomerCal != null ? formatMinute(latestModifByCustomerCal) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_DAY:
			    return latestModifByAdminCal != null ? String.valueOf(latestModifByAdminCal.get(Calendar.DAY_OF_MONTH)) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_MONTH:
			    return latestModifByAdminCal != null ? String.valueOf(latestModifByAdminCal.get(Calendar.MONTH)+1) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_YEAR:
			    return latestModifByAdminCal != null ? String.valueOf(latestModifByAdminCal.get(Calendar.YEAR)) : null;
			case TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_HOUR:
			    return latestModifByAdminCal != null ? String.valueOf(latestModifByAdminCal.get(Calendar.HOUR_OF_DAY)) : null;
				case TAG_CUSTOMER_LATEST_MODIFICATION_BY_ADMIN_MINUTE:
					return latestModifByAdminCal != null ? formatMinute(latestModifByAdminCal) : null;
			case TAG_CUSTOMER_MODIFIED_BY_ADMIN:
			    return customer.getModifier() != null ? customer.getModifier().getUserId() : null;
			case TAG_CUSTOMER_NAME_AND_SURNAME:
				// First name and surname joined by exactly one space.
				return customer.getFirstName()+" "+customer.getSurname();
			case TAG_CUSTOMER_DIRECT_MARKETING:
				// The flag is rendered as the literal words "yes" or "no".
				return customer.isDirectMarketingAccepted() ? "yes" : "no";
		}

		return null;
    }

	/**
	 * Fills one block copy for one group; a null block is passed back unchanged.
	 */
	private Template replaceCustomerGroupTags(CustomerGroup group, Template template) {
		if (template == null)
			return null;
			
		template.setVariable(TAG_CUSTOMER_GROUP_ID, group.getName());
		
		return template;
	}
	
	/**
	 * Replace only the general customer tags in a string (current logged user)
	 * @param template the template text
	 * @param htmlEscape whether the values are HTML escaped
	 * @return the filled text, or null if template is null
	 */
	@SuppressWarnings("unused")
    public String replaceCustomerTags(String template, boolean htmlEscape) {
		if(template == null)
			return null;
		
		// The value filter must be set before filling, so every value set through the template is
		// escaped on the way in.
		Template realTemplate = Template.createTemplate(template);
		
		if(htmlEscape)
			realTemplate.setValueFilter(new HtmlEscapeValueFilter());	
		
		// The Template overload does the filling; write renders it, and only then does toString
		// hold the final text used below.
		realTemplate = replaceCustomerTags(realTemplate);
		realTemplate.write();
		template = realTemplate.toString();
		
		// Login and password go in by plain string replacement, outside the template's value
		// filter, so they are escaped here by hand when htmlEscape is set.
		String login = customer.getAccount().getLogin();
		String password = customer.getAccount().getPassword();
		if(htmlEscape) {
			login = escapeHtml(login);
			password = escapeHtml(password);
		}
		
		template = Utils.replace(template, CUSTOMER_ID_TAG, login);
		template = Utils.replace(template, CUSTOMER_PASSWORD_TAG, password);
		
		return template;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;; other characters are copied and null stays null.
	 */
	private static String escapeHtml(String value) {
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Fills in a fixed order: tag values from getValue, question labels, registration answers,
	 * then the comment and group blocks. A null template returns null before the customer is
	 * touched.
	 */
	public Template replaceCustomerTags(Template template) {
		if (template == null)
			return null;
		
		try {
			// Any exception here is turned into a RuntimeException carrying only the fixed
			// message.
			template.setVariablesFromSource(this);
			} catch (Exception ex) {
			String msg = "Could not set Customer variable source";
			logger.error(msg);
			throw new RuntimeException(msg);
		}
		
		// The question manager is fetched on every call, so question labels reflect its current
		// list.
		QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		
		for(Question question : qManager.getQuestions()) 
			template = replaceQuestionTags(question, template);

		// Only registration questions the customer has answered are filled; a question without an
		// answer leaves its variables untouched.
		for(Question question : qManager.getReqistrationQuestions()) {
			// fill the data
			Answer answer = customer.getAnswer(question);
			if (answer != null) 
				new AnswerValueSource(answer).fillTemplate(template);
		}
		
		// Comments are the outer loop, so every comment block is filled and written once per
		// comment: two comments and one block mean two writes, each with one comment's values.
		for(CustomerComment comment : customer.getComments()) 
			for(Template commentBlock : template.getBlocks(BLOCK_CUSTOMER_COMMENT)) {
				commentBlock = replateCustomerCommentTags(comment, commentBlock);
				commentBlock.write();
			}
		
		// Same pattern as the comments: each group fills and writes every customer_group block
		// once.
		for(CustomerGroup group : customer.getGroups()) 
			for(Template groupBlock : template.getBlocks(BLOCK_CUSTOMER_GROUP)) {
				groupBlock = replaceCustomerGroupTags(group, groupBlock);
				groupBlock.write();
			}

		return template;
	}
	
	/**
	 * Custom question types share one of five generic names, so they are keyed by type id instead:
	 * a custom_text question with type id 7 gives "question_user_question_7", while a question
	 * named city gives "question_city".
	 */
	private Template replaceQuestionTags(Question question, Template template) {
		String typeName = question.getName();
		
		// the user questions have variable type names
		if(typeName.equals("custom_checkbox") || 
				typeName.equals("custom_multiselect") ||
				typeName.equals("custom_select") ||
				typeName.equals("custom_textarea") ||
				typeName.equals("custom_text")) {

			template.setVariable(PREFIX_TAG_QUESTION+"_"+SUFFIX_TAG_USER_QUESTION+"_"+question.getTypeId(), question.getLabel());
			
		} else {
			template.setVariable(PREFIX_TAG_QUESTION+"_"+question.getName(), question.getLabel());
		}
				
		return template;
	}

	/**
	 * Sets the comment text and the creator's user id; the comment must have a creator.
	 */
	private Template replateCustomerCommentTags(CustomerComment comment, Template template) {
		if (template == null)
			return null;
			
		template.setVariable(TAG_CUSTOMER_COMMENT_COMMENT, comment.getComment());
		template.setVariable(TAG_CUSTOMER_COMMENT_CREATOR, comment.getCreator().getUserId());

		return template;
	}
	
	/**
	 * @param customer The customer to set.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;

		// extract the visit dates
		this.latestVisitCal = customer.getAccount().getLastVisit() != null ? Calendar.getInstance() : null;
		if(customer.getAccount().getLastVisit() != null)
			latestVisitCal.setTime(customer.getAccount().getLastVisit());
		this.firstVisitCal = Calendar.getInstance();
		firstVisitCal.setTime(customer.getCreated());
		
		// Admin and customer modification calendars follow the same rule: null date, null
		// calendar, null tag values.
		this.latestModifByAdminCal = customer.getModifiedByAdmin() != null ? Calendar.getInstance() : null;
		if(customer.getModifiedByAdmin() != null)
		    latestModifByAdminCal.setTime(customer.getModifiedByAdmin());
		this.latestModifByCustomerCal = customer.getModifiedByCustomer() != null ? Calendar.getInstance() : null;
		if(customer.getModifiedByCustomer() != null)
		    latestModifByCustomerCal.setTime(customer.getModifiedByCustomer());
	}
}
