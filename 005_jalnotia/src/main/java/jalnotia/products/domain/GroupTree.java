/*
 * Iterates product groups through hasNext/next and reports tree-drawing state for the group last
 * returned.
 */
package jalnotia.products.domain;

public interface GroupTree {
    public boolean[] getCurrentIndent();

    public boolean isCurrentLastInLevel();

    public boolean currentHasChilds();

    public boolean currentHasProducts();

    public boolean isCurrentOpen();

    public ProductGroup next();

    public boolean hasNext();
}
