package jalnotia.workspace.visual.domain;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.visual.domain.element.DropdownListElement;
import jalnotia.workspace.visual.domain.element.FreeHTMLElement;
import jalnotia.workspace.visual.domain.element.LinkElement;
import jalnotia.workspace.visual.domain.element.PasswordFormElement;
import jalnotia.workspace.visual.domain.element.PluginElement;
import jalnotia.workspace.visual.domain.element.ProductPromotionElement;
import jalnotia.workspace.visual.domain.element.SearchElement;
import jalnotia.workspace.visual.domain.element.ShoppingCartElement;
import jalnotia.workspace.visual.domain.element.WishlistElement;

/**
 * An ordered list of Elements, plus the factories that decide which Element types may be created
 * on this Page. Subclasses can add further factories.
 */
public abstract class Page extends AbstractIdentifiable {

    private static final Logger logger = Logger.getLogger(Page.class);

    private List<ElementFactory> elementFactories;
    private List<Element> elements;
    private String name;

    private Theme theme;

    /**
     * Each class listed here must be registered in ElementFactory, or constructing any Page throws
     * IllegalArgumentException.
     */
    public Page() {
    	this.elementFactories = new LinkedList<ElementFactory>();
        this.setElements(new LinkedList<Element>());

        /**
         * Add the common ElementFactory's. There SHALL always be atleast
         * these if an Element is to be created.
         */
        addElementFactory(ElementFactory.getFactory(FreeHTMLElement.class));
        addElementFactory(ElementFactory.getFactory(SearchElement.class));
        addElementFactory(ElementFactory.getFactory(DropdownListElement.class));
        addElementFactory(ElementFactory.getFactory(ProductPromotionElement.class));
        addElementFactory(ElementFactory.getFactory(LinkElement.class));
        addElementFactory(ElementFactory.getFactory(ShoppingCartElement.class));
        addElementFactory(ElementFactory.getFactory(WishlistElement.class));
        addElementFactory(ElementFactory.getFactory(PasswordFormElement.class));
        addElementFactory(ElementFactory.getFactory(PluginElement.class));
    }

    /**
     * An Element may belong to only one Page. The owner is set before the Element is added to the
     * list.
     */
    public void addElement(Element element) {
    	// An Element may belong to only one Page
    	if (element.getPage() != null) {
    		String msg = "Tried to add an Element to the Page which is already added to a Page: " + element;
    		logger.error(msg);
    		throw new IllegalArgumentException(msg);
    	}
    	
    	element.setPage(this);
    	elements.add(element);
    }

    /* Adds a new ElementFactory. For internal use only. */
    protected void addElementFactory(ElementFactory factory) {
    	this.elementFactories.add(factory);
    }

    /**
     * Only types whose factory was added to this Page can be created; any other type throws
     * IllegalArgumentException.
     */
    public Element createElement(Long elementTypeId) {
        ElementFactory factory = getElementFactory(elementTypeId);
        Element created = factory.createElement();
        addElement(created);
        return created;
    }

    /**
     * 
     * @param id id of the Element to look for
     * @return the Element with the given id, or null if there is none
     */
    public Element getElement(Long id) {
        // Matching needs an id, so an Element that has not been saved is never found here.
        for (Element element : getElements()) {
            // Skip null elements and elements without an id
        	if (element != null && element.getId() != null && element.getId().equals(id)) {
                return element;
            }
        }
        return null;
    }

    public List<ElementFactory> getElementFactories() {
    	return Collections.unmodifiableList(this.elementFactories);
    }

    private ElementFactory getElementFactory(Long elementTypeId) {
    	for (ElementFactory factory : getElementFactories()) {
    		// getElementTypeId builds an instance per factory, so this lookup creates Elements
    		// while it searches.
    		if (factory.getElementTypeId().equals(elementTypeId)) {
    			return factory;
    		}
    	}
    	String msg = "There is no ElementFactory for the Element Type registered: " + elementTypeId;
    	logger.error(msg);
    	throw new IllegalArgumentException(msg);
    }

    public List<Element> getElements() {
        return this.elements;
    }

    public String getName() {
        return this.name;
    }

