/*
 * Fills in the list members of an ImportResult that already exists, once deferred SOAP values
 * become available. The deserializer hands the object over through setInstance. setMember then
 * routes each resolved value by its index to the matching setter on that object. construct and
 * initialize do nothing, because the instance is created before any member is read.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.util.List;

public class ImportResult__OpenInterface__SOAPBuilder implements
														 SOAPInstanceBuilder {

	private ImportResult _instance;
	private List insertedIds;
	private List removedIds;
	private List updatedIds;
	private List warnings;

	/**
	 * Indices 0 to 3 must equal the literal member indices that the serializer passes to
	 * registerWithMemberState for insertedIds, removedIds, updatedIds and warnings.
	 */
	private static final int myINSERTEDIDS_INDEX = 0;
	private static final int myREMOVEDIDS_INDEX = 1;
	private static final int myUPDATEDIDS_INDEX = 2;
	private static final int myWARNINGS_INDEX = 3;

	public void setInsertedIds(List value) {
		this.insertedIds = value;
	}

	public void setRemovedIds(List value) {
		this.removedIds = value;
	}

	public void setUpdatedIds(List value) {
		this.updatedIds = value;
	}

	public void setWarnings(List value) {
		this.warnings = value;
	}

	/**
	 * All four members report the same gate value, and any other index throws
	 * IllegalArgumentException.
	 */
	public int memberGateType(int memberIndex) {
		switch (memberIndex) {
			case myINSERTEDIDS_INDEX :
				return 6;
			case myREMOVEDIDS_INDEX :
				return 6;
			case myUPDATEDIDS_INDEX :
				return 6;
			case myWARNINGS_INDEX :
				return 6;
			default :
				throw new IllegalArgumentException();
		}
	}

	public void construct() {
	}

	/**
	 * setInstance must be called first, or _instance is null here. Runtime exceptions, including a
	 * failed List cast, pass through unchanged, and any other exception is wrapped in a
	 * DeserializationException.
	 */
	public void setMember(int memberIndex, Object value) {
		try {
			switch (memberIndex) {
				case myINSERTEDIDS_INDEX :
					{
						_instance.setInsertedIds((List) value);
						break;
					}
				case myREMOVEDIDS_INDEX :
					{
						_instance.setRemovedIds((List) value);
						break;
					}
				case myUPDATEDIDS_INDEX :
					{
						_instance.setUpdatedIds((List) value);
						break;
					}
				case myWARNINGS_INDEX :
					{
						_instance.setWarnings((List) value);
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
		_instance = (ImportResult) obj;
	}

	public Object getInstance() {
		return _instance;
	}
}
