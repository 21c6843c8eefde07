/*
 * Holds an answer's text and its position among its collection's answers; each subclass supplies
 * the Question it answers. The position is fixed at construction, since its setter is private.
 */
package jalnotia.workspace.question.domain;

import jalnotia.domain.AbstractIdentifiable;

/**
 * An answer to a Question, kept in an AnswerCollection (a customer or an order).
 */
public abstract class Answer extends AbstractIdentifiable {

    private int position;
    private String value;

    protected Answer() {
        super();
    }

    /**
     * The position decides where this answer appears when its AnswerCollection is iterated.
     */
    protected Answer(String value, int position) {
        this();
        setValue(value);
        setPosition(position);
    }

    public int getPosition() {
        return position;
    }

    public abstract Question getQuestion();

    public String getValue() {
        return value;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
