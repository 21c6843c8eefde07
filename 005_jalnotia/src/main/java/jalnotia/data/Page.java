package jalnotia.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One page of a larger ordered result. Pages are numbered from 0, and a page number outside the
 * result is moved to the first or the last page.
 *
 * @param <T> the type of the Objects on the page.
 */
public class Page<T> implements Iterable<T> {

    private int wholeSize;

    private int pageSize;

    private int page;

    private List<T> objects = Collections.emptyList();

    /**
     * @param wholeSize the size of the whole result.
     * @param pageSize the number of Objects on a full page.
     * @param page the number of this page.
     */
    public Page(int wholeSize, int pageSize, int page) {
        this.wholeSize = wholeSize;
        this.pageSize = pageSize;
        this.page = Math.max(getFirstPage(), Math.min(page, getLastPage()));
    }

    public void setObjects(List<T> objects) {
        this.objects = objects;
    }

    public Iterator<T> iterator() {
        return objects.iterator();
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getWholeSize() {
        return wholeSize;
    }

    public int getNumberOfPages() {
        return (wholeSize + pageSize - 1) / pageSize;
    }

    public int getFirstPage() {
        return 0;
    }

    /**
     * An empty result has one empty page.
     */
    public int getLastPage() {
        return Math.max(getFirstPage(), getNumberOfPages() - 1);
    }

    public int getNextPage() {
        return Math.min(page + 1, getLastPage());
    }

    public int getPreviousPage() {
        return Math.max(page - 1, getFirstPage());
    }

    /**
     * @return the index of this page's first Object in the whole result.
     */
    public int getFirstIndex() {
        return page * pageSize;
    }

    /**
     * @return the index of this page's last Object in the whole result, -1 for an empty result.
     */
    public int getLastIndex() {
        return Math.min(getFirstIndex() + pageSize, wholeSize) - 1;
    }

}
