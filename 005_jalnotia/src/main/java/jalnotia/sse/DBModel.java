/*
 * Per-shop database access object: getInstance hands out one DBModel per shop id, cached through
 * weak references, and the shop id doubles as the database name. Connections come from the
 * ManagerFactory's managed connection when one is loaned, otherwise from
 * DatabaseTransactionManager, and go back through freeConnection, which returns managed ones and
 * closes the rest. Invoice and reference counters live as rows in the Options table; the reference
 * counter is bumped between startAtomicOperation and endAtomicOperation, which choose table locks
 * or a transaction from the database's metadata.
 */
package jalnotia.sse;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import jalnotia.util.DatabaseConnector;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * An in "DBModel" class there are wrapper methods for database specific methods
 */
public class DBModel extends DatabaseConnector {
    private static Logger		 logger	    = Logger.getLogger(DBModel.class);
	/**
	 * Maps shop id to a WeakReference to its DBModel, so an instance nobody holds can be
	 * collected; access is guarded by the DBModel class lock, taken by getInstance and by
	 * finalize.
	 */
	private static Hashtable instances = new Hashtable(100);	
	private String shopId;
	
	public static final String NEXT_REFERENCE_NUMBER = "next_reference_number";
	
	   private DBModel(String shopId) {
           this.shopId = shopId;
       }
	   
	   /**
	    * Reuses the cached instance while its referent is alive; a missing entry or a cleared
	    * reference makes a new DBModel replace the entry. The local db keeps the new object
	    * strongly reachable until it is returned.
	    */
	   public static synchronized DBModel getInstance(String shopId) {
		   WeakReference ref;
		   DBModel db;
		   if (	(ref=(WeakReference) instances.get(shopId))==null || (db=(DBModel)ref.get())==null) {
			   DBModel newDb = new DBModel(shopId);	
		       ref = new WeakReference(newDb);
		       instances.put(shopId, ref);
		       db = newDb;
		   }
           return db;
       }
	   
	   public String getShopId() {
		   return this.shopId;
	   }
	   
       /**
        * The shop id is used unchanged as the database name, and checkForLoanable compares it with
        * the connection's catalog.
        */
       public String getDatabaseName() {
		   return this.shopId;    
       }
       
       /**
        * Prefers the connection currently loaned by the ManagerFactory; only when none is
        * available does it ask DatabaseTransactionManager for one by database name. Each
        * connection obtained here should go back through freeConnection.
        */
       public java.sql.Connection getConnection() {
           Connection con = checkForLoanable();
           if( con == null ) {
               con = DatabaseTransactionManager.getConnectionHackForDBModel( getDatabaseName() );
           }
           return con;
       }
       /**
        * Returns null when no ManagerFactory is available or it has no managed connection. A
        * managed connection whose catalog differs from the shop id, ignoring case, raises
        * IllegalStateException; a null catalog is accepted, and a failure reading the catalog
        * becomes a RuntimeException.
        */
       private Connection checkForLoanable() {
           if (!ManagerFactoryLocator.isAvailable()) return null;
           ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
           Connection con = mf.loanManagedConnection();
           if (con == null) return null;
           // we have the managed connection. now check the database
           String db = null;
           try {
               db = con.getCatalog();
           } catch (Exception e) {
               throw new RuntimeException("some problem getting catalog name from connection.", e);
           }
           if (db != null) {
               if( !db.equalsIgnoreCase( shopId ) ) {
                   throw new IllegalStateException( "Trying to use dbmodel of '"+shopId+"' when actually connected to '"+db+"'." );
               }
           }
           return con;
       }
       
       /**
        * @return true if c was our loaned connection, false otherwise.
        */
       private boolean returnLoanedConnection(java.sql.Connection c) {
           if (!ManagerFactoryLocator.isAvailable()) return false;
           ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
           Connection con = null;
           
           try {
	           
               con = mf.loanManagedConnection();
               
               if (con == null) {
            	   return false;
               }
                
               if (con != c) {
                 return false;
               }
               
               mf.returnManagedConnection(c);
               
               return true;
           } finally {
               mf.returnManagedConnection(con);
           }
       }
       
