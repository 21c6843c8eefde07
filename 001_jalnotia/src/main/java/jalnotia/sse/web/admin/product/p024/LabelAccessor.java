/*
 * Exposes a LabelResource to the field framework as String properties: getValue looks the property
 * up as a label key, and setValue does nothing.
 */
package jalnotia.sse.web.admin.product.p024;

import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.util.LabelResource;

public class LabelAccessor implements PropertySetter {

	public void setValue(Object model, String property, Object value) {
	}

	public Object getValue(Object model, String property) {
		LabelResource labels = (LabelResource)model;
		return labels.getLabel(property);
	}

	public Class getType() {
		return LabelResource.class;
	}

	public Class getType(String property) {
		return String.class;
	}

}
