/*
 * Wraps an already loaded list as a ProductResult. Paging slices the list using a zero-based page
 * number stored as given. The result is never reported as limited.
 */
package jalnotia.products.domain.productresult;

import java.util.List;

public class ListProductResult implements ProductResult {
	int pageSize;
	int pageNumber;
	List theList;
	
	public ListProductResult(List list) {
		theList = list;
		pageSize = 0;
		pageNumber = 0;
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isPaged() {
		return pageSize > 0;
	}

	public void setPageNumber(int pageNum) throws Exception {
		pageNumber = pageNum;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public List list() {
		if (isPaged()) {
			// Pages count from 0 here. With 25 items and page size 10, page 2 starts at index 20
			// and its end is trimmed from 30 to 25.
			int startIndex = pageNumber * pageSize;
			int endIndex = startIndex + pageSize;
			
			if (endIndex > theList.size()) {
				endIndex = theList.size();
			}
			
			return theList.subList(startIndex, endIndex);
		} else {
			return theList;
		}
	}

	public int size() throws Exception {
		return theList.size();
	}

	public int pageAmount() throws Exception {
		if (isPaged()) {
			// Rounds up, e.g. 25 items with size 10 gives 3.
			return (theList.size() + pageSize - 1) / pageSize;
		} else {
			return 1;
		}
	}

	public boolean isLimited() throws Exception {
		return false;
	}

}
