package jalnotia.xml.binding.mapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;

/**
 * Reads mapping files into maps from the mapped classes to their {@link Mapping}s, as Unmarshaller
 * and Marshaller take them.
 * <p>
 * A mapping file holds <code>mapping</code> elements under a root element of any name:
 * <pre>
 * &lt;mappings&gt;
 *   &lt;mapping class="a.b.Order" name="order" factory="a.b.OrderFactory" namespace="urn:x"&gt;
 *     &lt;attribute name="id" property="orderNumber" type="java.lang.Long" id="true"/&gt;
 *     &lt;element name="status" property="status" type="a.b.OrderStatus"/&gt;
 *     &lt;element name="item" property="items" type="a.b.Item" collection="list"/&gt;
 *     &lt;element name="info"&gt; &lt;element name="note" property="note" type="string"/&gt; &lt;/element&gt;
 *   &lt;/mapping&gt;
 * &lt;/mappings&gt;
 * </pre>
 * <code>mapping</code>: <code>class</code> the mapped class; <code>name</code> its element name,
 * which also lets a root element of that name be unmarshalled; <code>factory</code> an
 * ObjectFactory class creating (and saving) the objects, else the no-argument constructor is
 * used; <code>namespace</code> written as xmlns on the element. It holds <code>attribute</code>,
 * <code>element</code> and at most one <code>characters</code> (the element's text).
 * <p>
 * All three take <code>property</code> (bean property, read through getX or isX, written through
 * setX taking exactly <code>type</code>), <code>getter</code>/<code>setter</code> (method names
 * used instead), <code>type</code> (<code>string</code>, <code>integer</code>, <code>long</code>,
 * <code>double</code>, <code>float</code>, <code>boolean</code>, <code>character</code> for the
 * primitive types, <code>class</code>, <code>date</code>, <code>list</code>, <code>set</code>,
 * <code>map</code>, <code>array</code>, or a class name), <code>converter</code> (a Converter
 * class; strings, characters, numbers, booleans and classes have default converters, other leaf
 * types need one), <code>ignore</code> (a value that is not written out),
 * <code>marshal="false"</code> and <code>unmarshal="false"</code>. <code>attribute</code> and
 * <code>element</code> take <code>name</code>, the XML name; <code>attribute</code> takes
 * <code>id="true"</code>: the value goes to the factory but is not set on factory-made objects.
 * <p>
 * An <code>element</code> whose type has a mapping holds an object with that mapping's content;
 * one whose type has none is a leaf whose text is the value; one without a type groups the
 * attributes, elements and characters nested in it, which belong to the enclosing object. It
 * also takes <code>listener</code> (an ElementListener class name), <code>namespace</code>,
 * <code>empty-value</code> (the value of a leaf without text) and <code>collection</code> (the
 * collection type, e.g. <code>list</code>, <code>set</code>, <code>map</code>,
 * <code>array</code>): then each occurrence is one item of <code>type</code>, and the filled
 * collection is set through the property when the enclosing element ends.
 * <code>map-key</code> names the item's attribute or child element whose value is the map key,
 * and <code>collection-factory</code> a CollectionFactory class giving the collection.
 */
public class MappingLoader {

	/**
	 * Reads the mappings of one file.
	 */
	public static Map loadMappings(InputStream in) throws IOException, UnmarshallingException {
		return new MappingLoader().load(in);
	}

	/**
	 * Reads the mappings of one file into the given map, replacing mappings of the same classes.
	 */
	public static void loadMappings(InputStream in, Map mappings) throws IOException, UnmarshallingException {
		mappings.putAll(new MappingLoader().load(in));
	}

