/*
 * Stores Element records in the Elements table over JDBC and turns result rows back into Element
 * objects. It supplies the SQL and bound values that the JDBCDAO base class needs for insert,
 * update, delete and the two selects. Each statement builder passes its values to getStatement in
 * the same order as the placeholders in its SQL. The StatementFactory given to the constructor is
 * handed straight to the base class.
 */
package jalnotia.sse.web.admin.appearance.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.jdbc.JDBCDAO;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.sse.web.admin.appearance.data.model.Element;

public class ElementJDBCDAO extends JDBCDAO<Element> implements ElementDAO {

    private static final Logger logger = Logger.getLogger(ElementJDBCDAO.class);

    /**
     * The insert names only the Text column, so the element's ID is not part of the bound values.
     */
    private static final String insert = "insert into Elements (Text) values (?)";
    private static final String delete = "delete from Elements Where ID =  ?";
    /**
     * Placeholder order is Text then ID, and getUpdateStatement adds its values in that same
     * order.
     */
    private static final String update = "update Elements set Text = ? where ID = ?";
    private static final String select = "select * from Elements";
    private static final String selectById = "select * from Elements where ID = ?";

    public ElementJDBCDAO(StatementFactory transaction) {
        super(transaction);
    }

    @Override
    protected List<Element> createObjects(ResultSet resultSet) {
        // Reads every remaining row and takes ID and Text by column name; an empty result set
        // gives an empty list. A SQLException is logged and rethrown as the unchecked
        // DataAccessException.
        List<Element> result = new LinkedList<Element>();
        try {
            while (resultSet.next()) {
                String text = resultSet.getString("Text");
                Element element = new Element();
                element.setId(resultSet.getLong("ID"));
                element.setText(text);
                result.add(element);
            }
        } catch (SQLException e) {
            String msg = "Failed to get data from JDBC ResultSet";
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
        return result;
    }

    @Override
    protected String getDeleteStatementString() {
        // For delete only the SQL text is returned, while the other hooks build the statement
        // here.
        return delete;
    }

    @Override
    protected PreparedStatement getInsertStatement(Element obj) {
        List<Object> values = new LinkedList<Object>();
        values.add(obj.getText());
        return getStatement(insert, values);
    }

    @Override
    protected PreparedStatement getSelectStatement() {
        // The value list is empty because the full-table select has no placeholders.
        return getStatement(select, new LinkedList<Object>());
    }

    @Override
    protected PreparedStatement getSelectStatement(Long id) {
        List<Object> values = new LinkedList<Object>();
        values.add(id);
        return getStatement(selectById, values);
    }

    @Override
    protected PreparedStatement getUpdateStatement(Element obj) {
        List<Object> values = new LinkedList<Object>();
        values.add(obj.getText());
        values.add(obj.getId());
        return getStatement(update, values);
    }
}
