/*
 * Adds lookup of a VAT category by its tax identifier to the generic DAO.
 */
package jalnotia.workspace.product.data;

import jalnotia.data.DAO;
import jalnotia.workspace.product.domain.VatCategory;

public interface VatCategoryDAO extends DAO<VatCategory> {
	public abstract VatCategory load(String taxIdentifier);
}
