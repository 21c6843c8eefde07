/*
 * Serves an admin page that edits the shop-wide product settings object through a generic form
 * framework. Field definitions are built once at init into a single GUIContext, and each
 * definition binds a form id and a label key prefixed "productsettings_" to a model modifier and a
 * web editor. For each request, openResourcesToRequestAttributes stores a ProductSession on the
 * request. getModifiedObject then loads the settings through that session, saveObject writes them
 * back through it, and closeResourcesFromRequestAttributes removes it again. The open step must
 * therefore run before either load or save, or the session lookup yields null.
 */
package jalnotia.sse.web.admin.product;

import java.beans.IntrospectionException;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.CheckboxGroupEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.FileEditor;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.editor.WebEditor;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.DefaultModelModifier;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Tuotteiden yleisten asetusten muokkaus.
 */
public class P025 extends SimpleAdminGUIServlet {

    /**
     * Built once in init and handed out to every request, so it is shared by all concurrent
     * requests and must not be altered per request.
     */
    private GUIContext context;

    /**
     * Request attribute key that carries the ProductSession from the open step to the load, save
     * and close steps of the same request.
     */
    private static final String PSESSION_REQ_KEY = "P025_ProductSessionTemporaryStore";

    private static final Logger logger = Logger.getLogger(P025.class);

    /*
     * Luo ja initialisoi gui-kontekstin.
     */
    public void init(ServletConfig p_config) throws ServletException {
        logger.debug(">> init(ServletConfig config=[" + p_config.toString() + "])");
        super.init(p_config);
        // Any error while defining fields is wrapped in a ServletException, so the servlet fails
        // to initialise instead of running with a partially filled context.
        try {
            this.context = new GUIContext();
            initFieldDefinitions(this.context);
        } catch (Exception e) {
            throw new ServletException(
                "problem with initialising bean fields. Fields probably incorrectly defined.", e);
        }
    }

