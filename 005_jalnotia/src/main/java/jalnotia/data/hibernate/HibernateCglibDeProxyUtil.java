package jalnotia.data.hibernate;

import org.hibernate.proxy.HibernateProxy;

/**
 * Unwraps the Object behind a Hibernate proxy, so it can be cast to its real subclass.
 *
 * @param <T> the mapped type the proxy stands for.
 * @param <R> the type returned.
 */
public class HibernateCglibDeProxyUtil<T, R extends T> {

    /**
     * Initializes the proxy if needed. An Object that is not a proxy is returned as it is.
     *
     * @param object the Object, perhaps a proxy, or null.
     * @param type the mapped type the proxy stands for.
     * @return the real Object.
     */
    @SuppressWarnings("unchecked")
    public R deProxy(T object, Class<T> type) {
        if (object instanceof HibernateProxy) {
            return (R) type.cast(((HibernateProxy) object).getHibernateLazyInitializer().getImplementation());
        }
        return (R) object;
    }

}
