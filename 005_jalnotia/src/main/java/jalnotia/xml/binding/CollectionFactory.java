package jalnotia.xml.binding;

import org.xml.sax.Attributes;

/**
 * Gives the collection that the items of a collection element are added to, when its first item
 * starts.
 */
public interface CollectionFactory {

	/**
	 * @param parent the container of the object owning the collection.
	 * @param attr the raw attributes of the first item.
	 * @return the collection, or an array for an array-typed collection.
	 */
	Object getCollectionInstance(ObjectContainer parent, Attributes attr);

}
