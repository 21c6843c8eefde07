package jalnotia.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Label file handling shared by the label tasks.
 */
public class SyncLabelsTask {

    /**
     * Reads a UTF-16 label file, as PrintLabelsTask does, into a map of key to value in file
     * order. Lines starting with '#' or '!' and lines without '=' are skipped; the key is
     * trimmed and the value runs from after the first '=' with trailing whitespace dropped. A
     * key given twice keeps its last value.
     */
    public static Map readProperties(File file) throws IOException {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                int keyEnd = line.indexOf('=');
                if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!' || keyEnd == -1)
                    continue;
                String value = line.substring(keyEnd + 1);
                int end = value.length();
                while (end > 0 && Character.isWhitespace(value.charAt(end - 1)))
                    end--;
                properties.put(line.substring(0, keyEnd).trim(), value.substring(0, end));
            }
        } finally {
            in.close();
        }
        return properties;
    }
}
