package jalnotia.xml.binding;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalnotia.xml.binding.mapping.Element;

/**
 * Holds an object while its element is unmarshalled, with the collections being filled for its
 * collection elements and the flags its ObjectFactory chose:
 * <ul>
 * <li>update: attributes, child values and collections are set on the object;</li>
 * <li>save: the factory's saveObject is called when the element ends;</li>
 * <li>add to collection: the object is added to the enclosing object's collection.</li>
 * </ul>
 */
public class ObjectContainer {

	private Object object;
	private ObjectFactory factory;
	private boolean updateEnabled;
	private boolean saveEnabled;
	private boolean addToCollectionEnabled;
	private Map collections;
	private Object mapKeyObject;

	/**
	 * Everything enabled.
	 */
	public ObjectContainer(Object object) {
		this(object, true, true, true);
	}

	public ObjectContainer(Object object, boolean updateEnabled, boolean saveEnabled, boolean addToCollectionEnabled) {
		this.object = object;
		this.updateEnabled = updateEnabled;
		this.saveEnabled = saveEnabled;
		this.addToCollectionEnabled = addToCollectionEnabled;
		collections = new LinkedHashMap();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * The factory that created the object, null if none did.
	 */
	public ObjectFactory getFactory() {
		return factory;
	}

	public void setFactory(ObjectFactory factory) {
		this.factory = factory;
	}

	public boolean isUpdateEnabled() {
		return updateEnabled;
	}

	public ObjectContainer setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
		return this;
	}

	public boolean isSaveEnabled() {
		return saveEnabled;
	}

	public ObjectContainer setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
		return this;
	}

	public boolean isAddToCollectionEnabled() {
		return addToCollectionEnabled;
	}

	public ObjectContainer setAddToCollectionEnabled(boolean addToCollectionEnabled) {
		this.addToCollectionEnabled = addToCollectionEnabled;
		return this;
	}

	public boolean hasCollectionForElement(Element element) {
		return collections.containsKey(element);
	}

	public void setCollectionForElement(Object collection, Element element) {
		collections.put(element, collection);
	}

	/**
	 * The key under which this object goes into a map-typed collection.
	 */
	public Object getMapKeyObject() {
		return mapKeyObject;
	}

	public void setMapKeyObject(Object mapKeyObject) {
		this.mapKeyObject = mapKeyObject;
	}

	/**
	 * Adds the child's object to the collection of the element, under the child's map key for a
	 * map, unless the child disallows it.
	 */
	public void addToCollection(Element element, ObjectContainer child) {
		if (!child.isAddToCollectionEnabled()) {
			return;
		}
		Object collection = collections.get(element);
		if (collection instanceof Map) {
			((Map) collection).put(child.getMapKeyObject(), child.getObject());
		} else {
			((Collection) collection).add(child.getObject());
		}
	}

	/**
	 * Sets the filled collections on the object, turning those of array-typed elements into
	 * arrays.
	 */
	public void setCollections() throws Exception {
		if (!updateEnabled) {
			return;
		}
		Iterator it = collections.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Element element = (Element) entry.getKey();
			Object value = entry.getValue();
			if (element.getCollectionType().isArray()) {
				List list = (List) value;
				value = Array.newInstance(element.getCollectionType().getComponentType(), list.size());
				for (int i = 0; i < list.size(); i++) {
					Array.set(value, i, list.get(i));
				}
			}
			element.setValue(object, value);
		}
	}

	/**
	 * Lets the factory save the object, if there is a factory and saving is enabled.
	 */
	public void save() throws Exception {
		if (saveEnabled && factory != null) {
			factory.saveObject(object);
		}
	}

}
