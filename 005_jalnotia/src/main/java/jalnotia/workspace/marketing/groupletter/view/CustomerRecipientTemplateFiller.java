/*
 * Fills letter templates with one customer's data through a CustomerValueSource bound to that
 * customer and given a fresh CurrencyFormat at construction. fillTemplate replaces customer tags
 * in a whole template, and getValue resolves a single variable from the same source, letting its
 * exceptions through.
 */
package jalnotia.workspace.marketing.groupletter.view;

import jalnotia.tools.template.Template;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.view.util.TemplateFiller;

public class CustomerRecipientTemplateFiller extends TemplateFiller {
	
	private Customer customer;

	private CustomerValueSource valueSource;
	
	public CustomerRecipientTemplateFiller(Customer customer) {
		setCustomer(customer);
		
		// This local shadows the field; the field is set only through setValueSource below.
		CustomerValueSource valueSource = new CustomerValueSource(new CurrencyFormat());
		valueSource.setCustomer(getCustomer());
		 
		setValueSource(valueSource);
	}
	
	@Override
	public void fillTemplate(Template t) {
		getValueSource().replaceCustomerTags(t);	
		
	}
	
	public String getValue(String variable) throws Exception {
		return getValueSource().getValue(variable);
	}
	
	private void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	private Customer getCustomer() {
		return this.customer;
	}
	
	private void setValueSource(CustomerValueSource valueSource) {
		this.valueSource = valueSource;
	}
	
	private CustomerValueSource getValueSource() {
		return this.valueSource;
	}

}
