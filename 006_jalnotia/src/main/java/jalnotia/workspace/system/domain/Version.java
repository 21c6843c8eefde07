/*
 * Describes a release by version string, build number and product edition, with an optional id
 * held by the identifiable base. Equality and hashing use only build and version, so product and
 * id never affect them. The URL joins the admin root, the edition name and the build.
 */
package jalnotia.workspace.system.domain;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.operator.OperatorDefaults;

public class Version extends AbstractIdentifiable {
  private Long build;
  private Product product;
  private String version;

  public Version(String version, Long build, Product product) {
    // A null id is passed to the base.
    this(null, version, build, product);
  }

  public Version(Long id, String version, Long build, Product product) {
    super(id);

    setVersion(version);
    setBuild(build);
    setProduct(product);
  }

  public boolean equals(Object object) {
    if (object == null)
      return false;

    if (!(object instanceof Version))
      return false;

    Version other=(Version) object;

    // Build and version must be non-null on this object, or these comparisons throw
    // NullPointerException.
    if (!getBuild().equals(other.getBuild()))
      return false;

    if (!getVersion().equals(other.getVersion()))
      return false;

    return true;
  }

  public Long getBuild() {
    return build;
  }

  public Product getProduct() {
    return product;
  }

  public String getURL() {
    // Product prints as its edition, so "standard" with build 42 gives the admin root followed by
    // "_standard_42".
    return OperatorDefaults.getAdminRoot()+"_"+getProduct()+"_"+getBuild();
  }

  public String getVersion() {
    return version;
  }

  public int hashCode() {
    int result=17;

    // Hashes the same two fields that equals compares, so equal versions share a hash.
    result=37*result+getBuild().hashCode();
    result=37*result+getVersion().hashCode();

    return result;
  }

  private void setBuild(Long build) {
    this.build=build;
  }

  private void setProduct(Product product) {
    this.product=product;
  }

  private void setVersion(String version) {
    this.version=version;
  }

}
