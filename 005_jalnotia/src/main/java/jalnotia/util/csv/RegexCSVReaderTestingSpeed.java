package jalnotia.util.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * Parses comma separated records with the help of a regular expression.
 * Commas inside double quotes are not treated as delimiters, and a record
 * continues over several lines while a double quoted value is open.
 */
class RegexCSVReaderTestingSpeed {
    
    private BufferedReader reader;
    private boolean hasNext;
    private boolean inQuotes;
    private Pattern pattern;
    private Pattern quoteStatus;
    
    public RegexCSVReaderTestingSpeed(Reader reader) {
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader) reader;
        } else {
            this.reader = new BufferedReader(reader);
        }
        hasNext = true;
        inQuotes = false;
        pattern = Pattern.compile(",(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))");
        quoteStatus = Pattern.compile("\"");
    }
    
    /** Returns true if there is a next record */
    public boolean hasNext() {
        return hasNext;
    }
    
    private void end() {
        hasNext = false;
    }
    
    /** Returns the fields of the next record */
    public Object next() throws IOException {
        if (!hasNext()) {
            throw new IllegalStateException("Doesn't have next!");
        }
        return nextRecord();
    }
    
    private String[] nextRecord() throws IOException {
        String line = getNextLine();
        String[] fields = pattern.split(line);
        return fields;
    }
    
    private String getNextLine() throws IOException {
        StringBuffer buf = new StringBuffer();
        String line;
        do {    // ensure that there are an even number of quotes on the line. Loop to handle multiline values.
            line = reader.readLine();
            if (line != null && line.length() > 0) {
                buf.append(line);
                int a = quoteStatus.split(line, -1).length;
                if ((a&1)==0) { // an even number of pieces means an odd number of quotes
                    inQuotes = !inQuotes;
                }
                if (inQuotes) {
                    buf.append('\n');
                }
            }
        } while (inQuotes && line != null);
        if (line == null) {
            end();
        } else {
            reader.mark(1);
            if (reader.read() == -1) {
                end();
            } else {
                reader.reset();
            }
        }
        return buf.toString();
    }
    
   
}
