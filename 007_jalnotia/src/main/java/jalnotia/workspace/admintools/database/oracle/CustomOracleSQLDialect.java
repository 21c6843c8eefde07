package jalnotia.workspace.admintools.database.oracle;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.id.IdentityGenerator;

/** 
 * <p>
 * Custom extension of Hibernate's Oracle10gDialect, which returns IdentityGenerator as the native identifier generator
 * class.
 * </p>
 * <p>
 * Oracle Dialect is needed when WS is run in Oracle mode.
 * </p>
 */
public class CustomOracleSQLDialect extends Oracle10gDialect {

    /**
     * IdentityGenerator makes Hibernate insert without an id and then read it back with
     * getIdentitySelectString, instead of using a sequence generator.
     */
    @SuppressWarnings("unchecked")
    public Class getNativeIdentifierGeneratorClass() {
        return IdentityGenerator.class;
    }

    /**
     * Makes Hibernate use our getIdentity* methods.
     */
    public boolean supportsIdentityColumns() {
        return true;
    }

    /**
     * Returns database's sequence select string which will return the current value of the sequence.
     * 
     * @param table table to which the sequence belongs.
     * @param pk Unused.
     * @param columnType Unused.
     */
    public String getIdentitySelectString(String table, String pk, int columnType) {
        // For table "orders" this gives "select orders_seq.currval from dual". Oracle only allows
        // currval after nextval of that sequence has run in the same session.
        return new StringBuffer().append("select ").append(table).append("_seq.currval ").append("from dual").toString();
    }

    /**
     * Overrides Oracle10gDialect implementation and returns a plain number column definition without an identity
     * generation clause.
     */
    public String getIdentityColumnString(int columnType) {
        // BIGINT maps to number(19) and every other type to number(19, 0). Neither includes an
        // identity clause.
        return columnType == Types.BIGINT ? "number(19) not null" : "number(19, 0) not null";
    }
}
