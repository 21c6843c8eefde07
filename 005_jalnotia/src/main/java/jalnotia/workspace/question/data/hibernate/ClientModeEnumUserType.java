package jalnotia.workspace.question.data.hibernate;

import jalnotia.data.hibernate.EnumUserType;
import jalnotia.workspace.question.domain.Question.ClientMode;

/**
 * Stores a Question's ClientMode as its constant name (HIDDEN, VISIBLE, MODIFIABLE), as the
 * question upgrade writes it.
 */
public class ClientModeEnumUserType extends EnumUserType<ClientMode> {

	public ClientModeEnumUserType() {
		super(ClientMode.class);
	}
}
