package jalnotia.tools.keygeneration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small command-line option parser for the key generator: options are declared on the set,
 * then check() reads the arguments, e.g. "-Payment Kreditor".
 */
public class Options {

    /** How an option's value is separated from its name: BLANK is the next argument. */
    public enum Separator { BLANK }

    /** How often an option may be given: ONCE is at most once. */
    public enum Multiplicity { ONCE }

    /** A declared option and the values found for it. */
    public static class OptionData {
        private List<String> values = new ArrayList<String>();

        public String getResultValue(int index) {
            return values.get(index);
        }
    }

    /** The declared options. */
    public static class OptionSet {
        private Map<String, OptionData> options = new LinkedHashMap<String, OptionData>();

        public OptionSet addOption(String key, Separator separator, Multiplicity multiplicity) {
            options.put(key, new OptionData());
            return this;
        }

        public boolean isSet(String key) {
            OptionData option = options.get(key);
            return option != null && !option.values.isEmpty();
        }

        public OptionData getOption(String key) {
            return options.get(key);
        }
    }

    private String[] args;
    private OptionSet set = new OptionSet();

    public Options(String[] args) {
        this.args = args;
    }

    public OptionSet getSet() {
        return set;
    }

    /**
     * Reads the arguments into the set. Returns false if an argument is not a declared option
     * followed by its value, or an option is given twice.
     */
    public boolean check() {
        boolean ok = true;
        for (int i = 0; i < args.length; i++) {
            OptionData option = args[i].startsWith("-") ? set.getOption(args[i].substring(1)) : null;
            if (option == null || i + 1 == args.length || !option.values.isEmpty()) {
                ok = false;
            } else {
                option.values.add(args[++i]);
            }
        }
        return ok;
    }
}
