/*
 * Pairs a product with at most one chosen option choice and resolves the item code that
 * combination sells under. A variation is either built directly from an option index and choice,
 * or found by matching an item code against the item code change of every choice of every option.
 */
package jalnotia.products.domain;

import java.util.Iterator;

public class ProductVariation
{
    private Product product;

    //-1 => no optionchoice => no item code variation
    private int optionIndex = -1;
    private ProductOptionChoice optionChoice;

    public ProductVariation( Product product )
    {
        this.product = product;
        optionIndex = -1;
        optionChoice = null;
    }

    public ProductVariation( Product product, String itemCode )
    {
        this( product );
        // A null code, or the product's own code, leaves the variation plain (index -1, no
        // choice). The scan does not stop at a match, so when several choices share the code the
        // last one in option and choice order wins; optIndex is the 0-based position of its
        // option.
        if(itemCode!=null && !itemCode.equals( product.getItemCode() )  )
        {
            int optIndex = 0;
            for( Iterator options = product.getOptions().iterator();
                 options.hasNext(); )
            {
                ProductOption option = (ProductOption)options.next();
                for( Iterator choices = option.getChoices().iterator();
                     choices.hasNext(); )
                {
                    ProductOptionChoice choice =
                        (ProductOptionChoice)choices.next();

                    if( itemCode.equals( choice.getItemCodeChange() ) )
                    {//found
                        this.optionIndex = optIndex;
                        this.optionChoice = choice;
                    }
                }
                optIndex++;
            }
        }
    }

    public ProductVariation( Product product, int optionIndex, ProductOptionChoice optionChoice )
    {
        this.product = product;
        this.optionIndex = optionIndex;
        this.optionChoice = optionChoice;
    }

    /**
     * Depends only on the choice; the index is not consulted.
     */
    public boolean isVariated()
    {
        return optionChoice != null;
    }

    public ProductOptionChoice getOptionChoice()
    {
        return optionChoice;
    }

    public int getOptionIndex()
    {
        return optionIndex;
    }

    public Product getProduct()
    {
        return product;
    }

    public String getItemCode()
    {
        // Falls back to the product's code when there is no choice or the choice has no item code
        // change; an empty change string is returned as is.
        if( optionChoice != null )
        {
            String ic = optionChoice.getItemCodeChange();
            if( ic != null )
            {
            	return ic;
            }
        }
        return product.getItemCode();
    }
}
