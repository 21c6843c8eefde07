package jalnotia.gui.html.fieldbased.editor;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.util.Utils;

/**
 * Shows a field in HTML and reads the field's text back from the request. The formatter turns the
 * text into the model value and back; without one the text is the value (its toString shown). An
 * editor belongs to a FieldInfo and is shared by all requests, so it keeps no request state: that
 * is in the Field.
 */
public abstract class WebEditor
{
    private Formatter formatter;

    public WebEditor setFormatter(Formatter formatter)
    {
        this.formatter = formatter;
        return this;
    }

    public Formatter getFormatter()
    {
        return formatter;
    }

    /** Reads what the request posted for the field. */
    public void init(Field field)
    {
        field.setPosted(readPosted(field));
    }

    /** The text the request posted for the field, or null if it posted none. */
    protected Object readPosted(Field field)
    {
        return field.getRequest().getParameter(field.getName());
    }

    protected String format(Object value, EditorResources resources) throws FormatterException
    {
        String text = formatter != null ? formatter.valueToString(value, resources)
            : value == null ? null : value.toString();
        return text == null ? "" : text;
    }

    protected Object parse(String text, EditorResources resources) throws FormatterException
    {
        return formatter != null ? formatter.stringToValue(text, resources) : text;
    }

    /** The text form of a model value, comparable with the posted text. */
    protected Object toText(Object value, Field field) throws FormatterException
    {
        return format(value, field);
    }

    /** The model value of a posted text. */
    protected Object toValue(Object text, Field field) throws FormatterException
    {
        return parse((String) text, field);
    }

    /**
     * What the editor shows: the posted text, else the text of the model value. If the model value
     * cannot be formatted, its message becomes the field's error and null is returned.
     */
    protected Object getText(Field field)
    {
        if (field.getPosted() != null)
        {
            return field.getPosted();
        }
        try
        {
            return toText(field.getModelValue(), field);
        }
        catch (FormatterException e)
        {
            field.setError(e.getMessage());
            return null;
        }
    }

    /** getText of a single-text editor, never null. */
    protected String getString(Field field)
    {
        Object text = getText(field);
        return text == null ? "" : text.toString();
    }

    /** True if a text was posted for the field and it differs from the model's. */
    public boolean isEdited(Field field)
    {
        if (field.getPosted() == null)
        {
            return false;
        }
        try
        {
            return !field.getPosted().equals(toText(field.getModelValue(), field));
        }
        catch (FormatterException e)
        {
            return true;
        }
    }

    /**
     * Parses the text of an edited field into the value to commit. A refused text leaves its
     * message as the field's error and gives false.
     */
    public boolean validate(Field field)
    {
        field.setError(null);
        if (!isEdited(field))
        {
            return true;
        }
        try
        {
            field.setValue(toValue(field.getPosted(), field));
            return true;
        }
        catch (FormatterException e)
        {
            field.setError(e.getMessage());
            return false;
        }
    }

    /** Writes the value parsed by validate to the model; the field then shows the model. */
    public void commit(Field field)
    {
        if (field.hasValue())
        {
            field.setModelValue(field.getValue());
            revert(field);
        }
    }

    /** Drops the posted text, the parsed value and the error. */
    public void revert(Field field)
    {
        field.setPosted(null);
        field.clearValue();
        field.setError(null);
    }

    /** The HTML of the editor showing the field. */
    public abstract String render(Field field);

    protected static String escape(String text)
    {
        return Utils.htmlentities(text);
    }
}
