/*
 * Holds the database name and account credentials as a plain bean, which can be filled field by
 * field through the no-argument constructor and the setters, or built at once with the
 * three-argument constructor.
 */
package jalnotia.openinterface;

/**
 * The database and account every OpenInterface call (except getVersion and exportOrderXML)
 * carries.
 */
public class LoginInfo {

    private String database;
    private String userName;
    private String password;

    public LoginInfo() {
    }

    /**
     * No value is checked, so a null for any part is stored as given.
     */
    public LoginInfo(String database, String userName, String password) {
        this.database = database;
        this.userName = userName;
        this.password = password;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
