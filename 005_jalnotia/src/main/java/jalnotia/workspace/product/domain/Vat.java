package jalnotia.workspace.product.domain;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

/**
 * Class for VAT instances, that are mapped to pairs of VAT regions and VAT
 * categories.
 */
public class Vat
    extends AbstractIdentifiable
{
    private static Logger logger = Logger.getLogger(Vat.class);
    /**
     * Our VAT value (e.g. the percentage)
     */
    private double rate;

    /**
     * The id of the VAT category.
     */
    private Long vatCategoryId;

    /*
     * Constructs an empty VAT.
     */
    protected Vat()
    {
    } // end of basic constructor

    public Vat(double pRate)
    {
        // Goes through setRate, so a negative rate is rejected at construction as well.
        setRate(pRate);
    }

    /**
     * Gets the vat%.
     *
     * @return the vat% -- never negative
     */
    public double getRate()
    {
        return rate;
    }

    /**
     * Sets the vat%. The VAT% must not be negative.
     *
     * @param vat
     *             the value of the new VAT%
     *
     * @throws IllegalArgumentException
     *             if the vat% is negative
     */
    public void setRate(
        double vat)
    {
        // Zero is allowed and is the rate new category and region mappings start with; on
        // rejection the previous rate is kept.
        if (vat < 0.0)
        {
            // cannot be negative
            String msg = "The VAT rate cannot be negative";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if the given vat% is negative

        this.rate = vat;
    } // end of set Vat%

    /**
     * Returns the id of the VAT category.
     * @return the id of the VAT category
     */
    public Long getVatCategoryId()
    {
        // Null until set; neither constructor assigns it.
        return vatCategoryId;
    }

    /**
     * Sets the id of the VAT category.
     * @param categoryId the id of the VAT category
     */
    public void setVatCategoryId(Long categoryId)
    {
        this.vatCategoryId = categoryId;
    }

}
