package jalnotia.workspace.question.domain.question;

import org.apache.ecs.html.Select;
import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.util.ECSElementPrinter;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.RenderedInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Delivery method question.
 */
public class DeliveryMethodQuestion extends Question {
	private static final Logger logger = 
		Logger.getLogger(DeliveryMethodQuestion.class);
	
	public static final String NAME = "delivery_method";
	public static final Long TYPE_ID = Long.valueOf(11L);
	
	protected DeliveryMethodQuestion() {
	}
	
	public DeliveryMethodQuestion(String label) {
		super(label);
	}
	

	/**
	 * Builds the delivery select from the current database's delivery container and wraps its
	 * rendered HTML in a RenderedInput.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Input createInput(QuestionVersion version, 
			String value, ClientInfo clientInfo) {
		// Get plugin service locator
		PluginServiceLocator psl = 
			PluginServiceLocator.getInstance();
		
		// Get delivery container
		DeliveryContainer dContainer =
			psl.getDeliveryContainer(
				ManagerFactoryLocator.getManagerFactory().getDatabaseName());
		
		// Get the delivery select
		Select deliverySelect;
		
		try {
			// With client info, the select lists external delivery methods for that client's
			// baskets and customer. Without it, the select lists internal methods and passes no
			// basket or customer.
			if (clientInfo != null) {	
				// Get the Select with external delivery methods

				deliverySelect =
					dContainer.getExternalDeliveriesSelect(
						value, 
						ManagerFactoryLocator.getManagerFactory()
							.getDatabaseName(), 
						null, 
						null, 
						clientInfo.getBaskets(), 
						clientInfo.getCustomer());
			}
			else {
				// Get the Select with internal delivery methods
				deliverySelect =
					dContainer.getInternalDeliveriesSelect(
						value, 
						ManagerFactoryLocator.getManagerFactory()
							.getDatabaseName(), 
						null, 
						null, 
						null, 
						null);
			}
		}
		catch (Exception e) {
			// A failure in either branch aborts input creation with a RuntimeException that wraps
			// the cause.
			String msg = 
				"DeliveryContainer failed to get the Select " +
				"with external delivery methods";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		
		// Create Rendered input for the Select
		RenderedInput ri = new RenderedInput();
		// ri is filled in before the Select copies ri's HTML id below.
		ri.setId(getId());
		ri.setLabel(version.getLabel());
		ri.setName(getInputName());
		ri.setValue(value);
		
		// Give the Select the input's name and HTML id.
		deliverySelect.setName(getInputName());
		deliverySelect.setID(ri.getHtmlId());

		// Insert our rendered Select as an input string for
		// the rendered input	
		ri.setInputString(ECSElementPrinter.elementToString(deliverySelect));
			
		
		return ri;
	}
	
	/**
	 * Turns a submitted delivery method value into the method's name, using the same container as
	 * createInput.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String format(QuestionVersion version, 
			String[] values, ClientInfo clientInfo) {
		// Only pick the first one in array as value
		String value = (values != null && values.length != 0 ? values[0] : null);
		
		if (value == null) {
			return null;
		}
		
		// Get plugin service locator
		PluginServiceLocator psl = 
			PluginServiceLocator.getInstance();
		
		// Get delivery container
		DeliveryContainer dContainer =
			psl.getDeliveryContainer(
				ManagerFactoryLocator.getManagerFactory().getDatabaseName());
		
		// Get the delivery method for value
		DeliveryMethod dm;
		
		try {
			// Uses the same external/internal split as createInput, chosen by whether client info
			// is present.
			if (clientInfo != null) {	
				// Get the DeliveryMethod with external delivery methods

				dm =
					dContainer.resolveSelectedDeliveryMethod(
						value, 
						ManagerFactoryLocator.getManagerFactory()
							.getDatabaseName(), 
						null, 
						null, 
						clientInfo.getBaskets(), 
						clientInfo.getCustomer(),
						1);
			}
			else {
				// Get the DeliveryMethod with internal delivery methods
				dm = 
					dContainer.resolveSelectedDeliveryMethod(
						value, 
						ManagerFactoryLocator.getManagerFactory()
							.getDatabaseName(), 
						null, 
						null, 
						null, 
						null,
						0);
			}
		}
		catch (Exception e) {
			// A failure in either branch is logged and rethrown as a RuntimeException that wraps
			// the cause.
			String msg = 
				"Failed to get a DeliveryMethod from the DeliveryContainer";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		
		// A value that resolves to no delivery method formats as null rather than throwing.
		if (dm == null) {
			return null;
		}
		
		return dm.getName();
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#getInputTypeId()
	 */
	@Override
	public Long getInputTypeId() {
		return RenderedInput.TYPE_ID;
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Long getTypeId() {
		return TYPE_ID;
	}

	/**
	 * Flagged for orders, but not for customers or matching.
	 */
	@Override
	public boolean isCustomer() {
		return false;
	}
	
	@Override
	public boolean isOrder() {
		return true;
	}
	
	@Override
	public boolean isUsedInMatching() {
		return false;
	}

	@Override
	public void setTypeId(Long typeId) {
		// Only 11 is accepted. Other values are logged and rejected, and null throws
		// NullPointerException.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
