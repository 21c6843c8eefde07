/*
 * Sets up a workspace home directory from resources bundled on the classpath. main reads
 * WORKSPACE_HOME and then runs the steps in a fixed order: create and check the subdirectories,
 * make sure organizations.properties exists, unpack webapps and property files from the embedded
 * installer jar, copy the admin tool files, then copy third-party jars into the tool's lib
 * directory. Property files are rebuilt from the bundled template, carrying over values from the
 * newest existing configuration in conf. The directory fields are set once by the constructor and
 * shared by every step, and any call to error() ends the JVM, so later steps don't run.
 */
package jalnotia.workspace.admintools.extractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import jalnotia.workspace.admintools.BuildConstants;

public class Extractor
{

  /**
   * Environment variable naming the workspace home directory; main reads it before anything else.
   */
  private static final String VAR_WORKSPACE_HOME = "WORKSPACE_HOME";

  /**
   * Classpath location of the installer jar that extract() unpacks; its root directory comes from
   * BuildConstants.
   */
  public static final String INSTALLER_JAR_RESOURCE = "/" + BuildConstants.getZipRootDir() + "/bin/workspace_installer.jar";
  /**
   * Classpath prefix for the bundled jars that copyLibaries copies.
   */
  public static final String THIRD_PARTY = "/" + BuildConstants.getZipRootDir() + "/3rd_party/";
  /**
   * Entry-name prefix inside the installer jar; only entries below it are considered.
   */
  public static final String DEPLOY_DIR = "jalnotia/workspace/installer2/files/deploy/";

  /**
   * Chunk size in bytes for the stream copy in writeToFile.
   */
  private static final int BUFFER_SIZE = 1024;

  /**
   * Resources copied into the tool directory by installTools; the names are relative, so
   * getResourceAsStream resolves them against this class's package.
   */
  private static final String[] ADMIN_TOOL_FILES =
      { "commands.jar",
        "create.sh",
        "upgrade.sh",
        "sethost.sh",
        "upgrade-all.sh",
        "create.bat",
        "upgrade.bat",
        "sethost.bat",
        "upgrade-all.bat" };

  public static void main ( String[] args )
  {
    String workspaceHome = System.getenv( VAR_WORKSPACE_HOME );
    // An empty value is treated like an unset one, and the process exits with status 0 without
    // doing anything.
    if (workspaceHome == null || workspaceHome.length() == 0)
    {
      System.out.println( VAR_WORKSPACE_HOME + " environment variable is not set!");
      System.exit( 0 );
    }

    Extractor extractor = new Extractor(workspaceHome);

    // The order matters: checkDirectories creates the admins, clients and conf directories that
    // extract writes into, and installTools creates the tool directory that copyLibaries requires,
    // exiting with an error otherwise.
    try
    {
      extractor.checkDirectories();
      extractor.checkOrganizationsProperties();
      extractor.extract();
      extractor.installTools();
      extractor.copyLibaries();
    }
    catch (Exception e)
    {
      // Exceptions that reach here are only printed, and main then returns normally.
      e.printStackTrace();
    }
  }

  private File workspaceHome;

  private File clientsDir;
  private File adminsDir;
  private File confDir;
  private File installersDir;
  private File filemanagerDir;
  private File logsDir;
  private File pluginsDir;
  private File pluginsStandardDir;
  private File pluginsOperatorDir;
  private File tempDir;

  /**
   * Parents come before their children (plugins before its standard and operator subdirectories),
   * because checkDirectories creates each one with mkdir, which makes only a single level.
   */
  private File[] wsHomeDirs;

  private Extractor ( String workspaceHomePath )
  {
    workspaceHome = new File( workspaceHomePath );
    adminsDir = new File( workspaceHome, "admins" );
    clientsDir = new File( workspaceHome, "clients" );
    confDir = new File( workspaceHome, "conf" );
    installersDir = new File( workspaceHome, "installers" );
    filemanagerDir = new File( workspaceHome, "filemanager" );
    logsDir = new File( workspaceHome, "logs" );
    pluginsDir = new File( workspaceHome, "plugins" );
    pluginsStandardDir = new File( pluginsDir, "standard" );
    pluginsOperatorDir = new File( pluginsDir, "operator" );
    tempDir = new File( workspaceHome, "temp" );
    wsHomeDirs = new File[] {
        adminsDir,
        clientsDir,
        confDir,
        installersDir,
        filemanagerDir,
        logsDir,
        pluginsDir,
        pluginsStandardDir,
        pluginsOperatorDir,
        tempDir
    };
  }


