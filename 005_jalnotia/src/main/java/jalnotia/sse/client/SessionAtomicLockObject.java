package jalnotia.sse.client;

import java.io.Serializable;

/**
 * A unique atomic locking object that is stored in the session.
 */
public class SessionAtomicLockObject implements Serializable {
	/**
	 * Carries no fields. A fresh instance is stored under SESSION_ATOMIC_LOCK each time a
	 * SessionListener is bound, and it is Serializable so it persists with the session.
	 */
	private static final long serialVersionUID = -1208034203374434615L;

}
