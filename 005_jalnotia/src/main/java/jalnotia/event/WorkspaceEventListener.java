package jalnotia.event;

/**
 * This interface should be implemented by classes that wish
 * to receive workspace events.
 * @see Event
 */
public interface WorkspaceEventListener {

	/**
	 * Called by the event service to deliver an event.
	 * @param event
	 * @throws UnsupportedEventException if event is of type Event but the listener doesn't support it
	 * @throws Exception something went wrong while processing the event. The exception
	 * can be any kind of exception.
	 */
	public void event(Event event) throws UnsupportedEventException, Exception;
	
	/**
	 * Returns a list of event types (classes derived from Event) that the listener
	 * is interested in
	 */
	public Class[] getListenedEventTypes();
	
}
