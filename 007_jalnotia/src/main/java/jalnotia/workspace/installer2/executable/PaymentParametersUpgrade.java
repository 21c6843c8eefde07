/*
 * Moves one payment method's settings from a single packed Parameters column in Payment into
 * separate PaymentParameters rows. upgrade reads the packed string for the given id, splits it on
 * "&" into pairs and each pair on "=", renames two old parameter names to numeric ids, and inserts
 * one row of payment id, name and value per pair. The checks use assert, so they only act when
 * assertions are enabled.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jalnotia.util.Utils;

public class PaymentParametersUpgrade {

    private Connection con;

    public PaymentParametersUpgrade(Connection con) {
        this.con = con;
    }

    public void upgrade(String paymentID) throws SQLException {
        assert paymentID != null;
        String paramString = getOldParameters(paymentID);
        moveParameters(paramString, paymentID);

    }

    private void moveParameters(String paramString, String paymentID) throws SQLException {
        // Each piece Utils.split returns for "&" is treated as one name=value pair and becomes one
        // inserted row.
        String[] parameters = Utils.split(paramString, "&");
        PreparedStatement pstmt = null;
        try {
            // The insert names no columns, so it relies on the table's column order being payment
            // id, name, value.
            pstmt = con.prepareStatement("insert into PaymentParameters values (?, ?, ?)");
            for (int i = 0; i < parameters.length; i++) {
                String[] values = Utils.split(parameters[i], "=");
                assert values != null && values.length == 2;
                pstmt.setString(1, paymentID);
                pstmt.setString(2, updateParameterName(values[0]));
                pstmt.setString(3, values[1]);
                pstmt.execute();
            }
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // old named parameters are replaced by numeric ids
    private String updateParameterName(String name) {
        // replaceAll treats its first argument as a regular expression and replaces it anywhere in
        // the name, not only on a whole-name match. These patterns contain no special characters,
        // so they match literally.
        name = name.replaceAll("use_verified_by_visa", "1");
        name = name.replaceAll("use_visa_electron", "2");
        return name;
    }

    private String getOldParameters(String paymentID) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String oldParameters = null;
        try {
            pstmt = con.prepareStatement("select Parameters from Payment where id = ?");
            pstmt.setString(1, paymentID);
            rs = pstmt.executeQuery();
            // Only the first matching row is used. With no matching row the result stays null.
            if (rs.next()) {
               oldParameters = rs.getString("Parameters");
            }
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
        assert oldParameters != null;
        return oldParameters;
    }

	public static void main(String[] args) {
    }
}
