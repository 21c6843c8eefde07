package jalnotia.file;

/**
 * Thrown when the file manager cannot read, write or find a file, or when a file name is not
 * allowed.
 */
public class FileManagerException extends Exception {

    public FileManagerException(String message) {
        super(message);
    }

    public FileManagerException(Throwable cause) {
        super(cause);
    }
}
