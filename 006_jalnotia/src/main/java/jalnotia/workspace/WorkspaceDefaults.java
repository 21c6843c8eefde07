/*
 * Reads the workspace settings once, when the class is initialized, from a properties bundle whose
 * name is built from the product edition and build number. The bundle comes from a file under
 * WORKSPACE_HOME/conf when that environment variable is set, and from the classpath otherwise. The
 * required keys are then copied into static fields, which the getters return. Path settings go
 * through resolveFilePath, optional keys are looked up on demand through getOptionalString, and
 * getJDBCParameters gathers the connection settings into one container.
 */
package jalnotia.workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.JDBCParameters;
import jalnotia.workspace.admintools.database.JDBCParametersContainer;

public class WorkspaceDefaults
{
    /**
     * Logger for the class.
     */
    private static Logger logger = Logger.getLogger(WorkspaceDefaults.class);

    /**
     * Static initializers run in textual order, so this and PRODUCT are set before the static
     * block below uses them to build the bundle name.
     */
    private static final String BUILD_NUMBER = BuildConstants.getProductBuildNumber();

    private static final String PRODUCT = BuildConstants.getProductEdition();

    /** 
        Build number pattern. 
            y  Year 
            M  Month 
            d  Day 
            H  Hour in day (0-23) 
            m  Minute in hour 
            s  Second in minute 
    */ 
    public static final String BUILD_NUMBER_PATTERN = "yyyyMMddHHmmss";
    /**
     * Formats or parses a build number as fourteen digits: four for the year, then two each for
     * month, day, hour, minute and second.
     */
    public static final SimpleDateFormat BUILD_NUMBER_FORMAT = new SimpleDateFormat(BUILD_NUMBER_PATTERN);

    /**
     * The property resource bundle for the workspace settings.
     */
    protected static ResourceBundle workspaceResource;
    
	static
	{
	    // The presence of WORKSPACE_HOME decides between loading from the file system and loading
	    // from the classpath.
	    if(System.getenv("WORKSPACE_HOME")!=null)
	    {
	        // For example, edition "std" and build "20" give
	        // WORKSPACE_HOME/conf/workspace_std_20.properties.
	        String file = System.getenv("WORKSPACE_HOME")+"/conf/workspace_"+PRODUCT+"_"+BUILD_NUMBER+".properties";
	        InputStream is = null;
	        try
	        {
	            is = new FileInputStream(file);
	            // PropertyResourceBundle reads the whole stream in its constructor, so the finally
	            // block below can close the stream right away.
	            workspaceResource = new PropertyResourceBundle(is);
	        }
	        catch (Exception e)
	        {
	            // A load failure is only printed, and initialization goes on to the field
	            // initializers below.
	            System.err.println("Cannot find "+file);
	            e.printStackTrace(System.err);
	        }
	        finally
	        {
	            if(is != null){
	                try
	                {
	                    is.close();
	                }catch(IOException ignore){}
	            }
	        }
	    }
	    else
	    {
	        try {
	            // getBundle takes a dotted base name and searches the classpath, trying
	            // locale-specific variants before the base file.
	            workspaceResource = ResourceBundle.getBundle("jalnotia.conf.workspace_"+PRODUCT+"_"+BUILD_NUMBER);
	        } catch (Exception e) {
	            System.err.println("Cannot find jalnotia.conf.workspace_"+PRODUCT+"_"+BUILD_NUMBER+".properties");
	            e.printStackTrace(System.err);
	        }
	    }
	}

