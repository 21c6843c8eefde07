package jalnotia.workspace.product.domain;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

/**
 * Class for entities that represent VAT categories.
 *
 * <p>A VAT category maps VAT regions to VATs, one of the regions being the
 * default region. Each VAT region-category mapping can have a different
 * VAT%.</p>
 */
public class VatCategory
    extends AbstractIdentifiable
{
    /**
     * Our logger
     */
    private static final Logger logger = Logger.getLogger(
        VatCategory.class);

    /**
     * The default VAT region for this category
     */
    private VatRegion defaultRegion;

    /**
     * The name of the instance
     */
    private String name;

    /**
     * The mapping of VAT regions to VATs for this VAT category. What's mapped
     * to the VAT regions are VAT objects, which are supposed to contain the
     * VAT% of this VAT region-category -pair.
     */
    private Map<VatRegion, Vat> regionVats;

    /*
     * Constructs an empty VAT category.
     */
    protected VatCategory()
    {
    } // end of basic constructor

    /**
     * Constructs a VatCategory with the given name and maps the default region
     * to the given VAT.
     *
     * @param name
     *        the name of this VAT category
     *
     * @param defaultRegion
     *        the default VAT region
     *
     * @param defaultValue
     *        the vat to use for the default VAT region
     */
    public VatCategory(
        String name, VatRegion defaultRegion, Vat defaultValue)
    {
        // initialize everything
        setName(name);
        // The map must exist before the default region is added, and the region must be mapped
        // before setDefaultRegion accepts it, so these three steps keep this order.
        setRegionVats(new HashMap<>());

        // add the default region
        addRegionVat(defaultRegion, defaultValue);

        // finally, mark the default region
        setDefaultRegion(defaultRegion);
    } // end of constructor with default region

    /**
     * Maps a new VAT region to this VAT category.
     *
     * @param toRegion
     *        the VAT region to map
     *
     * @param toVat
     *        the VAT to map the given region of this category to
     *
     * @throws NullPointerException
     *             if region or value is null
     *
     * @throws IllegalArgumentException
     *             if the region already has a VAT%
     */
    public void addRegionVat(
        VatRegion toRegion, Vat toVat)
    {
        // The given Vat instance is stored itself, not copied: adding one instance for two regions
        // means setRegionVatRate on either changes both.
        if (toRegion == null)
        {
            // a NULL region is not allowed
            String msg = "The VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        // The region null check runs first and the VAT null check after this, so a duplicate
        // region is reported even when the VAT is also null.
        if (hasVat(toRegion))
        {
            // the region already has a VAT
            String msg = "The given VAT region is already mapped";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if already had

        // verify that the given VAT is ok
        if (toVat == null)
        {
            String msg = "The VAT cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        // all's fine
        getRegionVats().put(toRegion, toVat);
    } // end of add region VAT

    /**
     * Checks if the VAT categories equal by checking the identifiers of the
     * categories -- or rather their names
     *
     * @param anotherObject
     *            another VatCategory instance for comparison
     *
     * @return true if the VAT categories have the same name
     */
    @Override
    public boolean equals(
        Object anotherObject)
    {
        if (!(anotherObject instanceof VatCategory))
        {
            // not even the same class
            return false;
        } // if not a VatCategory

        // Names compare trimmed and case-insensitively, so " Food" and "food" are the same
        // category; hashCode lower-cases and trims to match. A category whose name was never set
        // throws NullPointerException here.
        if (getName().trim().equalsIgnoreCase(
            ((VatCategory) anotherObject).getName().trim()))
        {
            // same categories
            return true;
        } // if matches

        return false;
    } // end of check equality

    /**
     * Gets the default VAT region.
     *
     * @return the default VAT region
     */
    public VatRegion getDefaultRegion()
    {
        return defaultRegion;
    } // end of get default region

    /**
     * Gets the VAT percentage for the default region.
     *
     * @return the VAT percentage for the default region
     */
    public Vat getDefaultVat()
    {
        // Non-null as long as the default region stays mapped, which removeRegionVat and
        // setDefaultRegion enforce.
        return getVat(getDefaultRegion());
    } // end of get default region VAT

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
     * Gets the region Vats.
     *
     * @return the region Vats
     */
    private Map<VatRegion, Vat> getRegionVats()
    {
        return regionVats;
    }

    /**
     * Gets the VAT regions that are mapped to this category.
     *
     * @return the VAT regions mapped to this category; never null
     */
    public Set<VatRegion> getRegions()
    {
        // A read-only view that reflects later changes; additions and removals must go through
        // addRegionVat and removeRegionVat.
        return Collections.unmodifiableSet(getRegionVats().keySet());
    } // end of get regions

    /**
     * Gets the VAT mapped to the given VAT region.
     *
     * @param region
     *        the region for which we want the VAT percentage
     *
     * @return the VAT% that the given region is mapped to; null if the region
     *         isn't mapped to this category
     */
    public Vat getVat(
        VatRegion region)
    {
        // Regions are keys compared by name. The map built by the constructor is hash-based, so a
        // region renamed after being added may no longer be found.
        return getRegionVats().get(region);
    } // end of get Vat

    /**
     * Returns the hash code of the VatCategory instance
     *
     * @return hash code of the VatCategory instance
     */
    @Override
    public int hashCode()
    {
        // based on the name, matching the case-insensitive equality
        return getName().toLowerCase().trim().hashCode();
    } // end of get hash code

    /**
     * Checks if the given VAT region is mapped to this VAT category.
     *
     * @param toRegion
     *        the region to be checked
     *
     * @return true if a VAT% is mapped to the given region; false if not
     */
    public boolean hasVat(
        VatRegion toRegion)
    {
        return getRegionVats().containsKey(toRegion);
    } // end of has Vat

    /**
     * Unmaps a VAT region from this VAT category.
     *
     * @param toRegion
     *        the region to unmap from this category
     *
     * @throws NullPointerException
     *             if the VAT region is NULL
     *
     * @throws IllegalArgumentException
     *             if attempting to remove the mapping for the default VAT
     *             region, or that the region isn't mapped in this category
     */
    public void removeRegionVat(
        VatRegion toRegion)
    {
        if (toRegion == null)
        {
            // a NULL region is not allowed
            String msg = "The VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        // Checked before the default test, so an unmapped region always gets the "not mapped"
        // error.
        if (!hasVat(toRegion))
        {
            // the region wasn't mapped
            String msg = "The given VAT region is not mapped";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if attempted to remove a region that isn't mapped

        // Keeps the rule that the default region is always mapped; to unmap it, first move the
        // default with setDefaultRegion.
        if (toRegion.equals(getDefaultRegion()))
        {
            // cannot unmap the default VAT region
            String msg = "Cannot remove the mapping for the default VAT region";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if cannot unmap the default VAT region

        // ahh, finally unmap the VAT region
        getRegionVats().remove(toRegion);
    } // enf of remove region VAT

    /**
     * Sets the default VAT region for this VAT category. The default VAT
     * region must already be mapped in this category, otherwise an exception
     * is thrown. To use this method to set a new default VAT region for the
     * VAT category, first use method
     * {@link #addRegionVat(VatRegion, Vat)} to map a VAT and the VAT region
     * to the category.
     *
     * @param toRegion
     *        the new default VAT region for this category
     *
     * @throws NullPointerException
     *             if attempt to assign a null region
     *
     * @throws IllegalArgumentException
     *             if attempting to assign a region that isn't mapped to this
     *             category
     *
     */
    public void setDefaultRegion(
        VatRegion toRegion)
    {
        if (toRegion == null)
        {
            // no null default region
            String msg = "The default VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } // if attempt to assign null as the default VAT region

        // Together with the default check in removeRegionVat, this keeps the default always inside
        // the map.
        if (!hasVat(toRegion))
        {
            // the region isn't mapped to the given VAT category
            String msg =
                "The given VAT region is not mapped";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // finally, let's change the default region
        this.defaultRegion = toRegion;
    } // end of set default region

    /**
     * Sets the name of the VAT category
     *
     * @param toName
     *            the name that is set for the VAT category
     *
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

        // all fine, let's change the name of the VAT category
        this.name = toName;
    } // end of set name

    /**
     * Attempts to sets the VAT% of the given region mapped to this VAT
     * category. The VAT% must be positive or zero, otherwise it cannot be set.
     *
     * @param region
     *        the VAT region for which we're changing the VAT%
     *
     * @param rate
     *        the value of the VAT percentage
     *
     * @throws NullPointerException
     *             if the region is null
     *
     * @throws IllegalArgumentException
     *             if the region isn't mapped to this category, or that the VAT
     *             percentage is negative
     */
    public void setRegionVatRate(
        VatRegion region, double rate)
    {
        if (region == null)
        {
            // cannot be null
            String msg = "The VAT region cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        } // if a null region is given

        // The rate is changed on the mapped Vat object in place, so every holder of that Vat sees
        // it; a negative rate is rejected by Vat.setRate and the old rate stays.
        if (!hasVat(region))
        {
            // region isn't mapped
            String msg =
                "The given VAT region is not mapped";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        } // if the region isn't mapped

        // search for the Vat object mapped to this region
        Vat vat = getVat(region);
        // set its rate
        vat.setRate(rate);
    } // end of set region VAT

    /**
     * Sets the region Vats.
     *
     * @param regionVats
     *        the region Vats to set
     */
    private void setRegionVats(
        Map<VatRegion, Vat> regionVats)
    {
        this.regionVats = regionVats;
    } // end of set region VAT mapping

    /**
     * Provides a more informative String representation of this object.
     *
     * @return the String representation of this object
     */
    @Override
    public String toString()
    {
        // Returns null if the name was never set.
        return getName();
    } // end of toString

} // end of VAT category
