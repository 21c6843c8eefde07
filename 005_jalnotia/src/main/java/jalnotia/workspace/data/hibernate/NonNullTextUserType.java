package jalnotia.workspace.data.hibernate;

import org.hibernate.Hibernate;
import org.hibernate.type.NullableType;

/**
 * A Hibernate type for Java type TEXT with non-null restriction.
 */
public class NonNullTextUserType extends NonNullUserType {
	
	/** The Hibernate type. */
	@Override
	public NullableType getHibernateType() {
		// Supplies Hibernate's text type to the superclass.
		return Hibernate.TEXT;
	}
	
}
