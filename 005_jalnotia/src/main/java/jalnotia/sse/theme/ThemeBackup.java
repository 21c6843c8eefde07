/*
 * Packs one theme's DTO tree into a zip with a single entry that holds the Java-serialized tree,
 * and restores it from such a zip. A backup is built either from a DAO load or from a stream. A
 * stream is unzipped into memory, deserialized through a class filter and brought up to date by
 * the registered upgrades in ascending target version. saveToDB replaces an existing theme with
 * the backup and pairs old and new page ids by list position, so that free-page links inside
 * elements can be repointed before the theme is renamed.
 */
package jalnotia.sse.theme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

import jalnotia.data.DAO;
import jalnotia.sse.client.ElementData;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19017_SettingsUniqueKey;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ThemeBackup implements Serializable {
	private static final Logger logger = Logger.getLogger(ThemeBackup.class);
	/**
	 * Evaluates to "WSS_THEME2" while VERSION is 2, so a theme named Blue gets the file name
	 * "Blue.WSS_THEME2".
	 */
	public static final String FILE_SUFFIX = "WSS_THEME" + ThemeDTODAO.VERSION;
	private static final String ZIP_NAME = "THEME_BACKUP";
	// The classes of a DTO tree as the theme DAOs load it; a backup holding any other class is refused
	private static final String BACKUP_CLASSES = "jalnotia.sse.theme.DTO;java.util.HashMap;java.util.Map$Entry;java.util.LinkedList;"
			+ "java.util.Date;java.lang.Number;java.lang.Long;java.lang.Integer;java.lang.Boolean;java.lang.String;!*";
	private static final List<ThemeBackupUpgrade> upgrades = new LinkedList<ThemeBackupUpgrade>();
	/**
	 * Orders upgrades by ascending upgradesToVersion, so the constructor applies them oldest
	 * first.
	 */
	private static final Comparator<ThemeBackupUpgrade> upgradeComparator = new Comparator<ThemeBackupUpgrade>() {
		public int compare(ThemeBackupUpgrade o1, ThemeBackupUpgrade o2) {
			return new Long(o1.upgradesToVersion() - o2.upgradesToVersion()).intValue();
		}
	};
	
	/**
	 * Writes all of in as one zip entry named ZIP_NAME; closing the zip stream finishes the
	 * archive and also closes out.
	 */
	private static void compressData(InputStream in, OutputStream out) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(out);
		try {
			zos.putNextEntry(new ZipEntry(ZIP_NAME));
			byte buf[] = new byte[1024];
			int len;
			while((len = in.read(buf)) > 0) {
				zos.write(buf, 0, len);
			}
			zos.closeEntry();
		}finally {
			zos.close();
		}
	}
	
	/**
	 * Copies only the first zip entry to out; with no entry out stays empty, and openBackup then
	 * fails while reading the serialization header.
	 */
	private static void decompressData(InputStream in, OutputStream out) throws IOException{
		ZipInputStream zis = new ZipInputStream(in);
		try {
			byte buf[] = new byte[1024];
			ZipEntry ze = zis.getNextEntry();
			if(ze != null) {
				int len;
				while ((len = zis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}finally {
			try {
				zis.close();
			} catch (IOException e) {
				logger.warn("Failed to close ZipInputStream: " + zis, e);
			}
		}
	}
	
	private static DTO openBackup(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in);
		// The filter must be set before readObject; a class outside BACKUP_CLASSES makes
		// readObject throw InvalidClassException.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(BACKUP_CLASSES));
		try {
			return (DTO)ois.readObject();
		} finally {
			try {
				ois.close();
			} catch (IOException e) {
				logger.warn("Failed to close ObjectInputStream: " + ois, e);
			}
		}
	}
	
	private static void saveBackup(OutputStream out, DTO backup) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		try {
			oos.writeObject(backup);
			oos.flush();
		}finally {
			oos.close();
		}
	}
	
	static {
		upgrades.add(new Upgrade_19017_SettingsUniqueKey());
		// Sorting here lets the constructor rely on ascending order, whatever order upgrades are
		// added in.
		Collections.sort(upgrades, upgradeComparator);
	}
	
	private DTO theme;
	private Long themeId;
	/**
	 * Old-to-new page id pairs filled by saveToDB; position i pairs the i-th page of the old theme
	 * with the i-th page of the saved one.
	 */
	private List<ImportFreePageIdRelation> pageIds = new LinkedList<ImportFreePageIdRelation>();
	
	
	public ThemeBackup(DAO<DTO> dao, Long themeId) {
		this.theme = dao.load(themeId);
		this.themeId = themeId;
	}
	
	/**
	 * Reads the whole stream into memory before deserializing; themeId is never set here, so
	 * getThemeId returns "null".
	 */
	public ThemeBackup(InputStream in) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream uncompressed = new ByteArrayOutputStream();
		ByteArrayInputStream bin;

		decompressData(in, uncompressed);
		bin = new ByteArrayInputStream(uncompressed.toByteArray());
		DTO theme = openBackup(bin);
		
		for (ThemeBackupUpgrade upgrade : upgrades) {
			// The version is reread on each pass because a run upgrade raises it; a missing
			// version counts as 0, so every upgrade runs. Example: a backup at 5 with upgrades
			// targeting 3 and 8 skips the first, runs the second and is then marked 8.
			Long version = (Long) theme.getAttribute("databaseVersion");
			if(version == null) {
				version = 0L;
			}
			if( version < upgrade.upgradesToVersion()) {
				upgrade.execute(theme);
				theme.setAttribute("databaseVersion", upgrade.upgradesToVersion());
			}
		}
		
		this.theme = theme;
	}
	
	private void addPageId(Long pageId, int index) {
		ImportFreePageIdRelation thisPageId = null;
		// storePageIds passes indexes 0, 1, 2 in order, so index never exceeds the size: the first
		// pass appends new relations and the second pass sets their new id by position.
		if (index < pageIds.size()) {	
			thisPageId = pageIds.remove(index);
			thisPageId.setNewPageId(pageId);
		}
		else {
			thisPageId = new ImportFreePageIdRelation(pageId);
		}
		pageIds.add(index, thisPageId);
	}
	
	public Date getCreationTime(){
		// When the theme came from ThemeDTODAO.load, this is the moment it was loaded.
		return (Date) theme.getAttribute("date");
	}
	
	public String getFileName() {
		return getName() + "." + FILE_SUFFIX;
	}
	
	/**
	 * Serializes and zips the whole theme in memory only to count the compressed bytes, the same
	 * bytes saveToStream writes.
	 */
	public int getFileSize() throws Exception {
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		ByteArrayOutputStream uncompressed = new ByteArrayOutputStream();

		saveBackup(uncompressed, theme);
		compressData(new ByteArrayInputStream(uncompressed.toByteArray()), compressed);
		
		return compressed.size();
	}
	
	public String getName() {
		return (String) theme.getAttribute("name");
	}
	
	public String getThemeId() {
		return "" + themeId;
	}
	
	public void saveToDB(ThemeDTODAO dao, Long themeId) {
		if (themeId < 1) {
			throw new IllegalArgumentException("Theme parameter cannot be less than 1.");
		}

		DTO oldTheme = dao.load(themeId);
		Object oldName = oldTheme.getAttribute("name");
		Object newName = theme.getAttribute("name");
		// The backup takes over the old theme's name and id, and so its place; its own name is
		// applied by the loop below.
		theme.setAttribute("name", oldName);
		theme.setId(themeId);
		// Old page ids must be recorded before delete removes those pages.
		storePageIds(oldTheme);
		dao.delete(oldTheme);
		dao.save(theme);
		// Runs after save so it reads the ids the saved pages then carry, which completes each
		// pair.
		storePageIds(theme);
		updateFreePageId(theme, dao);
		String changedName = newName.toString();
		ThemeManager theManager = ManagerFactoryLocator.getManagerFactory().getThemeManager(); 
		// Rename to the backup's name, adding a numeric suffix while that name is taken
		for (int i = 1; i < 18; i++) {
			// A name is accepted if it is the old name or no theme has it; newName, then newName_1
			// to newName_16 are tried, and if all are taken the theme keeps the old name.
			if (changedName.equals(oldName) || theManager.getTheme(changedName) == null) {
				theme.setAttribute("name", changedName);
				dao.update(theme);
				break;
			}
			changedName = newName + "_" + i;
		}
	}
	
	/**
	 * out is closed when this returns, because closing the zip stream closes it.
	 */
	public void saveToStream(OutputStream out) throws Exception {
		ByteArrayOutputStream uncompressed = new ByteArrayOutputStream();

		saveBackup(uncompressed, theme);
		compressData(new ByteArrayInputStream(uncompressed.toByteArray()), out);
	}
	
	@SuppressWarnings("unchecked")
	private void storePageIds(DTO thisTheme) {
		List<DTO> pages = (List<DTO>) thisTheme.getAttribute("pages");
		int index = 0;
		for (DTO page : pages) {
			addPageId(page.getId(), index);
			index++;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateFreePageId(DTO newTheme, ThemeDTODAO dao) {
		List<DTO> pages = (List<DTO>) newTheme.getAttribute("pages");
		for (DTO page : pages) {
			List<DTO> elements = (List<DTO>) page.getAttribute("elements");
			for (DTO item : elements) {
				// Only free-page link elements are touched: TypeID must parse to MOD_LINK_ELEMENT
				// and CustomerData must read as FREEPAGE_LINK.
				if (new Integer(item.getAttribute("TypeID").toString().trim()).intValue() == ElementData.MOD_LINK_ELEMENT) {
					if (String.valueOf(ElementData.FREEPAGE_LINK).equals(String.valueOf(item.getAttribute("CustomerData")))) {
						// The second ¤¤-separated part of the text holds a page id; point it to the new page
						String text = (String) item.getAttribute("Text");
						// split drops trailing empty parts, so a text ending in the separator
						// loses it when rejoined.
						String[] texts = text.split("¤¤");
						if (texts.length > 1) {
							for (ImportFreePageIdRelation pageId : pageIds) {
								// Example: with the pair 12 → 40, text "A¤¤12¤¤B" becomes
								// "A¤¤40¤¤B"; the element is deleted and saved again with the new
								// text.
								if (new Integer(texts[1]).intValue() == pageId.getOldPageId().longValue()) {
									dao.getPageDAO().getElementDAO().delete(item);
									texts[1] = pageId.getNewPageId().toString();
									int index = 1;
									StringBuilder tempText = new StringBuilder();
									for (String t : texts) {
										tempText.append(t);
										// The separator goes only between parts, so none trails.
										if (index < texts.length) {
											tempText.append("¤¤");
										}
										index++;
									}
									item.setAttribute("Text", tempText.toString());
									dao.getPageDAO().getElementDAO().save(item);
								}
							}
						}
					}
				}
			}
		}
	}
}
