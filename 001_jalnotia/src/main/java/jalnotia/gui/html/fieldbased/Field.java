package jalnotia.gui.html.fieldbased;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.StringElement;

import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.util.LabelResource;

/**
 * A field of one request: the model object it edits, the text posted for it, the value parsed
 * from that text and the message of a refused text. The editor of its FieldInfo does the work.
 */
public class Field implements EditorResources
{
    private FieldInfo info;
    private Object model;
    private LabelResource labels;
    private HttpServletRequest request;
    private String name;
    private Object posted;
    private Object value;
    private boolean valueSet;
    private String error;
    /** The rows of cells of a container field (see ContainerEditor). */
    List<Field[]> rows;

    Field(FieldInfo info, Object model, LabelResource labels, HttpServletRequest request, String name)
    {
        this.info = info;
        this.model = model;
        this.labels = labels;
        this.request = request;
        this.name = name;
    }

    public FieldInfo getInfo()
    {
        return info;
    }

    /** The name of the field's request parameter. */
    public String getName()
    {
        return name;
    }

    public Object getModel()
    {
        return model;
    }

    public LabelResource getResource()
    {
        return labels;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    /** The text posted for the field (a String, or a collection of them); null if none. */
    public Object getPosted()
    {
        return posted;
    }

    public void setPosted(Object posted)
    {
        this.posted = posted;
    }

    /** The value parsed from the posted text, waiting to be committed. */
    public Object getValue()
    {
        return value;
    }

    public boolean hasValue()
    {
        return valueSet;
    }

    public void setValue(Object value)
    {
        this.value = value;
        this.valueSet = true;
    }

    public void clearValue()
    {
        this.value = null;
        this.valueSet = false;
    }

    /** The message of the refused text, or null. */
    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public Object getModelValue()
    {
        try
        {
            return info.getModifier().getModelValue(model);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read field " + name, e);
        }
    }

    public void setModelValue(Object value)
    {
        try
        {
            info.getModifier().setModelValue(model, value);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot write field " + name, e);
        }
    }

    /** The label of the field, or null if it has no label key. */
    String getLabel()
    {
        return info.getLabelKey() == null ? null : labels.getLabel(info.getLabelKey());
    }

    /** The editor's HTML followed by the message of a refused text. */
    String getHtml()
    {
        String html = info.getEditor().render(this);
        if (error != null)
        {
            html += " <font color=\"#cc0000\">" + error + "</font>";
        }
        return html;
    }

    /**
     * The field as an HTML element: its label (if it has one) above its editor.
     */
    public ConcreteElement getEditor()
    {
        String label = getLabel();
        return new StringElement((label == null ? "" : label + "<br/>") + getHtml());
    }
}
