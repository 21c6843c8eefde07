package jalnotia.sse.client;

import java.sql.Connection;

/**
 * <p>Implement this interface to support custom currency exchanges. The implementation calculates and returns
 *  the exchanged amount for the given amount string in the correct format.
 */
public interface CurrencyProvider
{
    /**
     * Amounts go in and come out as strings, so the implementation owns both parsing and
     * formatting.
     */
    public String getValue(Connection c, String amountStringValue) throws Exception;
}