       /**
        * Managed connections go back to the ManagerFactory; any other connection is closed here,
        * and a close failure is only logged.
        */
       public void freeConnection( java.sql.Connection c ) {
           boolean returned = returnLoanedConnection( c );
           if( !returned ) {
	       try {
	           c.close();
	       } catch( java.sql.SQLException sqle ) {
	           logger.error( "problem closing a connection.", sqle );
	       }
           }
       }
       
       
       /**
        * Returns the stored value before any increment: with '41' stored and increment true, '41'
        * comes back and '42' is written. A non-numeric value is logged and returned unchanged
        * without writing; a missing option gives null. Being synchronized on the shared per-shop
        * instance serializes callers within this JVM.
        */
       public synchronized String getNextInvoiceID( boolean increment ) {
	   String nextIdStr = Options.get( this, "next_invoice_id" );
	   String res = null;
	   if (nextIdStr != null) {
	       int nextId = 1;
	       try {
		   nextId = Integer.parseInt( nextIdStr );
		   if (increment == true) {
		       Options.set( this, "next_invoice_id", String.valueOf( nextId + 1 ) );
		   }
	       } 
	       catch ( NumberFormatException e ) {
		       logger.error( "Order.getNextInvoiceID, next_invoice_id is not a number!", e );
	       }
	       res = nextIdStr;
	   }
	   else {
	       logger.error( "Order.getNextInvoiceID. Couldn't get next_invoice_id from Options" );
	   }
	   return res;
   	}

   public void setNextInvoiceID( int newID ) {	
	   Options.set( this, "next_invoice_id", String.valueOf( newID ) );
   }
   
   public void setNextReferenceNumber( long newRefNum ) {
       Options.set( this, NEXT_REFERENCE_NUMBER, String.valueOf( newRefNum ) );
   }
   
   public void setNextReferenceNumber( String newRefNum ) {
       Options.set( this, NEXT_REFERENCE_NUMBER, newRefNum);
   }   
   
   /**
    * Without increment, or with incrementing switched off, it only reads the option. Otherwise it
    * reads and updates the row with direct SQL inside an atomic operation and returns the value
    * read before the update: '999' leads to '1000' being stored and '999' returned. BigInteger
    * keeps arbitrarily long numbers from overflowing.
    */
   public String getNextReferenceNumber( boolean increment ) 
   throws SQLException {
	   
	   if( !increment || !refNumberIncrementOn() ) {
		   return Options.get( this, NEXT_REFERENCE_NUMBER );
	   }
	   
	   java.sql.Connection con = null;
	   java.sql.Statement  stmt = null;
	   java.sql.ResultSet  rs = null;
	   String resStr = null;
		
       try {
    	   con = getConnection();
    	   // When no locking method applies, the read and update still run, only with a warning.
    	   if( !startAtomicOperation( con, Options.TABLE ) ) {
    		   logger.warn( "Operation's atomicity couldn't be guaranteed in DBModel.getNextReferenceNumber" );
    	   }
    	   stmt = con.createStatement();
    	   
    	   StringBuffer sql = new StringBuffer()
               .append( "SELECT " )
               .append( Options.VALUE )
               .append( " FROM " )
               .append( Options.TABLE )
               .append( " WHERE " )
               .append( Options.NAME )
               .append( "='" )
               .append( NEXT_REFERENCE_NUMBER )
               .append( "'" );
    	   
    	   rs = stmt.executeQuery(sql.toString());
    	   if( rs.next() ) {
    		   resStr = rs.getString("Value");  
    		   // A non-numeric value is logged and returned as read, with no update.
    		   try {
    			   BigInteger bigIntegerRef       = new BigInteger(resStr);   
    			   BigInteger biggerInteger = bigIntegerRef.add(new BigInteger("1"));
    			   sql = new StringBuffer()
    			   		   .append( "UPDATE " )
    					   .append( Options.TABLE )
    					   .append( " SET " )
    					   .append( Options.VALUE )
    					   .append( "='" )
    					   .append( biggerInteger.toString() )
    					   .append( "' ")
    					   .append( "WHERE " )
    					   .append( Options.NAME )
    					   .append( "='" )
    					   .append( NEXT_REFERENCE_NUMBER )
    					   .append( "'" );
    					   
    			   	stmt.executeUpdate( sql.toString() );
    			   
    		   } 
    		   catch ( NumberFormatException e ) {
    			   logger.error( "Order.getNextReferenceNumber, "
    			   		+ NEXT_REFERENCE_NUMBER 
    			   		+ " is not a number!", e );
    		   }
    	   }
    	   else {
    		   logger.error( "Order.getNextReferenceNumber. Couldn't find "
    				   + NEXT_REFERENCE_NUMBER 
    				   + " from "
    				   + Options.TABLE );
    	   }
       } 
       catch (SQLException e) {
    	   logger.error( "Order.getNextReferenceNumber. SQLException", e );
    	   throw e;
       } 
       finally {
    	   try {
    		   // The inner finally closes the result set and statement even if endAtomicOperation
    		   // throws, and freeConnection runs after any such failure has been logged.
    		   try {
    			   endAtomicOperation(con);
    		   } finally {
    			   if(null!=rs) rs.close(); 
    			   stmt.close();
    		   }

    	   } catch(Exception e) {
    		   logger.warn( "closing resources resulted to an exception.", e );
    	   }
    	   freeConnection(con);
       }
       return resStr;
   }  

