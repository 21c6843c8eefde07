package jalnotia.workspace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalnotia.sse.SQL;
import jalnotia.util.ConnectionSource;
import jalnotia.util.DatabaseConnector;
import jalnotia.util.MD5;
import jalnotia.workspace.admintools.BuildConstants;

public class User {
  Long id;
  String userId;
  String password;
  String name;
  String eMail;
  String gsm;
  HashSet rights;
  DatabaseConnector dbConnector;

  public static final String TABLE = "Users";
  public static final String ID = "ID";
  public static final String USER_ID = "UserID";
  public static final String PASSWORD = "Password";
  public static final String NAME = "Name";
  public static final String EMAIL = "EMail";
  public static final String GSM = "GSM";

  private static final Pattern USERID_VALIDATION_PATTERN = Pattern.compile("[a-z0-9]{4,40}");

  public User(Long id, String userId, String password, String name, 
		  String eMail, String gsm, HashSet rights) {
    this.id = id;
    this.userId = userId;
    this.password = password;
    this.name = name;
    this.eMail = eMail;
    this.gsm = gsm;
    this.rights = rights;
    this.dbConnector = null;
  }

  public Long getId() {
	    return id;
	  }
  
  public String getUserId() {
    return userId;
  }

  public String getPassword() {
    return password;
  }

  public String getName() {
    return name;
  }

  public String getEMail() {
    return eMail;
  }

  public boolean hasEMail() {
    return ((eMail != null) && (eMail.equals("") != true));
  }

  public String getGSM() {
    return gsm;
  }

  public boolean hasGSM() {
    return ((gsm != null) && (gsm.equals("") != true));
  }

  public HashSet getAccessRights()
      throws SQLException {
    // First time this method is called (after a User instance has been
    // instantiated), the access rights HashSet is fetched from the
    // database. The subsequent calls don't call the database, because
    // the access rights are cached into the HashSet.
    if (rights == null) {
      if (dbConnector == null) {
        // No connection to database - return an empty HashSet
        return new HashSet();
      }
      else {
        // Connection to database - get the user rights from there
        this.rights = getAccessRights(this.id, dbConnector);
      }
    }
    // Return a clone of the access rights, so that the method caller cannot
    // directly alter the contents of the (cached) access rights HashSet
    return (HashSet) rights.clone();
  }

  public boolean setUserId(String id)
      throws SQLException {
    if (this.dbConnector == null) {
      this.userId = id;
    }
    else if (exists(id, dbConnector) == true) {
      return false;
    }
    else {
      this.dbConnector.sql.updateTable(TABLE, USER_ID, id,
          SQL.whereEquals(USER_ID, this.userId));
      this.userId = id;
    }
    return true;
  }

  public void setPassword(String password)
      throws SQLException {
    this.password = encryptPassword(this.userId, password);
    if (this.dbConnector != null) {
      this.dbConnector.sql.updateTable(TABLE, PASSWORD, this.password,
          SQL.whereEquals(USER_ID, this.userId));
    }
  }

  public void setName(String name)
      throws SQLException {
    this.name = name;
    if (this.dbConnector != null) {
      this.dbConnector.sql.updateTable(TABLE, NAME, name,
          SQL.whereEquals(USER_ID, this.userId));
    }
  }

  public void setEMail(String eMail)
      throws SQLException {
    this.eMail = eMail;
    if (this.dbConnector != null) {
      this.dbConnector.sql.updateTable(TABLE, EMAIL, eMail,
          SQL.whereEquals(USER_ID, this.userId));
    }
  }

  public void setGSM(String gsm)
      throws SQLException {
    this.gsm = gsm;
    if (this.dbConnector != null) {
      this.dbConnector.sql.updateTable(TABLE, GSM, gsm,
          SQL.whereEquals(USER_ID, this.userId));
    }
  }

