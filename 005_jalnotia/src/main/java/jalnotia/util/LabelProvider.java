package jalnotia.util;

/**
 * Hands out labels based on the given locale.
 */
public interface LabelProvider
{

    /**
     * returns the label in the given language.
     */
    public String getLabel(String label, String locale);

}