   /**
    * Only the stored string '0' turns incrementing off; a missing option or any other value, such
    * as '1' or 'no', leaves it on.
    */
   public boolean refNumberIncrementOn() {
	   String str = Options.get( this, "increment_ref_number" );
	   if( str == null ) {
		   return true; //default
	   }
	   else if( str.equals("0") ) {
	       return false;
	   }
	   else {
	       return true;
       }
   }
   
   public void setRefNumberIncrement( boolean newVal ) {
		   Options.set( this, "increment_ref_number", newVal ? "1" : "0" );
   }

    public void finalize() throws Throwable {
		// Drops this shop's cache entry when it is already cleared, so a fresh instance's entry stays.
		synchronized (DBModel.class) {
			WeakReference ref = (WeakReference) instances.get(shopId);
			if(ref != null && ref.get() == null) {
				instances.remove(shopId);
			}
		}
		sql	     = null;
		
    	super.finalize();
    }
    
	// methods to determine, which kind of lock to use
	static final int USE_LOCKING = 0;
	static final int USE_TRANSACTIONS = 1;
	static final int GEE_I_DONT_KNOW = -1;
	// for a given connection find out which "locking" to use
	static int getAtomicMethod(java.sql.Connection con) throws java.sql.SQLException {
		DatabaseMetaData meta = con.getMetaData();
		if(meta.getDatabaseProductName().equals("MySQL")) {
			return USE_LOCKING;
		} else if (meta.supportsTransactions()) {
			return USE_TRANSACTIONS;
		} else {
			return GEE_I_DONT_KNOW;
		}
	}
    /**
     * call to start an "atomic" operation on given connection & tables
     *
     * @return true if atomic operation started ok
     */
    public static boolean startAtomicOperation(java.sql.Connection con, String table) throws java.sql.SQLException{
        return startAtomicOperation(con, new String[] {table});
    }
    
    /**
     * call to start an "atomic" operation on given connection & tables
     *
     * @return true if atomic operation started ok
     */
    public static boolean startAtomicOperation(java.sql.Connection con, String tables[]) throws java.sql.SQLException {
    	java.sql.Statement stmt = null;
    	
		try {
			switch(getAtomicMethod(con)) {
				case DBModel.USE_TRANSACTIONS:
					con.setAutoCommit(false);
					return true;
				case DBModel.USE_LOCKING:
					stmt = con.createStatement();
					StringBuffer lock = new StringBuffer("LOCK TABLES ");
					for(int i=0; i<tables.length; i++) {
						if(i!=0) {
							lock.append(", ");
						}
						lock.append(tables[i]).append(" WRITE");
					}
					stmt.executeUpdate(lock.toString());
					return true;
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		
		return false;
	}
    
    /**
     * Commits or unlocks by the same metadata test as the start. On any failure it tries 'UNLOCK
     * TABLES' whatever the method, ignores a failure of that attempt, and rethrows SQLException
     * and RuntimeException; other exceptions end here without being rethrown.
     */
    public static void endAtomicOperation(java.sql.Connection con) throws java.sql.SQLException {
        java.sql.Statement stmt = null;
        
        try {
            
            int method = getAtomicMethod(con);
            
            switch(method) {
                case DBModel.USE_TRANSACTIONS:
                    con.commit();
                    break;
                case DBModel.USE_LOCKING:
                    stmt = con.createStatement();
                    stmt.executeUpdate("UNLOCK TABLES");
                    break;
            }
        } catch (Exception e) {
    	    try {
			    if (stmt == null) {
			        stmt = con.createStatement();
			    }
			    stmt.executeUpdate("UNLOCK TABLES");
    	    } catch (SQLException e2) {
                // ignore
            }
	    	
	    	if (e instanceof SQLException) {
				throw(SQLException)e;
			} else if(e instanceof RuntimeException) {
				throw(RuntimeException)e;
			}

        } finally {
	        if (stmt != null) {
		        stmt.close();
	        }
        }
    }
    
    
    /**
     * Returns the largest value of the given column, or 1 if no row is returned.
     */
    public int getMaximumValueOfColumn(String table, String columnId, Connection conn) throws SQLException {
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {
            stmt = conn.createStatement();
		    // The column id is placed inside the MAX expression as given, and the result is read
		    // back by its alias maxvalue.
		    rs = sql.select(table, "MAX(" + columnId + ") as maxvalue", null, null, stmt);
		    if (rs.next()) {
		       return rs.getInt("maxvalue");
		    }
    	} finally {
        	if (rs != null) {
        	    rs.close();
        	}
        	
        	if (stmt != null) {
        	    stmt.close();
        	}
        }
        return 1;
    }
    
}
