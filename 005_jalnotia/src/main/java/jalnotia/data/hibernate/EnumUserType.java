/*
 * Maps an enum property to a single VARCHAR column for Hibernate. Reading turns the column text
 * into the constant of the class given to the constructor, and writing stores the constant's name.
 * Enum constants are immutable singletons, so equality is identity and copy, cache and merge hand
 * back the same object.
 */
package jalnotia.data.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.usertype.UserType;

/**
 * Hibernate type storing a Java enum as the name of its constant in a VARCHAR column.
 *
 * @param <E> the enum type.
 */
public class EnumUserType<E extends Enum<E>> implements UserType {

    private Class<E> type;

    public EnumUserType(Class<E> type) {
        this.type = type;
    }

    public int[] sqlTypes() {
        return new int[] { Types.VARCHAR };
    }

    public Class returnedClass() {
        return type;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws SQLException {
        String name = resultSet.getString(names[0]);
        // wasNull is checked after getString so that SQL NULL yields null instead of reaching
        // valueOf. A stored name with no matching constant makes Enum.valueOf throw
        // IllegalArgumentException.
        return resultSet.wasNull() ? null : Enum.valueOf(type, name);
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws SQLException {
        if (value == null) {
            preparedStatement.setNull(index, Types.VARCHAR);
        } else {
            // The name is stored, not the ordinal, so reordering constants keeps existing rows
            // readable but renaming one does not.
            preparedStatement.setString(index, ((Enum<?>) value).name());
        }
    }

    public boolean equals(Object x, Object y) {
        return x == y;
    }

    public int hashCode(Object x) {
        return x.hashCode();
    }

    public Object deepCopy(Object value) {
        return value;
    }

    public boolean isMutable() {
        return false;
    }

    public Serializable disassemble(Object value) {
        // Every enum implements Serializable, so this cast succeeds for any enum constant or null.
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) {
        return original;
    }

}
