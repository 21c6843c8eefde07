package jalnotia.gui.html.fieldbased;

import java.util.ArrayList;
import java.util.List;

import jalnotia.gui.html.fieldbased.model.ModelModifier;

/**
 * A field whose value is a List of row objects, edited as a table by a ContainerEditor. Each
 * column is a FieldInfo on the row object (a column may be a container itself).
 */
public class ContainerFieldInfo extends FieldInfo
{
    private List<FieldInfo> columns = new ArrayList<FieldInfo>();

    public ContainerFieldInfo(String id, String labelKey, ModelModifier modifier, ContainerEditor editor)
    {
        super(id, labelKey, modifier, editor);
    }

    public ContainerFieldInfo addColumn(FieldInfo column)
    {
        columns.add(column);
        return this;
    }

    List<FieldInfo> getColumns()
    {
        return columns;
    }
}
