/*
 * Resolves the "theme." template variables from one Theme: theme.name is returned HTML-escaped,
 * theme.id as the id's string form, and every other name yields null.
 */
package jalnotia.workspace.visual.view;

import jalnotia.util.Utils;
import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.visual.domain.Theme;

public class ThemeValueSource extends TemplateFiller {
    private static final String PREFIX = "theme.";
    private Theme theme;

    public ThemeValueSource(Theme theme) {
        setTheme(theme);
    }

    private Theme getTheme() {
        return theme;
    }
    
    public String getValue(String variable) {
        if (!(variable.startsWith(PREFIX))) {
                return null;
        }
        if (variable.equals("theme.name")) {
            return Utils.htmlentities(getTheme().getName());
        } else if (variable.equals("theme.id")) {
            // The theme's id must not be null, since toString() is called on it directly.
            return getTheme().getId().toString();
        } else {
            return null;
        }
    }

    private void setTheme(Theme theme) {
        this.theme = theme;
    }

}
