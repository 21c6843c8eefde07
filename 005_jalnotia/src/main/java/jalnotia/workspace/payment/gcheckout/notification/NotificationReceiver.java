/*
 * Routes an incoming checkout message from a stream to the handler registered for its exact
 * notification class, and that handler applies it through the given Persister. Handlers must be
 * registered with addHandler before readMessage is called. readMessage converts the stream, checks
 * that the result is a Notification, looks up the handler and delegates to it. It throws
 * CannotHandleNotificationException when the message is unreadable, is not a notification, or has
 * no handler.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.message.GoogleCheckoutMessage;
import jalnotia.workspace.payment.gcheckout.message.MessageConverter;
import jalnotia.workspace.payment.gcheckout.message.MessageConverterFactory;
import jalnotia.workspace.payment.gcheckout.message.Notification;

public class NotificationReceiver {

	/**
	 * The map is keyed by exact runtime class, so a handler registered for a superclass is not
	 * found for an instance of a subclass.
	 */
	private Map<Class, NotificationHandler<? extends Notification>> notificationHandlers = 
		new HashMap<Class, NotificationHandler<? extends Notification>>();

	public void addHandler(NotificationHandler<? extends Notification> handler, Class<? extends Notification> forNotification) {
		// Registering a second handler for the same class replaces the first one.
		notificationHandlers.put(forNotification, handler);
	}

	private NotificationHandler<? extends Notification> getHandler(Class<? extends Notification> clazz) {
		return notificationHandlers.get(clazz);
	}


	public void readMessage(InputStream in, Persister pers) throws CannotHandleNotificationException, Exception {
		MessageConverter converter = MessageConverterFactory.getMessageConverter();
		GoogleCheckoutMessage message = converter.readMessage(in);
		if (message == null) {
			throw new CannotHandleNotificationException("Could not recognize message");
		} else if (message instanceof Notification){
			Notification notification = (Notification)message;
			// The raw type lets the notification be passed without a cast. Nothing checks that the
			// handler's type argument matches the class it was stored under.
			NotificationHandler handler = getHandler(notification.getClass());
			if (handler == null){
				throw new CannotHandleNotificationException("No handler for message " 
					+ notification.getClass().getName());
			} else {
				handler.handleNotification(notification, pers);
			}
		} else {
			throw new CannotHandleNotificationException("Message is not a Notification but a " + message.getClass().getName());
		}
	}


}
