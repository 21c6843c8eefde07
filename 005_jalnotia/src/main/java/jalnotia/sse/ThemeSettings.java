package jalnotia.sse;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import jalnotia.util.DatabaseConnector;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.ThemeSetting;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 *  Access to the per-theme settings stored in the Settings table.
 *
 */
public class ThemeSettings {

    private static Logger logger = Logger.getLogger(ThemeSettings.class);

    /* Table data */
    public static final String TABLE                     = "Settings";

    /* Table columns */
    public static final String NAME                      = "Name";
    public static final String INFO                      = "Info";
    public static final String VALUE                     = "Value";
    public static final String THEME = "Theme";

    /* Keys  */
    public static final String ISTHEMEACTIVE             = "isThemeActive";
    public static final String ISTHEMEPASSWORDPROTECTED  = "isThemePasswordProtected";
    public static final String SHOWONEGROUPBYTIME        = "ifShowOneGroupByTime";
    public static final String GOTOBASKET                = "gotoBasketEnabled";
    public static final String GOTOWISHLIST              = "gotoWishlistEnabled";

    /*
     *  Retrieve default theme id.
     */
    public static int getDefaultTheme(DatabaseConnector model) {
        // Options.get may yield null, an empty string or non-numeric text. Integer.parseInt throws
        // NumberFormatException for all of these, so each one falls back to theme 1.
        String theme = Options.get(model,"theme");
        int defTheme;
        try {
          defTheme = Integer.parseInt(theme);
        }
        catch (NumberFormatException nfe) {
          defTheme = 1;
        }
        return defTheme;
    }

    public static boolean isGotoBasketEnabled(DatabaseConnector model, int theme) {
        // The match is exact and case-sensitive, so "Yes" or "true" read as disabled. A missing
        // key gives "", which also reads as disabled.
        return get(model, GOTOBASKET, theme).equals("yes");
    }

    public static boolean isGotoWishlistEnabled(DatabaseConnector model, int theme) {
        return get(model, GOTOWISHLIST, theme).equals("yes");
    }

    /*
     *  Tells whether the given key-value exists in the ThemeSettings config table
     */
    public static boolean exists(DatabaseConnector model, String key, int themeId) {
        try {
            // Only the Name column is read, to test whether the row is there. A database error is
            // logged and reported as false, so false can mean either absent or unreadable.
            String value = (String)model.sql.selectValue(TABLE, NAME, SQL.whereEquals(NAME, key) + " AND " + SQL.whereEquals(THEME, themeId));
            return value!=null;
        }
        catch (java.sql.SQLException sqle) {
            logger.error("In exists()",sqle);
        }
        return false;
    }

    /**
     *  Select value from your settings.
     *  Returns "" if the value is not found or cannot be read.
     *  If you need to know whether the value was found or not, use the exists() method before calling get().
     */
    public static String get(DatabaseConnector model, String key, int themeId) {
      try {
        ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();

        // The manager lookup is used only when a factory exists and points at the same database as
        // the model. Otherwise control falls through to the direct SQL query.
        if (mf != null) {
          // Don't query from hibernate if manager is null (backward compatibility)

          if (mf.getDatabaseName().equals(model.getDatabaseName())) {

            // Make sure we're dealing with correct database

            ThemeSetting val = mf.getThemeManager().getTheme(new Long(themeId)).getSetting(key);
            // A setting the theme lacks returns "" at once, without trying SQL. An unknown theme
            // id throws instead, and ends in the catch below.
            if (val == null) {
              return "";
            }
            return val.getValue();
          }
        }
      } catch (Exception e) {
        logger.error("Problem with hibernate workaround, reverting to old behaviour", e);
      }

        // The same lookup is attempted a second time. The direct SQL query runs only if both
        // attempts throw or are skipped.
        try {
          ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();

          if (mf != null) {
            // Don't query from hibernate if manager is null (backward compatibility)

            if (mf.getDatabaseName().equals(model.getDatabaseName())) {

              // Make sure we're dealing with correct database

              ThemeSetting val = mf.getThemeManager().getTheme(new Long(themeId)).getSetting(key);
              if (val == null) {
                return "";
              }
              return val.getValue();
          }
          }
        } catch (Exception e) {
          logger.error("Problem with hibernate workaround, reverting to old behaviour", e);
        }

        String value = null;
        try {
            value = (String)model.sql.selectValue(ThemeSettings.TABLE, ThemeSettings.VALUE, SQL.whereEquals(ThemeSettings.NAME, key) + " AND " + SQL.whereEquals(THEME, themeId));
        }
        catch (java.sql.SQLException sqle) {
            String msg = "Unable to get setting '"+key+"' from '"+model.getDatabaseName()+"' database for theme '"+themeId+"'";
            logger.error(msg,sqle);
            // A read failure returns "", the same as a missing key. Use exists() when the
            // difference matters.
            return "";
        }

        if (value == null) {
            logger.warn("ThemeSettings.get: Unknown setting '" + key + "' in database '" + model.getDatabaseName()+ "' for theme '"+themeId+"'");
            return "";
        }

        return value;
    }

    /**
        Select the values of the given key for all themes, ordered by theme.
        @return an array of the matching values,
        or an empty array if none was found.
    */
    public static String[] getValues(DatabaseConnector model, String key) {
        try {
            String[] columns = new String[] { VALUE };
            // Results are ordered by the Theme column. The result maps each column name to a
            // Vector of its values.
            Hashtable result = model.sql.select(TABLE, columns, SQL.whereEquals(NAME, key),THEME);
            if (result == null)
                return new String[0];
            Vector vector = (Vector)result.get(VALUE);
            if (vector == null)
                return new String[0];
            String[] values = (String[])vector.toArray(new String[vector.size()]);
            return values;
        }
        catch (java.sql.SQLException sqle) {
            logger.error("In get()",sqle);
            return new String[0];
        }
    }

    /**
        Update the value of a key for the given theme.
        If the key does not exist, a row is inserted
        with a note about the missing key as the info.
    */
    public static void set(DatabaseConnector model, String key, String value, int theme) {
        try {
            // Zero updated rows means no row has this Name and Theme pair. The missing row is then
            // inserted instead.
            int n = model.sql.updateTable(TABLE,VALUE,value,SQL.whereEquals(NAME,key) + " AND " + SQL.whereEquals(THEME, String.valueOf(theme)));
            if (n==0) {
                logger.warn("In set: Unknown key '"+key+"'" + " theme '" + theme + "'" + " database '" + model.getDatabaseName()+"'");
                // This is a positional insert. The order must match the table's columns: first
                // column null, then Name, Info, Value, Theme.
                String[] values = { null, key, "added key because it was missing (ThemeSettings)", value, String.valueOf(theme)};
                model.sql.insertInto(TABLE, values);
            }
        }
        catch (java.sql.SQLException sqle) {
            // Failures are only logged, so the caller cannot tell whether the value was stored.
            logger.error("In set()",sqle);
        }
    }

}
