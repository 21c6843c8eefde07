/*
 * Adds lookup of a VAT region by its region code to the generic DAO.
 */
package jalnotia.workspace.product.data;

import jalnotia.data.DAO;
import jalnotia.workspace.product.domain.VatRegion;

public interface VatRegionDAO extends DAO<VatRegion> {
	public abstract VatRegion load(String regionCode);
}
