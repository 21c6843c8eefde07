/*
 * Implements FileInterface on the local disk, resolving every dir and file name against one root
 * directory given to the constructor. Each operation that takes a path builds its File through
 * createSafeFile or createSafeDir. These compare canonical paths and throw FileManagerException
 * when the result lies outside the root, or when a child lies outside its parent dir. Listings are
 * sorted by name, and recursive deletion removes a tree bottom-up without following symbolic
 * links.
 */
package jalnotia.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 *<h1>File interface for local file in the disk file system.</h1>

 */

public class LocalFileInterface implements FileInterface{

    private static Logger logger = Logger.getLogger(LocalFileInterface.class);

    private static final String INVALID_FILE_NAME = "Invalid file name.";

	private File rootDir;

	public LocalFileInterface(String rootDirName){
		rootDir = new File(rootDirName);
	}

    /******************************************************************
    * Basic file operations.
    *******************************************************************/

	public InputStream getInputStream(String dir, String fileName) throws FileManagerException, FileNotFoundException{
        // The caller owns the returned stream and must close it.
        return new FileInputStream(createSafeFile(dir , fileName));
	}

	public OutputStream getOutputStream(String dir, String fileName) throws FileManagerException, FileNotFoundException{
        return new FileOutputStream(createSafeFile(dir , fileName));
	}

	public boolean delete(String dir, String fileName) throws FileManagerException {
        logger.debug("Deleting file '" + fileName + "' in dir '" + dir + "'");
        // Returns false when nothing was deleted, including when the path is a non-empty
        // directory.
        File file = createSafeFile(dir, fileName);
        return file.delete();
    }

    public boolean deleteDirectory(String path, String dir, boolean recurse) {
        logger.debug( "Deleting dir :" + path + dir );
        // The last argument is resolved as a child of path. Without recursion a non-empty
        // directory is not removed and false is returned.
        File file = createSafeFile(path, dir);
        if(recurse){
            return recurseDir(file);
        }else{
            return file.delete();
        }
    }

    /**
     * Children are deleted depth-first. A symbolic link to a directory is deleted as a link, never
     * entered. A null listing counts as empty. The result reflects only the final delete of dir
     * itself.
     */
    private boolean recurseDir(File dir){

        logger.debug("Deleting: " + dir + ".");
        if(dir.exists()){
            File files[] = dir.listFiles();
            for (File file1 : files != null ? files : new File[0]) {
                if (file1.isDirectory() && !Files.isSymbolicLink(file1.toPath())) {
                    recurseDir(file1);
                } else {
                    file1.delete();
                }
            }
        }

        return dir.delete();
    }

	public long getSize(String dir, String fileName) throws FileManagerException{
        File file = createSafeFile(dir, fileName);
        // Gives 0 for a file that does not exist.
        return file.length();
    }

	public long getLastModified(String dir, String fileName) throws FileManagerException{
        return lastModified(dir, fileName);
    }

	public String[] list(String dir) throws FileManagerException {
        File file = createSafeDir(dir);
        // list() gives null when the path is not a readable directory. Sorting is plain String
        // order, so "B" comes before "a".
        String files[] = file.list();
        if(files != null){
            Arrays.sort(files);
        }
		return files;
	}

    public boolean mkdir(String dir) throws FileManagerException {
        File newDir = createSafeDir(dir);
        if(!newDir.exists()){
            // mkdirs also creates missing parents. When anything already exists at the path, true
            // is returned without a check.
            return newDir.mkdirs();
        }else{
            return true;
        }
    }

	public boolean exists(String dir) throws FileManagerException{

        // A null dir is answered with false before path construction is reached.
        if(dir == null){
            return false;
        }

        File file = createSafeDir(dir);
		return file.exists();
	}

	public boolean exists(String dir, String fileName) throws FileManagerException{

        if(dir == null || fileName == null){
            return false;
        }

		File file = createSafeFile(dir, fileName);
		return file.exists();
	}

    /**
     * For local implementation, "getLastModified"
     * behaves the same as this method.
     */
    public long lastModified(String dir, String fileName) throws FileManagerException{
		File file = createSafeFile(dir, fileName);
		return file.lastModified();
	}

	public boolean setLastModified(String dir, String fileName,  long time) throws FileManagerException {
        File file = createSafeFile(dir, fileName);
        return file.setLastModified(time);
    }

	public boolean isDirectory(String dir, String fileName) {
		File file = createSafeFile(dir, fileName);
		return file.isDirectory();
	}
	// *** private methods
   /**
	 * Constructs a File object for the user. The file must lie under root
	 * directory of this FileInterface instance directory.
	 */
	private File createSafeFile(String dir, String child) throws FileManagerException{
		// Two checks run in turn: the dir must be under the root, and the child must be under that
		// dir. With dir "a" and child "../b" the result is root/b, which is under the root yet
		// rejected because it is outside root/a.
		File parentDir = new File(rootDir, dir);
		checkFileIsUnderParent(rootDir, parentDir);
		File file = new File(parentDir, child); // a temp file just to get canonical path
		checkFileIsUnderParent(parentDir, file);
		return new File(parentDir, child);
	}

	/**
	 * Canonical paths resolve "..", and on most systems symbolic links. The prefix gets a trailing
	 * separator, so root /data/site accepts /data/site itself and /data/site/x but rejects
	 * /data/site2/x. A failure to canonicalize is wrapped in FileManagerException.
	 */
	private void checkFileIsUnderParent(File parentDir, File tested) throws FileManagerException {
		String parentPath;
		String testedPath;
		try {
			parentPath = parentDir.getCanonicalPath();
			testedPath = tested.getCanonicalPath();
			// compare whole path segments so that sibling directories sharing a prefix don't pass
			String parentPrefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
			if (!testedPath.equals(parentPath) && !testedPath.startsWith(parentPrefix)) {
				throw new FileManagerException(INVALID_FILE_NAME);
			}
		} catch (IOException e) {
			throw new FileManagerException(e);
		}
	}
	/**
	 * Gets the parent directory
	 *
	 * @return File
	 */
	public File getParentDir() {
		return rootDir;
	}
	/**
	 * Checks against the root only, which fits operations that take a directory without a child
	 * name.
	 */
	private File createSafeDir(String dir) throws FileManagerException {
		File file = new File(rootDir, dir);
		checkFileIsUnderParent(rootDir, file);
		return file;
	}

	
}
