package jalnotia.workspace.system.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.workspace.system.domain.Option;

/**
 * Storage access for Option entries, adding lookup by name and a full listing to the generic DAO.
 */
public interface OptionDAO extends DAO<Option> {
	
	/**
	 * Loads an Option from the database by name.
	 * @param optionName
	 * @return Option or null if no such Option exits
	 */
	public Option load(String optionName);
	
	
	/**
	 * Loads all the Options from the database
	 * @return List with the Options
	 */
	public List<Option> loadAll();

}
