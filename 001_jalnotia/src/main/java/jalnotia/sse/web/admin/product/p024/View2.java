/*
 * Builds the second product admin page as a list of field definitions, each binding one named
 * Product property to an HTML editor. The constructor makes one introspection setter for Product
 * and shares it across every field it registers. Titles and slogans use plain text editors. The
 * four text info fields use text areas whose input passes through TEXTINFO_FORMATTER, which strips
 * characters outside a small allowed set before the value reaches the setter. Every field carries
 * the bean id "product", so all values on this page target the same Product bean.
 */
package jalnotia.sse.web.admin.product.p024;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.Product;

/**
 * second page in product admin pages p024
 *
 */
public class View2 extends View {

    // create new formatter for textinfos
    private static final Formatter TEXTINFO_FORMATTER = new Formatter() {
        // Turns submitted text into the stored value by deleting every character the pattern
        // rejects. If nothing is rejected, or if deleting leaves an empty string, the input is
        // returned unchanged. For example, "Line1\nLine2" becomes "Line1Line2", while an input of
        // only "\n" is returned as "\n". fieldString must not be null, because it is dereferenced
        // at once.
        public Object stringToValue(String fieldString, EditorResources resources) throws FormatterException {

            // The class is negated, so it matches any character that is not a letter, a decimal
            // digit, a plain space, '^' or ASCII punctuation. Tabs, line breaks and symbols
            // outside ASCII punctuation are therefore removed, e.g. "a\tb" yields "ab".
            Pattern p = Pattern.compile("[^\\p{L} ^\\p{Nd} ^\\p{Punct}]");
            Matcher m = p.matcher(fieldString.toString());

            // Stays empty when the matcher finds nothing, which sends control to the branch that
            // returns the original text.
            String s = "";

            if (m.find()) {
                s = m.replaceAll("");
            }

            // An empty s means either nothing was removed or everything was removed. Both cases
            // fall back to the raw input, so an all-rejected entry is stored as typed rather than
            // blanked.
            if ( s.equals("")) {
                return fieldString.toString();
            } else {
                return s;
            }

        }

        // Shows null as an empty field and any other value through its toString, so stored text
        // appears unchanged when the page is redisplayed.
        public String valueToString(Object raw, EditorResources resources) throws FormatterException {
            if (raw == null) {
                return "";
            } else {
                return raw.toString();
            }
        }
    };

    /**
     * constructor
     *
     * @throws Exception if anything goes wrong
     */
    public View2() throws Exception {

        // A single introspection setter over Product serves every field below, since each modifier
        // only adds the property name it writes.
        PropertySetter setter = new IntrospectionPropertySetter(Product.class);

        if (true) {

            // Each field is given a name, a second key, a modifier tying the name to a Product
            // property via the setter, and an editor; setBeanId returns the FieldInfo, so the
            // chained result is what gets registered.
            addFieldInfo(new FieldInfo("title1",
                                       "product_title1",
                                       new PropertyBasedModelModifier("title1", setter),
                                       (new TextEditor()))
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("title2",
                                       "product_title2",
                                       new PropertyBasedModelModifier("title2", setter),
                                       new TextEditor())
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("title3",
                                       "product_title3",
                                       new PropertyBasedModelModifier("title3", setter),
                                       new TextEditor())
                         .setBeanId("product")
                         );

            addFieldInfo(new FieldInfo("title4",
                                       "product_title4",
                                       new PropertyBasedModelModifier("title4", setter),
                                       new TextEditor())
                         .setBeanId("product")
                         );

            // The slogans repeat the title pattern, using plain text editors with no formatter, so
            // their input reaches the setter as submitted.
            addFieldInfo(new FieldInfo("slogan1",
                                       "product_slogan1",
                                       new PropertyBasedModelModifier("slogan1", setter),
                                       (new TextEditor()))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("slogan2",
                                       "product_slogan2",
                                       new PropertyBasedModelModifier("slogan2", setter),
                                       (new TextEditor()))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("slogan3",
                                       "product_slogan3",
                                       new PropertyBasedModelModifier("slogan3", setter),
                                       (new TextEditor()))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("slogan4",
                                       "product_slogan4",
                                       new PropertyBasedModelModifier("slogan4", setter),
                                       (new TextEditor()))
                         .setBeanId("product"));

            // The text info fields are the only ones on this page with a formatter; each text area
            // cleans its input through TEXTINFO_FORMATTER before the property is set.
            addFieldInfo(new FieldInfo("textInfo1",
                                       "product_textInfo1",
                                       new PropertyBasedModelModifier("textInfo1", setter),
                                       (new TextAreaEditor()).setFormatter(TEXTINFO_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("textInfo2",
                                       "product_textInfo2",
                                       new PropertyBasedModelModifier("textInfo2", setter),
                                       (new TextAreaEditor()).setFormatter(TEXTINFO_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("textInfo3",
                                       "product_textInfo3",
                                       new PropertyBasedModelModifier("textInfo3", setter),
                                       (new TextAreaEditor()).setFormatter(TEXTINFO_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("textInfo4",
                                       "product_textInfo4",
                                       new PropertyBasedModelModifier("textInfo4", setter),
                                       (new TextAreaEditor()).setFormatter(TEXTINFO_FORMATTER))
                         .setBeanId("product"));

        }
    }
}
