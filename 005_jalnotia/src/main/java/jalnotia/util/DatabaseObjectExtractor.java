package jalnotia.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import jalnotia.sse.DBModel;

/**
 * Makes an object from the current row of a result set.
 */
public interface DatabaseObjectExtractor {

    public Object extract(ResultSet rs, DBModel model) throws SQLException;
}
