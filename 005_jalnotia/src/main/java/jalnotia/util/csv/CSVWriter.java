package jalnotia.util.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes records of delimited values that CSVReader reads back. A value holding the delimiter,
 * the quote or a line break is put in quotes, with its quotes doubled. A quote equal to the
 * delimiter means values are never quoted.
 */
public class CSVWriter {

    private Writer out;
    private char delimiter;
    private char quote;
    private String eol;

    /** Comma separated, double quotes, lines ending in "\n". */
    public CSVWriter(Writer out) {
        this(out, ',', '"', "\n");
    }

    public CSVWriter(Writer out, char delimiter, char quote, String eol) {
        this.out = out;
        this.delimiter = delimiter;
        this.quote = quote;
        this.eol = eol;
    }

    /** Writes one record; a null value is written as an empty one. */
    public void write(String[] values) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                line.append(delimiter);
            String value = values[i] == null ? "" : values[i];
            if (quote != delimiter && (value.indexOf(delimiter) >= 0 || value.indexOf(quote) >= 0
                    || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf(eol) >= 0)) {
                String q = String.valueOf(quote);
                line.append(quote).append(value.replace(q, q + q)).append(quote);
            } else {
                line.append(value);
            }
        }
        out.write(line.append(eol).toString());
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
