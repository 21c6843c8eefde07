package jalnotia.xml.binding;

/**
 * Reads and writes one property of bound objects.
 */
public interface BindingModelModifier {

	Object getValue(Object model) throws Exception;

	void setValue(Object model, Object value) throws Exception;

	boolean isGettable();

	boolean isSettable();

}
