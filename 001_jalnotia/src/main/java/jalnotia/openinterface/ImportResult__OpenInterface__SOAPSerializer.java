/*
 * Converts an ImportResult to and from SOAP-encoded XML as four unqualified child elements, each
 * holding a list. initialize must run first to fetch the shared list serializer from the registry.
 * doDeserialize reads the children in a fixed order and sets each finished list directly. When a
 * list is still pending, it registers an ImportResult__OpenInterface__SOAPBuilder to set that list
 * later by index, and it returns the deserialization state instead of the instance.
 * doSerializeInstance writes the four lists in the same order.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalEncodingConstants;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import java.util.List;

import javax.xml.namespace.QName;

public class ImportResult__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements
																	 Initializable {

	/**
	 * The empty namespace makes the member elements unqualified, so incoming elements match only
	 * if they carry no namespace.
	 */
	private final static QName ns1_insertedIds_QNAME = new QName("", "insertedIds");
	private final static QName ns5_list_TYPE_QNAME = InternalEncodingConstants.QNAME_TYPE_LIST;
	/**
	 * Stays null until initialize runs, and every list member goes through this one serializer in
	 * both directions.
	 */
	private CombinedSerializer ns5_myns5_list__CollectionInterfaceSerializer;
	private final static QName ns1_removedIds_QNAME = new QName("", "removedIds");
	private final static QName ns1_updatedIds_QNAME = new QName("", "updatedIds");
	private final static QName ns1_warnings_QNAME = new QName("", "warnings");

	private static final int myINSERTEDIDS_INDEX = 0;
	private static final int myREMOVEDIDS_INDEX = 1;
	private static final int myUPDATEDIDS_INDEX = 2;
	private static final int myWARNINGS_INDEX = 3;

	public ImportResult__OpenInterface__SOAPSerializer(
		QName name,
		boolean encodeType,
		boolean isNullable,
		String encodingStyle) {
		super(name, encodeType, isNullable, encodingStyle);
	}

	/**
	 * Looks up the serializer for java.util.List under the SOAP encoding style. Deserializing or
	 * serializing before this call fails on the null field.
	 */
	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		ns5_myns5_list__CollectionInterfaceSerializer = (CombinedSerializer) registry.getSerializer(
			"http://schemas.xmlsoap.org/soap/encoding/",
            List.class,
            ns5_list_TYPE_QNAME);
	}

	public Object doDeserialize(
		SOAPDeserializationState state,
		XMLReader reader,
		SOAPDeserializationContext context)
		throws Exception {

		// Created up front so that finished members can be set directly and pending ones can be
		// registered against the same object.
		ImportResult instance = new ImportResult();
		ImportResult__OpenInterface__SOAPBuilder builder = null;
		boolean isComplete = true;
		QName elementName;

		// Moves onto the first child element. Each matched block below advances past its own
		// element, so the next check sees the following sibling.
		reader.nextElementContent();
		elementName = reader.getName();
		// Members are optional but must arrive in this order. If warnings came before insertedIds,
		// for example, insertedIds would go unmatched and the END check below would reject the
		// reader position.
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_insertedIds_QNAME)) {
			Object member =
				ns5_myns5_list__CollectionInterfaceSerializer.deserialize(
					ns1_insertedIds_QNAME,
					reader,
					context);
			// A state object means the list refers to data that has not been read yet. The builder
			// is created once and shared by every pending member.
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new ImportResult__OpenInterface__SOAPBuilder();
				}
				// The literal 0 must match the builder's insertedIds index, just as 1, 2 and 3
				// below match removedIds, updatedIds and warnings.
				state = registerWithMemberState(instance, state, member, 0, builder);
				isComplete = false;
			} else {
				instance.setInsertedIds((List) member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_removedIds_QNAME)) {
			Object member =
				ns5_myns5_list__CollectionInterfaceSerializer.deserialize(
					ns1_removedIds_QNAME,
					reader,
					context);
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new ImportResult__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 1, builder);
				isComplete = false;
			} else {
				instance.setRemovedIds((List) member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_updatedIds_QNAME)) {
			Object member =
				ns5_myns5_list__CollectionInterfaceSerializer.deserialize(
					ns1_updatedIds_QNAME,
					reader,
					context);
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new ImportResult__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 2, builder);
				isComplete = false;
			} else {
				instance.setUpdatedIds((List) member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_warnings_QNAME)) {
			Object member =
				ns5_myns5_list__CollectionInterfaceSerializer.deserialize(
					ns1_warnings_QNAME,
					reader,
					context);
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new ImportResult__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 3, builder);
				isComplete = false;
			} else {
				instance.setWarnings((List) member);
			}
			reader.nextElementContent();
		}
		// Fails unless the reader now sits on the closing tag of the ImportResult element.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		// Returning the state lets the framework finish the instance through the builder once the
		// pending lists are resolved.
		if (isComplete) {
			return (Object) instance;
		} else {
			return state;
		}
	}
	public void doSerializeAttributes(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		ImportResult instance = (ImportResult) obj;

	}

	public void doSerializeInstance(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		ImportResult instance = (ImportResult) obj;

		// Writes the elements in the order that doDeserialize reads them, so this output reads
		// back into the same members.
		ns5_myns5_list__CollectionInterfaceSerializer.serialize(
			instance.getInsertedIds(),
			ns1_insertedIds_QNAME,
			null,
			writer,
			context);

		ns5_myns5_list__CollectionInterfaceSerializer.serialize(
			instance.getRemovedIds(),
			ns1_removedIds_QNAME,
			null,
			writer,
			context);

		ns5_myns5_list__CollectionInterfaceSerializer.serialize(
			instance.getUpdatedIds(),
			ns1_updatedIds_QNAME,
			null,
			writer,
			context);

		ns5_myns5_list__CollectionInterfaceSerializer.serialize(
			instance.getWarnings(),
			ns1_warnings_QNAME,
			null,
			writer,
			context);

	}

}
