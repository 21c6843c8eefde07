/*
 * Fills the product import upload page from the form stored under "productImport". It shows the
 * name of an uploaded file, a one-time invalid-file notice, an encoding picker with the form's
 * choice selected, and the form's validation errors, then sets the page's form charset.
 */
package jalnotia.workspace.product.view;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.controller.ProductImportForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class ProductImportFileUploadView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {

        ProductImportForm form = (ProductImportForm) this.getController().getForm(request, "productImport");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        
        // The file name is HTML-escaped before output. While the form has no file name, the
        // variable stays unset.
        if (form.getFilename() != null)
            template.setVariable("fileUploaded", Utils.htmlentities(form.getFilename()));
        // The notice is shown once: the flag is cleared on the form right after the block is
        // written. A later rendering of the same form shows it again only if the flag is set anew.
        if (form.getInvalidCVSFile()) {
            Template fileBlock = template.getBlock("invalidFile");
            fileBlock.setVariable("errorMsg", labelValueSource.getValue("label.file_contained_errors"));
            fileBlock.write();
            form.setInvalidCVSFile(false);
        }

        // This is the same charset listing as the export settings page: canonical names in sorted
        // order, each checked again with isSupported, escaped, and marked selected on an exact
        // match with the form's encoding.
        Map availcs = Charset.availableCharsets();
        Set keys = availcs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            String charset = iter.next().toString();
            Template groupBlock = template.getBlock("selectEncoding");
            if (Charset.isSupported(charset)) {
                groupBlock.setVariable("encoding", Utils.htmlentities(charset));
                if (charset.equals(form.getEncoding()))
                    groupBlock.getBlock("encodingSelected").write();
                groupBlock.write();
            }
        }
        
        // Validation messages of the import form are rendered one errorBlock each, in the order
        // getErrors returns them.
        FormErrors testErrors = this.getController().getErrors(request, "productImport");
        for (Iterator iter2 = testErrors.getErrors().iterator(); iter2.hasNext();) {
            Message error = (Message) iter2.next();
            Template errorBlock = template.getBlock("errorBlock");
            new MessageValueSource(error, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        template.setVariable("system.form.charset", WorkspaceDefaults.getCharsetWWW());
    }
}
