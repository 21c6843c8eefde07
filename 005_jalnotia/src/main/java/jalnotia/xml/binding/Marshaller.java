package jalnotia.xml.binding;

import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import jalnotia.xml.binding.mapping.Attribute;
import jalnotia.xml.binding.mapping.Characters;
import jalnotia.xml.binding.mapping.CollectionElement;
import jalnotia.xml.binding.mapping.DefaultMappings;
import jalnotia.xml.binding.mapping.Element;
import jalnotia.xml.binding.mapping.Mapping;

/**
 * Writes objects as XML using the same mappings as the Unmarshaller. Null values, values equal to
 * a field's ignore value and fields that are not marshalable or have no getter are left out.
 */
public class Marshaller {

	private static final String INDENT = "  ";

	private Map mappings;

	private boolean marshalSubclasses;

	public Marshaller(Map mappings) {
		this.mappings = mappings;
	}

	/**
	 * When set, an object of a class without a mapping is written with the mapping of its nearest
	 * mapped superclass, as for Hibernate proxies and subclasses of mapped classes.
	 */
	public void setMarshalSubclasses(boolean marshalSubclasses) {
		this.marshalSubclasses = marshalSubclasses;
	}

	/**
	 * Writes one object as the document element.
	 */
	public void marshal(Object object, Writer writer, boolean prettyPrint) throws Exception {
		marshal(Collections.singletonList(object).iterator(), null, null, writer, null, prettyPrint);
	}

	/**
	 * Writes the objects in a document, each with its mapping. Strings, numbers, booleans and dates
	 * without a mapping are written as an element named after their class with a "value"
	 * attribute, and the items of an Object[] one after another. The writer is flushed, not closed.
	 *
	 * @param objects the objects to write.
	 * @param rootElement the name of an element enclosing the objects, or null for none.
	 * @param rootAttributes the attributes of the root element by name, or null.
	 * @param writer where the document goes.
	 * @param context the context that converters are taken from, or null for a new one.
	 * @param prettyPrint whether each element starts on a new, indented line.
	 */
	public void marshal(Iterator objects, String rootElement, Map rootAttributes, Writer writer,
			OperationContext context, boolean prettyPrint) throws Exception {
		Output out = new Output(context != null ? context : new OperationContext(), prettyPrint);
		out.text.append("<?xml version=\"1.0\"?>");
		int depth = 0;
		if (rootElement != null) {
			out.newLine(0);
			out.text.append('<').append(rootElement);
			if (rootAttributes != null) {
				for (Iterator it = rootAttributes.entrySet().iterator(); it.hasNext();) {
					Map.Entry attribute = (Map.Entry) it.next();
					out.attribute(attribute.getKey().toString(), attribute.getValue().toString());
				}
			}
			out.text.append('>');
			depth = 1;
		}
		while (objects.hasNext()) {
			writeObject(out, objects.next(), depth);
			writer.write(out.text.toString());
			out.text.setLength(0);
		}
		if (rootElement != null) {
			out.newLine(0);
			out.text.append("</").append(rootElement).append('>');
		}
		writer.write(out.text.toString());
		writer.flush();
	}

	private void writeObject(Output out, Object object, int depth) throws Exception {
		if (object instanceof Object[]) {
			Object[] objects = (Object[]) object;
			for (int i = 0; i < objects.length; i++) {
				writeObject(out, objects[i], depth);
			}
			return;
		}
		Mapping mapping = findMapping(object.getClass());
		if (mapping == null) {
			mapping = (Mapping) DefaultMappings.getInstance().getMappings().get(object.getClass());
		}
		if (mapping == null) {
			throw new IllegalArgumentException("There is no mapping for " + object.getClass().getName());
		}
		writeElement(out, mapping.getXmlName(), mapping.getDefaultNameSpace(), mapping, object, depth);
	}

	private Mapping findMapping(Class type) {
		Mapping mapping = (Mapping) mappings.get(type);
		if (marshalSubclasses) {
			for (Class c = type.getSuperclass(); mapping == null && c != null; c = c.getSuperclass()) {
				mapping = (Mapping) mappings.get(c);
			}
		}
		return mapping;
	}

