package jalnotia.workspace.manual.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.sse.Adminhouse;
import jalnotia.workspace.AccessDeniedException;

/**
 * Servlet for the administrative house (SSE) manual.
 * Relies on the class super (StandAloneManual).
 */ 
public class Manual extends StandAloneManual {

    /**
     * Uses the Adminhouse content type.
     * @see StandAloneManual#getContentType()
     */
    protected String getContentType() {
        return Adminhouse.getContentType();
    }

    /**
     * Uses the path /sse.html/help/XX/, where XX is the uppercased
     * language code, so the path reflects the Adminhouse language
     * setting given by the user.
     * @see StandAloneManual#getManualRootDir
     */
    protected String getManualRootDir(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException, AccessDeniedException {
        // getManualLang returns only "en" or "fi", so the path ends in /EN/ or /FI/.
        String manualLang = getManualLang(req, res); // "en" or "fi"
        return "/sse.html/help/" + manualLang.toUpperCase() + "/";
    }

    /**
     * Retrieves the user language preference from session attribute.
     * Adminhouse stores it there. Well, if none or unknown, return
     * English.
     * @see StandAloneManual#getManualLang
     */
    protected String getManualLang(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException, AccessDeniedException {

        // A missing session attribute, or any value other than "en" or "fi", ends up as "en".
        HttpSession session = Adminhouse.getSession(req, res);
        String lang = "en";
        lang = (String) session.getAttribute("sse.admin.lang");
        if (lang == null) {
            lang = "en";
        }

        if(!(lang.trim()).equals("en")) {
            if((lang.trim()).equals("fi")) {
                lang = "fi";
            }
            else {
                lang = "en";
            }
        }
    
        return lang;
    }
}
