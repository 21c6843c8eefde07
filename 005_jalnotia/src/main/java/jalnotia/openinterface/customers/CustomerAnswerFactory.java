/*
 * Builds the answer objects for the XML unmarshaller, attaching each one to the customer adapter
 * held by the parent container. The constructor takes a one-time snapshot of the customer-enabled
 * questions, mapping type id to label, so questions added later are not seen by this instance.
 * getObjectInstance reuses an answer already on that customer for the same question type, or
 * creates a new one labelled from the snapshot and rejects types missing from it.
 */
package jalnotia.openinterface.customers;

import java.util.HashMap;
import java.util.Map;

import jalnotia.openinterface.customers.adapters.CustomerAdapter;
import jalnotia.openinterface.customers.adapters.CustomerAnswerAdapter;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

/**
 * This class is used by Unmarshaller.<br>
 * Will create CustomerAnswerAdapter from XML field.
 *
 */
@SuppressWarnings("rawtypes")
public class CustomerAnswerFactory implements ObjectFactory {


    /**
     * Keyed by question type id. If two enabled questions share a type id, the later label
     * overwrites the earlier one.
     */
    private Map<Long, String> questions;

    public CustomerAnswerFactory(){

    	questions = new HashMap<Long, String>();

    	QuestionCollection allQuestions = ManagerFactoryLocator.getManagerFactory().getQuestionManager().getQuestions();
    	for(Question question : allQuestions) {
    		if(question.isCustomerEnabled()) {
    			questions.put(question.getTypeId(), question.getLabel());
    		}
		}
    }

    @Override
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attrs) throws UnmarshallingException {

    	CustomerAdapter adapter = (CustomerAdapter) parent.getObject();

        try
        {
            // The attribute must already be a Long. Any other type throws ClassCastException,
            // which the catch below wraps.
            Long qtObj = (Long) attrs.get("questionType");

            if(qtObj == null) {

            	// This is thrown inside the try block, so callers receive it as the cause of the
            	// generic exception from the catch below.
            	throw new UnmarshallingException("Question type must be defined for answers!");
            }

            CustomerAnswerAdapter answer = null;

            /** Check if answer object for the same question type has already been created **/
            for(CustomerAnswerAdapter existingAnswer : adapter.getAnswers()) {

            	// Compared by value, because two Long objects with equal values need not be the
            	// same reference.
            	if(existingAnswer.getQuestionType().longValue() == qtObj.longValue()) {

            		answer = existingAnswer;
            		break;

            	}
            }

            /** If we did not find existing answer adapter, create a new one **/
            if(answer == null) {

            	answer = new CustomerAnswerAdapter();

            	/** Check if a question of that type exists **/
            	if(questions.containsKey(qtObj)) {

            		answer.setQuestionType(qtObj);
            		answer.setQuestion(questions.get(qtObj));
            	}
            	else {

            		throw new UnmarshallingException("No question with question type " + qtObj.toString());
            	}
            }

            // A reused answer is returned without being checked again against the question
            // snapshot.
            return new ObjectContainer(answer, true, true, true);

        } catch (Exception e) {
            // Catches every exception, including the UnmarshallingExceptions thrown above, so the
            // specific message is always reached through getCause().
            throw new UnmarshallingException("Exception in CustomerAnswerFactory", e);
        }
    }

    @Override
	public void saveObject(Object object) throws Exception {

    }
}
