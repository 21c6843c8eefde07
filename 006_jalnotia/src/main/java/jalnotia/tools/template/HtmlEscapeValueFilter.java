package jalnotia.tools.template;

import jalnotia.util.Utils;

/**
 * Escapes the HTML special characters of template values, e.g. "<b>" becomes "&lt;b&gt;".
 */
public class HtmlEscapeValueFilter implements ValueFilter
{
    public String filter(String value)
    {
        return Utils.htmlentities(value);
    }
}
