/*
 * Reads payment routing data from the servlet path info. The method id is the first path segment,
 * and the transaction id is the run of digits that opens the second segment. For "/card/42x" these
 * are "card" and 42. Each method returns null when its part is absent or empty.
 */
package jalnotia.sse.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/** Utilities used by different payment methods
 */
public class PaymentUtils {
    private static Logger logger = Logger.getLogger(PaymentUtils.class);

    /** Load payment method id from request path
     */
    public static String getMethodIdFromRequest(HttpServletRequest req) {
        String pathInfo = req.getPathInfo();
        // Only path info that starts with '/' is read.
        if(pathInfo != null && pathInfo.charAt(0) == '/') {
            int startIndex = 1;
            // The segment ends at the next '/', or at the end of the string when there is none.
            int endIndex = pathInfo.indexOf('/', startIndex);
            if(endIndex == -1) {
                endIndex = pathInfo.length();
            }

            // An empty first segment, as in "//x", gives null.
            if(endIndex > startIndex) {
                return pathInfo.substring(startIndex, endIndex);
            }
        }
        return null;
    }

    /** Load transaction id from request path
     */
    public static Long getTransactionIdFromRequest(HttpServletRequest req) {
        String pathInfo = req.getPathInfo();
        if(pathInfo != null && pathInfo.charAt(0) == '/') {
            // With no second '/', indexOf gives -1 and startIndex becomes 0, which the check below
            // treats as "no transaction id".
            int startIndex = 1 + pathInfo.indexOf('/', 1);
            if(startIndex != 0) {
                int endIndex = startIndex;
                // Takes only leading digits: "/card/42abc" gives 42, and "/card/abc" gives null.
                while(endIndex < pathInfo.length() && Character.isDigit(pathInfo.charAt(endIndex))) {
                    ++endIndex;
                }

                if(endIndex > startIndex) {
                    String idStr = pathInfo.substring(startIndex, endIndex);
                    try {
                        // Even an all-digit run fails here when it is too large for a long; that
                        // case is logged and null is returned.
                        return new Long(idStr);
                    }
                    catch(NumberFormatException howCouldThisHappenWhenICheckedAllTheCharacters) {
                        logger.error("Failed to load transaction id from context path.", howCouldThisHappenWhenICheckedAllTheCharacters);
                    }
                }
            }
        }
        return null;
    }
}
