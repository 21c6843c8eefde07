package jalnotia.file;

/**
 * Thrown when the file manager cannot read, write or find a file, or when a file name is not
 * allowed. Unchecked: ProductSession calls the throwing file methods without declaring it.
 */
public class FileManagerException extends RuntimeException {

    public FileManagerException(String message) {
        super(message);
    }

    public FileManagerException(Throwable cause) {
        super(cause);
    }
}
