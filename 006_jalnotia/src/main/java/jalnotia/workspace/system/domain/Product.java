/*
 * Keeps a fixed registry of product editions keyed by edition name, built once when the class
 * loads, so the private constructor means no other instances exist. Lookups return the registered
 * instance for a name, or for the edition reported by the build constants. Three editions always
 * report themselves as shared. The rest defer to the build-wide shared flag.
 */
package jalnotia.workspace.system.domain;

import java.util.HashMap;
import java.util.Map;

import jalnotia.workspace.admintools.BuildConstants;

public class Product {
  /**
   * Each key equals the edition string of its value, and an unregistered name looks up to null.
   */
  private static final Map<String,Product> products=new HashMap<String,Product>();
  static {
    products.put("developer",new Product("developer"));
    // An anonymous subclass pins shared to true whatever the build flag says; operator and wosbee
    // do the same.
    products.put("development",new Product("development") {
      public boolean isShared() {
        return true;
      }
    });
    products.put("operator",new Product("operator") {
      public boolean isShared() {
        return true;
      }
    });
    products.put("standard",new Product("standard"));
    products.put("smallbusiness", new Product("smallbusiness"));
    products.put("trialsbe", new Product("trialsbe"));
    products.put("trialstd", new Product("trialstd"));
    products.put("wosbee",new Product("wosbee") {
      public boolean isShared() {
        return true;
      }
    });
  }

  private String edition;

  private Product(String edition) {
    setEdition(edition);
  }

  public String getEdition() {
    return edition;
  }


  /**
   * Returns null if the build's edition name is not one of the registered keys.
   */
  public static Product getProduct() {
    return products.get(BuildConstants.getProductEdition());
  }

  public static Product getProduct(String edition) {
    return products.get(edition);
  }

  /**
   * Used only by editions without an override, so their answer follows the build setting.
   */
  public boolean isShared() {
    return BuildConstants.isSharedProduct();
  }

  private void setEdition(String edition) {
    this.edition=edition;
  }

  @Override
  public String toString() {
    return getEdition();
  }
}
