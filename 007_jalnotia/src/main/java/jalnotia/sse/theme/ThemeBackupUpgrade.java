package jalnotia.sse.theme;

/**
 * Common interface for all backup-upgrade classes.
 * Note that all fields in DTO might be unset, as this is restoring of older
 * backup.
 */
public interface ThemeBackupUpgrade
{
	/**
	 * No result is returned, so the upgrade's whole effect is what it leaves in dto.
	 */
	public void execute(DTO dto);

	/**
	 * Return the version the upgrade performed in execute method upgrades to.
	 */
	public long upgradesToVersion();

}
