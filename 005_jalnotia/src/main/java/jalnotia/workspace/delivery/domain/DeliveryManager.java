package jalnotia.workspace.delivery.domain;

import java.util.Collections;
import java.util.List;

import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.data.DefaultDeliveryMethodDAO;
import jalnotia.workspace.system.domain.SystemManager;

/**
 * Manages the default delivery methods and the delivery related system options.
 */
public class DeliveryManager {

  private static final String costIncludedInDeliveryListOption = "show_delivery_cost";

  private static final String costLabelOption = "delivery_cost_label";

  private static final String vatIncludedInDeliveryListOption = "show_delivery_vat";

  private static final String vatLabelOption = "delivery_vat_label";

  private DefaultDeliveryMethodDAO defaultDeliveryMethodDAO;

  private SystemManager systemManager;

  /**
   * Constructor.
   * 
   * @param deliveryDAO
   *          the delivery DAO
   * @param systemManager
   *          the system manager
   */
  public DeliveryManager(DefaultDeliveryMethodDAO deliveryDAO, SystemManager systemManager) {

    setDefaultDeliveryMethodDAO(deliveryDAO);
    this.systemManager = systemManager;
  }

  /**
   * Deletes the given delivery from the data layer.
   * 
   * @param method
   *          the delivery to delete
   */
  public void delete(DefaultDeliveryMethod method) {

    getDefaultDeliveryMethodDAO().delete(method);
  }

  /**
   * Gets the text used to label the delivery cost
   * 
   * @return the text used to label the delivery cost
   */
  public String getCostLabel() {

    return systemManager.getOption(costLabelOption).getValue();
  }

  /**
   * @param id
   *          the identity of the default delivery method to retrieve
   * @return the default delivery method with the specified identity or null if not found
   */
  public DefaultDeliveryMethod getDefaultDeliveryMethod(Long id) {

    return getDefaultDeliveryMethodDAO().load(id);
  }

  /**
   * @param name
   *          the name of the default delivery to retrieve
   * @return the default delivery method with the specified name or null if not found
   */
  public DefaultDeliveryMethod getDefaultDeliveryMethod(String name) {

    return getDefaultDeliveryMethodDAO().load(name);
  }

  /**
   * Returns the default delivery method DAO
   * 
   * @return the default delivery method DAO
   */
  private DefaultDeliveryMethodDAO getDefaultDeliveryMethodDAO() {

    return defaultDeliveryMethodDAO;
  }

  /**
   * @return sorted list of all the default delivery methods
   */
  public List<DefaultDeliveryMethod> getDefaultDeliveryMethods() {

    return getDefaultDeliveryMethodDAO().load();
  }
  
  /**
   * @return sorted list of all the external active default delivery methods
   */
  public List<DefaultDeliveryMethod> getExternalDefaultDeliveryMethods() {

    return getDefaultDeliveryMethodDAO().loadExternalDeliveryMethods();
  }
  
  /**
   * @return sorted list of all the internal active default delivery methods
   */
  public List<DefaultDeliveryMethod> getInternalDefaultDeliveryMethods() {
    
    return getDefaultDeliveryMethodDAO().loadInternalDeliveryMethods();
  }

  /**
   * Gets the text used to label the delivery vat
   * 
   * @return the text used to label the delivery vat
   */
  public String getVatLabel() {

    return systemManager.getOption(vatLabelOption).getValue();
  }

  /**
   * @return if the delivery cost are to shown in the delivery method list in the shopping cart or
   *         not
   */
  public boolean isCostIncludedInDeliveryList() {

    // Only the exact value "y" reads as true; "n" or any other text means false.
    return ("y".equals(systemManager.getOption(
        costIncludedInDeliveryListOption).getValue()));
  }

  /**
   * @return if the delivery vat are to shown in the delivery method list in the shopping cart or
   *         not
   */
  public boolean isVatIncludedInDeliveryList() {

    return ("y".equals(systemManager
        .getOption(vatIncludedInDeliveryListOption).getValue()));
  }

