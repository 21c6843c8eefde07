/*
 * Supplies template values for one option. Only variables that start with option. are considered,
 * and the exact names option.name and option.value return the option's HTML-escaped name or value;
 * everything else yields null.
 */
package jalnotia.workspace.system.view;

import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.view.util.TemplateFiller;

public class OptionValueSource extends TemplateFiller {
    private Option option;

    private static final String PREFIX = "option."; 

    public OptionValueSource(Option option) {
        this.setOption(option);
    }

    private Option getOption() {
        return option;
    }

    public String getValue(String variable) throws Exception {
       // The prefix check rejects unrelated variables before the exact comparisons run.
       if (!variable.startsWith(PREFIX)) {
          return null;
       }
       if (variable.equals("option.name")) {
          return Utils.htmlentities(this.getOption().getName());
       }
       if (variable.equals("option.value")) {
          return Utils.htmlentities(this.getOption().getValue());
       }
       return null;
    }

    private void setOption(Option option) {
        this.option = option;
    }
}
