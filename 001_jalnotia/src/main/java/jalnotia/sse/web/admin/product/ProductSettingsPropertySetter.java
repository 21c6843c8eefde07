/*
 * Adapts a ProductSettings object to the field-based PropertySetter interface, exposing only the
 * defaultPictureUpload property as a String. Reads return the stored value, and writes to that
 * property first delete the default upload thumbnails through the product session, then store the
 * new value.
 */
package jalnotia.sse.web.admin.product;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductSettingsPropertySetter implements PropertySetter {

	private static final Logger logger = Logger.getLogger(ProductSettingsPropertySetter.class);
	
	/**
	 * @see jalnotia.gui.html.fieldbased.model.PropertySetter#getType(java.lang.String)
	 */
	public Class getType(String property) {
		logger.debug(">> getType(String property=[" + property + "])");
		// Only defaultPictureUpload has a type; any other property name yields null.
		if (property.equals("defaultPictureUpload")) {
			return String.class;
		}
		return null;
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.model.PropertySetter#getType()
	 */
	public Class getType() {
		logger.debug(">> getType()");
		return ProductSettings.class;
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.model.PropertySetter#getValue(java.lang.Object, java.lang.String)
	 */
	public Object getValue(Object model, String property) {
		logger.debug(">> getValue(Object model=[" + model.toString() +"], String property=[" + property + "])");
		ProductSettings ps = (ProductSettings) model;
		if (property.equals("defaultPictureUpload")) {
			return ps.getDefaultPictureUpload();
		}
		// Any other property name yields the autoboxed Integer 0 rather than null.
		return 0;
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.model.PropertySetter#setValue(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	public void setValue(Object model, String property, Object value) {
		logger.debug(">> PropertySetter(Object model=[" + model.toString() +"], String property=[" + property + "], Object value=[" + value.toString() + "])");
		ProductSettings ps = (ProductSettings) model;
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		if (property.equals("defaultPictureUpload")) {
			// Deletion runs on every write to this property, even if the value is unchanged, and
			// happens before the String cast below.
			pSession.deleteDefaultUploadThumbnails();
			ps.setDefaultPictureUpload((String)value);
		}
	}

}
