/*
 * Builds and deletes PNG thumbnails for product pictures stored through FileKeeper. The
 * constructor parses the thumbnail name into a product id and a picture number from 1 to 5, then
 * uses the product session's settings to find the source picture name and that number's target
 * width and height, caching all of them in fields. createThumbnail reads the source from
 * "productpics", or from "productsettingspics" when it is the configured default upload, fits the
 * target size to the picture's aspect ratio, shrinks it by repeated halving and writes a PNG into
 * "productpicsthumb". The static helpers parse names, check sizes and delete thumbnails without
 * needing an instance.
 */
package jalnotia.file;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ThumbPicture {

    private String thumbName;
    private String picName;
    private ProductSession pSession;
    /**
     * Target sizes come from settings for the picture number: 0 leaves that side free to follow
     * the aspect ratio, and -1 marks a name whose number could not be resolved.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Must match the "png" format passed to ImageIO.write in saveThumbnail so that names built by
     * getThumbnailName describe the file's real content.
     */
    private static final String thumbSuffix = "png";
    private static final String defaulUploadedPictureSuffix = "defaultPictureUpload.png";
    /**
     * Upper bound of the picture numbers; the settings expose exactly five per-picture scaling,
     * width and height values.
     */
    public static final int maxProductPictureCount = 5;
    private static final Logger logger = Logger.getLogger(ThumbPicture.class);

    public ThumbPicture(final String thumbName,
            final ProductSession productSession) {
        // Order matters: the session must be set before anything loads settings, and the thumbnail
        // name must be stored before the picture name and sizes, which are all derived from it.
        pSession = productSession;
        setThumbName(thumbName);
        setPicName(getPictureName());
        setThumbWidth(getThumbnailWidth());
        setThumbHeight(getThumbnailHeight());
    }

    public void createThumbnail() {
        logger.debug("Creating thumbnail");
        // Force AWT into headless mode
        System.setProperty("java.awt.headless", Boolean.TRUE.toString());

        // Nothing at all happens unless AWT reports headless mode; in that case no thumbnail is
        // written and no error is logged.
        if (GraphicsEnvironment.isHeadless()) {
            BufferedImage picture = null;
            try {
                picture = getBufferedImage();
            }
            catch (IOException e) {
                logger.error("creating BufferedImage in ThumbPicture does not succeed: " + e.getMessage());
                e.printStackTrace();
            }
            // A failed read, or a format ImageIO cannot decode (read then returns null), leaves
            // picture null and the method ends silently.
            if (picture != null) {
                BufferedImage thumbnail = picture;
                int w = picture.getWidth(), h = picture.getHeight();
                int thumbW = getThumbWidth(), thumbH = getThumbHeight();
                double aspectRatioW = 0, aspectRatioH = 0;

                // A picture smaller than the target on every constrained side is kept at its own
                // size: 100x80 with target 200x0 becomes target 100x80, and is then copied once at
                // that size rather than enlarged.
                if ((thumbW == 0 || w < thumbW) && (thumbH == 0 || h < thumbH)
                        && (thumbW > 0 || thumbH > 0)) {
                    thumbW = w;
                    thumbH = h;
                }

                // With both targets 0 there is no constraint at all, so no thumbnail is produced.
                if (thumbW == 0 && thumbH == 0) {

                } else {

                    if (thumbW > 0) {
                        aspectRatioW = (double) w / (double) thumbW;
                    }
                    if (thumbH > 0) {
                        aspectRatioH = (double) h / (double) thumbH;
                    }

                    // The larger ratio wins and the other side is derived from it: 800x600 into
                    // 200x200 gives ratios 4 and 3, so height becomes 600/4 = 150 and the target
                    // is 200x150. A height-only target of 100 on 800x600 gives width 800/6 = 133.
                    if (aspectRatioH > aspectRatioW) {
                        thumbW = (int) ((double) w / aspectRatioH);
                    } else {
                        if (aspectRatioH < aspectRatioW) {
                            thumbH = (int) ((double) h / aspectRatioW);
                        }
                    }

                    // Clamping to at least one pixel keeps the BufferedImage constructor from
                    // receiving a zero or negative size, which also covers the -1 targets of an
                    // unresolved picture number.
                    if (thumbW < 1) {
                        thumbW = 1;
                    }
                    if (thumbH < 1) {
                        thumbH = 1;
                    }

                    // Only scale down, dont scale up
                    if (thumbW > w && thumbH > h) {
                        // dont do anything
                    } else {
                        // image is at least as wide or as tall as thumbnail, continue
                        // by halving the size step by step

                        int type = picture.getTransparency() == Transparency.OPAQUE
                                ? BufferedImage.TYPE_INT_RGB
                                : BufferedImage.TYPE_INT_ARGB;

                        // Each pass at most halves a side before snapping to the target, so
                        // bilinear sampling never skips over large runs of source pixels. For
                        // 800x600 to 200x150, the first pass draws 400x300 and the second snaps to
                        // 200x150, which ends the loop.
                        do {
                            if (w > thumbW) {
                                w /= 2;
                                if (w <= thumbW) {
                                    w = thumbW;
                                    h = thumbH;
                                }
                            }

                            if (h > thumbH) {
                                h /= 2;
                                if (h <= thumbH) {
                                    h = thumbH;
                                    w = thumbW;
                                }
                            }

                            BufferedImage tmp = new BufferedImage(w, h, type);
                            Graphics2D g = tmp.createGraphics();
                            g
                                    .setRenderingHint(
                                            RenderingHints.KEY_INTERPOLATION,
                                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                            g.drawImage(thumbnail, 0, 0, w, h, null);
                            g.dispose();

                            thumbnail = tmp;
                        } while (w != thumbW || h != thumbH);
                        try {
                            // A failed save is only logged, so callers cannot tell from this
                            // method whether a thumbnail was written.
                            saveThumbnail(thumbnail);
                        }
                        catch (IOException e) {
                            logger.error("failed to save thumbnail: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private BufferedImage getBufferedImage() throws IOException {

        ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
        // The file store is chosen by the current database name, so pictures and thumbnails are
        // read and written in that database's storage.
        FileKeeper fk = FileKeeper.getInstance(mf.getDatabaseName());

        String pictureDir = null;
        if (!isDefaultPicture(getPicName())) {
            pictureDir = "productpics";
        }
        else {
            pictureDir = "productsettingspics";
        }

        InputStream input = fk.getFile(pictureDir, getPicName())
                .getInputStream();
        BufferedImage picture = null;
        if (input != null) {
            try {
                picture = ImageIO.read(input);
            }
            finally {
                // The stream is closed even when decoding throws.
                input.close();
            }
        }
        return picture;
    }

    private void saveThumbnail(final BufferedImage thumbnail) throws IOException {

        ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
        FileKeeper fk = FileKeeper.getInstance(mf.getDatabaseName());

        // The thumbnail directory is created on first use; if that fails the method logs and
        // returns without writing and without throwing.
        if (!fk.exists("productpicsthumb")) {
            if (!fk.mkdir("productpicsthumb")) {
                logger.error("Thumbnails directory creation does not succeed.");
                return;
            }
        }

        SmileFile thumbnailFile = fk.getFile("productpicsthumb", getThumbName());

        OutputStream output = thumbnailFile.getOutputStream();

        try {
            // Always encoded as PNG whatever the source format, matching the ".png" names produced
            // by getThumbnailName.
            ImageIO.write(thumbnail, "png", output);
            if (output != null) {
                output.flush();
            }
        }
        finally {
            if (output != null) {
                output.close();
            }
        }
    }

    private boolean isDefaultPicture(final String picName) {
        String defaultUploadedPicName = pSession.loadSettings()
                .getDefaultPictureUpload();
        // A blank or missing default-upload setting never matches, so ordinary pictures are never
        // mistaken for the default one.
        if (defaultUploadedPicName != null
                && defaultUploadedPicName.trim().length() != 0
                && picName.equals(pSession.loadSettings()
                        .getDefaultPictureUpload())) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultThumbnail(final String thumbName) {
        boolean isDefaultThumbnail = false;
        if (thumbName != null && thumbName.trim().length() != 0) {
            // Accepts only the names "1defaultPictureUpload.png" through
            // "5defaultPictureUpload.png", compared after trimming; null or blank input gives
            // false.
            for (int i = 1; i <= maxProductPictureCount; i++) {
                if (thumbName.trim().equals(i
                        + ThumbPicture.defaulUploadedPictureSuffix)) {
                    isDefaultThumbnail = true;
                }
            }
            return isDefaultThumbnail;
        }
        return isDefaultThumbnail;
    }

    private String getPictureName() {
        // Default thumbnails map back to the single default picture in the settings; any other
        // name is resolved through the product id and picture number parsed from it.
        if (isDefaultThumbnail(getThumbName())) {
            return pSession.loadSettings().getDefaultPictureUpload();
        }
        return pSession.loadProductPictureName(
                getProductIdFromName(getThumbName()),
                getProductPictureNumberFromName(getThumbName()));
    }

    private boolean isScalingUsed() {
        // Numbers 1 to 5 select that picture's scaling flag; any other value, including -1 from an
        // unparseable name, means scaling is off.
        int picNumber = getProductPictureNumberFromName(getThumbName());
        if (picNumber == 1) {
            return pSession.loadSettings().isUseScalingPicture1();
        }
        else if (picNumber == 2) {
            return pSession.loadSettings().isUseScalingPicture2();
        }
        else if (picNumber == 3) {
            return pSession.loadSettings().isUseScalingPicture3();
        }
        else if (picNumber == 4) {
            return pSession.loadSettings().isUseScalingPicture4();
        }
        else if (picNumber == 5) {
            return pSession.loadSettings().isUseScalingPicture5();
        }
        return false;
    }

    private int getThumbnailHeight() {
        int picNumber = getProductPictureNumberFromName(getThumbName());
        if (picNumber == 1) {
            return pSession.loadSettings().getThumbnailHeightPicture1();
        }
        else if (picNumber == 2) {
            return pSession.loadSettings().getThumbnailHeightPicture2();
        }
        else if (picNumber == 3) {
            return pSession.loadSettings().getThumbnailHeightPicture3();
        }
        else if (picNumber == 4) {
            return pSession.loadSettings().getThumbnailHeightPicture4();
        }
        else if (picNumber == 5) {
            return pSession.loadSettings().getThumbnailHeightPicture5();
        }
        // An unresolved picture number gives -1, which isSizeValid rejects.
        return -1;
    }

    private int getThumbnailWidth() {
        int picNumber = getProductPictureNumberFromName(getThumbName());
        if (picNumber == 1) {
            return pSession.loadSettings().getThumbnailWidthPicture1();
        }
        else if (picNumber == 2) {
            return pSession.loadSettings().getThumbnailWidthPicture2();
        }
        else if (picNumber == 3) {
            return pSession.loadSettings().getThumbnailWidthPicture3();
        }
        else if (picNumber == 4) {
            return pSession.loadSettings().getThumbnailWidthPicture4();
        }
        else if (picNumber == 5) {
            return pSession.loadSettings().getThumbnailWidthPicture5();
        }
        return -1;
    }

    public static Long getProductIdFromName(final String thumbName) {
        // The id is the text before "picture": "42picture3Upload.png" gives 42. A name that starts
        // with "picture", lacks it, or has a non-numeric prefix gives -1.
        int index = thumbName.indexOf("picture");
        if (index > 0) {
            try {
                Long picId = Long.parseLong(thumbName.substring(0, index));
                return picId;
            }
            catch (NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    public static int getProductPictureNumberFromName(final String thumbName) {
        int picNr = -1;
        if (isDefaultThumbnail(thumbName)) {
            try {
                // Default thumbnail names carry the number as their first character, so
                // "3defaultPictureUpload.png" gives 3.
                picNr = Integer.parseInt(thumbName.substring(0, 1));
            }
            catch (NumberFormatException e) {
                picNr = -1;
            }
        }
        else {
            // Other names carry the number as the single character just before "Upload": in
            // "42picture3Upload.png" that is '3'. A non-digit there, or no "Upload" after the
            // first character, gives -1.
            int index = thumbName.indexOf("Upload");
            if (index > 0) {
                try {
                    picNr = Integer.parseInt(thumbName.substring(index - 1,
                            index));
                }
                catch (NumberFormatException e) {
                    picNr = -1;
                }
            }
        }
        return picNr;
    }

    public static String getThumbnailName(final String pictureName) {
        int pos = pictureName.lastIndexOf('.');
        // The extension after the last dot is replaced by "png": "photo.jpg" becomes "photo.png"
        // and "photo" becomes "photo.png". ".jpg" (dot at position 0) becomes ".jpg.png", and an
        // empty name becomes ".png".
        if (pos > 0 && pos < pictureName.length()) {
            return pictureName.substring(0, pictureName.lastIndexOf('.'))
                    + "." + thumbSuffix;
        }
        else {
            return pictureName + "." + thumbSuffix;
        }
    }

    public boolean isSalingInUseAndSizeValid() {
        // Both must hold: the picture's scaling flag is on, and its configured size passes
        // isSizeValid.
        if (isScalingUsed() && isSizeValid(getThumbnailHeight(), getThumbnailWidth())) {
            return true;
        }
        return false;
    }

    public static boolean isSizeValid(final int height, final int width) {
        // Neither side may be negative and at least one must be positive: (0,120) is valid with
        // height following the aspect ratio, (0,0) and (-1,-1) are not.
        if (height >= 0 && width >= 0 && !(height == 0 && width == 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    private String getPicName() {
        return picName;
    }

    private void setPicName(final String picName) {
        this.picName = picName;
    }

    private int getThumbHeight() {
        return thumbHeight;
    }

    private void setThumbHeight(final int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    private String getThumbName() {
        return thumbName;
    }

    private void setThumbName(final String thumbName) {
        this.thumbName = thumbName;
    }

    private int getThumbWidth() {
        return thumbWidth;
    }

    private void setThumbWidth(final int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public static boolean deleteThumbnail(final String thumbName) {
        logger.debug("Remove thumbnail. Image: " + thumbName);
        // A null name, or exactly ".png" (what getThumbnailName makes from an empty picture name),
        // has nothing to delete and counts as success.
        if (thumbName != null && !thumbName.equals("." + ThumbPicture.thumbSuffix)) {
            ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
            FileKeeper fileKeeper = FileKeeper.getInstance(mf.getDatabaseName());
            SmileFile thumbFile = fileKeeper.getFile(
                    "productpicsthumb", thumbName);
            if (thumbFile.exists()) {
                return (thumbFile.delete());
            }
            else {
                logger.debug("Thumbnail image doesn\'t exist");
                // A thumbnail that is already gone also counts as success, so only a failed delete
                // of an existing file returns false.
                return true;
            }
        }
        else {
            return true;
        }
    }

}