    /**
     * <p>Returns the position of the given <tt>Element</tt> in the <tt>List</tt> of the
     * {@link Page}'s <tt>Element</tt>'s.</p>
     *
     * <p>Mainly used to {@link #moveElement(int, int) move} the position of an <tt>Element</tt>..
     *
     * @param element
     * @return Position of <tt>Element</tt> in the {@link #getElements() Element <tt>List</tt>}.
     * @throws IllegalArgumentException If This Page does not own the given <tt>Element</tt>.
     */
    protected int getPosition(Element element) {
        // Matches by identity, not equals. nextIndex() - 1 is the index just returned: the first
        // element gives 1 - 1 = 0.
        ListIterator<Element> i = elements.listIterator();
        while (i.hasNext()) {
            Element anElement = i.next();
            if (anElement == element) {
                return i.nextIndex() - 1;
            }
        }
        String msg = "The Element does not belong to me: " + element;
        logger.error(msg);
        throw new IllegalArgumentException(msg);
    }
    
    /**
     * 
     * @return the number of Elements this page consists of
     */
    public int getSize() {
        return getElements().size();
    }

    public Theme getTheme() {
        return this.theme;
    }

    /**
     * Requires a Theme to be set; otherwise this throws NullPointerException.
     */
    public Long getThemeId() {
        return getTheme().getId();
    }

    public abstract Long getTypeId();

    public abstract String getTypeName();

    public boolean hasCart() {
    	for (Element element : getElements()) {
    		if (element != null && element.isCart()) {
    			return true;
    		}
    	}
    	return false;
    }

    public boolean hasElement(Long id) {
        if (getElement(id) != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public abstract boolean isMultipleAllowed();

    /**
     * Moves the Element at the given <tt>position</tt> in the list of
     * {@link Element}'s by the given <tt>offset</tt>. The resulting position
     * is limited to the bounds of the list.
     *
     * @param position Position of the Element to move
     * @param offset Offset from the given position.
     * @throws IndexOutOfBoundsException If there is no Element at the given position.
     */
    public void moveElement(int position, int offset) {
        // Example: with size 5, position 1 and offset 10, the target clamps to 4. The swaps 1-2,
        // 2-3 and 3-4 then shift the passed elements down by one.
        int size = getElements().size();
        if (position < 0 || position >= size) {
            String msg = "There is no Element with the position: " + position;
            throw new IndexOutOfBoundsException(msg);
        }

        // Bounds are checked before this shortcut, so an invalid position throws even when the
        // offset is 0.
        if (size < 2 || offset == 0) {
            // Nothing to move
            return;
        }

        int finalPosition = position + offset;
        if (finalPosition < 0) {
            finalPosition = 0;
        }
        else if (finalPosition > (size - 1)) {
            finalPosition = size - 1;
        }

        // Make the move
        for (int currPosition = position, nextPosition = currPosition; currPosition != finalPosition; currPosition = nextPosition) {
            if (offset < 0) {
                nextPosition--;
            }
            else {
                nextPosition++;
            }
            Collections.swap(elements, currPosition, nextPosition);
        }
    }

    public void removeElement(Element element) {
    	// Removal is by identity. setPage(null) lets the Element be added to another Page.
    	if (element.getPage() != this) {
    		String msg = "Tried to remove an Element from the Page which does not own the Element: " + element;
    		logger.error(msg);
    		throw new IllegalArgumentException(msg);
    	}

    	for (Iterator i = this.elements.iterator(); i.hasNext();) {
    		Element curr = (Element)i.next();
    		if (element == curr) {
    			i.remove();
    			element.setPage(null);
    		}
    	}
    }
    
    private void setElements(List<Element> elements) {
    	this.elements = elements;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * <p>Moves the last null element, if there is one, to the end of the list.
     * Returns true if an element was moved.
     */
    public boolean fixElementsPositions() {
        // Only the last null is moved, so several nulls need repeated calls.
        int veryWrongPosition = -1;
        int n = 0;
        ListIterator<Element> i = getElements().listIterator();

        // Find the position of the last null element
        while (i.hasNext()) {
            Element elem = i.next();
            if (elem == null) {
                veryWrongPosition = n;
            }
            n++;
        }
        // Make sure that null pointers are at the end of the block 
        if (veryWrongPosition != -1) {
            // An offset equal to the size always clamps to the last index. For example, a null at
            // 1 of 4 ends at 3.
            moveElement(veryWrongPosition, getElements().size());
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * setName does not enforce this limit.
     */
    public static final int MAX_PAGE_NAME_LENGTH = 255;
}
