package jalnotia.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records of delimited values. A value may be put in quotes, and then it can hold the
 * delimiter, line breaks and doubled quotes (standing for one quote). A quote equal to the
 * delimiter means values are never quoted. Records end at the end-of-line character; a carriage
 * return before it is dropped, and empty lines are skipped.
 */
public class CSVReader {

    private PushbackReader in;
    private char delimiter;
    private char quote;
    private char eol;
    private int recordNumber;

    /** Comma separated, double quotes, lines ending in '\n'. */
    public CSVReader(Reader in) {
        this(in, ',', '"');
    }

    public CSVReader(Reader in, char delimiter, char quote) {
        this(in, delimiter, quote, '\n');
    }

    public CSVReader(Reader in, char delimiter, char quote, char eol) {
        this.in = new PushbackReader(in, 2);
        this.delimiter = delimiter;
        this.quote = quote;
        this.eol = eol;
    }

    /** True if there is another record; skips empty lines. */
    public boolean hasNext() throws IOException {
        int c;
        do {
            c = in.read();
        } while (c == eol || (c == '\r' && atEnd()));
        if (c == -1)
            return false;
        in.unread(c);
        return true;
    }

    /** Reads the next record's values. */
    public String[] nextRecord() throws IOException {
        recordNumber++;
        List<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoting = quote != delimiter;
        boolean inQuotes = false;
        boolean quoted = false;
        while (true) {
            int c = in.read();
            if (inQuotes) {
                if (c == -1) {
                    throw new CSVFormatException("Quoted value is not closed", recordNumber);
                } else if (c == quote) {
                    int next = in.read();
                    if (next == quote) {
                        value.append(quote);
                    } else {
                        inQuotes = false;
                        if (next != -1)
                            in.unread(next);
                    }
                } else {
                    value.append((char) c);
                }
            } else if (c == -1 || c == eol || (c == '\r' && atEnd())) {
                values.add(value.toString());
                return values.toArray(new String[values.size()]);
            } else if (c == delimiter) {
                values.add(value.toString());
                value.setLength(0);
                quoted = false;
            } else if (quoting && c == quote && value.length() == 0 && !quoted) {
                inQuotes = true;
                quoted = true;
            } else {
                value.append((char) c);
            }
        }
    }

    /** The number of the record last read, counting from 1. */
    public int recordNumber() {
        return recordNumber;
    }

    /** After a '\r': true if the line ends there (the '\n' that follows is read too). */
    private boolean atEnd() throws IOException {
        int next = in.read();
        if (next == eol || next == -1)
            return true;
        in.unread(next);
        return false;
    }
}
