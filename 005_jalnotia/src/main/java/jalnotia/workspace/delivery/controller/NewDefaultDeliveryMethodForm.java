/*
 * Holds the single name field of the new default delivery method page: populate copies the "name"
 * request parameter, reset clears it, and validate checks it. Validation rejects a blank name
 * first, then a name longer than 200 characters, and only if both pass asks the delivery manager
 * whether a default delivery method already has that name, so the database lookup runs only for
 * well-formed input.
 */
package jalnotia.workspace.delivery.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Encapsulates current user data for a new default delivery method page.
 */
public class NewDefaultDeliveryMethodForm extends Form {

  // request parameters supported by this form:

  private static final String PARAM_NAME = "name";

  // form fields:

  private String name;

  public NewDefaultDeliveryMethodForm() {
  }

  public void populate(HttpServletRequest request) {
    setName(request.getParameter(PARAM_NAME));
  }

  public void reset(HttpServletRequest request) {
    setName(null);
  }

  public FormErrors validate() {

    FormErrors errors = new FormErrors();

    // check name

    if ((getName() == null) || (getName().trim().length() == 0)) {
      errors.rejectValue(PARAM_NAME, new Message("label.required"));
    } else if (getName().length() > 200) {
      // The length is measured on the untrimmed value, so leading and trailing spaces count toward
      // the 200.
      errors.rejectValue(PARAM_NAME, new Message("label.maximum_n_characters_allowed", "200"));
    } else {
      DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
      if (manager.getDefaultDeliveryMethod(getName()) != null) {
        errors.rejectValue(PARAM_NAME, new Message("label.delivery_method_name_nonunique"));
      }
    }

    return errors;
  }

  public String getName() {
    return name;
  }

  private void setName(String name) {
    this.name = name;
  }
}