    /**
     * Kenttien määrittely.
     */
    public static void initFieldDefinitions(GUIContext p_context) throws Exception {
        logger.debug(">> initFieldDefinitions(GUIContect context=[" + p_context.toString() + "])");

        {
            // commonPictureURL
            createTextField(p_context, "commonPictureURL");
        }

        {
            // commonFileURL
            createTextField(p_context, "commonFileURL");
        }

        // localise defaultUploadedPicture
        {
            String label = "productsettings_defaultPictureUpload";
            // Unlike the fields built by createField, this one writes through a
            // ProductSettingsPropertySetter instead of an introspection setter, so its label key
            // is assembled here with the same prefix by hand.
            ModelModifier modifier = new PropertyBasedModelModifier("defaultPictureUpload",
                new ProductSettingsPropertySetter());
            // The file editor formats its value with the picture formatter defined on
            // ProductSettings.
            FieldInfo wfi = new FieldInfo("defaultPictureUpload", label, modifier, new FileEditor()
                .setFormatter(ProductSettings.PICTURE_FORMATTER));
            p_context.addFieldInfo(wfi);
        }

        {
            createTextField(p_context, "defaultPictureReferenceURL");
        }

        {
            createTextField(p_context, "defaultPictureAlt");
        }

        // localise show amount restrictions
        {
            createCheckboxField(p_context, "useAmountRestrictions");
        }

        // localise option based visibility
        {
            createCheckboxField(p_context, "useOptionBasedVisibility");
        }

        // option-based contract pricing
        {
            createCheckboxField(p_context, "useContractPricing");
        }

        // localise searched properties
        {
            final String id = "searchedProperties";
            CheckboxGroupEditor editor = new CheckboxGroupEditor();
            // Adds one checkbox per searchable product property, with the property name as value
            // and "product_" plus that name as label key; a property named "name" would give value
            // "name" and label key "product_name".
            for (int i = 0; i < Product.SEARCHABLE_PROPERTIES.length; i++) {
                editor.addOption(new DefaultSelectOption(Product.SEARCHABLE_PROPERTIES[i].getPropertyName(),
                    "product_" + Product.SEARCHABLE_PROPERTIES[i].getPropertyName()));
            }
            // Lays the checkbox group out in five columns.
            editor.setColumns(5);
            // A custom modifier is needed because the value is a collection. The setter copies it
            // into a new HashSet, so duplicates collapse and order is dropped, and a null value
            // would throw NullPointerException from the HashSet constructor.
            ModelModifier modifier = new DefaultModelModifier() {
                public Object getModelValue(Object p_object) throws Exception {
                    ProductSettings p = (ProductSettings) p_object;
                    return p.getSearchedProperties();
                }

                public void setModelValue(Object p_object, Object p_objectValue) throws Exception {
                    ProductSettings p = (ProductSettings) p_object;
                    Collection c = (Collection) p_objectValue;
                    p.setSearchedProperties(new HashSet(c));
                }
            };
            FieldInfo wfi = new FieldInfo(id, "productsettings_" + id, modifier, editor);
            p_context.addFieldInfo(wfi);
        }

        // stockRemovalPolicy
        {
            final String id = "stockRemovalPolicy";
            SelectEditor editor = new SelectEditor();
            editor.addOptions(Product.getStockRemovalPolicyOptions());
            // Every select field in this method pairs its options with an IntegerFormatter.
            editor.setFormatter(new IntegerFormatter());
            createField(p_context, id, editor);
        }

        // stockReturnPolicy
        {
            final String id = "stockReturnPolicy";
            SelectEditor editor = new SelectEditor();
            editor.addOptions(Product.getStockReturnPolicyOptions());
            editor.setFormatter(new IntegerFormatter());
            createField(p_context, id, editor);
        }

        // stockHidePolicy
        {
            final String id = "stockHidePolicy";
            SelectEditor editor = new SelectEditor();
            editor.addOptions(Product.getStockHidePolicyOptions());
            editor.setFormatter(new IntegerFormatter());
            createField(p_context, id, editor);
        }

        // productRoundingPolicy
        {
            final String id = "productRoundingPolicy";
            SelectEditor editor = new SelectEditor();
            // Rounding up is stored as 1 and rounding down as 0; each option's label key names the
            // direction.
            editor.addOption(new DefaultSelectOption(Integer.valueOf(1),
                "productRoundingPolicy_up"));
            editor.addOption(new DefaultSelectOption(Integer.valueOf(0),
                "productRoundingPolicy_down"));
            editor.setFormatter(new IntegerFormatter());
            createField(p_context, id, editor);
        }
    }

    /**
     * Single-line text input bound to the ProductSettings property of the same name.
     */
    private static void createTextField(GUIContext p_context, String p_id) throws IntrospectionException,
        Exception {
        createField(p_context, p_id, new TextEditor());
    }

    /**
     * Boolean checkbox bound to the ProductSettings property of the same name.
     */
    private static void createCheckboxField(GUIContext p_context, String p_id) throws IntrospectionException,
        Exception {
        createField(p_context, p_id, new BooleanEditor());
    }

    /**
     * Shared builder for fields that map directly onto a bean property. The id serves as form id,
     * as the property name read and written by introspection on ProductSettings, and, with the
     * "productsettings_" prefix, as the label key. An id that matches no ProductSettings property
     * would make field setup fail during init.
     */
    private static void createField(GUIContext p_context, String p_id, final WebEditor p_editor)
        throws IntrospectionException, Exception {
        String label = "productsettings_" + p_id;
        ModelModifier modifier = new PropertyBasedModelModifier(p_id, new IntrospectionPropertySetter(
            ProductSettings.class));
        FieldInfo wfi = new FieldInfo(p_id, label, modifier, p_editor);
        p_context.addFieldInfo(wfi);
    }

    /** Palauttaa kenttämäärittelyt sisältävän gui-kontekstin. */
    public GUIContext getContext(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model,
        LabelResource labels) throws Exception {
        logger.debug(">> GUIContext(Object object=[" + o.toString() + "], ParameterManager parameters=["
            + parameters.toString() + "], DBModel model=[" + model.toString() + "], LabelResource labels=["
            + labels.toString() + "])");
        // Ignores all arguments and returns the context built in init.
        return this.context;
    }

