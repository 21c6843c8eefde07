/*
 * Turns a newline-separated block of key=value search settings into a ParameterContainer. Each
 * trimmed line is split at its first '='. Blank lines and lines starting with '#' are skipped.
 * Each value is either stored literally or first resolved through the client's free HTML template
 * writer. Literal storage applies to keys with two dot-terminated prefixes and to the keys in
 * IGNORED_KEYS. The result is null when the listed search attributes all have blank values.
 */
package jalnotia.sse.client.templatewae;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductValueSource;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ParameterContainer;
import jalnotia.tools.template.Template;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class CrossSellParameterHandler {
    
    private static final Logger logger = Logger.getLogger(CrossSellParameterHandler.class);
    /**
     * These keys are stored literally whatever the pattern says. The first two have only one dot,
     * so without this list they would go through free HTML resolution.
     */
    private static final String[] KEYS_WITH_NO_FREE_HTML_FILL = { "advancedsearch.attributes",
        "advancedsearch.orderby", "advancedsearch.orderby.direction" };
    
    /**
     * Read-only set built once from KEYS_WITH_NO_FREE_HTML_FILL, used for lookups while parsing.
     */
    private static final Set IGNORED_KEYS;

    static {
        IGNORED_KEYS = Collections.unmodifiableSet(new HashSet(Arrays
                .asList(KEYS_WITH_NO_FREE_HTML_FILL)));
    }

    /**
     * Returns null for null input or when no searchable attribute has a value. A repeated key is
     * passed to setParameter again for each line that carries it.
     */
    public ParameterContainer parseSearchParameters(String searchParameters, ClientInfo info,
            CurrencyFormat cFormat) {
        ParameterContainer container = null;
        if (searchParameters != null) {
            String[] s = searchParameters.split("\n");
            List<String> lines = new LinkedList<String>();
            for (int i = 0; i < s.length; i++) {
                lines.add(s[i].trim());
                logger.debug("Add line:" + s[i].trim());
            }
            container = new ParameterContainer();
            Pattern pattern = null;
            try {
                // Matches keys with at least two leading dot-terminated word segments.
                // 'advancedsearch.color.min=5' matches, but 'advancedsearch.name=x' does not,
                // because 'name' is followed by '=' rather than a dot.
                pattern = Pattern.compile("^\\w+\\.\\w+\\.");
            } catch (PatternSyntaxException pse) {
                logger.error("Regexp pattern expression syntax is invalid", pse);
            }
            for (String line : lines) {
                Matcher matcher = pattern.matcher(line);
                String key = getKey(line);
                // Lines were trimmed above, so an indented '#' line still counts as a comment.
                if (line.startsWith("#") || line.equals("")) {
                    continue;
                }
                if (matcher.find() || IGNORED_KEYS.contains(key)) {
                    logger.debug("Value from this line is not parsed for free html variable: '"
                            + line + "'");
                    container.setParameter(key, getValueWithoutFreeHtmlFill(line));
                } else {
                    logger
                            .debug("Value from this line is parsed for free html variable: '" + line
                                    + "'");
                    container.setParameter(key, getValueWithFreeHtmlFill(line, info, cFormat));
                }
            }
            // Example: with advancedsearch.attributes=color,size, and advancedsearch.color and
            // advancedsearch.size both blank or absent, the whole result becomes null.
            if (isEverySearchablePropertyEmpty(container)) {
                container = null;
            }
        } else {
            logger.debug("Supplied search parameter was null");
        }
        return container;
    }

    /**
     * Returns false when no attribute list is configured, so such a container is always kept.
     * Names are split on commas without trimming, so 'color, size' looks up 'advancedsearch.
     * size'.
     */
    private boolean isEverySearchablePropertyEmpty(ParameterContainer container) {
        if (container == null) {
            throw new NullPointerException("Container cannot be null");
        }
        String attributes = container.getParameter("advancedsearch.attributes");
        if (attributes == null) {
            return false;
        }
        String[] attrs = attributes.split(",");
        for (String attr : attrs) {
            String value = container.getParameter("advancedsearch." + attr);
            if (value != null && value.trim().length() != 0) {
                logger.debug("Attribute '" + attr + "' had value '" + value + "'");
                return false;
            }
        }
        logger.debug("All searchable properties were empty. No search made.");
        return true;
    }

    /**
     * Returns the trimmed text before the first '='.
     */
    private String getKey(String line) {
        String key = "";
        int i = line.indexOf("=");
        if (i != -1) {
            key = line.substring(0, i).trim();
        }
        return key;
    }

    /**
     * Splitting at the first '=' keeps any later '=' in the value, so 'a.b.c=x=y' yields 'x=y'.
     */
    private String getValueWithoutFreeHtmlFill(String line) {
        int i = line.indexOf("=");
        String value = "";
        if (i != -1) {
            value = line.substring(i + 1).trim();
        }
        logger.debug("Value used without free html fill: " + value);
        return value;
    }

    /**
     * An empty value skips resolution. Any exception while resolving is logged and leaves the
     * result empty, so a failing value becomes an empty parameter instead of aborting the parse.
     */
    private String getValueWithFreeHtmlFill(String line, ClientInfo info, CurrencyFormat cFormat) {
        int i = line.indexOf("=");
        String unresolvedValue = "";
        if (i != -1) {
            unresolvedValue = line.substring(i + 1).trim();
        }
        String resolvedValue = "";
        if (!unresolvedValue.equals("")) {
            Template template = Template.createTemplate(unresolvedValue);
            ProductValueSource pvs = null;
            try {
                // Resolution uses the no-formatting currency format for both the value source and
                // the writer.
                CurrencyFormat format = CurrencyFormat.getNoFormattingFormat();
                pvs = new ProductValueSource(format, info);
                resolvedValue += info.getFreeHtmlTemplateContentWriter().getContent(template,
                        format, pvs);
            } catch (Exception e) {
                logger.error("Error in resolving free html content for '" + unresolvedValue + "'.", e);
            }
        }
        logger.debug("Free html resolved value: " + resolvedValue);
        return resolvedValue;
    }   
    
}
