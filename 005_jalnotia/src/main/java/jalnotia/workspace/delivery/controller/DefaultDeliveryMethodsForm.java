/*
 * Holds the editable settings of every default delivery method, keyed by method id, plus four
 * shared list-display settings. reset fills the maps from the stored methods and the delivery
 * manager. populate fills them from request parameters named by a prefix plus the method id, e.g.
 * name_7 for method 7. validate then checks what was loaded. The per-method getters answer only
 * for ids loaded by the last populate or reset, so one of those must run first.
 */
package jalnotia.workspace.delivery.controller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DefaultDeliveryMethodsForm extends Form {
    /**
     * Prefixes ending in an underscore are followed by a method id to form a parameter name; the
     * other four names are used as they are.
     */
    private static final String PARAM_ACTIVE = "active_";
    private static final String PARAM_CODE = "code_";
    private static final String PARAM_COST_INCLUDED_IN_DELIVERY_LIST = "costIncludedInDeliveryList";
    private static final String PARAM_COST_LABEL = "costLabel";
    private static final String PARAM_DESCRIPTION = "description_";
    private static final String PARAM_EXTERNAL = "external_";
    private static final String PARAM_INTERNAL = "internal_";
    private static final String PARAM_NAME = "name_";
    private static final String PARAM_VAT_INCLUDED_IN_DELIVERY_LIST = "vatIncludedInDeliveryList";
    private static final String PARAM_VAT_LABEL = "vatLabel";

    /**
     * Each map holds one entry per default method id that was present in the last populate or
     * reset.
     */
    private Map<Long, Boolean> actives;  // id -> state
    private Map<Long, String> codes;  // id -> value
    private boolean costIncludedInDeliveryList;
    private String costLabel;
    private Map<Long, String> descriptions;  // id -> value
    private Map<Long, Boolean> externals;  // id -> state
    private Map<Long, Boolean> internals;  // id -> state
    private Map<Long, String> names;  // id -> value
    private boolean vatIncludedInDeliveryList;
    private String vatLabel;

    /**
     * The maps are created once here; populate and reset clear and refill these same instances
     * rather than replacing them.
     */
    public DefaultDeliveryMethodsForm() {
        setActives(new HashMap<Long, Boolean>());
        setCodes(new HashMap<Long, String>());
        setDescriptions(new HashMap<Long, String>());
        setExternals(new HashMap<Long, Boolean>());
        setInternals(new HashMap<Long, Boolean>());
        setNames(new HashMap<Long, String>());
    }

    private Map<Long, Boolean> getActives() {
        return actives;
    }

    /**
     * Returns null for an id that was not loaded, or whose parameter was absent during populate.
     */
    public String getCode(Long id) {
        return getCodes().get(id);
    }

    private Map<Long, String> getCodes() {
        return codes;
    }

    public String getCostLabel() {
        return costLabel;
    }

    public String getDescription(Long id) {
        return getDescriptions().get(id);
    }

    private Map<Long, String> getDescriptions() {
        return descriptions;
    }

    private Map<Long, Boolean> getExternals() {
        return externals;
    }

    private Map<Long, Boolean> getInternals() {
        return internals;
    }

    public String getName(Long id) {
        return getNames().get(id);
    }

    private Map<Long, String> getNames() {
        return names;
    }

    public String getVatLabel() {
        return vatLabel;
    }

    /**
     * Unboxes the stored Boolean, so an id not loaded by the last populate or reset throws
     * NullPointerException; isExternal and isInternal behave the same way.
     */
    public boolean isActive(Long id) {
        return getActives().get(id);
    }

    public boolean isCostIncludedInDeliveryList() {
        return costIncludedInDeliveryList;
    }

    public boolean isExternal(Long id) {
        return getExternals().get(id);
    }

    public boolean isInternal(Long id) {
        return getInternals().get(id);
    }

    public boolean isVatIncludedInDeliveryList() {
        return vatIncludedInDeliveryList;
    }

    /**
     * Clearing first drops entries for methods deleted since the last pass.
     */
    public void populate(HttpServletRequest request) {
        getActives().clear();
        getCodes().clear();
        getDescriptions().clear();
        getExternals().clear();
        getInternals().clear();
        getNames().clear();

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        for (DefaultDeliveryMethod method : manager.getDefaultDeliveryMethods()) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so an absent
            // parameter such as an unchecked checkbox becomes false. Absent text parameters are
            // stored as null and are then reported by validate.
            getActives().put(method.getId(), Boolean.parseBoolean(request.getParameter(PARAM_ACTIVE + method.getId())));
            getCodes().put(method.getId(), request.getParameter(PARAM_CODE + method.getId()));
            getDescriptions().put(method.getId(), request.getParameter(PARAM_DESCRIPTION + method.getId()));
            getExternals().put(method.getId(), Boolean.parseBoolean(request.getParameter(PARAM_EXTERNAL + method.getId())));
            getInternals().put(method.getId(), Boolean.parseBoolean(request.getParameter(PARAM_INTERNAL + method.getId())));
            getNames().put(method.getId(), request.getParameter(PARAM_NAME + method.getId()));
        }

        setCostIncludedInDeliveryList(Boolean.parseBoolean(request.getParameter(PARAM_COST_INCLUDED_IN_DELIVERY_LIST)));
        setCostLabel(request.getParameter(PARAM_COST_LABEL));
        setVatIncludedInDeliveryList(Boolean.parseBoolean(request.getParameter(PARAM_VAT_INCLUDED_IN_DELIVERY_LIST)));
        setVatLabel(request.getParameter(PARAM_VAT_LABEL));
    }

    /**
     * Loads the currently stored values, in the same map shape that populate produces.
     */
    public void reset(HttpServletRequest request) {
        getActives().clear();
        getCodes().clear();
        getDescriptions().clear();
        getExternals().clear();
        getInternals().clear();
        getNames().clear();

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        for (DefaultDeliveryMethod method : manager.getDefaultDeliveryMethods()) {
            getActives().put(method.getId(), method.isActive());
            getCodes().put(method.getId(), method.getCode());
            getDescriptions().put(method.getId(), method.getDescription());
            getExternals().put(method.getId(), method.isExternal());
            getInternals().put(method.getId(), method.isInternal());
            getNames().put(method.getId(), method.getName());
        }

        setCostIncludedInDeliveryList(manager.isCostIncludedInDeliveryList());
        setCostLabel(manager.getCostLabel());
        setVatIncludedInDeliveryList(manager.isVatIncludedInDeliveryList());
        setVatLabel(manager.getVatLabel());
    }

    private void setActives(Map<Long, Boolean> actives) {
        this.actives = actives;
    }

    private void setCodes(Map<Long, String> codes) {
        this.codes = codes;
    }

    private void setCostIncludedInDeliveryList(boolean costIncludedInDeliveryList) {
        this.costIncludedInDeliveryList = costIncludedInDeliveryList;
    }

    private void setCostLabel(String costLabel) {
        this.costLabel = costLabel;
    }

    private void setDescriptions(Map<Long, String> descriptions) {
        this.descriptions = descriptions;
    }

    private void setExternals(Map<Long, Boolean> externals) {
        this.externals = externals;
    }

    private void setInternals(Map<Long, Boolean> internals) {
        this.internals = internals;
    }

    private void setNames(Map<Long, String> names) {
        this.names = names;
    }

    private void setVatIncludedInDeliveryList(boolean vatIncludedInDeliveryList) {
        this.vatIncludedInDeliveryList = vatIncludedInDeliveryList;
    }

    private void setVatLabel(String vatLabel) {
        this.vatLabel = vatLabel;
    }

    /**
     * Checks each stored method's values and reports problems under the same parameter names that
     * populate reads, so each error maps back to its field.
     */
    public FormErrors validate() {
        FormErrors errors = new FormErrors();

        Set<String> uniqueNames = new HashSet<String>();

        DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();

        // Iterating the manager's methods rather than the maps means a method created after
        // populate has no entries, and its fields are reported as required.
        for (DefaultDeliveryMethod method : manager.getDefaultDeliveryMethods()) {
            String code = getCode(method.getId());

            // The code is required and may have at most 20 characters; an empty code passes,
            // because only null is rejected here.
            if (code == null) {
                errors.rejectValue(PARAM_CODE + method.getId(), new Message("label.required"));
            } else if (code.length() > 20) {
                errors.rejectValue(PARAM_CODE + method.getId(), new Message("label.maximum_n_characters_allowed", "20"));
            }

            String description = getDescription(method.getId());

            // The description is required and may have at most 200 characters; as with the code,
            // an empty string is accepted.
            if (description == null) {
                errors.rejectValue(PARAM_DESCRIPTION + method.getId(), new Message("label.required"));
            } else if (description.length() > 200) {
                errors.rejectValue(PARAM_DESCRIPTION + method.getId(), new Message("label.maximum_n_characters_allowed", "200"));
            }

            String name = getName(method.getId());

            // Names must be non-blank after trimming, so a value of "  " is rejected as required.
            if (name == null || name.trim().length() == 0) {
                errors.rejectValue(PARAM_NAME + method.getId(), new Message("label.required"));
            } else {
                // Uniqueness is case-insensitive and the first holder wins: with "Post" followed
                // by "post", only the second method gets the error. The 200-character limit below
                // is measured on the untrimmed name.
                if (uniqueNames.contains(name.toLowerCase())) {
                    errors.rejectValue(PARAM_NAME + method.getId(), new Message("label.delivery_method_name_nonunique"));
                } else {
                    uniqueNames.add(name.toLowerCase());
                }

                if (name.length() > 200) {
                    errors.rejectValue(PARAM_NAME + method.getId(), new Message("label.maximum_n_characters_allowed", "200"));
                }
            }
        }

        return errors;
    }
}
