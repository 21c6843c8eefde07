/*
 * Supplies the start-number question for customers: its key is "customer", and its query reads the
 * next_customer_id value from the Options table.
 */
package jalnotia.workspace.installer2.startnumber;

import jalnotia.workspace.installer2.Step;

public class CustomerStartNumberQuestion extends StartNumberQuestion {
    private static final String QUESTION_KEY = "customer";

    
    public CustomerStartNumberQuestion(Step step) {
        super(step);
    }
    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    
    public String getOptionQuery() {
        return "SELECT Value FROM Options where Name='next_customer_id'";
    }
}
