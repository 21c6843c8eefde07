/*
 * Models a multi-line text area whose column and row counts are fixed when it is built. The
 * constructor passes both through private setters that reject values below 1, and nothing else
 * writes the fields, so every instance has at least one column and one row. format trims submitted
 * text the same way the one-line input does, render fills the template with id, name, columns,
 * rows and any stored value, and renderValue escapes the stored value.
 */
package jalnotia.workspace.question.domain.input;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * A textarea html input.
 *
 */
public class TextareaInput extends Input {

    /**
     * The identifier.
     */
    public static final Long TYPE_ID = 4L;

    private static final InputTemplate inputTemplate = new InputTemplate(
            TextareaInput.class);

    private static final Logger logger = Logger.getLogger(TextareaInput.class);

    private int columns;

    private int rows;

    /**
     * Sets the columns and rows of the textarea.
     *
     * @param columns the columns
     * @param rows the rows
     */
    public TextareaInput(int columns, int rows) {
        setColumns(columns);
        setRows(rows);
    }

    public String format(String[] values) {
        // Only the first value is read; "\n text \n" trims to "text", while blank text, an empty
        // array or null all give null, so blank text is treated like a missing value.
        String value = ((values == null) || (values.length == 0)) ? null : values[0];
        if (value == null) {
            return null;
        }

        value = value.trim();

        if (value.equals("")) {
            return null;
        }

        return value;
    }

    /**
     * Gets the columns.
     *
     * @return columns
     */
    private int getColumns() {
        return columns;
    }

    /**
     * Gets the rows.
     *
     * @return rows
     */
    private int getRows() {
        return rows;
    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    @Override
    public String renderValue() {
        return Utils.htmlentities(getValue());
    }

    public String render() {
        Template template = inputTemplate.getTemplate();
        template.setVariable("id", getHtmlId());
        template.setVariable("name", Utils.htmlentities(getName()));
        template.setVariable("columns", Integer.toString(getColumns()));
        template.setVariable("rows", Integer.toString(getRows()));
        // Without a stored value the value variable is not set.
        if(getValue() != null) {
            template.setVariable("value", Utils.htmlentities(getValue()));
        }
        template.write();
        return template.toString();
    }

    /**
     * Sets the columns.
     *
     * @param columns columns
     */
    private TextareaInput setColumns(int columns) {
        // Checked before assignment, so a bad count makes construction throw
        // IllegalArgumentException after logging, and no instance is returned.
        if (columns <= 0) {
            String msg = "The number of columns must be positive: " + columns;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.columns = columns;
        return this;
    }

    /**
     * Sets the rows.
     *
     * @param rows rows
     */
    private TextareaInput setRows(int rows) {
        if (rows <= 0) {
            String msg = "The number of rows must be positive: " + rows;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        this.rows = rows;
        return this;
    }
}
