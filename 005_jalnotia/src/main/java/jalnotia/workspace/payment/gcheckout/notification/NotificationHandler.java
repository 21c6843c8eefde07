/*
 * One method handles a Notification subtype T, with the Persister supplying sessions and the
 * database.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.message.Notification;

public interface NotificationHandler<T extends Notification> {

	void handleNotification(T notification, Persister pers) throws Exception;
}
