package jalnotia.xml.binding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import jalnotia.xml.binding.mapping.Attribute;
import jalnotia.xml.binding.mapping.Characters;
import jalnotia.xml.binding.mapping.CollectionElement;
import jalnotia.xml.binding.mapping.Element;
import jalnotia.xml.binding.mapping.Mapping;

public class Unmarshaller
{
	private Map mappings;
	
	/**
	 * Creates a new class for unmarshalling XML documents.
	 *
	 */
	public Unmarshaller() {
		mappings = new HashMap();
	}
	
	/**
	 * Creates a new class for unmarshalling XML documents using the given mappings for configuration.
	 * @param mappings a map of mappings that determines the behavior of this object
	 */
	public Unmarshaller(Map mappings) {
		// The map is kept by reference, so addMapping also changes the caller's map.
		this.mappings = mappings;
	}
	
	/**
	 * Adds a mapping to the set of mappings already in this object.  If there already exists a mapping for the same type,
	 * it is replaced.
	 * @param mapping the mapping to add
	 */
	public void addMapping(Mapping mapping) {
		mappings.put(mapping.getType(), mapping);
	}
	
	/**
	 * Sets the map of mappings used in this object.  Any old mappings are replaced.
	 * @param mappings the map of mapping
	 */
	public void setMappings(Map mappings) {
		this.mappings = mappings;
	}
	
	/**
	 * Parses the given stream for objects and invokes a callback method on the given ObjectSink for every
	 * root object parsed.
	 * @param in the InputStream from which to read XML data
	 * @param objectSink an object which contains a callback method to be called for each root object parsed
	 * @throws IOException if an IO-related problem occurs
	 * @throws UnmarshallingException if an data-related problem occurs
	 */
	public void unmarshal(InputStream in, ObjectSink objectSink) throws IOException, UnmarshallingException {
		unmarshal(new InputSource(in), null, objectSink);
	}
	
	/**
	 * Parses the given stream for objects and invokes a callback method on the given ObjectSink for every
	 * root object parsed.
	 * @param in the Reader from which to read XML data
	 * @param objectSink an object which contains a callback method to be called for each root object parsed
	 * @throws IOException if an IO-related problem occurs
	 * @throws UnmarshallingException if an data-related problem occurs
	 */
	public void unmarshal(Reader in, ObjectSink objectSink) throws IOException, UnmarshallingException {
		unmarshal(new InputSource(in), null, objectSink);
	}
	
	/**
	 * Parses the given stream for objects and invokes a callback method on the given ObjectSink for every
	 * root object parsed. A special OperationContext may be supplied if access to factories are needed.  The
	 * OperationContext may be used multiple times. 
	 * This may be useful if several input sources share common resources such as converters and object factories.
	 * @param in the InputStream from which to read XML data
	 * @param context special context information in the form of an OperationContext
	 * @param objectSink an object which contains a callback method to be called for each root object parsed
	 * @throws IOException if an IO-related problem occurs
	 * @throws UnmarshallingException if an data-related problem occurs
	 */
	public void unmarshal(InputStream in, OperationContext context, ObjectSink objectSink) throws IOException, UnmarshallingException {
		unmarshal(new InputSource(in), context, objectSink);
	}
	
