/*
 * Holds the message of an IteratorClosedException while that message is still pending during SOAP
 * deserialization, then builds the exception from it. The message goes into the constructor, so
 * the builder keeps the value in its own field. Only construct creates the instance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class IteratorClosedException__OpenInterface__SOAPBuilder implements
																	  SOAPInstanceBuilder {

	private IteratorClosedException _instance;
	private String message;

	private static final int myMESSAGE_INDEX = 0;

	public IteratorClosedException__OpenInterface__SOAPBuilder() {
	}

	public IteratorClosedException__OpenInterface__SOAPBuilder(String message) {
		this.message = message;
	}

	public void setMessage(String value) {
		this.message = value;
	}

	/**
	 * The single message index returns its gate value, and any other index throws
	 * IllegalArgumentException.
	 */
	public int memberGateType(int memberIndex) {
		switch (memberIndex) {
			case myMESSAGE_INDEX :
				return 9;
			default :
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Uses whatever message has been set by this point, which is still null if no setMember or
	 * setMessage call came first.
	 */
	public void construct() {
		_instance = new IteratorClosedException(message);
	}

	/**
	 * Stores the value on the builder rather than on _instance, which may not exist yet. Runtime
	 * exceptions pass through, and any other exception is wrapped in a DeserializationException.
	 */
	public void setMember(int memberIndex, Object value) {
		try {
			switch (memberIndex) {
				case myMESSAGE_INDEX :
					{
						setMessage((String) value);
						break;
					}
				default :
					throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializationException(
				new LocalizableExceptionAdapter(e));
		}
	}

	public void initialize() {
	}

	public void setInstance(Object obj) {
		_instance = (IteratorClosedException) obj;
	}

	public Object getInstance() {
		return _instance;
	}
}
