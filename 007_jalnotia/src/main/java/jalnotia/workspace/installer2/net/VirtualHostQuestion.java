package jalnotia.workspace.installer2.net;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Yes/no question, first in NetStep's array at VIRTUALHOST_QUESTION. It never offers to reuse a
 * previous answer.
 */
public class VirtualHostQuestion extends Question
{
    private static final String QUESTION_KEY = "virtualhost";
    
    public VirtualHostQuestion( Step step )
    {
        super( step );
    }
    
    /**
     * @see jalnotia.workspace.installer2.Question#getQuestionKey()
     */
    public String getQuestionKey()
    {
        return QUESTION_KEY;
    }

    /**
     * Returns whether this question can be answered with only yes or no.
     *
     * @return whether this question can be answered with only yes or no
     */
    public boolean isYesNoQuestion()
    {
        return true;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#askUsePrevious()
     */
    public boolean askUsePrevious()
    {
        return false;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#getAnswerType()
     */
    public int getAnswerType()
    {
        return Installer.ANSWER_TYPE_ORGANIZATION;
    }
}
