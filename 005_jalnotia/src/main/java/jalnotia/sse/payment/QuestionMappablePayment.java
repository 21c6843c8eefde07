package jalnotia.sse.payment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ecs.html.Form;
import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Payments extending this class can map payment parameters to order questions; the answers to the mapped questions
 * are filled in as hidden fields when building the payment form.
 */
public abstract class QuestionMappablePayment extends Payment {

	private static final Logger logger = Logger.getLogger(QuestionMappablePayment.class);

	/**
	 * This initializer runs before the subclass constructor and its field initializers, so
	 * getMappableParameters() must not rely on subclass fields.
	 */
	List<String> mappableParameters = getMappableParameters();

	/**
	 * mapOutParamToQuestion fills both maps together, so each maps the other's keys back.
	 */
	HashMap<String, String> questionToParamMap = new HashMap<String, String>();

	HashMap<String, String> paramToQuestionMap = new HashMap<String, String>();

	/**
	 * Hidden fields are joined with "&" and no hash key is added; this instance is shared by all
	 * payments of this type.
	 */
	private static ParameterTool parameterTool = new ParameterTool() {
		@Override
		public String getHashSeparator(boolean isLast) {
			return "&";
		}

		@Override
		public void addHashKey(List hashParameters) {
			// no hash key is added
		}
	};

	@Override
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
		HashMap<String, String> formParams = new LinkedHashMap<String, String>();

		OrderSession os = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
		// transaction.getOrderId() must parse as a long, or NumberFormatException is thrown.
		Order o = os.loadOrderByOrderNumber(Long.parseLong(transaction.getOrderId()));
		QuestionManager qmanager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		List<Question> questions = qmanager.getOrderQuestions();
		// Field order follows the HashMap's iteration order, not the order of mapping.
		for (String param : paramToQuestionMap.keySet()) { // go through the
			// mapped parameters
			String questionName = paramToQuestionMap.get(param);
			for (Question q : questions) {
				// The first question with a matching input name wins; a parameter whose question
				// is not found gets no hidden field.
				if (q.getInputName().equals(questionName)) {
					OrderAnswer answer = o.getAnswer(q);
					String answerText = answer.getValue();
					formParams.put(param, answerText);
					break;
				}
			}
		}
		Form form = new Form();
		parameterTool.addHiddenFields(formParams, form);

		return form;
	}

	/**
	 * map-outs the payment parameter to the designated question.
	 *
	 * @param param
	 *            - the payment gateway parameter (e.g amount, currency etc.)
	 * @param question
	 *            - question as designated on the webpage form
	 */
	public void mapOutParamToQuestion(String param, String question) {
		// Parameters not in mappableParameters are logged and left unmapped.
		if (mappableParameters.contains(param)) // only mappable parameters
			// are accepted
		{
			questionToParamMap.put(question, param);
			paramToQuestionMap.put(param, question);
			// The mapping is also written into getParameters(), with the question name as the
			// value.
			getParameters().put(param, question); // add it to the parametermap
		}
		else {
			logger.warn("Attempted to map a parameter (" + param + ")that was not designated as a mappable parameter");
		}
	}

	public String getParamForQuestion(String question) {
		return questionToParamMap.get(question);
	}

	public String getQuestionForParam(String param) {
		return paramToQuestionMap.get(param);
	}

	/**
	 * @return returns the parameters which a specific payment gateway awaits to
	 *         know which value come from the webpage forms.
	 */
	public List<String> getQuestionMappableParameters() {
		return mappableParameters;
	}

	public Question getMappedQuestionByParam(String param) {
		QuestionManager qmanager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		List<Question> orderQuestions = qmanager.getOrderQuestions();
		String questionInputName = paramToQuestionMap.get(param);
		for (Question question : orderQuestions) {
			if (question.getInputName().equals(questionInputName)) {
				return question;
			}
		}
		// Also reached when param has no mapped question.
		return null; // if nothing is found

	}

	public boolean isMappableField(String parameter) {
		return mappableParameters.contains(parameter);
	}

	/**
	 *
	 * @return the list of parameters which can be designated in the payment
	 *         gateways as values which are retrieved from question answers
	 */
	public abstract List<String> getMappableParameters();

	@Override
	public void setParameters(Map<String, String> parameters) {
		// Mappable fields are mapped before the whole map is handed to the superclass.
		for (String field : parameters.keySet()) {
			if (isMappableField(field)) {
				String question = parameters.get(field);
				mapOutParamToQuestion(field, question);
			}
		}
		super.setParameters(parameters);
	}
}