    public String getIdParameterName() {
        logger.debug(">> getIdParameterName()");
        // Returns null; the page edits the one settings object that getModifiedObject loads
        // without any id.
        return null;
    }

    public int getTabSetId() {
        logger.debug(">> getTabSetId()");
        // Constant tab set identifier, independent of the request.
        return 3;
    }

    /**
     * Constant tab identifier within that tab set.
     */
    public int getTabId() {
        logger.debug(">> getTabId()");
        return 1;
    }

    public Template getGUITemplate(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model,
        LabelResource labels) {
        logger.debug(">> getGUITemplate(Object object=[" + o.toString() + "], ParameterManager parameters=["
            + parameters.toString() + "], HttpServletRequest req=[" + req.toString() + "], DBModel model=["
            + model.toString() + "], LabelResource labels=[" + labels.toString() + "])");
        // Loads the HTML template from a classpath resource beside this class, using the workspace
        // web charset, on every call.
        return Template.load(this.getClass().getResource("P025Template.html"), WorkspaceDefaults
            .getCharsetWWW());
    }

    public String getModule(HttpServletRequest request) {
        logger.debug(">> getModule(HttpServletRequest req=[" + request.toString() + "])");

        // Module and zone are both the fixed string "product" for every request.
        return "product";
    }

    public String getZone(HttpServletRequest request) {
        logger.debug(">> getZone(HttpServletRequest req=[" + request.toString() + "])");

        return "product";
    }

    /*
     * Liittää pyyntöön asetusten muokkaamiseen tarvittavan tuotesession.
     */
    public void openResourcesToRequestAttributes(HttpServletRequest req, DBModel model) throws Exception {
        logger.debug(">> openResourceToRequestAttributes(HttpServletRequest req=[" + req.toString()
            + "], DBModel model=[" + model.toString() + "])");

        // Fetches a product session from the persister of the manager factory, once per request.
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

        // Stored under the request key so the later load and save calls of this request reuse the
        // same session.
        req.setAttribute(PSESSION_REQ_KEY, pSession);
    }

    public void closeResourcesFromRequestAttributes(HttpServletRequest req, DBModel model) {
        logger.debug(">> closeResourcesFromRequestAttributes(HttpServletRequest req=[" + req.toString()
            + "], DBModel model=[" + model.toString() + "])");

        // Removing the attribute means any later lookup in the same request returns null.
        req.removeAttribute(PSESSION_REQ_KEY);
    }

    /*
     * Päivittää käyttäjän muokkaamat tuotteen asetukset.
     */
    public void saveObject(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model,
        LabelResource labels) throws Exception {
        logger.debug(">> saveObject(Object object=[" + o + "], ParameterManager parameters=[" + parameters
            + "], HttpServletRequest req=[" + req + "], DBModel model=[" + model + "], LabelResource labels=["
            + labels + "])");

        // Reads the session stored by the open step; if that step did not run, this is null and
        // the update call throws.
        ProductSession pSession = (ProductSession) req.getAttribute(PSESSION_REQ_KEY);
        // The object is the settings instance loaded by getModifiedObject and then filled from the
        // form by the field modifiers.
        ProductSettings settings = (ProductSettings) o;
        pSession.update(settings);

        // The constant is placed first in equals, so a missing parameter gives false instead of an
        // exception; thumbnails are deleted only after the settings update has been made.
        if ("pld".equals(req.getParameter("defaultPictureUpload_ctn"))) {
            pSession.deleteDefaultUploadThumbnails();
        }
    }

    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model,
        LabelResource labels) throws Exception {
        logger.debug(">> getModifiedObject(HttpServletRequest req=[" + req.toString() + "], DBModel model=["
            + model.toString() + "], LabelResource labels=[" + labels.toString() + "])");

        ProductSession pSession = (ProductSession) req.getAttribute(PSESSION_REQ_KEY);

        // The returned settings are what the field modifiers read to fill the form and write into
        // before saveObject.
        return pSession.loadSettings();
    }

    public boolean enableFileUpload() {
        logger.debug(">> enableFileUpload()");
        // File upload is switched on, which the file editor on the default picture field relies
        // on.
        return true;
    }
}
