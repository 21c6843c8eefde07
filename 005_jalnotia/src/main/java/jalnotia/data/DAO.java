package jalnotia.data;

import java.util.List;

import jalnotia.domain.Identifiable;

/**
 * Data Access Object for one type of <code>Identifiable</code> domain Objects.
 *
 * @param <T> the type of the Objects handled.
 */
public interface DAO<T extends Identifiable> {

    /**
     * @return every stored Object of this type.
     */
    List<T> load();

    /**
     * @param id the id of the Object.
     * @return the Object with the given id.
     */
    T load(Long id);

    /**
     * Stores a new Object or updates a stored one.
     */
    void save(T obj);

    void delete(T obj);

}