    /**
     * These initializers run after the static block. ResourceBundle.getString throws
     * MissingResourceException for an absent key, so any missing required key here stops the class
     * from initializing.
     */
    private static String jdbc_protocol = workspaceResource.getString("jdbc.protocol").trim();
    private static String jdbc_host = workspaceResource.getString("jdbc.host").trim();
    private static String jdbc_port = workspaceResource.getString("jdbc.port").trim();
    private static String jdbc_user = workspaceResource.getString("jdbc.user").trim();
    private static String jdbc_password = workspaceResource.getString("jdbc.password").trim();
    private static String jdbc_drivers = workspaceResource.getString("jdbc.drivers").trim();
    private static String operator_user = workspaceResource.getString("oracle.operator.user").trim();
    private static String operator_password = workspaceResource.getString("oracle.operator.password").trim();
    private static String oracle_sid = workspaceResource.getString("oracle.sid").trim();
    private static String temp_dir = workspaceResource.getString("tmp").trim();
    private static String filemanager_root_dir = workspaceResource.getString("filemanager.root.dir").trim();
    /**
     * The Boolean string constructor yields true only for "true" in any letter case; any other
     * text, such as "yes", gives false.
     */
    private static boolean log = new Boolean(workspaceResource.getString("log").trim());
    private static String admin_log = workspaceResource.getString("admin.log").trim();
    /**
     * Long.parseLong throws NumberFormatException for a non-numeric value, which also stops class
     * initialization.
     */
    private static long elogi_interval = Long.parseLong(workspaceResource.getString("elogi.interval").trim());
    private static String plugin_dir = workspaceResource.getString("plugin.dir").trim();
    private static String smtp_host_url = workspaceResource.getString("smtp.host.url").trim();
    private static String p3p_compact_policy_header = workspaceResource.getString("p3p.compact.policy.header").trim();

    private static String charset_www = workspaceResource.getString("charset.www").trim();
    private static String charset_mail = workspaceResource.getString("charset.mail").trim();
    
    
    /**
     * Resolves file path from configuration file.
     * <p>
     * If the WORKSPACE_HOME environment variable is set, a relative path
     * is resolved against it and an absolute path is returned as such.
     * Otherwise the setting is formatted with MessageFormat, using the
     * catalina.home system property as the first argument.
     * 
     * @param setting Path setting from the configuration file
     * @return Resolved path
     */
    private static String resolveFilePath(String setting){
        
        // With WORKSPACE_HOME unset, MessageFormat replaces {0} with the catalina.home system
        // property, so "{0}/temp" with catalina.home "/srv/tc" becomes "/srv/tc/temp".
        if(System.getenv("WORKSPACE_HOME")!=null)
        {
            // A colon in the second character marks a drive-letter path and a leading separator
            // marks an absolute path; both are returned unchanged. A setting shorter than two
            // characters throws StringIndexOutOfBoundsException here, because charAt(1) is
            // evaluated first.
            if(setting.charAt(1) != ':' && setting.charAt(0) != File.separatorChar)
            {
                // For example, WORKSPACE_HOME "/opt/ws" and setting "logs/admin.log" give
                // "/opt/ws/logs/admin.log" on a Unix system.
                return System.getenv("WORKSPACE_HOME")
                                    + File.separator 
                                    + setting;
            }
            else
            {
                return setting;
            }
        }
        else
        {
            // return std servlet container working directory
            return MessageFormat.format(
                    setting, 
                    new Object[] {
                        System.getProperty("catalina.home")
                        });
        }
    }
        
    public static String getJDBCProtocol()
    {
        return jdbc_protocol;
    }
    
    public static String getJDBCHost()
    {
        return jdbc_host;
    }

    public static String getJDBCPort()
    {
        return jdbc_port;
    }

    public static String getJDBCUser()
    {
        return jdbc_user;
    }

    public static String getJDBCPassword()
    {
        return jdbc_password;
    }

    public static String getJDBCDrivers()
    {
        return jdbc_drivers;
    }
    
    public static String getJDBCURLPatternOverride()
    {
        // A missing key and a blank value both come back as null, so callers only need to check
        // for one "no override" case.
        String pattern = getOptionalString("jdbc.url.pattern.override");
        if(pattern == null || pattern.trim().equals(""))
        {
            return null;
        }
        return pattern;
    }

    /**
     * Retrives Oracle user used for database creation and modifications.
     * 
     * @return Oracle user
     */
    public static String getOperatorUser()
    {
        return operator_user;
    }

    /**
     * Retrives Oracle user password for database creation and modifications.
     * 
     * @return Oracle user password
     */
    public static String getOperatorPassword()
    {
        return operator_password;
    }

    /**
     * Retrives Oracle SID.
     * 
     * @return Oracle SID
     */
    public static String getOracleSid()
    {
        return oracle_sid;
    }

    /**
     * Retrives system temp directory.
     * 
     * @return System temp directory
     */
    public static String getTempDirectory()
    {
        // An empty setting falls back to "/tmp/" without going through resolveFilePath.
        if(temp_dir.equals(""))
        {
            return "/tmp/";
        }
        else
        {
            return WorkspaceDefaults.resolveFilePath(temp_dir);
        }
    }
    
