/*
 * Keeps the List's rows of cells in field.rows, a Field per column made by init with the name
 * prefix "<name>_<row>_", so each cell is edited by its column's own editor. init has to run
 * before isEdited, validate, commit or render, since they all walk field.rows. commit and revert
 * both end by running init again, so the rows and their numbers always follow the list as it is
 * after the change.
 */
package jalnotia.gui.html.fieldbased;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.gui.html.fieldbased.editor.WebEditor;

/**
 * Edits the List of a ContainerFieldInfo as a table: a row per object with a cell per column, and
 * optionally a check box to delete the row, image buttons to move it up or down and a button that
 * adds a new object. The cells' parameters are named "&lt;name&gt;_&lt;row&gt;_&lt;column id&gt;";
 * the buttons post "&lt;name&gt;_add", "&lt;name&gt;_&lt;row&gt;_delete", "_up" and "_down". The
 * list is changed in place when the field is committed: first the cells, then deletes, moves and
 * the add.
 */
public class ContainerEditor extends WebEditor
{
    /**
     * A null class or label key leaves that feature off; these fields decide which buttons render
     * draws and which posted buttons commit obeys.
     */
    private Class addClass;
    private String addLabel;
    private String deleteLabel;
    private String moveLabel;
    private String upImage;
    private String upLabel;
    private String downImage;
    private String downLabel;

    public ContainerEditor enableAdd(Class rowClass, String labelKey)
    {
        addClass = rowClass;
        addLabel = labelKey;
        return this;
    }

    public ContainerEditor enableDelete(String labelKey)
    {
        deleteLabel = labelKey;
        return this;
    }

    /**
     * A non-null labelKey turns moving on; the images are the buttons' src and the two label keys
     * their alt texts.
     */
    public ContainerEditor enableMove(String labelKey, String upImage, String upLabelKey, String downImage,
                                      String downLabelKey)
    {
        moveLabel = labelKey;
        this.upImage = upImage;
        upLabel = upLabelKey;
        this.downImage = downImage;
        downLabel = downLabelKey;
        return this;
    }

    /** Makes a row of cells for every object of the list. */
    public void init(Field field)
    {
        // Replaces any earlier rows, so posted texts and errors held by old cells are lost; a null
        // list gives no rows.
        field.rows = new ArrayList<Field[]>();
        List list = (List) field.getModelValue();
        List<FieldInfo> columns = ((ContainerFieldInfo) field.getInfo()).getColumns();
        for (int i = 0; list != null && i < list.size(); i++)
        {
            Field[] row = new Field[columns.size()];
            for (int c = 0; c < row.length; c++)
            {
                // The cell's model is the row object itself (unless the column has a bean id); a
                // field "items", row 2, column "price" gets the name "items_2_price".
                row[c] = columns.get(c).createField(list.get(i), field.getResource(), field.getRequest(),
                                                    field.getName() + "_" + i + "_");
            }
            field.rows.add(row);
        }
    }

    private boolean posted(Field field, String suffix)
    {
        // Any posted value counts, even an empty one.
        return field.getRequest().getParameter(field.getName() + suffix) != null;
    }

