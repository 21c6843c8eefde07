package jalnotia.workspace.data.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.type.NullableType;
import org.hibernate.usertype.UserType;

/**
 * A Hibernate type for text columns that do not take NULL: a null value is stored as an empty
 * string, and a NULL read from the database comes back as an empty string.
 */
public abstract class NonNullUserType implements UserType {

	private static final String EMPTY = "";

	/** The Hibernate type that reads and writes the column. */
	public abstract NullableType getHibernateType();

	public int[] sqlTypes() {
		return new int[] { getHibernateType().sqlType() };
	}

	public Class returnedClass() {
		return getHibernateType().getReturnedClass();
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws SQLException {
		Object value = getHibernateType().nullSafeGet(resultSet, names[0]);
		return value == null ? EMPTY : value;
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index) throws SQLException {
		getHibernateType().nullSafeSet(statement, value == null ? EMPTY : value, index);
	}

	public boolean equals(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object x) {
		return x == null ? 0 : x.hashCode();
	}

	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}

}
