/*
 * Maps AccessZone to a VARCHAR column, writing each constant's name in lower case and reading it
 * back upper-cased.
 */
package jalnotia.workspace.system.data.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import jalnotia.data.hibernate.EnumUserType;
import jalnotia.workspace.system.domain.AccessZone;

/**
 * Keeps track of the mapping between Java enum AccessZone
 * and database values.
 *
 */
public class AccessZoneEnumUserType extends EnumUserType<AccessZone> {

	public AccessZoneEnumUserType() {
		super(AccessZone.class);
	}
	
	public Object nullSafeGet(ResultSet resultSet, String[] names,
			Object owner) throws SQLException {
		String name = resultSet.getString(names[0]);

		AccessZone result = null;
		// wasNull reports on the getString just made, so a SQL NULL gives a null zone.
		if (!resultSet.wasNull()) {
			// A stored "payment" becomes PAYMENT, and a name matching no constant makes valueOf
			// throw IllegalArgumentException.
			result = AccessZone.valueOf(name.toUpperCase(Locale.ROOT));
		}

		return result;
	}

	public void nullSafeSet(PreparedStatement preparedStatement, Object value,
			int index) throws SQLException {

		if (null == value) {
			preparedStatement.setNull(index, Types.VARCHAR);
		} else {
			preparedStatement.setString(index,
					((Enum<?>)value).name().toLowerCase());
		}
	}
}
