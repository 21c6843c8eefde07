package jalnotia.sse.util;

import http.utils.multipartrequest.ServletMultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.sse.export.MultipartRequest;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Builds multipart requests whose uploads go to a per-session directory under the workspace temp
 * directory; delTmpDir removes it.
 */
public class MultiPartRequestFactory {
  private static Logger logger = Logger.getLogger(MultiPartRequestFactory.class);

  /**
   * The directory is named after the session id, and getSession creates a session when none
   * exists; an existing directory is reused.
   */
  private static File createTmpDir(HttpServletRequest req) {
    HttpSession session = req.getSession();
    // temporary directory for the contents
    File tmpDir = new File(new File(WorkspaceDefaults.getTempDirectory()), session.getId());
    tmpDir.mkdir();
    return tmpDir;
  }

  /**
   * Deletes the temporary upload directory of the given session with all its contents.
   * 
   * @param sessionId id of the session whose directory is deleted
   */
  public static void delTmpDir(String sessionId) {
    if (sessionId == null)
      throw new NullPointerException("sessionId was null");

    // temporary directory for the contents
    File tmpDir = new File(new File(WorkspaceDefaults.getTempDirectory()), sessionId);
    recursiveDelete(tmpDir);
  }

  /**
   * Deletes the temporary upload directory of the request's session with all its contents.
   */
  public static void delTmpDir(HttpServletRequest req) {
    if (req == null)
      throw new NullPointerException("request was null");
    HttpSession session = req.getSession();

    // temporary directory for the contents
    File tmpDir = new File(new File(WorkspaceDefaults.getTempDirectory()), session.getId());
    recursiveDelete(tmpDir);
  }

  /**
   * Children are deleted first, because File.delete removes a directory only when it is empty.
   */
  private static void recursiveDelete(File dir) {
    if (dir != null && dir.exists()) {
      logger.debug("deleting temporary directory " + dir.getAbsolutePath());
      String[] ls = dir.list();
      for (int i = 0; i < ls.length; i++) {
        File file = new File(dir, ls[i]);
        if (file.isDirectory())
          recursiveDelete(file);
        file.delete();
      }
    }
    // Also reached when the directory does not exist; delete then just returns false.
    dir.delete();
  }

  public static ServletMultipartRequest create(HttpServletRequest req) throws IOException {

    File tmpDir = null;
    ServletMultipartRequest multi = null;
    tmpDir = createTmpDir(req);
    multi = new ServletMultipartRequest(req, tmpDir.getPath(), 100 * 1024 * 1024, 100,
        WorkspaceDefaults.getCharsetWWW());

    if (multi == null) {
      logger.error("ServletMultipartRequest cannot be creatable, error");
    }
    return multi;
  }

  public static MultipartRequest createDeprecatedMultiPartRequest(HttpServletRequest req) throws IOException {
    MultipartRequest multi = null;
    File tmpDir = createTmpDir(req);
    // Uses the canonical path, whereas create passes getPath.
    multi = new MultipartRequest(req, tmpDir.getCanonicalPath());
    return multi;
  }
  
}
