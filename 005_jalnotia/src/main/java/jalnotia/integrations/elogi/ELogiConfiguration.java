package jalnotia.integrations.elogi;

import java.util.Hashtable;

import jalnotia.sse.DBModel;
import jalnotia.sse.Options;

/**
 * ELogi configuration object to get an set configuration options.
 */
public class ELogiConfiguration {

  /**
   * True if ELogi services should be utilized.
   */
  public static final String ELOGI_IN_USE         = "elogi_in_use";

  /**
   * True if ELogi is used in test mode.
   */
  public static final String ELOGI_TEST           = "elogi_test";

  /**
   * ELogi order language.
   */
  public static final String ELOGI_LANGUAGE       = "elogi_language";

  /**
   * ELogi seller ID
   */
  public static final String ELOGI_SELLER_ID      = "elogi_seller_id";

  /**
   * When order will assume this status the spooling will start.
   */
  public static final String ELOGI_ORDER_STATUS_ID = "elogi_order_status_trigger_id";

  /**
   * The host address to upload data to.
   */
  public static final String ELOGI_FTP_HOST = "elogi_ftp_host";

  /**
   * Upload port.
   */
  public static final String ELOGI_FTP_PORT = "elogi_ftp_port";
  /**
   * User name for FTP upload.
   */
  public static final String ELOGI_FTP_USER = "elogi_ftp_user";

  /**
   * Password for FTP upload.
   */
  public static final String ELOGI_FTP_PASS = "elogi_ftp_pass";
  
  /**
   * Option key for the product transfer.
   */
  public static final String ELOGI_PRODUCT_TRANSFER = "elogi_products_transfer";

  /**
   * These texts are used only when set() has to add a new option. A key with no entry here is
   * added with a null description.
   */
  private static final Hashtable DESCRIPTIONS = new Hashtable();
 
  static {
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_IN_USE, "ELogi in use (y/n)");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_TEST, "ELogi in test mode (y/n)");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_LANGUAGE, "ELogi order language");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_SELLER_ID, "ELogi seller id");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_ORDER_STATUS_ID,
                     "When this order status ir reached, ELogi spool is activated on current order");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_FTP_HOST, "ELogi FTP host");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_FTP_PORT, "ELogi FTP port");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_FTP_USER, "ELogi FTP user");
    DESCRIPTIONS.put(ELogiConfiguration.ELOGI_FTP_PASS, "ELogi FTP password");
  }

  private DBModel model;

  /**
   * Create a new ElogiConfiguration object for the specified model.
   * @param theModel DBModel
   */
  public ELogiConfiguration(DBModel theModel) {
    // Every read and write of this object goes through this model.
    model = theModel;
  }

  // Helper function to get configuration information.
  private String get(String key) {
    // A missing option reads as "". The string getters therefore never return null, and the
    // boolean getters read false.
    String value = Options.get(model, key);
    if (value == null) {
      value = "";
    }
    return value;
  }

  // Helper function to set configuration information.
  private void set(String key, String value) {
    // The update is tried first. Only when Options.set reports false is the option added, together
    // with its text from DESCRIPTIONS.
    boolean updated = Options.set(model, key, value);
    if (!updated) {
      Options.add(model, key, value, (String)DESCRIPTIONS.get(key));
    }
  }

  /**
   * True if ELogi services in this system should be used.
   * @return boolean
   */
  public boolean getInUse() {
    // Only exactly "y" counts as true. "Y", "yes" or an unset option all give false.
    return get(ELOGI_IN_USE).equals("y");
  }

  /**
   * Sets if ELogi services should be used.
   * @param value boolean
   */
  public void setInUse(boolean value) {
    set(ELOGI_IN_USE, (value) ? "y" : "n");
  }

  /**
   * Test mode in use.
   * @return boolean
   */
  public boolean getTest() {
    return get(ELOGI_TEST).equals("y");
  }

  /**
   * Test mode in use.
   * @param value boolean
   */
  public void setTest(boolean value) {
    set(ELOGI_TEST, (value) ? "y" : "n");
  }

  /**
   * Order language code
   * @return String
   */
  public String getLanguage() {
    return get(ELOGI_LANGUAGE);
  }

  /**
   * Order language code
   * @param value String
   */
  public void setLanguage(String value) {
    set(ELOGI_LANGUAGE, value);
  }

  /**
   * ELogi seller ID
   * @return String
   */
  public String getSellerID() {
    return get(ELOGI_SELLER_ID);
  }

  /**
   * ELogi seller ID 
   * @param value String
   */
  public void setSellerID(String value) {
    set(ELOGI_SELLER_ID, value);
  }

  /**
   * ELogi order status id
   * @return Long
   */
  public Long getOrderStatusId() {
    Long ret = null;
    try {
      // An empty or non-numeric stored value makes the Long constructor throw, and the getter then
      // returns null. For example, "12" gives 12, while "" or "abc" gives null.
      ret = new Long(get(ELOGI_ORDER_STATUS_ID));
    } catch (Exception E) {
    }

    return ret;
  }

  /**
   * ELogi order status id set method
   * @param value Long
   */
  public void setOrderStatusId(Long value) {
    // A null argument leaves the stored value as it was, so this setter cannot clear the option.
    if (value != null) {
      set(ELOGI_ORDER_STATUS_ID, value.toString());
    }
  }
  
  
  /**
   * ELogi order FTP host address
   * @return String
   */
  public String getFTPHost() {
    return get(ELOGI_FTP_HOST);
  }

  /**
   * ELogi order FTP host address
   * @param value String
   */
  public void setFTPHost(String value) {
    set(ELOGI_FTP_HOST, value);
  }

  /**
   * ELogi order FTP port
   * @return String
   */
  public String getFTPPort() {
    return get(ELOGI_FTP_PORT);
  }

  /**
   * ELogi order FTP port
   * @param value String
   */
  public void setFTPPort(String value) {
    // Null and non-numeric ports are stored as "", so a later read returns "". For example, "21"
    // is kept and "ftp" becomes "". Only whether the text parses as an int is checked, not the
    // range.
    if (value == null) {
      value = "";
    }
    if (!value.equals("")) {
      // Check basic semantics.
      try {
        Integer.parseInt(value);
      }
      catch (Exception e) {
        value = "";
      }
    }
    set(ELOGI_FTP_PORT, value);
  }

  /**
   * ELogi order FTP user
   * @return String
   */
  public String getFTPUser() {
    return get(ELOGI_FTP_USER);
  }

  /**
   * ELogi order FTP user
   * @param value String
   */
  public void setFTPUser(String value) {
    set(ELOGI_FTP_USER, value);
  }

  /**
   * ELogi order FTP password
   * @return String
   */
  public String getFTPPassword() {
    return get(ELOGI_FTP_PASS);
  }

  /**
   * ELogi order FTP password
   * @param value String
   */
  public void setFTPPassword(String value) {
    set(ELOGI_FTP_PASS, value);
  }

}
