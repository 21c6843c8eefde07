/*
 * Contract for a product result with page size, page number, the current page's list, total size,
 * page count and a limited flag.
 */
package jalnotia.products.domain.productresult;

import java.util.List;

public interface ProductResult {

	public int getPageSize();
	public void setPageSize(int pageSize);

	public boolean isPaged();
	
	/**
	 * Implementations differ: AbstractProductResult counts from 1 and clamps, while
	 * ListProductResult counts from 0 and stores the value as given.
	 */
	public void setPageNumber(int pageNum) throws Exception;
	public int getPageNumber();
	
	public List list() throws Exception;
	public int size()  throws Exception;

	public int pageAmount() throws Exception;
	
	public boolean isLimited() throws Exception;

}
