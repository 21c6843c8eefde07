package jalnotia.workspace.installer2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import jalnotia.util.Utils;

/**
 * This class executes a spesific action needed for the installing process.
 */
public abstract class Executable extends InstallerProperties {

    /**
     * FIFO queue: setError appends and getError removes from the front, so callers drain it in the
     * order errors were reported.
     */
    private LinkedList errors = new LinkedList();

    public Executable(Installer installer) {
        super(installer);
    }

    /**
     * Executes the commands specified by this class.
     *
     * @return True if completed successfully, false otherwise.
     */
    public abstract boolean executeMe() throws Exception;

    /**
     * Returns the string to be noticed before the execution of commands.
     */
    public String getWelcomeMessage() {
        return null;
    }

    /**
     * Checks if the welcome message should be printed before execution.
     *
     * @return True if completed successfully, false otherwise.
     */
    public boolean execute() throws Exception {
        // A null message skips both the blank line and the labelled welcome text; the message is a
        // label key, not display text.
        String welcomeMessage = getWelcomeMessage();
        if (welcomeMessage != null) {
            installer.noticeMe("");
            installer.notice(welcomeMessage);
        }
        return executeMe();
    }

    /**
     * Returns the topmost object of the error list and removes it from the
     * list.
     *
     * @return Topmost error object in the list.
     */
    public InstallerError getError() {
        // Each call removes the error it returns, so once the list is drained isOk reports true
        // again.
        if (!errors.isEmpty()) {
            return (InstallerError)errors.removeFirst();
        }
        return null;
    }

    /**
     * Adds an error object on to the bottom of the error list.
     */
    public void setError(InstallerError error) {
        errors.add(error);
    }

    /**
     * Returns true if no errors are encountered in the error list.
     *
     * @return True if the list is empty, false otherwise.
     */
    public boolean isOk() {
        return (errors.size() <= 0);
    }

    /**
     * Deletes a directory, all of its files and sub-directories.
     *
     * @param dir Directory to be deleted.
     * @return True if completed successfully, false otherwise.
     */
    protected static boolean deleteDir(File dir) {
        // Depth-first: children go before their parent, because File.delete fails on a non-empty
        // directory. The first failure stops the walk and leaves the tree partly deleted. A plain
        // file is just deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    protected static boolean copyFile(File sourceDir, String sourceName, File destinationFile) {
        File sourceFile = new File(sourceDir, sourceName);
        InputStream sourceStream = null;
        try {
            sourceStream = new FileInputStream(sourceFile);
            // An existing destination file is overwritten.
            writeStreamToFile(sourceStream, destinationFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (sourceStream != null)
                    sourceStream.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    protected boolean copyResourceToFile(String resourceName, File file) {
        InputStream source = null;
        try {
            // A name without a leading "/" is resolved relative to the package of the runtime
            // subclass, not this class. A missing resource returns false.
            source = getClass().getResourceAsStream(resourceName);
            if (source == null) {
                return false;
            }
            writeStreamToFile(source, file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (source != null)
                    source.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * The caller owns and closes source; only the destination is closed here.
     */
    private static void writeStreamToFile(InputStream source, File file) throws Exception {
        OutputStream destination = null;
        try {
            destination = new FileOutputStream(file);
            // Copies in 1024-byte chunks and writes only the bytes read, so the last partial chunk
            // is not padded.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = source.read(buffer)) != -1) {
                destination.write(buffer, 0, read);
            }
        } finally {
            // Flush and close in finally, so the file is released even when a read or write fails
            // partway.
            if (destination != null) {
                destination.flush();
                destination.close();
            }
        }
    }

    protected static String formatPath(String path) {
        // Replaces each "/" with the platform's file.separator, e.g. "conf/server.xml" becomes
        // "conf\server.xml" on Windows.
        return Utils.replace(path, "/", System.getProperty("file.separator"));
    }

}
