/*
 * Renders one customer's comments into the template: the customer id comes from the "customerForm"
 * form, the customer is loaded through the customer manager, and a "customer" block is filled with
 * labels, system values and the customer's bean properties. Each nested block is filled and
 * written before the block that encloses it, ending with the "customer" block. Those nested blocks
 * are an optional surname block, then either a comment table with alternating row blocks or a
 * "no_comment" block.
 */
package jalnotia.workspace.customer.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.controller.CustomerForm;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerComment;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerCommentEditorView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        CustomerForm form = (CustomerForm) getController().getForm(request, "customerForm");
        Long id = form.getId();
        // With no id, or with no customer for that id, the method returns before writing anything,
        // so the page gets no customer block at all.
        if (id == null) {
            return;
        }
        Customer customer = manager.getCustomer(id);
        if (customer == null) {
            return;
        }

        Template customerBlock = template.getBlock("customer");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        labelValueSource.fillTemplate(customerBlock);
        new SystemValueSource().fillTemplate(customerBlock);

        BeanValueSource customerValueSource = new BeanValueSource(customer);
        customerValueSource.fillTemplate(customerBlock);

        if (customer.getSurname() != null) {
            Template surnameBlock = customerBlock.getBlock("surname");
            customerValueSource.fillTemplate(surnameBlock);
            surnameBlock.write();
        }

        if (customer.getComments() != null && !customer.getComments().isEmpty()) {
            Template commentTableBlock = customerBlock.getBlock("comment_table");
            labelValueSource.fillTemplate(commentTableBlock);

            Template commentBlock = commentTableBlock.getBlock("comment");

            // row starts at -1 and is incremented first, so the first comment gets row 0 and the
            // "evenRow" block, the second gets 1 and "oddRow", and so on alternating.
            int row = -1;
            for (CustomerComment comment : customer.getComments()) {
                row++;
                if (row % 2 == 0) {
                    commentBlock.getBlock("evenRow").write();
                } else {
                    commentBlock.getBlock("oddRow").write();
                }
                new SystemValueSource().fillTemplate(commentBlock);
                new BeanValueSource(comment).fillTemplate(commentBlock);
                // A comment made only of whitespace also gets the "emptyComment" block; trim()
                // requires getComment() to be non-null here.
                if (comment.getComment().trim().equals("")) {
                    Template emptyCommentBlock = commentBlock.getBlock("emptyComment");
                    labelValueSource.fillTemplate(emptyCommentBlock);
                    emptyCommentBlock.write();
                }
                new BeanValueSource(comment.getCreator()).fillTemplate(commentBlock);

                // The comment text is escaped for a JavaScript string first and the result is then
                // HTML entity-encoded, so both escapings apply to the stored value.
                commentBlock.setVariable("customerCommentComment", Utils.htmlentities(Utils.escapeJavaScriptString(comment.getComment())));
                commentBlock.write();
            }
            commentTableBlock.write();
        } else {
            Template noCommentBlock = customerBlock.getBlock("no_comment");
            labelValueSource.fillTemplate(noCommentBlock);
            noCommentBlock.write();
        }
        customerBlock.write();
    }

}
