/*
 * Maps themes to the Theme table, which stores a name and a price group, and assembles each theme
 * with its pages and settings through child DAOs that share the same transaction. Loading stamps
 * each theme with the current database version, the load time and the format VERSION, the
 * attributes ThemeBackup reads. Saving requires that format and writes the theme row, then its
 * children keyed by the theme's id. Deleting removes the children first, and update changes only
 * the name.
 */
package jalnotia.sse.theme;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.DataIntegrityException;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.workspace.admintools.AbstractDatabaseWorker;

public class ThemeDTODAO extends DTODAO {
	/**
	 * Format version of a loaded theme tree; save refuses any theme whose version attribute
	 * differs, and ThemeBackup's file suffix is built from it.
	 */
	public static final Long VERSION = 2L;
	
	/**
	 * Only the keys matter here, kept in insertion order (name, then priceGroup); each maps to
	 * null.
	 */
	private static final Map<String, Object> columns = new LinkedHashMap<String, Object>();
	private static final Logger logger = Logger.getLogger(ThemeDTODAO.class);
	private static final String primaryKey = "id";
	private static final String table = "Theme";
	
	private PageDTODAO pageDAO;
	private SettingDTODAO settingDAO;
	
	static {
		columns.put("name", null);
		columns.put("priceGroup", null);
	}
	
	public ThemeDTODAO(StatementFactory transaction) {
		super(transaction);
		setPageDAO(new PageDTODAO(transaction));
		setSettingDAO(new SettingDTODAO(transaction));
	}
	
	@Override
	public void delete(DTO theme) {
		// Child rows are removed by the theme's id before the theme row itself.
		getPageDAO().deleteByForeignKey(theme.getId());
		getSettingDAO().deleteByForeignKey(theme.getId());
		super.delete(theme);
	}
	
	@Override
	protected Map<String, Object> getColumns() {
		return Collections.unmodifiableMap(columns);
	}
	
	@Override
	protected String getForeignKey() {
		String msg = "The " + getTable() + " does not have a foreign key";
		logger.error(msg);
		throw new RuntimeException(msg);
	}
	
	/**
	 * Package-private so ThemeBackup can reach the element DAO through it.
	 */
	PageDTODAO getPageDAO() {
		return pageDAO;
	}

	@Override
	protected String getPrimaryKey() {
		return primaryKey;
	}
	
	private SettingDTODAO getSettingDAO() {
		return settingDAO;
	}

	@Override
	protected String getTable() {
		return table;
	}
	
	@Override
	protected boolean isTopLevel() {
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DTO> load() {
		List<DTO> themes = super.load();
		// Read once and given to every theme in the list.
		Long databaseVersion = AbstractDatabaseWorker.getCurrentVersion(getConnection());
		for (DTO theme : themes) {
			theme.setAttribute("databaseVersion", databaseVersion);
			theme.setAttribute("date", new Date());
			theme.setAttribute("version", VERSION);
			theme.setAttribute("pages", getPageDAO().loadByForeignKey(theme.getId()));
			theme.setAttribute("settings", getSettingDAO().loadByForeignKey(theme.getId()));
		}
		
		return themes;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public DTO load(Long id) {
		DTO theme = super.load(id);
		// Same attributes as load(), so a single theme can be backed up on its own.
		theme.setAttribute("databaseVersion", AbstractDatabaseWorker.getCurrentVersion(getConnection()));
		theme.setAttribute("date", new Date());
		theme.setAttribute("version", VERSION);
		theme.setAttribute("pages", getPageDAO().loadByForeignKey(theme.getId()));
		theme.setAttribute("settings", getSettingDAO().loadByForeignKey(theme.getId()));
		return theme;
	}
	
	@Override
	protected List<DTO> loadByForeignKey(Long foreignId) {
		String msg = "The " + getTable() + " does not have a foreign key";
		logger.error(msg);
		throw new RuntimeException(msg);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void save(DTO theme) {
		// Example: a theme loaded with version 2 passes; a tree stamped with another version is
		// rejected before anything is written.
		if(((Long) theme.getAttribute("version")).longValue() != VERSION.longValue()) {
			String msg = "The version of the Theme object is not supported: " + theme.getAttribute("version");
			logger.error(msg);
			throw new DataIntegrityException(msg);
		}
		
		super.save(theme);
		
		// Runs after super.save, so the id written into each child is the one the theme holds
		// after saving.
		List<DTO> pages = (List<DTO>) theme.getAttribute("pages");
		for(DTO page : pages) {
			page.setAttribute(getPageDAO().getForeignKey(), theme.getId());
			getPageDAO().save(page);
		}
		
		List<DTO> settings = (List<DTO>) theme.getAttribute("settings");
		for(DTO setting : settings) {
			setting.setAttribute(getSettingDAO().getForeignKey(), theme.getId());
			getSettingDAO().save(setting);
		}
	}
	
	private void setPageDAO(PageDTODAO pageDAO) {
		this.pageDAO = pageDAO;
	}
	
	private void setSettingDAO(SettingDTODAO settingDAO) {
		this.settingDAO = settingDAO;
	}

	/**
	 * Writes only the name column, matched on the id; ThemeBackup uses it to rename after a
	 * restore. A SQLException is rethrown as DataAccessException with the statement in the
	 * message.
	 */
	public void update(DTO theme) {
		List<Object> values = new LinkedList<Object>();
		values.add(theme.getAttribute("name"));
		values.add(theme.getId());
		PreparedStatement statement = getStatement("update " + getTable() + " set name = ? where " + getPrimaryKey() + " = ?", values);
		try {
			statement.execute();
		}catch(SQLException e) {
			String msg = "Statement failed to execute: " + statement;
			logger.error(msg, e);
			throw new DataAccessException(msg, e);
		}
	}
	
}
