/*
 * Renders the customer editor form, either empty for a new customer or filled with an existing
 * customer, depending on a flag read from configuration in init. fillTemplate picks the form and
 * its errors by that flag. For an existing customer it then fills a header with the form token,
 * modification times, list position and printable message templates. After that it writes general
 * and per-field errors, the customer questions, group and contact person selectors, and for an
 * existing customer the latest orders. Nested blocks are written before the outer "customerForm"
 * block, which is written last.
 */
package jalnotia.workspace.customer.view;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.mvc.domain.Config;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.controller.CustomerForm;
import jalnotia.workspace.customer.controller.CustomerSearchForm;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.view.QuestionValueSource;
import jalnotia.workspace.system.domain.AccessZone;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.Pagination;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerEditorView extends TemplateView {

    /**
     * Set in init from the "newCustomer" config parameter; until then it is false, so the view
     * treats the page as editing an existing customer.
     */
    private boolean newCustomer;

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        CustomerForm form;
        FormErrors errors;
        if (isNewCustomer()) {
            form = (CustomerForm) getController().getForm(request, "newCustomerForm");
            errors = getController().getErrors(request, "newCustomerForm");
        } else {
            form = (CustomerForm) getController().getForm(request, "customerForm");
            errors = getController().getErrors(request, "customerForm");
            // In edit mode, a form without an id renders nothing.
            if (form.getId() == null)
                return;
        }

        Template customerFormBlock = template.getBlock("customerForm");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        SystemValueSource systemValueSource = new SystemValueSource();

        final CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        // customer stays null for a new customer; later uses in this method sit behind
        // !isNewCustomer() checks.
        Customer customer = null;

        if (isNewCustomer()) {
            Template newCustomerBlock = customerFormBlock.getBlock("newCustomer");
            labelValueSource.fillTemplate(newCustomerBlock);
            systemValueSource.fillTemplate(newCustomerBlock);
            newCustomerBlock.write();
        } else {
            Template customerBlock = customerFormBlock.getBlock("customer");
            // The form token's request parameter name and the token stored in the session are
            // exposed to the template.
            customerBlock.setVariable("formTokenParam", FormToken.tokenRequestParameterName());
            customerBlock.setVariable("formTokenValue", FormToken.getTokenFromSession(request));
            labelValueSource.fillTemplate(customerBlock);
            customer = manager.getCustomer(form.getId());
            systemValueSource.fillTemplate(customerBlock);

            // The pattern separates date and hours:minutes with two spaces; each modification time
            // is set on the outer form block only when present.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            if(customer.getModifiedByAdmin() != null)
            {
                String dat = simpleDateFormat.format(customer.getModifiedByAdmin());
                customerFormBlock.setVariable("adminModifiedTime", dat);
            }

            if(customer.getModifiedByCustomer() != null)
            {
                String dat = simpleDateFormat.format(customer.getModifiedByCustomer());
                customerFormBlock.setVariable("customerModifiedTime", dat);
            }


            new BeanValueSource(customer).fillTemplate(customerBlock);
            new BeanValueSource(customer).fillTemplate(customerFormBlock);
            new BeanValueSource(customer.getAccount()).fillTemplate(customerFormBlock);
            CustomerSearchForm searchForm;
            // Position and pagination appear only when the request carries a stored customer
            // index; the list is queried again with the search form's filter and that index to
            // build the links.
            if (CustomerForm.getStoredIndex(request) != null) {
                customerBlock.setVariable("customerIndex", CustomerForm.getStoredIndex(request).toString());
                searchForm = (CustomerSearchForm) getController().getForm(request, "customerSearchForm");
                customerBlock.setVariable("pagination", new Pagination(0, 5).getPaginationLinks(manager.getCustomers(searchForm.getFilter(request),
                        1, CustomerForm.getStoredIndex(request).intValue()), labelValueSource));
            }

            Template printToolsBlock = customerBlock.getBlock("printTools");

            MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
            // index is incremented before use, so message templates are numbered from 1; the same
            // "message" block is refilled and written once per template.
            int index = 0;
            for (MessageTemplate message : messageSession.loadMessageTemplates()) {
                Template messageBlock = printToolsBlock.getBlock("message");
                index++;
                labelValueSource.fillTemplate(messageBlock);
                new BeanValueSource(message).fillTemplate(messageBlock);
                new BeanValueSource(customer).fillTemplate(messageBlock);
                messageBlock.setVariable("index", Integer.toString(index));
                messageBlock.write();
            }
            printToolsBlock.write();

            customerBlock.write();

        }

        labelValueSource.fillTemplate(customerFormBlock);
        systemValueSource.fillTemplate(customerFormBlock);

        Template errorBlock;
        // General errors go to the "error" block, while errors recorded under the login,
        // password-confirm and number fields each go to their own block.
        for (Message message : errors.getErrors()) {
            errorBlock = customerFormBlock.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message message : errors.getErrors("accountLogin")) {
            errorBlock = customerFormBlock.getBlock("accountLoginError");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message message : errors.getErrors("accountPasswordConfirm")) {
            errorBlock = customerFormBlock.getBlock("accountPasswordConfirmError");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message message : errors.getErrors("number")) {
            errorBlock = customerFormBlock.getBlock("numberError");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }


        new BeanValueSource(form).fillTemplate(customerFormBlock);

        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // Only questions enabled for customers are shown; each input is built from the form's
        // current value under the question's input name, and errors recorded under that same name
        // are written inside the question block.
        for (Question question : questionManager.getQuestions()) {
            if (question.isCustomerEnabled()) {
                Template questionBlock = customerFormBlock.getBlock("question");
                new QuestionValueSource(question, labelValueSource).fillTemplate(questionBlock);
                Input input = question.createInput(form.get(question.getInputName()), null);
                questionBlock.setVariable("questionLabel", input.renderLabel());
                questionBlock.setVariable("questionInput", input.render());
                for (Message message : errors.getErrors(question.getInputName())) {
                    errorBlock = questionBlock.getBlock("error");
                    new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
                    errorBlock.write();
                }
                questionBlock.write();
            }
        }

        // Groups are loaded once and used for two selectors: the primary group compares each group
        // id with the form's single primary group id, while the second marks every group whose id
        // is in the form's group id list.
        List<CustomerGroup> groups = manager.getGroups();
        Template primaryGroupBlock = customerFormBlock.getBlock("primaryGroup");
        for (CustomerGroup group : groups) {
            new BeanValueSource("customerGroup", group).fillTemplate(primaryGroupBlock);
            if (group.getId().equals(form.getPrimaryGroupId())) {
                primaryGroupBlock.getBlock("selected").write();
            }
            primaryGroupBlock.write();
        }
        Template groupBlock = customerFormBlock.getBlock("group");
        for (CustomerGroup group : groups) {
            new BeanValueSource("customerGroup", group).fillTemplate(groupBlock);
            if (form.getGroupIds().contains(group.getId())) {
                groupBlock.getBlock("selected").write();
            }
            groupBlock.write();
        }
        // The admin-modifier block appears only for an existing customer with a recorded modifier.
        if (!isNewCustomer() && customer.getModifier() != null) {
            Template modifiedByAdminBlock = customerFormBlock.getBlock("modifiedByAdmin");
            new BeanValueSource("user", customer.getModifier()).fillTemplate(modifiedByAdminBlock);
            modifiedByAdminBlock.write();
        }

        UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
        Template userBlock = customerFormBlock.getBlock("user");
        for (User user : userManager.loadUsers()) {
            // A user is offered as contact person only with access to the CUSTOMER zone and a
            // non-blank name; the user whose id equals the form's contact person id gets the
            // "selected" block.
            if (user.hasAccess(AccessZone.CUSTOMER) && user.getName().trim().length() > 0) {
                new BeanValueSource("user", user).fillTemplate(userBlock);
                if (user.getId().equals(form.getContactPersonId())) {
                    userBlock.getBlock("selected").write();
                }
                userBlock.write();
            }
        }

        if (!isNewCustomer()) {
            Template ordersBlock = customerFormBlock.getBlock("orders");
            labelValueSource.fillTemplate(ordersBlock);
            new BeanValueSource(customer).fillTemplate(ordersBlock);
            systemValueSource.fillTemplate(ordersBlock);


            OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
            // Orders are looked up by the customer's number. orderCount keeps the full count
            // before the list is cut to five, so with 8 orders the label shows 5 in place of
            // #NUMBER_OF_ORDERS# while "orderCount" shows 8.
            List<Order> orders = orderManager.findOrdersByCustomerId(customer.getNumber());
            int orderCount = orders.size();
            if (orderCount > 5) {
                orders = orders.subList(0, 5);
            }
            ordersBlock.setVariable("order_count", Utils.replace(labelValueSource.getValue("label.X_last_orders"),
                    "#NUMBER_OF_ORDERS#", Integer.toString(orders.size())));
            int row = -1;
            // The payment container for the current database is fetched once and reused for every
            // order row.
            final PaymentContainer payments = PluginServiceLocator.getInstance().getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());
            for (Order order : orders) {
                Template orderBlock = ordersBlock.getBlock("order");
                // Rows count from 0, so even rows take "evenRow" and odd rows "oddRow", as in the
                // comment table.
                row++;
                if (row % 2 == 0) {
                    orderBlock.getBlock("evenRow").write();
                } else {
                    orderBlock.getBlock("oddRow").write();
                }
                systemValueSource.fillTemplate(orderBlock);
                orderBlock.setVariable("row", Integer.toString(row));
                new BeanValueSource(customer).fillTemplate(orderBlock);
                orderBlock.setVariable("order.orderNumber", order.getOrderNumber().toString());
                orderBlock.setVariable("order.creationTime", order.getCreationTime().toString());
                String paymentMethod = null;
                // If resolving the payment method's name throws for any reason, including a
                // NullPointerException from a null lookup result, the stored payment method value
                // is shown instead; either way it is HTML entity-encoded.
                try {
                    paymentMethod = payments.getPaymentById(order.getPaymentMethod(), null).getName();
                } catch (Exception e) {
                    paymentMethod = order.getPaymentMethod();
                }
                orderBlock.setVariable("order.payment", Utils.htmlentities(paymentMethod));
                orderBlock.setVariable("order.delivery", Utils.htmlentities(order.getDeliveryMethod()));
                orderBlock.setVariable("order.totalSum", Double.toString(order.getTotal()));
                // A missing handling or payment status is shown as "--".
                orderBlock.setVariable("order.handlingStatus", order.getHandlingStatus() != null ? order.getHandlingStatus().getName() : "--");
                orderBlock.setVariable("order.paymentStatus", order.getPaymentStatus() != null ? order.getPaymentStatus().getName() : "--");
                orderBlock.write();
            }
            // Customer statistics and the total order count are filled into the orders block after
            // its rows are written.
            new BeanValueSource(customer.getStatistics()).fillTemplate(ordersBlock);
            ordersBlock.setVariable("orderCount", Integer.toString(orderCount));
            ordersBlock.write();
        }

        // The reset block matches the mode, so a new-customer form and an edit form each get their
        // own reset target.
        Template resetBlock;
        if (isNewCustomer())
            resetBlock = customerFormBlock.getBlock("newCustomerReset");
        else
            resetBlock = customerFormBlock.getBlock("customerReset");
        systemValueSource.fillTemplate(resetBlock);
        resetBlock.write();

        customerFormBlock.write();
    }

    @Override
    public void init(Config config) {
        super.init(config);
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing or other
        // value selects edit mode.
        setNewCustomer(Boolean.parseBoolean(config.getParameter("newCustomer")));
    }

    private boolean isNewCustomer() {
        return newCustomer;
    }

    private void setNewCustomer(boolean newCustomer) {
        this.newCustomer = newCustomer;
    }

}
