/*
 * Looks up localized label text in the "jalnotia.sse.labels" resource bundle, adding the prefix
 * "label." to every key, with one shared instance in INSTANCE. getLabel turns a language code into
 * a Locale and hands it to getLocalizedLabel, which logs any failure and returns null.
 */
package jalnotia.workspace.view.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import jalnotia.util.LabelProvider;

/**
 * the workspace label utilities
 *
 */
public class WorkspaceLabelProvider implements LabelProvider {

    /** singleton instance */
    public static final WorkspaceLabelProvider INSTANCE = new WorkspaceLabelProvider();

    private static final Logger logger = Logger
            .getLogger(WorkspaceLabelProvider.class);


    /** prevent instantiation */
    private WorkspaceLabelProvider() {}
    
    
    public String getLabel(String key, String lang) {
        // The same code serves as both language and country, lower- and upper-cased, so "fi" gives
        // the locale fi_FI. A null lang throws NullPointerException here.
        return getLocalizedLabel(key, new Locale(lang.toLowerCase(), lang.toUpperCase()));
    }

    public String getLocalizedLabel(String key, Locale locale) {
        String label = null;

        try{
            ResourceBundle resource =  ResourceBundle.getBundle(
                    "jalnotia.sse.labels", locale);
            label = resource.getString("label." + key);
        }catch(MissingResourceException e){
            logger.warn("Can't find resource: key 'label." + key + "', " +
                "locale '" +  locale.toString() + "'", e);
        }catch(Exception e){
            logger.warn("On execution of getLabel(" 
                    + key + ",[" + locale.toString() + "])", e);
        }

        // Null when the bundle or the key is missing or the lookup threw, since no fallback text
        // is supplied.
        return label;
    }
}
