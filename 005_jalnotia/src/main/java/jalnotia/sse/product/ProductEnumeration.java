/*
 * Cursor-style walk over ProductModel items: check hasMoreProducts before each nextProduct, then
 * call close.
 */
package jalnotia.sse.product;

/** An interface for enumerating Products.
 *
*/
public interface ProductEnumeration 
{
	public boolean hasMoreProducts() throws Exception;
	public ProductModel nextProduct() throws Exception;
	public int size() throws Exception;
	public void close() throws Exception;
}
