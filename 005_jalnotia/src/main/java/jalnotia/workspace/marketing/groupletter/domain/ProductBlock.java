package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Set;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.products.domain.Product;

/**
 * The products shown in one product slot (product1 to product6) of a group letter.
 */
public class ProductBlock extends AbstractIdentifiable {

    private Set<Product> products;

    /** Constructor without arguments required by JavaBean specification. */
    protected ProductBlock() {
    }

    public ProductBlock(Set<Product> products) {
        setProducts(products);
    }

    public Set<Product> getProducts() {
        return products;
    }

    private void setProducts(Set<Product> products) {
        this.products = products;
    }
}
