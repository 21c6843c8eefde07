/*
 * Stand-in for the multipart form parser library that http.utils.multipartrequest named (not served
 * by any registry). Holds what a parsed multipart/form-data body gave: the form fields and the
 * uploaded files. ServletMultipartRequest does the parsing, handing it on to commons-fileupload.
 */
package http.utils.multipartrequest;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MultipartRequest {

  /** Field name to its values, in the order they were posted. */
  protected final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
  /** File field name to the file saved in the upload directory (null when no file was chosen). */
  protected final Map<String, File> files = new LinkedHashMap<String, File>();
  /** File field name to the base name of the file the browser sent ("" when none). */
  protected final Map<String, String> baseFilenames = new LinkedHashMap<String, String>();

  /** The first value of a form field, or null. */
  public String getURLParameter(String name) {
    List<String> values = parameters.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  /** Every value of a form field; empty when it was not posted. */
  public Enumeration getURLParameters(String name) {
    List<String> values = parameters.get(name);
    return new Vector<String>(values == null ? Collections.<String>emptyList() : values).elements();
  }

  /** The names of the form fields (not the file fields). */
  public Enumeration getParameterNames() {
    return new Vector<String>(parameters.keySet()).elements();
  }

  /** The names of the file fields, with or without a chosen file. */
  public Enumeration getFileParameterNames() {
    return new Vector<String>(files.keySet()).elements();
  }

  /** The uploaded file of a file field, or null when none was sent. */
  public File getFile(String name) {
    return files.get(name);
  }

  /** The name of the uploaded file without the client's path, or null for an unknown field. */
  public String getBaseFilename(String name) {
    return baseFilenames.get(name);
  }
}
