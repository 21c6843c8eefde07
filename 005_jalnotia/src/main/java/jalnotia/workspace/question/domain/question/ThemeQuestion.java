/*
 * Offers a drop-down of the themes known to the theme manager and reduces an answer to the id of
 * an existing theme. getOptions and format both look themes up through the manager factory. The
 * question counts as customer data, not order data, and is not used in matching; its type id is
 * fixed at 19.
 */
package jalnotia.workspace.question.domain.question;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ThemeQuestion extends SelectInputQuestion {

    private static final String NAME = "customer_theme";

    public static final Long TYPE_ID = 19l;

    private static final Logger logger = Logger.getLogger(ThemeQuestion.class);

    protected ThemeQuestion() {
    }

    public ThemeQuestion(String label) {
        super(label);
    }

    @Override
    public String format(QuestionVersion version, String[] values, ClientInfo info) {
        String value = null;

        // Only the first submitted value is used. A null or empty array leaves value null, and the
        // method returns null.
        if (values != null && values.length != 0) {
            value = values[0];
        }

        Long id = null;
        if (value != null) {
            try {
                id = Long.parseLong(value);
            } catch (NumberFormatException e) {

            }
        }

        ThemeManager manager = ManagerFactoryLocator.getManagerFactory().getThemeManager();

        if (id != null) {
            Theme translation = manager.getTheme(id);

            if (translation != null) {
                // Returns the parsed id rather than the raw text, so "007" comes back as "7" when
                // theme 7 exists. An unknown id yields null.
                return id.toString();
            }
        }

        return null;
    }

    @Override
    protected Map<String, String> getOptions(QuestionVersion version) {
        Map<String, String> options = new LinkedHashMap<String, String>();
        // The LinkedHashMap keeps this empty-key placeholder first, with the themes after it in
        // the order the manager returns them.
        options.put("", "-");
        ThemeManager manager = ManagerFactoryLocator.getManagerFactory().getThemeManager();

        for (Theme theme : manager.getThemes()) {
            options.put(theme.getId().toString(), theme.getName());
        }

        return options;
    }

    public String getName() {
        return NAME;
    }

    public Long getTypeId() {
        return TYPE_ID;
    }

    public boolean isCustomer() {
        return true;
    }

    public boolean isOrder() {
        return false;
    }

    public boolean isUsedInMatching() {
        return false;
    }

    public void setTypeId(Long typeId) {
        // Accepts only 19 and stores nothing. A null id throws NullPointerException.
        if (typeId.equals(TYPE_ID) == false) {
            String msg = "Illegal value for the typeId: " + typeId;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }

}
