package jalnotia.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Simple utility to read SQL dump files. Utility splits the file to chunks by
 * given end delimiter, discarding comments starting from # and --
 */
public class SQLDumpFileReader {
    Reader in;
    /**
     * Flips on each single quote not preceded by a backslash, so a delimiter inside a quoted
     * literal does not end the statement. The state carries over between readNext calls.
     */
    boolean justContinue = false;
    /**
     * The character read before the current one, checked against 92 (backslash) to skip escaped
     * quotes.
     */
    int lastC = 0;

    private String fileInClasspath;
    private String dumpCharset;

    // Semicolon by default. Or the (currently supported) slash.
    private char endDelimiter = ';';

    /**
     * Opens a dumpfile from classpath.
     * @param fileInClasspath A file to be opened from classpath
     * @param dumpCharset The dump files charset
     */
    public SQLDumpFileReader(String fileInClasspath, String dumpCharset) {
        this.fileInClasspath = fileInClasspath;
        this.dumpCharset = dumpCharset;
        // getResourceAsStream gives null for a missing resource. The NullPointerException from the
        // reader is rethrown with the path.
        try {
            in = new InputStreamReader(getClass().getResourceAsStream(fileInClasspath), dumpCharset);
        } catch (NullPointerException npe) {
            throw new NullPointerException("Couldn't open file from classloader's path " + fileInClasspath);
        } catch (UnsupportedEncodingException uee) {
            ;
        }
    }

    /**
     * Opens a dumpfile from classpath with a custom statement delimeter
     * instead of the ';'. Currently the only custom delimeter supported is '/',
     * which can occur in Oracle scripts at the end of a statement.
     * If the delimeter isn't ok, then normal delimeter (';') is used instead
     *
     * @param fileInClasspath A file to be opened from classpath
     * @param dumpCharset The dump files charset
     * @param delimiter '/' or ';' (default)
     */
    public SQLDumpFileReader(String fileInClasspath, String dumpCharset, char delimiter) {
        this(fileInClasspath, dumpCharset);
        if (delimiter == ';' || delimiter == '/') {
            endDelimiter = delimiter;
        }
    }

    /**
     * @param reader The reader to be used for reading the next statements.
     *               This reader is closed on close().
     * @param dumpCharset The dump files charset
     */
    public SQLDumpFileReader(Reader reader, String dumpCharset) {
        this.fileInClasspath = "(n/a)";
        this.dumpCharset = dumpCharset;
        in = reader;
    }

    /**
     * Read the next statemebt in a given file.
     * @return The next statement, if available
     */
    public String readNext() throws IOException {
        StringBuffer create = new StringBuffer();
        int c = in.read();

        //comments starting with # or --
        for (; c!=-1; c = in.read()) {
            // Before a statement starts, any line beginning with '#' or even a single '-' is
            // skipped up to its newline. Comment markers inside a statement are kept as text.
            if ((char)c == '#') {
                for (; (char)c != '\n' && c!=-1; c = in.read()) {
                    ;
                }
            } else if ((char)c == '-') {
                for (; (char)c != '\n' && c!=-1; c = in.read()) {
                    ;
                }
            } else if (!Character.isWhitespace((char)c)) {
                break;
            }
        }

        // Only whitespace and comments were left.
        if (c == -1) {
        	//EOF, return null to suggest no more data
            return null;
        }

        //read until delimiter
        while (c!=-1 && ((char)c != endDelimiter || justContinue) ) {
            create.append( (char)c );
            c = in.read();
            
            //handle single quotation marks
            if (c==39 && lastC!=92) {
                justContinue = !justContinue;
            }
            
            lastC = c;
        }
        
        return create.toString();
    }

    /**
     * Close the readable of this dumpfile.
     */
    public void close() throws IOException {
        in.close();
    }

    public String getFileInClasspath() {
        return fileInClasspath;
    }

    public String getDumpCharset() {
        return dumpCharset;
    }
    
    /**
     * Utility to execute a dump (this implementation is for MySQL files,
     * e.g. files whose delimiter is ;).
     * @param fileInClasspath A dump file from classpath.
     * @param dumpCharSet Dump's charset
     * @param targetDatabase Database connection to execute the statements
     */
    public static void executeDump(String fileInClasspath, String dumpCharSet, Connection targetDatabase)
    throws IOException, SQLException {
        // Closing in finally releases the stream even when a statement fails.
        SQLDumpFileReader sdf = null;
        try {
            sdf = new SQLDumpFileReader(fileInClasspath, dumpCharSet);
            dumpToDatabase(sdf, targetDatabase);
        } finally {
            if (sdf != null) {
                sdf.close();
            }
        }
    }

    /**
     * Utility to execute a dump from Oracle files (whose delimiter is '/').
     * @param fileInClasspath A dump file from classpath.
     * @param dumpCharSet Dump's charset
     * @param delimiter '/' or ';' (default)
     * @param targetDatabase Database connection to execute the statements
     */
    public static void executeDumpOracle(String fileInClasspath, String dumpCharSet, char delimiter,
    	Connection targetDatabase) throws IOException, SQLException {
        SQLDumpFileReader sdf = null;
        try {
            sdf = new SQLDumpFileReader(fileInClasspath, dumpCharSet, delimiter);
            dumpToDatabase(sdf, targetDatabase);
        } finally {
            if (sdf != null) {
                sdf.close();
            }
        }
    }

    /**
     * Executes the statements in the reader sdf to targetDatabase. The parameter
     * sdf can be created based on file from classpath or from Reader (e.g.
     * filereader).
     */
    public static void dumpToDatabase(SQLDumpFileReader sdf, Connection con)
    throws IOException, SQLException {
        Statement stmt = null;
        String create = null;
        int i = 1;
        try {
            stmt = con.createStatement();
            while ((create = sdf.readNext()) != null) {

                // Any statement containing SELECT anywhere, e.g. INSERT ... SELECT, goes through
                // execute(). executeUpdate is specified to throw for statements that produce a
                // ResultSet.
                if (create.toUpperCase().indexOf("SELECT") < 0) {
                    stmt.executeUpdate(create);
                } else {
                    stmt.execute(create);
                }
                // 1-based statement counter, used only in the error message.
                i++;
            }
        }
        catch (SQLException sqle) {
            // Reports which statement failed, then rethrows the original exception. The statement
            // is still closed in finally.
            System.err.println("\nError while executing statement no. " + i + 
            	": '" + create + "' in file from classpath " + sdf.getFileInClasspath());
            sqle.printStackTrace();
            throw sqle;
        } finally {
            // A close failure is only printed, so it cannot replace the SQLException being thrown.
            try {
                if (stmt!=null) stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
