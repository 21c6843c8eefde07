/*
 * Converts the values of a dbunit data set to BigDecimal before they are bound to a statement, and
 * reads NUMBER columns back as BigDecimal. typeCast is the one conversion point: setSqlValue sends
 * every value through it, so a write accepts exactly the inputs a cast accepts.
 */
package jalnotia.workspace.admintools.database.oracle;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dbunit.dataset.ITable;
import org.dbunit.dataset.datatype.AbstractDataType;
import org.dbunit.dataset.datatype.TypeCastException;

/**
 * dbunit data type for Oracle NUMBER columns. Oracle has no boolean type, so the data dump's
 * boolean values ("true"/"false") go into NUMBER columns as 1 and 0; everything else is read as a
 * BigDecimal.
 */
public class OracleNumberDataType extends AbstractDataType {

    private static final BigDecimal TRUE = new BigDecimal(1);
    private static final BigDecimal FALSE = new BigDecimal(0);

    public OracleNumberDataType(String name, int sqlType) {
        super(name, sqlType, BigDecimal.class, true);
    }

    public Object typeCast(Object value) throws TypeCastException {
        if (value == null || value == ITable.NO_VALUE) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? TRUE : FALSE;
        }
        // Strings and any other objects go through toString; trimming lets " 12.5 " parse, and the
        // boolean words match in any case, so "TRUE" becomes 1.
        String s = value.toString().trim();
        if (s.equalsIgnoreCase("true")) {
            return TRUE;
        }
        if (s.equalsIgnoreCase("false")) {
            return FALSE;
        }
        // A text that is neither a boolean word nor a decimal, such as "abc", ends as a
        // TypeCastException carrying the original value and the parse error.
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new TypeCastException(value, this, e);
        }
    }

    public Object getSqlValue(int column, ResultSet resultSet) throws SQLException, TypeCastException {
        BigDecimal value = resultSet.getBigDecimal(column);
        // A SQL NULL reads as null whichever way the driver reports it, as a null reference or
        // through wasNull.
        if (value == null || resultSet.wasNull()) {
            return null;
        }
        return value;
    }

    /**
     * An unparsable value throws in typeCast before the statement is touched.
     */
    public void setSqlValue(Object value, int column, PreparedStatement statement) throws SQLException, TypeCastException {
        statement.setBigDecimal(column, (BigDecimal) typeCast(value));
    }
}
