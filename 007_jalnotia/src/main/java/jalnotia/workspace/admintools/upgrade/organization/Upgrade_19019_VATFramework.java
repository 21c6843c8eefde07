/*
 * Replaces the single VAT rate columns on Payment, Product and Transport with a reference to a VAT
 * category. Each category is tied to a Vat row holding the rate in a region. execute first creates
 * the VatRegion, VatCategory and Vat tables and the new vatCategoryId columns. For each distinct
 * rate it then finds or creates a matching category through getCategoryId and points the rows at
 * it. Finally it drops the old rate columns. Region 1, inserted as the default region, owns every
 * category and rate this upgrade creates. Distinct rates shared across the three tables map to one
 * category.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_19019_VATFramework extends DatabaseUpgrade {
  private static final long VERSION = 19019;


  /**
   * Returns the category whose Vat row has exactly this rate. Otherwise it creates a category
   * named after the rate, plus a Vat row for that rate, both in region 1. For example, rate 25.0
   * makes a category named "25.0", and a later call with 25.0 finds it through the Vat join.
   */
  private long getCategoryId(Connection con, double vatRate) throws SQLException {
    //if there already is such a category, return it
    Statement stmt = con.createStatement();
    try {
      ResultSet category = stmt.executeQuery("select VatCategory.id from VatCategory, Vat where Vat.vatCategoryId = VatCategory.id and Vat.rate = "+vatRate);
      try {
        if (category.next()) {
          return category.getLong("id");
        }
      } finally {
        category.close();
      }
    } finally {
      stmt.close();
    }
    //create the category in a default region and return it
    PreparedStatement insertCategory = null;
    PreparedStatement insertVAT = null;
    ResultSet generatedKeys = null;
    try {
      insertCategory = con.prepareStatement("insert into VatCategory (defaultRegionId, name) values (?, ?)", Statement.RETURN_GENERATED_KEYS);
      insertCategory.setLong(1, 1);
      // Double.toString gives the name, so distinct rates give distinct names and fit the UNIQUE
      // name column.
      insertCategory.setString(2, new Double(vatRate).toString());
      insertCategory.execute();
      generatedKeys = insertCategory.getGeneratedKeys();
      generatedKeys.next();
      long categoryId = generatedKeys.getLong(1);
      insertVAT = con.prepareStatement("insert into Vat (rate, vatCategoryId, vatRegionId) values (?, ?, ?)");
      insertVAT.setDouble(1, vatRate);
      insertVAT.setLong(2, categoryId);
      // Region 1 is the default row inserted by createNewSchema.
      insertVAT.setLong(3, 1);
      insertVAT.execute();
      return categoryId;
    } finally {
      if (generatedKeys != null) {
        generatedKeys.close();
      }
      if (insertCategory != null) {
        insertCategory.close();
      }
      if (insertVAT != null) {
        insertVAT.close();
      }
    }
  }

  private void createNewSchema(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      stmt.executeUpdate("CREATE TABLE VatRegion (" +
          "id bigint(20) PRIMARY KEY AUTO_INCREMENT," +
          "countryCodes TEXT not null," +
          "name VARCHAR(100) NOT NULL UNIQUE" +
          ")");
      // Explicit id 1 so the category and rate inserts can refer to it as the default region.
      stmt.executeUpdate("INSERT INTO VatRegion VALUES(1, '', 'default')");
      stmt.executeUpdate("CREATE TABLE VatCategory (" +
          "id bigint(20) PRIMARY KEY AUTO_INCREMENT," +
          "defaultRegionId bigint(20) NOT NULL references VatRegion.id," +
          "name VARCHAR(100) NOT NULL UNIQUE," +
          "key (defaultRegionId)" +
          ")");
      stmt.executeUpdate("CREATE TABLE Vat (" +
          "id bigint(20) PRIMARY KEY AUTO_INCREMENT," +
          "rate DOUBLE NOT NULL," +
          "vatCategoryId bigint(20) references VatCategory.id," +
          "vatRegionId bigint(20) references VatRegion.id," +
          "key (vatCategoryId)," +
          "key (vatRegionId)" +
          ")");

      // The new columns are added while the old VAT columns still exist, so execute can fill them
      // by matching the old rate values before dropOldSchema removes them.
      stmt.executeUpdate("alter table Payment add column vatCategoryId bigint(20) not null references VatCategory.id");
      stmt.executeUpdate("alter table Product add column vatCategoryId bigint(20) not null references VatCategory.id");
      stmt.executeUpdate("alter table Transport add column vatCategoryId bigint(20) not null references VatCategory.id");
    } finally {
      stmt.close();
    }
  }

  private void dropOldSchema(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      stmt.executeUpdate("alter table Payment drop column VAT");
      stmt.executeUpdate("alter table Product drop column vat");
      stmt.executeUpdate("alter table Transport drop column vat");
    } finally {
      stmt.close();
    }
  }

  /**
   * Rows are matched by their old rate: every row with a given rate gets that rate's category in a
   * single update per rate.
   */
  public void execute(Connection con) throws SQLException {
    createNewSchema(con);
    // Set once any table yields a rate. If all three tables are empty, a category is still created
    // below.
    boolean weHaveAtLeastOneVATCategory = false;
    Statement stmt = con.createStatement();
    try {
      //update payments
      ResultSet paymentVATRates = null;
      PreparedStatement updatePayments = null;
      try {
        // Matches rows by comparing the stored double with the same value read back, so each
        // distinct rate updates exactly the rows that hold it.
        updatePayments = con.prepareStatement("update Payment set vatCategoryId = ? where VAT = ?");
        paymentVATRates = stmt.executeQuery("select distinct VAT from Payment");
        while (paymentVATRates.next()) {
          double vatRate = paymentVATRates.getDouble("VAT");
          long categoryId = getCategoryId(con, vatRate);
          updatePayments.setLong(1, categoryId);
          updatePayments.setDouble(2, vatRate);
          updatePayments.execute();
          weHaveAtLeastOneVATCategory = true;
        }
      } finally {
        if (paymentVATRates != null) {
          paymentVATRates.close();
        }
        if (updatePayments != null) {
          updatePayments.close();
        }
      }
      //update products
      ResultSet productVATRates = null;
      PreparedStatement updateProducts = null;
      try {
        updateProducts = con.prepareStatement("update Product set vatCategoryId = ? where vat = ?");
        productVATRates = stmt.executeQuery("select distinct vat from Product");
        while (productVATRates.next()) {
          double vatRate = productVATRates.getDouble("vat");
          long categoryId = getCategoryId(con, vatRate);
          updateProducts.setLong(1, categoryId);
          updateProducts.setDouble(2, vatRate);
          updateProducts.execute();
          weHaveAtLeastOneVATCategory = true;
        }
      } finally {
        if (productVATRates != null) {
          productVATRates.close();
        }
        if (updateProducts != null) {
          updateProducts.close();
        }
      }
      //update transports
      ResultSet transportVATRates = null;
      PreparedStatement updateTransports = null;
      try {
        updateTransports = con.prepareStatement("update Transport set vatCategoryId = ? where vat = ?");
        transportVATRates = stmt.executeQuery("select distinct VAT from Transport");
        while (transportVATRates.next()) {
          double vatRate = transportVATRates.getDouble("vat");
          long categoryId = getCategoryId(con, vatRate);
          updateTransports.setLong(1, categoryId);
          updateTransports.setDouble(2, vatRate);
          updateTransports.execute();
          weHaveAtLeastOneVATCategory = true;
        }
      } finally {
        if (transportVATRates != null) {
          transportVATRates.close();
        }
        if (updateTransports != null) {
          updateTransports.close();
        }
      }
    } finally {
      stmt.close();
    }
    // With no rates found anywhere, a category for rate 22 is created so at least one category
    // exists after the upgrade.
    if (!weHaveAtLeastOneVATCategory) {
      getCategoryId(con, 22);
    }
    // Runs last, because the updates above still read the old columns.
    dropOldSchema(con);
  }

  /**
   * Returns null rather than an empty string.
   */
  public String upgradeInstructions(Connection con) {
    return null;
  }

  public long upgradesToVersion() {
    return VERSION;
  }
}