  /**
   * Directories that already exist are kept; each one must be readable and writable, or the
   * process exits.
   */
  private void checkDirectories ()
  {
    for ( File dir : wsHomeDirs )
    {
      if ( !dir.exists() )
      {
        message( "Creating directory " + dir.getAbsolutePath () );
        // mkdir creates no missing parents, so the workspace home itself must already exist.
        if ( !dir.mkdir() )
        {
          error( "Failed to create directory!" );
        }
      }
      if ( !dir.canRead() )
      {
        error( "Cannot read from " + dir.getAbsolutePath() );
      }
      if ( !dir.canWrite() )
      {
        error( "Cannot write to " + dir.getAbsolutePath() );
      }
    }

  }


  /**
   * createNewFile leaves an existing file and its content alone; its return value is not checked,
   * so both outcomes pass.
   */
  private void checkOrganizationsProperties () throws IOException
  {
    File orgProps = new File( workspaceHome, "organizations.properties" );
    orgProps.createNewFile();
  }


  private void extract () throws IOException
  {
    InputStream in = null;
    try
    {
      in = getClass().getResourceAsStream( INSTALLER_JAR_RESOURCE );
      // error() exits, so JarInputStream is never built on a null stream.
      if ( in == null )
      {
        error( "Could not access " + INSTALLER_JAR_RESOURCE );
      }

      JarInputStream jarIn = new JarInputStream( in );
      JarEntry entry = null;
      boolean loginWarFound = false;
      boolean adminWarFound = false;
      boolean clientWarFound = false;
      boolean organizationPropertiesFound = false;
      boolean operatorPropertiesFound = false;
      while ( ( entry = jarIn.getNextJarEntry() ) != null )
      {
        String entryName = entry.getName();
        // The length test skips the entry for the deploy directory itself.
        if ( entryName.startsWith( DEPLOY_DIR ) && entryName.length() > DEPLOY_DIR.length() )
        {
          // Only the last path segment is kept, so entries in nested folders land flat in the
          // target directory.
          String fileName = entryName.substring( entryName.lastIndexOf( "/" ) + 1 );
          if ( fileName.equals( "workspace.admin.war" ) )
          {
            // writeToFile reads jarIn only up to the end of the current entry, because
            // JarInputStream returns -1 there; the loop then moves on to the next entry.
            writeToFile( adminsDir, fileName, jarIn );
            loginWarFound = true;
          }
          else if ( fileName.startsWith( "workspace.admin_" ) && fileName.endsWith( ".war" ) )
          {
            writeToFile( adminsDir, fileName, jarIn );
            adminWarFound = true;
          }
          else if ( fileName.startsWith( "workspace.client_" ) && fileName.endsWith( ".war" ) )
          {
            writeToFile( clientsDir, fileName, jarIn );
            clientWarFound = true;
          }
          else if ( fileName.startsWith( "workspace" ) && fileName.endsWith( ".properties" ) )
          {
            // Any workspace*.properties entry is written under the build-specific name from
            // getPropertyFileName, not under its own name.
            writeOrganizationProperties( confDir, jarIn );
            organizationPropertiesFound = true;
          }
          else if ( fileName.equals( "operator.properties" ) )
          {
            writeOperatorProperties( confDir, jarIn );
            operatorPropertiesFound = true;
          }
        }
      }

      // Missing entries produce only warnings; the later steps still run.
      if ( !loginWarFound )
      {
        warning( "Could not copy login webapp!" );
      }
      if ( !adminWarFound )
      {
        warning( "Could not copy admin webapp!" );
      }
      if ( !clientWarFound )
      {
        warning( "Could not copy client webapp!" );
      }
      if ( !organizationPropertiesFound )
      {
        warning( "Could not write organization properties!" );
      }
      if ( !operatorPropertiesFound )
      {
        warning( "Could not find operator properties!" );
      }

    }
    finally
    {
      if ( in != null )
      {
        in.close();
      }
    }
  }

  private void installTools () throws IOException
  {
    // The same directory that copyLibaries computes and expects to exist.
    File toolDir = new File( installersDir, BuildConstants.getZipRootDir() );
    if ( !toolDir.exists() )
    {
      message( "Creating directory " + toolDir );
      if ( !toolDir.mkdir() )
      {
        error( "Failed to create directory!" );
      }
    }

    for ( String name : ADMIN_TOOL_FILES )
    {
      InputStream in = null;
      try
      {
        in = getClass().getResourceAsStream( name );
        if (in == null)
        {
          // error() exits, so writeToFile never gets a null stream.
          error( "Missing file: " + name );
        }

        writeToFile( toolDir, name, in );
      }
      finally
      {
        if (in != null)
        {
          in.close();
        }
      }
    }
  }

