/*
 * Handles a reorder request whose elements[] lists old question positions in their new order; it
 * moves the question at the first out-of-place entry by the computed offset and saves the
 * collection.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ReorderQuestionAction extends Action {
	@Override
	public ActionResult perform(Form form, HttpServletRequest request) {
		int expected = -1;
		int actual = -1;
		int diff = 0;
		
		if (request.getParameterValues(PARAM_ELEMENTS) == null 
				|| request.getParameterValues(PARAM_ELEMENTS).equals("")) {	
			return ActionResult.FAILURE;
		} 
	
		// An entry passes if it equals its index or the index plus one. For [2, 0, 1], index 0
		// holds 2, so diff is -2 and position 2 moves up two. For [1, 2, 0], index 2 holds 0, so
		// diff is 2 and position 0 moves down two. If all entries pass, diff stays 0 and the last
		// entry's question moves by zero.
		for (String questionIdStr : request.getParameterValues(PARAM_ELEMENTS)) {
			expected++; //Keeps track of what index we expect
			actual = Integer.parseInt(questionIdStr); //Saves the actual index
									
			if (actual < expected || actual > expected + 1) {
				diff = (expected - actual);
				break;
			}
		}
		
		// Move the question at the first out-of-place position by the found offset.
		QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		QuestionCollection questionCollection = manager.getQuestions();
		Question questionToMove = questionCollection.getQuestionByPosition(actual);
		questionCollection.moveQuestion(questionToMove, diff);
		manager.save(questionCollection);						
		return ActionResult.SUCCESS;
	}
	private static final String PARAM_ELEMENTS = "elements[]";
}
