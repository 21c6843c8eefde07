/*
 * Sets the string members of a LoginInfo that already exists, once deferred SOAP values resolve.
 * The deserializer passes the object in through setInstance. setMember then routes each value by
 * its index to the setter on that object. construct and initialize do nothing, because the
 * instance is created before any member is read.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class LoginInfo__OpenInterface__SOAPBuilder implements
														 SOAPInstanceBuilder {

	private LoginInfo _instance;
	private String database;
	private String password;
	private String userName;

	/**
	 * Indices 0 to 2 must equal the literals that the serializer passes to registerWithMemberState
	 * for database, password and userName.
	 */
	private static final int myDATABASE_INDEX = 0;
	private static final int myPASSWORD_INDEX = 1;
	private static final int myUSERNAME_INDEX = 2;

	public void setDatabase(String value) {
		this.database = value;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	/**
	 * Each of the three indices returns the same gate value, and any other index throws
	 * IllegalArgumentException.
	 */
	public int memberGateType(int memberIndex) {
		switch (memberIndex) {
			case myDATABASE_INDEX :
				return 6;
			case myPASSWORD_INDEX :
				return 6;
			case myUSERNAME_INDEX :
				return 6;
			default :
				throw new IllegalArgumentException();
		}
	}

	public void construct() {
	}

	/**
	 * setInstance must be called first, or _instance is null here. Runtime exceptions, including a
	 * failed String cast, pass through unchanged, and any other exception is wrapped in a
	 * DeserializationException.
	 */
	public void setMember(int memberIndex, Object value) {
		try {
			switch (memberIndex) {
				case myDATABASE_INDEX :
					{
						_instance.setDatabase((String) value);
						break;
					}
				case myPASSWORD_INDEX :
					{
						_instance.setPassword((String) value);
						break;
					}
				case myUSERNAME_INDEX :
					{
						_instance.setUserName((String) value);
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
		_instance = (LoginInfo) obj;
	}

	public Object getInstance() {
		return _instance;
	}
}