  private void copyLibaries () throws IOException
  {

    String[] neededLibaries =
        { "log4j-1.2.15.jar",
          "liquibase-core-1.9.5.jar",
          "dbunit-2.2.1.jar",
          "slf4j-api-1.5.0.jar",
          "slf4j-log4j12-1.5.0.jar" };


    File toolDir = new File( installersDir, BuildConstants.getZipRootDir() );
    if ( !toolDir.exists() )
    {
      // installTools must have run first to create this directory.
      error( "Tool directory doesn't exist!" );
    }
    File libDir = new File( toolDir, "lib" );
    if (!libDir.exists())
    {
      message( "Creating directory " + libDir );
      if ( !libDir.mkdir() )
      {
        error( "Failed to create directory!" );
      }
    }

    for ( String name : neededLibaries )
    {
      InputStream in = null;
      try
      {
        in = getClass().getResourceAsStream( THIRD_PARTY + name );
        if (in == null)
        {
          error( "Missing file: " + name );
        }

        writeToFile( libDir, name, in );
      }
      finally
      {
        if (in != null)
        {
          in.close();
        }
      }
    }
  }


  /**
   * The old values are loaded before the output file is opened; opening it truncates it, so this
   * order keeps values even when the newest existing file has the same name as the target.
   */
  private void writeOrganizationProperties ( File toDir, InputStream defaultPropertiesStream ) throws IOException
  {
    Properties oldProps = findNewestProperties( toDir );

    File propFile = new File( toDir, getPropertyFileName() );
    FileOutputStream out = null;
    try
    {
      message( "Writing " + propFile.getAbsolutePath() );
      out = new FileOutputStream( propFile );
      copyProperties( defaultPropertiesStream, out, oldProps );
    }
    catch ( FileNotFoundException fnf )
    {
      error( "Unable to write file " + propFile.getAbsolutePath() );
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }


  /**
   * findNewestProperties prefers workspace_*.properties files, so operator.properties takes its
   * values from the newest workspace file when one exists, and from its own earlier copy only when
   * none does.
   */
  private void writeOperatorProperties ( File toDir, InputStream propertiesStream ) throws IOException
  {
    Properties oldProps = findNewestProperties( toDir );

    File propFile = new File( toDir, "operator.properties" );
    FileOutputStream out = null;
    try
    {
      message( "Writing " + propFile.getAbsolutePath() );
      out = new FileOutputStream( propFile );
      copyProperties( propertiesStream, out, oldProps );
    }
    catch ( FileNotFoundException fnf )
    {
      error( "Unable to write file " + propFile.getAbsolutePath() );
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }

  /**
   * Copies the template line by line, keeping comments, blank lines and order. For each key=value
   * line whose key has a value in defaults, it writes "key = old value" instead. ISO-8859-1 is the
   * encoding Properties files use, and escapeValue handles the characters it can't hold.
   */
  private void copyProperties (
      InputStream src, OutputStream dest, Properties defaults ) throws IOException
  {
    BufferedReader in = new BufferedReader( new InputStreamReader( src, "ISO-8859-1" ) );
    PrintWriter out = new PrintWriter( new OutputStreamWriter( dest, "ISO-8859-1" ) );

    String line = null;
    while ( ( line = in.readLine() ) != null )
    {
      String trimmed = line.trim();
      if ( trimmed.length() > 0
          && trimmed.charAt( 0 ) != '#'
          && trimmed.charAt( 0 ) != '!' )
      {
        // Only '=' counts as a separator; lines without one are copied unchanged.
        int eqIndex = line.indexOf( '=' );
        if ( eqIndex != -1 )
        {
          // For example, "db.host = localhost" gives key "db.host"; if the old file had
          // db.host=dbserver, the output line is "db.host = dbserver".
          String key = line.substring( 0, eqIndex ).trim();
          if ( defaults != null && defaults.getProperty( key ) != null )
          {
            out.print( key );
            out.print( " = " );
            out.println( escapeValue( defaults.getProperty( key ) ) );
          }
          else
          {
            message( "New property in configuration, using default: " + trimmed );
            // The template line is kept verbatim, including its original spacing and default
            // value.
            out.println( line );
          }
        }
        else
        {
          out.println( line );
        }
      }
      else
      {
        out.println( line );
      }
    }
    // Only flushed, because the caller owns dest and closes it.
    out.flush();
  }

  private static String escapeValue ( String value )
  {
    StringBuilder sb = new StringBuilder();
    for ( char c : value.toCharArray() )
    {
      if ( c == '\\' )
      {
        sb.append( "\\\\" );
      }
      else if ( c < 0x20 || c > 0x7e )
      {
        sb.append( String.format( "\\u%04x", (int) c ) );
      }
      else
      {
        sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * For example, edition "pro" and build "1234" give workspace_pro_1234.properties, the name
   * findNewestProperties parses back.
   */
  private String getPropertyFileName ()
  {
    return "workspace_" + BuildConstants.getProductEdition()
        + "_" + BuildConstants.getProductBuildNumber() + ".properties";
  }

  /**
   * Returns the loaded Properties of the workspace_*.properties file with the highest build. If
   * there is no such file it falls back to operator.properties, and if neither exists it returns
   * null.
   */
  private Properties findNewestProperties ( File directory ) throws IOException
  {
    File latestConfFile = null;
    // Any workspace properties files?
    File[] confFiles = directory.listFiles( new FilenameFilter()
    {

      public boolean accept ( File dir, String name )
      {
        if ( !name.endsWith( ".properties" ) )
        {
          return false;
        }
        if ( !name.startsWith( "workspace_" ) )
        {
          return false;
        }
        return true;
      }
    } );

    String latestBuild = null;
    if ( confFiles.length > 0 )
    {
      for ( File file : confFiles )
      {
        // For workspace_pro_1234.properties, the build is "1234", the text between the last '_'
        // and the last '.'.
        String fileName = file.getName();
        // file name: workspace_<edition>_<build>.properties
        String build = fileName.substring( fileName.lastIndexOf( '_' ) + 1, fileName.lastIndexOf( '.' ) );
        // Builds are compared by length first, then as strings, so "100" ranks above "99".
        if ( latestBuild == null || build.length() > latestBuild.length()
            || ( build.length() == latestBuild.length() && build.compareTo( latestBuild ) > 0 ) )
        {
          // With builds "99", "100" and "1001" in that order, "99" is taken first, then "100"
          // (longer), then "1001" (longer again).
          latestBuild = build;
          latestConfFile = file;
        }
      }
    }
    else
    {
      // there was no workspace properties files, maybe we have operator?
      File operatorProps = new File( directory, "operator.properties" );
      if ( operatorProps.exists() )
      {
        latestConfFile = operatorProps;
      }
    }
    if ( latestConfFile != null )
    {
      message( "Copying properties from the latest configuration file " + latestConfFile.getAbsolutePath() );
      Properties props = new Properties();
      FileInputStream in = null;
      try
      {
        in=new FileInputStream( latestConfFile );
        // Properties.load undoes the escapes that escapeValue writes, so carried-over values
        // round-trip.
        props.load( in );
        return props;
      } finally {
        if (in != null)
        {
          in.close();
        }
      }
    }
    return null;
  }

  private void writeToFile ( File toDir, String fileName, InputStream jarIn ) throws IOException
  {
    File file = new File( toDir, fileName );
    writeToFile( file, jarIn );
  }


  /**
   * Copies until the end of the stream and flushes; fromStream is left open because the caller
   * owns it.
   */
  private void writeToFile ( File toFile, InputStream fromStream ) throws IOException
  {
    message( "Writing " + toFile.getAbsolutePath() );
    OutputStream out = null;
    byte[] buffer = new byte[BUFFER_SIZE];
    try
    {
      out = new FileOutputStream( toFile );

      int len;
      while ( ( len = fromStream.read( buffer ) ) != -1 )
      {
        out.write( buffer, 0, len );
      }
      out.flush();
    }
    catch ( FileNotFoundException fnf )
    {
      error( "Unable to write file " + toFile.getAbsolutePath() );
    }
    finally
    {
      if ( out != null )
      {
        out.close();
      }
    }
  }

  private void message ( String message )
  {
    System.out.println( message );
  }

  private void warning ( String message )
  {
    System.out.println( "WARNING: " + message );
  }

  /**
   * Prints the message and ends the JVM with status 1; callers rely on it never returning.
   */
  private void error ( String message )
  {
    System.out.println( "ERROR: " + message );
    System.exit( 1 );
  }
}
