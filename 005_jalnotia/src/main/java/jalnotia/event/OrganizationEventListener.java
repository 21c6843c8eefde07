package jalnotia.event;

/**
 * Listener tied to one organization; event delivery and listened types come from
 * WorkspaceEventListener.
 */
public interface OrganizationEventListener extends WorkspaceEventListener {
	
	/**
	 * Returns the name of the organization the listener is listening for
	 */
	public String getOrganization();
}
