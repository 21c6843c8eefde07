package jalnotia.util;

import java.util.Hashtable;

/**
 * Class for resolving mime types by extension name.
 * The methods of this class are based on a static data table.
 */
public class MimeTypeResolver {


  /**
   * The static mime type table.
   * First String in the join is the mime type, and after that
   * there are zero or more extenstions paired with the mime.
   */
  public static final String[][] MIME_TYPES = {
    //Images
    { "image/jpeg", "jpg", "jpeg" },
    { "image/gif", "gif" },
    { "image/png", "png" },
    //Applications
    { "application/octet-stream", "exe" },
    { "application/pdf", "pdf" },
    { "application/postscript", "ps", "eps", "ai" },
    { "application/x-dvi", "dvi" },
    { "application/x-tar", "tar" },
    { "application/x-tex", "tex" },
    { "application/msword", "doc" },
    //Text
    { "text/html", "html", "htm" },
    { "text/css", "css" },
    { "text/plain", "txt"},
    { "text/javascript", "js"},
    //Video
    { "video/x-ms-wmv", "wmv" },
    { "video/x-ms-asf", "asx" },
    { "audio/x-ms-wma", "wma" },
    { "audio/x-ms-wax", "wax" },
    { "video/x-ms-wvx", "wvx" },
    { "video/x-ms-wm", "wm" },
    { "video/x-ms-wmx", "wmx" },
    { "application/x-ms-wmz", "wmz" },
    { "application/x-ms-wmd", "wmd" },
  };

  /**
   * Created lazily and without synchronization. Concurrent first calls may each build an instance,
   * but all are filled from the same static table.
   */
  private static MimeTypeResolver instance;

  private Hashtable mappings;


  private MimeTypeResolver() {
    mappings = new Hashtable();
    for (int i = 0; i < MIME_TYPES.length; i++) {
      for (int e = 1; e < MIME_TYPES[i].length; e++) {
        // Maps each extension to the type in column 0. If an extension appeared in two rows, the
        // later row would win.
        mappings.put(MIME_TYPES[i][e], MIME_TYPES[i][0]);
      }
    }
  }

  /**
   * Resolves mime type by extension. If mime type is not
   * found or extension is null, returns null.
   */
  public static String resolveByExtension(String extension) {
    // Null is checked before the instance is built, so null never reaches toLowerCase.
    if (extension == null) {
      return null;
    }
    if (instance == null) {
      instance = new MimeTypeResolver();
    }
    return instance.reallyResolve(extension);
  }

  /**
   * Resolves mime type by file name.
   * File name must include the extension. If file path doesn't
   * include a dot, then null is returned. If supplied file path is
   * null, null is also returned.
   */
  public static String resolveByFullName(String path) {
    if (path == null) {
      return null;
    }
    // Only the text after the last dot counts: "photo.JPG" gives image/jpeg, "a.tar.gz" gives null
    // (no "gz" entry), and "file." looks up "" and gives null.
    int lastDotIndex = path.lastIndexOf('.');
    if (lastDotIndex == -1) {
      return null;
    }
    return resolveByExtension(path.substring(lastDotIndex + 1));
  }

  private String reallyResolve(String extension) {
    // The lookup is case-insensitive only because table keys are all lowercase.
    return (String) mappings.get(extension.toLowerCase());
  }
}
