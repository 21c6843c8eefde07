/*
 * Reads and writes the client's frame settings, which are stored as values on a Theme under fixed
 * keys. Every setter writes the value and immediately saves the whole theme through the
 * ThemeManager, so each change is persisted on its own, while getters read only the in-memory
 * theme.
 */
package jalnotia.sse.client;

import org.apache.log4j.Logger;

import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;

public class ClientTypeBean
{
    private static Logger logger =
            Logger.getLogger(ClientTypeBean.class);

    public static final String KEY_CLIENT_IN_FRAMESET_URL = "client_in_frameset_url";
    public static final String KEY_CLIENT_IN_FRAMESET = "client_in_frameset";

    private Theme theme;
    private ThemeManager tm;
    public ClientTypeBean(ThemeManager tm, Theme theme)
    {
        this.theme = theme;
        this.tm = tm;
    }
    /**
     * Saving after every single write means that setting three values saves the theme three times.
     */
    private void set(String key, String value)
    {
        theme.setValue(key, value);
        tm.saveTheme(theme);
    }
    private String get(String key)
    {
        return theme.getValue(key);
    }

    private void setBoolean(String key, boolean value)
    {
        theme.setValue(key, value);
        tm.saveTheme(theme);
    }
    private boolean getBoolean(String key)
    {
        return theme.getBooleanValue(key);
    }

    public boolean isFrameFree()
    { return getBoolean("client_is_framefree"); }
    public void setFrameFree(boolean framefree)
    { setBoolean("client_is_framefree", framefree); }

    public String getFrameFreeTemplate()
    { return get("client_framefree_template"); }
    public void setFrameFreeTemplate(String template)
    { set("client_framefree_template", template); }

    public boolean isInFrameset()
    { return getBoolean(KEY_CLIENT_IN_FRAMESET); }
    public void setInFrameset(boolean inFrameset)
    { setBoolean(KEY_CLIENT_IN_FRAMESET, inFrameset); }

    public String getNameInFrameset()
    { return get("frame_parent"); }
    public void setNameInFrameset(String name)
    { set("frame_parent", name); }

    /**
     * Chooses the link target that reloads the whole client. It returns the parent frame name when
     * embedded in a frameset, an empty string when frame-free, and otherwise "_top". The frameset
     * check comes first, so a theme flagged as both returns the frame name.
     */
    public String getUpdateAllTarget()
    {
        if      (isInFrameset()) return getNameInFrameset();
        else if (isFrameFree())  return "";
        else                     return "_top";
    }

    public String getFramesetURL()
    { return get(KEY_CLIENT_IN_FRAMESET_URL); }
    public void setFramesetURL(String url)
    { set(KEY_CLIENT_IN_FRAMESET_URL, url); }
}
