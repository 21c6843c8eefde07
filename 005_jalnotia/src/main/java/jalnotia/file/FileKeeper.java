/*
 * Keeps one FileKeeper per database name and routes file work on that database's folder through
 * one FileInterface shared by all instances, created on the first getInstance call from the file
 * manager root directory. Most instance methods build a path by joining the database name, the
 * system file separator and an optional relative directory, then pass that path and a file name to
 * the interface. Files come back as SmileFile handles bound to the same interface. Uploads copy
 * multipart files or unpack a zip into the folder, and isValidDir checks that a directory resolves
 * inside a base directory.
 */
package jalnotia.file;

import http.utils.multipartrequest.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ecs.html.Script;
import org.apache.log4j.Logger;

import jalnotia.util.LabelProvider;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Gives access to the file manager files of one database through
 * a FileInterface.
 *
 */
public class FileKeeper {

	/**
	 * Holds the database name that getInstance passes in, which becomes the first segment of the
	 * paths built here.
	 */
	private String baseDir;
	private String fileSeparator;

	/**
	 * Static and set lazily in getInstance, so every FileKeeper, whatever its database, goes
	 * through this one interface and root directory.
	 */
	private static FileInterface fileInterface;
	/**
	 * Maps database name to its FileKeeper; getInstance adds entries, and nothing shown here
	 * removes them.
	 */
	private static Hashtable instances = new Hashtable();

	private static final Logger logger = Logger.getLogger(FileKeeper.class);
	
	/**
	 * Unchecked, so callers need not declare it; its message is the database name.
	 */
	public static class InvalidDatabaseException extends RuntimeException {
		public InvalidDatabaseException(String database) {
			super(database);
		}
	}

	/**
	 * The label "file_directory_error" is formatted with the file manager root directory as
	 * argument {0}.
	 */
	public static String getErrorMessage(LabelProvider labels, String lang) {
		String[] dir = {WorkspaceDefaults.getFileManagerRootDirectory()};
		return MessageFormat.format(labels.getLabel("file_directory_error", lang), dir);
	}
	
	/**
	 * The message goes through Utils.htmlentities before it is placed in the window.alert call.
	 */
	public static Script getErrorAlertScript(LabelProvider labels, String lang) {
		return new Script()
			.setType("text/javascript")
			.setLanguage("JavaScript")
			.addElement(	"window.alert(\""
							+ Utils.htmlentities(getErrorMessage(labels, lang))
							+ "\")");
	}

	/**
	 * Private, so instances are made only by getInstance, which also caches them.
	 */
	private FileKeeper(String baseDir) {
		this.baseDir = baseDir;
		this.fileSeparator = System.getProperty("file.separator");
	}
	
	/**
	 * On the first request for a database, its folder is created if missing, and a
	 * RuntimeException naming the folder is thrown if mkdir fails; later requests return the
	 * cached instance without checking the folder again.
	 */
	public static FileKeeper getInstance(String database) {
		if (fileInterface == null) {
			fileInterface = new LocalFileInterface(WorkspaceDefaults.getFileManagerRootDirectory());
		} 
		
		FileKeeper instance = (FileKeeper) instances.get(database);
		if (instance == null) {
			if (!fileInterface.exists(database)) {
				if (!fileInterface.mkdir(database)) {
				    File rootDir = fileInterface.getParentDir();
				    String rootDirName = rootDir.toString();
				    // A "/" is added only after a non-empty root, so an empty root gives just the
				    // database name in the message.
				    if (rootDirName.length() > 0) {
				        rootDirName += "/";
				    }
					throw new RuntimeException("FileKeeper: Can't create folder " + rootDirName + database + ".");
				}
			}

			instance = new FileKeeper(database);
			instances.put(database, instance);
		}
		
		return instance;
	}
	
	/**
	 * With a null dir the handle points into the database folder itself, and no existence check is
	 * made here; for example baseDir "shop", dir "pics" and name "a.png" give path "shop/pics"
	 * with a "/" separator.
	 */
	public SmileFile getFile(String dir, String fileName) {
		String path = this.baseDir;
		
		if (dir != null) {
			path += fileSeparator + dir;
		}
		return new SmileFile(fileInterface, path, fileName);
	}

	/**
	 * Lists one level only, with subdirectories returned as entries; a null list from the
	 * interface becomes an empty array.
	 */
	public SmileFile[] getFileList(String dir) throws FileManagerException {
		String path = this.baseDir;
		
		if (dir != null) {
			path += fileSeparator + dir;
		}

		String[] fileNames = fileInterface.list(path);
		if (fileNames != null) {
		    SmileFile[] files = new SmileFile[fileNames.length];
		    for (int i=0; i<fileNames.length; i++) {
		        files[i] = new SmileFile(fileInterface, path, fileNames[i]);
		    }
		    return files;
		}
		return new SmileFile[0];
	} 