    public static String getFileManagerRootDirectory()
    {
        // The path is resolved on every call, so a change to WORKSPACE_HOME or catalina.home
        // between calls changes the result.
        return WorkspaceDefaults.resolveFilePath(filemanager_root_dir);
    } 
    
    /**
     * Retrives a P3P compliance policy headrer value.
     * 
     * @return P3P compact policy hedaer value
     */
    public static String getP3PCompactPolicyHeader()
    {
        if(p3p_compact_policy_header == null)
        {
            return "CP=\"NOI COR NID CUR OUR IND\"";
        }
        else
        {
            return p3p_compact_policy_header;
        }
    }
    
    public static String getCharsetWWW()
    {
        return charset_www;
    }
    
    public static String getCharsetMail()
    {
        return charset_mail;
    }
    
    public static long getELogiInterval()
    {
        return elogi_interval;
    }
    
    public static String getPluginDir()
    {
        return WorkspaceDefaults.resolveFilePath(plugin_dir);
    }
    
    public static boolean getLog()
    {
        return log;
    }

    public static String getAdminLog()
    {
        return WorkspaceDefaults.resolveFilePath(admin_log);
    }    

    public static String getSMTPHostURL()
    {
        return smtp_host_url;
    }
    
    /**
     * Unlike the fields above, an absent optional key does not throw; it is logged and reported as
     * null.
     */
    private static String getOptionalString(String key)
    {
        try
        {
            return workspaceResource.getString(key);
        }
        catch(MissingResourceException mre)
        {
            logger.info("Optional setting "+key+" is not set.");
            return null;
        }
    }
    
    public static Integer getGroupLetterEmailsPerRound()
    {
        String emailsPerRoundStr = getOptionalString("groupletter.emails.per.round");
        if(emailsPerRoundStr != null)
        {
            // A malformed number throws NumberFormatException to the caller, while null means the
            // setting is absent.
            return new Integer(emailsPerRoundStr);
        }
        else
        {
            return null;
        }
    }

    public static Long getGroupLetterSleepTimeMillis()
    {
        String sleepTimeStr = getOptionalString("groupletter.sleep.time.millis");
        if(sleepTimeStr != null)
        {
            // The value is parsed on every call without trimming, so surrounding whitespace in the
            // properties value makes the Long constructor throw.
            return new Long(sleepTimeStr);
        }
        else
        {
            return null;
        }
    }

    public static Long getBackgroundWorkerMinimumJobTimeMillis()
    {
        String minimimJobTimeStr = getOptionalString("backgroundworker.minimum.job.time.millis");
        if(minimimJobTimeStr != null)
        {
            return new Long(minimimJobTimeStr);
        }
        else
        {
            return null;
        }
    }

    public static Long getBackgroundWorkerMinimumLoopTimeMillis()
    {
        String minimumLoopTimeStr = getOptionalString("backgroundworker.minimum.loop.time.millis");
        if(minimumLoopTimeStr != null)
        {
            return new Long(minimumLoopTimeStr);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Retrieve the JDBCParameters object for the writable database connection.
     * @return the JDBCParameters object to be used when constructing the writable
     * JDBC connection.
     */

    public static JDBCParameters getJDBCParameters()
    {
        // A new container is filled on each call from the static values loaded at class
        // initialization.
        JDBCParametersContainer jc = new JDBCParametersContainer();
        jc.setDriver(WorkspaceDefaults.getJDBCDrivers());
        jc.setHost(WorkspaceDefaults.getJDBCHost());
        jc.setOperatorPassword(WorkspaceDefaults.getOperatorPassword());
        jc.setOperatorUser(WorkspaceDefaults.getOperatorUser());
        jc.setPassword(WorkspaceDefaults.getJDBCPassword());
        jc.setPort(WorkspaceDefaults.getJDBCPort());
        jc.setProtocol(WorkspaceDefaults.getJDBCProtocol());
        jc.setSid(WorkspaceDefaults.getOracleSid());
        jc.setUser(WorkspaceDefaults.getJDBCUser());
        // This may be null when no URL pattern override is configured or the configured value is
        // blank.
        jc.setUrlPatternOverride(WorkspaceDefaults.getJDBCURLPatternOverride());
        return jc;
    }

}
