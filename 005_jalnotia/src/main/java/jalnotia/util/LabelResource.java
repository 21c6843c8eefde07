package jalnotia.util;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * A wrapper class for LabelProvider that
 * simplifies label access by removing the need to give
 * a locale as parameter every time one wants to access a label.
 */
public class LabelResource
    implements LabelProvider
{

    // when enabled, checks invariant by using assert
    private boolean invariant()
    {
        // Checked only when assertions are enabled. Returning true makes "assert invariant()" a
        // no-op when they are off.
        assert provider != null : "LabelProvider must be defined";
        assert locale != null : "Locale must be defined";
        return true;
    }


    // Dependency to some other LabelProvider
    LabelProvider provider;

    // Used locale
    Locale locale;

    /**
     * Constructs an instance wrapping the given LabelProvider
     *
     * @param provider LabelProvider to use as backend
     * @param lang language to use for labels.
     */
    public LabelResource(LabelProvider provider, String lang)
    {
        // cannot construct without provider, throw exception
        if (provider == null)
        {
            // Both checks run before any field is set, so a failed construction leaves no
            // half-built instance.
            throw new IllegalArgumentException("Provider argument cannot be null");
        }

        // cannot construct without lang, throw exception
        if (lang == null)
        {
            throw new IllegalArgumentException("lang argument cannot be null");
        }

        this.provider = provider;
        // The locale carries only a language, with no country. Locale lowercases the code, e.g.
        // "FI" becomes "fi".
        this.locale = new Locale(lang);

        assert invariant();
    }

    /**
     * returns the label in the workspace's language.
     */
    public String getLabel(String key)
    {
        // cannot lookup label without key, throw exception
        if (key == null)
        {
            throw new IllegalArgumentException("key argument cannot be null");
        }

        // The normalised language from the locale is passed on, not the string given to the
        // constructor.
        return getLabel(key, locale.getLanguage());
    }

    /**
     * Returns the default language
     */
    public String getLang()
    {
        return locale.getLanguage();
    }

    /**
     * Returns the used locale
     */
    public Locale getLocale()
    {
        return locale;
    }

    // LabelProvider implementation
    public String getLabel(String label, String locale)
    {
        // cannot lookup label without key, throw exception
        if (label == null)
        {
            throw new IllegalArgumentException("key argument cannot be null");
        }

        // cannot lookup label without locale, throw exception
        if (locale == null)
        {
            // The locale argument here shadows the field; it is the caller's language string, not
            // this instance's Locale.
            throw new IllegalArgumentException("lang argument cannot be null");
        }

        return provider.getLabel(label, locale);
    }

    /**
     * Finds the label and uses MessageFormat to combine the
     * given arguments into the message.
     * @param param1 first parameter
     * @return the combined string
     * @throws IllegalArgumentException if key, param1 is null
     */
    public String getFormattedLabel(String key, Object param1)
    {
        // The key is checked inside getLabel first, so a null key fails before any parameter
        // check.
        String label = getLabel(key);

        // Cannot combine label, if no parameter is given
        if (param1 == null)
        {
            throw new IllegalArgumentException("param1 cannot be null");
        }

        // Formatting follows this instance's locale for numbers and dates. A single quote in the
        // label starts quoted text, e.g. "don't {0}" comes out as "dont {0}" with the placeholder
        // left unfilled.
        MessageFormat mf =
            new MessageFormat(label, getLocale());

        // The parameter fills {0}.
        return mf.format(new Object[] { param1 } );
    }

    /**
     * Finds the label and uses MessageFormat to combine the
     * given arguments into the message.
     * @param param1 first parameter
     * @param param2 second parameter
     * @return the combined string
     * @throws IllegalArgumentException if key, param1 or param2 is null
     */
     public String getFormattedLabel(String key, Object param1, Object param2)
     {
        String label = getLabel(key);

        // Cannot combine label, if no parameter is given
        if (param1 == null)
        {
            throw new IllegalArgumentException("param1 cannot be null");
        }

        // Cannot combine label, if no parameter is given
        if (param2 == null)
        {
            throw new IllegalArgumentException("param2 cannot be null");
        }

        MessageFormat mf =
            new MessageFormat(label, getLocale());

        // The parameters fill {0} and {1} in that order.
        return mf.format(new Object[] { param1, param2 } );
     }

    /**
     * Finds the label and uses MessageFormat to combine the
     * given arguments into the message.
     * @param param1 first parameter
     * @param param2 second parameter
     * @param param3 third parameter
     * @return the combined string
     * @throws IllegalArgumentException if key, param1, param2 or param3 is null
     */
     public String getFormattedLabel(String key, Object param1, Object param2, Object param3)
     {
        String label = getLabel(key);

        // Cannot combine label, if no parameter is given
        if (param1 == null)
        {
            throw new IllegalArgumentException("param1 cannot be null");
        }

        // Cannot combine label, if no parameter is given
        if (param2 == null)
        {
            throw new IllegalArgumentException("param2 cannot be null");
        }

        // Cannot combine label, if no parameter is given
        if (param3 == null)
        {
            throw new IllegalArgumentException("param3 cannot be null");
        }

        MessageFormat mf =
            new MessageFormat(label, getLocale());

        // The parameters fill {0}, {1} and {2} in that order.
        return mf.format(new Object[] { param1, param2, param3 } );
     }

}