	/**
	 * Recurses into each subdirectory, so the result holds only non-directory files. For example,
	 * with dir null and an entry "img" that is a directory, the call continues with "img", and
	 * files inside it come back under path baseDir + separator + "img".
	 */
	public List<SmileFile> getAllFiles(String dir) throws FileManagerException {
		List<SmileFile> list = new LinkedList<SmileFile>();
		String path = this.baseDir;
		
		if (dir != null) {
			path += fileSeparator + dir;
		}

		String[] fileNames = fileInterface.list(path);
		if (fileNames != null) {
		    SmileFile[] files = new SmileFile[fileNames.length];
		    for (int i=0; i<fileNames.length; i++) {
		        files[i] = new SmileFile(fileInterface, path, fileNames[i]);
		        
		        if ( files[i].isDirectory() ) {
		        	// The relative subdirectory is built from dir, not from path, because the
		        	// recursive call adds baseDir again itself.
		        	String subDir = dir != null ? dir+fileSeparator+files[i].getName() : files[i].getName();
		        	List<SmileFile> sublist = getAllFiles(subDir);
		        	if ( !sublist.isEmpty() ) {
		        		list.addAll(sublist);
		        	}
		        } else list.add(files[i]);
		    }
		}
		
		return list;
	} 

	/**
	 * Each file parameter whose base file name is non-empty is uploaded into dir, and only names
	 * whose upload returned true are collected; if two parameters carry the same name, it is
	 * listed twice.
	 */
	public String[] uploadFiles(MultipartRequest multi, String dir) throws FileManagerException, IOException {
		Vector fileNames = new Vector();

		for (Enumeration fileParameters = multi.getFileParameterNames(); fileParameters.hasMoreElements();) {
			String parameter = (String) fileParameters.nextElement();
			String fileName = multi.getBaseFilename(parameter);
			
			if (fileName != null && fileName.length() != 0) {
				if (uploadFile(multi, parameter, dir, fileName))
					fileNames.add(fileName);
		    }
		}
		
		return (String[]) fileNames.toArray(new String[fileNames.size()]);
	}

	/**
	 * Returns false when the request has no file for the parameter or its temporary file can't be
	 * opened; read and write errors propagate once the finally block has run.
	 */
	public boolean uploadFile(MultipartRequest multi, String parameterName, String dir, String fileName) 
		throws FileManagerException, IOException {
		byte[] stuff = new byte[1024];
		InputStream source = null;
		OutputStream destination = null;
		
		try {
			String path = this.baseDir;
			if (dir != null) {
				path += fileSeparator + dir;
			}
			
			File file = multi.getFile(parameterName);

			if (file == null) {
				return false;
			}

			try {
				source = new FileInputStream(file);
			} catch (FileNotFoundException fnfe) {
				String msg = "File couldn't be found: " + file.getName();
				logger.warn(msg);
				source = null;
			}

			if (source == null) {
				return false;
			}
			
			destination = fileInterface.getOutputStream(path, fileName);

			// The loop has an empty body: each pass reads up to 1024 bytes and writes exactly the
			// c bytes read, stopping at -1.
			for (int c; (c = source.read(stuff, 0, stuff.length)) != -1; destination.write(stuff, 0, c));
			
		} finally {
			if (destination != null) {
				destination.flush();
				destination.close();
			}

			if (source != null) {
				source.close();
			}
		}
		
		return true;
	}
	
	/**
	 * The destination stream is closed even when the copy fails, and an IOException from either
	 * step is wrapped in FileManagerException.
	 */
	public void copyFile(SmileFile sourceFile, String destDir, String destFileName) throws FileManagerException {
	    String destPath = this.baseDir;

	    if (destDir != null) {
	        destPath += fileSeparator + destDir;
	    }
	    
	    try {
	        OutputStream copyStream = fileInterface.getOutputStream(destPath, destFileName);
	        
	        try {
	            sourceFile.writeToStream(copyStream);
	        } finally {
	            copyStream.close();
	        }
	    } catch (IOException ioe) {
	        throw new FileManagerException(ioe);
	    }
	}

	/*
	 * Returns false instead of failing when the file does not exist.
	 */
	public boolean delete(String dir, String fileName) throws FileManagerException {
		String path = this.baseDir;

		if (dir != null) {
			path += fileSeparator + dir;
		}

		if (fileInterface.exists(path, fileName)) {
			return fileInterface.delete(path, fileName);
		}

		return false;
	}
	
	/**
	 * A null dir means the database folder itself, which getInstance has already ensured exists,
	 * so true is returned without a call.
	 */
	public boolean mkdir(String dir) throws FileManagerException {
		if (dir == null) {
			return true;
		}
	    return fileInterface.mkdir(this.baseDir + fileSeparator + dir);
	}

