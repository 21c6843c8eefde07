/*
 * Builds a DataSourceFactory and closes one that is handed back.
 */
package jalnotia.workspace.data;

public interface DataSourceFactoryBuilder {
	public DataSourceFactory buildDataSourceFactory();
	public void closeDataSourceFactory(DataSourceFactory dsf);
}
