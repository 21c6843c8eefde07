/*
 * Groups the order and customer start-number questions into one installer step with key
 * "startnumber". ORDER_QUESTION and CUSTOMER_QUESTION are indexes into the questions array, so
 * they must match its order.
 */
package jalnotia.workspace.installer2.startnumber;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class StartNumberStep extends Step {
    private static final String STEP_KEY = "startnumber";
    private Question[] questions = new Question[] { new OrderStartNumberQuestion(this),
						    new CustomerStartNumberQuestion(this) };
    public static final int ORDER_QUESTION = 0;
    public static final int CUSTOMER_QUESTION = 1;
    
    public StartNumberStep(Installer installer) {
        super(installer);
    }
    
    
    public Question[] getQuestions() {
        return questions;
    }

    
    public String getStepKey() {
        return STEP_KEY;
    }
}