  public void setAccessRights(HashSet accessRights)
      throws SQLException {
    if (this.dbConnector != null) {

      // If the user rights haven't been fetched from the database yet
      // (a call to getAccessRights() returns the user rights and
      // caches them to memory), do it now:
      if (this.rights == null) this.rights = getAccessRights();

      // Iterate through the _old_ access rights and check if
      // each old right is in the new rights (in the HashSet
      // accessRights, which is passed as a parameter to this method);
      // if not, add the accessRight to a Vector containing all
      // the access rights that the user used to have but doesn't
      // anymore
      Vector removedRights = new Vector();
      for (Iterator iter = rights.iterator(); iter.hasNext(); ) {
        String right = (String) iter.next();
        if (accessRights.contains(right) == false) {
          removedRights.add(right);
        }
      }
      // Delete removed rights from the UserRight table
      if (removedRights.size() > 0) {
        this.dbConnector.sql.deleteRows("UserRight",
            SQL.whereEquals("userId", this.id.longValue())
            + " AND " + SQL.whereIn("accessZone",
                removedRights.toArray()));
      }

      // Do same thing as above in the other direction: so, iterate
      // through the access rights that were passed as a parameter (and
      // which will then be inserted to the database). If the _old_
      // rights (this.rights) don't contain an access right in the new
      // set of rights, then add it to the database
      for (Iterator iter = accessRights.iterator(); iter.hasNext(); ) {
        String right = (String) iter.next();
        if (rights.contains(right) == false) {
          this.dbConnector.sql.insertInto("UserRight", new String[] {
            this.id.toString(), right
          });
        }
      }

    }
    // Finally, set the saved rights (cached rights) to new rights
    this.rights = accessRights;
  }


public void setAccessRightsById(HashSet accessRights)
		throws SQLException {
	if (this.dbConnector != null) {

		// If the user rights haven't been fetched from the database yet
		// (a call to getAccessRights() returns the user rights and
		// caches them to memory), do it now:
		if (this.rights == null)
			this.rights = getAccessRights();

		// Iterate through the _old_ access rights and check if
		// each old right is in the new rights (in the HashSet
		// accessRights, which is passed as a parameter to this method);
		// if not, add the accessRight to a Vector containing all
		// the access rights that the user used to have but doesn't
		// anymore
		Vector removedRights = new Vector();
		for (Iterator iter = rights.iterator(); iter.hasNext();) {
			String right = (String) iter.next();
			if (accessRights.contains(right) == false) {
				removedRights.add(right);
			}
		}
		// Delete removed rights from the UserRight table
		if (removedRights.size() > 0) {
			this.dbConnector.sql.deleteRows("UserRight",
					SQL.whereEquals(
							"userId", this.id.longValue())
							+ " AND "
							+ SQL.whereIn("accessZone", removedRights.toArray()));
		}

		// Do same thing as above in the other direction: so, iterate
		// through the access rights that were passed as a parameter (and
		// which will then be inserted to the database). If the _old_
		// rights (this.rights) don't contain an access right in the new
		// set of rights, then add it to the database
        for( String right : (HashSet<String>) accessRights )
        {
			if (rights.contains(right) == false) {
				this.dbConnector.sql.insertInto("UserRight", new String[] {
							this.id.toString(), right
						});
			}
		}
	}
	// Finally, set the saved rights (cached rights) to new rights
	this.rights = accessRights;
}

  public void insertToDatabase(DatabaseConnector dbConnector)
      throws SQLException {
    this.dbConnector = dbConnector;
    Hashtable values = new Hashtable();
    values.put(USER_ID, this.userId);
    values.put(PASSWORD, this.password);
    values.put(NAME, this.name);
    values.put(EMAIL, this.eMail);
    values.put(GSM, this.gsm);
    dbConnector.sql.insertInto(TABLE, values);
    if ((rights != null) && (rights.size() > 0)) {
      String[] zones = new String[2];
      zones[0] = this.userId;
      for (Iterator iter = rights.iterator(); iter.hasNext(); ) {
        zones[1] = (String) iter.next();
        dbConnector.sql.insertInto("Access", zones);
      }
    }
  }

  public void removeFromDatabase()
      throws SQLException {
    if (this.dbConnector != null) {
      this.dbConnector.sql.deleteRows(TABLE,
          SQL.whereEquals(USER_ID, this.userId));
      this.dbConnector.sql.deleteRows("Access",
          SQL.whereEquals("User", this.userId));
    }
  }

  public static User getById(DatabaseConnector dbConnector, String userId)
      throws SQLException {
  	Connection con = null;
  	Statement stmt = null;
    ResultSet rs = null;
    User user = null;
    try {
    	con = dbConnector.getConnection();
    	stmt = con.createStatement();
      rs = dbConnector.sql.select(TABLE, "*",
          SQL.whereEquals(USER_ID, userId), null, stmt);
      if (rs.next()) {
        user = userFromResultSet(rs);
        user.dbConnector = dbConnector;
      }
    }
    finally {
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
      if (con != null) dbConnector.freeConnection(con);
    }
    return user;
  }

  public static User getBySurrogateId(DatabaseConnector dbConnector, Long id)
      throws SQLException {
  	Connection con = null;
  	Statement stmt = null;
    ResultSet rs = null;
    User user = null;
    try {
    	con = dbConnector.getConnection();
    	stmt = con.createStatement();
      rs = dbConnector.sql.select(TABLE, "*",
          SQL.whereEquals(ID, id.longValue()), null, stmt);
      if (rs.next()) {
        user = userFromResultSet(rs);
        user.dbConnector = dbConnector;
      }
    }
    finally {
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
      if (con != null) dbConnector.freeConnection(con);
    }
    return user;
  }

