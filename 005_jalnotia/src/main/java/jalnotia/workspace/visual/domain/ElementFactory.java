/*
 * Registry of element factories keyed by element type id, filled once in a static block with one
 * factory per concrete element class. Each factory creates new instances of its class by
 * reflection, using the no-argument constructor. Callers look up a factory either by type id,
 * which returns null when none is registered, or by class, which throws instead. The key id is not
 * stored; it is read from a freshly created instance, so every registered class must be
 * instantiable when this class loads.
 */
package jalnotia.workspace.visual.domain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.workspace.visual.domain.element.CustomerRegistrationApprovalElement;
import jalnotia.workspace.visual.domain.element.CustomerRegistrationConfirmElement;
import jalnotia.workspace.visual.domain.element.CustomerRegistrationFormElement;
import jalnotia.workspace.visual.domain.element.DropdownListElement;
import jalnotia.workspace.visual.domain.element.FreeHTMLElement;
import jalnotia.workspace.visual.domain.element.LinkElement;
import jalnotia.workspace.visual.domain.element.OrderConfirmElement;
import jalnotia.workspace.visual.domain.element.OrderFormConfirmElement;
import jalnotia.workspace.visual.domain.element.OrderFormElement;
import jalnotia.workspace.visual.domain.element.OrderHistoryListElement;
import jalnotia.workspace.visual.domain.element.OrderHistoryOrderElement;
import jalnotia.workspace.visual.domain.element.PasswordFormElement;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.visual.domain.element.PasswordSentElement;
import jalnotia.workspace.visual.domain.element.PluginElement;
import jalnotia.workspace.visual.domain.element.ProductListElement;
import jalnotia.workspace.visual.domain.element.ProductPromotionElement;
import jalnotia.workspace.visual.domain.element.ProductSpotFormElement;
import jalnotia.workspace.visual.domain.element.QuickOrderConfirmElement;
import jalnotia.workspace.visual.domain.element.QuickOrderElement;
import jalnotia.workspace.visual.domain.element.SaveableCartElement;
import jalnotia.workspace.visual.domain.element.SearchElement;
import jalnotia.workspace.visual.domain.element.ShoppingCartElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;
import jalnotia.workspace.visual.domain.element.WishlistElement;

/**
 * T is the element class this factory produces; the static registry holds raw factories of mixed
 * element types.
 */
public class ElementFactory<T extends Element> {

    private static final Logger logger = Logger.getLogger(ElementFactory.class);

    /**
     * Maps type id to factory; because it is a HashMap, getFactories iterates in no defined order.
     */
    private static final Map<Long, ElementFactory> factories;

    static {
        factories = new HashMap<Long, ElementFactory>();

        // Each registration creates one instance to read its id; if two classes report the same
        // id, only the later factory stays in the map.
        addFactory(new ElementFactory<FreeHTMLElement>(FreeHTMLElement.class));
        addFactory(new ElementFactory<SearchElement>(SearchElement.class));
        addFactory(new ElementFactory<DropdownListElement>(DropdownListElement.class));
        addFactory(new ElementFactory<TreeListElement>(TreeListElement.class));
        addFactory(new ElementFactory<ProductListElement>(ProductListElement.class));
        addFactory(new ElementFactory<OrderFormElement>(OrderFormElement.class));
        addFactory(new ElementFactory<OrderConfirmElement>(OrderConfirmElement.class));
        addFactory(new ElementFactory<CustomerRegistrationFormElement>(CustomerRegistrationFormElement.class));
        addFactory(new ElementFactory<OrderFormConfirmElement>(OrderFormConfirmElement.class));
        addFactory(new ElementFactory<ProductPromotionElement>(ProductPromotionElement.class));
        addFactory(new ElementFactory<ProductSpotFormElement>(ProductSpotFormElement.class));
        addFactory(new ElementFactory<LinkElement>(LinkElement.class));
        addFactory(new ElementFactory<CustomerRegistrationConfirmElement>(CustomerRegistrationConfirmElement.class));
        addFactory(new ElementFactory<CustomerRegistrationApprovalElement>(CustomerRegistrationApprovalElement.class));
        addFactory(new ElementFactory<OrderHistoryListElement>(OrderHistoryListElement.class));
        addFactory(new ElementFactory<OrderHistoryOrderElement>(OrderHistoryOrderElement.class));
        addFactory(new ElementFactory<SaveableCartElement>(SaveableCartElement.class));
        addFactory(new ElementFactory<WishlistElement>(WishlistElement.class));
        addFactory(new ElementFactory<QuickOrderElement>(QuickOrderElement.class));
        addFactory(new ElementFactory<QuickOrderConfirmElement>(QuickOrderConfirmElement.class));
        addFactory(new ElementFactory<ShoppingCartElement>(ShoppingCartElement.class));
        addFactory(new ElementFactory<PasswordFormElement>(PasswordFormElement.class));
        addFactory(new ElementFactory<PasswordRecoveryElement>(PasswordRecoveryElement.class));
        addFactory(new ElementFactory<PasswordSentElement>(PasswordSentElement.class));
        addFactory(new ElementFactory<PluginElement>(PluginElement.class));
        
    }

    /**
     * The concrete element class that this factory instantiates.
     */
    private Class<T> type;

    private ElementFactory(Class<T> type) {
        setType(type);
    }

    private static void addFactory(ElementFactory factory) {
        factories.put(factory.getElementTypeId(), factory);
    }

    public T createElement() {
        // Class.newInstance needs an accessible no-argument constructor; any failure, such as an
        // abstract class or a constructor that throws, is logged and rethrown as a
        // RuntimeException.
        try {
            return getType().newInstance();
        }
        catch (Exception e) {
            String msg = "The Class failed to initialize new Instance: " + getType();
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
    }

    public Long getElementTypeId() {
        // Builds a new element on every call, so each id check costs one instantiation;
        // Page.getElementFactory calls this for every factory it scans.
        return createElement().getTypeId();
    }

    /**
     * @return Unmodifiable Collection of the registered ElementFactories.
     */
    public static Collection<ElementFactory> getFactories() {
        // A read-only view backed by the map, not a copy.
        return Collections.unmodifiableCollection(factories.values());
    }

    public static ElementFactory getFactory(Long elementTypeId) {
        // Returns null for an unknown or null id; ElementHibernateDAO and PageHibernateDAO check
        // for this and return null themselves.
        return factories.get(elementTypeId);
    }

    public static ElementFactory getFactory(Class<? extends Element> type) {
        // A linear scan that compares exact classes, so a subclass of a registered class does not
        // match.
        for (ElementFactory factory : getFactories()) {
            if (factory.getType().equals(type)) {
                return factory;
            }
        }
        // Unlike the id lookup, a missing class is an error here, so Page's constructor throws if
        // any of its common element classes is unregistered.
        String msg = "There is no ElementFactory for the Element Class: " + type;
        logger.error(msg);
        throw new IllegalArgumentException(msg);
    }

    public Class<T> getType() {
        return this.type;
    }

    private void setType(Class<T> type) {
        this.type = type;
    }
}
