package jalnotia.workspace.data.hibernate;

import org.hibernate.Hibernate;
import org.hibernate.type.NullableType;

/**
 * A Hibernate type for Java type String with non-null restriction.
 */
public class NonNullStringUserType extends NonNullUserType {
	
	/** The Hibernate type. */
	@Override
	public NullableType getHibernateType() {
		// Supplies Hibernate's string type to the superclass.
		return Hibernate.STRING;
	}
	
}
