package jalnotia.tools.ui.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;

/**
 * Collects the notices and errors of one request (kept in request attributes, so one box can
 * serve a servlet) and puts them above the page.
 */
public class ServletMessageBox
{
    private static final String ERRORS = ServletMessageBox.class.getName() + ".errors";
    private static final String NOTICES = ServletMessageBox.class.getName() + ".notices";

    private String errorCssId;
    private String noticeCssId;

    /** The id of the box of errors, for the style sheet. */
    public void setErrorCssId(String errorCssId)
    {
        this.errorCssId = errorCssId;
    }

    /** The id of the box of notices, for the style sheet. */
    public void setNoticeCssId(String noticeCssId)
    {
        this.noticeCssId = noticeCssId;
    }

    public void addError(String error, HttpServletRequest req)
    {
        getMessages(ERRORS, req).add(error);
    }

    public void addNotice(String notice, HttpServletRequest req)
    {
        getMessages(NOTICES, req).add(notice);
    }

    private List<String> getMessages(String key, HttpServletRequest req)
    {
        List<String> messages = (List<String>) req.getAttribute(key);
        if (messages == null)
        {
            messages = new ArrayList<String>();
            req.setAttribute(key, messages);
        }
        return messages;
    }

    /**
     * Returns the page with a box of the request's errors and one of its notices above it (a box
     * only if there are messages of that kind).
     */
    public ConcreteElement includeMessageBoxes(ConcreteElement page, HttpServletRequest req)
    {
        ElementContainer all = new ElementContainer();
        addBox(all, getMessages(ERRORS, req), errorCssId);
        addBox(all, getMessages(NOTICES, req), noticeCssId);
        return all.addElement(page);
    }

    private void addBox(ElementContainer all, List<String> messages, String cssId)
    {
        if (!messages.isEmpty())
        {
            Div box = new Div();
            box.setID(cssId);
            for (String message : messages)
            {
                box.addElement(message).addElement(new BR());
            }
            all.addElement(box);
        }
    }
}
