/*
 * Renders the delivery-method admin page, choosing one of two top-level blocks by the kind of
 * delivery container that the plugin locator returns for the current database. For any other
 * container, only the customPlugin block is filled with labels and written. For the default
 * container, it fills the creation form with its values and name errors. It then walks the stored
 * default delivery methods in list order, building one row per method from the method bean, the
 * edit form's per-id values and errors, striping and move links. It ends with the cost and VAT
 * display settings.
 */
package jalnotia.workspace.delivery.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.delivery.DefaultDeliveryContainer;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.delivery.controller.DefaultDeliveryMethodsForm;
import jalnotia.workspace.delivery.controller.NewDefaultDeliveryMethodForm;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DefaultDeliveryMethodListView extends TemplateView
{
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template)
	{
		LabelValueSource labelValueSource = LabelValueSource.create(request);
		SystemValueSource systemValueSource = new SystemValueSource();
		DeliveryContainer deliveries = PluginServiceLocator.getInstance().getDeliveryContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());
		// The test is an exact class match, so a subclass of DefaultDeliveryContainer also takes
		// the customPlugin branch.
		if (!deliveries.getClass().equals(DefaultDeliveryContainer.class))
		{
			Template overridingPluginBlock = template.getBlock("customPlugin");
			labelValueSource.fillTemplate(overridingPluginBlock);
			overridingPluginBlock.write();
		}
		else
		{
			Template defaultPluginBlock = template.getBlock("defaultPlugin");
			labelValueSource.fillTemplate(defaultPluginBlock);
			systemValueSource.fillTemplate(defaultPluginBlock);

			// Create form. If there are form errors: display form values, display errors
			NewDefaultDeliveryMethodForm createForm = (NewDefaultDeliveryMethodForm) getController().getForm(request, "newDefaultDeliveryMethodForm");
			// The create form bean fills the whole defaultPlugin block, and each error recorded
			// under the field name "name" adds one nameError block.
			new BeanValueSource(createForm).fillTemplate(defaultPluginBlock);
			FormErrors createFormErrors = getController().getErrors(request, "newDefaultDeliveryMethodForm");
			for (Message msg : createFormErrors.getErrors("name"))
			{
				Template errorBlock = defaultPluginBlock.getBlock("nameError");
				new MessageValueSource(msg, labelValueSource).fillTemplate(errorBlock);
				errorBlock.write();
			}

			// Existing methods: display form values, display errors
			DefaultDeliveryMethodsForm modifyForm = (DefaultDeliveryMethodsForm) getController().getForm(request, "defaultDeliveryMethodsForm");
			FormErrors modifyFormErrors = getController().getErrors(request, "defaultDeliveryMethodsForm");
			DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
			// The order of this list decides the row order, the even/odd striping and which move
			// links each row gets.
			List<DefaultDeliveryMethod> defaultDeliveryMethods = manager.getDefaultDeliveryMethods();
			// The counter is raised before it is used, so positions run from 1: with three methods
			// the rows are 1, 2 and 3, giving rows 1 and 3 the oddRow block and row 2 the evenRow
			// block.
			int index = 0;
			for (DefaultDeliveryMethod defaultDeliveryMethod : defaultDeliveryMethods)
			{
				Template defaultDeliveryMethodBlock = defaultPluginBlock.getBlock("defaultDeliveryMethod");
				index++;
				if (index%2 == 0)
					defaultDeliveryMethodBlock.getBlock("evenRow").write();
				else
					defaultDeliveryMethodBlock.getBlock("oddRow").write();
	
				BeanValueSource defaultDeliveryMethodValueSource = new BeanValueSource(defaultDeliveryMethod);
				defaultDeliveryMethodValueSource.fillTemplate(defaultDeliveryMethodBlock);
				labelValueSource.fillTemplate(defaultDeliveryMethodBlock);
				systemValueSource.fillTemplate(defaultDeliveryMethodBlock);
	
				// Code, name and description are read from the edit form by method id, not from
				// the method bean. Each field's errors are looked up under the field name plus the
				// id; for example, id 7 gives the key code_7.
				defaultDeliveryMethodBlock.setVariable("defaultDeliveryMethodCode", Utils.htmlentities(modifyForm.getCode(defaultDeliveryMethod.getId())));
				for (Message msg : modifyFormErrors.getErrors("code_" + defaultDeliveryMethod.getId()))
				{
					Template errorBlock = defaultDeliveryMethodBlock.getBlock("codeError");
					new MessageValueSource(msg, labelValueSource).fillTemplate(errorBlock);
					errorBlock.write();
				}
	
				defaultDeliveryMethodBlock.setVariable("defaultDeliveryMethodName", Utils.htmlentities(modifyForm.getName(defaultDeliveryMethod.getId())));
				for (Message msg : modifyFormErrors.getErrors("name_" + defaultDeliveryMethod.getId()))
				{
					Template errorBlock = defaultDeliveryMethodBlock.getBlock("nameError");
					new MessageValueSource(msg, labelValueSource).fillTemplate(errorBlock);
					errorBlock.write();
				}
	
				defaultDeliveryMethodBlock.setVariable("defaultDeliveryMethodDescription", Utils.htmlentities(modifyForm.getDescription(defaultDeliveryMethod.getId())));
				for (Message msg : modifyFormErrors.getErrors("description_" + defaultDeliveryMethod.getId()))
				{
					Template errorBlock = defaultDeliveryMethodBlock.getBlock("descriptionError");
					new MessageValueSource(msg, labelValueSource).fillTemplate(errorBlock);
					errorBlock.write();
				}
	
				// The internal, external and active flags also come from the edit form by id, and
				// each writes its block only when true.
				if (modifyForm.isInternal(defaultDeliveryMethod.getId()))
					defaultDeliveryMethodBlock.getBlock("internal").write();
	
				if (modifyForm.isExternal(defaultDeliveryMethod.getId()))
					defaultDeliveryMethodBlock.getBlock("external").write();
	
				if (modifyForm.isActive(defaultDeliveryMethod.getId()))
					defaultDeliveryMethodBlock.getBlock("active").write();

				// Move links follow the 1-based position. With three methods, row 1 gets only
				// moveForward, row 2 gets both links and row 3 gets only moveBackward. A single
				// method gets neither.
				if (index > 1)
				{
					Template moveBackwardBlock = defaultDeliveryMethodBlock.getBlock("moveBackward");
					// Each move block gets the system values and the method bean's values, the
					// same sources already applied to the row.
					systemValueSource.fillTemplate(moveBackwardBlock);
					defaultDeliveryMethodValueSource.fillTemplate(moveBackwardBlock);
					moveBackwardBlock.write();
				}
				if (index < defaultDeliveryMethods.size())
				{
					Template moveForwardBlock = defaultDeliveryMethodBlock.getBlock("moveForward");
					systemValueSource.fillTemplate(moveForwardBlock);
					defaultDeliveryMethodValueSource.fillTemplate(moveForwardBlock);
					moveForwardBlock.write();
				}

				defaultDeliveryMethodBlock.write();
			}
	
			// The cost and VAT settings apply to the whole page and are read once from the edit
			// form, after all rows are written.
			if (modifyForm.isCostIncludedInDeliveryList())
				defaultPluginBlock.getBlock("costIncludedInDeliveryList").write();
			defaultPluginBlock.setVariable("costLabel", Utils.htmlentities(modifyForm.getCostLabel()));
	
			if (modifyForm.isVatIncludedInDeliveryList())
				defaultPluginBlock.getBlock("vatIncludedInDeliveryList").write();
			defaultPluginBlock.setVariable("vatLabel", Utils.htmlentities(modifyForm.getVatLabel()));
	
			// The defaultPlugin block is written only after its form, error, row and setting
			// content has been filled in.
			defaultPluginBlock.write();
		}
	}
}
