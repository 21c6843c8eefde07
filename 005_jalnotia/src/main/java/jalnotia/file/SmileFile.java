/*
 * Binds one directory and name to a FileInterface and forwards each file operation to it with that
 * pair, so callers hold one object instead of passing paths around. On top of the backend it adds
 * suffix extraction, a buffered copy to a caller's stream, charset-aware readers and writers, a
 * MIME-based editability test and comparators for sorting listings. Directory and name are set
 * once by the protected constructor and never change, so instances come from subclasses or package
 * code such as FileKeeper.getFile.
 */
package jalnotia.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Comparator;

import javax.servlet.ServletContext;

import jalnotia.util.MimeTypeResolver;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Class that provides simple method access for using FileInterface with default
 * file path.
 */
public class SmileFile {

    /**
     * Backend that does the real work; every delegating method passes it this object's dir and
     * name unchanged.
     */
    private FileInterface fileInterface;

    private String dir;

    private String name;

    /**
     * No null checks are made; a null name later fails in getSuffix, isEditable and the name-based
     * comparators.
     */
    protected SmileFile(final FileInterface fileInterface, final String dir, final String name) {
        this.fileInterface = fileInterface;
        this.dir = dir;
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public boolean exists() throws FileManagerException {
        return fileInterface.exists(dir, name);
    }

    public long lastModified() throws FileManagerException {
        return fileInterface.lastModified(dir, name);
    }

    public boolean setLastModified(final long time) throws FileManagerException {
        return fileInterface.setLastModified(dir, name, time);
    }

    public boolean isDirectory() {
        return fileInterface.isDirectory(dir, name);
    }

    public String getSuffix() {
        // Takes the text after the last dot: "report.txt" gives "txt", "archive.tar.gz" gives
        // "gz". A name with no dot (r is -1), a leading-dot name such as ".htaccess" (r is 0) and
        // a trailing dot such as "a." all yield "".
        int r = name.lastIndexOf('.');
        if (r > 0 && r < name.length()) {
            return name.substring(r + 1);
        }
        else {
            return "";
        }
    }

    /**
     * Returns the length of the file.
     *
     * @return The length, in bytes, of the file
     *
     * @throws FileManagerException File operation to get file size.
     */
    public long getSize() throws FileManagerException {
        return fileInterface.getSize(dir, name);
    }

    /**
     * Gets timestamp when file was written for the last time.
     *
     * @return The time that the file was last modified
     *
     * @throws FileManagerException File operation to get last modification time.
     */
    public long getLastModified() throws FileManagerException {
        // Calls the backend's getLastModified, a separate method from the lastModified used above;
        // UPLOAD_DATE_COMPARATOR relies on this one.
        return fileInterface.getLastModified(dir, name);
    }

    /**
     * Writes file to stream. Source stream is always closed after reading file
     * and destination stream is flushed.
     *
     * @param destination Destination stream
     *
     * @throws FileManagerException
     * @throws IOException
     */
    public void writeToStream(final OutputStream destination) throws FileManagerException, IOException {
        InputStream source = null;
        try {
            // If opening the source throws, source stays null, so the finally block skips close
            // but still flushes the destination.
            source = fileInterface.getInputStream(dir, name);
            byte[] stuff = new byte[4096];
            int read;
            while ((read = source.read(stuff, 0, stuff.length)) != -1) {
                // Only the count actually read is written, because the last chunk of a file is
                // usually shorter than the 4096-byte buffer.
                destination.write(stuff, 0, read);
            }
        }
        finally {
            if (source != null) {
                // The source is closed even when a write fails; the destination is only flushed,
                // never closed, so the caller keeps ownership of it.
                source.close();
            }
            destination.flush();
        }
    }

    public Reader getReader() throws FileManagerException, IOException {
        // Bytes are decoded with the workspace web charset, the same one getWriter encodes with,
        // so text written and read back through these two methods round-trips; the caller must
        // close the reader.
        return new InputStreamReader(fileInterface.getInputStream(dir, name), WorkspaceDefaults.getCharsetWWW());
    }

    public Writer getWriter() throws FileManagerException, IOException {
        return new OutputStreamWriter(fileInterface.getOutputStream(dir, name), WorkspaceDefaults.getCharsetWWW());
    }

    public OutputStream getOutputStream() throws FileManagerException, FileNotFoundException {
        return fileInterface.getOutputStream(dir, name);
    }

    public InputStream getInputStream() throws FileManagerException, FileNotFoundException {
        return fileInterface.getInputStream(dir, name);
    }

    /**
     * @return true if file was deleted
     */
    public boolean delete() throws FileManagerException {

        return fileInterface.delete(dir, name);
    }

    /**
     * Delete directory
     *
     * @param recurse Delete directory recursively
     * @return true if all files and directories were deleted
     */
    public boolean deleteAsDir(final boolean recurse) {
        // A plain file returns false here without reaching the backend's deleteDirectory.
        if (!isDirectory()) {
            return false;
        }
        return fileInterface.deleteDirectory(dir, name, recurse);
    }

    public boolean isEditable(final ServletContext context) {
        // The name-based resolver is tried first; the servlet context is asked only when that
        // yields null and a context was given, so a null context simply skips the fallback.
        String mimeType = MimeTypeResolver.resolveByFullName(getName());
        if (mimeType == null && context != null) {
            mimeType = context.getMimeType(getName());
        }

        if (mimeType == null) {
            return false;
        }

        // "text/html" or "application/xml" count as editable, "image/png" does not, and a name
        // neither source recognizes is treated as not editable.
        if (mimeType.startsWith("text/") || mimeType.startsWith("application/xml")) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Filename comparator (Case insensitive)
     */
    public static final Comparator<SmileFile> NAME_COMPARATOR = new Comparator<SmileFile>() {
        public int compare(final SmileFile o1, final SmileFile o2) {
            // Both names are upper-cased before comparing, so "b.txt" and "A.txt" order as "A.TXT"
            // then "B.TXT" regardless of case.
            String fileName1 = o1.getName().toUpperCase();
            String fileName2 = o2.getName().toUpperCase();
            return fileName1.compareTo(fileName2);
        }
    };

    /**
     * Size comparator
     */
    public static final Comparator<SmileFile> SIZE_COMPARATOR = new Comparator<SmileFile>() {
        public int compare(final SmileFile o1, final SmileFile o2) {
            // Ascending by size, smallest first; every comparison asks the backend for both sizes,
            // so sorting a listing queries it many times.
            Long size1 = new Long(o1.getSize());
            Long size2 = new Long(o2.getSize());
            return size1.compareTo(size2);
        }
    };

    /**
     * Type comparator
     */
    public static final Comparator<SmileFile> TYPE_COMPARATOR = new Comparator<SmileFile>() {
        public int compare(final SmileFile o1, final SmileFile o2) {
            // Ordered by upper-cased suffix, so files without a suffix ("") come before all others
            // and "x.JPG" ties with "y.jpg".
            String suffix1 = o1.getSuffix().toUpperCase();
            String suffix2 = o2.getSuffix().toUpperCase();
            return suffix1.compareTo(suffix2);
        }
    };

    /**
     * Upload date comparator
     */
    public static final Comparator<SmileFile> UPLOAD_DATE_COMPARATOR = new Comparator<SmileFile>() {
        public int compare(final SmileFile o1, final SmileFile o2) {
            // Ascending by last-modified time, oldest first.
            Long timestamp1 = new Long(o1.getLastModified());
            Long timestamp2 = new Long(o2.getLastModified());
            return timestamp1.compareTo(timestamp2);
        }
    };

    /**
     * File manager like layout sorter, dirs listed before files.
     */
    public static final Comparator<SmileFile> EXPLORER_LIKE_COMPARATOR = new Comparator<SmileFile>() {
        public int compare(final SmileFile o1, final SmileFile o2) {
            // When both entries are directories or both are files they are ordered by name as in
            // NAME_COMPARATOR; otherwise the directory always sorts first.
            if (o1.isDirectory() && o2.isDirectory() || !o1.isDirectory() && !o2.isDirectory()) {
                String fileName1 = o1.getName().toUpperCase();
                String fileName2 = o2.getName().toUpperCase();
                return fileName1.compareTo(fileName2);
            }
            else if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            }
            else if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            }
            else {
                return 0;
            }
        }
    };

}
