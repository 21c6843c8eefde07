package jalnotia.gui.html.fieldbased.formatter;

import java.math.BigDecimal;

import jalnotia.gui.html.fieldbased.editor.EditorResources;

/**
 * Double values. A decimal comma is read as a point, so "12,5" is 12.5. Text that is no number is
 * refused with "not_valid_number".
 */
public class DoubleFormatter implements Formatter
{
    public String getErrorLabel()
    {
        return "not_valid_number";
    }

    public Object stringToValue(String string, EditorResources editorResources) throws FormatterException
    {
        try
        {
            Double parsed = Double.valueOf(string.trim().replace(',', '.'));
            if (parsed.isNaN() || parsed.isInfinite())
            {
                throw new NumberFormatException(string);
            }
            return parsed;
        }
        catch (RuntimeException e)
        {
            throw new FormatterException(editorResources.getResource(), getErrorLabel(), e);
        }
    }

    /** Plain notation, never an exponent: 1.0E7 shows as "10000000.0". */
    public String valueToString(Object value, EditorResources editorResources) throws FormatterException
    {
        return value == null ? "" : BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
    }
}
