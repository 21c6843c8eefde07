/*
 * Tells DbUnit which DataType to use for each JDBC type code of an Oracle column. DECIMAL and
 * NUMERIC go to two shared instances, and every other code falls back to the stock Oracle factory.
 */
package jalnotia.workspace.admintools.database.oracle;

import java.sql.Types;

import org.dbunit.dataset.datatype.DataType;
import org.dbunit.dataset.datatype.DataTypeException;
import org.dbunit.ext.oracle.OracleDataTypeFactory;

/**
 * Extension of OracleDataTypeFactory class that maps DECIMAL and NUMERIC columns to OracleNumberDataType.
 */
public class OracleWorkspaceDataTypeFactory extends OracleDataTypeFactory {
    /**
     * One shared instance per type code, returned for every matching column.
     */
    public static final DataType ORACLE_DECIMAL = new OracleNumberDataType("DECIMAL", Types.DECIMAL);
    public static final DataType ORACLE_NUMERIC = new OracleNumberDataType("NUMERIC", Types.NUMERIC);

    /**
     * Dispatch uses only the numeric sqlType; sqlTypeName matters only in the fallback call.
     */
    public DataType createDataType(int sqlType, String sqlTypeName) throws DataTypeException {
        if (sqlType == Types.DECIMAL) {
            return ORACLE_DECIMAL;
        } else if (sqlType == Types.NUMERIC) {
            return ORACLE_NUMERIC;
        } else {
            return super.createDataType(sqlType, sqlTypeName);
        }
    }
}
