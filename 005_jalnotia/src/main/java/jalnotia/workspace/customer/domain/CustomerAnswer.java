package jalnotia.workspace.customer.domain;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;

/** Answer to a Question on the collection information sheet in the Customer entity. */
public class CustomerAnswer extends Answer {
	
	private final static Logger logger = Logger.getLogger(CustomerAnswer.class);

	/** The Customer Question this is an answer to. */
	private Question question;
	
	/**
	 * Don't instantiate manually.
	 */
	protected CustomerAnswer() {
	}
	
	/**
	 * Creates a new Answer, but does not add it to any AnswerCollection. The
	 * position of the created CustomerAnswer is set to be the position of the
	 * Question.
	 * 
	 * @param question the Question this is an answer to
	 * @param value the value of the Answer
	 */
	public CustomerAnswer(final Question question, final String value) {
		super(value, question.getPosition());
		this.setQuestion(question);
	}
	
	/**
	 * Creates a new Answer, but does not add it to any AnswerCollection.
	 *
	 * @param question the Question this is an answer to
	 * @param value the value of the Answer
	 * @param position the position of the Answer
	 */
	public CustomerAnswer(final Question question, final String value, final int position) {
		super(value, position);
		this.setQuestion(question);
	}

	/** The Question this is an answer to. */
	@Override
	public Question getQuestion() {
		return this.question;
	}
	
	/** Internal setter for the Question. */
	private void setQuestion(final Question question) {
		if (question == null) {
			String msg = "The Question cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.question = question;
	}

}
