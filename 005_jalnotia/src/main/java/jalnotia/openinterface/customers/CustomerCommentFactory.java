package jalnotia.openinterface.customers;

import java.util.Map;

import jalnotia.openinterface.customers.adapters.CustomerAdapter;
import jalnotia.openinterface.customers.adapters.CustomerCommentAdapter;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

/**
 *
 * This class is used by Unmarshaller.<br>
 * Will create CustomerCommentAdapter from XML field.
 *
 */
@SuppressWarnings("rawtypes")
public class CustomerCommentFactory implements ObjectFactory
{
	/**
	 * Creator given to new comments whose element has no creator attribute.
	 */
	private String defaultCommentCreator;

	public CustomerCommentFactory(String defaultCommentCreator){
		this.defaultCommentCreator = defaultCommentCreator;
	}

	/**
	 * Will retrieve the CustomerAdapter from the parent container.
	 * If a comment with the same id is found, that is returned. Otherwise a new one
	 * is created.
	 *
	 * @see jalnotia.xml.binding.ObjectFactory#getObjectInstance(jalnotia.xml.binding.ObjectContainer, java.util.Map)
	 */
    @Override
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {

		CustomerAdapter adapter = (CustomerAdapter) parent.getObject();

		// Comments without an id, or whose id matches none of the customer's comments, always
		// become new comments.
		Long idObj = (Long) attributes.get("id");

		//check if comment already exists
		if( idObj != null && adapter.getComments() != null && adapter.getComments().size() > 0 ){

			for(CustomerCommentAdapter comment : adapter.getComments()){

				// Assumes every existing comment has a non-null id.
				if(comment.getId().longValue() == idObj.longValue()){
					return new ObjectContainer(comment, true, true, true);
				}
			}
		}

		//if not found, create new
		CustomerCommentAdapter comment = new CustomerCommentAdapter();
		// An explicit creator attribute wins over the default. Non-string values are turned into
		// text with toString.
		comment.setCreator(attributes.get("creator") == null ? this.defaultCommentCreator : attributes.get("creator").toString());
		return new ObjectContainer(comment, true, true, true);
	}

	/**
	 * Empty implementation. Nothing to do, as saving is handled by CustomerObjectFactory.
	 *
	 * @see jalnotia.xml.binding.ObjectFactory#saveObject(java.lang.Object)
	 */
	@Override
	public void saveObject(Object object) throws Exception
	{
	    //do nothing as saving is handled by CustomerObjectFactory
	}
}
