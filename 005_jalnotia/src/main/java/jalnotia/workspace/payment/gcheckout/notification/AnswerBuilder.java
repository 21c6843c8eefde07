/*
 * Turns the buyer addresses and email-marketing choice of a new-order notification into answers on
 * an order. Address fields are keyed by question type id; each order question whose type id
 * matches takes that value, and every other order question gets an empty answer. Values no
 * question took, plus the billing address when a shipping address also exists, are joined into one
 * text answer for a custom textarea question. That question is created and saved on first use, and
 * its id is kept in the Google Checkout payment parameters so later orders reuse it.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.payment.gcheckout.message.Address;
import jalnotia.workspace.payment.gcheckout.message.NewOrderNotification;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionFactory;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CityQuestion;
import jalnotia.workspace.question.domain.question.CompanyQuestion;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.question.domain.question.DirectMarketingQuestion;
import jalnotia.workspace.question.domain.question.EMailQuestion;
import jalnotia.workspace.question.domain.question.FaxQuestion;
import jalnotia.workspace.question.domain.question.PhoneQuestion;
import jalnotia.workspace.question.domain.question.PostalCodeQuestion;
import jalnotia.workspace.question.domain.question.StateQuestion;
import jalnotia.workspace.question.domain.question.StreetQuestion;
import jalnotia.workspace.question.domain.question.SurnameQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class AnswerBuilder {
	
	private static Logger logger = Logger.getLogger(AnswerBuilder.class);

	/**
	 * Pairs a readable label with its value; the label is used only when the value lands in the
	 * joined info text.
	 */
	private class QA {
		
		private String question;
		
		private String answer;
		
		public QA(String question, String answer) {
			this.question = question;
			this.answer = answer;
		}

		public String getQuestion() {
			return question;
		}
		
		public String getAnswer() {
			return answer;
		}
	}

	public void buildAnswers(
		NewOrderNotification notification, 
		PaymentProvider provider, 
		Order order
	) throws Exception {
		
		// Entries are removed as order questions take them, so whatever is left afterwards goes
		// into the info text.
		Map<Long, QA> defaultAnswers = new HashMap<Long, QA>();
		
		// The shipping address is preferred; if it is missing, the billing address takes its place
		// and no separate billing block is written.
		Address defaultAddress = notification.getBuyerShippingAddress();
		Address additionalAddress = notification.getBuyerBillingAddress();
		if (defaultAddress == null) {
			defaultAddress = additionalAddress;
			additionalAddress = null;
		}
		
		if (defaultAddress == null) {
			logger.warn("NewOrderNotification does not contain any addresses!");
		} else {
			defaultAnswers.putAll(getAnswerMap(defaultAddress));
			// Stored as "yes" or "no" under the direct marketing type id, so it fills that
			// question if the order has one and otherwise ends up in the info text.
			defaultAnswers.put(DirectMarketingQuestion.TYPE_ID, new QA("Allow email marketing", notification.isEmailMarketingAllowed()? "yes": "no"));
			
			// create order answers for
			// questions found by default type ids
			
			QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

			for (Question q : manager.getOrderQuestions()) {
				String answerText = "";
				// remove rather than get keeps a taken value out of the info text; if two order
				// questions share a type id, the first gets the value and the second gets "".
				QA qa = defaultAnswers.remove(q.getTypeId());
				if (qa != null) {
					answerText = qa.getAnswer();
				}
				order.addAnswer(new OrderAnswer(q, answerText));
			}

			// collect the rest of the answers for
			// the custom textarea question 
			
			if (!defaultAnswers.isEmpty() || additionalAddress != null) {
				// Reached only when something is left over or a separate billing address exists;
				// otherwise no info answer is added and no info question is created.
				StringBuffer buff = new StringBuffer();
				// HashMap iteration order is unspecified, so the "label: value" lines come out in
				// no fixed order.
				for (QA qa : defaultAnswers.values()) {
					if (buff.length() != 0) {
						buff.append('\n');
					}
					buff.append(qa.getQuestion()).append(": ").append(qa.getAnswer());
				}
				if (additionalAddress != null) {
					if (buff.length() != 0) {
						buff.append('\n');
					}
					buff.append("Billing address");
					Map<Long, QA> answerMap = getAnswerMap(additionalAddress);
					// Billing fields are written as indented lines under the heading, e.g.
					// "Billing address\n  City: Springfield".
					for (Long key : answerMap.keySet()) {
						QA qa = answerMap.get(key);
						buff.append("\n  ").append(qa.getQuestion()).append(": ").append(qa.getAnswer());
					}
				}
				
				// get the question for additional info
				
				GoogleCheckoutPayment payment = (GoogleCheckoutPayment) provider.getPaymentMethod("googlecheckout");
				Question infoQuestion = null;
				QuestionCollection questions = manager.getQuestions();
				// A stored question id means the info question already exists; otherwise a new
				// custom textarea question named "Google Checkout info" is created.
				if (payment.getQuestionId() != null) {
					infoQuestion = manager.getQuestion(payment.getQuestionId());
				} else {
					QuestionFactory factory = QuestionFactory.getFactory("custom_textarea");
					infoQuestion = factory.createQuestion("Google Checkout info");
					// The new question is added to the collection just for the save, then removed
					// from the in-memory collection; its id is read only after the save.
					manager.setNextTypeIdForCustomQuestion(infoQuestion);
					questions.addQuestion(infoQuestion);
					manager.save(questions);
					questions.removeQuestion(infoQuestion);
					payment.setQuestionId(infoQuestion.getId());
					provider.savePaymentParameters(payment);
				}
				
				// questions.size() is read after any temporary info question was removed from the
				// collection again.
				order.addAnswer(new OrderAnswer(infoQuestion, buff.toString(), questions.size()));
			}
		}
	}

	/**
	 * Adds an entry only for fields that are not null. The street entry is always added and is ""
	 * when both address lines are empty, while any other field holding "" still gets an entry.
	 */
	private Map<Long, QA> getAnswerMap(Address address) {
		Map<Long, QA> map = new HashMap<Long, QA>();
		if (address.getContactName() != null) {
			map.put(SurnameQuestion.TYPE_ID, new QA("Contact name", address.getContactName()));
		}
		if (address.getCompanyName() != null) {
			map.put(CompanyQuestion.TYPE_ID, new QA("Company name", address.getCompanyName()));
		}
		map.put(StreetQuestion.TYPE_ID, new QA("Address", getStreetAddress(address)));
		if (address.getPostalCode() != null) {
			map.put(PostalCodeQuestion.TYPE_ID, new QA("Postal code", address.getPostalCode()));
		}
		if (address.getCity() != null) {
			map.put(CityQuestion.TYPE_ID, new QA("City", address.getCity()));
		}
		if (address.getEmail() != null) {
			map.put(EMailQuestion.TYPE_ID, new QA("Email", address.getEmail()));
		}
		if (address.getPhone() != null) {
			map.put(PhoneQuestion.TYPE_ID, new QA("Phone", address.getPhone()));
		}
		if (address.getFax() != null) {
			map.put(FaxQuestion.TYPE_ID, new QA("Fax", address.getFax()));
		}
		if (address.getRegion() != null) {
			map.put(StateQuestion.TYPE_ID, new QA("State", address.getRegion()));
		}
		if (address.getCountryCode() != null) {
			map.put(CountryQuestion.TYPE_ID, new QA("Country code", address.getCountryCode()));
		}
		
		return map;
	}

	/**
	 * Builds a street address from Address.address1 and Address.address2
	 */
	private String getStreetAddress(Address defaultAddress) {
		String street = "";
		// A line counts only if it is non-null and non-empty. "1 Main St" and "Apt 2" give "1 Main
		// St\nApt 2", only "Apt 2" gives "Apt 2", and neither gives "".
		boolean address1Ok = defaultAddress.getAddress1() != null && defaultAddress.getAddress1().length() > 0;
		boolean address2Ok = defaultAddress.getAddress2() != null && defaultAddress.getAddress2().length() > 0;
		if (address1Ok && address2Ok) {
			street = defaultAddress.getAddress1() + "\n" + defaultAddress.getAddress2();
		} else if (address1Ok) {
			street = defaultAddress.getAddress1();
		} else if (address2Ok) {
			street = defaultAddress.getAddress2();
		}
		return street;
	}
}
