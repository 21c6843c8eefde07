package jalnotia.workspace.system.data;

import jalnotia.data.DAO;
import jalnotia.workspace.system.domain.ShopData;

/**
 * Methods needed to interact with the Shop data
 * storage technology (databse,filesystem,etc.).
 *
 * @see ShopData
 */
public interface ShopDataDAO extends DAO<ShopData> {

}