	/**
	 * Reads the mappings of one file.
	 *
	 * @return the mappings by mapped class.
	 */
	public Map load(InputStream in) throws IOException, UnmarshallingException {
		ListObjectSink sink = new ListObjectSink();
		new Unmarshaller(createMetaMappings()).unmarshal(in, sink);
		Map mappings = new HashMap();
		for (Iterator it = sink.getList().iterator(); it.hasNext();) {
			Mapping mapping = (Mapping) it.next();
			try {
				init(mapping);
			} catch (Exception e) {
				throw new UnmarshallingException("Invalid mapping for " + mapping.getType(), e);
			}
			mappings.put(mapping.getType(), mapping);
		}
		return mappings;
	}

	private void init(Element element) throws Exception {
		element.init();
		for (Iterator it = element.getAttributes().values().iterator(); it.hasNext();) {
			((Field) it.next()).init();
		}
		if (element.getCharacters() != null) {
			element.getCharacters().init();
		}
		for (Iterator it = element.getElements().values().iterator(); it.hasNext();) {
			init((Element) it.next());
		}
	}

	/**
	 * The mappings of the mapping file format itself.
	 */
	private static Map createMetaMappings() {
		Map meta = new HashMap();

		Mapping mapping = new Mapping(Mapping.class, "mapping", null);
		addAttribute(mapping, "class", "type", Class.class);
		addAttribute(mapping, "name", "xmlName", String.class);
		addAttribute(mapping, "factory", "factoryClass", Class.class);
		addAttribute(mapping, "namespace", "defaultNameSpace", String.class);
		addChildren(mapping);
		meta.put(Mapping.class, mapping);

		Mapping element = new Mapping(Element.class, "element", ElementObjectFactory.class);
		addAttribute(element, "name", "xmlName", String.class);
		addFieldAttributes(element);
		addAttribute(element, "listener", "listenerClassString", String.class);
		addAttribute(element, "namespace", "defaultNameSpace", String.class);
		addAttribute(element, "empty-value", "emptyValueString", String.class);
		addAttribute(element, "collection", "collectionType", Class.class);
		addAttribute(element, "map-key", "mapKey", String.class);
		addAttribute(element, "collection-factory", "collectionFactoryClass", Class.class);
		addChildren(element);
		meta.put(Element.class, element);

		Mapping attribute = new Mapping(Attribute.class, "attribute", AttributeObjectFactory.class);
		addAttribute(attribute, "name", "xmlName", String.class);
		addFieldAttributes(attribute);
		addAttribute(attribute, "id", "id", boolean.class);
		meta.put(Attribute.class, attribute);

		Mapping characters = new Mapping(Characters.class, "characters", CharactersObjectFactory.class);
		addFieldAttributes(characters);
		meta.put(Characters.class, characters);

		return meta;
	}

	private static void addFieldAttributes(Mapping mapping) {
		addAttribute(mapping, "property", "property", String.class);
		addAttribute(mapping, "type", "type", Class.class);
		addAttribute(mapping, "getter", "getterName", String.class);
		addAttribute(mapping, "setter", "setterName", String.class);
		addAttribute(mapping, "converter", "converterClass", Class.class);
		addAttribute(mapping, "ignore", "ignoreString", String.class);
		addAttribute(mapping, "marshal", "marshalable", boolean.class);
		addAttribute(mapping, "unmarshal", "unmarshalable", boolean.class);
	}

	private static void addAttribute(Mapping mapping, String xmlName, String property, Class type) {
		mapping.addAttribute(new Attribute(xmlName, property, type, mapping.getType()));
	}

	/**
	 * The attribute, element and characters children of mapping and element, kept by XML name.
	 */
	private static void addChildren(Mapping mapping) {
		CollectionElement attributes = new CollectionElement("attribute", "attributes", Attribute.class,
				LinkedHashMap.class, mapping.getType());
		attributes.setMapKey("name");
		mapping.addElement(attributes);
		CollectionElement elements = new CollectionElement("element", "elements", Element.class, LinkedHashMap.class,
				mapping.getType());
		elements.setMapKey("name");
		mapping.addElement(elements);
		mapping.addElement(new Element("characters", "characters", Characters.class, mapping.getType()));
	}

}
