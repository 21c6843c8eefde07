/*
 * Translates installer answers into configuration properties for two targets, the workspace and
 * the SSE side. Each constant pairs a property name (index PROPERTY) with the answer key it is
 * filled from (index ANSWER), and the static block copies these pairs into one of two lookup
 * tables. A caller builds a Properties object and passes it to setWorkspaceProperties or
 * setSSEProperties. That call looks up each mapped answer through the Installer given to the
 * constructor and writes it under the property name.
 */
package jalnotia.workspace.installer2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class InstallerProperties {

    /**
     * Maps property names to answer keys for workspace settings; answer keys such as
     * "database.host" match the step key plus question key that Question uses when storing
     * answers.
     */
    private static Hashtable workspaceMap = new Hashtable();
    private static Hashtable sseMap = new Hashtable();

    /**
     * Index into each two-element constant array: slot 0 is the property name written to
     * Properties, slot 1 is the answer key read from the installer.
     */
    public static final int PROPERTY = 0;
    public static final int ANSWER = 1;

    //workspace database
    public static final String[] DATABASE_DRIVER = new String[]{"jdbc.drivers", "database.driver"};
    public static final String[] DATABASE_PROTOCOL = new String[]{"jdbc.protocol", "database.protocol"};
    public static final String[] DATABASE_HOST = new String[]{"jdbc.host", "database.host"};
    public static final String[] DATABASE_PORT = new String[]{"jdbc.port", "database.port"};
    public static final String[] DATABASE_USER = new String[]{"jdbc.user", "database.user"};
    public static final String[] DATABASE_PASSWORD = new String[]{"jdbc.password", "database.password"};

    //workspace file
    public static final String[] FILE_TEMPDIR = new String[]{"tmp", "file.tempdir"};
    public static final String[] FILE_FILEDIR = new String[]{"filemanager.root.dir", "file.filedir"};

    //sse
    public static final String[] NET_HOSTURL = new String[]{"sse.host.url", "net.hosturl"};
    public static final String[] FILE_ADMINLOG = new String[]{"admin.log", "file.adminlog"};
    public static final String[] NET_SMTPHOST = new String[]{"smtp.host.url", "net.smtphost"};

    //installer
    Installer installer;

    static {
        // Filled once at class load, so both tables are shared by every instance and are complete
        // before any constructor runs.
        workspaceMap.put(DATABASE_DRIVER[PROPERTY], DATABASE_DRIVER[ANSWER]);
        workspaceMap.put(DATABASE_PROTOCOL[PROPERTY], DATABASE_PROTOCOL[ANSWER]);
        workspaceMap.put(DATABASE_HOST[PROPERTY], DATABASE_HOST[ANSWER]);
        workspaceMap.put(DATABASE_PORT[PROPERTY], DATABASE_PORT[ANSWER]);
        workspaceMap.put(DATABASE_USER[PROPERTY], DATABASE_USER[ANSWER]);
        workspaceMap.put(DATABASE_PASSWORD[PROPERTY], DATABASE_PASSWORD[ANSWER]);
        workspaceMap.put(FILE_TEMPDIR[PROPERTY], FILE_TEMPDIR[ANSWER]);
        workspaceMap.put(FILE_FILEDIR[PROPERTY], FILE_FILEDIR[ANSWER]);

        sseMap.put(NET_HOSTURL[PROPERTY], NET_HOSTURL[ANSWER]);
        sseMap.put(FILE_ADMINLOG[PROPERTY], FILE_ADMINLOG[ANSWER]);
        sseMap.put(NET_SMTPHOST[PROPERTY], NET_SMTPHOST[ANSWER]);
    }

    public InstallerProperties(Installer installer) {
        this.installer = installer;
    }

    public void setWorkspaceProperties(Properties props) {
        setProperties(props, workspaceMap);
    }

    public void setSSEProperties(Properties props) {
        setProperties(props, sseMap);
    }

    /**
     * Hashtable key order is unspecified, but each property is set on its own, so the order of
     * writes has no effect on the result.
     */
    private void setProperties(Properties props, Hashtable map) {
        for (Enumeration e = map.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String value = installer.getAnswer((String)map.get(key));
            // A missing answer leaves the property untouched, so any value already held under that
            // key in props stays.
            if (value != null)
                props.setProperty(key, value);
        }
    }
}
