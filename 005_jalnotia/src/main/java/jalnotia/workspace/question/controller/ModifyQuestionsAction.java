/*
 * Loads an order's answers and, for each question that takes part in matching, turns matching on
 * if the form lists its id and off otherwise.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.AnswerCollection;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for modifying questions.
 */
public class ModifyQuestionsAction extends Action<QuestionsForm>
{


    /**
     * Constructor for ModifyQuestionsAction.
     */
    public ModifyQuestionsAction()
    {
    }


    @Override
    public ActionResult perform(QuestionsForm form, HttpServletRequest request)
    {
        OrderSession manager = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        AnswerCollection<?> answerCollection = manager.loadOrder(form.getOrderId());
        for(Answer answer : answerCollection) {
            Question question = answer.getQuestion();
            // Questions not used in matching keep their setting untouched.
            if(!question.isUsedInMatching()) {
                continue;
            }
            // Example: with ids {3,7} selected, and answers for matching questions 3, 5 and 7,
            // questions 3 and 7 end enabled and 5 disabled.
            if(form.getQuestionIds().contains(question.getId())) {
                question.setUsedInMatchingEnabled(true);
            } else {
                question.setUsedInMatchingEnabled(false);
            }
        }
        return ActionResult.SUCCESS;
    }



}
