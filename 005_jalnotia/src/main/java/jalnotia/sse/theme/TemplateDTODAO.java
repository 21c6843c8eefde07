/*
 * Maps product list templates in ProductListTemplates, a table with no primary key whose rows
 * reach an element only through ElementID. Because getPrimaryKey throws, createObjects is
 * overridden to read the columns without an id. Inherited calls that build SQL from the primary
 * key, such as getSelectStatement(Long) and getDeleteStatementString, fail, so rows are removed
 * through deleteByForeignKey instead.
 */
package jalnotia.sse.theme;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.sse.SQL;

public class TemplateDTODAO extends DTODAO {

	/**
	 * Defaults fill unset attributes on insert, numbers included, such as GroupSize 1,
	 * QuantityFieldSize 3 and ProductsPerPage 10; PromotionCriteria defaults to "1", which
	 * ElementDTODAO relies on when it nulls a blank value.
	 */
	private static final Map<String, Object> columns = new LinkedHashMap<String, Object>();
	private static final String foreignKey = "ElementID";
	private static final Logger logger = Logger.getLogger(TemplateDTODAO.class);
	private static final String table = "ProductListTemplates";

	static {
		columns.put("StartHTML", "");
		columns.put("ProductHTML", "");
		columns.put("EndHTML", "");
		columns.put("GroupingHTML", "");
		columns.put("GroupSize", 1);
		columns.put("ProductPageLinkText", "");
		columns.put("AddButtonURL", "");
		columns.put("QuantityFieldSize", 3);
		columns.put("ProductPromotionGroupID", null);
		columns.put("NameMaxLength", 0);
		columns.put("NameLink", 0);
		columns.put("UsePaging", 0);
		columns.put("ProductsPerPage", 10);
		columns.put("NextPageLinkText", "");
		columns.put("PrevPageLinkText", "");
		columns.put("SaveButton", "");
		columns.put("RestoreButton", "");
		columns.put("UpdateButton", "");
		columns.put("DeleteItemButton", "");
		columns.put("DeleteAllButton", "");
		columns.put("OrderStatusSelector", null);
		columns.put("PictureLink", 0);
		columns.put("IdLink", 0);
		columns.put("ErrorHTML", "");
		columns.put("PromotionCriteria", "1");
		columns.put("SearchQuery", "");
		columns.put("DescriptionMaxLength", 0);
		columns.put("AddAllButton", "");
		columns.put("OrderButton", "");
		columns.put("AddItemButton", "");
		columns.put("UpdateItemButton", "");
		columns.put("AddToWishlistButton", "");
		columns.put("AddAllWishlistButton", "");
		columns.put("AddWishlistButtonURL", "");
	}

	public TemplateDTODAO(StatementFactory transaction) {
		super(transaction);
	}


	@Override
	protected java.util.List<DTO> createObjects(java.sql.ResultSet resultSet) {

		java.util.List<DTO> result = new java.util.LinkedList<DTO>();

		try {

			while (resultSet.next()) {

				// DTOs built here carry no id, so a loaded template cannot be deleted or reloaded
				// by itself.
				DTO object = new DTO();

				for (String attribute : getColumns().keySet()) {
					object.setAttribute(attribute, SQL.getMaterializedObject(resultSet, attribute));
				}

				result.add(object);
			}

			return result;

		} catch (SQLException e) {
			String msg = "Failed to get data from ResultSet";
			logger.error(msg, e);
			throw new DataAccessException(msg, e);
		}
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
		// Throws on every call, so any path that needs the primary key stops with this message.
		String msg = "The " + getTable() + " does not have a primary key";
		logger.error(msg);
		throw new RuntimeException(msg);
	}

	@Override
	protected String getTable() {
		return table;
	}
}
