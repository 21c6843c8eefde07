/*
 * Prints the labels that two language files share with identical values.
 * SyncLabelsTask.readProperties loads both files into maps, then each master entry is looked up by
 * key in the second map and printed as key=value when the values match. main or Ant sets both
 * files before execute runs, and an IOException while reading becomes a BuildException.
 */
package jalnotia.ant;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Income: a master language file and a diffed language file Outcome: all labels from master file that exist also in the diffed file, with the same value
 * 
 * Usage:
 * 
 * <pre>
 * java -jar ... jalnotia.ant.DiffLabelsTask \
 *   ${MASTER} \
 *   ${TO_BE_DIFFERED}
 * </pre>
 * 
 */
public class DiffLabelsTask extends Task {

    private File masterFile;

    private File diffedFile;

    public static void main(String[] args) throws Exception {
        DiffLabelsTask task = new DiffLabelsTask();

        task.setMasterFile(new File(
                args[0]));
        task.setDiffedFile(new File(
                args[1]));

        task.execute();
    }

    public File getMasterFile() {
        return masterFile;
    }

    public void setMasterFile(File masterFile) {
        this.masterFile = masterFile;
    }

    public File getDiffedFile() {
        return diffedFile;
    }

    public void setDiffedFile(File mergedFile) {
        diffedFile = mergedFile;
    }

    public void execute() throws BuildException {
        // Passing the same file twice only changes the message printed here; the comparison still
        // runs.
        if (masterFile.equals(diffedFile)) {
            System.out.println("Comparing file to itself, doesn't make any sense");
        } else {
            System.out.println("Finding similar labels across language files");
        }
        System.out.println("master: " + masterFile);
        System.out.println("diffed: " + diffedFile);
        try {
            executeMe();
        } catch (IOException ioe) {
            throw new BuildException("Abort: error executing diff task.", ioe);
        }
        System.out.println("\n");
    }

    private void executeMe() throws IOException {
        Map masterProps = SyncLabelsTask.readProperties(masterFile);
        Map mergedProps = SyncLabelsTask.readProperties(diffedFile);

        for (Iterator iterator = masterProps.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String origVal = (String) entry.getValue();
            // A key missing from the diffed file gives null here, and equals(null) is false, so
            // that label is skipped. For example, master "ok=OK" against a diffed file holding
            // "ok=Okay", or no ok key at all, prints nothing for ok.
            String mergedVal = (String) mergedProps.get(entry.getKey());
            if (origVal.equals(mergedVal)) {
                System.out.println("" + entry.getKey() + "=" + entry.getValue());
            }
        }

    }
}
