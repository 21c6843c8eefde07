package jalnotia.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jalnotia.sse.DBModel;

/**
 * Loads objects from the rows of one table, each made by the given extractor.
 */
public class DatabaseObjectLoader {

    private String table;
    private String idColumn;
    private String orderColumn;
    private DatabaseObjectExtractor extractor;

    public DatabaseObjectLoader(String table, String idColumn, String orderColumn,
            DatabaseObjectExtractor extractor) {
        this.table = table;
        this.idColumn = idColumn;
        this.orderColumn = orderColumn;
        this.extractor = extractor;
    }

    /**
     * Returns the object made from the first row (by the order column) whose id column has the
     * given value, or null if there is no such row.
     */
    public Object loadOne(int id, DBModel model) throws SQLException {
        Connection con = model.getConnection();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " WHERE "
                    + idColumn + " = ? ORDER BY " + orderColumn);
            try {
                ps.setInt(1, id);
                ResultSet rs = ps.executeQuery();
                return rs.next() ? extractor.extract(rs, model) : null;
            } finally {
                ps.close();
            }
        } finally {
            model.freeConnection(con);
        }
    }
}
