/*
 * Pairs an organization's database name with its Version and reads the build number and URL
 * through that Version; LoginManager creates it without an ID.
 */
package jalnotia.workspace.admin.login.model;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.system.domain.Version;

public class Organization extends AbstractIdentifiable {
	
	private String database;
	
	private Version version;
	
	public Organization(Long id, String database, Version version) {
		super(id);
		setDatabase(database);
		setVersion(version);
	}
	
	public Organization(String database, Version version) {
		this(null,database,version);
	}
	
	/**
	 * The version must be non-null here and in getURL.
	 */
	public Long getBuild() {
		return getVersion().getBuild();
	}
	
	public String getURL() {
		return getVersion().getURL();
	}
	
	public String getDatabase() {
		return database;
	}
	
	public Version getVersion() {
		return version;
	}
	
	/**
	 * @param db database name attribute
	 */
	private void setDatabase(String db) {
		this.database = db;
	}
	
	private void setVersion(Version v) {
		this.version = v;
	}
	
	/**
	 * Returns only the database name, so it is null if none was given.
	 */
	public String toString() {
		return this.getDatabase();
	}
	
}
