/*
 * Groups the constants for PostgreSQL: the protocol name, the name of the operator database, and
 * absolute paths to the create and data dump scripts.
 */
package jalnotia.workspace.installer2.executable;

class DatabaseExecutablePostgreSQL {

    public static final String POSTGRESQL_PROTOCOL = "postgresql";

    public static final String WORKSPACE_OPERATOR_DATABASE = "workspaceoperator";
    /**
     * Create and data dumps come in pairs, one for the operator database and one for organization
     * databases.
     */
    public static final String WORKSPACE_CREATE_DUMP = "/jalnotia/workspace/admintools/create/operator_PostgreSQL.create_dump";
    public static final String ORGANIZATION_CREATE_DUMP = "/jalnotia/workspace/admintools/create/postgresql_schema.sql";
    public static final String WORKSPACE_DATA_DUMP = "/jalnotia/workspace/admintools/create/operator_PostgreSQL.data_dump";
    public static final String ORGANIZATION_DATA_DUMP = "/jalnotia/workspace/admintools/create/organization_PostgreSQL.data_dump";
}
