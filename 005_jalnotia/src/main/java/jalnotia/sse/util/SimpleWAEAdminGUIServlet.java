/*
 * Adds an element check in front of page building: the parent page is built only when the id
 * parameter names an existing element of the expected type. Otherwise a span with a localized
 * message is returned.
 */
package jalnotia.sse.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.Span;

import jalnotia.sse.DBModel;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public abstract class SimpleWAEAdminGUIServlet extends SimpleAdminGUIServlet {

    public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
        // A missing id, an unparsable id and an id of 0 all lead to the illegal-element-id
        // message.
        if (parameters.wasGiven(getIdParameterName()) && !parameters.wasIllegal(getIdParameterName()) && parameters.getLong(getIdParameterName()) != 0) {
            Element elem = ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById(parameters.getLong(getIdParameterName()));
            // Covers both a deleted element and one whose type id differs from getElementType, for
            // example type 5 when 7 is expected.
            if (elem != null && elem.getTypeId().longValue() == getElementType()) {
                return super.makeThePage(parameters, req, res, model, lang);
            } else {
                return new Span().addElement(LabelValueSource.create(req).getValue("label.page_was_removed_while_editing"));
            }
        } else {
            return new Span().addElement(LabelValueSource.create(req).getValue("label.illegal_elementid_parameter"));
        }
    }
    
    /**
     * Compared with the long value of the loaded element's type id.
     */
    public abstract int getElementType();
}
