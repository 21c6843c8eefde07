/*
 * Compares two semicolon-separated, double-quoted CSV exports row by row, keyed on the first
 * column, and writes a third CSV. main checks the argument count and that both inputs are readable
 * before calling diff. diff loads the first file into a map, then streams the second. A row
 * matched in both files gets its numeric columns replaced by the change. A row found only in the
 * second file is marked NEW, and rows left over from the first file are marked REM after
 * everything else. If both files begin with the same header row, it matches itself and passes
 * through unchanged, since none of its cells parse as numbers.
 */
package jalnotia.util.csv;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JFluidDiff {
    
    public static final String[] HEADERS = {
        "Class name","Live Bytes","Live Objects","Allocated Objects","Avg.Age","Generations","Total allocated objects"};
    
    public static void main(String[] args) throws Exception {
        System.out.println("JFluid snapshot results diff");
        System.out.println("Usage: ");
        System.out.println(" java -cp smile-util.jar jalnotia.util.csv.JFluidDiff [first] [second] [result]");
        // Anything other than exactly three arguments only prints a message; nothing is thrown and
        // no file is touched.
        if (args.length != 3) {
            System.out.println("Incorrect amount parameters");
        } else {
            File f1 = new File(args[0]);
            File f2 = new File(args[1]);
            File res = new File(args[2]);
            // The result file is not checked; FileWriter creates it or truncates an existing one.
            if (!f1.exists() || !f1.canRead()) {
                System.out.println("Cannot read "+f1);
            } else {
                if (!f2.exists() || !f2.canRead()) {
                    System.out.println("Cannot read "+f2);
                } else {
                    System.out.println("Starting diff...");
                    diff(f1, f2, res);
                }
            }
        }
    }

    private static void diff(File f1, File f2, File res) throws Exception {
        FileReader fr1 = new FileReader(f1);
        CSVReader csv1 = new CSVReader(fr1, ';', '\"');
        
        // A repeated key in the first file overwrites the earlier row, so only its last occurrence
        // takes part in the diff.
        Map map = new HashMap();
        while (csv1.hasNext()) {
            String[] line = csv1.nextRecord();
            map.put(line[0], line);
        }
        fr1.close();
        
        Writer resW = new FileWriter(res);
        CSVWriter result = new CSVWriter(resW, ';', '\"',"\n");
        
        FileReader fr2 = new FileReader(f2);
        CSVReader csv2 = new CSVReader(fr2, ';', '\"');
        
        while (csv2.hasNext()) {
            String[] line = csv2.nextRecord();
            // Removing matched keys is what leaves only first-file-only rows in the map for the
            // REM pass below.
            String[] orig = (String[]) map.remove(line[0]);
            if (orig == null) {
                line[0] = "NEW "+line[0];
                result.write(line);
            } else {
                diffLine(orig, line);
                result.write(line);
            }
        }
        
        // HashMap iteration order is unspecified, so REM rows need not follow their order in the
        // first file.
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            String[] line = (String[]) iter.next();
            line[0] = "REM "+line[0];
            result.write(line);
        }
        fr2.close();
        resW.close();
    }

    private static void diffLine(String[] orig, String[] line) {
        // Column 0 is the key and is skipped; the loop stops at the shorter row, so extra columns
        // in the newer row stay unchanged.
        for (int i=1;i<orig.length && i<line.length;i++) {
            try {
                double f1 = Double.parseDouble(orig[i]);
                double f2 = Double.parseDouble(line[i]);
                // Newer minus older, in double arithmetic: an old value of 100 and a new value of
                // 150 become "50.0".
                line[i] = ""+(f2-f1);
            } catch (NumberFormatException nfe) {
                // non-numeric columns are left as they are
            }
        }
    }
}
