/*
 * Sets the ImportResult of an importProducts response struct when that value is resolved only
 * after the struct itself was built. The struct arrives through setInstance, and setMember writes
 * the value into it for index 0.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPBuilder
		implements SOAPInstanceBuilder {
	private OpenInterfaceIF_importProducts_ResponseStruct _instance;
	private ImportResult result;

	private static final int myRESULT_INDEX = 0;

	public void setResult(ImportResult result) {
		this.result = result;
	}

	public int memberGateType(int memberIndex) {
		switch (memberIndex) {
		case myRESULT_INDEX:
			return 6;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void construct() {

	}

	/**
	 * setInstance must be called first. Any index other than 0 throws IllegalArgumentException,
	 * runtime exceptions pass through unchanged, and checked ones are wrapped in
	 * DeserializationException.
	 */
	public void setMember(int memberIndex, Object member) {
		try {
			switch (memberIndex) {
			case myRESULT_INDEX:
				_instance.setResult((ImportResult) member);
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
		this._instance = (OpenInterfaceIF_importProducts_ResponseStruct) instance;
	}

	public Object getInstance() {
		return _instance;
	}
}
