/*
 * Reads the numeric id parameter that names the source to delete.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;

/**
 * The FileUploadForm reads the id of the requested file to delete
 */
public class FileUploadForm extends Form {

    private static final String PARAM_DELETE_FILE = "id";
    private Long id;

    public Long getId() {
        return id;
    }

    private void setId(Long id) {
        this.id = id;
    }

    public void populate(HttpServletRequest request) {
        try {
            // Long.parseLong throws NumberFormatException for a missing or non-numeric value, and
            // the catch then leaves id as it was, which is null after reset.
            setId(Long.parseLong(request.getParameter(PARAM_DELETE_FILE)));
        } catch (NumberFormatException nfe) {}
    }


    public void reset(HttpServletRequest request) {
        setId(null);
    }


    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        return errors;
    }
}
