package jalnotia.workspace.data.hibernate;

import java.sql.Types;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.SimpleExpression;

import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * Hibernate comparison restriction that, when the property's column is a CLOB and a database
 * handle is given, wraps the column in the handle's to-string function, like
 * CustomInExpression.
 */
public class CustomSimpleExpression extends SimpleExpression {

	private static final long serialVersionUID = 1L;

	private final String propertyName;

	private DatabaseHandle dHandle;

	protected CustomSimpleExpression(String propertyName, Object value, String op, DatabaseHandle dbHandle) {
		super(propertyName, value, op);
		this.propertyName = propertyName;
		this.dHandle = dbHandle;
	}

	/** The property is greater than or equal to the value. */
	public static CustomSimpleExpression ge(String propertyName, Object value, DatabaseHandle dbHandle) {
		return new CustomSimpleExpression(propertyName, value, ">=", dbHandle);
	}

	/** The property is less than or equal to the value. */
	public static CustomSimpleExpression le(String propertyName, Object value, DatabaseHandle dbHandle) {
		return new CustomSimpleExpression(propertyName, value, "<=", dbHandle);
	}

	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
		int[] sqlTypes = criteriaQuery.getTypeUsingProjection(criteria, propertyName).sqlTypes(criteriaQuery.getFactory());
		// For 2 columns: "(a>=? and b>=?)".
		StringBuffer fragment = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				fragment.append(" and ");
			}
			String column = columns[i];
			if (dHandle != null && sqlTypes[i] == Types.CLOB) {
				column = dHandle.getToStringFunction(column);
			}
			fragment.append(column).append(getOp()).append('?');
		}
		return columns.length > 1 ? '(' + fragment.toString() + ')' : fragment.toString();
	}

}
