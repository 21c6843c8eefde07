/*
 * Abstract base whose constructor accepts a DAO factory but keeps nothing.
 */
package jalnotia.workspace.domain;

import jalnotia.workspace.data.WorkspaceDAOFactory;

public abstract class Manager {
	public Manager(WorkspaceDAOFactory daoFactory) {
	}
}
