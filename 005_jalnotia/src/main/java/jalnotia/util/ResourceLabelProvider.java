package jalnotia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Gives the labels of a resource bundle, e.g. one named in a .menu file. The keys can have a
 * prefix that is put before every key looked up.
 */
public class ResourceLabelProvider implements LabelProvider {

    private static Logger logger = Logger.getLogger(ResourceLabelProvider.class);

    private String bundle;
    private String prefix;

    public ResourceLabelProvider(String bundle) {
        this(bundle, "");
    }

    public ResourceLabelProvider(String bundle, String prefix) {
        this.bundle = bundle;
        this.prefix = prefix;
    }

    /** Returns the label in the given language, or null if the bundle or key is missing. */
    public String getLabel(String label, String lang) {
        Locale locale = new Locale(lang.toLowerCase(), lang.toUpperCase());
        try {
            return ResourceBundle.getBundle(bundle, locale).getString(prefix + label);
        } catch (MissingResourceException e) {
            logger.warn("Can't find label '" + prefix + label + "' in " + bundle + ", locale " + locale, e);
            return null;
        }
    }
}
