package jalnotia.gui.html.fieldbased.editor;

import javax.servlet.http.HttpServletRequest;

import jalnotia.util.LabelResource;

/**
 * What a formatter may need from the field it works for.
 */
public interface EditorResources
{
    /** The labels of the page, for messages. */
    public LabelResource getResource();

    /** The request the field was made from. */
    public HttpServletRequest getRequest();

    /** The model object the field edits. */
    public Object getModel();
}
