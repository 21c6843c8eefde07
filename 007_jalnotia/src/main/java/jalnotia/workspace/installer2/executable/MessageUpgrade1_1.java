/*
 * Converts legacy email options from the Options table into three MessageTemplate rows with IDs 1,
 * 2 and 3, and links each one to an event key in MessageEvents. upgrade reads each option with its
 * own query through one shared Statement, reusing the rs variable. It then fills the shared
 * template insert and event insert once per group. Order confirmation and order notification are
 * both linked to "order_received", and customer confirmation to "customer_created". main is a
 * standalone runner that loads a JDBC driver, opens a connection, runs upgrade and closes the
 * connection.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Converts the email options into message templates and message events.
 */
public class MessageUpgrade1_1 {
	
    /**
     * Caller-owned connection. upgrade neither commits nor closes it.
     */
    private Connection conn;

	/** Order confirmation sending flag */
	private static final String OC_SEND_EMAIL = "oc_send_email";
	/** Order confirmation sender information */
	private static final String OC_EMAIL_FROM = "oc_email_from";
	/** Order confirmation subject */
	private static final String OC_EMAIL_SUBJECT = "oc_email_subject";
	/** Order confirmation message */
	private static final String OC_EMAIL_MESSAGE = "oc_email_message";
	
	/** Customer creation confirmation sending flag */
	private static final String CC_SEND_EMAIL = "cc_send_email";
	/** Customer creation confirmation sender information */
	private static final String CC_EMAIL_FROM = "cc_email_from";
	/** Customer creation confirmation subject */
	private static final String CC_EMAIL_SUBJECT = "cc_email_subject";
	/** Customer creation confirmation email message */
	private static final String CC_EMAIL_TEXT = "cc_email_text";
	/** Customer creation confirmation merchant information */
	private static final String CC_EMAIL_MERCHANT = "cc_email_merchant";
	/** Send customer creation confirmation also to merchant */
	private static final String CC_SEND_TO_MERCHANT = "cc_send_to_merchant";
	
	/** Order notification email recipients */
	private static final String ORDER_NOTIFICATION_EMAILS = "order_notification_emails";
	/** Order notification email sender */
	private static final String ORDER_NOTIFICATION_SENDER = "order_notification_sender";

	/** Table for options */
	private static final String OPTIONS_TABLE = "Options";

    /** Name of the name column in the options table */
    private static final String NAME = "Name";

    /** Name of the value column in the options table */
    private static final String VALUE = "Value";

    public MessageUpgrade1_1(Connection theConnection) {
        this.conn = theConnection;
    }

    public void upgrade() throws Exception {
    	Statement stmt = null;
    	ResultSet rs = null;

    	// Both inserts are prepared once and reused for all three templates. Every parameter is
    	// set again before each executeUpdate, so no value from the previous template carries
    	// over.
    	PreparedStatement pstmt1 = conn.prepareStatement("INSERT INTO MessageTemplate (ID, Name, FromEmail, Subject, Message, ToCustomer, ToOther) VALUES (?, ?, ?, ?, ?, ?, ?)");
    	PreparedStatement pstmt2 = conn.prepareStatement("INSERT INTO MessageEvents (KeyField, MessageTemplate) VALUES (?, ?)");
        try {
			stmt = conn.createStatement();
			
    		/* Get order confirmation options */
			boolean occSendToCustomer = false;
     		String occFrom = null;
     		String occSubject = null;
     		String occMessage = null;
     		
			// The option name has no wildcard, so LIKE acts as a name match. Only the first
			// returned row is read, and a missing option leaves the default false or null.
			rs = stmt.executeQuery("SELECT " + VALUE + " FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + OC_SEND_EMAIL + "'");
 			if (rs.next()) {
 				// This flag is stored as an integer where 1 means send. The customer confirmation
 				// flag is instead compared with the string "y".
 				occSendToCustomer = rs.getInt(VALUE) == 1;
 			}
 			// Each result set is closed before rs is reassigned to the next query on the same
 			// Statement.
 			rs.close();
    		
    		rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + OC_EMAIL_FROM + "'");
 			if (rs.next()) {
 				occFrom = rs.getString(VALUE);
 			}
 			rs.close();
 			
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + OC_EMAIL_SUBJECT + "'");
 			if (rs.next()) {
 				occSubject = rs.getString(VALUE);
 			}
 			rs.close();
 			
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + OC_EMAIL_MESSAGE + "'");
 			if (rs.next()) {
 				occMessage = rs.getString(VALUE);
 			}
 			rs.close();
    		
