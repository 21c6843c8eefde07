/*
 * Fills in an openHQLIterator request struct whose members get resolved after the struct itself
 * was created. setInstance must come first, since setMember writes each member straight into that
 * struct rather than into this builder's own fields, and getInstance returns the same struct.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * Completes an openHQLIterator request once its forward-referenced members resolve. Index 0 maps to
 * LoginInfo_1 and index 1 to String_2.
 */
public class OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
	/**
	 * Set only by setInstance; setMember dereferences it.
	 */
	private OpenInterfaceIF_openHQLIterator_RequestStruct _instance;
	private LoginInfo LoginInfo_1;
	private String String_2;
	private long long_3;
	private static final int LOGININFO_1_INDEX = 0;
	private static final int STRING_2_INDEX = 1;
	private static final int LONG_3_INDEX = 2;

	public void setLoginInfo_1(LoginInfo value) {
		LoginInfo_1 = value;
	}

	public void setString_2(String value) {
		String_2 = value;
	}

	public void setLong_3(long value) {
		long_3 = value;
	}

	/**
	 * Returns 6 for indices 0 and 1; any other index throws IllegalArgumentException.
	 */
	public int memberGateType(int i) {
		switch (i) {
			case LOGININFO_1_INDEX:
				return 6;
			case STRING_2_INDEX:
				return 6;
			default:
				throw new IllegalArgumentException();
		}
	}

	public void construct() {
	}

	/**
	 * A value of the wrong type fails the cast with ClassCastException, which is rethrown
	 * unchanged like every RuntimeException; only checked exceptions get wrapped in
	 * DeserializationException.
	 */
	public void setMember(int i, Object value) {
		try {
			switch (i) {
				case LOGININFO_1_INDEX:
					_instance.setLoginInfo_1((LoginInfo)value);
					break;
				case STRING_2_INDEX:
					_instance.setString_2((String)value);
					break;
				default:
					throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializationException(new LocalizableExceptionAdapter(e));
		}
	}

	public void initialize() {
	}

	public void setInstance(Object obj) {
		_instance = (OpenInterfaceIF_openHQLIterator_RequestStruct)obj;
	}

	public Object getInstance() {
		return _instance;
	}
}