    public boolean isEdited(Field field)
    {
        if (addClass != null && posted(field, "_add"))
        {
            return true;
        }
        for (int i = 0; i < field.rows.size(); i++)
        {
            // An image input posts its click point as "<name>.x" and "<name>.y", so ".x" shows
            // that the image was clicked.
            if (posted(field, "_" + i + "_delete") || posted(field, "_" + i + "_up.x")
                || posted(field, "_" + i + "_down.x"))
            {
                return true;
            }
            for (Field cell : field.rows.get(i))
            {
                if (cell.getInfo().getEditor().isEdited(cell))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean validate(Field field)
    {
        boolean valid = true;
        for (Field[] row : field.rows)
        {
            for (Field cell : row)
            {
                // &= rather than && so that every cell is validated and gets its message, not only
                // those before the first refused one.
                valid &= cell.getInfo().getEditor().validate(cell);
            }
        }
        return valid;
    }

    public void commit(Field field)
    {
        for (Field[] row : field.rows)
        {
            for (Field cell : row)
            {
                // The cells write into the row objects themselves, so this is done before the list
                // is reordered.
                cell.getInfo().getEditor().commit(cell);
            }
        }
        List list = (List) field.getModelValue();
        if (list == null)
        {
            // With no list there is nothing to reorder; revert still rebuilds the (empty) rows.
            revert(field);
            return;
        }
        // The posted row numbers are those of the rows shown, so each is found again by identity.
        Object[] shown = list.subList(0, Math.min(list.size(), field.rows.size())).toArray();
        for (int i = 0; i < shown.length; i++)
        {
            int at = 0;
            // For list [A,B,C] with row 0 deleted and row 2 moved up: A is found at 0 and removed,
            // giving [B,C]; B needs nothing; C is found at 1 and swapped with 0, giving [C,B].
            while (list.get(at) != shown[i])
            {
                at++;
            }
            // A delete wins over a move of the same row; the at bounds keep the first row from
            // moving up and the last from moving down.
            if (deleteLabel != null && posted(field, "_" + i + "_delete"))
            {
                list.remove(at);
            }
            else if (moveLabel != null && at > 0 && posted(field, "_" + i + "_up.x"))
            {
                Collections.swap(list, at, at - 1);
            }
            else if (moveLabel != null && at < list.size() - 1 && posted(field, "_" + i + "_down.x"))
            {
                Collections.swap(list, at, at + 1);
            }
        }
        // The new object is added after the deletes and moves, at the end of the list, through the
        // class's no-arg constructor.
        if (addClass != null && posted(field, "_add"))
        {
            try
            {
                list.add(addClass.newInstance());
            }
            catch (Exception e)
            {
                throw new RuntimeException("Cannot add a " + addClass.getName(), e);
            }
        }
        // Rebuilds the rows so their numbers match the new order before the page is shown again.
        revert(field);
    }

    /** Makes the rows again from the list, showing the model. */
    public void revert(Field field)
    {
        field.setError(null);
        init(field);
        for (Field[] row : field.rows)
        {
            for (Field cell : row)
            {
                cell.getInfo().getEditor().revert(cell);
            }
        }
    }

    public String render(Field field)
    {
        List<FieldInfo> columns = ((ContainerFieldInfo) field.getInfo()).getColumns();
        Table table = new Table();
        TR head = new TR();
        for (FieldInfo column : columns)
        {
            // A column without a label key gets an empty header cell, so the headers stay above
            // their columns.
            head.addElement(new TH(column.getLabelKey() == null ? "" : label(field, column.getLabelKey())));
        }
        if (moveLabel != null)
        {
            head.addElement(new TH(label(field, moveLabel)));
        }
        if (deleteLabel != null)
        {
            head.addElement(new TH(label(field, deleteLabel)));
        }
        table.addElement(head);
        for (int i = 0; i < field.rows.size(); i++)
        {
            TR tr = new TR();
            for (Field cell : field.rows.get(i))
            {
                tr.addElement(new TD(cell.getHtml()));
            }
            String prefix = field.getName() + "_" + i;
            if (moveLabel != null)
            {
                tr.addElement(new TD()
                    .addElement(new Input(Input.IMAGE, prefix + "_up").setSrc(upImage).setAlt(label(field, upLabel)))
                    .addElement(new Input(Input.IMAGE, prefix + "_down").setSrc(downImage).setAlt(label(field, downLabel))));
            }
            if (deleteLabel != null)
            {
                // Only the presence of the parameter is checked, not its "true".
                tr.addElement(new TD(new Input(Input.CHECKBOX, prefix + "_delete", "true").toString()));
            }
            table.addElement(tr);
        }
        String html = table.toString();
        if (addClass != null)
        {
            // The add button is placed after the table, not in a row of it.
            html += new Input(Input.SUBMIT, field.getName() + "_add", label(field, addLabel));
        }
        return html;
    }

    private String label(Field field, String key)
    {
        return field.getResource().getLabel(key);
    }
}
