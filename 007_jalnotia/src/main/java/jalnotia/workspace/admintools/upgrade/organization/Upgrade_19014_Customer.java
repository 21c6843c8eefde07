/*
 * Copies customer data from the Customers, CustomerComments, CustomerGroups,
 * CustomerGroupConnections and CustomerAnswers tables into the Customer, CustomerComment,
 * CustomerGroup, CustomerCustomerGroup and Answer tables over one JDBC connection. execute runs
 * five steps in a fixed order. Customers go first, since every later step finds a customer by
 * joining the source customer number to Customer.customerNumber. Groups go before memberships,
 * since memberships join on the copied group name. Each customer gets a new AnswerCollection row
 * whose generated key is also the customer id, so the answer step can write Customer.id straight
 * into Answer.collectionId.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

import jalnotia.util.SDate;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Upgrades the Customer table.
 */
public class Upgrade_19014_Customer extends DatabaseUpgrade {
  /**
   * Empty, so upgradeInstructions gives no extra instructions for this upgrade.
   */
  private static final String INSTRUCTIONS = "";
  private static final long VERSION = 19014;


  /**
   * The order matters: moving a step ahead of the one it joins against would make its join find no
   * rows, and those rows would be skipped without any error.
   */
  public void execute(Connection con) throws SQLException {
    upgradeCustomer(con);
    upgradeCustomerComment(con);
    upgradeCustomerGroup(con);
    upgradeCustomerCustomerGroup(con);
    upgradeCustomerAnswer(con);
  }

  /**
   * Copies each stored answer into Answer, using the customer id as the answer collection id. This
   * matches because upgradeCustomer gave each customer the same id as its AnswerCollection row.
   */
  private void upgradeCustomerAnswer(Connection con) throws SQLException {
    PreparedStatement insertCustomerAnswer = null;
    try {
      // typeId is always written as 0. Only value, collection, position and question vary per row.
      insertCustomerAnswer = con.prepareStatement("insert into Answer (value, collectionId, position, questionId, typeId) values (?, ?, ?, ?, 0)");
      ResultSet customerAnswers = null;
      Statement customerData = null;
      try {
        customerData = con.createStatement();
        // These are inner joins, so an answer whose customer number or question type matches
        // nothing is left out. Ordering by customer and question makes the inserts run grouped per
        // customer.
        customerAnswers = customerData.executeQuery("select CustomerAnswers.answer as cAnswer, Customer.id as cId, Question.position as qPosition, Question.id as qId, Question.discriminatorType as qTypeId from CustomerAnswers, Customer, Question where CustomerAnswers.CustomerID = Customer.customerNumber and CustomerAnswers.QuestionType = Question.typeId order by Customer.id, Question.id");
        while (customerAnswers.next()) {
          String value = "";
          String answer = customerAnswers.getString("cAnswer");
          Long customerId = customerAnswers.getLong("cId");
          Integer position = customerAnswers.getInt("qPosition");
          Long questionId = customerAnswers.getLong("qId");
          Long questionTypeId = customerAnswers.getLong("qTypeId");
          // For these two question types a stored "1" becomes "yes" and any other answer becomes
          // "no". For example, "0" and "" both give "no".
          if (questionTypeId.equals(101L) || questionTypeId.equals(9L)) {
            if (answer.equals("1")) {
              value = "yes";
            } else {
              value = "no";
            }
          } else if (questionTypeId.equals(104L)) {
            // Every comma is replaced by "¤¤". For example, "a,b" becomes "a¤¤b". Other question
            // types keep the answer text unchanged.
            value = answer.replace(",", "¤¤");
          } else {
            value = answer;
          }
          insertCustomerAnswer.setString(1, value);
          insertCustomerAnswer.setLong(2, customerId);
          insertCustomerAnswer.setInt(3, position);
          insertCustomerAnswer.setLong(4, questionId);
          insertCustomerAnswer.execute();
        }
      } finally {
        if (customerData != null) {
          customerData.close();
        }
        if (customerAnswers != null) {
          customerAnswers.close();
        }
      }
    } finally {
      if (insertCustomerAnswer != null) {
        insertCustomerAnswer.close();
      }
    }
  }

