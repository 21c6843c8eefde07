/*
 * Fills an order-form template for one client from each order question's label, answer, rendered
 * input and first validation error. It sets flat variables named "order_question_<suffix>..." and
 * "order_answer_<suffix>", and also fills every "order_question" block. The OrderForm and
 * ClientInfo given to the constructor are kept and used by both fillTemplate overloads. The String
 * overload builds a template from text, fills it, writes it and returns the result.
 */
package jalnotia.workspace.order.view;

import java.util.List;
import java.util.Map;

import jalnotia.data.hibernate.HibernateCglibDeProxyUtil;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.util.Notification;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.TemplateFiller;
import jalnotia.util.Utils;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderFormTemplateFiller implements TemplateFiller
{

  private static final String PREFIX_TAG_ANSWER = "answer";
  private static final String PREFIX_TAG_QUESTION = "question";
  private static final String PREFIX_TAG_ORDER_ANSWER = "order_answer";
  private static final String PREFIX_TAG_ORDER_QUESTION = "order_question";
  private OrderForm orderForm;
  private ClientInfo clientInfo;

  public OrderFormTemplateFiller(OrderForm orderForm, ClientInfo clientInfo)
  {
    setClientInfo(clientInfo);
    setOrderForm(orderForm);
  }

  public String fillTemplate(String t)
  {
    Template template = Template.createTemplate(t);
    fillTemplate(template);
    template.write();
    return template.toString();
  }

  public void fillTemplate(Template template)
  {
    String suffix;
    QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

    FormErrors errors = null;
    // Boolean.parseBoolean is true only for "true" in any case. A missing or other stored value
    // gives an empty FormErrors, so a form not yet sent shows no errors.
    if (Boolean.parseBoolean(getClientInfo().getStoredParameter("orderFormSent")))
    {
      errors = getOrderForm().validate(getClientInfo());
    }
    else
    {
      errors = new FormErrors();
    }

    for (Question question : manager.getOrderQuestions())
    {
      // Custom questions are keyed by type id, e.g. type id 3 gives suffix "user_question_3" and
      // variables such as "order_question_user_question_3_input". Built-in questions use their
      // name.
      if (question.isCustom())
      {
        suffix = "user_question_" + question.getTypeId();
      }
      else
      {
        suffix = question.getName();
      }

      template.setVariable(PREFIX_TAG_ORDER_QUESTION + "_" + suffix, Utils.htmlentities(question.getLabel()));

      // The branch is chosen by the suffix text, so a non-custom question named "country" must be
      // a CountryQuestion. The instance is unwrapped from its Hibernate proxy before the cast,
      // since the proxy's class need not be CountryQuestion.
      if (suffix.equals("country"))
      {
        HibernateCglibDeProxyUtil<Question, Question> proxyUtil = new HibernateCglibDeProxyUtil<Question, Question>();
        CountryQuestion countryQuestion = (CountryQuestion) proxyUtil.deProxy(question, Question.class);
        Map<String, String> countries = countryQuestion.getOptions();
        String countryCode = getOrderForm().get(question.getInputName());

        // The display name is looked up in the question's options by the stored code; a code
        // missing from the map yields null. Two variables carry the same escaped code.
        template.setVariable(PREFIX_TAG_ORDER_ANSWER + "_country_name", countries.get(countryCode));
        template.setVariable(PREFIX_TAG_ORDER_ANSWER + "_country_code", Utils.htmlentities(countryCode));
        template.setVariable(PREFIX_TAG_ORDER_ANSWER + "_" + "country", Utils.htmlentities(countryCode));
      }
      else
      {
        template.setVariable(PREFIX_TAG_ORDER_ANSWER + "_" + suffix, Utils.htmlentities(getOrderForm().get(question.getInputName())));
      }

      // One input, built from the current answer and client info, is shared by the flat variables
      // and the blocks below.
      Input input = question.createInput(getOrderForm().get(question.getInputName()), getClientInfo());
      // The client mode picks the rendering: MODIFIABLE gives an editable input, VISIBLE its value
      // only, HIDDEN a hidden field. Any other mode sets no "_input" variable.
      if (question.getClientMode().equals(Question.ClientMode.MODIFIABLE))
      {
        template.setVariable("order_question_" + suffix + "_input", input.render());
      }
      else
      if (question.getClientMode().equals(Question.ClientMode.VISIBLE))
      {
        template.setVariable("order_question_" + suffix + "_input", input.renderValue());
      }
      else
      if (question.getClientMode().equals(Question.ClientMode.HIDDEN))
      {
        template.setVariable("order_question_" + suffix + "_input", input.renderHidden());
      }

      template.setVariable("order_question_" + suffix + "_label", input.renderLabel());

      // Only the first error for the question's input name is shown, rendered as a Notification
      // with the client's theme, content writer and currency format.
      List<Message> answerErrors = errors.getErrors(question.getInputName());
      if (!answerErrors.isEmpty())
      {
        template.setVariable("order_question_" + suffix + "_error", new Notification(answerErrors.iterator().next().getKey(), getClientInfo().getThemeObject()).getHtml(getClientInfo().getFreeHtmlTemplateContentWriter(), getClientInfo().getCurrencyFormat()));
      }


      // For each question, every block returned by getBlocks is filled with that question's values
      // and written, in the order given by getOrderQuestions.
      for (Template questionBlock : template.getBlocks("order_question"))
      {
        questionBlock.setVariable(PREFIX_TAG_QUESTION, Utils.htmlentities(question.getLabel()));

        if (question.getClientMode().equals(Question.ClientMode.MODIFIABLE))
          questionBlock.setVariable(PREFIX_TAG_QUESTION + "_input", input.render());
        else
        if (question.getClientMode().equals(Question.ClientMode.VISIBLE))
          questionBlock.setVariable(PREFIX_TAG_QUESTION + "_input", input.renderValue());
        else
        if (question.getClientMode().equals(Question.ClientMode.HIDDEN))
          questionBlock.setVariable(PREFIX_TAG_QUESTION + "_input", input.renderHidden());

        questionBlock.setVariable(PREFIX_TAG_QUESTION + "_label", input.renderLabel());

        if (!answerErrors.isEmpty())
        {
          questionBlock.setVariable(PREFIX_TAG_QUESTION + "_error", new Notification(answerErrors.iterator().next().getKey(), getClientInfo().getThemeObject()).getHtml(getClientInfo().getFreeHtmlTemplateContentWriter(), getClientInfo().getCurrencyFormat()));
        }

        questionBlock.setVariable(PREFIX_TAG_ANSWER, Utils.htmlentities(getOrderForm().get(question.getInputName())));
        questionBlock.write();
      }
    }
  }

  private ClientInfo getClientInfo()
  {
    return this.clientInfo;
  }

  private OrderForm getOrderForm()
  {
    return this.orderForm;
  }

  private void setClientInfo(ClientInfo clientInfo)
  {
    this.clientInfo = clientInfo;
  }

  private void setOrderForm(OrderForm orderForm)
  {
    this.orderForm = orderForm;
  }
}
