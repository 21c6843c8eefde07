/*
 * Stores one named setting of a question version as a single string. Typed constructors encode
 * booleans, ints, string maps and character sets, and the matching getters decode them. Nothing
 * records which type was stored, so a setting must be read with the getter that matches how it was
 * built. QuestionVersion sets the owning version when the setting is added.
 */
package jalnotia.workspace.question.domain;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;

/**
 * Contains a QuestionVersion's setting as a simple name-value pair.
 */
public class QuestionSetting extends AbstractIdentifiable {

    private static final Logger logger = Logger.getLogger(QuestionSetting.class);

    /**
     * This joins each key to its value and each pair to the next in the map encoding. Keys and
     * values must not contain it, or getMap pairs the parts wrongly.
     */
    private static final String separator = "¤¤";

    private String name;
    private QuestionVersion version;
    private String value;

    protected QuestionSetting() {
        super();
    }

    public QuestionSetting(String name, boolean value) {
        this();
        setName(name);
        setBoolean(value);
    }

    public QuestionSetting(String name, int value) {
        this();
        setName(name);
        setInt(value);
    }

    public QuestionSetting(String name, Map<String, String> values) {
        this();
        setName(name);
        setMap(values);
    }

    public QuestionSetting(String name, Set<Character> values) {
        this();
        setName(name);
        setCharacterSet(values);
    }

    public QuestionSetting(String name, String value) {
        this();
        setName(name);
        setValue(value);
    }

    public boolean getBoolean() {
        // Any value other than "true" in any letter case, null included, reads as false.
        return Boolean.parseBoolean(getValue());
    }

    public int getInt() {
        // Throws NumberFormatException when the value is not an int, for example when the setting
        // was stored as a map.
        return Integer.parseInt(getValue());
    }

    public Map<String, String> getMap() {

        Map<String, String> listValues = new LinkedHashMap<String, String>();

        // Null and empty values both give an empty map, which is also what an empty map encodes
        // to.
        if ((getValue() != null) && !getValue().equals("")) {
            String[] values = Utils.split(getValue(), QuestionSetting.separator);
            // Parts are read in pairs, key then value: "a", "1", "b", "2" give {a=1, b=2} in that
            // order. An odd number of parts throws ArrayIndexOutOfBoundsException.
            for (int i=0; i<values.length; i+=2) {
                listValues.put(values[i], values[i+1]);
            }
        }

        return listValues;
    }

    protected String getName() {
        return name;
    }

    public Set<Character> getCharacterSet() {
        Set<Character> values = new LinkedHashSet<Character>();

        // Reads the field directly. Each character becomes one element; repeated characters
        // collapse, and first-seen order is kept.
        for (int i=0;i<value.length();i++) {
            values.add(value.charAt(i));
        }

        return values;
    }

    protected String getValue() {
        return value;
    }

    protected QuestionVersion getVersion() {
        return version;
    }

    private void setBoolean(boolean value) {
        setValue(Boolean.toString(value));
    }

    private void setCharacterSet(Set<Character> values) {

        StringBuilder value = new StringBuilder();

        // Characters are joined with no separator, in the set's iteration order.
        for (char character : values) {
            value.append(character);
        }

        setValue(value.toString());
    }

    private void setInt(int value) {
        setValue(Integer.toString(value));
    }

    private void setMap(Map<String, String> values) {

        StringBuffer buffer = new StringBuffer();

        int count = 1;

        for (String value : values.keySet()) {
            // Example: {a=1, b=2} becomes a, separator, 1, separator, b, separator, 2. The count
            // check skips the separator after the last pair, so getMap's split gives an even
            // number of parts.
            String result = value+QuestionSetting.separator+values.get(value);

            if (count != values.size())
                result += QuestionSetting.separator;

            buffer.append(result);
            count++;
        }


        setValue(buffer.toString());
    }

    private void setName(String name) {
        if (name == null) {
            String msg = "The name of the QuestionSetting cannot be null";
            logger.error(msg);
            // The name is required because QuestionVersion keys its settings map by it.
            throw new NullPointerException(msg);
        }
        this.name = name;
    }

    private void setValue(String value) {
        this.value = value;
    }

    protected void setVersion(QuestionVersion version) {
        this.version = version;
    }
}
