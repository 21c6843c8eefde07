package jalnotia.sse.product;

import java.sql.Connection;

/**
 * Provider of HandlerObjects.
 * @see GroupHandler
 * @see ProductHandler
	*/
public class HandlerProvider
{

	/**
	 * Each call builds a new handler around the given connection. Nothing is cached here, and the
	 * caller keeps the connection.
	 */
	public static GroupHandler getGroupHandler(Connection con)
	{
		return new DefaultGroupHandler(con);
	}

	/** Creates a GroupHandler which only works within given organization of groups.
	* Possible to use for separating different user's product groups etc.
	*/
	public static GroupHandler getGroupHandler(Connection con, String organization)
	{
		// Handlers made with different organization strings work on separate sets of groups.
		return new DefaultGroupHandler(con, organization);
	}

	/** Creates a ProductHandler for the given organization.
	* Possible to use for separating different user's product groups etc.
	*/
	public static ProductHandler getProductHandler(Connection con, String organization)
	{
		// This creates a fresh handler on every call, sharing the caller's connection.
		return new DefaultProductHandler(con, organization);
	}

	public static ProductHandler getProductHandler(Connection con)
	{
		return new DefaultProductHandler(con);
	}

}
