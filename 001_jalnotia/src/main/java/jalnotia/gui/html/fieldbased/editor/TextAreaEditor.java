/*
 * Renders a text area that holds the field's current text, with its rows and columns set by the
 * chainable setters.
 */
package jalnotia.gui.html.fieldbased.editor;

import org.apache.ecs.html.TextArea;

import jalnotia.gui.html.fieldbased.Field;

/**
 * A text area, 5 rows of 60 columns unless set.
 */
public class TextAreaEditor extends WebEditor
{
    private int rows = 5;
    private int cols = 60;

    public TextAreaEditor setRows(int rows)
    {
        this.rows = rows;
        return this;
    }

    public TextAreaEditor setCols(int cols)
    {
        this.cols = cols;
        return this;
    }

    public String render(Field field)
    {
        // The text is escaped so any markup in it shows as text inside the area.
        return new TextArea(field.getName(), rows, cols).addElement(escape(getString(field))).toString();
    }
}
