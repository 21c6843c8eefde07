/*
 * Stores the connection settings of a JDBCParameters as ten independent string properties, each
 * returned by its getter exactly as the last setter call left it. Nothing here checks, trims or
 * derives a value, and no setter touches another property, so callers may set them in any order
 * and leave any of them unset.
 */
package jalnotia.workspace.admintools.database;

/**
 * Plain holder of JDBC parameters. Every value starts as null; a null driver or port makes the
 * DatabaseHandle use its default.
 */
public class JDBCParametersContainer implements JDBCParameters {

    private String driver;
    private String protocol;
    private String host;
    private String port;
    private String user;
    private String password;
    /**
     * A second login pair, kept apart from user and password; the two pairs are stored and
     * returned independently of each other.
     */
    private String operatorUser;
    private String operatorPassword;
    private String sid;
    /**
     * Stored as given, null or empty included; the container does not compare it with host, port,
     * protocol or sid.
     */
    private String urlPatternOverride;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOperatorUser() {
        return operatorUser;
    }

    public void setOperatorUser(String operatorUser) {
        this.operatorUser = operatorUser;
    }

    public String getOperatorPassword() {
        return operatorPassword;
    }

    public void setOperatorPassword(String operatorPassword) {
        this.operatorPassword = operatorPassword;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUrlPatternOverride() {
        return urlPatternOverride;
    }

    public void setUrlPatternOverride(String urlPatternOverride) {
        this.urlPatternOverride = urlPatternOverride;
    }
}
