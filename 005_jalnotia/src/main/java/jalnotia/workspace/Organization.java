/*
 * Reports whether database dbName is reachable by taking a connection from DBModel and returning
 * it at once; a null connection means false.
 */
package jalnotia.workspace;

import java.sql.Connection;

import jalnotia.sse.DBModel;

public class Organization {
    public static boolean exists(String dbName) {
        DBModel connector = DBModel.getInstance(dbName);
        Connection conn;
        if ((conn = connector.getConnection()) != null) {
        	connector.freeConnection(conn);
        	return true;
        }
        else
        	return false;
    }
}
