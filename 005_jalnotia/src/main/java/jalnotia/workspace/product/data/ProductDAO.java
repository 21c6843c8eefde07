/*
 * Declares product data access on top of the generic DAO: loading all filter matches or one page
 * of them, loading by code, counting matches, and a call taking a list of item codes.
 */
package jalnotia.workspace.product.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.products.domain.Product;

public interface ProductDAO extends DAO<Product> {
	public List<Product> load(Filter<Product> f);
	public Page<Product> load(Filter<Product> filter, int id,
			                   int firstRow, int pageSize);
	public Product load(String code);
	public int getSizeOfSearchResults(Filter<Product> filter);
	public Integer getAllItemCodes(List<String> codes);
}
