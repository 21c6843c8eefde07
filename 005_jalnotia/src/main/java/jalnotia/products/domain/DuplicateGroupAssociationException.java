package jalnotia.products.domain;

/**
 * 
 * Exception signalling that there's attempt to create multiple associations between certain product and certain group.
 * 
 */
public class DuplicateGroupAssociationException extends Exception {


	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -727596720382492540L;

	public DuplicateGroupAssociationException(String message) {
		super(message);
	}

}
