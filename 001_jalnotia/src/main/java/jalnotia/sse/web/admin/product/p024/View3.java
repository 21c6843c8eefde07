/*
 * Builds the third product admin page, which registers the upload fields for five pictures and
 * five files on the Product bean. Each picture gets three fields: an upload, a reference URL and
 * alt text. Each file gets an upload, a reference URL and link text. Picture uploads are written
 * through their own ProductUploadedPictureSetter. File uploads and all text fields go through one
 * shared introspection setter over Product. Upload editors parse through Product.PICTURE_FORMATTER
 * or Product.FILE_FORMATTER, and every field carries the bean id "product".
 */
package jalnotia.sse.web.admin.product.p024;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.editor.FileEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.Product;

/**
 * third page in product admin pages p024
 *
 */
public class View3 extends View {

    /**
     * constructor
     *
     * @throws Exception if anything goes wrong
     */
    public View3() throws Exception {

        // Shared by every field here except the five picture uploads, which take their own setter
        // instances.
        PropertySetter setter = new IntrospectionPropertySetter(Product.class);

        if (true) {

            // Picture uploads do not use the shared introspection setter. Each one builds a fresh
            // ProductUploadedPictureSetter, so writing this property takes that class's path
            // rather than plain reflection. The FileEditor's value passes through
            // Product.PICTURE_FORMATTER first.
            addFieldInfo(new FieldInfo("picture1Upload",
                                       "product_picture1Upload",
                                       new PropertyBasedModelModifier("picture1Upload", new ProductUploadedPictureSetter()),
                                       new FileEditor().setFormatter(Product.PICTURE_FORMATTER))
                         .setBeanId("product"));

            // The reference URL is a plain text field stored through the shared introspection
            // setter, separate from the uploaded picture property above.
            addFieldInfo(new FieldInfo("picture1ReferenceURL",
                                       "product_picture1ReferenceURL",
                                       new PropertyBasedModelModifier("picture1ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // Alt text for picture 1, entered as plain text with no formatter.
            addFieldInfo(new FieldInfo("picture1Alt",
                                       "product_picture1Alt",
                                       new PropertyBasedModelModifier("picture1Alt", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // Picture 2 repeats the picture 1 triple. Its upload again gets a new
            // ProductUploadedPictureSetter instance rather than reusing one.
            addFieldInfo(new FieldInfo("picture2Upload",
                                       "product_picture2Upload",
                                       new PropertyBasedModelModifier("picture2Upload", new ProductUploadedPictureSetter()),
                                       new FileEditor().setFormatter(Product.PICTURE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture2ReferenceURL",
                                       "product_picture2ReferenceURL",
                                       new PropertyBasedModelModifier("picture2ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture2Alt",
                                       "product_picture2Alt",
                                       new PropertyBasedModelModifier("picture2Alt", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // Pictures 3 to 5 follow the same upload, reference URL and alt pattern. Adding or
            // dropping a picture slot means keeping all three property names in step with Product.
            addFieldInfo(new FieldInfo("picture3Upload",
                                       "product_picture3Upload",
                                       new PropertyBasedModelModifier("picture3Upload", new ProductUploadedPictureSetter()),
                                       new FileEditor().setFormatter(Product.PICTURE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture3ReferenceURL",
                                       "product_picture3ReferenceURL",
                                       new PropertyBasedModelModifier("picture3ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture3Alt",
                                       "product_picture3Alt",
                                       new PropertyBasedModelModifier("picture3Alt", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture4Upload",
                                       "product_picture4Upload",
                                       new PropertyBasedModelModifier("picture4Upload", new ProductUploadedPictureSetter()),
                                       new FileEditor().setFormatter(Product.PICTURE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture4ReferenceURL",
                                       "product_picture4ReferenceURL",
                                       new PropertyBasedModelModifier("picture4ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture4Alt",
                                       "product_picture4Alt",
                                       new PropertyBasedModelModifier("picture4Alt", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // The fifth and last picture slot; its upload, like every picture upload, is formatted
            // by Product.PICTURE_FORMATTER.
            addFieldInfo(new FieldInfo("picture5Upload",
                                       "product_picture5Upload",
                                       new PropertyBasedModelModifier("picture5Upload", new ProductUploadedPictureSetter()),
                                       new FileEditor().setFormatter(Product.PICTURE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture5ReferenceURL",
                                       "product_picture5ReferenceURL",
                                       new PropertyBasedModelModifier("picture5ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("picture5Alt",
                                       "product_picture5Alt",
                                       new PropertyBasedModelModifier("picture5Alt", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // File uploads differ from picture uploads in two ways: they use
            // Product.FILE_FORMATTER, and they are written through the shared introspection setter
            // instead of ProductUploadedPictureSetter.
            addFieldInfo(new FieldInfo("file1Upload",
                                       "product_file1Upload",
                                       new PropertyBasedModelModifier("file1Upload", setter),
                                       new FileEditor().setFormatter(Product.FILE_FORMATTER))
                         .setBeanId("product"));

            // Reference URL for file 1, a plain text property set by introspection.
            addFieldInfo(new FieldInfo("file1ReferenceURL",
                                       "product_file1ReferenceURL",
                                       new PropertyBasedModelModifier("file1ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // Each file slot pairs its upload and URL with a link text field, where picture slots
            // have alt text in the same position.
            addFieldInfo(new FieldInfo("file1LinkText",
                                       "product_file1LinkText",
                                       new PropertyBasedModelModifier("file1LinkText", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // Files 2 to 5 repeat the file 1 triple with the slot number changed in the field
            // name, the second key and the property name.
            addFieldInfo(new FieldInfo("file2Upload",
                                       "product_file2Upload",
                                       new PropertyBasedModelModifier("file2Upload", setter),
                                       new FileEditor().setFormatter(Product.FILE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file2ReferenceURL",
                                       "product_file2ReferenceURL",
                                       new PropertyBasedModelModifier("file2ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file2LinkText",
                                       "product_file2LinkText",
                                       new PropertyBasedModelModifier("file2LinkText", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file3Upload",
                                       "product_file3Upload",
                                       new PropertyBasedModelModifier("file3Upload", setter),
                                       new FileEditor().setFormatter(Product.FILE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file3ReferenceURL",
                                       "product_file3ReferenceURL",
                                       new PropertyBasedModelModifier("file3ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file3LinkText",
                                       "product_file3LinkText",
                                       new PropertyBasedModelModifier("file3LinkText", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // The same file triple for slot 4; only the number differs from the fields above.
            addFieldInfo(new FieldInfo("file4Upload",
                                       "product_file4Upload",
                                       new PropertyBasedModelModifier("file4Upload", setter),
                                       new FileEditor().setFormatter(Product.FILE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file4ReferenceURL",
                                       "product_file4ReferenceURL",
                                       new PropertyBasedModelModifier("file4ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file4LinkText",
                                       "product_file4LinkText",
                                       new PropertyBasedModelModifier("file4LinkText", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // The fifth and last file slot. It has the same three fields, and all of them carry
            // the bean id "product", like every field on this page.
            addFieldInfo(new FieldInfo("file5Upload",
                                       "product_file5Upload",
                                       new PropertyBasedModelModifier("file5Upload", setter),
                                       new FileEditor().setFormatter(Product.FILE_FORMATTER))
                         .setBeanId("product"));

            addFieldInfo(new FieldInfo("file5ReferenceURL",
                                       "product_file5ReferenceURL",
                                       new PropertyBasedModelModifier("file5ReferenceURL", setter),
                                       new TextEditor())
                         .setBeanId("product"));

            // The final registration, so link text for file 5 is the last field added by this
            // constructor.
            addFieldInfo(new FieldInfo("file5LinkText",
                                       "product_file5LinkText",
                                       new PropertyBasedModelModifier("file5LinkText", setter),
                                       new TextEditor())
                         .setBeanId("product"));
        }

    }
}
