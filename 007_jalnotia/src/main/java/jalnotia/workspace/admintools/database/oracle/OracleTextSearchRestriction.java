/*
 * A Hibernate criterion that renders an Oracle Text contains(column,?)>0 condition and binds the
 * search pattern as a parameter rather than inlining it. The constructor applies the MatchMode
 * once; e.g. MatchMode.START with "abc" stores "abc%". Hibernate then takes the SQL from
 * toSqlString and the single bound value from getTypedValues, and the one placeholder lines up
 * with the one value.
 */
package jalnotia.workspace.admintools.database.oracle;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.engine.TypedValue;

public class OracleTextSearchRestriction implements Criterion {
    private static final long serialVersionUID = 1L;

    private String propertyName;
    private String matchString;

    public OracleTextSearchRestriction(String propertyName, String textToSearch, MatchMode matchMode) {
        this.propertyName = propertyName;
        this.matchString = matchMode.toMatchString(textToSearch);
    }

    @Override
    public TypedValue[] getTypedValues(@SuppressWarnings("rawtypes") Criteria criteria, CriteriaQuery query) throws HibernateException {
        TypedValue[] typedValues = new TypedValue[1];
        // Types the pattern using the property's own mapping, so it binds like a value of that
        // column.
        typedValues[0] = query.getTypedValue(criteria, propertyName, matchString);
        return typedValues;
    }

    @Override
    public String toSqlString(@SuppressWarnings("rawtypes") Criteria criteria, CriteriaQuery query) throws HibernateException {
        String[] columns = query.getColumnsUsingProjection(criteria, propertyName);
        // contains() takes exactly one column, so composite properties are rejected instead of
        // rendering partial SQL.
        if (columns.length != 1) {
            throw new HibernateException("Oracle text search may only be used with single-column properties");
        }
        return "contains(" + columns[0] + ",?)>0";
    }

}
