/*
 * Renders the page for creating, modifying and printing a parcel template, or streams a PDF
 * download when the action is getPdf. fillTemplate reads the form and its validation errors from
 * the controller under the "prinettiTemplateForm" key and derives the post target, button text,
 * help label and column color from the action name. It then writes one repeated row per field of
 * the sender, receiver, parcel, additional service and cash delivery data. Inner blocks are
 * written before the blocks that contain them, ending with the root template. display either
 * decodes the stored base64 client result to raw bytes or prints the rendered HTML.
 */
package jalnotia.workspace.order.view;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dv.util.Base64;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.order.controller.PrinettiTemplateForm;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class CreateModifyPrinettiTemplateView extends TemplateView {

    Logger logger = Logger.getLogger(CreateModifyPrinettiTemplateView.class);

    /**
     * Every decision below is made by string comparison on the action name, so a new action only
     * gets the matching behaviour if it is added to each relevant condition; anything unmatched
     * falls to the else branches.
     */
    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {

        FormErrors formErrors = getController().getErrors(request, "prinettiTemplateForm");
        PrinettiTemplateForm form = (PrinettiTemplateForm) getController().getForm(request, "prinettiTemplateForm");
        LabelValueSource labels = LabelValueSource.create(request);
        // The action name is HTML-escaped before it is compared and before it is built into label
        // keys and output, so the literal comparisons below only match names without characters
        // that escaping changes.
        String action = Utils.htmlentities(form.getActionName());

        Template body = template.getBlock("body");
        Template head = template.getBlock("head");
        Template templateValues = body.getBlock("templateValues");

        // Labels are filled into the root, body and templateValues blocks one by one, so label
        // placeholders resolve in whichever of the three they appear.
        labels.fillTemplate(template);
        labels.fillTemplate(body);
        labels.fillTemplate(templateValues);

        // The PDF link appears only after a print run that succeeded: not the first load, no
        // client error and no missing required parameters.
        if ((action.equals("modifyPrint") || action.equals("print")) && !form.isJustLoaded() && !form.isClientError() && !form.isRequiredParametersMissing()) {
            Template getPdf = templateValues.getBlock("getPdf");
            getPdf.setVariable("pdf_message", labels.getValue("label.prinetti_pdf_message"));
            getPdf.write();
        }

        // Both print and modifyBeforePrinting post back as modifyPrint, so the next submit of the
        // page is handled as a change to a print; every other action posts its own name.
        if (action.equals("print") || action.equals("modifyBeforePrinting")){
            body.setVariable("actionName", "modifyPrint");
        } else {
            body.setVariable("actionName", action);
        }

        // Create uses a white column; all other actions use the blue shade.
        if (action.equals("create")) {
            body.setVariable("column_color", "white");
        } else {
            body.setVariable("column_color", "#AFC7DF");
        }

        // Printing actions share one help label; others build the key from the action, e.g.
        // "modify" reads label.prinetti_templates_modify.
        if (action.equals("print") || action.equals("modifyPrint") || action.equals("modifyBeforePrinting")) {
            body.setVariable("help_label", labels.getValue("label.prinetti_printing_templates"));
        } else {
            body.setVariable("help_label", labels.getValue("label.prinetti_templates_" + action));
        }

        body.setVariable("html_root", BuildConstants.getHTMLRoot());
        body.setVariable("admin_root", BuildConstants.getAdminRoot());


        // print falls through to the else branch and also yields "print", so all three printing
        // actions share the print help page.
        if (action.equals("modifyPrint") || action.equals("modifyBeforePrinting")) {
            body.setVariable("actionName_help", "print");
        } else {
            body.setVariable("actionName_help", action);
        }

        // A test indicator of 1 in the connection settings switches the print button to its
        // testing label.
        if (action.equals("print") || action.equals("modifyPrint") || action.equals("modifyBeforePrinting")) {
            if (form.getPrinettiConnSettings().getTestIndicator() == 1) {
                body.setVariable("ok_button", labels.getValue("label.prinetti_print_testing"));
            } else {
                body.setVariable("ok_button", labels.getValue("label.prinetti_print"));
            }
        } else if (action.equals("create") || action.equals("modify")){
            body.setVariable("ok_button", labels.getValue("label.prinetti_save"));
        } else {
            body.setVariable("ok_button", labels.getValue("label.prinetti_" + action));
        }

        body.setVariable("justLoaded", Boolean.toString(form.isJustLoaded()));
        body.setVariable("clientExecuted", Boolean.toString(form.isPrinettiClientExecuted()));
        body.setVariable("clientResult", Utils.htmlentities(form.getClientResult()));

        // Printing posts to printPrinetti.do and needs a non-null order number here, since
        // toString is called on it.
        if (action.equals("print") || action.equals("modifyPrint") || action.equals("modifyBeforePrinting")) {
            body.setVariable("action", "printPrinetti.do");
            body.setVariable("orderId", Utils.htmlentities(form.getOrderNumber().toString()));
        } else {
            body.setVariable("action", "modifyPrinettiTemplate.do");
        }

        body.setVariable("selectedTab", Utils.htmlentities(form.getSelectedTab()));

        // Every action except create needs a non-null template id, because toString is called on
        // it.
        if (!action.equals("create")) {
            body.setVariable("templateId", Utils.htmlentities(form.getTemplateId().toString()));
        }

        // noErrors is left unset, not set to false, when there is a client error or missing
        // parameters.
        if (!form.isClientError() && !form.isRequiredParametersMissing()) {
            head.setVariable("noErrors", "true");
        }

        head.setVariable("html_root", BuildConstants.getHTMLRoot());

        //  css style for each tab with errors, which changes the tab button's bg-color
        Set <String>  errorTabs = form.getErrorTabs();
        // toArray is rebuilt on each pass and index i picks the i-th name in the set's iteration
        // order; a tab name t writes the block "tDivAColor", which must exist in the template.
        for (int i = 0; i < errorTabs.size(); i++) {
            String fieldName  = errorTabs.toArray()[i].toString();
            Template DivAColorBlock = templateValues.getBlock(fieldName + "DivAColor");
            DivAColorBlock.write();
        }

        // PrinettiTemplate name
        templateValues.setVariable("name", Utils.htmlentities(form.getTemplateName()));

        // show Template name in the header
        if (!action.equals("create")) {
            body.setVariable("name", Utils.htmlentities(form.getTemplateName()));
        }

        // One nameError block is written per message, so several messages on the name field show
        // as several entries.
        for (Message message : formErrors.getErrors("name")) {
            Template errorBlock = templateValues.getBlock("nameError");
            new MessageValueSource(message, labels).fillTemplate(errorBlock);
            errorBlock.write();
        }

        // PrinettiTemplate comment
        templateValues.setVariable("comment", Utils.htmlentities(form.getTemplateComment()));

        // print/modifyPrint: show the client error message if needed
        if ((action.equals("print") || action.equals("modifyPrint")) && form.isClientError()) {
            // Here the client result is used as a label key, whereas the PDF download in display
            // treats the same field as base64 content.
            templateValues.setVariable("clientError", labels.getValue(form.getClientResult()));
        }


        //    Sender block
        Map<String, PropertyInput> senderProperties = form.getPrinettiSender().getPrinettiData();
        // Rows follow the map's key order; the label key swaps "sender" for "prinetti" in the
        // field name, e.g. senderCity reads label.prinettiCity.
        for (String fieldName : senderProperties.keySet()) {
            Template sendersBlock = templateValues.getBlock("sendersBlock");
            
            sendersBlock.setVariable("label_nameOfField", labels.getValue("label." + fieldName.replace("sender", "prinetti")));
            sendersBlock.setVariable("fieldName", fieldName);
            sendersBlock.setVariable("fieldValue", Utils.htmlentities(senderProperties.get(fieldName).getValue()));

            // The required marker block is written only for required fields; otherwise it is left
            // out of the row.
            if (senderProperties.get(fieldName).isRequired()) {
                sendersBlock.getBlock("required").write();
            }

            // Errors are keyed by the same field name the row posts, so each message lands under
            // its own input.
            for (Message message : formErrors.getErrors(fieldName)) {
                Template errorBlock = sendersBlock.getBlock("errorBlock");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }

            // The row is written last so the required and error blocks written into it above are
            // part of its output.
            sendersBlock.write();
        }


        //    Receiver block
        Map<String, PropertyInput> receiverProperties = form.getPrinettiReceiver().getPrinettiData();
        for (String fieldName : receiverProperties.keySet()) {
            Template receiversBlock = templateValues.getBlock("receiversBlock");

            // Same swap as the sender rows, replacing "receiver", e.g. receiverCity reads
            // label.prinettiCity.
            receiversBlock.setVariable("label_nameOfField", labels.getValue("label." + fieldName.replace("receiver", "prinetti")));
            receiversBlock.setVariable("fieldName", fieldName);
            receiversBlock.setVariable("fieldValue", Utils.htmlentities(receiverProperties.get(fieldName).getValue()));

            if (receiverProperties.get(fieldName).isRequired()) {
                receiversBlock.getBlock("required").write();
            }

            for (Message message : formErrors.getErrors(fieldName)) {
                Template errorBlock = receiversBlock.getBlock("errorBlock");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }

            receiversBlock.write();
        }


        //    Parcel block
        Map<String, PropertyInput> parcelProperties = form.getPrinettiParcel().getPrinettiData();
        for (String fieldName : parcelProperties.keySet()) {
            Template parcelBlock = templateValues.getBlock("parcelBlock");

            // Parcel field names are used unchanged in the key, e.g. weight reads
            // label.prinetti_weight.
            parcelBlock.setVariable("label_nameOfField", labels.getValue("label.prinetti_" + fieldName));
            parcelBlock.setVariable("fieldName", fieldName);
            parcelBlock.setVariable("fieldValue", Utils.htmlentities(parcelProperties.get(fieldName).getValue()));

            PropertyInput input = parcelProperties.get(fieldName);
            // A SELECT field hides the text input and renders a select instead; each option's
            // shown text is looked up as a label key taken from the options map's value.
            if (input.getType() == PropertyInput.Type.SELECT) {
                parcelBlock.setVariable("fieldType", "hidden");
                Template selectBlock = parcelBlock.getBlock("select");

                selectBlock.setVariable("fieldName", fieldName);
                for (String code : input.getOptions().keySet()) {
                    Template optionsBlock = selectBlock.getBlock("options");

                    optionsBlock.setVariable("code", code);
                    optionsBlock.setVariable("value", labels.getValue(input.getOptions().get(code)));

                    // The option whose code equals the current value is marked selected; a null
                    // value leaves none selected.
                    if ( parcelProperties.get(fieldName).getValue() != null && parcelProperties.get(fieldName).getValue().equals(code)) {
                        optionsBlock.getBlock("selected").write();
                    }
                    optionsBlock.write();
                }
                selectBlock.write();
            } else {
                // Any type other than SELECT is shown as a plain text input.
                parcelBlock.setVariable("fieldType", "text");
            }

            if (parcelProperties.get(fieldName).isRequired()) {
                parcelBlock.getBlock("required").write();
            }

            for (Message message : formErrors.getErrors(fieldName)) {
                Template errorBlock = parcelBlock.getBlock("errorBlock");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }

            parcelBlock.write();
        }


        //    Additional service block
        Map<String, PropertyInput> addServiceProperties = form.getPrinettiAdditionalService().getPrinettiData();
        // Additional service rows are built exactly like parcel rows, including the SELECT
        // handling.
        for (String fieldName : addServiceProperties.keySet()) {
            Template addServiceBlock = templateValues.getBlock("addServBlock");

            addServiceBlock.setVariable("label_nameOfField", labels.getValue("label.prinetti_" + fieldName));
            addServiceBlock.setVariable("fieldName", fieldName);
            addServiceBlock.setVariable("fieldValue", Utils.htmlentities(addServiceProperties.get(fieldName).getValue()));

            PropertyInput input = addServiceProperties.get(fieldName);
            if (input.getType() == PropertyInput.Type.SELECT) {
                addServiceBlock.setVariable("fieldType", "hidden");
                Template selectBlock = addServiceBlock.getBlock("select");

                selectBlock.setVariable("fieldName", fieldName);
                for (String code : input.getOptions().keySet()) {
                    Template optionsBlock = selectBlock.getBlock("options");

                    optionsBlock.setVariable("code", code);
                    optionsBlock.setVariable("value", labels.getValue(input.getOptions().get(code)));

                    if ( addServiceProperties.get(fieldName).getValue() != null && addServiceProperties.get(fieldName).getValue().equals(code)) {
                        optionsBlock.getBlock("selected").write();
                    }
                    optionsBlock.write();
                }
                selectBlock.write();
            } else {
                addServiceBlock.setVariable("fieldType", "text");
            }

            if (addServiceProperties.get(fieldName).isRequired()) {
                addServiceBlock.getBlock("required").write();
            }

            for (Message message : formErrors.getErrors(fieldName)) {
                Template errorBlock = addServiceBlock.getBlock("errorBlock");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }

            addServiceBlock.write();
        }


        //    CashDelivery block
        Map<String, PropertyInput> cashDeliveryProperties = form.getPrinettiCashDelivery().getPrinettiData();
        for (String fieldName : cashDeliveryProperties.keySet()) {
            Template cashDeliveryBlock = templateValues.getBlock("cashDeliveryBlock");

            cashDeliveryBlock.setVariable("label_nameOfField", labels.getValue("label.prinetti_" + fieldName));
            cashDeliveryBlock.setVariable("fieldName", fieldName);
            cashDeliveryBlock.setVariable("fieldValue", Utils.htmlentities(cashDeliveryProperties.get(fieldName).getValue()));

            PropertyInput input = cashDeliveryProperties.get(fieldName);
            // A CHECK field hides the text input and renders a checkbox instead.
            if (input.getType() == PropertyInput.Type.CHECK) {
                cashDeliveryBlock.setVariable("fieldType", "hidden");
                Template checkBlock = cashDeliveryBlock.getBlock("check");

                checkBlock.setVariable("fieldName", fieldName);
                // The box is checked for any non-null value other than "0", e.g. "1" is checked
                // while null or "0" is not.
                if (input.getValue() != null && !input.getValue().equals("0")) {
                    checkBlock.getBlock("checked").write();
                }
                checkBlock.write();
            } else {
                cashDeliveryBlock.setVariable("fieldType", "text");
            }

            if (cashDeliveryProperties.get(fieldName).isRequired()) {
                cashDeliveryBlock.getBlock("required").write();
            }

            for (Message message : formErrors.getErrors(fieldName)) {
                Template errorBlock = cashDeliveryBlock.getBlock("errorBlock");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }

            cashDeliveryBlock.write();
        }


        // templateValues sits inside body, so it is written before body, and head and body before
        // the root template.
        templateValues.write();
        head.write();
        body.write();
        template.write();

    }

    /**
     * Sets the view's default content type first; the getPdf branch then replaces it with
     * application/pdf.
     */
    @Override
    public void display(HttpServletRequest request, HttpServletResponse response) throws IOException {

        response.setContentType(getContentType());

        PrinettiTemplateForm form = (PrinettiTemplateForm) getController().getForm(request, "prinettiTemplateForm");
        if (form.getActionName().equals("getPdf")) {
            response.setContentType("application/pdf");
            response.setHeader("Cache-Control", "");
            response.setHeader("Pragma", "");
            // The order number goes into the file name, e.g. order 42 downloads as
            // prinetti(Order_42).pdf.
            response.setHeader("Content-Disposition", "attachment; filename=prinetti(Order_" + form.getOrderNumber() + ").pdf");

            // Only the first line of the stored base64 text is decoded, so the whole payload must
            // arrive on one line; an empty result writes an empty body.
            String base64 = form.getClientResult();
            BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(base64.getBytes("ISO-8859-1"))));
            OutputStream out = response.getOutputStream();
            String s = null;
            if ((s = in.readLine()) != null) {
                byte[] buf = Base64.decode(s);
                out.write(buf);
            }
            out.flush();
            out.close();

        } else {
            // Every other action gets the rendered HTML page through the writer.
            PrintWriter writer = response.getWriter();
            writer.println(renderResponse(request));
            writer.flush();
            writer.close();
        }
    }
}