 			/* Insert order confirmation converted template */
 	    	pstmt1.setInt(1, 1);
 	    	pstmt1.setString(2, "Converted Order Confirmation");
 	    	pstmt1.setString(3, occFrom);
 	    	pstmt1.setString(4, occSubject);
 	    	pstmt1.setString(5, occMessage);
 	    	// The boolean flag is stored as 1 or 0 in ToCustomer.
 	    	pstmt1.setInt(6, occSendToCustomer ? 1 : 0);
 	    	pstmt1.setString(7, "");
 	    	pstmt1.executeUpdate();
 	    	
 	    	pstmt2.setString(1, "order_received");
 	    	pstmt2.setInt(2, 1);
 	    	pstmt2.executeUpdate();
    		
 	    	
    		/* Get customer creation confirmation options */
 	    	boolean ccSendToCustomer = false;
			String ccFrom = null;
			String ccSubject = null;
			String ccMessage = null;
			boolean ccSendToMerchant = false;
			String ccMerchant = null;
			
    		rs = stmt.executeQuery("SELECT " + VALUE + " FROM " + OPTIONS_TABLE + 
    				" WHERE " + NAME + " LIKE '" + CC_SEND_EMAIL + "'");
 			if (rs.next()) {
 				// Send to customer only when the stored value is exactly "y". Any other value,
 				// such as "Y", counts as false.
 				ccSendToCustomer = rs.getString(VALUE).equals("y");
 			}
 			rs.close();
    		