	/**
	 * Parses the given stream for objects and invokes a callback method on the given ObjectSink for every
	 * root object parsed. A special OperationContext may be supplied if access to factories are needed.  The
	 * OperationContext may be used multiple times. 
	 * This may be useful if several input sources share common resources such as converters and object factories.
	 * @param in the InputSource from which to read XML data
	 * @param context special context information in the form of an OperationContext
	 * @param objectSink an object which contains a callback method to be called for each root object parsed
	 * @throws IOException if an IO-related problem occurs
	 * @throws UnmarshallingException if an data-related problem occurs
	 */
	public void unmarshal(InputSource in, OperationContext context, ObjectSink objectSink) throws IOException, UnmarshallingException {
		// A fresh context means helper instances are not shared with other calls.
		if (context == null) {
			context = new OperationContext();
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		try {
			// External general and parameter entities are turned off where the parser supports it.
			// An unsupported feature is ignored and parsing goes ahead with the parser defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// Parser does not support these features; continue with its defaults
		}
		UnmarshallingHandler handler = new UnmarshallingHandler(objectSink, context);
		try {
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(in, handler);
		} catch (SAXParseException spe) {
			throw new UnmarshallingException("Parse exception", spe);
		} catch (SAXException se) {
			// Other SAXExceptions wrap an exception thrown in the handler. The innermost cause is
			// reported with the locator's position at the time parsing stopped.
			Throwable t = getInitialCause(se);
			throw new UnmarshallingException(t.toString(), handler.getDocumentLocator(), t);
		} catch (ParserConfigurationException pce) {
			throw new UnmarshallingException("ParserConfigurationException", pce);
		}
	}
	
	public Throwable getInitialCause(Exception e) {
		Throwable t = e;
		Throwable next;
		while ((next = getNextCause(t)) != null) {
			t = next;
		}
		return t;
	}

	/**
	 * SAXException keeps its wrapped exception in getException, other throwables in getCause. The
	 * loop follows both until there is no further cause.
	 */
	private Throwable getNextCause(Throwable t) {
		if (t instanceof SAXException) {
			return ((SAXException) t).getException();
		} else {
			return t.getCause();
		}
	}

	private class UnmarshallingHandler extends DefaultHandler
	{
		private OperationContext context;
		private Element currentElement;
		private Element currentDefinition;
		private ObjectContainer currentObject;
		private Stack stateStack;
		private ObjectSink objectSink;
		private int ignoreDepth;
		private Locator locator;
		private StringBuffer characterBuffer;
		
		public UnmarshallingHandler(ObjectSink objectSink, OperationContext context) {
			super();
			this.context = context;
			currentElement = null;
			currentDefinition = null;
			currentObject = null;
			stateStack = new Stack();
			this.objectSink = objectSink;
			ignoreDepth = 0;
			characterBuffer = null;
		}
		
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}
		
		public int getLineNumber() {
			return locator != null ? locator.getLineNumber() : -1;
		}
		
		public int getColumnNumber() {
			return locator != null ? locator.getColumnNumber() : -1;
		}
		
		public Locator getDocumentLocator() {
			return locator;
		}
		
		public String getExceptionMessage(String message) {
			if (locator != null) {
				message += " (line " + locator.getLineNumber() + ", column " + locator.getColumnNumber() + ")";
			}
			return message;
		}
		
		/**
		 * Every startElement that gets past the ignore check pushes exactly one state, including
		 * an unmatched root, and endElement pops it once. An ignored subtree counts its own depth
		 * and pops only when it closes. Keep pushes and pops paired.
		 */
		private void pushState() {
			Object[] stateArray = new Object[3];
			stateArray[0] = currentDefinition;
			stateArray[1] = currentObject;
			stateArray[2] = currentElement;
			stateStack.push(stateArray);
		}
		
		private void popState() {
			Object[] stateArray = (Object[]) stateStack.pop();
			if (stateArray == null) {
				currentDefinition = null;
				currentObject = null;
				currentElement = null;
			} else {
				currentDefinition = (Element) stateArray[0];
				currentObject = (ObjectContainer) stateArray[1];
				currentElement = (Element) stateArray[2];
			}
		}
		
		public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
		throws SAXException
		{
			// Text is collected only since the last element start or end. For mixed content, only
			// the text after the last child reaches endElement.
			characterBuffer = null;
			
			// Inside an ignored subtree nothing is pushed and only the depth grows, so the
			// matching endElement calls can unwind it.
			if (ignoreDepth > 0) {
				ignoreDepth ++;
				return;
			}
			
			Map convertedAttrs = null;
			
			pushState();
			
			if (sName == null || sName.length() == 0) {
				sName = qName;
			}
			
			try {			
				if (currentDefinition == null) {
					// Mappings are searched by XML name in the map's iteration order. With a
					// HashMap, if two mappings share an XML name, which one starts the root object
					// is not defined.
					Iterator it = mappings.values().iterator();
					
					// No current definition. Try to locate an entrypoint, i.e. an element which matches a mapping.
					while (it.hasNext()) {
						Mapping mapping = (Mapping) it.next();
						if (mapping.getXmlName().equals(sName)) {
							currentElement = mapping;
							currentDefinition = mapping;
							break;
						}
					}
					
					// Elements outside any mapped root are skipped, but a state was pushed, so
					// endElement still pops it.
					if (currentDefinition == null) {
						return;
					}
				} else {
					Element newElement = currentDefinition.getElement(sName);
					
					// Did not find element in element list. Just ignore this and every subelement.
					if (newElement == null || !newElement.isUnmarshalable()) {
						ignoreDepth = 1;
						return;
					} else {
						currentElement = newElement;
						currentDefinition = newElement;
					}
				}
				
				Mapping newMapping = null;
				Class newType = currentElement.getType();
				if (newType != null) {
					newMapping = (Mapping) mappings.get(newType);
				}
	
					if (currentElement.getListenerClass() != null) {
						ElementListener listener = context.getElementListenerInstance(currentElement.getListenerClass());
						// Attributes are converted against the type's own mapping when one exists,
						// otherwise against the element definition. The result is reused below, so
						// attributes are converted only once.
						convertedAttrs = convertAttributes(attrs, newMapping != null ? newMapping : currentDefinition);
						listener.startElement(sName, convertedAttrs, currentObject);
					}
	
					if (newType != null) {
						// unmarshalable element found. Start building object.
						
						if (currentElement instanceof CollectionElement) {
							// The unmarshalable element is an element that should be added to a collection in the current object.
							// Make sure that the the corresponding collection has been created, and if not, create it.
							CollectionElement collElement = (CollectionElement) currentElement;
							// The collection is created lazily when its first item starts, before
							// the item object itself. A collection factory receives the raw SAX
							// attributes, not converted ones.
							if (!currentObject.hasCollectionForElement(collElement)) {
								Class collectionType = collElement.getCollectionType();
								if (collElement.getCollectionFactoryClass() != null) {
									Class collectionFactoryClass = collElement.getCollectionFactoryClass();
									CollectionFactory collFactory = context.getCollectionFactoryInstance(collectionFactoryClass);
									Object coll = collFactory.getCollectionInstance(currentObject, attrs);
									if (collectionType.isArray()) {
										// For array-typed collections the factory returns an
										// array, which is used as a fixed-size List backed by that
										// array.
										coll = Arrays.asList((Object[]) coll);
									}
									currentObject.setCollectionForElement(coll, collElement);
								} else {
									Object coll = getCollectionInstance(collectionType);
									currentObject.setCollectionForElement(coll, collElement);
								}
							}
						}
						if (newMapping != null) {
							// There is a mapping defined for this element. Build an object of the correct type.
							currentDefinition = newMapping;
							ObjectContainer parent = currentObject;
							if (newMapping.getFactoryClass() != null) {
								if (convertedAttrs == null) convertedAttrs = convertAttributes(attrs, currentDefinition);
								ObjectFactory objectFactory = context.getObjectFactoryInstance(newMapping.getFactoryClass());
								currentObject = objectFactory.getObjectInstance(parent, convertedAttrs);
								// A factory may return null to skip this element and everything
								// inside it. The state pushed above is popped when the element
								// ends.
								if (currentObject == null) {
									ignoreDepth = 1;
									return;
								} else {
									currentObject.setFactory(objectFactory);
								}
							} else {
								// The mapped type needs an accessible no-argument constructor.
								currentObject = new ObjectContainer(newType.newInstance(), true, false, true);
							}
						} else {
							// There is no mapping defined for this element. Build a non-updateable container object.
							// The Java object will be created from the collected characters when the element ends.
							currentObject = new ObjectContainer(null, false, false, true);
						}
					}
					if (convertedAttrs == null) convertedAttrs = convertAttributes(attrs, currentDefinition);
	
					if (currentObject != null && convertedAttrs != null) {
						// Go through attributes and set the ones found.
						Iterator it = currentDefinition.getAttributes().values().iterator();
						while (it.hasNext()) {
							Attribute attrDef = (Attribute) it.next();
							Object value = convertedAttrs.get(attrDef.getXmlName());
							// Id attributes are not written onto objects supplied by an object
							// factory, so the factory decides their identity. Nothing is written
							// onto an object whose container disables updates.
							if (value != null && attrDef != null && !(attrDef.isId() && currentObject.getFactory() != null)
									&& currentObject.isUpdateEnabled()) {
								try {
									attrDef.setValue(currentObject.getObject(), value);
								} catch (Exception e) {
									throw new UnmarshallingException("Exception while trying to set property '" + attrDef.getProperty() + "'", e);
								}
							}
						}
						if (currentElement instanceof CollectionElement) {
							CollectionElement collElement = (CollectionElement) currentElement;
							if (collElement.getMapKey() != null) {
								// The map key may come from an attribute here or from a child
								// element of the same name in endElement.
								Object mapKeyObj = convertedAttrs.get(collElement.getMapKey());
								if (mapKeyObj != null) {
									currentObject.setMapKeyObject(mapKeyObj);
								}
							}
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SAXException(getExceptionMessage("Exception in startElement"), e);
			}
		}
		
		private Map convertAttributes(Attributes attrs, Element definition) throws ConversionException {
			if (attrs != null) {
				Map map = new HashMap();
				for (int i = 0; i < attrs.getLength(); i++) {
					String aName = attrs.getLocalName(i);
					if (aName == null || aName.length() == 0) {
						aName = attrs.getQName(i);
					}
					Attribute attrDef = definition.getAttribute(aName);
					String stringValue = attrs.getValue(i);
					if (attrDef == null) {
						map.put(aName, stringValue);
					} else if (attrDef.isUnmarshalable()) {
						Object convertedValue = attrDef.convert(stringValue, context);
						map.put(aName, convertedValue);
					}
				}
				return map;
			} else {
				return null;
			}
		}
		
		public void endElement(String namespaceURI, String sName, String qName)
		throws SAXException
		{
			if (characterBuffer != null) {
				// For a leaf value the element has no object yet, so its text is converted into
				// one. Otherwise the text goes to the definition's character property on the
				// existing object, if its container allows updates.
				if (currentElement.isSettable() && currentDefinition.getType() != null
						&& currentObject.getObject() == null) {
					try {
						currentObject.setObject(currentDefinition.convert(characterBuffer.toString(), context));
					} catch (ConversionException ce) {
						throw new SAXException(ce);
					}
				} else if (currentDefinition.getCharacters() != null && currentObject.getObject() != null
						&& currentObject.isUpdateEnabled()) {
					try {
						Characters chars = currentDefinition.getCharacters();
						chars.setValue(currentObject.getObject(), chars.convert(characterBuffer.toString(), context));
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
			}
			characterBuffer = null;
			
			if (ignoreDepth > 0) {
				ignoreDepth --;
				if (ignoreDepth == 0) {
					popState();
				}
				return;
			}
			
			ObjectContainer childObject = currentObject;
			Element terminatedElement = currentElement;
			Element terminatedDefinition = currentDefinition; 
			popState();
			
			try {
				if (terminatedElement != null && terminatedElement.getListenerClass() != null) {
					ElementListener listener = context.getElementListenerInstance(terminatedElement.getListenerClass());
					listener.endElement(sName != null && sName.length() > 0 ? sName : qName, currentObject);
				}

				// Elements without a type share their parent's container, so there is no child
				// object to finish.
				if (childObject != null && currentObject != childObject) {
					childObject.setCollections();

					terminatedDefinition.callInitMethod(childObject.getObject());
	
					if (currentObject != null && childObject != null) {
						if (childObject.getObject() == null) {
							// An element with no text gets the definition's empty value.
							childObject.setObject(terminatedDefinition.getEmptyValue());
						}
						if (terminatedElement.isSettable() && currentObject.isUpdateEnabled()) {
							if (!(terminatedElement instanceof CollectionElement)) {
								try {
									terminatedElement.setValue(currentObject.getObject(), childObject.getObject());
								} catch (Exception e) {
									throw new UnmarshallingException("Exception while trying to set property '" + terminatedElement.getProperty() + "'", e);
								}
							} else {
								currentObject.addToCollection(terminatedElement, childObject);
							}
						}
						if (currentElement instanceof CollectionElement) {
							CollectionElement collElement = (CollectionElement) currentElement;
							if (collElement.getMapKey() != null && collElement.getMapKey().equals(terminatedElement.getXmlName())) {
								currentObject.setMapKeyObject(childObject.getObject());
							}
						}
					}
					childObject.save();
				}
	
				// Back at the top level with a finished object means a root element ended, and the
				// sink gets one call per root. With a null sink, objects are built but not
				// delivered.
				if (currentObject == null && childObject != null && objectSink != null) {
					objectSink.hereYouAre(childObject.getObject());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SAXException(getExceptionMessage("Exception in endElement"), e);
			}
		}
	
		public void characters(char[] buf, int offset, int len)
		throws SAXException
		{

			if (ignoreDepth > 0 || currentDefinition == null) return;
			
			// Text is kept only for a leaf value still to be built or for a definition that maps
			// its characters. The parser may deliver one text run in several calls, so pieces are
			// appended.
			if (currentObject != null && ((currentObject.getObject() == null && currentElement.isSettable()) || currentDefinition.getCharacters() != null)) {
				if (characterBuffer == null) {
					characterBuffer = new StringBuffer();
				}
				characterBuffer.append(buf, offset, len);
			}
		}
		
		private Object getCollectionInstance(Class type) throws InstantiationException, IllegalAccessException {
			// Interface types get default implementations, and array types are collected in a
			// LinkedList. Any other type must be a concrete class with an accessible no-argument
			// constructor.
			if (type == List.class) {
				return new LinkedList();
			} if (type == Map.class) {
				return new HashMap();
			} if (type == SortedMap.class) {
				return new TreeMap();
			} if (type == Set.class) {
				return new HashSet();
			} if (type == SortedSet.class) {
				return new TreeSet();
			} else if (type.isArray()) {
				return new LinkedList();
			} else {
				return type.newInstance();
			}
		}
	}
}
