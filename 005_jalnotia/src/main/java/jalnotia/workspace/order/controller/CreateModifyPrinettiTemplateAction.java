/*
 * Builds or updates a shipping label template from the submitted form and saves it. The action
 * name picks the source: create starts a new template with the given name, and modify loads the
 * template with the given id. The comment and every entry of the five data groups (parcel, sender,
 * receiver, additional service and cash delivery) are then copied in by key.
 */
package jalnotia.workspace.order.controller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CreateModifyPrinettiTemplateAction extends Action<PrinettiTemplateForm> {

    @Override
    public ActionResult perform(PrinettiTemplateForm form, HttpServletRequest request) {
        String action = form.getActionName();
        final OrderManager orderManager = ManagerFactoryLocator.getManagerFactory()
                        .getOrderManager();
        PrinettiTemplate template = null;
        // Only the two names create and modify set the template, and the steps below need one of
        // them to have run.
        if (action.equals("create")) {
            template = new PrinettiTemplate(form.getTemplateName());
        }

        if (action.equals("modify")) {
            Long templateId = form.getTemplateId();
            template = orderManager.loadPrinettiTemplateById(templateId);
        }

        template.setValues("comment", form.getTemplateComment());

        Map<String, PropertyInput> parcelData = form.getPrinettiParcel().getPrinettiData();
        // Each group's map key is used directly as the template value key. Groups are applied in
        // the order shown, so a key repeated in a later group is written after the earlier one.
        for (String key : parcelData.keySet()) {
            template.setValues(key, parcelData.get(key).getValue());
        }

        Map<String, PropertyInput> senderData = form.getPrinettiSender().getPrinettiData();
        for (String key : senderData.keySet()) {
            template.setValues(key, senderData.get(key).getValue());
        }

        Map<String, PropertyInput> receiverData = form.getPrinettiReceiver().getPrinettiData();
        for (String key : receiverData.keySet()) {
            template.setValues(key, receiverData.get(key).getValue());
        }

        Map<String, PropertyInput> additionalData = form.getPrinettiAdditionalService()
                        .getPrinettiData();
        for (String key : additionalData.keySet()) {
            template.setValues(key, additionalData.get(key).getValue());
        }

        Map<String, PropertyInput> cashDeliveryData = form.getPrinettiCashDelivery()
                        .getPrinettiData();
        for (String key : cashDeliveryData.keySet()) {
            template.setValues(key, cashDeliveryData.get(key).getValue());
        }
        orderManager.save(template);
        return ActionResult.SUCCESS;
    }
}
