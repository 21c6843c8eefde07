/*
 * Checked exception carrying no message or cause; callers must declare or catch it.
 */
package jalnotia.orders;

public class NonPositiveBasketQuantityException extends Exception
{
	    public NonPositiveBasketQuantityException()
		{
			    
		}


}
