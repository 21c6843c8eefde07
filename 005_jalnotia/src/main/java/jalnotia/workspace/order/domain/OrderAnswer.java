/*
 * An answer that records the question version current when it is built, and reads the question,
 * label and type id back through that stored version instead of the question passed in.
 */
package jalnotia.workspace.order.domain;

import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionVersion;

public class OrderAnswer extends Answer {

    private QuestionVersion version;

    @SuppressWarnings("unused")
    protected OrderAnswer() {
    }

    public OrderAnswer(Question question, String value) {
        // Position is copied from the question; the three-argument constructor takes an explicit
        // one instead.
        super(value, question.getPosition());
        setVersion(question.getCurrentVersion());
    }
    
    public OrderAnswer(Question question, String value, int position) {
        super(value, position);
        setVersion(question.getCurrentVersion());
    }

    @Override
    public Question getQuestion() {
        // Every getter here goes through version, so it must be set before any of them is called.
        return getVersion().getQuestion();
    }
    
    public QuestionVersion getVersion() {
        return version;
    }
    
    public String getQuestionLabel() {
        return getVersion().getLabel();
    }
    
    public Long getQuestionTypeId() {
        return getVersion().getQuestion().getTypeId();
    }
    
    private void setVersion(QuestionVersion version) {
        this.version = version;
    }

}
