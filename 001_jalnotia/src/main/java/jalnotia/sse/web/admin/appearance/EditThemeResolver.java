package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Resolves the current edit theme in the admin interface.
 * <p>
 * The edit theme is stored in the session.
 */
public class EditThemeResolver {

  /** Attribute name where the theme ID is put in session. */
  private static final String ATTR_EDIT_THEME_ID = "sse.admin.visual.editTheme";

  /**
   * Returns the edit theme.
   * 
   * @param request HTTP servlet request.
   * 
   * @return The current edit theme.
   */
  public static Theme getEditTheme(HttpServletRequest request) {
    ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
    ThemeManager manager = factory.getThemeManager();

    Theme theme = null;

    // The session holds only the theme ID as a Long. An ID that no longer loads falls back to the
    // default theme.
    Long id = (Long) request.getSession().getAttribute(ATTR_EDIT_THEME_ID);
    if (id != null) {
      theme = manager.getTheme(id);
    }
    if (theme == null) {
      theme = manager.getDefaultTheme();
    }

    // Writes the resolved ID back so the session matches the returned theme. A null default
    // removes the attribute.
    setEditTheme(theme, request);

    return theme;
  }

  /**
   * Sets (or unsets) the edit theme.
   * 
   * @param theme The theme to set as edit theme. If null, the edit theme will be unset.
   * 
   * @param request The HTTP servlet request.
   */
  public static void setEditTheme(Theme theme, HttpServletRequest request) {

    if (theme != null) {
      request.getSession().setAttribute(ATTR_EDIT_THEME_ID, theme.getId());
    } else {
      // Removing the attribute makes the next getEditTheme return the default theme.
      request.getSession().removeAttribute(ATTR_EDIT_THEME_ID);
    }
  }
}