	/**
	 * Writes an element with the attributes, text and child elements that the definition reads
	 * from the object.
	 */
	private void writeElement(Output out, String name, String nameSpace, Element definition, Object object, int depth)
			throws Exception {
		out.newLine(depth);
		out.text.append('<').append(name);
		if (nameSpace != null) {
			out.attribute("xmlns", nameSpace);
		}
		for (Iterator it = definition.getAttributes().values().iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			if (attribute.isMarshalable() && attribute.isGettable()) {
				String value = attribute.convertToString(attribute.getValue(object), out.context);
				if (value != null) {
					out.attribute(attribute.getXmlName(), value);
				}
			}
		}
		String text = null;
		Characters characters = definition.getCharacters();
		if (characters != null && characters.isMarshalable() && characters.isGettable()) {
			text = characters.convertToString(characters.getValue(object), out.context);
		}
		int start = out.text.length();
		out.text.append('>');
		if (text != null) {
			out.escape(text, false);
		}
		int contentStart = out.text.length();
		writeChildren(out, definition, object, depth + 1);
		if (text == null && out.text.length() == contentStart) {
			out.text.setLength(start);
			out.text.append("/>");
		} else {
			if (out.text.length() > contentStart) {
				out.newLine(depth);
			}
			out.text.append("</").append(name).append('>');
		}
	}

	private void writeChildren(Output out, Element definition, Object object, int depth) throws Exception {
		for (Iterator it = definition.getElements().values().iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			if (!element.isMarshalable()) {
				continue;
			}
			if (element.getType() == null) {
				// A group element holds more fields of the same object.
				writeElement(out, element.getXmlName(), element.getDefaultNameSpace(), element, object, depth);
				continue;
			}
			if (!element.isGettable()) {
				continue;
			}
			Object value = element.getValue(object);
			if (value == null) {
				continue;
			}
			if (!(element instanceof CollectionElement)) {
				writeValue(out, element, value, null, depth);
			} else if (value instanceof Map) {
				for (Iterator items = ((Map) value).entrySet().iterator(); items.hasNext();) {
					Map.Entry item = (Map.Entry) items.next();
					writeValue(out, element, item.getValue(), item.getKey(), depth);
				}
			} else if (value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					writeValue(out, element, Array.get(value, i), null, depth);
				}
			} else {
				for (Iterator items = ((Collection) value).iterator(); items.hasNext();) {
					writeValue(out, element, items.next(), null, depth);
				}
			}
		}
	}

	/**
	 * Writes a value of an element: with its mapping if it has one, else as text. A leaf map item
	 * gets its key as the map-key attribute.
	 */
	private void writeValue(Output out, Element element, Object value, Object mapKey, int depth) throws Exception {
		if (value == null) {
			return;
		}
		Mapping mapping = findMapping(value.getClass());
		if (mapping == null) {
			mapping = (Mapping) mappings.get(element.getType());
		}
		String nameSpace = element.getDefaultNameSpace();
		if (mapping != null) {
			writeElement(out, element.getXmlName(), nameSpace != null ? nameSpace : mapping.getDefaultNameSpace(),
					mapping, value, depth);
			return;
		}
		String text = element.convertToString(value, out.context);
		if (text == null) {
			return;
		}
		out.newLine(depth);
		out.text.append('<').append(element.getXmlName());
		if (nameSpace != null) {
			out.attribute("xmlns", nameSpace);
		}
		if (mapKey != null && element.getMapKey() != null) {
			out.attribute(element.getMapKey(), mapKey.toString());
		}
		out.text.append('>');
		out.escape(text, false);
		out.text.append("</").append(element.getXmlName()).append('>');
	}

	/**
	 * The text being written, and how.
	 */
	private static class Output {

		private StringBuffer text = new StringBuffer();

		private OperationContext context;

		private boolean prettyPrint;

		Output(OperationContext context, boolean prettyPrint) {
			this.context = context;
			this.prettyPrint = prettyPrint;
		}

		void newLine(int depth) {
			if (prettyPrint) {
				text.append('\n');
				for (int i = 0; i < depth; i++) {
					text.append(INDENT);
				}
			}
		}

		void attribute(String name, String value) {
			text.append(' ').append(name).append("=\"");
			escape(value, true);
			text.append('"');
		}

		void escape(String value, boolean attribute) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
				case '&':
					text.append("&amp;");
					break;
				case '<':
					text.append("&lt;");
					break;
				case '>':
					text.append("&gt;");
					break;
				case '"':
					text.append(attribute ? "&quot;" : "\"");
					break;
				default:
					text.append(c);
				}
			}
		}
	}

}
