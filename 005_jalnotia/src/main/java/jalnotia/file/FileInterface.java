/*
 * Declares file operations addressed by a directory path plus a name inside it, each failure
 * reported as FileManagerException. FileKeeper builds the directory strings from a database name
 * and a relative directory, then hands them to this interface, using LocalFileInterface as its
 * implementation.
 */
package jalnotia.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileInterface {

	public InputStream getInputStream(String directory, String baseName)
			throws FileManagerException, FileNotFoundException;
	
	public OutputStream getOutputStream(String directory, String baseName)
	throws FileManagerException, FileNotFoundException;

	public String[] list(String directory) throws FileManagerException;

	public long getSize(String directory, String name)
			throws FileManagerException;

	public long getLastModified(String directory, String name)
		throws FileManagerException;

	public boolean delete(String directory, String name)
			throws FileManagerException;
	
	public boolean deleteDirectory(String directory, String name, boolean recursive);

	/**
	 * FileKeeper.getInstance reads this root only to name the folder in its error message when a
	 * database folder can't be created.
	 */
	public File getParentDir();

	public boolean mkdir(String directory) throws FileManagerException;

	/**
	 * This single-argument form checks a directory path on its own, and FileKeeper.getInstance
	 * calls it with a bare database name.
	 */
	public boolean exists(String directory) throws FileManagerException;
	
	public boolean exists(String directory, String name) throws FileManagerException;

	public long lastModified(String directory, String fileName)
			throws FileManagerException;

	public boolean setLastModified(String directory, String name, long lastModified)
			throws FileManagerException;

	/**
	 * Returns true if the specified file is a directory.
	 * Returns false if the specified file is a file or there is no file
	 * specified by the pathname.
	 */
	public boolean isDirectory(String directory, String filename);
	
}
