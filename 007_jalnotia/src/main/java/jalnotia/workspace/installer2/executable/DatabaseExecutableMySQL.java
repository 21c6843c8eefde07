/*
 * Defines the protocol name for MySQL as a shared string constant.
 */
package jalnotia.workspace.installer2.executable;

class DatabaseExecutableMySQL {

    public static final String MYSQL_PROTOCOL = "mysql";
}