  public static User[] getFromDatabase(DatabaseConnector dbConnector)
      throws SQLException {
    return getFromDatabase(dbConnector, null);
  }

  public static User[] getFromDatabase(DatabaseConnector dbConnector, String whereClause)
      throws SQLException {
  	Connection con = null;
  	Statement stmt = null;
    ResultSet rs = null;
    User[] users = null;
    try {
    	con = dbConnector.getConnection();
    	stmt = con.createStatement();
      rs = dbConnector.sql.select(TABLE, "*", whereClause, null, stmt);
      Vector userVector = new Vector();
      while (rs.next()) {
        User user = userFromResultSet(rs);
        user.dbConnector = dbConnector;
        userVector.add(user);
      }
      users = (User[]) userVector.toArray(new User[userVector.size()]);
    }
    finally {
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
      if (con != null) dbConnector.freeConnection(con);
    }
    return users;
  }

  private static User userFromResultSet(ResultSet rs)
      throws SQLException {
    return new User(new Long(rs.getLong(ID)), rs.getString(USER_ID),
        rs.getString(PASSWORD), rs.getString(NAME),
        rs.getString(EMAIL), rs.getString(GSM), null);
  }
  
  public static HashSet getAccessRights(Long user, DatabaseConnector dbConnector)
  throws SQLException {
	  HashSet rights = new HashSet();
	  Vector userRights = dbConnector.sql.selectColumn("UserRight", "accessZone", 
			  SQL.whereEquals("userId", user.longValue()), false);
	  if (userRights != null)                                        
		  rights.addAll( userRights ); 
	  	return rights;
  }

  public static boolean hasAccessRight(String userId, String right, DatabaseConnector dbConnector)
  throws SQLException {
  	return (dbConnector.sql.selectValue("Access", "Zone", 
  		SQL.whereEquals("User", userId) + " AND " + 
  		SQL.whereEquals("Zone", right)) != null);
  }

  public static boolean exists(String userId, DatabaseConnector dbConnector)
      throws SQLException {
    return (dbConnector.sql.selectValue(TABLE, USER_ID,
        SQL.whereEquals(USER_ID, userId)) != null);
  }
  
  public boolean isWosbeeAdminUser(String db) {
	    if(BuildConstants.getProductEdition().equals("wosbee")) {
	      if(db != null && (this.getUserId().equals(db))) {
	        return true;
	      }
	    }
	    return false;
  }
  
  /**
   * Tests that a given string is suitable to be used as a username
   * @param username the string to be tested
   * @return True if the username is accepted; False if it is not suitable
   */
  public static boolean isValidUsername(String username) {
    Matcher m = USERID_VALIDATION_PATTERN.matcher(username);
    if(m.matches()) {
      return true;
    } else {
      // Did not match acceptable username pattern, return false
      return false;
    }
  }
  
  public static String encryptPassword( String userId, String password ) {
    return MD5.getAsString(password + userId);
  }
  
  /**
   * Test whether the given username and password validates with the entries in
   * the database.
   * @param userId Username to be tested
   * @param password Expected password
   * @param cSource Source of the database connection
   * @return true if the password matches the one in Users table in the database
   * with the given username. False if it does not. Throws a SQLException when
   * an error occurs while trying to fetch the user.  
   * @throws SQLException
   */
  public static boolean authenticate(String userId, String password, ConnectionSource cSource)
  throws SQLException {
	  Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
    	con = cSource.getConnection();
    	
    	// Both username and password must be supplied
    	if(userId == null || userId.equals("") ||
    	   password == null || password.equals("")) {
    	  return false;
    	}
    	
    	// Prepare statement for getting matching credentials from the database
      stmt = con.prepareStatement("select UserID from Users where UserID=? and " +
        "Password=?");
      stmt.setString(1, userId);
      stmt.setString(2, encryptPassword( userId, password ));
      
      // Execute query
      rs = stmt.executeQuery();
      
      // If ResultSet is empty, then the credentials didn't match, return false
      if(!rs.next()) {
        return false;
      }
      
      // One row returned from the database, so the credentials matched, but
      // let's still do one more sanity check - make sure that the idFromDb
      // variable isn't empty
      String idFromDb = rs.getString("UserID");
      if(idFromDb == null || idFromDb.equals("")) {
        return false;
      }
      
      // Credentials matched
      return true;
    }
    finally {
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
      if (con != null) cSource.freeConnection(con);
    }
  }
  
}
