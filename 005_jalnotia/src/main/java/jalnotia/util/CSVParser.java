package jalnotia.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jalnotia.util.csv.CSVReader;
import jalnotia.util.csv.CSVWriter;

/**
 * Parses and builds whole CSV texts held in strings (see CSVReader for the format). A quote
 * equal to the delimiter means values are never quoted.
 */
public class CSVParser {

    private char delimiter;
    private char quote;
    private char eol;

    /** Comma separated, double quotes, records ending in '\n'. */
    public CSVParser() {
        this(',');
    }

    public CSVParser(char delimiter) {
        this(delimiter, '"');
    }

    public CSVParser(char delimiter, char quote) {
        this(delimiter, quote, '\n');
    }

    public CSVParser(char delimiter, char quote, char eol) {
        this.delimiter = delimiter;
        this.quote = quote;
        this.eol = eol;
    }

    /** Returns the records of the text, or null if it is not valid (a quote is not closed). */
    public String[][] parseAll(String text) {
        CSVReader reader = new CSVReader(new StringReader(text), delimiter, quote, eol);
        List<String[]> records = new ArrayList<String[]>();
        try {
            while (reader.hasNext()) {
                records.add(reader.nextRecord());
            }
        } catch (IOException e) {
            return null;
        }
        return records.toArray(new String[records.size()][]);
    }

    /** Returns the records as CSV text, each record ending in the end-of-line character. */
    public String buildAll(String[][] records) {
        StringWriter out = new StringWriter();
        CSVWriter writer = new CSVWriter(out, delimiter, quote, String.valueOf(eol));
        try {
            for (int i = 0; i < records.length; i++) {
                writer.write(records[i]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
