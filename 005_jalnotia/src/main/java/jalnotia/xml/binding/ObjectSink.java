package jalnotia.xml.binding;

/**
 * Receives the root objects an Unmarshaller builds, one call per root element.
 */
public interface ObjectSink {

	void hereYouAre(Object object);

}