  /**
   * Inserts one Customer row per Customers row. It resolves user ids, converts the int date
   * columns through SDate, turns empty login and password into NULL and renames logins that
   * already exist in Customer.
   */
  private void upgradeCustomer(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    PrintWriter fileOut = null;
    // Set when the duplicate report falls back to standard error, so the finally block flushes
    // that stream instead of closing System.err.
    boolean fileOutIsStdErr = false;
    try {
      // An insert with no columns, used only for its generated key, which becomes the new
      // customer's id.
      PreparedStatement insertAnswerCollection = con.prepareStatement("insert into AnswerCollection () values ()", Statement.RETURN_GENERATED_KEYS);
      try {
        PreparedStatement insertCustomer = con.prepareStatement("insert into Customer (id,averageProducts,averageSum,contactPersonId,customerNumber,created,lastVisit,login,password,timesVisited,totalSum,customerModified,adminModified,adminId)" +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
          PreparedStatement selectUser = con.prepareStatement("select ID from Users where UserID = ?");
          try {
            ResultSet customers = stmt.executeQuery("select * from Customers");
            try {
              while (customers.next()) {
                //find correct contactPersonId
                Long contactPersonId = null;
                // ContactPerson holds a Users.UserID string. It is mapped to Users.ID, and when no
                // user matches, contactPersonId stays null and the column is set to SQL NULL.
                selectUser.setString(1, customers.getString("ContactPerson"));
                ResultSet users = selectUser.executeQuery();
                try {
                  if (users.next()) {
                    contactPersonId = users.getLong("ID");
                  }
                } finally {
                  users.close();
                }

                //create answer collection, its id is used as the customer id
                insertAnswerCollection.execute();
                Long id = null;
                ResultSet answerCollectionKeys = insertAnswerCollection.getGeneratedKeys();
                try {
                  // Assumes the insert returned a key. The first generated column is taken as the
                  // id.
                  answerCollectionKeys.next();
                  id = answerCollectionKeys.getLong(1);
                } finally {
                  answerCollectionKeys.close();
                }

                insertCustomer.setLong(1 , id);
                insertCustomer.setDouble(2, customers.getDouble("AverageProducts"));
                insertCustomer.setDouble(3, customers.getDouble("AverageSum"));
                if (contactPersonId != null) {
                  insertCustomer.setLong(4, contactPersonId);
                } else {
                  insertCustomer.setNull(4, Types.BIGINT);
                }
                insertCustomer.setString(5, customers.getString("ID"));
                // Firstvisit and Latestvisit are int columns turned into java.util.Date through
                // SDate before being bound as objects.
                java.util.Date created = new SDate(customers.getInt("Firstvisit")).getTime();
                java.util.Date lastVisit = new SDate(customers.getInt("Latestvisit")).getTime();
                insertCustomer.setObject(6, created);
                insertCustomer.setObject(7, lastVisit);
                String accountLogin = customers.getString("CustomerID");
                // An empty CustomerID means the customer has no login, stored as NULL. The
                // duplicate check below is then skipped.
                if (accountLogin.equals("")) {
                  accountLogin = null;
                }

                // see if already exists, adds "_dup<nr>"
                if (accountLogin != null) {
                  // Checks Customer as it is being filled, so two Customers rows with the same
                  // CustomerID clash here: the first keeps the login and later ones are renamed.
                  PreparedStatement dupStmt = con.prepareStatement("select count(*) as countLogin from Customer where login = ?");
                  try {
                    String suf = "_dup";
                    int count = 0;
                    boolean foundDup = false;
                    String login = accountLogin;
                    // Tries candidate logins until one is free. For example, if "anna" and
                    // "anna_dup0" already exist, the loop tries "anna", then "anna_dup0", then
                    // "anna_dup1", and uses "anna_dup1" if no row has it.
                    while (true) {
                      dupStmt.setString(1, login);
                      ResultSet dupCount = dupStmt.executeQuery();
                      if (dupCount.next()) {
                        int dups = dupCount.getInt("countLogin");
                        if (dups > 0) {
                          foundDup = true;
                          // The suffix number starts at 0 and is always appended to the original
                          // login, not to the last candidate.
                          login = accountLogin + suf + count;
                          count++;
                        } else {
                          // Only a login that actually had to be renamed is replaced and reported.
                          // A login that was free on the first try leaves accountLogin unchanged.
                          if (foundDup) {
                            //open file
                            if (fileOut == null) {
                              try {
                                // The report file is opened lazily on the first rename and named
                                // after the connection's catalog. It stays open for all later
                                // customers in this call.
                                fileOut = new PrintWriter(new BufferedWriter(new FileWriter("duplicates_" + con.getCatalog())));
                              } catch (IOException ioe) {
                                // If the file cannot be opened, the report goes to standard error
                                // with auto-flush instead, and the upgrade carries on.
                                fileOut = new PrintWriter(System.err, true);
                                fileOutIsStdErr = true;
                              }
                              fileOut.println("Duplicate login-names in Customers table (database: "+con.getCatalog()+")");
                            }
                            accountLogin = login;
                            fileOut.println("Customer with customerNumber "+customers.getString("ID")+": login \""
                                + customers.getString("CustomerID") +"\" already exists, it will be replaced with \""+
                                accountLogin+"\"");
                          }
                          break;
                        }
                      }
                    }
                  } finally {
                    dupStmt.close();
                  }
                }

                insertCustomer.setString(8, accountLogin);
                String accountPassword = customers.getString("Password");
                if (accountPassword.equals("")) {
                  accountPassword = null;
                }
                insertCustomer.setString(9, accountPassword);
                insertCustomer.setInt(10, customers.getInt("Timesvisited"));
                insertCustomer.setDouble(11, customers.getDouble("TotalSum"));
                
                Date customerModified = null;
                // A value of 0 or below means never modified and is stored as NULL. Only positive
                // values are converted to a date.
                int customerMod = customers.getInt("CustomerModified");
                if (customerMod > 0) {
                  customerModified = new SDate(customerMod).getTime();
                }
                Date adminModified = null;
                int adminMod = customers.getInt("AdminModified");
                if (adminMod > 0) {
                  adminModified = new SDate(adminMod).getTime();
                }
                insertCustomer.setObject(12, customerModified);
                insertCustomer.setObject(13, adminModified);
                
                Long modifiedAdminId = null;
                // Reuses the same lookup as the contact person. An AdminId with no matching
                // Users.UserID gives SQL NULL in adminId.
                selectUser.setString(1, customers.getString("AdminId"));
                users = selectUser.executeQuery();
                try {
                  if (users.next()) {
                    modifiedAdminId = users.getLong("ID");
                  }
                } finally {
                  users.close();

                }
                if (modifiedAdminId != null) {
                  insertCustomer.setLong(14, modifiedAdminId);
                } else {
                  insertCustomer.setNull(14, Types.BIGINT);
                }

                insertCustomer.execute();
              }
            } finally {
              customers.close();
            }
          } finally {
            selectUser.close();
          }
        } finally {
          insertCustomer.close();
        }
      } finally {
        insertAnswerCollection.close();
      }
    } finally {
      // Closes only the customer statement here. The report writer is closed when it is a file, so
      // its buffer is written out, and only flushed when it is standard error.
      stmt.close();
      if (fileOut != null) {
        if (fileOutIsStdErr) {
          fileOut.flush();
        } else {
          fileOut.close();
        }
      }

    }
  }

