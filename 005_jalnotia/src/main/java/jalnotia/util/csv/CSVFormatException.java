package jalnotia.util.csv;

import java.io.IOException;

/**
 * Thrown when a record cannot be read, e.g. a quoted value is not closed.
 */
public class CSVFormatException extends IOException {

    private int record;

    public CSVFormatException(String message, int record) {
        super(message);
        this.record = record;
    }

    /** The number of the record being read, counting from 1. */
    public int getRecord() {
        return record;
    }
}
