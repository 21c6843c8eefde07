/*
 * Carries the page number for a paged blacklist view. Both populate and reset read the page
 * request parameter, so the number is the same whichever of the two the framework calls, and
 * validate never reports an error.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;

public class BlacklistForm extends Form {

    private static final String PAGE = "page";
    
    /**
     * Defaults to 0 when the page parameter is absent, blank or not an integer.
     */
    private int pageNumber;

    public void populate(HttpServletRequest request) {
        setPageNumber(0);
        if (request.getParameter(PAGE) != null && request.getParameter(PAGE).trim().length()>0) {
            try {
                // parseInt gets the untrimmed value, so a value such as ' 2' throws and the number
                // stays at the 0 set above.
                setPageNumber(Integer.parseInt(request.getParameter(PAGE)));
            } catch (NumberFormatException ignore) {}
        }
    }

    public void reset(HttpServletRequest request) {
        setPageNumber(0);
        if (request.getParameter(PAGE) != null && request.getParameter(PAGE).trim().length()>0) {
            try {
                setPageNumber(Integer.parseInt(request.getParameter(PAGE)));
            } catch (NumberFormatException ignore) {}
        }
    }

    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        
        return errors;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
