package jalnotia.gui.html.fieldbased.editor;

import http.utils.multipartrequest.MultipartRequest;
import jalnotia.file.FileUploader;
import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.formatter.FileFormatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.sse.DBModel;
import jalnotia.util.HttpServletRequestProxy;

/**
 * Uploads a file into the directory of its FileFormatter and edits the file's name, with the
 * FileUploader table (file input, upload button, preview and delete of the current file). The
 * uploader's parameters start with the field's name; the field counts as posted when the upload
 * or delete action ("&lt;name&gt;_ctn") was posted. The file is stored while the
 * fields are checked for commit (validate), under the model's id and the field's name.
 */
public class FileEditor extends WebEditor
{
    protected Object readPosted(Field field)
    {
        String action = field.getRequest().getParameter(field.getName() + "_ctn");
        return FileUploader.ACTION_UPLOAD.equals(action) || FileUploader.ACTION_DELETE.equals(action) ? action : null;
    }

    public boolean isEdited(Field field)
    {
        return field.getPosted() != null;
    }

    /** Runs the upload or delete; the text is the new file name ("" when deleted). */
    protected Object toValue(Object text, Field field) throws FormatterException
    {
        String current = format(field.getModelValue(), field);
        String name;
        try
        {
            FileUploader uploader = getUploader(field);
            MultipartRequest multi = HttpServletRequestProxy.tryGetMultipart(field.getRequest());
            // The file is stored as the model's id followed by the field's name ("12picture1Upload.png",
            // "0defaultPictureUpload.gif"), the names the thumbnails are read back from (ThumbPicture).
            Object model = field.getModel();
            String forced = model.getClass().getMethod("getId").invoke(model) + field.getName();
            name = multi != null ? uploader.update(multi, getDBModel(field), current, forced)
                : uploader.update(field.getRequest(), getDBModel(field), current, forced);
        }
        catch (Exception e)
        {
            throw new RuntimeException("File upload failed for " + field.getName(), e);
        }
        return parse(name == null ? current : name, field);
    }

    public String render(Field field)
    {
        try
        {
            return getUploader(field).getUploaderTable(getDBModel(field), format(field.getModelValue(), field),
                field.getResource().getLang()).toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot show the file of " + field.getName(), e);
        }
    }

    private FileUploader getUploader(Field field)
    {
        return new FileUploader(field.getResource(), ((FileFormatter) getFormatter()).getDirectory(), field.getName());
    }

    private DBModel getDBModel(Field field)
    {
        return DBModel.getInstance((String) field.getRequest().getSession().getAttribute("sse.admin.database"));
    }
}
