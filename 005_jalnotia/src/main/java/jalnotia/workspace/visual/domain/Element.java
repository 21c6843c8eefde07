package jalnotia.workspace.visual.domain;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.sse.client.ClientInfo;

/**
 * A Page contains one or more Elements. An Element is a small, re-usable
 * piece of functionality and/or content. Each Element belongs to a Page. Each
 * Page belongs to a Theme.
 */
public abstract class Element extends AbstractIdentifiable {

    private static final Logger logger = Logger.getLogger(Element.class);

    private String name;
    private Page page;
    private String text;
    private String html;
    private String style;
    private String structure;
    
    /**
     * List of pictures used by the Element.
     */
    private String pictures;

    /**
     * Data collected from the Customer.
     */
    private String customerData;

    /**
     * Answers to the Customers checkboxes.
     */
    private String checkboxAnswers;

    /**
     * The text fields start as empty strings rather than null, so their getters return "" until
     * set. Only the name stays null.
     */
    protected Element() {
        setText("");
        setHtml("");
        setStyle("");
        setStructure("");
        setPictures("");
        setCustomerData("");
        setCheckboxAnswers("");

        // No name by default
        this.name = null;
    }

    public abstract String getEditor();

    public String getName() {
        return this.name;
    }

    /**
     * Page ownership is set only through Page.addElement and Page.removeElement, which call
     * setPage.
     */
    protected Page getPage() {
        return this.page;
    }

    /**
     * Requires the Element to be attached to a Page; a detached Element throws
     * NullPointerException.
     */
    public Long getPageId() {
        return getPage().getId();
    }

    /**
     * Also throws IllegalArgumentException if the Page no longer lists this Element.
     */
    public int getPosition() {
        return getPage().getPosition(this);
    }

    public abstract Long getTypeId();

    public abstract String getTypeName();

    public abstract boolean isCart();

    /**
     * <p>Renders the current state of the Element for the client described
     * by the given {@link ClientInfo}. Subclasses must override this; the
     * default implementation throws a RuntimeException.</p>
     */
    public String render(ClientInfo request) {
        String msg = "The render(ClientInfo) method must be implemented by " +
            "a subclass";
        logger.error(msg);
        throw new RuntimeException(msg);
    }

    protected void setPage(Page page) {
        this.page = page;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getView() {
        return null;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPictures() {
        return this.pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getStructure() {
        return this.structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }
    public String getStyle() {
        return this.style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getCustomerData() {
        return this.customerData;
    }

    public void setCustomerData(String customerData) {
        this.customerData = customerData;
    }
    
    public void setCheckboxAnswers(String string){
        this.checkboxAnswers = string;
    }

    public String getCheckboxAnswers() {
        return this.checkboxAnswers;
    }

    /**
     * Unlike getPageId, this tolerates a detached Element and returns null.
     */
    public Theme getTheme() {
        if (page != null) {
            return page.getTheme();
        }
        else {
            return null;
        }
    }

    /**
     * setName does not enforce this limit.
     */
    public static final int MAX_ELEMENT_NAME_LENGTH = 255;
}