  /**
   * Copies comments with their creator and customer mapped to the new ids. The inner join leaves
   * out any comment whose Creator or CustomerID matches no user or customer.
   */
  private void upgradeCustomerComment(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      PreparedStatement insertComment = con.prepareStatement("insert into CustomerComment (customerComment,created,creatorId,customerId)" +
          "values (?, ?, ?, ?)");
      try {
        ResultSet comments = stmt.executeQuery("select CustomerComments.Comment comment,CustomerComments.Date created,Users.ID creatorId,Customer.id customerId from CustomerComments, Users, Customer where CustomerComments.Creator = Users.UserID and CustomerComments.CustomerID = Customer.customerNumber");
        try {
          while (comments.next()) {
            insertComment.setString(1, comments.getString("comment"));
            // The int Date column is converted through SDate, the same way as the customer dates.
            insertComment.setObject(2, new SDate(comments.getInt("created")).getTime());
            insertComment.setLong(3, comments.getLong("creatorId"));
            insertComment.setLong(4, comments.getLong("customerId"));
            insertComment.execute();
          }
        } finally {
          comments.close();
        }
      } finally {
        insertComment.close();
      }
    } finally {
      stmt.close();

    }
  }

  /**
   * Fills the customer-to-group link table, then marks primary groups. It needs Customer and
   * CustomerGroup rows to exist already.
   */
  private void upgradeCustomerCustomerGroup(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      // A set-based insert. Each CustomerGroupConnections row whose customer number and group name
      // both match becomes one (customer id, group id) pair.
      stmt.executeUpdate("insert into CustomerCustomerGroup select Customer.id, CustomerGroup.id from Customer, CustomerGroup, CustomerGroupConnections where Customer.customerNumber = CustomerGroupConnections.CustomerID and CustomerGroup.name = CustomerGroupConnections.CustomerGroup");
      PreparedStatement updateCustomer = con.prepareStatement("update Customer set primaryGroupId = ? where id = ?");
      try {
        // Only connections with IsPrimary = 1 set primaryGroupId. If a customer has several such
        // rows, each update overwrites the last, so the last row read wins.
        ResultSet references = stmt.executeQuery("select Customer.id customerId, CustomerGroup.id groupId from Customer, CustomerGroup, CustomerGroupConnections where CustomerGroupConnections.CustomerID = Customer.customerNumber and CustomerGroupConnections.CustomerGroup = CustomerGroup.name and CustomerGroupConnections.IsPrimary = 1");
        try {
          while (references.next()) {
            updateCustomer.setLong(1, references.getLong("groupId"));
            updateCustomer.setLong(2, references.getLong("customerId"));
            updateCustomer.execute();
          }
        } finally {
          references.close();
        }
      } finally {
        updateCustomer.close();
      }
    } finally {
      stmt.close();
    }
  }

  /**
   * Creates one CustomerGroup per CustomerGroups row by name, then fills themeId and priceGroup
   * through name-keyed updates. This relies on the inserted names matching GroupID.
   */
  private void upgradeCustomerGroup(Connection con) throws SQLException {
    Statement stmt = con.createStatement();
    try {
      stmt.executeUpdate("insert into CustomerGroup (name) select GroupID from CustomerGroups");
      PreparedStatement updateThemeReference = con.prepareStatement("update CustomerGroup set themeId = ? where name = ?");
      try {
        // The join keeps only groups whose GroupTheme matches an existing Theme id. Other groups
        // keep whatever themeId the insert left.
        ResultSet groups = stmt.executeQuery("select CustomerGroups.GroupID name, Theme.id themeId from Theme, CustomerGroups where CustomerGroups.GroupTheme = Theme.id");
        try {
          while (groups.next()) {
            updateThemeReference.setLong(1, groups.getLong("themeId"));
            updateThemeReference.setString(2, groups.getString("name"));
            updateThemeReference.execute();
          }
        } finally {
          groups.close();
        }
      } finally {
        updateThemeReference.close();
      }
      PreparedStatement updatePriceGroup = con.prepareStatement("update CustomerGroup set priceGroup = ? where name = ?");
      try {
        // Only price groups from 1 to 10 are copied. For example, 0 or 11 leaves priceGroup as the
        // insert set it.
        ResultSet groups = stmt.executeQuery("select GroupID name, PriceGroup priceGroup from CustomerGroups where PriceGroup > 0 and PriceGroup <= 10");
        try {
          while (groups.next()) {
            updatePriceGroup.setInt(1, groups.getInt("priceGroup"));
            updatePriceGroup.setString(2, groups.getString("name"));
            updatePriceGroup.execute();
          }
        } finally {
          groups.close();
        }
      } finally {
        updatePriceGroup.close();
      }
    } finally {
      stmt.close();
    }
  }

  public String upgradeInstructions(Connection con) {
    return INSTRUCTIONS;
  }

  /**
   * Returns the version this upgrade brings the database to.
   */
  public long upgradesToVersion() {
    return VERSION;
  }
}
