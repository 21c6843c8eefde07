/*
 * Hibernate PostgreSQL dialect that makes native id generation use IdentityGenerator, so ids come
 * from identity columns.
 */
package jalnotia.workspace.admintools.database.postgresql;

import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.id.IdentityGenerator;

public class  CustomPostgreSQLDialect extends PostgreSQLDialect{
    public Class getNativeIdentifierGeneratorClass() {
        return IdentityGenerator.class;
    }
}
