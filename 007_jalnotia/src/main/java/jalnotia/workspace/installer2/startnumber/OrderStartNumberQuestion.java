/*
 * Supplies the start-number question for orders: its key is "order", and its query reads the
 * highest id in the Ordr table.
 */
package jalnotia.workspace.installer2.startnumber;

import jalnotia.workspace.installer2.Step;

public class OrderStartNumberQuestion extends StartNumberQuestion {
    private static final String QUESTION_KEY = "order";
    
    
    public OrderStartNumberQuestion(Step step) {
        super(step);
    }

    
    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    
    public String getOptionQuery() {
        return "SELECT MAX(id) FROM Ordr";
    }
}
