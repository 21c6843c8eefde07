package jalnotia.xml.binding;

import java.util.HashMap;

/**
 * Holds one instance per class for each kind of helper. Every element that names the same factory,
 * converter or listener class gets the same object for as long as this context lives, including
 * across several unmarshal calls that share the context. Any state these objects keep carries over
 * between them.
 */
public class OperationContext {
	private HashMap objectFactoryInstances;
	private HashMap collectionFactoryInstances;
	private HashMap converterInstances;
	private HashMap listenerInstances;
	
	/**
	 * Creates a new empty operation context.
	 *
	 */
	public OperationContext() {
		objectFactoryInstances = new HashMap();
		collectionFactoryInstances = new HashMap();
		converterInstances = new HashMap();
		listenerInstances = new HashMap();
	}
	
	/**
	 * Adds an object factory to the operation context. If an object factory from the same class
	 * exists in the context, it is replaced by the new factory.
	 * @param instance the object factory to add to the context
	 */
	public void addObjectFactoryInstance(ObjectFactory instance) {
		// Keyed by the runtime class of the instance. A later add of the same class replaces it,
		// and later lookups for that class return it instead of creating one.
		objectFactoryInstances.put(instance.getClass(), instance);
	}
	
	/**
	 * Adds a collection factory to the operation context. If a collection factory from the same class
	 * exists in the context, it is replaced by the new factory.
	 * @param instance the collection factory to add to the context
	 */
	public void addCollectionFactoryInstance(CollectionFactory instance) {
		collectionFactoryInstances.put(instance.getClass(), instance);
	}
	
	/**
	 * Adds a converter to the operation context. If a converter from the same class
	 * exists in the context, it is replaced by the new converter.
	 * @param instance the converter to add to the context
	 */
	public void addConverterInstance(Converter instance) {
		converterInstances.put(instance.getClass(), instance);
	}
	
	/**
	 * Adds an element listener to the operation context. If an element listener from the same class
	 * exists in the context, it is replaced by the new element listener.
	 * @param instance the element listener to add to the context
	 */
	public void addElementListenerInstance(ElementListener instance) {
		listenerInstances.put(instance.getClass(), instance);
	}
	
	/**
	 * Returns an instance of the given class if one is found in the context, otherwise a new instance is created and added to the context.
	 * @param factoryClass the object factory class to fetch an instance of
	 * @return an instance of the given class
	 * @throws InstantiationException if the given class could not be instanciated
	 * @throws IllegalAccessException if the given class or its no-argument constructor is not accessible
	 */
	public ObjectFactory getObjectFactoryInstance(Class factoryClass) throws InstantiationException, IllegalAccessException {
		return (ObjectFactory) getInstance(factoryClass, objectFactoryInstances);
	}
	
	/**
	 * Returns an instance of the given class if one is found in the context, otherwise a new instance is created and added to the context.
	 * @param factoryClass the collection factory class to fetch an instance of
	 * @return an instance of the given class
	 * @throws InstantiationException if the given class could not be instanciated
	 * @throws IllegalAccessException if the given class or its no-argument constructor is not accessible
	 */
	public CollectionFactory getCollectionFactoryInstance(Class factoryClass) throws InstantiationException, IllegalAccessException {
		return (CollectionFactory) getInstance(factoryClass, collectionFactoryInstances);
	}
	
	/**
	 * Returns an instance of the given class if one is found in the context, otherwise a new instance is created and added to the context.
	 * @param converterClass the converter class to fetch an instance of
	 * @return an instance of the given class
	 * @throws InstantiationException if the given class could not be instanciated
	 * @throws IllegalAccessException if the given class or its no-argument constructor is not accessible
	 */
	public Converter getConverterInstance(Class converterClass) throws InstantiationException, IllegalAccessException {
		return (Converter) getInstance(converterClass, converterInstances);
	}
	
	/**
	 * Returns an instance of the given class if one is found in the context, otherwise a new instance is created and added to the context.
	 * @param listenerClass the element listener class to fetch an instance of
	 * @return an instance of the given class
	 * @throws InstantiationException if the given class could not be instanciated
	 * @throws IllegalAccessException if the given class or its no-argument constructor is not accessible
	 */
	public ElementListener getElementListenerInstance(Class listenerClass) throws InstantiationException, IllegalAccessException {
		return (ElementListener) getInstance(listenerClass, listenerInstances);
	}
	
	/**
	 * Instances are cached by the exact class asked for. A subclass instance added with an add
	 * method is not returned when its parent class is requested; a new parent instance is created
	 * instead. Creation needs an accessible no-argument constructor. Nothing is stored when
	 * creation throws, so the next call tries again.
	 */
	private Object getInstance(Class clazz, HashMap instances) throws InstantiationException, IllegalAccessException {
		Object instance = instances.get(clazz);
		if (instance == null) {
			instance = clazz.newInstance();
			instances.put(clazz, instance);
		}
		return instance;
	}
}
