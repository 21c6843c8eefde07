/*
 * Migrates order data from three old tables into the newer order schema, one table at a time.
 * upgrade first seeds OrderStatus with the fixed STATUSES rows through insertDefaultStatuses,
 * because the history and order rows written next refer to those ids. It then copies each old
 * order, writing one OrderHistory row per non-zero status time column and setting the order's
 * current handling and payment status from the latest of those times. Next it copies baskets,
 * splitting each packed option string into BasketOption rows, and last it copies answers.
 * removeOldTablesIfExist drops the same source tables that upgrade reads, so it must only run
 * after upgrade.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import jalnotia.util.SDate;
import jalnotia.util.Utils;
import jalnotia.workspace.installer2.Installer;

/**
 * 1.1 upgrades old order tables to new ones.
 */
public class OrderUpgrade1_1 {

    /**
     * Table names are shared by upgrade and removeOldTablesIfExist, so both act on the same
     * tables.
     */
    public static final String OLD_ORDER_TABLE = "Orders";
    public static final String OLD_BASKET_TABLE = "Baskets";
    public static final String OLD_ANSWER_TABLE = "Answers";

	/**
	 * Neither the connection nor the installer is opened or closed here. The installer is used
	 * only to turn STATUSES label keys into names through getLabel.
	 */
	public OrderUpgrade1_1 (Connection conn, Installer installer) {
		this.conn = conn;
        this.installer = installer;
	}

	private Connection conn;
    private Installer installer;

