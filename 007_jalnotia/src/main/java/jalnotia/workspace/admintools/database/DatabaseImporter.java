/*
 * Command-line tool that loads a DbUnit flat XML dataset into an existing database. Arguments
 * become JDBC parameters, DatabaseHandleFactory builds the handle, the named database is checked
 * for existence, and a DbUnit connection is opened on it. An Oracle protocol also gets a custom
 * data type factory. The XML is then applied with CLEAN_INSERT and the connection is closed in a
 * finally block. Setup failures print a message and exit with status 1, while an import failure is
 * rethrown as RuntimeException.
 */
package jalnotia.workspace.admintools.database;

import java.io.File;
import java.sql.SQLException;

import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.operation.DatabaseOperation;

import jalnotia.workspace.admintools.database.oracle.OracleWorkspaceDataTypeFactory;

public class DatabaseImporter {

    public static void main(String[] args) {

        // Fewer than six arguments prints usage and exits, and any arguments past the sixth are
        // ignored.
        if(args.length < 6) {
            System.err.println("Usage: java DatabaseImporter <jdbc protocol> <host> <user name> <password> <database name> <path to xml>");
            System.exit(1);
        }
        JDBCParametersContainer params = new JDBCParametersContainer();
        params.setProtocol(args[0]);
        params.setHost(args[1]);
        params.setUser(args[2]);
        // A single "-" stands for "no password" and is passed on as null.
        params.setPassword(args[3].equals("-") ? null : args[3]);

        String database = args[4];
        String xmlFilePath = args[5];
        execute(params, database, xmlFilePath);

     }

    private static void execute(JDBCParameters params, String database, String xmlFilePath) {

        DatabaseHandle db = null;
        try {
            db = DatabaseHandleFactory.create(params);
            if(!db.exists(database)) {
                System.err.println("ERROR: '" + database + "' not found!");
                System.exit(1);
            }
        } catch (UnsupportedDatabaseException e1) {
            System.err.println("ERROR: Unsupported database!");
            e1.printStackTrace(System.err);
            System.exit(1);
        } catch (DatabaseException e) {
            System.err.println("ERROR: Some database connection problem, see details:");
            e.printStackTrace(System.err);
            System.exit(1);
        }

        // This stays null only when the next step fails, and that path exits before connection is
        // used.
        IDatabaseConnection connection = null;
         try {
             connection = new DatabaseConnection(db.getConnection(database));
         } catch (Exception e1) {
                 e1.printStackTrace();
                 System.exit(1);
         }
         // Reuses the factory's "oracle" prefix test, so only Oracle connections get the custom
         // data type factory.
         if(params.getProtocol().startsWith("oracle")) {
             DatabaseConfig config = connection.getConfig();
             config.setProperty(DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
                     new OracleWorkspaceDataTypeFactory());
         }

 	    IDataSet dataSet = null;
 	    try {
            dataSet = new FlatXmlDataSet(new File(xmlFilePath));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        try {
            System.out.println("Starting to import data from '" + xmlFilePath + "' to '" + database + "' database");
            // CLEAN_INSERT first deletes all rows from every table named in the dataset, then
            // inserts the dataset rows.
            DatabaseOperation.CLEAN_INSERT.execute(connection, dataSet);
            System.out.println("Data import successfully completed.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    System.err.println("ERROR: Unable to close database connection!");
                    System.exit(1);
                }
            }
       }
     }
 }
