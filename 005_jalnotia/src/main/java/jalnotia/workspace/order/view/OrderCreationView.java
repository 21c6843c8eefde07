/*
 * Renders the new-order form. It gathers the order-enabled questions from QuestionManager and
 * fills the "newOrderForm" bean values into the template. Then it writes one "row" block per row,
 * each with one or two "question" cells holding a rendered label and input prefilled from the
 * form.
 */
package jalnotia.workspace.order.view;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderCreationView extends TemplateView
{

  @Override
  protected void fillTemplate(HttpServletRequest request, Template template)
  {
    QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

    List<Question> questions = new LinkedList<Question>();
    for (Question question : manager.getQuestions())
    {
      if (question.isOrderEnabled())
      {
        questions.add(question);
      }
    }

    int rows;
    boolean twoColumns;

    OrderForm form = (OrderForm) getController().getForm(request, "newOrderForm");
    new BeanValueSource(form).fillTemplate(template);

    // Layout rule: up to 5 questions use one column. 6 to 10 use 5 rows in two columns, and more
    // than 10 use ceil(n/2) rows. For example, 7 questions give 5 rows with questions 5 and 6 in
    // the second column of rows 0 and 1; 13 give 7 rows.
    rows = questions.size();
    twoColumns = false;
    if (questions.size() > 5)
    {
      rows = questions.size() > 10 ? (int) Math.ceil(questions.size() / 2d) : 5;
      twoColumns = true;
    }

    for (int i = 0; i < rows; i++)
    {
      Template rowBlock = template.getBlock("row");
      Template questionBlock = rowBlock.getBlock("question");

      Question question = questions.get(i);
      Input input = question.createInput(form.get(question.getInputName()), null);

      questionBlock.setVariable("questionLabel", input.renderLabel());
      questionBlock.setVariable("questionInput", input.render());

      questionBlock.write();

      if (twoColumns)
      {
        // The second column of row i holds question i + rows. questionBlock is written a second
        // time even when that index is past the list, keeping two cells per row.
        if (i + rows < questions.size())
        {
          question = questions.get(i + rows);
          input = question.createInput(form.get(question.getInputName()), null);
          questionBlock.setVariable("questionLabel", input.renderLabel());
          questionBlock.setVariable("questionInput", input.render());
        }
        questionBlock.write();
      }
      rowBlock.write();
    }
  }
}
