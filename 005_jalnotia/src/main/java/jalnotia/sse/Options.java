/*
 * Reads and writes named values in the Options table, one row per name. get and set first go
 * through the ManagerFactory's system manager when its database name equals the connector's; any
 * exception on that path is logged and the connector's SQL helper is used instead. The overloads
 * taking an organization string resolve it with DBModel.getInstance, and the boolean forms store 1
 * and 0.
 */
package jalnotia.sse;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import jalnotia.util.DatabaseConnector;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class Options {
    private static Logger logger = Logger.getLogger(Options.class);
    
    public static final String TABLE = "Options";
    public static final String NAME  = "Name";
    public static final String INFO  = "Info";
    public static final String VALUE = "Value";
    
    /**
     * Boolean options are stored as these integers, written by set(dbc, key, boolean) and read by
     * getBoolean.
     */
    private static final int FALSE = 0;
    private static final int TRUE = 1;
    
    /** 
    * Used by wrapper methods, should find a way to get rid of this function
    */
    public static String get( String organization, String key ) {
        return get(DBModel.getInstance(organization), key);
    }
    /**
     * Returns null both when the query fails and when the key has no value; only the second is
     * logged as an unknown key.
     */
    public static String get( DatabaseConnector dbc, String key ) {
      
		try {
			ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
			if (mf != null) {
                if (mf.getDatabaseName().equals(dbc.getDatabaseName())) {
    				return mf.getSystemManager().getOption(key).getValue();
                }
            }
		} catch (Exception e) {
			logger.error("Problem with hibernate workaround, reverting to old behaviour", e);
		}
    	
        String value = null;
        try {
            value = (String) dbc.sql.selectValue(TABLE, VALUE, SQL.whereEquals(NAME, key));
        } catch(SQLException sqle) {
            String msg = "Unable to get key '" + key + "' " +
                         "from '" + dbc.getDatabaseName() + "' database";
            logger.error(msg, sqle);
            return null;
        }
        if (value == null){
            logger.warn("Options.get: Unknown key '" + key + "' in database '" + dbc.getDatabaseName() + "' ");
            return null;
        }
        return value;
    }
    
    /**
     * Only a value parsing to 1 is true; '0', '2', a non-number, or a missing key, whose null
     * makes parseInt throw NumberFormatException, give false.
     */
    public static boolean getBoolean(DatabaseConnector dbc, String key) {
        String value = get(dbc, key);
        try {
            int valueInt = Integer.parseInt(value);
            return valueInt==TRUE;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
//    wrapper method, needs to be totally gotten rid of...
    public static boolean set( String organization, String key, String value ) {
        return set(DBModel.getInstance(organization), key, value);
    }
    // adds an option to specified db
    public static void add( DatabaseConnector dbc, String key, String value, String comment ) {
        try {
            String values[] = {null, key, comment, value};
            dbc.sql.insertMode();
            try {
                dbc.sql.insertInto(TABLE, values);
            } finally {
                dbc.sql.replaceMode(); // reset mode to replace
            }
        } catch(SQLException sqle){
        	logger.error("In add()", sqle);
        }
    }
    
    /**
     * On the SQL path set only updates an existing row: an unknown key updates nothing, is logged,
     * and returns false, as does a SQL error.
     */
    public static boolean set( DatabaseConnector dbc, String key, String value ) {
    	
		try {
			ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
			if (mf != null) {
                if (mf.getDatabaseName().equals(dbc.getDatabaseName())) {
    				return mf.getSystemManager().setOptionValue(key, value);
                }
            }
		} catch (Exception e) {
			logger.error("Problem with hibernate workaround, reverting to old behaviour", e);
		}

        int n;
        try {
            n = dbc.sql.updateTable(TABLE, VALUE, value, SQL.whereEquals(NAME, key));
            if(n==0) {
                logger.warn("Options.set: Unknown key '" +key+ "'" +
                             " in database '" + dbc.getDatabaseName() + "'");
            }
        } catch(SQLException sqle) {
        	logger.error("In set()", sqle);
            return false;
        }
        return (n==0)?false:true;
    }
    /**
     * stores a boolean option as 1 or 0
     */ 
    public static boolean set( DatabaseConnector dbc, String key, boolean value ) {
        if(value) {    
            return set(dbc, key, String.valueOf(TRUE));
        } else {
            return set(dbc, key, String.valueOf(FALSE));
        }
    }
}
