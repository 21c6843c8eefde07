/*
 * Fills in invokeEvent request members whose values were resolved after the request struct was
 * created. The struct is handed over through setInstance, then setMember is called with an index
 * from 0 to 2 for each late member and writes the value straight into that struct.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPBuilder
		implements SOAPInstanceBuilder {
	private OpenInterfaceIF_invokeEvent_RequestStruct _instance;
	private LoginInfo LoginInfo_1;
	private String String_2;
	private Object Object_3;

	/**
	 * These indexes are shared by memberGateType and setMember; any other index makes both throw
	 * IllegalArgumentException.
	 */
	private static final int myLOGININFO_1_INDEX = 0;
	private static final int mySTRING_2_INDEX = 1;
	private static final int myOBJECT_3_INDEX = 2;

	public void setLoginInfo_1(LoginInfo LoginInfo_1) {
		this.LoginInfo_1 = LoginInfo_1;
	}

	public void setString_2(String String_2) {
		this.String_2 = String_2;
	}

	public void setObject_3(Object Object_3) {
		this.Object_3 = Object_3;
	}

	/**
	 * Returns the same value for each of the three valid indexes.
	 */
	public int memberGateType(int memberIndex) {
		switch (memberIndex) {
		case myLOGININFO_1_INDEX:
			return 6;
		case mySTRING_2_INDEX:
			return 6;
		case myOBJECT_3_INDEX:
			return 6;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void construct() {

	}

	/**
	 * setInstance must be called first, because each case writes through _instance. Runtime
	 * exceptions, including a ClassCastException from a member of the wrong type, pass through
	 * unchanged, and checked exceptions are wrapped in DeserializationException.
	 */
	public void setMember(int memberIndex, Object member) {
		try {
			switch (memberIndex) {
			case myLOGININFO_1_INDEX:
				_instance.setLoginInfo_1((LoginInfo) member);
				break;
			case mySTRING_2_INDEX:
				_instance.setString_2((String) member);
				break;
			case myOBJECT_3_INDEX:
				// No cast here, so a member of any type is accepted.
				_instance.setObject_3(member);
				break;
			default:
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializationException(new LocalizableExceptionAdapter(
					e));
		}
	}

	public void initialize() {

	}

	public void setInstance(Object instance) {
		this._instance = (OpenInterfaceIF_invokeEvent_RequestStruct) instance;
	}

	public Object getInstance() {
		return _instance;
	}
}
