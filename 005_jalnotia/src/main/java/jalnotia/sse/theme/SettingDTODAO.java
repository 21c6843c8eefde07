/*
 * Maps theme settings in the Settings table, keyed by ID and tied to a theme through the Theme
 * column, with no child tables; reading, inserting and deleting are all inherited.
 */
package jalnotia.sse.theme;

import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.data.jdbc.StatementFactory;

public class SettingDTODAO extends DTODAO {

	private static final Map<String, Object> columns = new LinkedHashMap<String, Object>();
	private static final String foreignKey = "Theme";
	private static final String primaryKey = "ID";
	private static final String table = "Settings";

	static {
		// When an attribute is unset, Name is inserted as null and Info and Value as "".
		columns.put("Name", null);
		columns.put("Info", "");
		columns.put("Value", "");
	}

	public SettingDTODAO(StatementFactory transaction) {
		super(transaction);
	}

	@Override
	protected Map<String, Object> getColumns() {
		return java.util.Collections.unmodifiableMap(columns);
	}

	@Override
	protected String getForeignKey() {
		return foreignKey;
	}

	@Override
	protected String getPrimaryKey() {
		return primaryKey;
	}

	@Override
	protected String getTable() {
		return table;
	}
}
