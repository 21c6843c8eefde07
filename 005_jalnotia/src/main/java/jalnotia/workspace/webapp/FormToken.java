/*
 * Keeps one random token per HTTP session and compares it with the token a form submits, so a
 * stale or foreign form post is refused. addTokenToSession stores the token, and
 * getTokenParameterHtml writes it into pages as a hidden input. When the SystemManager enables
 * form tokens, controlForm checks the submitted parameter against the session copy. A mismatch
 * writes a short "Page expired" page and throws AccessDeniedException, which ErrorHandlerFilter
 * returns on without writing anything. A session must receive a token before any check, or the
 * check fails with IllegalStateException.
 */
package jalnotia.workspace.webapp;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.workspace.AccessDeniedException;
import jalnotia.workspace.system.domain.SystemManager;

/**
 * A way to guard against form-reposting without using redirect-after-post.
 *
 * Randomized shoud be secure, as said in javadoc: SecureRandom - A cryptographically strong random number generator (RNG).
 */
public class FormToken {
  
  private static Logger logger = Logger.getLogger(FormToken.class);

  private static final String TOKEN_SESSION_KEY = "workspace.admin.formtoken";
  
  private static final String TOKEN_PARAMETER = "workspace_admin_token";
  
  /**
   * Shared by all threads and created lazily by getRandomizer.
   */
  private static SecureRandom random;


  /**
   * Synchronized, so concurrent first calls create only one generator. The first nextBytes call
   * makes SHA1PRNG seed itself before any token is drawn.
   */
  private synchronized static SecureRandom getRandomizer() {
    if (random != null) return random;

    try {
      // setup this strongly random generator
      random = SecureRandom.getInstance("SHA1PRNG");

      // we immidiately seed from system entropy
      byte[] seed = new byte[20];
      random.nextBytes(seed);

    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("platform doesn't support SHA1PRNG", e);
    }
    return random;
  }

 private static String getToken() {
    // The token is the decimal form of a random long, so it may start with a minus sign.
    return String.valueOf(getRandomizer().nextLong());
  }

  public static String getTokenFromSession(HttpServletRequest req) {
    Object token = req.getSession().getAttribute(TOKEN_SESSION_KEY);
    return token == null ? null : token.toString();
  }

  /**
   * Replaces any earlier token, so forms already rendered with the old value fail the check
   * afterwards.
   */
  public static void addTokenToSession(HttpSession session) {
    session.setAttribute(TOKEN_SESSION_KEY, FormToken.getToken());
  }

  /**
   * With no token in the session, string concatenation puts the literal text "null" into the value
   * attribute.
   */
  public static String getTokenParameterHtml(HttpServletRequest req) {
    return "<input name=\""+TOKEN_PARAMETER+"\" type=\"HIDDEN\" value=\""+getTokenFromSession(req)+"\">";
  }

  public static void controlForm(HttpServletRequest request, HttpServletResponse response) throws AccessDeniedException {

    SystemManager manager = ManagerFactoryLocator.getManagerFactory(request).getSystemManager();

    if(manager.isFormTokensEnabled()) {
      doFormTokenCheck(request, response);
    }
  }


  private static void doFormTokenCheck(HttpServletRequest request, HttpServletResponse response) throws AccessDeniedException {
    String trustedToken = getTokenFromSession(request);
    // A missing session token is treated as a setup error, not as an illegal request.
    if (trustedToken == null || trustedToken.length() == 0) {
      throw new IllegalStateException("trustedToken undefined");
    }
    String unTrustedToken = request.getParameter(TOKEN_PARAMETER);
    // A missing parameter gives null, and equals returns false, so it is handled as an illegal
    // token.
    if (!trustedToken.equals(unTrustedToken)) {
      handleIllegalToken(request, response);
    }
  }

  private static void handleIllegalToken(HttpServletRequest request, HttpServletResponse response) throws AccessDeniedException {
    String msg =
      new StringBuilder()
      .append("form token validation check failed for user with ip '")
      .append(request.getRemoteAddr()).append("' ")
      .append(" and request for: '").append(request.getRequestURI()).append("'")
      .toString();
    logger.warn(msg);
    // The page is written first and the exception thrown after, so callers must not write further
    // output.
    try {
      PrintWriter out = response.getWriter();
      out.println("<html><head><title>");
      out.println("Page expired, try again");
      out.println("</title></head><body><h3>");
      out.println("Page expired, try again");
      out.println("</h3>");
      out.println("</body></html>");
      out.close();
      out.flush();
    } catch (IOException e) {
      logger.error("FormToken couldn't write error page to client, client may get a partial rendering of the page.", e);
    }
    throw new AccessDeniedException();
  }

  public static String tokenRequestParameterName() {
    return TOKEN_PARAMETER;
  }

}
