/*
 * Renders a Hibernate criteria "in" restriction as SQL. When a DatabaseHandle is given and the
 * property's first SQL type is CLOB, it wraps each column in that handle's to-string function.
 * toSqlString resolves columns and types through the CriteriaQuery and builds one placeholder
 * group per value. join, using stringWithFunction, renders the column list. The values are also
 * handed to the superclass constructor.
 */
package jalnotia.workspace.data.hibernate;

import java.sql.Types;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.InExpression;
import org.hibernate.type.Type;
import org.hibernate.util.StringHelper;

import jalnotia.workspace.admintools.database.DatabaseHandle;

public class CustomInExpression extends InExpression {
	
	private static Logger LOGGER = Logger.getLogger(CustomInExpression.class);
	private static final long serialVersionUID = 1626304777011950918L;

	private final String propertyName;
	private final Object[] values;
	
	private DatabaseHandle dHandle;
	

	public CustomInExpression(String propertyName, List<Object> values, DatabaseHandle dbHandle) {
        this(propertyName, values.toArray(), dbHandle);
    }
	
	public CustomInExpression(String propertyName, Object[] values, DatabaseHandle dbHandle) {
		super(propertyName, values);
		this.propertyName = propertyName;
		this.values = values;
		this.dHandle = dbHandle;
	}
	
	 public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery)
	        throws HibernateException {
		
	        final String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
	        final Type type = criteriaQuery.getTypeUsingProjection(criteria, propertyName);
	        final int[] sqlTypes = type.sqlTypes( criteriaQuery.getFactory() );
	        
	        // Placeholders for one value: with 2 columns, singleValueParam is "?, ?" and
	        // jointedParams is "(?, ?)"; 3 values then give params "(?, ?), (?, ?), (?, ?)". An
	        // empty values array yields the fragment "in ()".
	        final String singleValueParam = StringHelper.repeat("?, ", columns.length-1) + "?";
	        final String jointedParams = columns.length>1 ? '(' + singleValueParam + ')' : singleValueParam;
	        final String params = values.length>0 ? StringHelper.repeat( jointedParams + ", ", values.length - 1) + jointedParams : "";
	        // Only the first SQL type is checked, so every column of a multi-column property is
	        // either wrapped or none is.
	        final String cols = join(", ", columns, sqlTypes[0]);

	        
	        LOGGER.debug("in expression '" + (columns.length>1 ? '(' + cols + ')' : cols) + " in (" + params + ")'");
	        return (columns.length>1 ? '(' + cols + ')' : cols) + " in (" + params + ')';
	    }
	    
	    
	    private String join(String separator, String[] strings, int sqlType) {
	        
	    	final int length = strings.length;
	    	if (length == 0) return "";
	    	
	    	StringBuffer buf = new StringBuffer(length * strings[0].length())
	    			.append(stringWithFunction( strings[0], sqlType) );
	    	
	    	for (int i = 1; i < length; i++) {
	    		buf.append(separator)
	    		   .append(stringWithFunction(strings[i], sqlType));
	    	}
	    	return buf.toString();
	    }
	    
		private String stringWithFunction(String value, int sqlType) {
			// Without a handle, columns are never wrapped, whatever their type.
			if (dHandle == null) return value;
			if (sqlType == Types.CLOB) {
				return dHandle.getToStringFunction(value);
			}
			else return value;
		}
	
}