	/**
	 * No commit or rollback is done here, so transaction handling rests with the connection's own
	 * settings. Statements are closed early between phases so that stmt can run the next query.
	 */
	public void upgrade() throws Exception {
        // Must come first so that status ids 1 to 7, written below into OrderHistory and Ordr,
        // already exist in OrderStatus.
        insertDefaultStatuses();
        Statement stmt = null;
        PreparedStatement historyStmt = null;
        PreparedStatement orderStmt = null;
        PreparedStatement basketStmt = null;
        PreparedStatement optionStmt = null;
        PreparedStatement answerStmt = null;
        ResultSet rs = null;
		try {
			stmt = conn.createStatement();
            // creator and comment are fixed literals; only the status, time and order id change
            // per row.
            historyStmt = conn.prepareStatement("insert into OrderHistory (status, creationTime, orderId, creator, comment) values (?, ?, ?, 'Workspace', '')");
			orderStmt = conn.prepareStatement("insert into Ordr (id, customerId, paymentMethod, deliveryMethod, referenceNumber, total, deliveryCost, deliveryVat, paymentCost, paymentVat, interestCost, interestRate, creationTime, " +
					"handlingStatus, paymentStatus, currPrimaryLabel, currSecondaryLabel, currPrimaryDecimals, currSecondaryDecimals, currRelation, currClientFormat, currAdminFormat) values (?, ?, ?, ?, ?, ?, ?, ?," +
					"?, ?, ?, ?, ?, ?, ?," +
					"?, ?, ?, ?, ?," +
					"?, ?)");
			// Rows are read in ascending ID order and keep their old ids in Ordr.
			rs = stmt.executeQuery("select * from " + OLD_ORDER_TABLE + " order by ID ASC");
			while (rs.next()) {
				int orderId = rs.getInt("ID");
                // -1 means no status of that kind was seen. It cannot clash with a real id,
                // because STATUSES ids start at 1.
                long lastHandlingStatus = -1;
                long lastPaymentStatus = -1;
                java.util.Date lastHandlingStatusTime = null;
                java.util.Date lastPaymentStatusTime = null;
                // Each old order row has one column per status holding a time in seconds. Zero
                // means the order never reached that status.
                for (int i = 0; i < STATUSES.length; i++) {
                    int seconds = rs.getInt(STATUSES[i].oldStatusColumn);
                    // Example: Created=1000, Processed=0, Sent=2000 writes history rows for ids 1
                    // and 3 and leaves handling status 3, because Sent is the later time.
                    if (seconds != 0) {
                        java.util.Date time = new SDate(seconds).getTime();
                        switch (STATUSES[i].type) {
                            case Status.TYPE_HANDLING:
                                // Only a strictly later time replaces the current pick. On a tie,
                                // the status listed first in STATUSES stays: Created and Sent with
                                // equal seconds keep handling status 1.
                                if (lastHandlingStatusTime == null || lastHandlingStatusTime.before(time)) {
                                    lastHandlingStatusTime = time;
                                    lastHandlingStatus = STATUSES[i].newDefaultStatusId;
                                }
                                break;
                            case Status.TYPE_PAYMENT:
                                if (lastPaymentStatusTime == null || lastPaymentStatusTime.before(time)) {
                                    lastPaymentStatusTime = time;
                                    lastPaymentStatus = STATUSES[i].newDefaultStatusId;
                                }
                                break;
                        }
                        // A history row is written for every non-zero column, not only the latest
                        // one, so the whole timeline is kept.
                        historyStmt.setLong(1, STATUSES[i].newDefaultStatusId);
                        historyStmt.setTimestamp(2, new Timestamp(time.getTime()));
                        historyStmt.setLong(3, orderId);
                        historyStmt.executeUpdate();
                    }
                }

				orderStmt.setLong(1, orderId);
				orderStmt.setString(2, rs.getString("Customer"));
				orderStmt.setString(3, rs.getString("Payment"));
				orderStmt.setString(4, rs.getString("Delivery"));
				orderStmt.setString(5, rs.getString("Reference"));
				orderStmt.setDouble(6, rs.getDouble("Totalcost"));
				orderStmt.setDouble(7, rs.getDouble("Deliverycost"));
				orderStmt.setDouble(8, rs.getDouble("DeliveryVAT"));
				orderStmt.setDouble(9, rs.getDouble("Paymentcost"));
				orderStmt.setDouble(10, rs.getDouble("PaymentVAT"));
				orderStmt.setDouble(11, rs.getDouble("InterestCost"));
				orderStmt.setDouble(12, rs.getDouble("Interest"));
				// The creation time is turned into a timestamp through SDate, the same way as the
				// status columns.
				orderStmt.setTimestamp(13, new Timestamp(new SDate(rs.getInt("Created")).getTime().getTime()));
				// An order with no handling or payment column set gets SQL NULL rather than -1.
				if (lastHandlingStatus != -1) {
					orderStmt.setLong(14, lastHandlingStatus);
				} else {
					orderStmt.setNull(14, Types.BIGINT);
                }
				if (lastPaymentStatus != -1) {
					orderStmt.setLong(15, lastPaymentStatus);
				} else {
					orderStmt.setNull(15, Types.BIGINT);
                }
				String currPrimLabel = rs.getString("CurrencyPrim");
				String currSecoLabel = rs.getString("CurrencySeco");
				orderStmt.setString(16, currPrimLabel);
				orderStmt.setString(17, currSecoLabel);
				orderStmt.setInt(18, rs.getInt("CurrPrimDecimals"));
				orderStmt.setInt(19, rs.getInt("CurrSecoDecimals"));
				orderStmt.setDouble(20, rs.getDouble("CurrencyRelation"));
				// The same code goes into both the client and admin format columns. Example: both
				// labels non-empty gives 2; only the secondary label gives 1; only the primary
				// label, or neither, gives 0.
				int currFormat = 0;
				if (currPrimLabel.length() > 0 && currSecoLabel.length() > 0) {
					currFormat = 2;
				} else if (currSecoLabel.length() > 0) {
					currFormat = 1;
                }

				orderStmt.setInt(21, currFormat);
				orderStmt.setInt(22, currFormat);
				orderStmt.executeUpdate();
			}
            // These are closed early so the next phase can start. The finally block may close them
            // again, which JDBC treats as having no effect.
            rs.close();
            historyStmt.close();
            orderStmt.close();

            basketStmt = conn.prepareStatement("insert into Basket (id, itemCode, productId, productName, quantity, price, vat, total, sessionId, orderId) " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // position holds each option's index within the packed string, so the original option
            // order is kept.
            optionStmt = conn.prepareStatement("insert into BasketOption (basket, choice, position) values (?,?,?)");
            rs = stmt.executeQuery("select * from " + OLD_BASKET_TABLE + " order by ID ASC");
            while (rs.next()) {
                int basketId = rs.getInt("ID");
                basketStmt.setLong(1, basketId);
                basketStmt.setString(2, rs.getString("ProductNumber"));
				basketStmt.setLong(3, rs.getLong("ProductID"));
                basketStmt.setString(4, rs.getString("Name"));
                basketStmt.setInt(5, rs.getInt("Quantity"));
                basketStmt.setDouble(6, rs.getDouble("Price"));
                basketStmt.setDouble(7, rs.getDouble("VAT"));
                basketStmt.setDouble(8, rs.getDouble("Total"));
                basketStmt.setString(9, rs.getString("Sessioid"));
                // OrderID links the basket to the order copied above under the same id.
                basketStmt.setDouble(10, rs.getDouble("OrderID"));
                basketStmt.executeUpdate();
                String optionData = rs.getString("Options");
                // An empty option string adds no BasketOption rows. Otherwise one row is added for
                // each piece Utils.split returns for "$$", numbered from 0.
                if (optionData.length() > 0) {
                    String[] optionComponents = Utils.split(optionData, "$$");
                    for (int i = 0; i < optionComponents.length; i++) {
                        optionStmt.setLong(1, basketId);
                        optionStmt.setString(2, optionComponents[i]);
                        optionStmt.setInt(3, i);
                        optionStmt.executeUpdate();
                    }
                }
            }
            rs.close();
            basketStmt.close();
            optionStmt.close();

            answerStmt = conn.prepareStatement("insert into OrderAnswer (orderId, questionType, question, inputType, settings, position, answer) values " +
                "(?, ?, ?, ?, ?, ?, ?)");
            // Answers are sorted by QuestionType only. Each answer's own Position column is copied
            // as it is, so insertion order does not carry its position.
            rs = stmt.executeQuery("select * from " + OLD_ANSWER_TABLE + " order by QuestionType");
            while (rs.next()) {
                answerStmt.setLong(1, rs.getLong("OrderID"));
                answerStmt.setInt(2, rs.getInt("QuestionType"));
                answerStmt.setString(3, rs.getString("Question"));
                answerStmt.setInt(4, rs.getInt("InputType"));
                answerStmt.setString(5, rs.getString("Settings"));
                answerStmt.setInt(6, rs.getInt("Position"));
                answerStmt.setString(7, rs.getString("Answer"));
                answerStmt.executeUpdate();
            }
		} finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
				stmt.close();
            }
			if (orderStmt != null) {
				orderStmt.close();
            }
            if (historyStmt != null) {
                historyStmt.close();
            }
            if (basketStmt != null) {
                basketStmt.close();
            }
            if (optionStmt != null) {
                optionStmt.close();
            }
            if (answerStmt != null) {
                answerStmt.close();
            }
		}
	}

    /**
     * One entry of the old-to-new status mapping. It holds the old order column with the seconds
     * value, the new OrderStatus id, whether the status is a handling or payment status, an
     * optional event id, and a label key for the installer.
     */
    private static class Status {

        /**
         * These type codes are also stored in OrderStatus.type by insertDefaultStatuses.
         */
        public static final int TYPE_HANDLING = 0;
        public static final int TYPE_PAYMENT = 1;

        String oldStatusColumn;
        long newDefaultStatusId;
        int type;
        String eventId;
        String label;

        public Status(String oldStatusColumn, long newDefaultStatusId, int type, String eventId, String label) {
            this.oldStatusColumn = oldStatusColumn;
            this.newDefaultStatusId = newDefaultStatusId;
            this.type = type;
            this.eventId = eventId;
            this.label = label;
        }

    }

    /**
     * Order matters: it sets the insertion order of status and history rows and breaks ties
     * between equal times. Ids 1 to 4 are handling statuses and ids 5 to 7 are payment statuses.
     */
    public static final Status[] STATUSES = {
        new Status("Created", 1, Status.TYPE_HANDLING, "order_received", "status_created"),
        new Status("Processed", 2, Status.TYPE_HANDLING, "elogi_order_processed", "status_processed"),
        new Status("Sent", 3, Status.TYPE_HANDLING, "elogi_order_sent", "status_sent"),
        new Status("Cancelled", 4, Status.TYPE_HANDLING, "order_cancelled", "status_cancelled"),
        new Status("Paid", 5, Status.TYPE_PAYMENT, "order_paid", "status_paid"),
        new Status("Billed", 6, Status.TYPE_PAYMENT, null, "status_billed"),
        new Status("Due", 7, Status.TYPE_PAYMENT, null, "status_due"),
    };

    /**
     * Inserts the seven statuses with explicit ids. A null eventId is written as SQL NULL, and the
     * name is whatever the installer returns for the label key.
     */
    private void insertDefaultStatuses() throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("insert into OrderStatus (id, eventId, name, type) values (?, ?, ?, ?)");
            for (int i = 0; i < STATUSES.length; i++) {
                pstmt.setLong(1, STATUSES[i].newDefaultStatusId);
                if (STATUSES[i].eventId != null) {
                    pstmt.setString(2, STATUSES[i].eventId);
                } else {
                    pstmt.setNull(2, Types.VARCHAR);
                }
                pstmt.setString(3, installer.getLabel(STATUSES[i].label));
                pstmt.setInt(4, STATUSES[i].type);
                pstmt.executeUpdate();
            }
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Each drop is tried on its own, so one failure does not stop the others. Any SQLException is
     * swallowed, not only one caused by a missing table.
     */
    public void removeOldTablesIfExist() throws Exception {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            try {
                stmt.executeUpdate("DROP TABLE " + OLD_ORDER_TABLE);
            } catch (SQLException sql) {
                // not present
            }
            try {
                stmt.executeUpdate("DROP TABLE " + OLD_BASKET_TABLE);
            } catch (SQLException sql) {
                // not present
            }
            try {
                stmt.executeUpdate("DROP TABLE " + OLD_ANSWER_TABLE);
            } catch (SQLException sql) {
                // not present
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
