/*
 * Renders the editor page for one default delivery method, chosen by the id request parameter. If
 * no method can be loaded, it writes only the idError block. Otherwise it fills the idOK block
 * with the id, base price, name and VAT category choices. For both the weight-based and the
 * order-price-based calculators, it then writes either a noRules block or one row per rule. A
 * single two-decimal number format serves the base price and every rule's match condition, and the
 * system currency format shapes each rule's price text.
 */
package jalnotia.workspace.delivery.view;

import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.tools.template.Template;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.delivery.domain.CostCalculatorRule;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.delivery.domain.OrderPriceBasedCostCalculator;
import jalnotia.workspace.delivery.domain.WeightBasedCostCalculator;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeliveryMethodEditorView extends TemplateView
{
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template)
	{
		CurrencyFormat currencyFormat = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		// Both values stay null unless parsing and loading succeed, and a null method is what
		// sends the page to idError.
		Long id = null;
		DefaultDeliveryMethod deliveryMethod = null;
		try
		{
			// A missing or non-numeric id makes the Long constructor throw NumberFormatException,
			// which is dropped without logging. Other failures while loading are logged with the
			// id. Both paths leave deliveryMethod null.
			id = new Long(request.getParameter("id"));
			DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
			deliveryMethod = manager.getDefaultDeliveryMethod(id);
		}
		catch (NumberFormatException ignored) {}
		catch (Exception e)
		{
			Logger.getLogger(DeliveryMethodEditorView.class).error("Could not load delivery method " + id, e);
		}
		if (deliveryMethod == null)
		{
			template.getBlock("idError").write();
		}
		else
		{
			Template idOK = template.getBlock("idOK");
			// The id is known to be set here, because deliveryMethod can only be non-null after
			// the id parsed.
			idOK.setVariable("id", id.toString());

			LabelValueSource labels = LabelValueSource.create(request);
			labels.fillTemplate(idOK);

			// Basic data
			NumberFormat nf = NumberFormat.getInstance();
			// Exactly two fraction digits and no grouping, in the default locale: 1234.5 becomes
			// 1234.50, written with that locale's decimal separator.
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setGroupingUsed(false);
			idOK.setVariable("basePrice", nf.format(deliveryMethod.getCost()));
			// Concatenating with an empty string turns a null name into the text "null" instead of
			// throwing.
			idOK.setVariable("deliverymethodname", "" + deliveryMethod.getName());
			
			// VAT categories
			ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();
			for (VatCategory vatCategory : productManager.getVatCategories())
			{
				Template vatCategoryBlock = idOK.getBlock("vatCategory");
				// Every VAT category becomes one block, and only the one equal to the method's own
				// category also writes its selected block.
				if (deliveryMethod.getVatCategory().equals(vatCategory))
					vatCategoryBlock.getBlock("selected").write();
				
				new BeanValueSource("vatCategory", vatCategory).fillTemplate(vatCategoryBlock);
				
				vatCategoryBlock.write();
			}
	
			// Weight based calculator
			Template weightBasedTemplate = idOK.getBlock("weightBasedCalculator");
			labels.fillTemplate(weightBasedTemplate);
			WeightBasedCostCalculator weightBasedCalc = deliveryMethod.getWeightBasedCalculator();
			// An empty rule list writes the noRules block in place of the hasRules table.
			if (weightBasedCalc.getRules().size() == 0)
			{
				Template noRules = weightBasedTemplate.getBlock("noRules");
				labels.fillTemplate(noRules);
				noRules.write();
			}
			else
			{
				Template hasRules = weightBasedTemplate.getBlock("hasRules");
				labels.fillTemplate(hasRules);
				for (CostCalculatorRule rule : weightBasedCalc.getRules())
				{
					Template ruleRow = hasRules.getBlock("ruleRow");
					// Match conditions use the same two-decimal format as the base price.
					ruleRow.setVariable("matchingCondition", nf.format(rule.getMatchCondition()));
					String priceRule = rule.getPriceRule().getPriceRuleWithCurrencySymbol(0, currencyFormat);
					ruleRow.setVariable("priceRule", priceRule);
					ruleRow.setVariable("ruleId", rule.getId().toString());
					// The remove button's image path is the HTML root joined to the label value
					// stored under label.remove_button_url.
					ruleRow.setVariable("src", BuildConstants.getHTMLRoot() + labels.getValue("label.remove_button_url"));
					ruleRow.write();
				}
				hasRules.write();
			}
			weightBasedTemplate.write();
	
			// Order price based calculator
			Template orderPriceTemplate = idOK.getBlock("orderPriceBasedCalculator");
			labels.fillTemplate(orderPriceTemplate);
			OrderPriceBasedCostCalculator orderPriceCalc = deliveryMethod.getOrderPriceBasedCostCalculator();
			// Same layout as the weight-based section, built from the order-price calculator's
			// rules.
			if (orderPriceCalc.getRules().size() == 0)
			{
				Template noRules = orderPriceTemplate.getBlock("noRules");
				labels.fillTemplate(noRules);
				noRules.write();
			}
			else
			{
				Template hasRules = orderPriceTemplate.getBlock("hasRules");
				labels.fillTemplate(hasRules);
				for (CostCalculatorRule rule : orderPriceCalc.getRules())
				{
					Template ruleRow = hasRules.getBlock("ruleRow");
					ruleRow.setVariable("matchingCondition", nf.format(rule.getMatchCondition()));
					String priceRule = rule.getPriceRule().getPriceRuleWithCurrencySymbol(0, currencyFormat);
					ruleRow.setVariable("priceRule", priceRule);
					ruleRow.setVariable("ruleId", rule.getId().toString());
					ruleRow.setVariable("src", BuildConstants.getHTMLRoot() + labels.getValue("label.remove_button_url"));
					ruleRow.write();
				}
				hasRules.write();
			}
			orderPriceTemplate.write();
			// idOK is written last, after every nested section inside it has been written.
			idOK.write();
		}
	}
}
