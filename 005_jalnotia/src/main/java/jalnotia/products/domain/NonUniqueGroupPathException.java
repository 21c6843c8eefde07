/*
 * Checked exception that carries only a message about a non-unique group path.
 */
package jalnotia.products.domain;

public class NonUniqueGroupPathException extends Exception{
    public NonUniqueGroupPathException(String message){
        super(message);
    }
}
