package jalnotia.workspace.installer2.executable;

/**
 * An order confirmation element row as OrderConfirmUpgrade1_5 loads it: its id and its split
 * texts and styles. The arrays are kept as given, so changes made to them are saved back.
 */
public class ConfirmElement {

    private long elementId;
    private String[] texts;
    private String[] styles;

    public ConfirmElement(long elementId, String[] texts, String[] styles) {
        this.elementId = elementId;
        this.texts = texts;
        this.styles = styles;
    }

    public long getElementId() {
        return elementId;
    }

    public String[] getTexts() {
        return texts;
    }

    public String[] getStyles() {
        return styles;
    }
}
