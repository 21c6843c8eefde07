/*
 * Declares a callback that sets variables on a product template for one product variation and
 * client.
 */
package jalnotia.sse.client.productvariableplugin;

import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.client.ClientInfo;
import jalnotia.tools.template.Template;

public interface ProductVariablePlugin {

    void setVariables(ProductVariation pv, Template productTemplate, ClientInfo info);

}
