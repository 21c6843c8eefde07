/*
 * Maps the five pictureNUpload properties of a Product onto their getters and setters for the
 * field framework, typing each of them as String.
 */
package jalnotia.sse.web.admin.product.p024;

import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductUploadedPictureSetter implements PropertySetter {

	public Class getType(String property) {
		// Any name other than picture1Upload to picture5Upload gets a null type.
		if (property.equals("picture1Upload") || property.equals("picture2Upload") ||
			property.equals("picture3Upload") || property.equals("picture4Upload") ||
			property.equals("picture5Upload")) {
			return String.class;
		}
		return null;
	}

	public Class getType() {
		return Product.class;
	}

	public Object getValue(Object model, String property) {
		Product ps = (Product)model;
		if (property.equals("picture1Upload")) return ps.getPicture1Upload();
		if (property.equals("picture2Upload")) return ps.getPicture2Upload();
		if (property.equals("picture3Upload")) return ps.getPicture3Upload();
		if (property.equals("picture4Upload")) return ps.getPicture4Upload();
		if (property.equals("picture5Upload")) return ps.getPicture5Upload();
		return 0;
	}

	public void setValue(Object model, String property, Object value) {
		// The ProductSession is fetched on every call, even for properties this method then
		// ignores.
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		if (property.equals("picture1Upload") || property.equals("picture2Upload") ||
			property.equals("picture3Upload") || property.equals("picture4Upload") ||
			property.equals("picture5Upload")) {
			// deleteProductPictureThumbnail is called with the incoming value, not with the path
			// being replaced, before that value is stored.
			pSession.deleteProductPictureThumbnail((String)value);
		}

		// Unknown property names fall through every check and leave the product unchanged.
		Product ps = (Product)model;
		if (property.equals("picture1Upload")) ps.setPicture1Upload((String)value);
		if (property.equals("picture2Upload")) ps.setPicture2Upload((String)value);
		if (property.equals("picture3Upload")) ps.setPicture3Upload((String)value);
		if (property.equals("picture4Upload")) ps.setPicture4Upload((String)value);
		if (property.equals("picture5Upload")) ps.setPicture5Upload((String)value);
	}

}
