package jalnotia.workspace.webapp;

/**
 * Unchecked so any Throwable can be rethrown through filter signatures. The database stays null
 * until it is set.
 */
public class WorkspaceExceptionWrapper extends RuntimeException {

  private String database;

  public WorkspaceExceptionWrapper(Throwable cause) {
    super(cause);
  }

  /**
   * @return Returns the database.
   */
  public String getDatabase() {
    return this.database;
  }

  /**
   * @param database The database to set.
   */
  public void setDatabase(String database) {
    this.database = database;
  }


}
