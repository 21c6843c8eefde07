package jalnotia.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * Builds the log4j configuration by merging several classpath property files into one Properties
 * before configuring.
 */
public class LoggerConf {
		
	private static final String LOGFILE_PREFIX = "wslog";	

	
	/**
	 * Faktory method for loading default logger configuration from the
	 * properties file. Log file location is configured from the main
	 * configuration file.
	 * <p> 
	 * An IOException during configuration is reported to standard error.
	 */
	public static void initLoggerConf(){
		
		// Properties.load replaces existing keys, so later files win. The common wslog.properties
		// overrides the build-specific file, and both override the log destination set below.
		try{
			Properties base = new Properties();
			String file = "/log4j.properties";
			// basic log settings
			load(base, file);
			// override log destination
			if (OperatorDefaults.isLoggingEnabled()) {
				base.setProperty("log4j.appender.A1", "org.apache.log4j.FileAppender");
				base.setProperty("log4j.appender.A1.File", OperatorDefaults.getLogFile());
			}
			// project specific settings
			file = "/" + LOGFILE_PREFIX + "_" + BuildConstants.getProductBuildNumber() + ".properties";
			load(base, file);
			// common settings 
			file = "/" + LOGFILE_PREFIX + ".properties";
			load(base, file);
			// update log4j configuration
			PropertyConfigurator.configure(base);
		}catch (IOException e){
			// An IOException skips PropertyConfigurator.configure, so log4j keeps its previous
			// configuration.
			System.err.println("IOExeption in Logger initation: " + e.getMessage());
			e.printStackTrace();
		}
		
	}

	private static void load(Properties base, String file) throws IOException {
		// The leading "/" makes the name absolute on the classpath instead of relative to this
		// package.
		InputStream in = jalnotia.workspace.LoggerConf.class.getResourceAsStream(file);
		// A missing resource is skipped silently; only read errors raise IOException.
		if (in != null){
			try{
				base.load(in);
			}finally{
				in.close();
			}
		}
	}
	
}
