/*
 * Copies the picture settings form into the product settings for five picture slots. Scaling flags
 * are always copied. Each thumbnail width and height is written only when it differs from the
 * stored value, and such a change also deletes that slot's numbered thumbnail through the product
 * session. Slots whose dimensions stay the same keep their thumbnails.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyProductPictureSettingsAction extends Action<ProductPictureSettingsForm> {


    @Override
    public ActionResult perform(ProductPictureSettingsForm form, HttpServletRequest request) {
        ProductSession pSession =
                ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        // Changes are made on the object returned by loadSettings; this method makes no save call.
        ProductSettings settings = pSession.loadSettings();

        // These are written unconditionally, so they never cause a thumbnail to be deleted.
        settings.setUseScalingPicture1(form.isUseScalingPicture1());
        settings.setUseScalingPicture2(form.isUseScalingPicture2());
        settings.setUseScalingPicture3(form.isUseScalingPicture3());
        settings.setUseScalingPicture4(form.isUseScalingPicture4());
        settings.setUseScalingPicture5(form.isUseScalingPicture5());

        // For example, if picture 1's width is stored as 100 and submitted as 120, 120 is stored
        // and thumbnail 1 is deleted; a picture whose submitted width matches is left alone.
        if (settings.getThumbnailWidthPicture1() != form.getThumbnailWidthPicture1()) {
            settings.setThumbnailWidthPicture1(form.getThumbnailWidthPicture1());
            pSession.deleteNumberedThumbnail(1);
        }
        if (settings.getThumbnailWidthPicture2() != form.getThumbnailWidthPicture2()) {
            settings.setThumbnailWidthPicture2(form.getThumbnailWidthPicture2());
            pSession.deleteNumberedThumbnail(2);
        }
        if (settings.getThumbnailWidthPicture3() != form.getThumbnailWidthPicture3()) {
            settings.setThumbnailWidthPicture3(form.getThumbnailWidthPicture3());
            pSession.deleteNumberedThumbnail(3);
        }
        if (settings.getThumbnailWidthPicture4() != form.getThumbnailWidthPicture4()) {
            settings.setThumbnailWidthPicture4(form.getThumbnailWidthPicture4());
            pSession.deleteNumberedThumbnail(4);
        }
        if (settings.getThumbnailWidthPicture5() != form.getThumbnailWidthPicture5()) {
            settings.setThumbnailWidthPicture5(form.getThumbnailWidthPicture5());
            pSession.deleteNumberedThumbnail(5);
        }

        // Heights are checked separately from widths, so when both dimensions of a slot change,
        // deleteNumberedThumbnail runs twice for that slot.
        if (settings.getThumbnailHeightPicture1() != form.getThumbnailHeightPicture1()) {
            settings.setThumbnailHeightPicture1(form.getThumbnailHeightPicture1());
            pSession.deleteNumberedThumbnail(1);
        }
        if (settings.getThumbnailHeightPicture2() != form.getThumbnailHeightPicture2()) {
            settings.setThumbnailHeightPicture2(form.getThumbnailHeightPicture2());
            pSession.deleteNumberedThumbnail(2);
        }
        if (settings.getThumbnailHeightPicture3() != form.getThumbnailHeightPicture3()) {
            settings.setThumbnailHeightPicture3(form.getThumbnailHeightPicture3());
            pSession.deleteNumberedThumbnail(3);
        }
        if (settings.getThumbnailHeightPicture4() != form.getThumbnailHeightPicture4()) {
            settings.setThumbnailHeightPicture4(form.getThumbnailHeightPicture4());
            pSession.deleteNumberedThumbnail(4);
        }
        if (settings.getThumbnailHeightPicture5() != form.getThumbnailHeightPicture5()) {
            settings.setThumbnailHeightPicture5(form.getThumbnailHeightPicture5());
            pSession.deleteNumberedThumbnail(5);
        }

        // This always succeeds; the form values are not validated in this method.
        return ActionResult.SUCCESS;
    }

}
