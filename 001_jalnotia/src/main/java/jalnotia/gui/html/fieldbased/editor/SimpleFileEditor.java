package jalnotia.gui.html.fieldbased.editor;

import java.io.File;

import org.apache.ecs.html.Input;

import http.utils.multipartrequest.MultipartRequest;
import jalnotia.gui.html.fieldbased.Field;
import jalnotia.util.HttpServletRequestProxy;

/**
 * A file input. The posted text is the path of the file received with a multipart request (see
 * SimpleFileFormatter); without a file nothing is posted.
 */
public class SimpleFileEditor extends WebEditor
{
    private String onClick;

    public SimpleFileEditor setOnClick(String script)
    {
        this.onClick = script;
        return this;
    }

    protected Object readPosted(Field field)
    {
        MultipartRequest multi = HttpServletRequestProxy.tryGetMultipart(field.getRequest());
        File file = multi == null ? null : multi.getFile(field.getName());
        return file == null ? null : file.getPath();
    }

    public String render(Field field)
    {
        Input input = new Input(Input.FILE, field.getName(), "");
        if (onClick != null)
        {
            input.setOnClick(onClick);
        }
        return input.toString();
    }
}
