/*
 * Handles the customer group screen in three modes chosen by the "action" parameter. "Add" creates
 * one group from a name, price group and theme. "Accept" edits all existing groups at once through
 * per-group parameters whose names end in the group id. "Delete" picks a group id to remove.
 * populate fills only the fields of the chosen mode. validate checks the names given in add and
 * accept mode for emptiness and duplicates. reset is empty, so all form state comes from populate.
 */
package jalnotia.workspace.customer.controller;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerGroupForm extends Form {
    private static final String PARAM_NAME = "name";
    private static final String PARAM_PRICE_GROUP = "priceGroup";
    private static final String PARAM_THEME_ID = "themeId";
    private static final String PARAM_GROUP_ID = "groupId";
    private static final String PARAM_ACTION = "action";
    /**
     * Each prefix is joined with a group id: for example, "group_12" carries the new name of group
     * 12, "theme_12" its theme id and "priceGroup_12" its price group.
     */
    private static final String PARAM_CUSTOMER_GROUP = "group_";
    private static final String PARAM_CUSTOMER_GROUP_THEME = "theme_";
    private static final String PARAM_CUSTOMER_GROUP_PRICEGROUP = "priceGroup_";
    public  static final String ACTION_ADD = "addGroup";
    public  static final String ACTION_ACCEPT = "accept";
    public  static final String ACTION_DELETE = "deleteGroup";
    private Long   id;
    private String name;
    private Long   themeId;
    private Integer priceGroup;
    private String action;
    private Long deleteGroupId;
    /**
     * Created only by populate in accept mode, so the per-group getters and the accept branch of
     * validate need that mode first.
     */
    private Map<Long, String> groupNames;
    private Map<Long, Long> themeIds;
    private Map<Long, Integer> priceGroups;

    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getAction() {
        return action;
    }
    public Long getDeleteGroupId() {
        return deleteGroupId;
    }
    public String getGroupName(Long groupId) {
        return groupNames.get(groupId);
    }
    public Long getThemeId(Long groupId) {
        return themeIds.get(groupId);
    }
    public Integer getPriceGroup(Long groupId) {
        return priceGroups.get(groupId);
    }
    public Integer getPriceGroup() {
        return priceGroup;
    }
    public Long getThemeId() {
        return themeId;
    }
    public void populate(HttpServletRequest request) {
        setAction(request.getParameter(PARAM_ACTION));
        // A missing or unrecognised action leaves every field untouched.
        if (getAction() != null) {
            if (getAction().equals(ACTION_ADD)) {
                setId(null);
                setName(request.getParameter(PARAM_NAME));
                // An unparseable price group or theme id leaves the field's previous value,
                // whereas id is always set to null in this mode.
                if (request.getParameter(PARAM_PRICE_GROUP) != null) {
                    try {
                        setPriceGroup(Integer.parseInt(request.getParameter(PARAM_PRICE_GROUP)));
                    } catch (NumberFormatException ignored) {}
                }
                if (request.getParameter(PARAM_THEME_ID) != null) {
                    try {
                        setThemeId(Long.parseLong(request.getParameter(PARAM_THEME_ID)));
                    } catch (NumberFormatException ignored) {}
                }
            } else if (getAction().equals(ACTION_ACCEPT)) {
                CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
                groupNames = new HashMap<>();
                themeIds   = new HashMap<>();
                priceGroups   = new HashMap<>();
                // Only groups known to the manager are read, so parameters for other ids are
                // ignored. A group whose name parameter is absent gets no entry and is not
                // validated.
                for (CustomerGroup group : manager.getGroups()) {
                    if (request.getParameter(PARAM_CUSTOMER_GROUP + group.getId()) != null) {
                        groupNames.put(group.getId(), request.getParameter(PARAM_CUSTOMER_GROUP + group.getId()));
                    }
                    // A value that is not a number omits that group's entry instead of failing the
                    // whole request.
                    try {
                        if (request.getParameter(PARAM_CUSTOMER_GROUP_THEME + group.getId()) != null) {
                            themeIds.put(group.getId(),
                                    Long.valueOf( request.getParameter(PARAM_CUSTOMER_GROUP_THEME + group.getId()) ));
                        }
                    } catch(NumberFormatException ignored) {}
                    try {
                        if (request.getParameter(PARAM_CUSTOMER_GROUP_PRICEGROUP + group.getId()) != null) {
                            priceGroups.put(group.getId(),
                                    Integer.valueOf( request.getParameter(PARAM_CUSTOMER_GROUP_PRICEGROUP + group.getId()) ));
                        }
                    } catch (NumberFormatException ignored) {}
                }
            } else if (getAction().equals(ACTION_DELETE)) {
                if (request.getParameter(PARAM_GROUP_ID) != null) {
                    try {
                        setDeleteGroupId(Long.valueOf( request.getParameter(PARAM_GROUP_ID) ));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
    }
    public void reset(HttpServletRequest request) {}
    private void setId(Long id) {
        this.id = id;
    }
    private void setName(String name) {
        this.name = name;
    }
    private void setAction(String action) {
        this.action = action;
    }
    private void setDeleteGroupId(Long deleteGroupId) {
        this.deleteGroupId = deleteGroupId;
    }
    private void setPriceGroup(Integer priceGroup) {
        this.priceGroup = priceGroup;
    }
    private void setThemeId(Long themeId) {
        this.themeId = themeId;
    }
    /**
     * In accept mode, a name is rejected if it is empty, repeats a name seen earlier in this loop,
     * or belongs to another existing group. For example, if groups 1 and 2 are both submitted as
     * "VIP", whichever comes later in the map's key order is flagged. Renaming group 1 to group
     * 2's current name fails even if group 2 is renamed in the same request.
     */
    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        if (getAction() != null && getAction().equals(ACTION_ACCEPT)) {
            Collection<String> tempGroups = new LinkedList<>();
            for (Long groupId : groupNames.keySet()) {
                String group = groupNames.get(groupId);
                if (group == null || group.equals("")) {
                    errors.rejectValue(PARAM_CUSTOMER_GROUP + groupId, new Message("label.required"));
                } else if (tempGroups.contains(group)
                        || (manager.getGroup(group) != null && ! manager.getGroup(group).getId().equals(groupId))) {
                    errors.rejectValue(PARAM_CUSTOMER_GROUP + groupId, new Message("label.group_already_exists"));
                }
                // Empty names are also recorded here; they are already flagged by the first
                // branch.
                tempGroups.add(group);
            }
        } else if (getAction() != null && getAction().equals(ACTION_ADD)) {
            // In add mode only the name is checked; themeId and priceGroup are not validated here.
            if (getName() == null || getName().equals("")) {
                errors.rejectValue(PARAM_NAME, new Message("label.required"));
            } else if (manager.getGroup(getName()) != null) {
                errors.rejectValue(PARAM_NAME, new Message("label.group_already_exists"));
            }
        }
        return errors;
    }
}
