package org.ixtaro.party;

import java.util.regex.Pattern;

/**
 * An e-mail address.
 */
public class EmailAddress {

    private static final String ATOM = "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+";
    private static final String LABEL = "[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?";
    private static final Pattern ADDRESS = Pattern.compile(
            ATOM + "(?:\\." + ATOM + ")*@" + LABEL + "(?:\\." + LABEL + ")+");

    /**
     * True if the text is a plain address local@domain: dot-separated atoms before the '@', and
     * a domain of at least two dot-separated labels. Null is not valid.
     */
    public static boolean isValidText(String text) {
        return text != null && ADDRESS.matcher(text).matches();
    }
}