     		rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + CC_EMAIL_FROM + "'");
 			if (rs.next()) {
 				ccFrom = rs.getString(VALUE);
 			}
 			rs.close();
 			
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + CC_EMAIL_SUBJECT + "'");
 			if (rs.next()) {
 				ccSubject = rs.getString(VALUE);
 			}
 			rs.close();
 			
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + CC_EMAIL_TEXT + "'");
 			if (rs.next()) {
 				ccMessage = rs.getString(VALUE);
 			}
 			rs.close();
     		
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + CC_SEND_TO_MERCHANT + "'");
 			if (rs.next()) {
 				// The merchant copy is enabled only by the exact value "y".
 				ccSendToMerchant = rs.getString(VALUE).equals("y");
 			}
 			rs.close();
 			
 			rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + CC_EMAIL_MERCHANT + "'");
 			if (rs.next()) {
 				ccMerchant = rs.getString(VALUE);
 			}
 			rs.close();
     		
        	/* Insert customer confirmation converted template */
    		pstmt1.setInt(1, 2);
 	    	pstmt1.setString(2, "Converted Customer Confirmation");
 	    	pstmt1.setString(3, ccFrom);
 	    	pstmt1.setString(4, ccSubject);
 	    	pstmt1.setString(5, ccMessage);
 	    	pstmt1.setInt(6, ccSendToCustomer ? 1 : 0);
 	    	// The merchant recipient goes into ToOther only when the merchant flag is "y". For
 	    	// example, a flag of "y" with a merchant value M stores M, while any other flag stores
 	    	// an empty string even if M is set.
 	    	pstmt1.setString(7, ccSendToMerchant ? ccMerchant : "");
 	    	pstmt1.executeUpdate();
 	    	
 	    	// Customer confirmation is tied to the "customer_created" event key.
 	    	pstmt2.setString(1, "customer_created");
 	    	pstmt2.setInt(2, 2);
 	    	pstmt2.executeUpdate();
     		
 	    	
 	    	/* Get order notification options */
 	    	String onFrom = null;
 	    	String onTo = null;
    		rs = stmt.executeQuery("SELECT " + VALUE + " FROM " + OPTIONS_TABLE + 
    				" WHERE " + NAME + " LIKE '" + ORDER_NOTIFICATION_SENDER + "'");
 			if (rs.next()) {
 				onFrom = rs.getString(VALUE);
 			}
 			rs.close();
    		
    		rs = stmt.executeQuery("SELECT " + VALUE +
    				" FROM " + OPTIONS_TABLE + 
					" WHERE " + NAME + " LIKE '" + ORDER_NOTIFICATION_EMAILS + "'");
			if (rs.next()) {
				onTo = rs.getString(VALUE);
 			}
			rs.close();
	    	
        	/* Insert order notification converted template */
    		pstmt1.setInt(1, 3);
 	    	pstmt1.setString(2, "Converted Order Notification");
 	    	pstmt1.setString(3, onFrom);
 	    	// The notification subject is fixed text rather than an option. $order_id$ is a
 	    	// placeholder filled with the order number.
 	    	pstmt1.setString(4, "Received order #$order_id$");
 	    	// The fixed message body uses $name$ placeholders and #block ... #endblock sections
 	    	// that wrap the per-answer lines (order_answer) and the per-item lines (order_basket).
 	    	pstmt1.setString(5, "********************************************************************************\n" +
 	    			"Date.......................... $order_creation_day$.$order_creation_month$.$order_creation_year$ $order_creation_hour$:$order_creation_minute$\n" +
 	    			"Reference number.............. $order_reference_numer$\n" +
 	    			"Order number.................. $order_id$\n" +
 	    			"Payment method................ $order_payment_method$\n\n" +
 	    			"Customer information:\n" +
 	    			"#block order_answer\n" +
 	    			"$question$: $answer$\n" +
 	    			"#endblock\n" +
 	    			"\n********************************************************************************\n" +
 	    			"#block order_basket\n" +
 	    			"Item code..................... $item_code$\n" +
 	    			"Product name.................. $product_name$\n" +
 	    			"Quantity...................... $quantity$\n" +
 	    			"Price (including VAT)......... $price$\n" +
 	    			"VAT........................... $vat$ %\n" +
 	    			"Total (including VAT)......... $total$\n" +
 	    			"--------------------------------------------------------------------------------\n" +
 	    			"#endblock\n\n" +
 	    			"Payment costs (including VAT): $order_payment_cost$\n" +
 	    			"Delivery costs (including VAT): $order_delivery_cost$\n" +
 	    			"Total (including VAT): $order_total$");
 	    	// The notification is never sent to the customer. Its recipients come only from the
 	    	// order_notification_emails option, stored in ToOther.
 	    	pstmt1.setInt(6, 0);
 	    	pstmt1.setString(7, onTo);
 	    	pstmt1.executeUpdate();
 	    	
 	    	pstmt2.setString(1, "order_received");
 	    	pstmt2.setInt(2, 3);
 	    	pstmt2.executeUpdate();
 	    	
        } finally {
            // Only the last result set can still be open here, because the earlier ones were
            // closed in the body.
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            // Both prepared statements were created before the try block, so they are non-null
            // here and are closed without a check.
            pstmt1.close();
            pstmt2.close();
        }
    }

    public static final void main(String[] args) {
    	Connection conn = null;
    	try {
    		// Loading the driver class by name registers it so that DriverManager can hand out
    		// MySQL connections.
    		java.lang.Class.forName("org.gjt.mm.mysql.Driver").newInstance();
    		conn = DriverManager.getConnection("jdbc:mysql://db.example/WorkSpaceOrganization", "", "");
    		MessageUpgrade1_1 mu = new MessageUpgrade1_1(conn);
    		mu.upgrade();
    		
    	} catch (Exception e) {
    		// Any failure is only printed. main does not rethrow it or set an exit status.
    		e.printStackTrace();
    	} finally {
    		try {
	    		// Errors while closing are ignored so that they do not hide the printed failure.
	    		if (conn != null)
	    			conn.close();
    		} catch (Exception e) { }
    	}
    }
    

}
