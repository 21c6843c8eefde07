/*
 * Maps the answer elements of an imported order onto question answers, keyed by question type id.
 * On element start it takes a snapshot of the order's current answers by type. Each incoming
 * answer reuses and removes the matching snapshot entry, or creates a new answer for a known order
 * question. On element end, unless the update is additive, any snapshot answers left unmatched are
 * removed from the order. The order questions are loaded once in the constructor, so one instance
 * serves the whole import.
 */
package jalnotia.openinterface.orders;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import jalnotia.openinterface.ImportResult;
import jalnotia.orders.Order;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.CollectionFactory;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class VersionedAnswerFactory implements ObjectFactory, CollectionFactory, ElementListener {
	
	private ImportResult result;
	/**
	 * Holds the order questions by type id, loaded once. A type missing from this map cannot get a
	 * new answer.
	 */
	private Map<Long, Question> questions;
	/**
	 * Holds the answers of the current order that no incoming element has matched yet.
	 */
	private Map<Long, OrderAnswer> oldAnswers;
	private boolean additiveAnswerUpdate;
	
	VersionedAnswerFactory(ImportResult result) {
		this.result = result;
		oldAnswers = new HashMap<Long, OrderAnswer>();
		questions = new HashMap<Long, Question>();
		
		QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		for (Question q : manager.getOrderQuestions()) {
			questions.put(q.getTypeId(), q);
		}
	}

    public void setAdditiveAnswerUpdate(boolean additiveAnswerUpdate) {
        this.additiveAnswerUpdate = additiveAnswerUpdate;
    }

    public void startElement(String elementName, Map attributes, ObjectContainer parent) {
		Order order = (Order)parent.getObject();
		// Clearing is needed because the map is reused for each order of one import. If two
		// answers share a type, the later one overwrites the earlier.
		oldAnswers.clear();
		for (OrderAnswer answer : order) {
			oldAnswers.put(answer.getQuestion().getTypeId(), answer);
		}
	}
	
	public Object getCollectionInstance(ObjectContainer parent, Attributes attr) {
		Order order = (Order)parent.getObject();
		// Additive mode starts from a copy of the existing answers, whereas replace mode starts
		// from an empty collection.
		if (additiveAnswerUpdate) {
			Set<OrderAnswer> answers = new HashSet<OrderAnswer>();
		    for (OrderAnswer answer : order) {
		        answers.add(answer);
            }
			return answers;
			
		} else {
			return new HashSet();
		}
	}

	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {
		OrderAnswer answer = null;
		Long qt = (Long)attributes.get("questionType");
		if (qt == null) {
			result.addWarning("answer elements must have questionType attribute!");
			return null;
		}
		// search old answers for an answer that uses given question type
		answer = oldAnswers.remove(qt);
		if (answer != null) {
		    ObjectContainer container = new ObjectContainer(answer);
		    // In additive mode the reused answer is already in the collection, so it is not added
		    // again.
		    container.setAddToCollectionEnabled(!additiveAnswerUpdate);
			return container;
		}
		
		Question q = questions.get(qt);
		if (q == null) {
			result.addWarning("No order question with question type " + qt.intValue() + " has been defined for this organization.");
			return null;
		}
		// The new answer starts with an empty value and is attached to the order immediately.
		answer = new OrderAnswer(q, "");
		((Order)parent.getObject()).addAnswer(answer);
		return new ObjectContainer(answer);
	}
	
	public void endElement(String elementName, ObjectContainer parent) {
		Order order = (Order)parent.getObject();
		// Whatever remains unmatched is dropped from the order. For example, with old answers for
		// types 1 and 2 and XML giving only type 1, the type 2 answer is removed.
		if (!additiveAnswerUpdate) {
		    for (OrderAnswer removedAnswer : oldAnswers.values()) {
		        order.removeAnswer(removedAnswer);
		    }
		}
	}
	
	public void saveObject(Object object) throws Exception {
	}

}