  /**
   * Moves the given default delivery method down or up (dependent on the move parameter) in the
   * default delivery methods list.
   * 
   * @param method
   *          the delivery method to move
   * @param move
   *          the number of steps to move the given method; negative means up and positive means
   *          down
   */
  public void moveDefaultDeliveryMethod(DefaultDeliveryMethod method, int move) {

    // A fresh list in position order; it is reordered below before positions are rewritten.
    List<DefaultDeliveryMethod> deliveries = getDefaultDeliveryMethods();
    int pos = deliveries.indexOf(method);
    // Checked before anything else, so a list with a single method is left untouched.
    if (deliveries.size() < 2) {
      // nothing to swap
      return;
    }
    if (move == 0) {
      // no move needed
      return;
    }
    int newPos = pos + move;
    // Clamps the target to the list bounds; e.g. four methods, pos 1 and move +5 give newPos 3.
    if (newPos < 0) {
      newPos = 0;
    } else if (newPos > (deliveries.size() - 1)) {
      newPos = (deliveries.size() - 1);
    }
    int currPos = pos;
    // Moves by adjacent swaps so the methods passed over each shift one place; in the example, 1
    // with 2, then 2 with 3. The step direction comes from the sign of move, and clamping keeps
    // newPos on that side.
    while (currPos != newPos) {
      int toSwapWithPos = (move < 0) ? (currPos - 1) : (currPos + 1);
      Collections.swap(deliveries, currPos, toSwapWithPos);
      currPos = toSwapWithPos;
    }
    // Renumbers every method 0 to n-1, which also closes gaps or duplicates in the stored
    // positions. The new positions are only set on the loaded objects; save is not called here.
    int position = 0;
    for (DefaultDeliveryMethod aMethod : deliveries) {
      aMethod.setPosition(position++);
    }
  }

  /**
   * Saves the given delivery in the data layer.
   * 
   * @param method
   *          the delivery to save
   */
  public void save(DefaultDeliveryMethod method) {

    getDefaultDeliveryMethodDAO().save(method);
  }

  /**
   * @param costIncludedInDeliveryList
   *          true if the delivery cost should be shown in the list of delivery methods in the
   *          shopping cart or not otherwise
   */
  public void setCostIncludedInDeliveryList(boolean costIncludedInDeliveryList) {

    // Stored as "y" or "n" to match what isCostIncludedInDeliveryList reads.
    systemManager.getOption(costIncludedInDeliveryListOption).setValue(
        (costIncludedInDeliveryList) ? "y" : "n");
  }

  /**
   * Sets the text used to label the delivery cost
   * 
   * @param costLabel
   *          the cost label
   */
  public void setCostLabel(String costLabel) {

    systemManager.getOption(costLabelOption).setValue(costLabel);
  }

  /**
   * @param deliveryDAO
   *          the new delivery DAO
   */
  private void setDefaultDeliveryMethodDAO(DefaultDeliveryMethodDAO deliveryDAO) {

    defaultDeliveryMethodDAO = deliveryDAO;
  }

  /**
   * @param vatIncludedInDeliveryList
   *          true if the delivery vat should be shown in the list of delivery methods in the
   *          shopping cart or not otherwise
   */
  public void setVatIncludedInDeliveryList(boolean vatIncludedInDeliveryList) {

    // Same "y" or "n" encoding that isVatIncludedInDeliveryList reads.
    systemManager.getOption(vatIncludedInDeliveryListOption).setValue(
        (vatIncludedInDeliveryList) ? "y" : "n");
  }

  /**
   * Sets the text used to label the delivery vat
   * 
   * @param vatLabel
   *          the vat label
   */
  public void setVatLabel(String vatLabel) {

    systemManager.getOption(vatLabelOption).setValue(vatLabel);
  }
}
