/*
 * Prints every property whose key contains a given label, read from one UTF-16 properties-style
 * file. main or Ant sets the label and the file, then execute hands both to readProperty, which
 * scans the file line by line and prints each match; an IOException is turned into a
 * BuildException.
 */
package jalnotia.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Income: from one master file Outcome: print out all keys containing the label and their values
 * 
 * Usage:
 * 
 * <pre>
 * java ... jalnotia.ant.PrintLabelsTask \
 *   si_customers.button \
 *   ${TO_BE_CHECKED}
 * </pre>
 * 
 */
public class PrintLabelsTask extends Task {

    private File masterFile;

    private String label;

    public static void main(String[] args) throws Exception {
        PrintLabelsTask task = new PrintLabelsTask();
        task.setLabel(args[0]);
        task.setMasterFile(new File(args[1]));
        task.execute();
    }

    public void execute() throws BuildException {
        System.out.println("master: " + masterFile);
        try {
            readProperty(masterFile, label);
        } catch (IOException ioe) {
            throw new BuildException("Abort: error executing printLabels task.", ioe);
        }
        System.out.println("\n");
    }

    private String readProperty(File file, String label) throws FileNotFoundException, IOException {
        String value = "";
        // The input is decoded as UTF-16, which reads a byte-order mark and otherwise assumes
        // big-endian order.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
        String line;
        try {
        while ((line = in.readLine()) != null) {
            int keyEnd = line.indexOf('=');
            // Blank lines and comment lines starting with '#' or '!' are skipped. A line with no
            // '=' is also ignored, so ':' or whitespace separators are not recognized.
            if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!') {
                continue;
            } else if (keyEnd != -1) {
                String keyFromFile = line.substring(0, keyEnd).trim();
                // Matching is by substring, so the label "si_customers.button" also matches a key
                // such as "si_customers.button.save".
                if (keyFromFile.indexOf(label) >= 0) {
                    // The value runs from just after the first '=' to the end of the line, dropping
                    // trailing whitespace: "key=Save  " gives "Save".
                    value = line.substring(keyEnd + 1).replaceAll("\\s+$", "");
                    System.out.println(keyFromFile + "=");
                    System.out.println("\t\t" + value);
                }
            }
        }
        } finally {
            in.close();
        }
        // Returns the value from the last matching line, or "" when nothing matched; execute
        // ignores the return value.
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public File getMasterFile() {
        return masterFile;
    }

    public void setMasterFile(File masterFile) {
        this.masterFile = masterFile;
    }
      
}
