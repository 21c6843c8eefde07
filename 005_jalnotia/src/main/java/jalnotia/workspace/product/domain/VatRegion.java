package jalnotia.workspace.product.domain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;

/**
 * Class for entities that represent VAT regions.
 *
 * <p>
 * Each VAT region consists of a set of country codes. Country codes are
 * two-letter ISO 3166 -country codes that identify countries.
 * </p>
 */
public class VatRegion
    extends AbstractIdentifiable
    implements Iterable<String>
{
    /**
     * The separator string used for storing the country codes
     */
    private static final String SEPARATOR = "\u00a4\u00a4";

    /**
     * Our Logger
     */
    private static final Logger logger =
        Logger.getLogger(VatRegion.class);

    /**
     * The country codes of this VAT region. These country codes follow the ISO
     * 3166 conventions.
     */
    private Set<String> countryCodes;

    /**
     * The name of the instance
     */
    private String name;

    /**
     * Constructs an empty VAT region.
     *
     * <p>An empty VAT region has no name and no country code set.
     * </p>
     */
    protected VatRegion()
    {
    } // end of constructor

    /**
     * Constructs a VATRegion with the given name.
     *
     * <p>
     * The VAT region contains no country codes.
     * </p>
     *
     * @param name
     *        the name of this VAT region
     *
     * @see #setName
     */
    public VatRegion(
        String name)
    {
        // initialize everything with safe dorky values
        setName(name);
        // A region built this way has a name and an empty country set; the protected constructor
        // leaves both null.
        setCountryCodes(new HashSet<String>());
    } // end of constructor with no country codes

    /**
     * Adds a country to the state field.
     *
     * @param countryCode
     *            the country code of the country being added
     * @throws NullPointerException
     *             if the country code is null
     */
    public void addCountry(
        String countryCode)
    {
        // The code's format is not checked, and adding a code already present leaves the set
        // unchanged.
        if (countryCode == null)
        {
            // a null country code is not allowed
            String msg = "The country code cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } // if null country code


        // TODO verify that the country code is according to the ISO 3166
        // standard

        countryCodes.add(countryCode);
    } // end of add country code

    /**
     * Checks if this VAT region contains the given country. A VAT region
     * contains a country if its country code set contains the country's
     * country code.
     *
     * @param countryCode
     *        the country code of the country we're verifying
     *
     * @return true if this instance contains the given country code; false if
     *         not
     */
    public boolean containsCountry(
        String countryCode)
    {
        // Exact String match, so "fi" does not find "FI".
        return getCountryCodes().contains(countryCode);
    } // end of contains country

    /**
     * Checks if the other object and this object contain the same VAT region.
     * The test uses the region names -- if the region names are equal,
     * true is returned.
     *
     * @param anotherObject
     *            the other VatRegion instance
     *
     * @return true if the VatRegion objects equal
     */
    @Override
    public boolean equals(
        Object anotherObject)
    {
        if (!(anotherObject instanceof VatRegion))
        {
            // not even the same class
            return false;
        } // if not a VatRegion instance

        // Name-based, trimmed and case-insensitive, like VatCategory. Regions are map keys inside
        // VatCategory, so renaming a mapped region changes its hash.
        if (getName().trim().equalsIgnoreCase(
            ((VatRegion) anotherObject).getName().trim()))
        {
            // same regions
            return true;
        } // if matches

        return false;
    } // end of check equality

    /**
     * Gets the country codes that this region contains.
     *
     * @return the country codes that belong to this VAT region
     */
    private Set<String> getCountryCodes()
    {
        return this.countryCodes;
    } // end of get country codes

    /**
     * Gets the value corresponding to field countryCodes
     *
     * @return the value corresponding to countryCodes
     */
    private String getCountryCodesString()
    {
        // Codes are joined with SEPARATOR between them and none at the end, e.g. {"FI","SE"} gives
        // "FI", then SEPARATOR, then "SE". The order follows the set's iteration and is not fixed;
        // an empty set gives an empty string.
        StringBuffer result = new StringBuffer();
        boolean first = true;
        for (String country : getCountryCodes())
        {
            if (!first)
            {
                result.append(SEPARATOR);
            }
            else
            {
                first = false;
            } // if not first

            result.append(country);
        } // for all country code Strings
        return result.toString();
    } // end of get country codes as String

    /**
     * Gets the name of the instance
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the hash code of the VatRegion instance
     *
     * @return hash code of the VatRegion instance
     */
    @Override
    public int hashCode()
    {
        // based on the name, matching the case-insensitive equality
        return name.toLowerCase().trim().hashCode();
    } // end of get hash code

    /**
     * Gets an iterator to the set of country codes that this region
     * contains.
     *
     * @return an iterator for the country codes in this VatRegion instance
     */
    public Iterator<String> iterator()
    {
        // Read-only, so Iterator.remove throws UnsupportedOperationException; use removeCountry
        // instead.
        return Collections
            .unmodifiableSet(getCountryCodes()).iterator();
    } // end of get iterator

    /**
     * Removes a country from this VatRegion instance. <strong>Notice</strong>
     * that nothing happens if you remove a non-existing country. See
     * {@link #containsCountry} for checking if this instance has a country.
     *
     * @param countryCode
     *        the country code of the country we're removing
     */
    public void removeCountry(
        String countryCode)
    {
        if (countryCode == null)
        {
            // a null country code is not allowed
            String msg = "The country code cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } // if null country code

        // Removing a code that is not present does nothing.
        countryCodes.remove(countryCode);
    } // end of remove country

    /**
     * Sets the state field.
     *
     * @param countryCodes
     *            the set of countryCodes in this VatRegion instance
     */
    private void setCountryCodes(
        Set<String> countryCodes)
    {
        this.countryCodes = countryCodes;
    } // end of set country codes

    /**
     * Sets the state field using a string where country codes are separated by
     * the separator string.
     *
     * @param countryCodesString
     *        the country codes as String
     */
    private void setCountryCodesString(
        String countryCodesString)
    {
        // start with an empty field
        if (countryCodes != null)
        {
            // Cleared in place so an existing set instance is reused rather than replaced.
            countryCodes.clear();
        } // if the field already exists
        else
        {
            setCountryCodes(new HashSet<String>());
        } // if a new field

        // then populate the set with the country codes
        for (String country : Utils
                .split(countryCodesString, SEPARATOR))
        {
            // Each piece goes through addCountry, so a null piece throws. A code must never
            // contain SEPARATOR, or it comes back as two codes.
            addCountry(country);
        } // for all country codes
    } // end of set country codes as String

    /**
     * Sets the name of the VAT region
     *
     * @param toName
     *            the name that is set for the VAT region
     * @throws NullPointerException
     *             if attempt to assign a null name
     */
    public void setName(
        String toName)
    {
        if (toName == null)
        {
            // name cannot be null
            String msg = "The name of the VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        this.name = toName;
    } // end of set name

} // end of VAT region
