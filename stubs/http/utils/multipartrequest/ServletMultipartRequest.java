/*
 * Stand-in for the multipart form parser library that http.utils.multipartrequest named (not served
 * by any registry): parses a posted multipart/form-data request with commons-fileupload, decoding
 * the fields in the given charset and saving each uploaded file under its base name in the given
 * directory.
 */
package http.utils.multipartrequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ServletMultipartRequest extends MultipartRequest {

  /**
   * @param request the posted request
   * @param saveDirectory the directory the uploaded files are written to
   * @param maxReadBytes the largest body read; a larger one throws MaxReadBytesException
   * @param maxFiles not used by this stand-in
   * @param charset the charset of the form fields
   */
  public ServletMultipartRequest(HttpServletRequest request, String saveDirectory, int maxReadBytes,
      int maxFiles, String charset) throws IOException {
    File dir = new File(saveDirectory);
    ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(0, dir));
    upload.setSizeMax(maxReadBytes);
    upload.setHeaderEncoding(charset);
    List<FileItem> items;
    try {
      items = upload.parseRequest(request);
    } catch (FileUploadBase.SizeLimitExceededException e) {
      throw new MaxReadBytesException(e.getMessage());
    } catch (FileUploadException e) {
      throw new IOException(e.getMessage(), e);
    }
    for (FileItem item : items) {
      String name = item.getFieldName();
      if (item.isFormField()) {
        List<String> values = parameters.get(name);
        if (values == null) {
          values = new ArrayList<String>();
          parameters.put(name, values);
        }
        values.add(item.getString(charset));
        continue;
      }
      String baseName = item.getName() == null ? "" : new File(item.getName().replace('\\', '/')).getName();
      baseFilenames.put(name, baseName);
      File file = null;
      if (baseName.length() > 0) {
        file = new File(dir, baseName);
        try {
          item.write(file);
        } catch (Exception e) {
          throw new IOException("Cannot save " + baseName, e);
        }
      }
      files.put(name, file);
      item.delete();
    }
  }
}