	/**
	 * Unlike the other methods, dir is passed on without the baseDir prefix, so the caller must
	 * supply the database name in the path.
	 */
	public boolean exists(String dir) throws FileManagerException {
		return fileInterface.exists(dir);
	}
	
	/**
	 * Returns true if dir is the same or under base
	 * 
	 * E.g.
	 * database/filemanager/trunk/ is the same as
	 * database/filemanager/trunk/
	 * database/filemanager/trunk/stable/ is under
	 * database/filemanager/trunk/
	 */
	public boolean isValidDir(String base, String dir) {
		// A null or empty value for either argument always gives false.
		if (base == null || base.length() == 0 || dir == null || dir.length() == 0) {
			return false;
		}

		try {
			// The trailing separator keeps sibling names from matching: base "trunk" becomes
			// ".../shop/trunk/", and dir "trunk2" becomes ".../shop/trunk2/", which does not start
			// with it.
			String baseDir = new File(WorkspaceDefaults.getFileManagerRootDirectory() + fileSeparator + this.baseDir + fileSeparator + base).getCanonicalPath() + fileSeparator;
			
			File testDir = new File(WorkspaceDefaults.getFileManagerRootDirectory() + fileSeparator + this.baseDir + fileSeparator + dir);
			if (testDir.getAbsolutePath().length() != testDir.getCanonicalPath().length()) {
				// At least in Windows, the end of the canonical path is truncated (by whitespace, and it seems others too). When this length mismatches, a rogue directory detected.
				return false;
			}
			String testString = testDir.getCanonicalPath() + fileSeparator;

			// Canonical paths resolve "." and ".." segments, so "trunk/../other" fails this test
			// even though it begins with "trunk".
			if (testString.startsWith(baseDir)) {
				return true;
			}
		} catch (Exception e) {
			// If the path is totally invalid for some reason, just look the other way.
		}
		
		return false;
	}

	/**
	 * Only the first file parameter whose name ends in "_zip" is unpacked, into upDir under the
	 * database folder. If there is no such parameter or file, the method returns without doing
	 * anything.
	 */
	public void uploadZip(MultipartRequest multi, String upDir) throws IOException{
		String path = this.baseDir + fileSeparator + upDir;
		
		java.util.Enumeration files = multi.getFileParameterNames();
		String param = null;
		
		while (files.hasMoreElements()){
			param = (String)files.nextElement();
			
			// Resetting param to null after each non-match makes param null after the loop when
			// nothing matched.
			if (param != null && param.endsWith("_zip")){
				break;
			}
			param = null;
		}
		
		if (param == null || param.length() < 1 || multi == null || multi.getFile(param) == null){
			return;
		}
		
		ZipFile zipFile = new ZipFile(multi.getFile(param));
		java.io.InputStream in = null;
		java.io.OutputStream out = null;
		
		try {
		java.util.Enumeration zipEntries = null;
		
		ZipEntry ze = null;
		
		zipEntries = zipFile.entries();
		
		// The first pass creates the directory entries so that the second pass can write files
		// into them.
		while(zipEntries.hasMoreElements()){
			ze = (ZipEntry)zipEntries.nextElement();
			
			// Skip entries that would point outside the upload directory
			if (("/" + ze.getName().replace('\\', '/') + "/").indexOf("/../") != -1){
				continue;
			}
			
			if (ze.isDirectory()){
				mkdir(upDir + fileSeparator + ze.getName());
			}
		}
		
		int len;
		byte[] buf = new byte[1024];
		
		zipEntries = zipFile.entries();
		
			while(zipEntries.hasMoreElements()){
				ze = (ZipEntry)zipEntries.nextElement();
				
				// Skip entries that would point outside the upload directory
				if (("/" + ze.getName().replace('\\', '/') + "/").indexOf("/../") != -1){
					continue;
				}
				
				if (!ze.isDirectory()){
					
					// Zip entry names use '/', so "docs/img/a.png" gives innerPath "docs/img",
					// which is created here when the archive has no directory entry for it.
					if (ze.getName().lastIndexOf('/') != -1){
						String innerPath = ze.getName().substring(0, ze.getName().lastIndexOf('/'));
						
						if (!(fileInterface.exists(path, innerPath))){
							mkdir(upDir + fileSeparator + innerPath);
						}
					}
					
					in = zipFile.getInputStream(ze);
					out = fileInterface.getOutputStream(path, ze.getName());
					
					while ((len = in.read(buf)) > 0){
						out.write(buf, 0, len);
					}
					
					// Each entry's streams are closed before the next entry reuses the variables.
					in.close();
					out.close();
				}
			}
		} finally {
			// Any exception thrown while closing the streams again is ignored, so zipFile.close
			// still runs.
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				// do nothing..
			}
			zipFile.close();
		}
	}
}
