/*
 * Exports the results of an HQL query as XML in batches of at most max rows. init starts a lazy
 * query iterator on the session that ExportIterator opened. Each call to next pulls up to max
 * rows, wraps customers in an adapter, and marshals the batch under a "result" root. It then
 * evicts the loaded entities so the session does not keep every object it has passed. When the
 * query is exhausted, next returns null.
 */
package jalnotia.openinterface;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

import jalnotia.openinterface.customers.adapters.CustomerAdapter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.xml.binding.Marshaller;

public class HQLExportIterator extends ExportIterator {

    private String hql;
    private Iterator iterator;
    private Marshaller allMarshaller;
    private Session session;

    public HQLExportIterator(String database, long timeOut, String hql) throws Exception {
        super(database, timeOut);
        this.hql = hql;
        XMLMappings mappings = XMLMappings.getInstance();
        allMarshaller = new Marshaller(mappings.getAllMappings());
        allMarshaller.setMarshalSubclasses(true);
    }

    /**
     * The session is kept so next can evict entities from it after each batch.
     */
    protected void init(Session session) {
        this.session = session;
        Query query = session.createQuery(hql);
        iterator = query.iterate();
    }

    /**
     * With max 100 and 250 rows, successive calls return 100, 100 and 50 records, then null.
     */
    protected ExportResult next(int max) throws Exception {
        if (!iterator.hasNext()) {
            return null;
        }
        List<Object> nextRecords = new LinkedList<Object>();
        List<Object> loaded = new LinkedList<Object>();
        int actuallyExported = 0;
        while (actuallyExported < max && iterator.hasNext()) {
            Object obj = iterator.next();
            obj = processObject(obj,loaded);
            
            
            nextRecords.add(obj);
            actuallyExported++;
        }
        StringWriter strWriter = new StringWriter();
        
        allMarshaller.marshal( nextRecords.iterator(), "result", null, strWriter, null, true);    

        ExportResult result = new ExportResult();
        result.setXml(strWriter.toString());
        result.setResultSize(actuallyExported);
        result.setLastUpdateLogId(null);
        
        // detach the loaded objects from the session
        for (Object obj : loaded) {
            session.evict(obj);
        }
        
        return result;
    }

    /**
     * Projection rows arrive as arrays and are processed one element at a time, in place. Anything
     * other than a collection or a simple value is recorded for eviction. A Customer is recorded
     * before it is wrapped, so the entity, not the adapter, gets evicted.
     */
    private Object processObject(Object obj, List<Object> loaded) {
        if (obj == null) {
            return null;
        }
        if (obj.getClass().isArray()) {
            Object[] array = (Object[])obj;
            for (int i=0;i<array.length;i++) {
                array[i] = processObject(array[i], loaded);
            }
        }
        else {
            if (!(obj instanceof Collection) &&
                    !(obj instanceof String) &&
                    !(obj instanceof Number) &&
                    !(obj instanceof Boolean) &&
                    !(obj instanceof Byte) &&
                    !(obj instanceof Date)) {
                loaded.add(obj);
            }

            // customers are exported wrapped in a CustomerAdapter
            if (obj instanceof Customer) {
                obj = new CustomerAdapter((Customer)obj);
            }
        }
        return obj;
    }
}
