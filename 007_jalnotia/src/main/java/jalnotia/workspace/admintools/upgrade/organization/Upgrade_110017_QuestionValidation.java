/*
 * Creates default validators for every existing question according to its discriminatorType.
 * execute reads all Question rows and runs three independent switches on each one, so one type can
 * receive validators from more than one group. Text-entry types get a length validator and a
 * whitelist validator, e-mail types get an e-mail validator, and type 18 gets a coupon code
 * validator. For example, type 15 gets three rows, type 8 gets only the e-mail one, and a type
 * listed in none of the switches, such as 4, gets none.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_110017_QuestionValidation extends DatabaseUpgrade {

    private static final long version = 110017L;

    public void execute(Connection con) throws SQLException {

        Statement stmt = con.createStatement();
        ResultSet questions = null;
        PreparedStatement addValidator = null;

        try {

            questions = stmt.executeQuery("select * from Question");
            
            // One prepared insert serves all validator kinds; each insert rebinds all six
            // parameters, with null for unused columns, so nothing carries over from the previous
            // insert.
            addValidator = con.prepareStatement(
                    "insert into QuestionValidator (discriminator, enabled, maxLength, minLength, questionId, whitelist) " +
                    "values (?, ?, ?, ?, ?, ?)");
            
            while (questions.next()) {
                
                int type = questions.getInt("discriminatorType");
                
                // No case has a break, but each switch holds a single case group at its end, so
                // falling through only reaches that group's insert code.
                switch(type) {
                    
                // add for all with text entry field
                case 0: // text
                case 1: // textarea
                case 2: // numeric
                case 3: // password
                case 5: // area
                case 6: // postal code
                case 7: // intervallc
                case 12: // number
                case 13: // price
                case 14: // price value
                case 15: // e-mail
                case 16: // survey
                case 17: // gallup
                case 20: // toggle table
                case 102: // email
                case 103: // email double check
                
                    // The length validator starts disabled, with maximum 20 and minimum 3.
                    addValidator.setString(1, "LengthValidator");
                    addValidator.setBoolean(2, false);
                    addValidator.setInt(3, 20); // max length
                    addValidator.setInt(4, 3); // min length
                    addValidator.setLong(5, questions.getLong("id")); // question id
                    addValidator.setString(6, null); // whitelist
                    
                    addValidator.execute();
                    
                    // start with default whitelist - restrict by default
                    addValidator.setString(1, "WhitelistValidator");
                    // The whitelist validator is also inserted disabled, with a fixed default
                    // whitelist.
                    addValidator.setBoolean(2, false);
                    addValidator.setObject(3, null); // max length
                    addValidator.setObject(4, null); // min length
                    addValidator.setLong(5, questions.getLong("id")); // question id
                    addValidator.setString(6, "ABCabc"); // whitelist
                    
                    addValidator.execute();
                    
                }
                
                // add for all e-mail
                switch(type) {
                // Types 15, 102 and 103 also matched the first switch; type 8 reaches only this
                // one.
                case 8: // email
                case 15: // e-mail
                case 102: // email
                case 103: // email double check
                
                    addValidator.setString(1, "EMailAddressValidator");
                    addValidator.setBoolean(2, false);
                    addValidator.setObject(3, null); // max length
                    addValidator.setObject(4, null); // min length
                    addValidator.setLong(5, questions.getLong("id")); // question id
                    addValidator.setString(6, null); // whitelist
                    
                    addValidator.execute();
                    
                }
                
                // Add coupon code validator for dropdown menu type
                switch(type) {

                case 18: // dropdown menu

                    addValidator.setString(1, "CouponCodeValidator");
                    // The coupon code validator is the only one inserted enabled.
                    addValidator.setBoolean(2, true);
                    addValidator.setObject(3, null); // max length
                    addValidator.setObject(4, null); // min length
                    addValidator.setLong(5, questions.getLong("id")); // question id
                    addValidator.setString(6, null); // whitelist

                    addValidator.execute();

                }

            }

        } finally {

            // Close failures are swallowed so the remaining resources, including the statement,
            // still get closed.
            if (questions != null) {
                try {
                    questions.close();
                } catch (Exception e) {
                }
            }

            if (addValidator != null) {
                try {
                    addValidator.close();
                } catch (Exception e) {
                }
            }

            stmt.close();

        }

    }

    public long upgradesToVersion() {
        return version;
    }

    public String upgradeInstructions(Connection con) {
        // Returns null, so this step has no instruction text.
        return null;
    }
}
