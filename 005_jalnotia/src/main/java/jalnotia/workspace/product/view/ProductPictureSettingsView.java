/*
 * Fills the product picture settings page from the form stored under "productPictureSettingsForm".
 * It shows thumbnail width and height for five pictures, a scaling checkbox per picture, an input
 * length limit, and any validation errors. Each picture's values have their own getter and
 * template variable, numbered 1 to 5, so adding a sixth picture means adding a getter call and a
 * variable for each of the three kinds.
 */
package jalnotia.workspace.product.view;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.product.controller.ProductPictureSettingsForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class ProductPictureSettingsView extends TemplateView {
    
    /**
     * Given to the template as the string "9" under the variable maxLength.
     */
    private static final int MAX_LENGTH = 9;

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        ProductPictureSettingsForm form = (ProductPictureSettingsForm) 
        this.getController().getForm(request, "productPictureSettingsForm");
          
        template.setVariable("maxLength", String.valueOf(MAX_LENGTH));

        // A size is written only when it is positive. A zero or negative width or height leaves
        // its variable unset, so a 0 is never shown.
        if (form.getThumbnailWidthPicture1() > 0)
            template.setVariable("thumbnailWidthPicture1", String.valueOf(form
                    .getThumbnailWidthPicture1()));
        if (form.getThumbnailWidthPicture2() > 0)
            template.setVariable("thumbnailWidthPicture2", String.valueOf(form
                    .getThumbnailWidthPicture2()));
        if (form.getThumbnailWidthPicture3() > 0)
            template.setVariable("thumbnailWidthPicture3", String.valueOf(form
                    .getThumbnailWidthPicture3()));
        if (form.getThumbnailWidthPicture4() > 0)
            template.setVariable("thumbnailWidthPicture4", String.valueOf(form
                    .getThumbnailWidthPicture4()));
        if (form.getThumbnailWidthPicture5() > 0)
            template.setVariable("thumbnailWidthPicture5", String.valueOf(form
                    .getThumbnailWidthPicture5()));
        // Heights follow the same rule as widths: a value is set only when it is above zero.
        if (form.getThumbnailHeightPicture1() > 0)
            template.setVariable("thumbnailHeightPicture1", String.valueOf(form
                    .getThumbnailHeightPicture1()));
        if (form.getThumbnailHeightPicture2() > 0)
            template.setVariable("thumbnailHeightPicture2", String.valueOf(form
                    .getThumbnailHeightPicture2()));
        if (form.getThumbnailHeightPicture3() > 0)
            template.setVariable("thumbnailHeightPicture3", String.valueOf(form
                    .getThumbnailHeightPicture3()));
        if (form.getThumbnailHeightPicture4() > 0)
            template.setVariable("thumbnailHeightPicture4", String.valueOf(form
                    .getThumbnailHeightPicture4()));
        if (form.getThumbnailHeightPicture5() > 0)
            template.setVariable("thumbnailHeightPicture5", String.valueOf(form
                    .getThumbnailHeightPicture5()));

        // Each scaling flag that is on sets its checkedN variable to the literal "checked". Flags
        // that are off leave the variable unset.
        if (form.isUseScalingPicture1())
            template.setVariable("checked1", "checked");
        if (form.isUseScalingPicture2())
            template.setVariable("checked2", "checked");
        if (form.isUseScalingPicture3())
            template.setVariable("checked3", "checked");
        if (form.isUseScalingPicture4())
            template.setVariable("checked4", "checked");
        if (form.isUseScalingPicture5())
            template.setVariable("checked5", "checked");
        
        FormErrors formErrors = this.getController().getErrors(request,
        "productPictureSettingsForm");
        LabelValueSource labels = LabelValueSource.create(request);
        
        // Messages are rendered one "error" block each, in the order getErrors returns them. The
        // isEmpty check skips the loop when the form has no errors.
        if (!formErrors.isEmpty()) {
            Template errorBlock;
            Message message;
            for (Iterator iter = formErrors.getErrors().iterator(); iter.hasNext();) {
                message = (Message) iter.next();
                errorBlock = template.getBlock("error");
                new MessageValueSource(message, labels).fillTemplate(errorBlock);
                errorBlock.write();
            }
        }
    }

}
