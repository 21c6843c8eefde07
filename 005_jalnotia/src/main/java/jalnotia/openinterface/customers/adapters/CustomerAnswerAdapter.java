package jalnotia.openinterface.customers.adapters;

/**
 * Flat form of a customer's answer: the question's type id and label, and the answer text.
 */
public class CustomerAnswerAdapter {

	private Long questionType;
	private String question;
	private String answer;

	public CustomerAnswerAdapter() {
	}

	public CustomerAnswerAdapter(Long questionType, String question, String answer) {
		this.questionType = questionType;
		this.question = question;
		this.answer = answer;
	}

	public Long getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Long questionType) {
		this.questionType = questionType;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
