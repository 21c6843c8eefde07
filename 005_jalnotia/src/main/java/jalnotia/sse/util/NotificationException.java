package jalnotia.sse.util;

/**
 * Carries a Notification that is shown to the customer instead of the requested content.
 */
public class NotificationException extends Exception {

    private Notification notification;

    public NotificationException(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
