/*
 * Wraps a response so that header names and values, redirect locations, error and status messages
 * and the content type all pass through filter before reaching the real response. filter replaces
 * each ISO control code point (U+0000 to U+001F and U+007F to U+009F, including CR and LF) with a
 * space, so a value cannot end a header line early. Numeric and date header values are passed on
 * unchanged. Each sanitized value is logged with the client address and request URL.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * Protects against http response splitting by replacing any ISO control characters in
 * any input string with spaces.
 * <p>
 * Also logs a warning if any control characters are detected.
 * </p>
 */
public class ResponseSplittingProtectedHttpServletResponseWrapper extends HttpServletResponseWrapper {

  private static Logger logger = Logger.getLogger(ResponseSplittingProtectedHttpServletResponseWrapper.class);

  /**
   * Used only for the warning log in filter.
   */
  private HttpServletRequest req;

  public ResponseSplittingProtectedHttpServletResponseWrapper(HttpServletRequest req, HttpServletResponse res) {
    super(res);
    this.req = req;
  }
  
  @Override
  public void sendError(int sc, String msg) throws IOException {
    super.sendError(sc, filter(msg));
  }

  @Override
  public void sendRedirect(String location) throws IOException {
    super.sendRedirect(filter(location));
  }

  @Override
  public void addDateHeader(String name, long date) {
    super.addDateHeader(filter(name), date);
  }

  @Override
  public void addHeader(String name, String value) {
    super.addHeader(filter(name), filter(value));
  }

  @Override
  public void setHeader(String name, String value) {
    super.setHeader(filter(name), filter(value));
  }

  @Override
  public void addIntHeader(String name, int value) {
    super.addIntHeader(filter(name), value);
  }

  @Override
  public void setDateHeader(String name, long date) {
    super.setDateHeader(filter(name), date);
  }

  @Override
  public void setIntHeader(String name, int value) {
    super.setIntHeader(filter(name), value);
  }

  @Override
  public void setStatus(int sc, String sm) {
    super.setStatus(sc, filter(sm));
  }

  @Override
  public void setContentType(String type) {
    super.setContentType(filter(type));
  }

  /**
   * Works per code point, so surrogate pairs pass through whole. Null is returned as null. For
   * example, "a\r\nb" becomes "a  b": one space for each control character, so the length is
   * unchanged.
   */
  public String filter(String untrustedInput) {
    if(untrustedInput == null) {
      return null;
    }
    boolean foundControlChars = false;
    
    int characterCount = untrustedInput.codePointCount(0, untrustedInput.length());
    StringBuffer result = new StringBuffer(untrustedInput.length());
    for(int i = 0 ; i < characterCount ; i++) {
      // Converts the code point index i into a char offset before reading.
      int codePointValue = untrustedInput.codePointAt(untrustedInput.offsetByCodePoints(0, i));
      if(Character.isISOControl(codePointValue)) {
        foundControlChars = true;
        result.append(' ');
      } else {
        result.appendCodePoint(codePointValue);
      }
    }
    if(foundControlChars) {
      // The log keeps the raw input, with control characters intact.
      logger.warn("Sanitized possible http response splitting attack, input:'"+untrustedInput+"' ip:'"+req.getRemoteAddr()+"' RequestURL:'"+req.getRequestURL()+"'");
    }
    return result.toString();
  }

}
