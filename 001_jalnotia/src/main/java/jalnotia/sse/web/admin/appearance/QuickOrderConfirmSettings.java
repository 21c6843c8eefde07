/*
 * Shared base for the quick order confirm tabs. It loads the element named by elementID and passes
 * the ThemeManager's quick order confirm template for that element to the subclass's field
 * editors. It then saves the edited object back through saveTemplateWAE. Subclasses supply the
 * fields, tab id and element type; all of them share tab set 425 and carry elementID in their tab
 * links.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.sse.DBModel;
import jalnotia.sse.client.templatewae.TemplateWAE;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Abstract base class for quick order confirm servlets.
 */
public abstract class QuickOrderConfirmSettings extends SimpleWAEAdminGUIServlet {

  /**
   * We are editing a property of 'the' element that was given as
   * a parameter.
   */
  public static final String ELEMENT_ID = "elementID";

  /**
   * Fetches the template anew from the ThemeManager on each call, looking the element up by its
   * id.
   */
  public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels)
      throws Exception {

    long elementId = parameters.getLong(ELEMENT_ID);

    ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
    Element element = themeMng.getElementById(elementId);

    return themeMng.getQuickOrderConfirmTemplateWAE(element);
  }

  public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels)
      throws Exception {
    // Expects the object returned by getModifiedObject; any object that is not a TemplateWAE fails
    // the cast.
    ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE((TemplateWAE) object);
  }

  // -- tab stuff

  public int getTabSetId() {
    return 425;
  }

  public String getModule(HttpServletRequest req) {
    return "visual";
  }

  public boolean isInMainPage() {
    return false;
  }

  public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
    // For example, elementID 42 gives "?elementID=42". getLong means the link carries the parsed
    // number, not the raw text.
    return "?" + ELEMENT_ID + "=" + parameters.getLong(ELEMENT_ID);
  }

  /**
   * Names elementID as the parameter that identifies the record being edited.
   */
  public String getIdParameterName() {
    return ELEMENT_ID;
  }

}
