/*
 * Renders the paged customer search page: it fills the search form values, fetches one page of
 * customers through the filter built from CustomerSearchForm, and writes sortable column headers,
 * group and contact-person filter options, and one row per customer. The column set and its order
 * come from the static propertyLabels map, which also limits which order property is accepted. The
 * page number from the request drives both the manager query and the running row index, so both
 * rely on the same zero-based value.
 */
package jalnotia.workspace.customer.view;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.data.Page;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.controller.CustomerSearchForm;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.Pagination;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerListView extends TemplateView {
    /**
     * Rows per page; also used to turn the page-relative row counter into an overall index.
     */
    private static final int pageSize = 10;
    private static final Pagination pagination = new Pagination();
    /**
     * Maps orderable property paths to label keys; a LinkedHashMap keeps insertion order, which
     * becomes the column order of the header.
     */
    private static final Map<String, String> propertyLabels = new LinkedHashMap<String, String>();

    static {
        propertyLabels.put("number", "label.customer");
        propertyLabels.put("account.login", "label.userid");
        propertyLabels.put("answer", "label.contact_info");
        propertyLabels.put("group", "label.customer_group");
        propertyLabels.put("contactPerson.name", "label.contact_person");
        propertyLabels.put("statistics.totalSum", "label.total_sum_of_orders");
        propertyLabels.put("created", "label.became_customer");
        propertyLabels.put("information", "label.information");
    }

    /**
     * Reads the zero-based page number; a missing or empty parameter yields 0, while a non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    private static int getPage(HttpServletRequest request) {
        int page = 0;
        if (request.getParameter("page") != null && !request.getParameter("page").equals("")) {
            page = Integer.parseInt(request.getParameter("page"));
        }
        return page;
    }

    protected void fillTemplate(HttpServletRequest request, Template template) {
        CustomerSearchForm form = (CustomerSearchForm) this.getController().getForm(request, "customerSearchForm");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        SystemValueSource systemValueSource = new SystemValueSource();
        new BeanValueSource(form).fillTemplate(template);

        int page = getPage(request);
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory(request).getCustomerManager();
        CustomerFilter filter = form.getFilter(request);
        Page<Customer> customers = customerManager.getCustomers(filter, pageSize, page);
        template.setVariable("pagination", pagination.getPaginationLinks(customers, labelValueSource));
        // Shows the size reported by getWholeSize of the result page rather than the number of
        // rows on this page.
        template.setVariable("subsetSize", Integer.toString(customers.getWholeSize()));

        // The group letter button appears only in a non-restricted build and when Adminhouse
        // grants the session's admin user the "marketing" right for the current database.
        if (!BuildConstants.isRestrictedProduct() && Adminhouse.hasAccessRight((String) request.getSession().getAttribute("sse.admin.user"), ManagerFactoryLocator.getManagerFactory().getDatabaseName(), "marketing")) {
            Template groupLetterButton = template.getBlock("groupLetterButton");
            labelValueSource.fillTemplate(groupLetterButton);
            groupLetterButton.write();
        }

        String orderProperty = form.getOrderProperty();
        // Any property that is not a column key, including null, falls back to "number", so an
        // unknown parameter value never reaches the header logic.
        if (orderProperty == null || !propertyLabels.containsKey(orderProperty)) {
            orderProperty = "number";
        }

        Boolean orderAscending = form.isOrderAscending();
        // A missing direction defaults to ascending.
        if (orderAscending == null) {
            orderAscending = Boolean.valueOf(true);
        }

        Iterator<String> propertyIter = propertyLabels.keySet().iterator();
        
        while (propertyIter.hasNext()) {
            Template columnBlock = template.getBlock("column");
            Template columnHeader;
            String property = propertyIter.next();

            // Whether a column gets a sort link is decided by the filter, not by propertyLabels
            // alone.
            if (filter.isOrderingPossible(property)) {
                String formOrderProperty = orderProperty;
                if (formOrderProperty == null) {
                    formOrderProperty = "label.customer";
                }

                columnHeader = columnBlock.getBlock("orderable");
                columnHeader.setVariable("property", property);
                
                // The link for the currently sorted column carries the opposite direction so
                // clicking it reverses the order, e.g. sorted by "created" ascending gives
                // ascending=false; other columns use the filter's default direction for that
                // property.
                if (orderAscending != null && property.equals(orderProperty)) {
                    columnHeader.setVariable("ascending", Boolean.toString(!orderAscending.booleanValue()));
                } else {
                    columnHeader.setVariable("ascending", Boolean.toString(filter.isDefaultOrderingAscending(property)));
                }

                if (orderProperty != null && orderProperty.equals(property)) {
                    Template orderBlock;
                    // The arrow shown follows the direction held by the filter, not the form value
                    // used for the link above.
                    if (filter.isOrderAscending()) {
                        orderBlock = columnHeader.getBlock("ascending");
                    } else {
                        orderBlock = columnHeader.getBlock("descending");
                    }

                    systemValueSource.fillTemplate(orderBlock);
                    orderBlock.write();
                }
            } else {
                columnHeader = columnBlock.getBlock("nonOrderable");
            }

            // Header text is the translated label for the property's key, e.g. "group" shows the
            // text for label.customer_group.
            columnHeader.setVariable("label", labelValueSource.getValue(propertyLabels.get(property)));
            columnHeader.write();
            columnBlock.write();
        }

        Iterator<CustomerGroup> customerGroups = customerManager.getGroups().iterator();
        
        while (customerGroups.hasNext()) {
            Template groupBlock = template.getBlock("customerGroup");
            CustomerGroup group = customerGroups.next();

            new BeanValueSource("customerGroup", group).fillTemplate(groupBlock);
            // Marks the group chosen in the search form as selected in the group filter list.
            if (group.getId().equals(form.getGroupId())) {
                groupBlock.getBlock("selected").write();
            }

            groupBlock.write();
        }

        UserManager userManager = ManagerFactoryLocator.getManagerFactory(request).getUserManager();
        // One user block is fetched here and reused: it is filled and written once for the
        // pseudo-user and then once per loaded user.
        Template userBlock = template.getBlock("user");

        // Pseudo-user entry for filtering customers without a contact person
        userBlock.setVariable("user.id", "¤nobody¤");
        userBlock.setVariable("user.name", labelValueSource.getValue("label.no_contact_person"));
        // isNoContactPerson may return null, which counts as not selected.
        if (form.isNoContactPerson() != null && form.isNoContactPerson().booleanValue()) {
            userBlock.getBlock("selected").write();
        }
        userBlock.write();

        Iterator<User> allUsers = userManager.loadUsers().iterator();
        
        while (allUsers.hasNext()) {
            User user = allUsers.next();

            new BeanValueSource(user).fillTemplate(userBlock);
            if (user.getId().equals(form.getContactPersonId())) {
                userBlock.getBlock("selected").write();
            }

            userBlock.write();
        }

        int i = -1;
        
        // Row counter i is 0 for the first customer on the page; even values write evenRow, odd
        // values oddRow.
        for (Customer customer : customers) {
            i++;

            Template customerBlock = template.getBlock("customer");
            if (i % 2 == 0) {
                customerBlock.getBlock("evenRow").write();
            } else {
                customerBlock.getBlock("oddRow").write();
            }

            labelValueSource.fillTemplate(customerBlock);
            systemValueSource.fillTemplate(customerBlock);

            // Overall position across pages: on page 2 the fourth row (i = 3) gets index 2*10+3 =
            // 23.
            customerBlock.setVariable("index", Integer.toString((page * pageSize) + i));
            customerBlock.setVariable("customerAddress", Utils.nl2br(Utils.htmlentities(customer.getAddress())));

            new BeanValueSource(customer).fillTemplate(customerBlock);
            new BeanValueSource(customer.getAccount()).fillTemplate(customerBlock);
            
            // Customers without a contact person skip that bean, so its variables are left
            // unfilled for the row.
            if (customer.getContactPerson() != null) {
                new BeanValueSource(customer.getContactPerson()).fillTemplate(customerBlock);
            }
            
            new BeanValueSource(customer.getStatistics()).fillTemplate(customerBlock);

            // The group block is fetched once per customer and written once per group the customer
            // belongs to; a customer with no groups writes none.
            Template groupBlock = customerBlock.getBlock("group");
            Iterator<CustomerGroup> groupIter = customer.getGroups().iterator();
            
            while (groupIter.hasNext()) {
                CustomerGroup customerGroup = groupIter.next();
                new BeanValueSource("customerGroup", customerGroup).fillTemplate(groupBlock);
                groupBlock.write();
            }
            
            customerBlock.write();
        }
    }
}
